/*
 * Covers two pages whose rows map onto stored items in a less direct way. On the DND page, one
 * per-line row is backed by six per-line flags and shown only for some modes. On the multicast
 * page, one host:port row is backed by separate host and port items. Each test seeds the store,
 * starts the page, edits rows through their views, saves, and reads the items back through the
 * shared ConfigManager instance.
 */
package com.telvivik.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The DND page (per-line choice kept per line) and the multicast page (host:port). */
@RunWith(RobolectricTestRunner.class)
public class DndTest {
    private static final String EUI = "EUI CONFIG MODULE";
    private static final String MCAST = "MCAST CFG MODULE";
    private final ConfigManager cm = ConfigManager.getInstance();

    @Test
    public void dndModeWithThePerLineChoiceSavedPerLine() {
        // Mode 1 is seeded, a mode that keeps the per-line row hidden.
        TestHost.seed(EUI, "Port Config", "P1 DND Mode", "1");
        TestHost.seed(EUI, "SIP Line List", "SIP1 Enable DND", "1", "SIP4 Enable DND", "1");
        TestHost.seed("SIP CONFIG MODULE", "SIP Line List", "SIP3 Display Name", "Desk");
        Settings activity = TestHost.start("CALL_DND", null, null);
        Component lines = TestHost.component(activity, "P1 DND SelLine");
        // Worked case: SIP1 and SIP4 are flagged 1, so the row's value joins them as "SIP1,SIP4".
        assertEquals("SIP1,SIP4", lines.getStringValue());
        assertEquals(View.GONE, lines.getVisibility());

        Component mode = TestHost.component(activity, "P1 DND Mode");
        ((Spinner) mode.getView().findViewById(R.id.config_spinner)).setSelection(2);
        TestHost.component(activity, "P1 DND Mode");
        // Mode position 2 shows the per-line row.
        assertEquals(View.VISIBLE, lines.getVisibility());
        // One child view per line sits under the row's config_check_box container, in line order.
        ViewGroup boxes = lines.getView().findViewById(R.id.config_check_box);
        assertEquals("Desk", ((TextView) boxes.getChildAt(2).findViewById(R.id.item_label)).getText());
        ((CheckBox) boxes.getChildAt(0).findViewById(R.id.item_check_box)).setChecked(false);
        ((CheckBox) boxes.getChildAt(2).findViewById(R.id.item_check_box)).setChecked(true);
        TestHost.save(activity);

        assertEquals("2", cm.getStringConfig(EUI, "Port Config", "P1 DND Mode"));
        String[] expected = {"0", "0", "1", "1", "0", "0"};
        for (int i = 0; i < 6; i++) {
            assertEquals(expected[i], cm.getStringConfig(EUI, "SIP Line List", "SIP" + (i + 1) + " Enable DND"));
        }

        ((Spinner) mode.getView().findViewById(R.id.config_spinner)).setSelection(0);
        TestHost.component(activity, "P1 DND Mode");
        // Mode 0 hides the per-line row and the space DND row.
        assertEquals(View.GONE, lines.getVisibility());
        assertEquals(View.GONE, TestHost.component(activity, "P1 Enable Space DND").getVisibility());
    }

    private static void saveHostPort(Settings activity, String text) {
        TestHost.type(activity, "Mcast1 HostPort", text);
        TestHost.save(activity);
    }

    private String get(String item) {
        return cm.getStringConfig(MCAST, "Mcast Addr", item);
    }

    @Test
    public void multicastHostPortSplitIntoHostAndPort() {
        TestHost.seed(MCAST, "Mcast Addr", "Mcast1 Host", "224.0.0.2", "Mcast1 Port", "10000");
        Settings activity = TestHost.start("MCAST", null, null);
        // The stored host and port are shown joined by a colon.
        assertEquals("224.0.0.2:10000", TestHost.component(activity, "Mcast1 HostPort").getStringValue());

        // Surrounding spaces are trimmed before the text is split at the colon.
        saveHostPort(activity, " 239.1.1.1:5000 ");
        assertEquals("239.1.1.1", get("Mcast1 Host"));
        assertEquals("5000", get("Mcast1 Port"));
    }

    @Test
    public void multicastHostAloneKeepsTheHost() {
        TestHost.seed(MCAST, "Mcast Addr", "Mcast1 Host", "224.0.0.2", "Mcast1 Port", "0");
        Settings activity = TestHost.start("MCAST", null, null);
        // A stored port of "0" is shown as the host alone, with no ":0".
        assertEquals("224.0.0.2", TestHost.component(activity, "Mcast1 HostPort").getStringValue());

        saveHostPort(activity, "239.1.1.1");
        assertEquals("239.1.1.1", get("Mcast1 Host"));
        // When the text has no colon, the host is kept and the port is stored empty.
        assertEquals("", get("Mcast1 Port"));
    }
}
