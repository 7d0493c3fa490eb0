/*
 * Drives the action plan page through its add, edit and delete dialogs, and checks both the
 * entries stored under the EUI module's action plan section and the rows the list adapter renders.
 * Each dialog action is followed by TestHost.idle so posted work runs before the assertions.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The action plan page: its list of entries, edited through a dialog. */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanTest {
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String PLAN = "Action Plan";
    private final ConfigManager cm = ConfigManager.getInstance();
    private Settings activity;
    private ListView list;

    @Before
    public void setUp() {
        // Seeded before start so the page can read the first line's display name when it builds
        // rows.
        TestHost.seed("SIP CONFIG MODULE", "SIP Line List", "SIP1 Display Name", "Alice");
        activity = TestHost.start("ACTION_PLAN", null, null);
        // The list lives in the current settings fragment's view.
        list = ((Fragment) activity.getCurrentSettings()).getView().findViewById(android.R.id.list);
    }

    private String plan(String item) {
        return cm.getStringConfig(EUI, PLAN, item);
    }

    private String row(int position, int id) {
        // Builds a fresh row from the adapter, so it reflects the data at call time whether or not
        // the list has been laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void fill(AlertDialog d, String number, String url, int direction, int line, int type) {
        // Null leaves the number untouched, as in edit mode, where the field is disabled.
        if (number != null) {
            ((EditText) d.findViewById(R.id.action_plan_edit_number)).setText(number);
        }
        ((EditText) d.findViewById(R.id.action_plan_edit_action_url)).setText(url);
        ((Spinner) d.findViewById(R.id.action_plan_edit_direction)).setSelection(direction);
        ((Spinner) d.findViewById(R.id.action_plan_edit_line)).setSelection(line);
        ((Spinner) d.findViewById(R.id.action_plan_edit_type)).setSelection(type);
        // Saving goes through the positive button; when validation fails the dialog stays open.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
    }

    private AlertDialog add() {
        // The first action button opens the dialog for a new entry.
        activity.findViewById(R.id.settings_button_action1).performClick();
        TestHost.idle();
        return dialog();
    }

    @Test
    public void entriesAddedEditedAndDeleted() {
        fill(add(), "100", "http://a/ring", 0, 0, 0);
        fill(add(), "200", "http://b/talk", 1, 2, 1);
        assertEquals("2", plan("Action1 Entry Num"));
        assertEquals("200", plan("Action2 Digit Map"));
        assertEquals("http://b/talk", plan("Action2 URL"));
        assertEquals("1", plan("Action2 Direction"));
        assertEquals("2", plan("Action2 Line"));
        assertEquals("1", plan("Action2 Type"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Out", row(1, R.id.action_plan_direction));
        assertEquals("Line 2", row(1, R.id.action_plan_line));
        assertEquals("Answered", row(1, R.id.action_plan_type));

        // Edit: the number stays, the rest is rewritten in the entry's own slot.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        TestHost.idle();
        AlertDialog d = dialog();
        assertFalse(d.findViewById(R.id.action_plan_edit_number).isEnabled());
        fill(d, null, "http://a/end", 0, 0, 2);
        assertEquals("100", plan("Action1 Digit Map"));
        assertEquals("http://a/end", plan("Action1 URL"));
        assertEquals("2", plan("Action1 Type"));
        assertEquals("http://a/end", row(0, R.id.action_plan_action_url));

        // Delete the first, through the long-click menu and its confirmation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        TestHost.idle();
        // Item 1 of the long-click menu is the delete choice, which then asks for confirmation.
        shadowOf(dialog()).clickOnItem(1);
        TestHost.idle();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        // Removing entry 1 shifts entry 2 into the Action1 slot and lowers the count to 1.
        assertEquals("1", plan("Action1 Entry Num"));
        assertEquals("200", plan("Action1 Digit Map"));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("200", row(0, R.id.action_plan_number));
    }

    @Test
    public void entryNeedsNumberAndUrlAndOnlyTheLineTakesTheSipName() {
        AlertDialog d = add();
        // An empty URL fails the save: the dialog stays shown and nothing is stored.
        fill(d, "100", "", 1, 1, 1);
        assertTrue(d.isShowing());
        assertEquals("", plan("Action1 Digit Map"));

        fill(d, "100", "http://a", 1, 1, 1);
        assertFalse(d.isShowing());
        // Line position 1 shows the seeded SIP1 display name instead of a line label, while
        // direction and type still show their labels.
        assertEquals("Alice", row(0, R.id.action_plan_line));
        assertEquals("Out", row(0, R.id.action_plan_direction));
        assertEquals("Answered", row(0, R.id.action_plan_type));
    }
}
