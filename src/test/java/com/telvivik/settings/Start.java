/*
 * Runs Settings under Robolectric the way the phone would and dumps what it shows, for inspecting
 * a page by hand; it asserts nothing. It registers the Bluetooth, backup and update services, then
 * starts the activity through TestHost with the action, tag and item taken from system properties.
 * It lays the window out at 1024x600 and draws it to a PNG. Then it prints the group list, the tab
 * labels when they are shown, and the visible rows of the current page. describe walks a view tree
 * depth first and flattens it into one line of texts and states.
 */
package com.telvivik.settings;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivik.bluetooth.BluetoothManager;
import com.telvivik.bluetooth.BluetoothServiceStandIn;
import com.telvivik.bluetooth.BtHeadsetInfo;
import com.telvivik.bluetooth.IBluetoothManager;
import com.telvivik.init.ImpServicesStandIn;
import com.telvivik.mtservice.UpdateServiceStandIn;
import com.telvivik.settings.screen.LabelContainer;
import com.telvivik.settings.utils.CheckableButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.FileOutputStream;

/**
 * The start example: does the host's part, starts Settings at 1024x600 (optionally at the page of
 * -Daction=..., with -Dtag=... and -Ditem=...; -Dfirmware.server=... is the update server's firmware
 * version), prints the screen as text and writes a PNG of it
 * (-Dpng=..., default target/settings.png). Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // A full action name is cut down to its suffix because TestHost.start adds ACTION_PREFIX
        // itself. A bare suffix passes through unchanged, and an absent property opens the default
        // page.
        String action = System.getProperty("action");
        if (action != null && action.startsWith(TestHost.ACTION_PREFIX)) {
            action = action.substring(TestHost.ACTION_PREFIX.length());
        }
        // The host's part beyond TestApplication's: the phone's Bluetooth, backup and update services.
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth service is registered before the activity starts, so the manager finds it
        // the first time Settings asks.
        ShadowServiceManager.addBinderService(BluetoothManager.SERVICE_NAME, IBluetoothManager.class,
                new BluetoothServiceStandIn(true, "Desk phone", "00:0E:08:12:34:56",
                        new BtHeadsetInfo(0, "Headset", "00:11:22:33:44:55")));
        ImpServicesStandIn.install(app);
        // The installed firmware version is 1.0; the firmware.server property sets the server
        // version it is compared with, 1.1 when the property is unset.
        UpdateServiceStandIn.install(app, "1.0", System.getProperty("firmware.server", "1.1"));
        // An absent tag or item property gives null, and start then adds no extra for it.
        Settings activity = TestHost.start(action, System.getProperty("tag"), System.getProperty("item"));
        // Views must be measured and laid out at the screen size before drawing, or they have no
        // size and draw nothing.
        View root = TestHost.layOutWindow(activity);
        // Drawn first: printing the rows moves each row's view into a fresh one.
        Bitmap bitmap = Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888);
        // NATIVE graphics mode is what lets draw render real pixels into this bitmap.
        root.draw(new Canvas(bitmap));
        String png = System.getProperty("png", "target/settings.png");
        // try-with-resources closes the file even when compress throws; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream file = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }

        StringBuilder out = new StringBuilder("Groups:\n");
        ListView groups = activity.findViewById(R.id.group_list);
        // Each group row is built fresh from the adapter, and its button's checked state marks the
        // selected group with an asterisk.
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            View row = groups.getAdapter().getView(i, null, groups);
            CheckableButton button = row.findViewById(R.id.settings_group_name);
            out.append(button.isChecked() ? "  * " : "    ").append(button.getText()).append('\n');
        }
        LabelContainer tabs = activity.findViewById(R.id.item_container);
        if (tabs.getVisibility() == View.VISIBLE) {
            out.append("Tabs:");
            // Tabs are read from the last child to the first, so they print in reverse child
            // order.
            for (int i = tabs.getChildCount() - 1; i >= 0; i--) {
                out.append("  [").append(((TextView) tabs.getChildAt(i)).getText()).append(']');
            }
            out.append('\n');
        }
        out.append("Page:\n");
        View page = activity.findViewById(R.id.settings_fragment);
        ListView list = page.findViewById(android.R.id.list);
        // A page built on a list prints one line per adapter row and skips rows made invisible;
        // any other page falls back to describing the whole page view.
        if (list != null && list.getAdapter() != null) {
            Adapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, list);
                if (row.getVisibility() == View.VISIBLE) {
                    StringBuilder line = new StringBuilder();
                    describe(row, line);
                    out.append("   ").append(line.toString().trim()).append('\n');
                }
            }
        } else {
            StringBuilder text = new StringBuilder();
            describe(page, text);
            // Without rows, the separators split the flattened text into lines, and blank pieces
            // are dropped.
            for (String line : text.toString().split(" \\| ")) {
                if (!line.isBlank()) {
                    out.append("   ").append(line.trim()).append('\n');
                }
            }
        }
        System.out.print(out);
        System.out.println("Wrote " + png);
    }

    /** Appends the texts and states that a view shows, separated by " | ". */
    private static void describe(View view, StringBuilder out) {
        // An invisible or gone view returns before its children are visited, so hidden subtrees
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is a TextView subclass, so it must be tested first, or checkboxes would
        // lose their [x] or [ ] state.
        if (view instanceof CompoundButton) {
            CompoundButton box = (CompoundButton) view;
            out.append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText()).append(" | ");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Views with empty text add no separator.
            if (text.length() > 0) {
                out.append(text).append(" | ");
            }
        } else if (view instanceof SeekBar) {
            // A slider prints as progress over max, for example 3/7.
            out.append(((SeekBar) view).getProgress()).append('/').append(((SeekBar) view).getMax()).append(" | ");
        } else if (view instanceof AdapterView && !(view instanceof ListView)) {
            Object item = ((AdapterView<?>) view).getSelectedItem();
            out.append(item == null ? "" : item).append(" | ");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Other groups are described child by child in child order, appending to the same
            // builder.
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }
}
