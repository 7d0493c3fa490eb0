/*
 * Checks the status page's network section and its SIP line list against seeded config, system
 * properties and the connectivity state. Setup overrides the two DNS properties that the page
 * reads. Each test seeds config through TestHost before starting the page, then reads TextViews by
 * id from the current fragment. The second test also changes the config and the connectivity after
 * start, to check that the page follows. Expected texts come from the app's own string resources,
 * so they track the resource wording.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

/** The status page: WAN mode and addresses from the ethernet state, one row per SIP line. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    /**
     * Module and submodule of the network items that both tests seed.
     */
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String NET = "Net Config";

    @Before
    public void setUp() {
        // These overrides run before each test and feed the primary and secondary DNS rows.
        ShadowSystemProperties.override("net.dns1", "8.8.8.8");
        ShadowSystemProperties.override("net.dns2", "8.8.4.4");
    }

    private static String text(Settings activity, int id) {
        // The id must name a TextView on the current page; otherwise the cast or the lookup fails
        // the test.
        return ((TextView) activity.getCurrentSettings().getView().findViewById(id)).getText().toString();
    }

    private static String string(int id, Object... args) {
        // Formats through the application's resources with the same format strings the page uses,
        // so numbered labels match.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** {label, name, registration} of each SIP row, as the page's list builds them. */
    private static String sipRow(Settings activity, int position) {
        ListView list = activity.getCurrentSettings().getView().findViewById(R.id.status_sip_container);
        // The row is built from the adapter with no recycled view, and its three texts are joined
        // with | so one assert checks a whole row.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.status_sip_number)).getText() + "|"
                + ((TextView) row.findViewById(R.id.status_sip_number_value)).getText() + "|"
                + ((TextView) row.findViewById(R.id.status_sip_register)).getText();
    }

    @Test
    public void showsStaticModeAddressesAndSipLines() {
        // With DHCP off the mode is static, and the mask and gateway shown are the stored ones.
        TestHost.seed(EUI, NET, "Enable DHCP", "0", "WAN Subnet Mask", "255.255.255.0", "WAN Gateway", "10.0.0.1");
        TestHost.seed("SIP CONFIG MODULE", "SIP Line List",
                "SIP1 Display Name", "Alice", "SIP1 Enable Reg", "1", "SIP1 Register Status", "200",
                "SIP2 Phone Number", "2002", "SIP2 Enable Reg", "1", "SIP2 Register Status", "403",
                "SIP3 Phone Number", "2003", "SIP3 Enable Reg", "1", "SIP3 Register Status", "-60",
                "SIP4 Enable Reg", "0", "SIP4 Register Status", "200");
        Settings activity = TestHost.start("STATUS", null, null);

        assertEquals(string(R.string.status_wan_mode_static), text(activity, R.id.status_connection_mode));
        assertEquals("255.255.255.0", text(activity, R.id.status_subnet_mask));
        assertEquals("10.0.0.1", text(activity, R.id.status_ip_gateway));
        assertEquals("8.8.8.8", text(activity, R.id.status_primary_dns));
        assertEquals("8.8.4.4", text(activity, R.id.status_secondary_dns));
        // PPPoE is not enabled here, so its row is gone.
        assertEquals(View.GONE, activity.getCurrentSettings().getView().findViewById(R.id.status_pppoe).getVisibility());
        // Only the phone has the version and hardware files.
        assertEquals("", text(activity, R.id.status_version));
        assertEquals("", text(activity, R.id.status_phone_hardware));

        ListView list = activity.getCurrentSettings().getView().findViewById(R.id.status_sip_container);
        assertEquals(6, list.getAdapter().getCount());
        String notConfigured = string(R.string.label_status_account_number_not_configured);
        assertEquals(string(R.string.label_status_account_number, 1) + "|Alice|"
                + string(R.string.status_sip_reg_registered), sipRow(activity, 0));
        assertEquals(string(R.string.label_status_account_number, 2) + "|2002|"
                + string(R.string.status_sip_reg_failed_with_code, 403), sipRow(activity, 1));
        assertEquals(string(R.string.label_status_account_number, 3) + "|2003|"
                + string(R.string.status_sip_reg_timeout), sipRow(activity, 2));
        // A line whose registration is off is not applied, whatever its status.
        assertEquals(string(R.string.label_status_account_number, 4) + "|" + notConfigured + "|"
                + string(R.string.status_sip_reg_unapplied), sipRow(activity, 3));
    }

    @Test
    public void followsDhcpPppoeAndTheLinkGoingDown() {
        // In DHCP mode, mask and gateway come from these eth0 DHCP properties, so the stored WAN
        // Gateway seeded next must not appear.
        ShadowSystemProperties.override("dhcp.eth0.mask", "255.255.0.0");
        ShadowSystemProperties.override("dhcp.eth0.gateway", "172.16.0.1");
        TestHost.seed(EUI, NET, "Enable DHCP", "1", "WAN Gateway", "10.0.0.1");
        Settings activity = TestHost.start("STATUS", null, null);
        assertEquals(string(R.string.status_wan_mode_dhcp), text(activity, R.id.status_connection_mode));
        assertEquals("255.255.0.0", text(activity, R.id.status_subnet_mask));
        assertEquals("172.16.0.1", text(activity, R.id.status_ip_gateway));

        // A saved config change redraws the page; enabled PPPoE names the mode.
        TestHost.seed(EUI, NET, "Enable PPPoE", "1");
        // DHCP is still enabled from the earlier seed, so PPPoE takes precedence in the mode text.
        assertEquals(string(R.string.status_wan_mode_pppoe), text(activity, R.id.status_connection_mode));

        // The host reports the ethernet link down.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Ethernet is replaced with a disconnected network; the broadcast then makes the page read
        // the state again.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling delivers the broadcast to the page's receiver.
        TestHost.idle();
        assertEquals(string(R.string.status_wan_mode_disconnected), text(activity, R.id.status_connection_mode));
        // Every address row drops to zeros, the secondary DNS included despite its overridden
        // property; the primary DNS is not checked.
        assertEquals("0.0.0.0", text(activity, R.id.status_ip_address));
        assertEquals("0.0.0.0", text(activity, R.id.status_subnet_mask));
        assertEquals("0.0.0.0", text(activity, R.id.status_ip_gateway));
        assertEquals("0.0.0.0", text(activity, R.id.status_secondary_dns));
    }
}
