/*
 * Robolectric tests of the date and time page, started as "DATE_TIME" with "Net Config" values
 * seeded, and of ZonePickerActivity. They check how DHCP time and NTP hide, lock or change the
 * other rows, and the zone round trip through the picker with request code 100. They also check
 * how the format and separator choices re-render the shown date and time, and what TestHost.save
 * stores, including the system default zone. Picker adapter items are Maps read through the keys
 * "id", "name", "gmt" and "offset".
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/** The date and time page (DateTimeSettings) and its time-zone picker. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {
    /**
     * Module and section that hold every item on this page.
     */
    private static final String M = "EUI CONFIG MODULE";
    private static final String S = "Net Config";
    private final ConfigManager cm = ConfigManager.getInstance();

    /**
     * Seeds the item/value pairs, given in turn, before the page starts. With no arguments,
     * nothing is seeded.
     */
    private Settings open(String... itemsAndValues) {
        TestHost.seed(M, S, itemsAndValues);
        return TestHost.start("DATE_TIME", null, null);
    }

    private static String text(Settings a, String item) {
        // The button's text shows the row's current value, such as the formatted date.
        return ((TextView) TestHost.view(a, item, R.id.config_button)).getText().toString();
    }

    private static void clickRadio(Settings a, String item, int index) {
        ((ViewGroup) TestHost.view(a, item, R.id.config_radio_group)).getChildAt(index).performClick();
        TestHost.idle();
    }

    private static void confirm(Dialog dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    @Test
    public void dhcpTimeHidesTheManualRowsAndManualPickTurnsNtpOff() {
        Settings a = open("DHCP Auto Time", "1");
        Component date = TestHost.component(a, "Manually Set Date");
        Component time = TestHost.component(a, "Manually Set Time");
        Component zone = TestHost.component(a, "Time Zone");
        // The stored DHCP time opens the page with the rows hidden and the zone locked.
        assertEquals(View.GONE, date.getVisibility());
        assertEquals(View.GONE, time.getVisibility());
        assertFalse(zone.isEnabled());

        // Unticking DHCP time shows the two manual rows again and unlocks the zone.
        TestHost.view(a, "DHCP Auto Time", R.id.config_check_box).performClick();
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        assertTrue(zone.isEnabled());

        // With no AUTO_TIME setting NTP shows as on; picking a manual time turns it off.
        Component ntp = TestHost.component(a, "Enable NTP");
        assertEquals(1, ntp.getIntValue());
        // Just opening the time picker sets NTP to 0, before any time is confirmed.
        TestHost.view(a, "Manually Set Time", R.id.config_button).performClick();
        TestHost.idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        assertEquals(0, ntp.getIntValue());
        TestHost.save(a);
        // Both switches are stored as 0: NTP because of the manual pick, and DHCP time because it
        // was unticked.
        assertEquals(0, cm.getIntConfig(M, S, "Enable NTP"));
        assertEquals(0, cm.getIntConfig(M, S, "DHCP Auto Time"));
    }

    @Test
    public void zonePickedInThePickerIsShownSavedAndSetAsSystemZone() {
        Settings a = open();
        TestHost.view(a, "Time Zone", R.id.config_button).performClick();
        // The zone button starts ZonePickerActivity for a result with request code 100.
        ShadowActivity.IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ZonePickerActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(100, sent.requestCode);

        ZonePickerActivity picker = Robolectric.buildActivity(ZonePickerActivity.class, sent.intent).setup().get();
        ListView list = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.zone_picker)).getListView();
        // Finds the row by zone id. Its first text shows the city names and its second the GMT
        // offset.
        int row = rowOf(list.getAdapter(), "Asia/Kolkata");
        View view = list.getAdapter().getView(row, null, list);
        assertEquals("Kolkata, Mumbai", ((TextView) view.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("GMT+05:30", ((TextView) view.findViewById(android.R.id.text2)).getText().toString());
        // A click finishes the picker with RESULT_OK, and its result intent is then handed back to
        // the settings page.
        list.performItemClick(view, row, row);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The button reads as the offset, a comma, then the name.
        assertTrue(text(a, "Time Zone").startsWith("GMT+05:30, "));
        TestHost.save(a);
        assertEquals("Asia/Kolkata", cm.getStringConfig(M, S, "Time Zone"));
        // Saving also makes the zone the JVM's default TimeZone.
        assertEquals("Asia/Kolkata", TimeZone.getDefault().getID());
    }

    @Test
    public void zoneSetElsewhereWhileAwayIsSavedAsShown() {
        Settings a = open("Time Format", "24");
        // Leaves for the STATUS page so that the zone can change while this page is not shown.
        a.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "STATUS"));
        TestHost.idle();
        // The phone's zone changes (as DHCP time does) while another page is on show.
        ((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).setTimeZone("Asia/Kolkata");
        a.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "DATE_TIME"));
        TestHost.idle();
        // Coming back reloads the page, which now shows the zone that was set while it was away.
        assertTrue(text(a, "Time Zone").startsWith("GMT+05:30, "));
        TestHost.view(a, "Enable NTP", R.id.config_check_box).performClick();
        TestHost.save(a);
        // After an NTP change and a save, the stored zone is the one the page shows.
        assertEquals("Asia/Kolkata", cm.getStringConfig(M, S, "Time Zone"));
    }

    private static int rowOf(ListAdapter adapter, String zoneId) {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each adapter item is a Map, and its "id" entry is the zone id.
            if (zoneId.equals(((Map<?, ?>) adapter.getItem(i)).get("id"))) {
                return i;
            }
        }
        throw new AssertionError("no row for " + zoneId);
    }

    @Test
    public void pickerSortsByOffsetOrByNameFromItsMenu() {
        // Built with no intent, which is how the picker opens when started on its own.
        ZonePickerActivity picker = Robolectric.buildActivity(ZonePickerActivity.class).setup().get();
        ListView list = ((ListFragment) picker.getFragmentManager().findFragmentById(R.id.zone_picker)).getListView();
        ListAdapter zones = list.getAdapter();
        // One zone at least for each offset from GMT-12 to GMT+14, in offset order.
        assertEquals("GMT-12:00", gmt(zones, 0));
        assertEquals("GMT+14:00", gmt(zones, zones.getCount() - 1));
        // Offsets never decrease from one row to the next, so zones with equal offsets may sit
        // side by side.
        for (int i = 1; i < zones.getCount(); i++) {
            assertTrue(offset(zones, i - 1) <= offset(zones, i));
        }

        assertTrue(shadowOf(picker).clickMenuItem(ZonePicker.MENU_ALPHABETICAL));
        // Read again after the menu click so that the checks see the list's current adapter.
        zones = list.getAdapter();
        for (int i = 1; i < zones.getCount(); i++) {
            // Names must strictly increase, so no two rows may share a name in this order.
            assertTrue(name(zones, i - 1).compareTo(name(zones, i)) < 0);
        }
        // The offset menu item puts the list back in offset order, starting at GMT-12:00.
        assertTrue(shadowOf(picker).clickMenuItem(ZonePicker.MENU_TIMEZONE));
        assertEquals("GMT-12:00", gmt(list.getAdapter(), 0));
    }

    private static String gmt(ListAdapter a, int i) {
        return (String) ((Map<?, ?>) a.getItem(i)).get("gmt");
    }

    private static String name(ListAdapter a, int i) {
        return (String) ((Map<?, ?>) a.getItem(i)).get("name");
    }

    private static int offset(ListAdapter a, int i) {
        return (Integer) ((Map<?, ?>) a.getItem(i)).get("offset");
    }

    @Test
    public void formatsAndSeparatorRerenderTheDateAndAreSavedAndShownAgain() {
        Settings a = open("Date Format", "0", "Time Format", "24", "Date Seperator", "0");
        // The expected date comes from today's calendar, with month and day padded to two digits.
        Calendar now = Calendar.getInstance();
        String y = String.valueOf(now.get(Calendar.YEAR));
        String mo = String.format("%02d", now.get(Calendar.MONTH) + 1);
        String d = String.format("%02d", now.get(Calendar.DAY_OF_MONTH));
        assertEquals(y + "/" + mo + "/" + d, text(a, "Manually Set Date"));
        // The 24-hour format shows no AM or PM, so the text holds no "M".
        assertFalse(text(a, "Manually Set Time").contains("M"));

        // Format 1 gives day/month/year and format 2 gives month/day/year, still with the "/" of
        // separator 0.
        clickRadio(a, "Date Format", 1);
        assertEquals(d + "/" + mo + "/" + y, text(a, "Manually Set Date"));
        clickRadio(a, "Date Format", 2);
        assertEquals(mo + "/" + d + "/" + y, text(a, "Manually Set Date"));

        android.widget.Spinner separator = (android.widget.Spinner) TestHost.view(a, "Date Seperator", R.id.config_spinner);
        separator.setSelection(1);
        TestHost.component(a, "Date Seperator");
        // Lets the spinner's posted selection callback run. Separator 1 then renders the date with
        // "-".
        TestHost.idle();
        assertEquals(mo + "-" + d + "-" + y, text(a, "Manually Set Date"));

        clickRadio(a, "Time Format", 0);
        // Radio index 0 is the 12-hour format, which shows "h:mm AM" or "h:mm PM".
        assertTrue(text(a, "Manually Set Time").matches("\\d{1,2}:\\d\\d [AP]M"));
        TestHost.view(a, "Enable NTP", R.id.config_check_box).performClick();

        TestHost.save(a);
        // The format is stored as the int 2, the time format as the string "12" and the separator
        // as 1. NTP, shown as on because no AUTO_TIME setting exists, becomes 0 after the click.
        assertEquals(2, cm.getIntConfig(M, S, "Date Format"));
        assertEquals("12", cm.getStringConfig(M, S, "Time Format"));
        assertEquals(1, cm.getIntConfig(M, S, "Date Seperator"));
        assertEquals(0, cm.getIntConfig(M, S, "Enable NTP"));

        // The saved choices show again on a new page, and so do the next ones.
        a = TestHost.start("DATE_TIME", null, null);
        assertEquals(2, TestHost.component(a, "Date Format").getIntValue());
        assertTrue(text(a, "Manually Set Time").endsWith("M"));
        assertEquals(0, TestHost.component(a, "Enable NTP").getIntValue());
        clickRadio(a, "Date Format", 1);
        // Time Format index 1 is 24-hour, and the NTP click turns NTP back on.
        clickRadio(a, "Time Format", 1);
        TestHost.view(a, "Enable NTP", R.id.config_check_box).performClick();
        TestHost.save(a);
        a = TestHost.start("DATE_TIME", null, null);
        assertEquals(1, TestHost.component(a, "Date Format").getIntValue());
        assertFalse(text(a, "Manually Set Time").endsWith("M"));
        assertEquals(1, TestHost.component(a, "Enable NTP").getIntValue());
    }

    @Test
    public void manualDateAndTimeAreSaved() {
        Settings a = open("Date Format", "0", "Time Format", "24", "Date Seperator", "2");
        TestHost.view(a, "Manually Set Date", R.id.config_button).performClick();
        TestHost.idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // March 5, 2031, stored below as "2031.03.05", with the month stored as 03.
        datePicker.updateDate(2031, Calendar.MARCH, 5);
        confirm(datePicker);

        TestHost.view(a, "Manually Set Time", R.id.config_button).performClick();
        TestHost.idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 09:05, stored below as "9:5" with neither part padded.
        timePicker.updateTime(9, 5);
        confirm(timePicker);

        TestHost.save(a);
        assertEquals("2031.03.05", cm.getStringConfig(M, S, "Manually Set Date"));
        assertEquals("9:5", cm.getStringConfig(M, S, "Manually Set Time"));
        // Confirming a manual date or time stores NTP as off.
        assertEquals(0, cm.getIntConfig(M, S, "Enable NTP"));
    }
}
