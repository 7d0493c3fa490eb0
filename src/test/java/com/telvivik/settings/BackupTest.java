/*
 * Runs the backup and reset pages with external storage pointed at a temporary folder and
 * ImpServicesStandIn installed. The page starts FileBrowserActivity for a result: startBrowser
 * keeps that request in the request field and builds the browser from it, open walks the browser's
 * list dialog, and receive hands the browser's result back to the page under that same request.
 * The work is then picked up from the main looper and from the "BakupMaintain" log reader thread,
 * which answer lets run for a second of clock before the page's result dialog is read. Reset tests
 * seed four items in different groups and check which survive each choice.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.init.ImpServicesStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Backup, recovery and factory reset (MaintainBackupSettings, MaintainPhoneResetSettings) and FileBrowserActivity. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Each array is the module, section and item of one config value; value and seedAll read and
     * write by these three.
     */
    private static final String[] SIP = {"SIP CONFIG MODULE", "SIP Line List", "SIP1 Register Addr"};
    private static final String[] DIAL_PLAN = {"DIAL PLAN MODULE", "Dial Plan List", "Item1 Number"};
    private static final String[] DSS = {"DSSKEY CONFIG MODULE", "DSS Key", "Key1 Type"};
    /**
     * Every reset choice clears OTHER, and confirmReset relies on that to know the reset has run.
     */
    private static final String[] OTHER = {"EUI CONFIG MODULE", "Display Config", "Backlight Time"};

    /** The phone's storage folder (a short path: system property values hold 91 bytes at most). */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /** The page's last request to the picker. */
    private Intent request;

    @Before
    public void setUp() {
        // The page and the browser both start from this folder, so files created here appear in
        // their lists.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ImpServicesStandIn.install(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backupIntoChosenFolderThenRecoverFromIt() throws Exception {
        // The archive is written into this folder, found by walking to it.
        storage.newFolder("backups");
        TestHost.seed(OTHER[0], OTHER[1], OTHER[2], "30");
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);

        browse(activity, R.id.backup_btn, "backups");
        assertEquals(getString(R.string.new_settings_backup_success), resultMessage());
        File[] archives = new File(storage.getRoot(), "backups").listFiles();
        assertEquals(1, archives.length);
        assertTrue(archives[0].getName().endsWith(".tar.gz"));

        // A different value after the backup shows that recovery restores the archived "30".
        TestHost.seed(OTHER[0], OTHER[1], OTHER[2], "60");
        browse(activity, R.id.recovery_btn, "backups", archives[0].getName());
        assertEquals(getString(R.string.new_settings_recovery_success), resultMessage());
        assertEquals("30", value(OTHER));
    }

    @Test
    public void backupAndRecoveryReportFailures() throws Exception {
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);
        File gone = storage.newFolder("gone");
        Files.writeString(new File(storage.getRoot(), "bad.tar.gz").toPath(), "not an archive");

        // The folder is chosen, then deleted before the page receives the answer, so the backup
        // cannot write there.
        FileBrowserActivity browser = open(activity, R.id.backup_btn, "gone");
        gone.delete();
        answer(activity, browser);
        assertEquals(getString(R.string.new_settings_backup_make_directory_failed), resultMessage());

        // A file that is not a gzip tar fails the recovery command.
        answer(activity, open(activity, R.id.recovery_btn, "bad.tar.gz"));
        assertEquals(getString(R.string.new_settings_recovery_set_cmd_failed), resultMessage());
        assertEquals(getString(R.string.new_settings_recovery_ok),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        new File(storage.getRoot(), "spare.tar.gz").createNewFile();
        // The file exists when chosen but is gone when the page acts on it.
        browser = open(activity, R.id.recovery_btn, "spare.tar.gz");
        new File(storage.getRoot(), "spare.tar.gz").delete();
        answer(activity, browser);
        assertEquals(getString(R.string.new_settings_recovery_no_file), resultMessage());
    }

    @Test
    public void resultShownOnceTheServiceHasWrittenIt() throws Exception {
        storage.newFolder("backups");
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);
        // Only the result is delivered here; the clock and the loopers are moved by hand below.
        receive(activity, open(activity, R.id.backup_btn, "backups"));
        // The page's first poll, a second on, comes before init has run the service.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        idleLogReader();
        TestHost.idle();
        // This second pass runs the service and then a later poll, which finds the written result.
        answer();
        assertEquals(getString(R.string.new_settings_backup_success), resultMessage());

        File archive = new File(storage.getRoot(), "backups").listFiles()[0];
        receive(activity, open(activity, R.id.recovery_btn, "backups", archive.getName()));
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        idleLogReader();
        TestHost.idle();
        answer();
        assertEquals(getString(R.string.new_settings_recovery_success), resultMessage());
    }

    @Test
    public void leavingThePageEndsItsPolling() throws Exception {
        storage.newFolder("backups");
        // Snapshot of the reader threads already alive, so only the one this page starts is
        // checked.
        Set<Thread> others = readers();
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);
        Set<Thread> readers = readers();
        readers.removeAll(others);
        receive(activity, open(activity, R.id.backup_btn, "backups"));
        // Switching to the reset page must stop the page's reader thread.
        activity.onNewIntent(new Intent(TestHost.ACTION_PREFIX + "MAINTAIN_PHONE_RESET"));
        answer();
        assertTrue(activity.getCurrentSettings() instanceof MaintainPhoneResetSettings);
        assertEquals(1, readers.size());
        for (Thread reader : readers) {
            // Waits at most one second for the thread to end.
            reader.join(1000);
            assertFalse(reader.isAlive());
        }
    }

    /** The backup pages' log reader threads. */
    private static Set<Thread> readers() {
        Set<Thread> readers = new HashSet<>();
        // The keys of getAllStackTraces cover every live thread; readers are told apart only by
        // this exact name.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("BakupMaintain")) {
                readers.add(thread);
            }
        }
        return readers;
    }

    @Test
    public void browserListsByModeAndWalksBack() throws Exception {
        storage.newFolder("empty");
        storage.newFolder("old", "deep");
        storage.newFile("notes.txt");
        storage.newFile("a.tar.gz");
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);

        // Recovery mode lists archives and folders only, so notes.txt is left out and no confirm
        // button shows.
        activity.findViewById(R.id.recovery_btn).performClick();
        FileBrowserActivity browser = startBrowser(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"a.tar.gz", "empty", "old"}, names(dialog));
        assertEquals(storage.getRoot().getAbsolutePath(), shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        browser.finish();

        activity.findViewById(R.id.backup_btn).performClick();
        browser = startBrowser(activity);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"a.tar.gz", "empty", "notes.txt", "old"}, names(dialog));
        // In backup mode a plain file chooses nothing, and the browser stays open.
        row(dialog, "notes.txt").performClick();
        assertTrue(!browser.isFinishing());
        // An empty folder shows no rows and a message instead.
        row(dialog, "empty").performClick();
        assertEquals(0, names(dialog).length);
        assertEquals(getString(R.string.new_settings_backup_directory_is_null), shadowOf(dialog).getMessage());
        // Back steps up one folder, and at the starting folder it finishes the browser.
        back(dialog);
        row(dialog, "old").performClick();
        row(dialog, "deep").performClick();
        assertEquals(new File(storage.getRoot(), "old/deep").getAbsolutePath(), shadowOf(dialog).getTitle());
        back(dialog);
        back(dialog);
        assertArrayEquals(new String[] {"a.tar.gz", "empty", "notes.txt", "old"}, names(dialog));
        back(dialog);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void factoryResetKeepsWhatTheChoiceSays() throws Exception {
        int[] choices = {R.id.factory_reset_clear_all, R.id.factory_reset_keep_sip, R.id.factory_reset_keep_others};
        // Indexes match choices: clear all keeps nothing, keep SIP keeps the SIP item, and keep
        // others keeps SIP, dial plan and DSS; OTHER never survives.
        String[][] kept = {{}, {"SIP"}, {"SIP", "DIAL_PLAN", "DSS"}};
        Settings activity = TestHost.start("MAINTAIN_BACKUP", null, null);
        for (int i = 0; i < choices.length; i++) {
            // Reseeded before each round, so every choice starts with all four values set.
            seedAll();
            activity.findViewById(R.id.reset_factory).performClick();
            AlertDialog selections = ShadowAlertDialog.getLatestAlertDialog();
            selections.findViewById(choices[i]).performClick();
            click(selections, DialogInterface.BUTTON_POSITIVE);
            confirmReset();
            assertArrayEquals(kept[i], kept());
        }
    }

    @Test
    public void phoneResetKeepsWhatTheChoiceSays() throws Exception {
        // The same choices as radio buttons on the reset page itself, confirmed by the action
        // button.
        int[] choices = {R.id.factory_reset_keep_others, R.id.factory_reset_keep_sip, R.id.factory_reset_clear_all};
        String[][] kept = {{"SIP", "DIAL_PLAN", "DSS"}, {"SIP"}, {}};
        Settings activity = TestHost.start("MAINTAIN_PHONE_RESET", null, null);
        for (int i = 0; i < choices.length; i++) {
            seedAll();
            activity.findViewById(choices[i]).performClick();
            activity.findViewById(R.id.settings_button_action1).performClick();
            confirmReset();
            assertArrayEquals(kept[i], kept());
        }
    }

    /** Opens the page's picker from the button, walks the path and answers the page with the choice. */
    private void browse(Settings activity, int button, String... path) {
        answer(activity, open(activity, button, path));
    }

    /** Opens the page's picker and chooses the path (the last name is the file, or the folder to take). */
    private FileBrowserActivity open(Settings activity, int button, String... path) {
        activity.findViewById(button).performClick();
        FileBrowserActivity browser = startBrowser(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (String name : path) {
            row(dialog, name).performClick();
        }
        // A backup takes the current folder through the positive button; for recovery, clicking
        // the file row itself finishes the browser.
        if (button == R.id.backup_btn) {
            click(dialog, DialogInterface.BUTTON_POSITIVE);
        }
        assertTrue(browser.isFinishing());
        return browser;
    }

    private FileBrowserActivity startBrowser(Settings activity) {
        // The request is kept so receive can deliver the result against it.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, FileBrowserActivity.class), request.getComponent());
        // setup runs the browser through create, start, resume and visible, which shows its
        // dialog.
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, request).setup().get();
        TestHost.idle();
        return browser;
    }

    /** Hands the picker's answer to the page, lets the phone's init service run and the page read its log. */
    private void answer(Settings activity, FileBrowserActivity browser) {
        receive(activity, browser);
        answer();
    }

    private void receive(Settings activity, FileBrowserActivity browser) {
        // Passes the browser's result code and intent back as the page's activity result.
        shadowOf(activity).receiveResult(request, shadowOf(browser).getResultCode(),
                shadowOf(browser).getResultIntent());
    }

    /** Lets a second pass: the phone's init service runs, then the page polls its log. */
    private static void answer() {
        // Moves the clock one second, running the timed work posted to the main looper, the init
        // service among it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        idleLogReader();
        TestHost.idle();
    }

    private static void idleLogReader() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only live reader threads are idled; the looper of a finished thread is skipped.
            if (looper.getThread().getName().equals("BakupMaintain") && looper.getThread().isAlive()) {
                shadowOf(looper).idle();
            }
        }
    }

    private static String resultMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String[] names(AlertDialog dialog) {
        // layOut gives the list its child views, and only the rows it creates are searched.
        ListView list = TestHost.layOut(dialog.getListView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.text_file_name)).getText().toString());
        }
        // Sorted so the comparison does not depend on the browser's order.
        names.sort(null);
        return names.toArray(new String[0]);
    }

    private static View row(AlertDialog dialog, String name) {
        ListView list = TestHost.layOut(dialog.getListView());
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.text_file_name)).getText().toString())) {
                return row;
            }
        }
        // A name with no laid-out row fails the test.
        throw new AssertionError("no row " + name);
    }

    /** Dialog buttons act through the main looper. */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        TestHost.idle();
    }

    private static void back(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** OK on the warning; the reset then runs on its own thread. */
    private static void confirmReset() throws InterruptedException {
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(getString(R.string.master_clear_warning), shadowOf(warning).getMessage().toString());
        click(warning, DialogInterface.BUTTON_POSITIVE);
        // Polls every 10 ms, at most 200 times or about two seconds, until OTHER reads empty,
        // since the reset clears it on another thread.
        for (int i = 0; i < 200 && !value(OTHER).isEmpty(); i++) {
            Thread.sleep(10);
        }
        TestHost.idle();
    }

    private static void seedAll() {
        List<String[]> rows = new ArrayList<>();
        for (String[] key : new String[][] {SIP, DIAL_PLAN, DSS, OTHER}) {
            rows.add(new String[] {key[0], key[1], key[2], "1"});
        }
        // Imports all four rows in one call, each with the value "1".
        ConfigManager.getInstance().importConfig(rows);
    }

    private static String[] kept() {
        // A fixed order of SIP, DIAL_PLAN, DSS and OTHER lets assertArrayEquals compare the
        // arrays; an empty value counts as cleared.
        List<String> kept = new ArrayList<>();
        if (!value(SIP).isEmpty()) {
            kept.add("SIP");
        }
        if (!value(DIAL_PLAN).isEmpty()) {
            kept.add("DIAL_PLAN");
        }
        if (!value(DSS).isEmpty()) {
            kept.add("DSS");
        }
        if (!value(OTHER).isEmpty()) {
            kept.add("OTHER");
        }
        return kept.toArray(new String[0]);
    }

    private static String value(String[] key) {
        return ConfigManager.getInstance().getStringConfig(key[0], key[1], key[2]);
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
