/*
 * Robolectric tests of the call pages, all started through TestHost: each account's forwarding and
 * ring tone, and the general page's emergency numbers and IM app choices. Each test seeds
 * ConfigManager values, acts on a Component's view, calls TestHost.save and reads the stored
 * strings back under "EUI CONFIG MODULE". Tones answers the title lookup for a picked ringtone
 * URI. launcherApp registers launcher activities with the shadow package manager so that the IM
 * dialogs have apps to list. The remaining helpers find the list inside the latest dialog and
 * click its rows by their label.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Call pages: the account's forward and ring tone, and the general page's emergency numbers and IM apps. */
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * Config module name; LINES holds the per-account "SIPn ..." items and TELE holds the general
     * call items.
     */
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String LINES = "SIP Line List";
    private static final String TELE = "Tele Config";
    private final ConfigManager cm = ConfigManager.getInstance();

    /** The media store's part: one tone, "Bells". */
    public static class Tones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The requested projection is used as the cursor's columns, and a single-value row is
            // added. Each query, whatever its URI, therefore answers one row whose first column is
            // "Bells".
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Bells"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String line(String item) {
        return cm.getStringConfig(EUI, LINES, item);
    }

    private String tele(String item) {
        return cm.getStringConfig(EUI, TELE, item);
    }

    @Test
    public void forwardTypeAndNumberSavedAsTheThreeFlagsAndNumbers() {
        // Several flags on: always wins the spinner.
        TestHost.seed(EUI, LINES, "SIP2 Busy FWD", "1", "SIP2 Always FWD", "1", "SIP2 Always FWD Num", "100",
                "SIP2 Busy FWD Num", "555");
        Settings activity = TestHost.start("CALL_ACCOUNT", "SIP2", null);
        Component type = TestHost.component(activity, "FWD Type");
        Component number = TestHost.component(activity, "FWD Number");
        // Spinner index 0 is Always. The number field shows the Always number ("100"), not the
        // Busy one ("555").
        assertEquals(0, type.getIntValue());
        assertEquals("100", number.getStringValue());

        ((Spinner) type.getView().findViewById(R.id.config_spinner)).setSelection(1);
        ((EditText) number.getView().findViewById(R.id.config_eidt_text)).setText("200");
        // Index 1 is saved as No Answer. The save writes all three flags with only the chosen one
        // set to "1", and copies the one number into all three number items. SIP1's items stay
        // unset and read back as "".
        TestHost.save(activity);

        assertEquals("0", line("SIP2 Always FWD"));
        assertEquals("0", line("SIP2 Busy FWD"));
        assertEquals("1", line("SIP2 No Answer FWD"));
        assertEquals("200", line("SIP2 Always FWD Num"));
        assertEquals("200", line("SIP2 Busy FWD Num"));
        assertEquals("200", line("SIP2 NoAns FWD Num"));
        assertEquals("", line("SIP1 No Answer FWD"));
    }

    @Test
    public void ringTypeChosenThroughThePickersResult() {
        // Registers Tones under the authority "test.tones", so the URI picked below resolves to
        // the title "Bells".
        Robolectric.setupContentProvider(Tones.class, "test.tones");
        Settings activity = TestHost.start("CALL_ACCOUNT", "SIP1", null);
        Component ring = TestHost.component(activity, "Ring Type");
        // With no tone stored, the row shows the "none" text.
        assertEquals(activity.getString(R.string.tone_phone_none), ring.getStringValue());

        Intent request = pick(activity, ring);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, request.getAction());
        assertEquals(RingtoneManager.TYPE_RINGTONE,
                request.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
        assertEquals(activity.getString(R.string.call_account_select_line_tone),
                request.getStringExtra(RingtoneManager.EXTRA_RINGTONE_TITLE));
        // An OK result carrying the picked URI makes the row show that URI's title, and the save
        // stores the URI string itself.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
                        Uri.parse("content://test.tones/5")));
        assertEquals("Bells", ring.getStringValue());
        TestHost.save(activity);
        assertEquals("content://test.tones/5", line("SIP1 Ring Type"));

        // The picker is opened on the current tone; silent is saved as "".
        request = pick(activity, ring);
        assertEquals(Uri.parse("content://test.tones/5"),
                request.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        // This OK result carries no picked-URI extra at all, and that is what the page treats as
        // silent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());
        TestHost.save(activity);
        assertEquals("", line("SIP1 Ring Type"));
    }

    private static Intent pick(Settings activity, Component ring) {
        ring.getView().findViewById(R.id.config_button).performClick();
        // The button opens the picker with startActivityForResult, so the request is read back
        // from the shadow activity.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void emergencyNumbersAddedAndDeleted() {
        // "112,,911" loads as two numbers, because the empty entry between the commas is dropped.
        TestHost.seed(EUI, TELE, "Emergency Call", "112,,911");
        Settings activity = TestHost.start("CALL_GENERAL", null, null);
        Component emergency = TestHost.component(activity, "Emergency Call");
        emergency.getView().findViewById(R.id.config_imageview_with_text).performClick();
        TestHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView_emergency_number);
        assertEquals(2, list.getAdapter().getCount());

        EditText input = dialog.findViewById(R.id.emergency_number_add_EditText);
        // Of " 110 ", "112" and "", only "110" is added, trimmed of its spaces. The duplicate and
        // the empty entry are refused, which takes the count from 2 to 3.
        for (String number : new String[] {" 110 ", "112", ""}) {
            input.setText(number);
            dialog.findViewById(R.id.emergency_number_add_buttn).performClick();
        }
        assertEquals(3, list.getAdapter().getCount());
        // Row 1 is "911". Deleting it leaves "112,110", and the save stores that string.
        list.getAdapter().getView(1, null, list).findViewById(R.id.list_emergency_delete).performClick();
        assertEquals("112,110", emergency.getStringValue());
        TestHost.save(activity);
        assertEquals("112,110", tele("Emergency Call"));
    }

    /**
     * Adds a launcher activity named pkg + ".Main". The page stores each app in the short form
     * "pkg/.Main", as in "com.a/.Main".
     */
    private static void launcherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        info.nonLocalizedLabel = label;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(launcher, info);
    }

    /** The list that the page's latest dialog shows. */
    private static ListView dialogList() {
        // Searches the latest dialog's whole view tree, since the list sits inside the dialog's
        // own layout.
        return find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order that returns the first ListView it finds, or null when the
     * tree has none.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            ListView found = child instanceof ListView ? (ListView) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the row that shows the label (the app itself is a launcher app too). */
    private static void click(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, so rows off the screen are checked too.
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.tv_call_general_supported_3rd_im_set_label);
            // The supported-set dialog's rows carry the first label id, and the IM app dialog's
            // rows carry the second.
            if (text == null) {
                text = row.findViewById(R.id.iv_call_general_im_app_label);
            }
            if (label.contentEquals(text.getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    private static AlertDialog open(Component c) {
        // Clicks the row's icon button and returns whichever dialog opened last.
        c.getView().findViewById(R.id.config_button_with_icon).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void imAppAndSupportedSetChosenFromTheLauncherApps() {
        launcherApp("com.c", "Gamma");
        launcherApp("com.a", "Alpha");
        launcherApp("com.b", "Beta");
        TestHost.seed(EUI, TELE, "Supported IM Set", "com.b/.Main");
        Settings activity = TestHost.start("CALL_GENERAL", null, null);
        Component set = TestHost.component(activity, "Supported IM Set");
        Component imApp = TestHost.component(activity, "IM App Package Info");

        // The seeded set holds "com.b". Clicking Alpha, then Gamma, then Beta ticks a and c and
        // unticks b, and OK commits the result.
        AlertDialog dialog = open(set);
        ListView apps = dialogList();
        click(apps, "Alpha");
        click(apps, "Gamma");
        click(apps, "Beta"); // off again
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();

        // The IM app dialog lists only the apps in the set, so it shows two.
        open(imApp);
        ListView chosen = dialogList();
        assertEquals(2, chosen.getAdapter().getCount());
        click(chosen, "Gamma");
        TestHost.save(activity);

        assertEquals("com.a/.Main,com.c/.Main", tele("Supported IM Set"));
        assertEquals("com.c/.Main", tele("IM App Package Info"));
    }

    @Test
    public void supportedSetLoadedAgainBeforeItsTableIsShownListsEachAppOnce() {
        launcherApp("com.a", "Alpha");
        TestHost.seed(EUI, TELE, "Supported IM Set", "com.a/.Main");
        Settings activity = TestHost.start("CALL_GENERAL", null, null);
        // Leaving the call group and coming back loads the page again.
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "STATUS"));
        TestHost.idle();
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "CALL_GENERAL"));
        TestHost.idle();
        Component table = TestHost.component(activity, "Supported App");
        // One app in the set gives exactly one table row, even after the second load.
        assertEquals(1, ((ViewGroup) table.getView().findViewById(R.id.config_table_layout)).getChildCount());
    }

    @Test
    public void imAppDroppedWithItsAppFromTheSetAndCancelOrBackKeepsTheSet() {
        launcherApp("com.a", "Alpha");
        launcherApp("com.b", "Beta");
        TestHost.seed(EUI, TELE, "Supported IM Set", "com.a/.Main,com.b/.Main", "IM App Package Info", "com.b/.Main");
        Settings activity = TestHost.start("CALL_GENERAL", null, null);
        Component set = TestHost.component(activity, "Supported IM Set");

        AlertDialog dialog = open(set);
        click(dialogList(), "Alpha");
        // Cancel drops the untick of Alpha. The back key does the same on the second try, so the
        // set still holds both apps.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestHost.idle();
        dialog = open(set);
        click(dialogList(), "Alpha");
        dialog.onBackPressed();
        TestHost.idle();
        open(TestHost.component(activity, "IM App Package Info"));
        // The IM app dialog still lists both apps, which shows that neither attempt changed the
        // set.
        assertEquals(2, dialogList().getAdapter().getCount());
        // Closed without a choice, so the next open returns a fresh latest dialog.
        ShadowDialog.getLatestDialog().dismiss();
        dialog = open(set);
        click(dialogList(), "Beta");
        // Unticking the stored IM app's package and pressing OK also clears the IM app, which is
        // why it is saved as "".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        TestHost.save(activity);

        assertEquals("com.a/.Main", tele("Supported IM Set"));
        assertEquals("", tele("IM App Package Info"));
    }
}
