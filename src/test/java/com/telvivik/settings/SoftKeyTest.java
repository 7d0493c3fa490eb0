/*
 * Drives the soft-key page through its two lists and its move buttons, then checks the
 * semicolon-separated tokens and the mode that Save stores. Each test calls open first, which
 * fills the fields a and page that keys, move and save read. Because move finds a row by the label
 * it shows, every move sees the lists as the earlier moves left them. The last test round-trips
 * every SoftKey value through its token and through its label.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.screen.SoftKeyManager;
import com.telvivik.settings.screen.SoftKeyManager.SoftKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The soft-key page (SoftKeySettings) and the tokens of screen/SoftKeyManager. */
@RunWith(RobolectricTestRunner.class)
public class SoftKeyTest {
    /**
     * Module of both items read back after saving: the call layout and the mode.
     */
    private static final String M = "SCREEN KEY CONFIG MODULE";
    /**
     * Tests write to this singleton through TestHost.seed and read the saved values from it
     * directly.
     */
    private final ConfigManager cm = ConfigManager.getInstance();

    /**
     * Both fields are null until open runs, and each open replaces them.
     */
    private Settings a;
    private View page;

    /**
     * Calling this again after a save shows the page as loaded from the stored config, not as it
     * was edited.
     */
    private void open() {
        a = TestHost.start("SOFTKEY", null, null);
        page = a.getCurrentSettings().getView();
    }

    private List<String> keys(int listId) {
        // Labels come from the adapter, not from laid-out rows, so every entry is seen whether or
        // not it was drawn.
        ListAdapter adapter = ((ListView) page.findViewById(listId)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            keys.add((String) adapter.getItem(i));
        }
        return keys;
    }

    /** Clicks the row of the list that shows the key, then the move button. */
    private void move(int listId, String key, int button) {
        ListView list = page.findViewById(listId);
        // A key that the list does not show gives -1 here, so callers only move keys they expect
        // to find in that list.
        int row = keys(listId).indexOf(key);
        // The item click selects the row that the following button then acts on.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        page.findViewById(button).performClick();
    }

    private void save() {
        View save = a.findViewById(R.id.settings_button_save);
        // Save must be enabled before the click, showing the page has unsaved edits.
        assertTrue(save.isEnabled());
        save.performClick();
        // Advancing the main looper by a second lets the posted save finish before Save is checked
        // as disabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(save.isEnabled());
    }

    @Test
    public void callScreenLayoutIsEditedSavedAsTokensAndReloaded() {
        // Three tokens are seeded and the page shows them by label, so send appears as Dial.
        TestHost.seed(M, null, "DialerCall Softkey", "send;cancel;edit");
        open();
        assertEquals(List.of("Dial", "Cancel", "Edit"), keys(R.id.selectedSoftkeys));
        assertFalse(keys(R.id.unselectedSoftkeys).contains("Edit"));

        // A key moved out of the layout is offered again in the unselected list.
        move(R.id.selectedSoftkeys, "Cancel", R.id.moveLeft);
        assertTrue(keys(R.id.unselectedSoftkeys).contains("Cancel"));
        move(R.id.unselectedSoftkeys, "Auto Redial", R.id.moveRight);
        // Moving Auto Redial up and Dial down gives the three-key order checked below.
        move(R.id.selectedSoftkeys, "Auto Redial", R.id.moveUp);
        move(R.id.selectedSoftkeys, "Dial", R.id.moveDown);
        assertEquals(List.of("Auto Redial", "Dial", "Edit"), keys(R.id.selectedSoftkeys));
        // "None" pads a slot and stays on offer; padding at the end is not stored.
        move(R.id.unselectedSoftkeys, "None", R.id.moveRight);
        // The first None goes up between Dial and Edit, and the second None stays last.
        move(R.id.selectedSoftkeys, "None", R.id.moveUp);
        move(R.id.unselectedSoftkeys, "None", R.id.moveRight);
        assertEquals(List.of("Auto Redial", "Dial", "None", "Edit", "None"), keys(R.id.selectedSoftkeys));
        assertTrue(keys(R.id.unselectedSoftkeys).contains("None"));
        save();
        // Labels map back to tokens, Auto Redial to autoredial and Dial to send; of the two None
        // slots, only the inner one is written.
        assertEquals("autoredial;send;none;edit", cm.getStringConfig(M, null, "DialerCall Softkey"));

        open(); // the stored "none" slot is dropped on loading
        assertEquals(List.of("Auto Redial", "Dial", "Edit"), keys(R.id.selectedSoftkeys));
        assertTrue(keys(R.id.unselectedSoftkeys).containsAll(List.of("None", "Cancel")));
    }

    @Test
    public void modeAloneIsSaved() {
        open();
        Spinner mode = page.findViewById(R.id.softkeySpinnerMode);
        // With no stored mode the spinner starts at position 0.
        assertEquals(0, mode.getSelectedItemPosition());
        mode.setSelection(1);
        // Idling runs the spinner's selection callback, so Save is enabled by the time save checks
        // it.
        TestHost.idle();
        save();
        assertEquals(1, cm.getIntConfig(M, null, "Softkey Mode"));
    }

    @Test
    public void everyKeyReadsBackFromItsTokenAndItsLabel() {
        open();
        // Both the token written for a key and its label must map back to that same key, so no two
        // keys can share a token or a label.
        for (SoftKey key : SoftKey.values()) {
            assertEquals(key, SoftKeyManager.getSoftKeyFromValue(a, SoftKeyManager.setASSoftKeyValue(a, key)));
            assertEquals(key, SoftKeyManager.getSoftKeyFromValue(a, SoftKeyManager.getASSoftKeyValue(a, key)));
        }
    }
}
