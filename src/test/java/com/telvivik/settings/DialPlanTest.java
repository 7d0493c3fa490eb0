/*
 * Drives the dial plan page in a Robolectric activity and checks both the config store and the
 * rows the popup's list adapter renders. setUp opens the page, clicks the option row's button and
 * keeps the popup's entry list in list. Each test then works one entry dialog through the helpers
 * in a fixed order: openAdd, then select and type, then save. The dialog is always fetched as the
 * latest one shown, so opening another replaces the one in hand. Entries are read back as Item1,
 * Item2 and so on from the shared ConfigManager instance, with the entry count under Item1 Entry
 * Num.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The dial plan page: its rows, and the popup list of dial plan entries with their dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialPlanTest {
    /**
     * Section and table under which every dial plan entry field is stored and read back by item.
     */
    private static final String TELE = "TELE CONFIG MODULE";
    private static final String LIST = "Dial Plan List";
    private final ConfigManager cm = ConfigManager.getInstance();
    private Settings activity;
    private ListView list;

    @Before
    public void setUp() {
        // Opens the dial plan page directly, with no tag and no item to scroll to.
        activity = TestHost.start("CALL_DIAL_PLAN", null, null);
        Component option = TestHost.component(activity, "Dial Plan Option");
        // The option row shows a button rather than a value; clicking it opens a popup window that
        // holds the entry list.
        option.getView().findViewById(R.id.config_button).performClick();
        // The popup must be shown before getLatestPopupWindow can return it.
        TestHost.idle();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // Kept for every helper below: openAdd looks for the add button in this list's parent, and
        // row builds views from its adapter.
        list = popup.findViewById(R.id.lv_dialplan_value);
    }

    private String item(String field) {
        return cm.getStringConfig(TELE, LIST, field);
    }

    private AlertDialog openAdd() {
        ((View) list.getParent()).findViewById(R.id.dial_add_button).performClick();
        // Lets the add dialog show, so that getLatestDialog returns it and not an older one.
        TestHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void select(AlertDialog d, int spinner, int position) {
        ((Spinner) d.findViewById(spinner)).setSelection(position);
        // Runs any work posted by the selection change before the next field is filled in.
        TestHost.idle();
    }

    private static void type(AlertDialog d, int edit, String text) {
        ((EditText) d.findViewById(edit)).setText(text);
    }

    /** Saves the dialog and waits for the page to reload the list from the store. */
    private void save(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Advances the looper clock by a full second, not just pending tasks, so that delayed
        // posts such as the list reload run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String row(int position, int id) {
        // Builds a fresh view for the position with no recycled view, so the text reflects the
        // adapter's current data.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void entriesAddedEditedAndDeleted() {
        AlertDialog d = openAdd();
        type(d, R.id.et_dialplan_option_digitmap, "9xx");
        select(d, R.id.spinner1_dialplan_option_line, 2);
        // Alias position 2 with number "0" is later stored as "+0" and shown in the row as
        // "add:0".
        select(d, R.id.spinner_dialplan_option_alias, 2);
        type(d, R.id.et_dialplan_option_number, "0");
        save(d);
        d = openAdd();
        type(d, R.id.et_dialplan_option_digitmap, "8xx");
        // A second entry with only a digit map, so the delete step below has a later entry to move
        // up.
        save(d);

        // Two saves give a count of 2, with the first entry under Item1 and the second under
        // Item2.
        assertEquals("2", item("Item1 Entry Num"));
        assertEquals("9xx", item("Item1 Number"));
        assertEquals("2", item("Item1 Line"));
        assertEquals("0.0.0.2", item("Item1 address"));
        assertEquals("+0", item("Item1 Alias"));
        assertEquals("8xx", item("Item2 Number"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Line 2", row(0, R.id.tv_dialplan_item_line));
        assertEquals("add:0", row(0, R.id.tv_dialplan_item_alias));

        // Edit: the dialog opens on the entry, whose digit map stays as it is.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestHost.idle();
        // Clicking a row opens the same dialog as add, filled with that entry.
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(d.findViewById(R.id.et_dialplan_option_digitmap).isEnabled());
        assertEquals("0", ((EditText) d.findViewById(R.id.et_dialplan_option_number)).getText().toString());
        type(d, R.id.et_dialplan_option_suffix, "#");
        save(d);
        assertEquals("#", item("Item1 Suffix"));
        // Changing only the suffix leaves the alias that the first save stored untouched.
        assertEquals("+0", item("Item1 Alias"));
        assertEquals("#", row(0, R.id.tv_dialplan_item_suffix));

        // Delete the first: the second moves up, in the store and in the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // A long click opens a menu dialog, and its first item deletes the clicked entry.
        TestHost.idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        TestHost.idle();
        assertEquals("1", item("Item1 Entry Num"));
        assertEquals("8xx", item("Item1 Number"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("8xx", row(0, R.id.tv_dialplan_item_digitmap));
    }

    @Test
    public void entryRules() {
        // Replace digits: the delete length may not exceed the number.
        AlertDialog d = openAdd();
        type(d, R.id.et_dialplan_option_digitmap, "7xx");
        select(d, R.id.spinner_dialplan_option_alias, 4);
        type(d, R.id.et_dialplan_option_number, "55");
        type(d, R.id.et_dialplan_option_length, "3");
        save(d);
        // Worked case: the number "55" is two digits and the delete length is 3, so the save is
        // refused and Item1 stays empty.
        assertEquals("", item("Item1 Number"));

        // A direct destination keeps the typed address and port and no alias.
        d = openAdd();
        type(d, R.id.et_dialplan_option_digitmap, "7xx");
        select(d, R.id.spinner_dialplan_option_alias, 2);
        type(d, R.id.et_dialplan_option_number, "9");
        // Line spinner position 7 selects a direct destination, which is stored as line "-1" with
        // the typed address and port.
        select(d, R.id.spinner1_dialplan_option_line, 7);
        type(d, R.id.et_dialplan_option_destination, "10.0.0.5");
        type(d, R.id.et_dialplan_option_port, "5070");
        save(d);
        assertEquals("-1", item("Item1 Line"));
        assertEquals("10.0.0.5", item("Item1 address"));
        assertEquals("5070", item("Item1 port"));
        assertEquals("", item("Item1 Alias"));
        // With no line number, the row shows the address and port in place of "Line N".
        assertEquals("Line(10.0.0.5:5070)", row(0, R.id.tv_dialplan_item_line));

        // The digit map is the entry's key: a second "7xx" is refused.
        d = openAdd();
        type(d, R.id.et_dialplan_option_digitmap, "7xx");
        save(d);
        // The count stays at 1, so the second "7xx" added no entry.
        assertEquals("1", item("Item1 Entry Num"));
    }

    @Test
    public void pageSaveLeavesTheOptionButtonOut() {
        Component e164 = TestHost.component(activity, "Enable E164");
        e164.getView().findViewById(R.id.config_check_box).performClick();
        // A normal page save, not a dialog save.
        TestHost.save(activity);
        assertEquals("1", cm.getStringConfig(TELE, "Dial Plan", "Enable E164"));
        // The option row is only a button, so the page save stores nothing under its key even
        // though E164 was saved.
        assertEquals("", cm.getStringConfig(TELE, "Dial Plan", "Dial Plan Option"));
    }
}
