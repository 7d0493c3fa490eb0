/*
 * Tests the tone, tone-profile and volume pages against a content provider registered under the
 * media authority, and against Robolectric's media player, audio manager and system settings. Tone
 * rows start the ringtone picker for a result: openPicker clicks a row and checks the request, and
 * pick returns a chosen URI through receiveResult, so no picker screen runs. Tone picks are
 * written on Save to the default ringtone URIs, system settings and config items. The volume
 * sliders and the mute box act on AudioManager at once.
 */
package com.telvivik.settings;

import static com.telvivik.settings.TestHost.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.provider.Settings.System;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/** Tone, tone profile and volume pages. The ringtone picker is only reached; its result is handed back here. */
@RunWith(RobolectricTestRunner.class)
public class ToneTest {
    /**
     * Module holding the headset ringtone, the alert ring names and the tone profile.
     */
    private static final String EUI = "EUI CONFIG MODULE";
    /**
     * Media recognises exactly these two ids, 7 and 8, by their last path segment; any other id
     * gives an empty cursor.
     */
    private static final Uri BELL = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "7");
    private static final Uri CHIME = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "8");

    /** The phone's media store, as far as the page asks it: two tones, found by id or by title. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A URI lookup takes the last path segment as the id.
            String id = uri.getLastPathSegment();
            // When selection arguments are given, the first is treated as a title: Bell maps to id
            // 7, Chime to 8, anything else to no row. The selection text itself is ignored.
            if (args != null) {
                id = "Bell".equals(args[0]) ? "7" : "Chime".equals(args[0]) ? "8" : null;
            }
            // The cursor has the caller's columns even when it ends up with no row.
            MatrixCursor c = new MatrixCursor(projection);
            if ("7".equals(id) || "8".equals(id)) {
                String title = "7".equals(id) ? "Bell" : "Chime";
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    // The id column gets the id, the data column a path named after the title, and
                    // every other column the title. For id 7 that path is /system/media/Bell.ogg,
                    // which the first test expects in the headset item.
                    row[i] = MediaStore.Audio.Media._ID.equals(projection[i]) ? id
                            : MediaStore.Audio.Media.DATA.equals(projection[i]) ? "/system/media/" + title + ".ogg"
                            : title;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same audio type, whatever it names.
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }

        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void media() {
        // Registered before each test under the media authority, so MediaStore audio URIs resolve
        // to Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Every source the media player opens reports a 300 ms duration, unless a test adds an
        // exception for it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** Clicks the row's button and checks that the picker was asked for with the right extras. */
    private static Intent openPicker(Settings activity, String key, int type, String title, Uri existing) {
        view(activity, key, R.id.config_button).performClick();
        // If the click started no activity for a result, this returns null and the next line
        // fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, intent.getAction());
        assertEquals(type, intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        assertEquals(title, intent.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE));
        // The picker is asked to hide the default entry and to offer silence, so a null pick means
        // silent.
        assertFalse(intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true));
        assertTrue(intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false));
        // The existing URI is the row's current tone, or null when none is set.
        assertEquals(existing, intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        return intent;
    }

    private static void pick(Settings activity, Intent request, int result, Uri uri) {
        // The picked URI is sent even with a cancelled result, and the page must ignore it then.
        shadowOf(activity).receiveResult(request, result,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
        TestHost.idle();
    }

    private static String text(Settings activity, String key) {
        // A tone row shows its current tone's title on its button.
        return ((TextView) view(activity, key, R.id.config_button)).getText().toString();
    }

    @Test
    public void pickedRingAndNotificationTonesBecomeTheDefaults() {
        Settings activity = TestHost.start("TONE", null, null);
        // With no default ringtone set, the row shows None.
        assertEquals("None", text(activity, "Ring Tone"));

        pick(activity, openPicker(activity, "Ring Tone", RingtoneManager.TYPE_RINGTONE, "Phone Ring Tone", null),
                Activity.RESULT_OK, BELL);
        pick(activity, openPicker(activity, "Notification Tone", RingtoneManager.TYPE_NOTIFICATION,
                "Notification Tone", null), Activity.RESULT_OK, CHIME);
        assertEquals("Bell", text(activity, "Ring Tone"));
        assertEquals("Chime", text(activity, "Notification Tone"));
        TestHost.save(activity);

        // Save makes the picks the system defaults and stores the ringtone's file path, taken from
        // Media's data column, as the headset ringtone.
        assertEquals(BELL, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        assertEquals(CHIME, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("/system/media/Bell.ogg",
                ConfigManager.getInstance().getStringConfig(EUI, "BT Config", "Bt Headset RingTone"));
    }

    @Test
    public void cancelledPickerKeepsTheToneAndSilentClearsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The default is set before start, so the page shows Bell and passes BELL as the existing
        // URI.
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, BELL);
        Settings activity = TestHost.start("TONE", null, null);
        assertEquals("Bell", text(activity, "Ring Tone"));

        pick(activity, openPicker(activity, "Ring Tone", RingtoneManager.TYPE_RINGTONE, "Phone Ring Tone", BELL),
                Activity.RESULT_CANCELED, CHIME);
        // A cancelled result leaves Bell in place, although CHIME came with it.
        assertEquals("Bell", text(activity, "Ring Tone"));

        pick(activity, openPicker(activity, "Ring Tone", RingtoneManager.TYPE_RINGTONE, "Phone Ring Tone", BELL),
                Activity.RESULT_OK, null);
        // OK with a null URI is how the picker reports silence; Save then clears the default and
        // empties the headset item.
        assertEquals("None", text(activity, "Ring Tone"));
        TestHost.save(activity);
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        assertEquals("", ConfigManager.getInstance().getStringConfig(EUI, "BT Config", "Bt Headset RingTone"));
    }

    @Test
    public void touchAndSelectionTonesSwitchTheSystemSettings() {
        Settings activity = TestHost.start("TONE", null, null);
        CheckBox touch = (CheckBox) view(activity, "Touch Tone", R.id.config_check_box);
        CheckBox selection = (CheckBox) view(activity, "Selection Tone", R.id.config_check_box);
        assertTrue(touch.isChecked());
        assertFalse(selection.isChecked());

        touch.performClick();
        // Each click flips one box, so after Save the dialing-tone setting is 0 and sound effects
        // are 1.
        selection.performClick();
        TestHost.save(activity);

        assertEquals(0, System.getInt(activity.getContentResolver(), System.DTMF_TONE_WHEN_DIALING, -1));
        assertEquals(1, System.getInt(activity.getContentResolver(), System.SOUND_EFFECTS_ENABLED, -1));
    }

    @Test
    public void notificationToneThatCannotBeOpenedShowsAsUnknown() {
        Uri gone = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "9");
        Context context = RuntimeEnvironment.getApplication();
        // Id 9 both fails to open in the media player and has no row in Media, and the row then
        // shows Unknown Ring Tone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, gone), new IOException("no file"));
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, gone);
        Settings activity = TestHost.start("TONE", null, null);
        assertEquals("Unknown Ring Tone", text(activity, "Notification Tone"));

        pick(activity, openPicker(activity, "Notification Tone", RingtoneManager.TYPE_NOTIFICATION,
                "Notification Tone", gone), Activity.RESULT_OK, gone);
        // Picking the same unreadable tone again keeps the Unknown label.
        assertEquals("Unknown Ring Tone", text(activity, "Notification Tone"));
    }

    @Test
    public void alertRingIsSavedUnderItsName() {
        // Alert rings are stored by title; the page finds BELL again through a title query, which
        // is why the picker gets BELL as the existing URI.
        TestHost.seed(EUI, "Alert Info Ring", "Alert3 Ring Name", "Bell");
        Settings activity = TestHost.start("TONE", null, null);
        assertEquals("None", text(activity, "Alert2 Ring Name"));
        assertEquals("Bell", text(activity, "Alert3 Ring Name"));

        // The request code takes each result to its own row; the stored name is found again by title.
        pick(activity, openPicker(activity, "Alert3 Ring Name", RingtoneManager.TYPE_RINGTONE,
                "Alert Info 3 Ring Tone", BELL), Activity.RESULT_OK, CHIME);
        // Results arrive one at a time, and each reaches its own row through its request code; the
        // null pick for alert 2 stores an empty name.
        pick(activity, openPicker(activity, "Alert2 Ring Name", RingtoneManager.TYPE_RINGTONE,
                "Alert Info 2 Ring Tone", null), Activity.RESULT_OK, null);
        TestHost.save(activity);

        ConfigManager cm = ConfigManager.getInstance();
        assertEquals("Chime", cm.getStringConfig(EUI, "Alert Info Ring", "Alert3 Ring Name"));
        assertEquals("", cm.getStringConfig(EUI, "Alert Info Ring", "Alert2 Ring Name"));
    }

    @Test
    public void toneProfileIsSavedWithItsSystemProperty() {
        // DE is seeded as the stored profile but cannot be offered here.
        TestHost.seed(EUI, "Tele Config", "Select Your Tone", "DE");
        Settings activity = TestHost.start("TONE_PROFILE", null, null);
        // No profile files here: Default alone, which replaces the stored tone on Save.
        android.widget.Spinner spinner =
                (android.widget.Spinner) view(activity, "Select Your Tone", R.id.config_spinner);
        // A single entry shows that no profile list was found, so the selection falls to Default.
        assertEquals(1, spinner.getCount());
        assertEquals("Default", spinner.getSelectedItem().toString());

        TestHost.save(activity);
        assertEquals("NONE", ConfigManager.getInstance().getStringConfig(EUI, "Tele Config", "Select Your Tone"));
        // Save writes NONE to the config item and also to the persist.sys.tonelocale system
        // property.
        assertEquals("NONE", SystemProperties.get("persist.sys.tonelocale"));
    }

    @Test
    public void volumeSlidersSetEachStreamAndMuteSwitchesTheRinger() throws Exception {
        Settings activity = TestHost.start("TONE_VOLUME", null, null);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume page applies changes at once, so it hides Save.
        assertEquals(View.GONE, activity.findViewById(R.id.settings_button_save).getVisibility());
        // The page names its preview sound by number: it must be R.raw.media_volume.
        assertNotNull(activity.getContentResolver().openInputStream(
                Uri.parse("android.resource://" + activity.getPackageName() + "/2131099648")));

        ((SeekBar) activity.findViewById(R.id.ring_volume)).setProgress(3);
        ((SeekBar) activity.findViewById(R.id.alarm_volume)).setProgress(2);
        ((SeekBar) activity.findViewById(R.id.media_volume)).setProgress(5);
        // The call slider is offset by one: progress 4 sets volume 3, and progress 1 is volume 0.
        SeekBar call = activity.findViewById(R.id.voice_call_volume);
        call.setProgress(4);
        // Each slider sets its stream while it moves, with no Save.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        // The call slider starts at 1 (volume 0) and cannot go lower.
        call.setProgress(0);
        assertEquals(1, call.getProgress());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

        CheckBox mute = activity.findViewById(R.id.mute_ringing);
        // Each click on the mute box switches the ringer between silent and normal.
        mute.performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        mute.performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        // Ring slider at 0 silences the ringer and keeps the last ring volume.
        ((SeekBar) activity.findViewById(R.id.ring_volume)).setProgress(0);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void vibrateSetElsewhereStaysAndShowsAsMuted() {
        Settings activity = TestHost.start("TONE_VOLUME", null, null);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ((SeekBar) activity.findViewById(R.id.ring_volume)).setProgress(3);
        // Another program turns vibrate on; the phone then reports the ring stream at 0.
        audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The broadcast makes the page re-read the ringer mode; it must leave vibrate in place and
        // show the mute box checked.
        activity.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        TestHost.idle();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(((CheckBox) activity.findViewById(R.id.mute_ringing)).isChecked());
    }

    @Test
    public void ringSliderDragsWhenTheRingtoneCannotBeOpened() {
        Context context = RuntimeEnvironment.getApplication();
        // The default ringtone cannot be opened, so the ring slider has no preview sound to play.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, System.DEFAULT_RINGTONE_URI),
                new IOException("no file"));
        Settings activity = TestHost.start("TONE_VOLUME", null, null);
        // A real layout gives the slider a width, so the touch can land at its middle.
        TestHost.layOutWindow(activity);
        SeekBar ring = activity.findViewById(R.id.ring_volume);
        float x = ring.getWidth() / 2f;
        float y = ring.getHeight() / 2f;
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        ring.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        // A press and release at the middle moves the progress above zero, so the slider still
        // responds without a preview.
        assertTrue(ring.getProgress() > 0);
    }
}
