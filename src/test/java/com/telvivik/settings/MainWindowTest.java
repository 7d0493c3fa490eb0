/*
 * Exercises the settings window as a whole: the group list, the row of tab labels for the chosen
 * group, and the page fragment on show, together with saving, prompts on leaving with changes, the
 * LCD password gate, a reboot request and a number picker dialog. group builds a fresh list item
 * view to read a group's name and checked state. tabs reads the LabelContainer from its last child
 * to its first, because that is the order the labels are laid out in. clickTab clicks a label by
 * its text. Results are read back from the shared ConfigManager instance after saves.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.screen.LabelContainer;
import com.telvivik.settings.utils.CheckableButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
    private static final String NET = "EUI CONFIG MODULE";

    private static CheckableButton group(Settings activity, int position) {
        ListView groups = activity.findViewById(R.id.group_list);
        // A fresh view with no recycled view, so the checked state reflects the adapter at call
        // time.
        return groups.getAdapter().getView(position, null, groups).findViewById(R.id.settings_group_name);
    }

    /** The tab labels in the order that they are laid out. */
    private static String tabs(Settings activity) {
        LabelContainer tabs = activity.findViewById(R.id.item_container);
        StringBuilder s = new StringBuilder();
        for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
            s.append(((TextView) tabs.getChildAt(i)).getText()).append(';');
        }
        return s.toString();
    }

    private static void clickTab(Settings activity, String label) {
        LabelContainer tabs = activity.findViewById(R.id.item_container);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // contentEquals compares against the CharSequence label without converting it to a
            // String first.
            if (label.contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
                TestHost.idle();
                return;
            }
        }
        // Fails the test on an unknown label instead of silently clicking nothing.
        throw new AssertionError("no tab " + label);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start command draws the window
    public void showsThePageFirstRowAtWindowSize() {
        Settings activity = TestHost.start("AUDIO", null, null);
        // Gives the views real sizes, so that the height checks below are meaningful.
        TestHost.layOutWindow(activity);
        SettingsFragment page = (SettingsFragment) activity.getCurrentSettings();
        View row = page.getComponentManager().findComponentByItemKey("First Codec").getView();
        assertTrue(row.isShown());
        assertTrue(row.findViewById(R.id.config_label).getHeight() > 0);
        assertTrue(row.findViewById(R.id.config_spinner).getHeight() > 0);
    }

    @Test
    public void opensWithGroupsTabsAndFirstPage() {
        // With no page named, the window opens on the first group.
        Settings activity = TestHost.start(null, null, null);
        CheckableButton status = group(activity, 0);
        assertEquals("Status", status.getText().toString());
        assertTrue(status.isChecked());
        // The group button carries an icon at its start.
        assertNotNull(status.getCompoundDrawablesRelative()[0]);
        assertFalse(group(activity, 1).isChecked());
        // The Status group has two tabs, and its first page is shown.
        assertEquals("Status;About;", tabs(activity));
        assertTrue(activity.getCurrentSettings() instanceof StatusSettings);
    }

    @Test
    public void switchesGroupAndTabAndPagesTheTabs() {
        Settings activity = TestHost.start(null, null, null);
        // Group 1 opens on its WAN page.
        group(activity, 1).performClick();
        TestHost.idle();
        assertTrue(group(activity, 1).isChecked());
        assertTrue(activity.getCurrentSettings() instanceof NetworkWANSettings);
        clickTab(activity, "QoS");
        assertTrue(activity.getCurrentSettings() instanceof NetworkQosSettings);

        // The call group has ten entries: five a page and "...".
        group(activity, 3).performClick();
        TestHost.idle();
        // Worked case: ten entries with five tabs a page give "Account 1" to "Account 5" plus
        // "...".
        assertEquals("Account 1;Account 2;Account 3;Account 4;Account 5;...;", tabs(activity));
        clickTab(activity, "...");
        // The second page holds entries six to ten and again ends with "...".
        assertEquals("Account 6;General;Dial plan;Do not disturb;Action Plan;...;", tabs(activity));
        assertTrue(activity.getCurrentSettings() instanceof CallAccountSettings);
        // Paging selects the first tab of the new page, the sixth account.
        assertEquals("SIP6", activity.getCurrentSettings().getTag());
        clickTab(activity, "...");
        // "..." on the last page wraps back to the first page.
        assertTrue(tabs(activity).startsWith("Account 1;"));
    }

    @Test
    public void opensThePageOfAnIntentAndScrollsToItsItem() {
        // Names the page, the SIP3 account tag and the item to scroll to.
        Settings activity = TestHost.start("SIP_ACCOUNT", "SIP3", "Proxy Addr");
        // Gives posted scrolling a second of looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SettingsFragment page = (SettingsFragment) activity.getCurrentSettings();
        assertTrue(page instanceof SipSettings);
        assertEquals("SIP3", page.getTag());
        assertEquals(page.getComponentManager().findPositionByItemKey("Proxy Addr"),
                page.getListView().getFirstVisiblePosition());

        // A later intent for the page on show scrolls it to its item.
        activity = TestHost.start("NETWORK_QOS", null, null);
        // The page is already on show, so only the item extra carried by the new intent can move
        // it.
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "NETWORK_QOS").putExtra("item", "SIP DSCP"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        page = (SettingsFragment) activity.getCurrentSettings();
        int position = page.getComponentManager().findPositionByItemKey("SIP DSCP");
        // The item lies beyond the rows first laid out, so it is only visible if the list
        // scrolled.
        assertTrue(position > page.getListView().getChildCount());
        assertTrue(position >= page.getListView().getFirstVisiblePosition()
                && position <= page.getListView().getLastVisiblePosition());
    }

    @Test
    public void savesAnEditedRowAndClosesWhenAsked() {
        // Asks the window to close once a save is done.
        Intent intent = new Intent(TestHost.ACTION_PREFIX + "NETWORK_QOS").putExtra("cancel_when_save", true);
        // Built directly, because TestHost.start takes no extras.
        Settings activity = org.robolectric.Robolectric.buildActivity(Settings.class, intent).setup().get();
        TestHost.idle();
        // Save stays disabled until a row changes.
        assertFalse(activity.findViewById(R.id.settings_button_save).isEnabled());
        CheckBox vlan = (CheckBox) TestHost.component(activity, "Enable VLAN");
        ((android.widget.CheckBox) vlan.getView().findViewById(R.id.config_check_box)).performClick();
        assertTrue(activity.findViewById(R.id.settings_button_save).isEnabled());

        activity.findViewById(R.id.settings_button_save).performClick();
        // The progress dialog shows while the save runs.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // After idling, the value is stored, the progress dialog is gone, a toast confirms, and
        // the window finishes.
        TestHost.idle();
        assertEquals(1, ConfigManager.getInstance().getIntConfig("QOS CONFIG MODULE", "", "Enable VLAN"));
        assertFalse(progress.isShowing());
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksToSaveWhenLeavingAGroupWithChanges() {
        // Runs once with the save button and once with the cancel button of the leave prompt.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Settings activity = TestHost.start("NETWORK_QOS", null, null);
            CheckBox vlan = (CheckBox) TestHost.component(activity, "Enable VLAN");
            vlan.getView().findViewById(R.id.config_check_box).performClick();
            // Leaving a group with an unsaved change raises a prompt instead of switching right
            // away.
            group(activity, 0).performClick();
            TestHost.idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(which).performClick();
            TestHost.idle();
            // Cancel drops the second change, which would have switched VLAN off again.
            assertEquals(1, ConfigManager.getInstance().getIntConfig("QOS CONFIG MODULE", "", "Enable VLAN"));
            // Finishes this window so the next pass starts a new one.
            activity.finish();
        }
    }

    @Test
    public void aSaveFromTheLeaveDialogAfterAnEarlierSaveShowsNoToast() {
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        TestHost.view(activity, "Enable VLAN", R.id.config_check_box).performClick();
        TestHost.save(activity);
        // Counts toasts after the first save, which showed its own.
        int toasts = ShadowToast.shownToastCount();
        TestHost.view(activity, "Enable VLAN", R.id.config_check_box).performClick();
        group(activity, 0).performClick();
        TestHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // The prompt's save stored the change that turned VLAN back off.
        assertEquals(0, ConfigManager.getInstance().getIntConfig("QOS CONFIG MODULE", "", "Enable VLAN"));
        // No further toast was shown for that second save.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void asksForTheLcdPassword() {
        // Turns the password gate on, with a known current password.
        TestHost.seed(NET, "Display Config", "Enable LCD Password", "1", "Current Password", "4321");
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        // The gate fragment stands in for the page until the password is accepted.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_fragment) instanceof PasswordFragment);
        EditText field = activity.findViewById(R.id.new_settings_backup_pwd);
        field.setText("1234");
        activity.findViewById(R.id.settings_button_action1).performClick();
        TestHost.idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password leaves the gate in place.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_fragment) instanceof PasswordFragment);
        // Surrounding spaces are ignored, so " 4321 " is accepted.
        field.setText(" 4321 ");
        activity.findViewById(R.id.settings_button_action1).performClick();
        TestHost.idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_fragment) instanceof NetworkQosSettings);
    }

    @Test
    public void enterOnAKeyboardChecksThePasswordOnce() {
        TestHost.seed(NET, "Display Config", "Enable LCD Password", "1", "Current Password", "4321");
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        EditText field = activity.findViewById(R.id.new_settings_backup_pwd);
        field.setText("4321");
        // Both halves of an Enter press are sent.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        TestHost.idle();
        // No toast at all means neither key event reported a wrong password, and the page is
        // shown.
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.settings_fragment) instanceof NetworkQosSettings);
    }

    @Test
    public void aChangedLldpItemAsksForAReboot() {
        Settings activity = TestHost.start("NETWORK_QOS", null, null);
        Component lldp = TestHost.component(activity, "LLDP Transmit");
        // Changing the LLDP item is what triggers the reboot request on save.
        lldp.getView().findViewById(R.id.config_check_box).performClick();
        TestHost.save(activity);
        Intent reboot = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.telvivik.settings.REBOOT", reboot.getAction());
        // The reboot screen is told that the config has changed.
        assertTrue(reboot.getBooleanExtra("HAS_CHANGE_CONFIG", false));
    }

    @Test
    public void aNumberPickerRowTakesItsValueFromTheDialog() {
        Settings activity = TestHost.start("CALL_GENERAL", null, null);
        Component times = TestHost.component(activity, "Auto Redial Times");
        // The row's button opens a number picker dialog instead of editing in place.
        times.getView().findViewById(R.id.config_button).performClick();
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker's text field uses the framework's own id, looked up from the system
        // resources.
        int input = Resources.getSystem().getIdentifier("numberpicker_input", "id", "android");
        ((EditText) dialog.findViewById(input)).setText("7");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Confirming puts the picked value on the row's button.
        assertEquals("7", ((Button) times.getView().findViewById(R.id.config_button)).getText().toString());
        TestHost.save(activity);
        // The page save stores the picked number as an int.
        assertEquals(7, ConfigManager.getInstance().getIntConfig(NET, "Tele Config", "Auto Redial Times"));
    }
}
