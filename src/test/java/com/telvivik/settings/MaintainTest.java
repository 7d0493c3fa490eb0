/*
 * Robolectric tests that open each maintenance page with TestHost.start, work its widgets like a
 * user, save, and then read back what ConfigManager stored. Values are seeded into ConfigManager
 * before a page starts, so the page shows them when it is created. Outcomes the user would see are
 * checked through Robolectric's records of toasts, dialogs and sent broadcasts. Helpers find a
 * row's field by its config key, walk a dialog's views to find its number picker, and scan sent
 * broadcasts from newest to oldest for the latest update request.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.mtservice.UpdateServiceStandIn;
import com.telvivik.mtservice.manager.ASUpdateInfo;
import com.telvivik.settings.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The maintenance pages: auto provision, firmware upgrade, system update, CWMP, password, service ports. */
@RunWith(RobolectricTestRunner.class)
public class MaintainTest {
    /**
     * Module names as ConfigManager keys them; DISPLAY is the section that holds the LCD password
     * rows of the EUI module.
     */
    private static final String AU = "AUTOUPDATE CONFIG MODULE";
    private static final String MMI = "MMI CONFIG MODULE";
    private static final String DISPLAY = "Display Config";
    /**
     * Shared singleton, so reads here see what the page under test saved.
     */
    private final ConfigManager cm = ConfigManager.getInstance();

    /**
     * Returns the text field inside the row for a config key; findViewById gives null if that
     * row's layout has no such field.
     */
    private static EditText edit(Settings activity, String key) {
        return TestHost.component(activity, key).getView().findViewById(R.id.config_eidt_text);
    }

    /**
     * Searches only the settings page the activity currently shows, so ids resolve against the
     * active page.
     */
    private static <T extends View> T view(Settings activity, int id) {
        return activity.getCurrentSettings().getView().findViewById(id);
    }

    /**
     * All intents sent through the application so far, in send order; callers read the end of the
     * list for the latest send.
     */
    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    /**
     * Expected text comes from string resources, so the assertions follow resource changes.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void dhcpProvisioningOptionSaved() {
        // A seeded "66" loads as Option Type 2 with a locked field; choosing 1 fills in 43, 3
        // unlocks the field for a free value such as 160, and 0 saves an empty string.
        TestHost.seed(AU, "", "DHCP Option", "66");
        Settings activity = TestHost.start("MAINTAIN_UPGRADE", null, null);
        assertEquals(2, TestHost.component(activity, "Option Type").getIntValue());
        assertEquals("66", edit(activity, "Custom Option").getText().toString());
        assertFalse(edit(activity, "Custom Option").isEnabled());

        select(activity, "Option Type", 1);
        assertEquals("43", edit(activity, "Custom Option").getText().toString());
        TestHost.save(activity);
        assertEquals("43", cm.getStringConfig(AU, "", "DHCP Option"));

        select(activity, "Option Type", 3);
        assertTrue(edit(activity, "Custom Option").isEnabled());
        TestHost.type(activity, "Custom Option", "160");
        TestHost.save(activity);
        assertEquals("160", cm.getStringConfig(AU, "", "DHCP Option"));

        select(activity, "Option Type", 0);
        TestHost.save(activity);
        assertEquals("", cm.getStringConfig(AU, "", "DHCP Option"));
    }

    @Test
    public void customOptionUsedByTheVlanIsRejected() {
        // The QoS VLAN option is seeded to 132, so typing 132 as the provisioning option clashes
        // with it and the save must be refused.
        TestHost.seed("QOS CONFIG MODULE", "", "DHCP VLAN Option", "132");
        TestHost.seed(AU, "", "DHCP Option", "43");
        Settings activity = TestHost.start("MAINTAIN_UPGRADE", null, null);
        select(activity, "Option Type", 3);
        TestHost.type(activity, "Custom Option", "132");
        TestHost.save(activity);

        // The expected toast is the option-used message with the custom option row's label put
        // into it; the stored option stays 43.
        String label = text(R.string.maintain_upgrade_custom_dhcp_option);
        assertEquals(String.format(text(R.string.config_error_option_used_message), label),
                ShadowToast.getTextOfLatestToast());
        assertEquals("43", cm.getStringConfig(AU, "", "DHCP Option"));
    }

    @Test
    public void autoUpgradeAndItsIntervalSaved() {
        Settings activity = TestHost.start("MAINTAIN_UPGRADE_SERVER", null, null);
        ((CheckBox) view(activity, R.id.checkbox_enable_auto_upgrade)).setChecked(true);
        // Clicking the interval button opens an AlertDialog, which ShadowDialog reports as the
        // latest dialog.
        view(activity, R.id.button_auto_upgrade_interval).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker is found by walking the dialog's decor view, and is set to 6.
        findPicker(dialog.getWindow().getDecorView()).setValue(6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the button's text reflects the chosen interval before
        // it is read.
        TestHost.idle();
        assertEquals("6", ((Button) view(activity, R.id.button_auto_upgrade_interval)).getText().toString());

        TestHost.save(activity);
        // The checked box is stored as 1, and the interval is stored as the string "6".
        assertEquals(1, cm.getIntConfig(AU, "", "Enable Auto FW Info"));
        assertEquals("6", cm.getStringConfig(AU, "", "FW Upgrade interval"));
    }

    /**
     * Depth-first search that returns the view itself if it is a NumberPicker, otherwise the first
     * picker found in child order, or null when the subtree has none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    /**
     * Walks the broadcasts from newest to oldest, so the most recent ACTION_REQUEST wins; returns
     * its "updateInfo" parcelable, or null if no request was sent.
     */
    private static ASUpdateInfo lastRequest() {
        List<Intent> sent = broadcasts();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (UpdateServiceStandIn.ACTION_REQUEST.equals(sent.get(i).getAction())) {
                return sent.get(i).getParcelableExtra("updateInfo");
            }
        }
        return null;
    }

    @Test
    public void checkShowsTheServerVersionAndUpgradeSendsTheRequest() {
        // With both versions given as "1.0", the page first reports that there is no new firmware.
        UpdateServiceStandIn service =
                UpdateServiceStandIn.install(RuntimeEnvironment.getApplication(), "1.0", "1.0");
        Settings activity = TestHost.start("MAINTAIN_UPGRADE_SERVER", null, null);
        TextView server = view(activity, R.id.textview_server_firmware_version);
        Button check = view(activity, R.id.button_check_update);
        assertEquals(text(R.string.maintain_upgrade_server_check_result_no_new_firmware), server.getText());

        // After the server version moves to 1.1, a check click followed by idle shows 1.1 and
        // turns the same button into the upgrade action.
        service.setServerVersion("1.1");
        check.performClick();
        TestHost.idle();
        assertEquals("1.1", server.getText().toString());
        assertEquals(text(R.string.maintain_upgrade_server_upgrade_firmware), check.getText());

        // The second click on that button sends the upgrade request, which carries event 4, file
        // type 1 and version 1.1.
        check.performClick();
        ASUpdateInfo request = lastRequest();
        assertEquals(4, request.getEvent());
        assertEquals(1, request.getFileType());
        assertEquals("1.1", request.getVersion());
        // A dialog stays showing until idle lets the service finish; it then closes and the
        // current version reads 1.1.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestHost.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1.1", service.getCurrentVersion());
    }

    @Test
    public void upgradeThatTheServiceRefusesShowsTheFailure() {
        UpdateServiceStandIn service =
                UpdateServiceStandIn.install(RuntimeEnvironment.getApplication(), "1.0", "1.1");
        Settings activity = TestHost.start("MAINTAIN_UPGRADE_SERVER", null, null);
        Button check = view(activity, R.id.button_check_update);
        service.setServerVersion("1.2");
        check.performClick();
        TestHost.idle();

        Dialog failure = ShadowDialog.getLatestDialog();
        assertTrue(failure.isShowing());
        assertEquals(text(R.string.maintain_upgrade_server_upgrade_failure),
                ((TextView) failure.findViewById(android.R.id.message)).getText().toString());
        // After the failure the button is usable again.
        assertTrue(check.isEnabled());
    }

    @Test
    public void checkNowSendsTheFirmwareCheckOnlyOnceTheAcsHasAuthenticated() {
        Settings activity = TestHost.start("MAINTAIN_UPDATE", null, null);
        // While the ACS state property is not set, Check Now is disabled and the info text shows
        // the ACS message.
        assertFalse(view(activity, R.id.system_update_check_now).isEnabled());
        assertEquals(text(R.string.maintain_update_acs),
                ((TextView) view(activity, R.id.system_update_info)).getText().toString());

        // A fresh page is started after the property override; that page enables the button, and a
        // click sends the firmware check broadcast last.
        ShadowSystemProperties.override("sys.telecom.acs.state", "AUTHENTICATION_SUCCESS");
        activity = TestHost.start("MAINTAIN_UPDATE", null, null);
        View checkNow = view(activity, R.id.system_update_check_now);
        assertTrue(checkNow.isEnabled());
        checkNow.performClick();
        assertEquals("com.telvivik.mtservice.tr069.action.CHECK_FIRMWARE",
                broadcasts().get(broadcasts().size() - 1).getAction());
    }

    @Test
    public void cwmpRowsSaved() {
        TestHost.seed("TR069 CONFIG MODULE", "", "CPE SerialNumber", "SN0042");
        Settings activity = TestHost.start("MAINTAIN_CWMP", null, null);
        // The serial number row is shown but locked, and the save further down stores it
        // unchanged.
        assertEquals("SN0042", edit(activity, "CPE SerialNumber").getText().toString());
        assertFalse(edit(activity, "CPE SerialNumber").isEnabled());

        TestHost.<CheckBox>view(activity, "Enable TR069", R.id.config_check_box).setChecked(true);
        select(activity, "ACS Server Type", 1);
        TestHost.type(activity, "ACS Server URL", "http://acs.example.com:7547");
        TestHost.type(activity, "ACS User", "cpe");
        TestHost.save(activity);

        // The checked Enable TR069 box is stored as the string "1".
        assertEquals("1", cm.getStringConfig("TR069 CONFIG MODULE", "", "Enable TR069"));
        assertEquals("1", cm.getStringConfig("TR069 CONFIG MODULE", "", "ACS Server Type"));
        assertEquals("http://acs.example.com:7547", cm.getStringConfig("TR069 CONFIG MODULE", "", "ACS Server URL"));
        assertEquals("cpe", cm.getStringConfig("TR069 CONFIG MODULE", "", "ACS User"));
        assertEquals("SN0042", cm.getStringConfig("TR069 CONFIG MODULE", "", "CPE SerialNumber"));
    }

    /**
     * Fills the old, new and confirm password fields in that order.
     */
    private static void passwords(Settings activity, String old, String neu, String confirm) {
        ((EditText) view(activity, R.id.edittext_old_pwd)).setText(old);
        ((EditText) view(activity, R.id.edittext_new_pwd)).setText(neu);
        ((EditText) view(activity, R.id.edittext_confirm_pwd)).setText(confirm);
    }

    @Test
    public void lcdPasswordChangedOnlyWithTheRightOldOneAndMatchingNewOnes() {
        TestHost.seed("EUI CONFIG MODULE", DISPLAY, "Current Password", "1234", "Enable LCD Password", "0");
        Settings activity = TestHost.start("MAINTAIN_PASSWORD", null, null);
        CheckBox enable = view(activity, R.id.checkbox_enable_lcd_password);

        // A wrong old password brings the correct-password toast and unchecks the enable box.
        passwords(activity, "0000", "5678", "5678");
        enable.setChecked(true);
        TestHost.save(activity);
        assertEquals(text(R.string.maintain_password_EnterCorrectPassword), ShadowToast.getTextOfLatestToast());
        assertFalse(enable.isChecked()); // the box goes back with the failed attempt

        // New passwords that do not match bring the mismatch toast, and neither the password nor
        // the flag changes.
        passwords(activity, "1234", "5678", "8765");
        TestHost.save(activity);
        assertEquals(text(R.string.maintain_password_account_set_pwds_mismatch), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", cm.getStringConfig("EUI CONFIG MODULE", DISPLAY, "Current Password"));
        assertEquals(0, cm.getIntConfig("EUI CONFIG MODULE", DISPLAY, "Enable LCD Password"));

        // Surrounding spaces do not stop the change: " 1234" passes as the old password, "5678" is
        // stored, and the old field is cleared.
        passwords(activity, " 1234", "5678", "5678 ");
        enable.setChecked(true);
        TestHost.save(activity);
        assertEquals("5678", cm.getStringConfig("EUI CONFIG MODULE", DISPLAY, "Current Password"));
        assertEquals(1, cm.getIntConfig("EUI CONFIG MODULE", DISPLAY, "Enable LCD Password"));
        assertEquals("", ((EditText) view(activity, R.id.edittext_old_pwd)).getText().toString());

        // This attempt, with a wrong old password, also fails to turn the lock off: the next save
        // with the right one stores 9999 and the flag stays 1.
        passwords(activity, "0000", "", "");
        enable.setChecked(false);
        TestHost.save(activity);
        passwords(activity, "5678", "9999", "9999");
        TestHost.save(activity);
        assertEquals("9999", cm.getStringConfig("EUI CONFIG MODULE", DISPLAY, "Current Password"));
        assertEquals(1, cm.getIntConfig("EUI CONFIG MODULE", DISPLAY, "Enable LCD Password"));

        passwords(activity, "9999", "", ""); // blank new ones keep the password
        enable.setChecked(false);
        TestHost.save(activity);
        assertEquals("9999", cm.getStringConfig("EUI CONFIG MODULE", DISPLAY, "Current Password"));
        assertEquals(0, cm.getIntConfig("EUI CONFIG MODULE", DISPLAY, "Enable LCD Password"));
    }

    @Test
    public void webServerPortsAndTelnetSavedWithTheRebootReminder() {
        // Seeded as web server type 0 on port 80, with an HTTPS port of 443 and telnet on port 23.
        TestHost.seed(MMI, "", "Web Server Type", "0", "Web Port", "80", "Https Web Port", "443",
                "Telnet Port", "23", "Enable Telnet", "1");
        Settings activity = TestHost.start("MAINTAIN_SERVICE_PORT", null, null);
        Component port = TestHost.component(activity, "Web Port");
        assertEquals("80", edit(activity, "Web Port").getText().toString());
        assertEquals(text(R.string.maintain_serviceport_https_port_tips),
                ((TextView) TestHost.component(activity, "Tips").getView().findViewById(R.id.config_label))
                        .getText().toString());

        // Type 1 relabels the Web Port row with the HTTPS label and shows the stored HTTPS port
        // 443.
        select(activity, "Web Server Type", 1);
        assertEquals(text(R.string.maintain_serviceport_https_port), port.getLabel());
        assertEquals("443", edit(activity, "Web Port").getText().toString());
        TestHost.type(activity, "Web Port", "8443");
        TestHost.type(activity, "Telnet Port", "2323");
        // Unchecking telnet raises the reboot reminder once idle runs; it is dismissed before
        // saving.
        TestHost.<CheckBox>view(activity, "Enable Telnet", R.id.config_check_box).setChecked(false);
        TestHost.idle();
        Dialog reminder = ShadowDialog.getLatestDialog();
        assertNotNull(reminder);
        assertEquals(text(R.string.remind_telnet_disable_after_reboot),
                ((TextView) reminder.findViewById(android.R.id.message)).getText().toString());
        reminder.dismiss();
        TestHost.save(activity);

        assertEquals("1", cm.getStringConfig(MMI, "", "Web Server Type"));
        // The typed 8443 lands in Https Web Port while Web Port keeps 80.
        assertEquals("8443", cm.getStringConfig(MMI, "", "Https Web Port"));
        assertEquals("80", cm.getStringConfig(MMI, "", "Web Port"));
        assertEquals("2323", cm.getStringConfig(MMI, "", "Telnet Port"));
        assertEquals("0", cm.getStringConfig(MMI, "", "Enable Telnet"));
    }
}
