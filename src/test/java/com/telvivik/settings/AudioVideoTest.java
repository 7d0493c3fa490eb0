/*
 * Sets rows on the audio and video pages through TestHost helpers, saves, and reads back what each
 * page wrote to the MM module, whose items sit under an empty section name. Spinner positions map
 * to stored codes that can differ from the labels shown, as with "G722" shown as "G.722". The
 * resolution test checks which radio buttons stay visible for each bit rate, and the last test
 * reopens the bandwidth page with a SystemInfo service installed.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.view;
import static com.telvivik.settings.TestHost.select;
import static com.telvivik.settings.TestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Audio, audio parameter, video parameter and video bandwidth pages. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest {
    private static final String MM = "MM CONFIG MODULE";

    private static String stored(String item) {
        // The MM items are read with an empty section name.
        return ConfigManager.getInstance().getStringConfig(MM, "", item);
    }

    @Test
    public void audioCodecsSaved() {
        TestHost.seed(MM, "", "First Codec", "G722", "Second Codec", "G711A");
        Settings activity = TestHost.start("AUDIO", null, null);
        // The stored code and the shown label differ; the page maps one to the other.
        assertEquals("G.722", ((Spinner) view(activity, "First Codec", R.id.config_spinner)).getSelectedItem());

        // Positions 0, 4 and 6 save as G711A, G729 and iLBC, as the assertions below check.
        select(activity, "First Codec", 0);
        select(activity, "Second Codec", 4);
        select(activity, "Fourth Codec", 6);
        // The click turns the check box on, which saves as "1".
        view(activity, "Enable VAD", R.id.config_check_box).performClick();
        TestHost.save(activity);

        assertEquals("G711A", stored("First Codec"));
        assertEquals("G729", stored("Second Codec"));
        assertEquals("None", stored("Third Codec")); // unset showed None
        assertEquals("iLBC", stored("Fourth Codec"));
        assertEquals("1", stored("Enable VAD"));
    }

    @Test
    public void audioParametersSaved() {
        Settings activity = TestHost.start("AUDIO_PARAM", null, null);
        // Length spinners store their values: position 2 of G729 and position 1 of iLBC both save
        // "30", while position 1 of the G723 bit rate saves "1".
        select(activity, "G729 Payload Length", 2);
        type(activity, "DTMF Payload Type", "101");
        type(activity, "iLBC Payload Type", "97");
        select(activity, "iLBC Payload Length", 1);
        type(activity, "AMR Payload Type", "108");
        select(activity, "G723 Bit Rate", 1);
        TestHost.save(activity);

        assertEquals("30", stored("G729 Payload Length"));
        assertEquals("101", stored("DTMF Payload Type"));
        assertEquals("97", stored("iLBC Payload Type"));
        assertEquals("30", stored("iLBC Payload Length"));
        assertEquals("108", stored("AMR Payload Type"));
        assertEquals("1", stored("G723 Bit Rate"));
    }

    @Test
    public void videoParametersSaved() {
        Settings activity = TestHost.start("VIDEO_PARAM", null, null);
        // Position 1 of the first codec saves "H263", and position 2 of the second saves "None".
        select(activity, "First Video Codec", 1);
        select(activity, "Second Video Codec", 2);
        type(activity, "H264 Payload Type", "99");
        TestHost.save(activity);

        assertEquals("H263", stored("First Video Codec"));
        assertEquals("None", stored("Second Video Codec"));
        assertEquals("99", stored("H264 Payload Type"));
    }

    /**
     * Joins the labels of the visible buttons in child order and marks the checked one with "*";
     * hidden buttons are left out even when checked.
     */
    private static String shown(RadioGroup group) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < group.getChildCount(); i++) {
            View b = group.getChildAt(i);
            if (b.getVisibility() == View.VISIBLE) {
                s.append(b.getId() == group.getCheckedRadioButtonId() ? "*" : "")
                        .append(((TextView) b).getText()).append(' ');
            }
        }
        return s.toString().trim();
    }

    @Test
    public void resolutionChoicesFollowTheBitRate() {
        TestHost.seed(MM, "", "Video Bit Rate", "1024000", "Video Resolution", "4");
        Settings activity = TestHost.start("VIDEO_BANDWIDTH", null, null);
        RadioGroup group = (RadioGroup) view(activity, "Video Resolution", R.id.config_radio_group);
        // The seeded "4" checks 4CIF, the fourth choice, so stored resolutions count from 1.
        assertEquals("QCIF CIF VGA *4CIF 720P", shown(group));

        select(activity, "Video Bit Rate", 4); // 640 kbit/s: up to VGA; 4CIF falls back to CIF
        assertEquals("QCIF *CIF VGA", shown(group));
        TestHost.save(activity);
        assertEquals("640000", stored("Video Bit Rate"));
        // CIF, the second choice, is stored as "2".
        assertEquals("2", stored("Video Resolution"));

        select(activity, "Video Bit Rate", 2); // 384 kbit/s: QCIF or CIF, QCIF chosen
        assertEquals("*QCIF CIF", shown(group));
        select(activity, "Video Bit Rate", 0); // 128 kbit/s: QCIF alone
        assertEquals("*QCIF", shown(group));
        select(activity, "Video Bit Rate", 5); // 768 kbit/s: all five again
        // Raising the rate shows every choice again but leaves QCIF checked.
        assertEquals("*QCIF CIF VGA 4CIF 720P", shown(group));
    }

    @Test
    public void bandwidthPageOpensAgainWithThePhonesSystemInfo() {
        // The phone's SystemInfo service, asked for the CPU each time the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("SystemInfo", SystemInfo.createSystemInfo());
        // The service is installed on the application before start, so the page can fetch it by
        // that name.
        Settings activity = TestHost.start("VIDEO_BANDWIDTH", null, null);
        // Switching to another page and back through onNewIntent builds the bandwidth page again,
        // which asks for the service again.
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "VIDEO_PARAM"));
        TestHost.idle();
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "VIDEO_BANDWIDTH"));
        TestHost.idle();
        assertTrue(activity.getCurrentSettings() instanceof VideoBandwidthSettings);
    }
}
