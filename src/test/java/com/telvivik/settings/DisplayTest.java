/*
 * Checks four display pages (desktop, power indicator, screen saver and operator mode) by starting
 * each through TestHost, changing rows through their views and reading the saved values back from
 * the Display Config table. box finds a row's check box by item key. visibleRows lists, in a fixed
 * order, which of the four screen saver rows are VISIBLE, so each expected string names exactly
 * the rows shown and an empty string means none. The power LED test seeds the store before
 * starting the page, so its first assertions reflect the seeded values.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.select;
import static com.telvivik.settings.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Desktop, power indicator, screen saver and operator mode pages. */
@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String DISPLAY = "Display Config";

    private static String stored(String item) {
        return ConfigManager.getInstance().getStringConfig(EUI, DISPLAY, item);
    }

    private static CheckBox box(Settings activity, String key) {
        // Each check box row keeps its box under the shared config_check_box id, so the item key
        // picks the row.
        return (CheckBox) view(activity, key, R.id.config_check_box);
    }

    @Test
    public void shortcutsSaved() {
        Settings activity = TestHost.start("DISPLAY_DESKTOP", null, null);
        box(activity, "Enable Shortcuts").performClick();
        TestHost.save(activity);
        assertEquals("1", stored("Enable Shortcuts"));
    }

    @Test
    public void powerLedSavedInvertedAndLocksTheOtherLeds() {
        // Seeds Power on, SMS off and MWI on, so the lock below has known states to restore.
        TestHost.seed(EUI, DISPLAY, "Enable Power LED", "1", "Enable SMS LED", "0", "Enable MWI LED", "1");
        Settings activity = TestHost.start("DISPLAY_POWER_INDICATOR", null, null);
        CheckBox power = box(activity, "Enable Power LED");
        CheckBox sms = box(activity, "Enable SMS LED");
        assertFalse(power.isChecked()); // stored 1: the LED is on, "turn off" unchecked
        sms.performClick();
        assertTrue(sms.isChecked());

        // Checking the inverted power box means turning the LED off, which locks the other LED
        // rows.
        power.performClick();
        // Locked and back to their stored states, the unsaved SMS change dropped.
        assertFalse(sms.isEnabled());
        assertFalse(box(activity, "Enable MissCall LED").isEnabled());
        assertFalse(sms.isChecked());
        assertTrue(box(activity, "Enable MWI LED").isChecked());
        TestHost.save(activity);
        // The checked "turn off" box is stored inverted, as "0".
        assertEquals("0", stored("Enable Power LED"));
        // SMS is saved at its seeded "0", not at the unsaved checked state.
        assertEquals("0", stored("Enable SMS LED"));

        // Unchecking turns the LED back on, which unlocks the other rows and stores "1".
        power.performClick();
        assertTrue(sms.isEnabled());
        TestHost.save(activity);
        assertEquals("1", stored("Enable Power LED"));
    }

    private static String visibleRows(Settings activity) {
        StringBuilder s = new StringBuilder();
        // The order here is the order the expected strings list the rows in.
        for (String key : new String[] {"Screen Timeout", "Screen Saver App", "Sleep After Active", "Sleep Timeout"}) {
            if (TestHost.component(activity, key).getVisibility() == View.VISIBLE) {
                s.append(key).append(", ");
            }
        }
        return s.toString();
    }

    @Test
    public void screenSaverTypeShowsOnlyItsRows() {
        Settings activity = TestHost.start("DISPLAY_SCREEN_SAVER", null, null);
        // Type position 2 shows all four rows, including the app picker and the sleep settings.
        select(activity, "Screen Saver Type", 2);
        assertEquals("Screen Timeout, Screen Saver App, Sleep After Active, Sleep Timeout, ", visibleRows(activity));
        TextView app = (TextView) view(activity, "Screen Saver App", R.id.config_button);
        assertEquals("Select App", app.getText().toString());
        app.performClick();
        // The app button opens the system screen saver settings instead of choosing an app in
        // place.
        assertEquals("android.settings.DREAM_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // Position 0 hides every row; position 1 shows only the timeout.
        select(activity, "Screen Saver Type", 0);
        assertEquals("", visibleRows(activity));
        select(activity, "Screen Saver Type", 1);
        assertEquals("Screen Timeout, ", visibleRows(activity));
        TestHost.save(activity);
        // The spinner position is stored as the saved value, so position 1 is stored as "1".
        assertEquals("1", stored("Screen Saver Type"));
    }

    @Test
    public void operatorModeSaved() {
        Settings activity = TestHost.start("DISPLAY_OPERATOR_MODE", null, null);
        box(activity, "Operator Mode").performClick();
        TestHost.save(activity);
        assertEquals("1", stored("Operator Mode"));
    }
}
