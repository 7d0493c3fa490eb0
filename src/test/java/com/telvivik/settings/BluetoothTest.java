/*
 * Drives the Bluetooth settings page in Robolectric against a BluetoothServiceStandIn, then checks
 * both the page's widgets and what ends up in ConfigManager and in the service. Each test
 * registers a service with install before TestHost.start, so the page finds it when it loads.
 * Scans and connects finish only when idleFor moves the main looper's clock on by the service's
 * SCAN_MILLIS or CONNECT_MILLIS. The helpers read list rows as "name: state" strings, click rows
 * by headset name, and press dialog buttons only after checking their labels.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.bluetooth.BluetoothManager;
import com.telvivik.bluetooth.BluetoothServiceStandIn;
import com.telvivik.bluetooth.BtHeadsetInfo;
import com.telvivik.bluetooth.BtLocalDeviceInfo;
import com.telvivik.bluetooth.IBluetoothManager;
import com.telvivik.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** BluetoothSettings against the phone's Bluetooth service (the stand-in, registered as the host does). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /**
     * Address of the first headset. It is used both to build that headset and to check the stored
     * headset info string.
     */
    private static final String JABRA = "00:11:22:33:44:55";

    @Test
    public void enableAndRename() {
        // The first constructor argument sets the dongle state the page shows. True gives the
        // active text here, and false in scanNeedsAPluggedInDongle gives the inactive one.
        BluetoothServiceStandIn service = install(new BluetoothServiceStandIn(true, "phone", "AA:BB:CC:DD:EE:FF"));
        Settings activity = TestHost.start("BLUETOOTH", null, null);
        assertEquals(getString(R.string.bluetooth_dongle_state_active), text(activity, R.id.status_bluetooth_usb_dongle));
        View save = activity.findViewById(R.id.settings_button_save);
        // Save stays disabled until a field differs from what was loaded. After a save it is
        // disabled again, as checked at the end of this test.
        assertFalse(save.isEnabled());

        ((CheckBox) activity.findViewById(R.id.config_enable_bluetooth)).setChecked(true);
        ((EditText) activity.findViewById(R.id.config_bluetooth_name)).setText("Lobby phone");
        assertTrue(save.isEnabled());
        save.performClick();
        // Moves the main looper on a second so that the work the save posts has run before
        // anything is checked.
        idleFor(1000);

        // The checkbox is stored as the int 1 and the name as a string under "BT Config". The
        // service must also report the new name and the UP state.
        assertEquals(1, ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "BT Config", "Enable Bluetooth"));
        assertEquals("Lobby phone", ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "BT Config", "Bt Device Name"));
        BtLocalDeviceInfo local = service.getLocalDeviceInfo();
        assertEquals(BtLocalDeviceInfo.State.UP, local.getState());
        assertEquals("Lobby phone", local.getName());
        assertFalse(save.isEnabled());
    }

    @Test
    public void scanConnectSaveAndDeleteAHeadset() {
        // Bluetooth is stored as enabled before the page opens, so the page starts a scan on load
        // and the scan button is disabled while it runs.
        TestHost.seed("EUI CONFIG MODULE", "BT Config", "Enable Bluetooth", "1");
        install(new BluetoothServiceStandIn(true, "phone", "AA:BB:CC:DD:EE:FF",
                new BtHeadsetInfo(0, "Jabra", JABRA), new BtHeadsetInfo(1, "Plantronics", "66:77:88:99:AA:BB")));
        Settings activity = TestHost.start("BLUETOOTH", null, null);
        View scan = activity.findViewById(R.id.settings_button_action1);
        assertFalse("scanning", scan.isEnabled());

        // Waiting exactly SCAN_MILLIS ends the scan. Both headsets are then listed in the order
        // they were given to the service, and the my-device list stays hidden because nothing is
        // connected or saved.
        idleFor(BluetoothServiceStandIn.SCAN_MILLIS);
        assertTrue(scan.isEnabled());
        assertEquals(List.of("Jabra: Not connected", "Plantronics: Not connected"), rows(activity, R.id.available_device_list));
        assertEquals(View.GONE, activity.findViewById(R.id.my_device_list).getVisibility());

        // Clicking an available row starts a connect. The row reads "Connecting…" until
        // CONNECT_MILLIS pass, and then the headset moves from the available list to the my-device
        // list.
        click(activity, R.id.available_device_list, "Jabra");
        assertEquals(List.of("Jabra: Connecting…", "Plantronics: Not connected"), rows(activity, R.id.available_device_list));
        idleFor(BluetoothServiceStandIn.CONNECT_MILLIS);
        assertEquals(List.of("Jabra: Connected"), rows(activity, R.id.my_device_list));
        assertEquals(List.of("Plantronics: Not connected"), rows(activity, R.id.available_device_list));

        // Tapping a connected headset opens an action dialog with Disconnect as the negative
        // button and Save as the positive one. Save opens a second dialog whose view is the
        // EditText for the name.
        click(activity, R.id.my_device_list, "Jabra");
        AlertDialog actions = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getString(R.string.bluetooth_headset_disconnect), actions.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        button(actions, DialogInterface.BUTTON_POSITIVE, R.string.bluetooth_headset_save);
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Desk headset");
        button(name, DialogInterface.BUTTON_POSITIVE, R.string.bluetooth_headset_save);
        // The headset is stored as "typed name,address", so the typed name replaces the name the
        // service reported.
        assertEquals("Desk headset," + JABRA, headsetInfo());

        // Disconnecting a saved headset keeps it in the my-device list with the state "Saved".
        click(activity, R.id.my_device_list, "Jabra");
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE, R.string.bluetooth_headset_disconnect);
        assertEquals(List.of("Jabra: Saved"), rows(activity, R.id.my_device_list));

        // For a saved headset that is not connected, the positive button is Delete. Deleting
        // empties the stored info, hides the my-device list and puts the headset back among the
        // available ones.
        click(activity, R.id.my_device_list, "Jabra");
        button(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE, R.string.bluetooth_headset_delete);
        assertEquals("", headsetInfo());
        assertEquals(View.GONE, activity.findViewById(R.id.my_device_list).getVisibility());
        assertEquals(List.of("Jabra: Not connected", "Plantronics: Not connected"), rows(activity, R.id.available_device_list));
    }

    @Test
    public void scanNeedsAPluggedInDongle() {
        // With the dongle state false, the page shows the inactive text and keeps scan disabled
        // even though the service has a headset.
        install(new BluetoothServiceStandIn(false, "phone", "AA:BB:CC:DD:EE:FF", new BtHeadsetInfo(0, "Jabra", JABRA)));
        Settings activity = TestHost.start("BLUETOOTH", null, null);
        assertEquals(getString(R.string.bluetooth_dongle_state_inactive), text(activity, R.id.status_bluetooth_usb_dongle));
        assertFalse(activity.findViewById(R.id.settings_button_action1).isEnabled());
    }

    @Test
    public void scanOfAPluggedInDongleNotEnabledFailsAtOnce() {
        // Bluetooth is not seeded as enabled, so no scan runs on load and the button starts
        // enabled. A manual scan, even after a full SCAN_MILLIS, lists nothing and leaves the
        // button enabled.
        install(new BluetoothServiceStandIn(true, "phone", "AA:BB:CC:DD:EE:FF", new BtHeadsetInfo(0, "Jabra", JABRA)));
        Settings activity = TestHost.start("BLUETOOTH", null, null);
        View scan = activity.findViewById(R.id.settings_button_action1);
        assertTrue(scan.isEnabled());
        scan.performClick();
        idleFor(BluetoothServiceStandIn.SCAN_MILLIS);
        assertTrue(scan.isEnabled());
        assertEquals(List.of(), rows(activity, R.id.available_device_list));
    }

    private static BluetoothServiceStandIn install(BluetoothServiceStandIn service) {
        // Registers the service as an IBluetoothManager binder under
        // BluetoothManager.SERVICE_NAME. Each test calls this before TestHost.start.
        ShadowServiceManager.addBinderService(BluetoothManager.SERVICE_NAME, IBluetoothManager.class, service);
        return service;
    }

    private static void idleFor(long millis) {
        // Runs every main-looper task that falls due within the given time and moves the looper's
        // clock on by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String headsetInfo() {
        return ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "BT Config", "Bt Headset Info");
    }

    private static void button(AlertDialog dialog, int which, int text) {
        // The label is checked first so that a test fails when the two buttons are swapped.
        // TestHost.idle then lets the click's result run.
        assertEquals(getString(text), dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        TestHost.idle();
    }

    /** Each row of a list as "name: state". */
    private static List<String> rows(Settings activity, int id) {
        // Rows are read only after TestHost.layOut, so only the rows the list has laid out as
        // children are counted.
        ListView list = TestHost.layOut(activity.findViewById(id));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.headset_name)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.headset_state)).getText());
        }
        return rows;
    }

    private static void click(Settings activity, int id, String headset) {
        ListView list = TestHost.layOut(activity.findViewById(id));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.headset_name)).getText().toString().equals(headset)) {
                // Passes the row's index both as the position and as the id.
                list.performItemClick(row, i, i);
                TestHost.idle();
                return;
            }
        }
        // Reached only when no laid-out row shows that name.
        throw new AssertionError("no row " + headset);
    }

    private static String text(Settings activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        // Resolves resource strings through the application, so the expected texts follow the
        // app's own strings.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
