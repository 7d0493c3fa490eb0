/*
 * Robolectric checks that the about page leaves its four version fields empty when the phone's
 * version files are missing, and that the reboot button starts an activity with the reboot action.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AboutSettings and RebootSettings. */
@RunWith(RobolectricTestRunner.class)
public class AboutRebootTest {

    /** The version files of the phone (/system/etc/mt/..., /proc/hardware_version) are absent here. */
    @Test
    public void aboutShowsNoVersionWithoutThePhonesFiles() {
        Settings activity = TestHost.start("ABOUT", null, null);
        for (int id : new int[] {R.id.android, R.id.dsp, R.id.hardware, R.id.platform}) {
            assertEquals("", ((TextView) activity.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void rebootStartsTheRebootAction() {
        Settings activity = TestHost.start("REBOOT", null, null);
        activity.findViewById(R.id.button_reboot).performClick();
        // getNextStartedActivity returns the intent that the click passed to startActivity.
        assertEquals("com.telvivik.settings.REBOOT", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
