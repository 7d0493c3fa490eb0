/*
 * Robolectric tests of the network pages: each test seeds ConfigManager, starts a page by name
 * through TestHost, and checks rows by config key for their values, enabled state, visibility and
 * saved results. The WAN Mode radio choice is saved as the two flags Enable DHCP and Enable PPPoE,
 * and loading both flags as set picks PPPoE. The QoS custom VLAN option is checked against the
 * auto-update DHCP option before it is saved. Tabs in the activity's item container switch between
 * pages without restarting it, so a value saved on one page shows on another.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The network pages: WAN, port, QoS, 802.1x, PPPoE and STUN. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Module and section names as ConfigManager keys them; most network rows live in the EUI
     * module under the Net Config section.
     */
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String NET = "Net Config";
    private static final String QOS = "QOS CONFIG MODULE";
    /**
     * Shared singleton, so reads here see what the page under test saved.
     */
    private final ConfigManager cm = ConfigManager.getInstance();

    /**
     * Text field inside the row for a config key, or null if that row's layout has none.
     */
    private static EditText edit(Settings activity, String key) {
        return TestHost.component(activity, key).getView().findViewById(R.id.config_eidt_text);
    }

    /**
     * Check box inside the row for a config key, or null if that row's layout has none.
     */
    private static CheckBox check(Settings activity, String key) {
        return TestHost.component(activity, key).getView().findViewById(R.id.config_check_box);
    }

    private static void mode(Settings activity, int position) {
        ((RadioButton) TestHost.component(activity, "WAN Mode").getView().findViewById(position)).performClick();
        // Runs pending work so the visibility changes that follow the mode take effect before they
        // are asserted.
        TestHost.idle();
    }

    private static boolean shown(Settings activity, String key) {
        // Reads the component's own visibility; GONE and INVISIBLE both count as hidden.
        return TestHost.component(activity, key).getVisibility() == View.VISIBLE;
    }

    /** Clicks the tab of the network group that bears the given name. */
    private static void tab(Settings activity, int name) {
        ViewGroup tabs = activity.findViewById(R.id.item_container);
        String text = RuntimeEnvironment.getApplication().getString(name);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView label = tabs.getChildAt(i).findViewById(R.id.settings_name);
            // contentEquals compares the String with the label's CharSequence without converting
            // it first.
            if (label != null && text.contentEquals(label.getText())) {
                label.performClick();
                TestHost.idle();
                return;
            }
        }
        // Fails the test when no tab's label matches the resource text.
        throw new AssertionError("no tab " + text);
    }

    private static String error(int message, int label) {
        // Formats the message resource with the label resource as its only argument.
        return String.format(RuntimeEnvironment.getApplication().getString(message),
                RuntimeEnvironment.getApplication().getString(label));
    }

    @Test
    public void everyPageShowsItsStoredValues() {
        // One seed fills rows on several pages because they share the EUI module's Net Config
        // section; each page is then started fresh.
        TestHost.seed(EUI, NET, "Enable DHCP", "0", "WAN IP", "10.1.2.3", "RTP Initial Port", "12000",
                "Xsup Enable", "1", "Xsup User", "ann", "PPPoE User", "bob", "STUN Server", "stun.example.org");
        TestHost.seed(QOS, "", "LLDP Transmit", "1", "VLAN ID", "42");
        assertEquals("10.1.2.3", edit(TestHost.start("NETWORK_WAN", null, null), "WAN IP").getText().toString());
        assertEquals("12000", edit(TestHost.start("NETWORK_PORT", null, null), "RTP Initial Port").getText().toString());
        Settings qos = TestHost.start("NETWORK_QOS", null, null);
        assertTrue(check(qos, "LLDP Transmit").isChecked());
        assertEquals("42", edit(qos, "VLAN ID").getText().toString());
        // Masking with TYPE_MASK_CLASS compares only the input class, so variation and flag bits
        // do not matter.
        assertEquals(InputType.TYPE_CLASS_NUMBER, edit(qos, "VLAN ID").getInputType() & InputType.TYPE_MASK_CLASS);
        Settings x = TestHost.start("NETWORK_802_1X", null, null);
        assertEquals(1, TestHost.component(x, "Xsup Enable").getIntValue());
        assertEquals("ann", edit(x, "Xsup User").getText().toString());
        assertEquals("bob", edit(TestHost.start("NETWORK_PPPOE", null, null), "PPPoE User").getText().toString());
        assertEquals("stun.example.org",
                edit(TestHost.start("NETWORK_STUN", null, null), "STUN Server").getText().toString());
    }

    @Test
    public void editedRowIsSaved() {
        Settings activity = TestHost.start("NETWORK_STUN", null, null);
        TestHost.type(activity, "STUN Server", "stun.example.org");
        TestHost.type(activity, "STUN Port", "3478");
        TestHost.save(activity);
        assertEquals("stun.example.org", cm.getStringConfig(EUI, NET, "STUN Server"));
        // The typed port is stored and read back as the integer 3478.
        assertEquals(3478, cm.getIntConfig(EUI, NET, "STUN Port"));

        // A port out of its range is refused with the range toast: Save is disabled.
        TestHost.type(activity, "STUN Port", "70000");
        // With 70000 the Save button is disabled, the stored port stays 3478, and the toast shows
        // the row label with the range 1~65535.
        assertFalse(activity.findViewById(R.id.settings_button_save).isEnabled());
        assertEquals(3478, cm.getIntConfig(EUI, NET, "STUN Port"));
        assertEquals(String.format(RuntimeEnvironment.getApplication().getString(R.string.edit_text_out_of_range),
                RuntimeEnvironment.getApplication().getString(R.string.network_stun_server_port), "1~65535"),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wanModeShowsOnlyItsFieldsAndSavesTheFlags() {
        // With DHCP on and PPPoE unset, the page loads in mode 0 and shows only the DHCP rows.
        TestHost.seed(EUI, NET, "Enable DHCP", "1");
        Settings activity = TestHost.start("NETWORK_WAN", null, null);
        assertEquals(0, TestHost.component(activity, "WAN Mode").getIntValue());
        assertTrue(shown(activity, "Vendor Class ID"));
        assertFalse(shown(activity, "WAN IP"));
        assertFalse(shown(activity, "PPPoE User"));

        // Mode 1 shows the static address rows, and its save clears both flags.
        mode(activity, 1);
        assertFalse(shown(activity, "DHCP Auto DNS"));
        assertTrue(shown(activity, "WAN Gateway"));
        assertFalse(shown(activity, "PPPoE Password"));
        TestHost.type(activity, "WAN IP", "192.168.0.9");
        TestHost.save(activity);
        assertEquals(0, cm.getIntConfig(EUI, NET, "Enable DHCP"));
        assertEquals(0, cm.getIntConfig(EUI, NET, "Enable PPPoE"));
        assertEquals("192.168.0.9", cm.getStringConfig(EUI, NET, "WAN IP"));

        // Mode 2 shows the PPPoE rows, and its save stores DHCP 0 and PPPoE 1.
        mode(activity, 2);
        assertFalse(shown(activity, "Use Vendor Class ID"));
        assertFalse(shown(activity, "Primary DNS"));
        assertTrue(shown(activity, "PPPoE Auto Recnct"));
        TestHost.save(activity);
        assertEquals(0, cm.getIntConfig(EUI, NET, "Enable DHCP"));
        assertEquals(1, cm.getIntConfig(EUI, NET, "Enable PPPoE"));

        // Returning to mode 0 stores DHCP 1 and PPPoE 0.
        mode(activity, 0);
        TestHost.save(activity);
        assertEquals(1, cm.getIntConfig(EUI, NET, "Enable DHCP"));
        assertEquals(0, cm.getIntConfig(EUI, NET, "Enable PPPoE"));
    }

    @Test
    public void bothFlagsSetLoadAsPppoe() {
        TestHost.seed(EUI, NET, "Enable DHCP", "1", "Enable PPPoE", "1");
        Settings activity = TestHost.start("NETWORK_WAN", null, null);
        // With both flags set, the page loads as mode 2.
        assertEquals(2, TestHost.component(activity, "WAN Mode").getIntValue());
        assertTrue(shown(activity, "PPPoE User"));
        assertFalse(shown(activity, "Vendor Class ID"));
        assertFalse(shown(activity, "WAN IP"));
    }

    @Test
    public void customVlanOptionSavedWhenValid() {
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        // The custom field stays locked until Option Type 1 is chosen.
        assertFalse(edit(activity, "Custom Option").isEnabled());
        select(activity, "Option Type", 1);
        assertTrue(edit(activity, "Custom Option").isEnabled());
        TestHost.type(activity, "Custom Option", "132");
        TestHost.save(activity);
        assertEquals(132, cm.getIntConfig(QOS, "", "DHCP VLAN Option"));

        // Disable empties the field and saves without an error.
        select(activity, "Option Type", 0);
        assertFalse(edit(activity, "Custom Option").isEnabled());
        TestHost.save(activity);
        assertEquals(0, cm.getIntConfig(QOS, "", "DHCP VLAN Option"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.settings_fragment_message_saved),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clashingOrOutOfRangeVlanOptionBringsTheErrorToast() {
        TestHost.seed(QOS, "", "DHCP VLAN Option", "132");
        TestHost.seed("AUTOUPDATE CONFIG MODULE", "", "DHCP Option", "150");
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        // A stored 132 loads as Option Type 1 with 132 in the field.
        assertEquals(1, TestHost.component(activity, "Option Type").getIntValue());
        assertEquals("132", edit(activity, "Custom Option").getText().toString());

        // 150 equals the seeded auto-update DHCP option, so the option-used toast appears and the
        // stored value stays 132.
        TestHost.type(activity, "Custom Option", "150");
        TestHost.save(activity);
        assertEquals(error(R.string.config_error_option_used_message, R.string.network_qos_custom_dhcp_vlan_option),
                ShadowToast.getTextOfLatestToast());
        assertEquals(132, cm.getIntConfig(QOS, "", "DHCP VLAN Option"));

        // 300 brings the format error toast instead, and the stored value is still kept.
        TestHost.type(activity, "Custom Option", "300");
        TestHost.save(activity);
        assertEquals(error(R.string.config_error_format_message, R.string.network_qos_custom_dhcp_vlan_option),
                ShadowToast.getTextOfLatestToast());
        assertEquals(132, cm.getIntConfig(QOS, "", "DHCP VLAN Option"));
    }

    @Test
    public void xsupUserAndPasswordLockedWhileModeIsOff() {
        TestHost.seed(EUI, NET, "Xsup User", "ann");
        Settings activity = TestHost.start("NETWORK_802_1X", null, null);
        // With Xsup Enable at its stored 0, both the user and password fields are locked.
        assertFalse(edit(activity, "Xsup User").isEnabled());
        assertFalse(edit(activity, "Xsup Password").isEnabled());

        select(activity, "Xsup Enable", 1);
        assertTrue(edit(activity, "Xsup User").isEnabled());
        TestHost.type(activity, "Xsup User", "bob");
        TestHost.type(activity, "Xsup Password", "secret");

        // Back to off: locked again, with the stored values back.
        select(activity, "Xsup Enable", 0);
        assertFalse(edit(activity, "Xsup Password").isEnabled());
        assertEquals("ann", edit(activity, "Xsup User").getText().toString());
        assertEquals("", edit(activity, "Xsup Password").getText().toString());

        // Mode 2 unlocks the fields again and is saved together with the typed user.
        select(activity, "Xsup Enable", 2);
        TestHost.type(activity, "Xsup User", "bob");
        TestHost.save(activity);
        assertEquals(2, cm.getIntConfig(EUI, NET, "Xsup Enable"));
        assertEquals("bob", cm.getStringConfig(EUI, NET, "Xsup User"));
    }

    @Test
    public void pppoePageShowsTheWanChoice() {
        TestHost.seed(EUI, NET, "Enable DHCP", "1");
        Settings activity = TestHost.start("NETWORK_WAN", null, null);
        tab(activity, R.string.network_label_name_pppoe);
        // With DHCP seeded, the PPPoE tab's own Enable PPPoE box starts unchecked.
        assertFalse(check(activity, "Enable PPPoE").isChecked());

        tab(activity, R.string.network_label_name_wan);
        // Saving mode 2 on the WAN tab makes the PPPoE tab show its box checked.
        mode(activity, 2);
        TestHost.save(activity);
        tab(activity, R.string.network_label_name_pppoe);
        assertTrue(check(activity, "Enable PPPoE").isChecked());
    }
}
