package com.telvivik.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.SettingsFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.android.controller.ActivityController;

/** The host's part for tests: starts Settings as the phone would and finds what a page shows. */
public final class TestHost {
    public static final String ACTION_PREFIX = "com.telvivik.settings.action.";
    /** The system date format of each "Date Format" value: year, day or month first. */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd", "dd-MM-yyyy", "MM-dd-yyyy"};

    private TestHost() {
    }

    /** Installs the phone's stand-ins, as the host program would; TestApplication does it for each run. */
    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setSystemService("ethernet", new EthernetManager());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_ETHERNET, 0, true,
                NetworkInfo.State.CONNECTED));
        // The config daemon's part: committed date and time items become the system settings
        // that the Date and Time page reads back.
        ConfigManager.getInstance().addCallback((module, submodule, item) -> {
            if (!"EUI CONFIG MODULE".equals(module) || !"Net Config".equals(submodule)) {
                return;
            }
            String value = ConfigManager.getInstance().getStringConfig(module, submodule, item);
            ContentResolver resolver = app.getContentResolver();
            if ("Date Format".equals(item)) {
                android.provider.Settings.System.putString(resolver, android.provider.Settings.System.DATE_FORMAT,
                        DATE_FORMATS[ConfigManager.getInstance().getIntConfig(module, submodule, item)]);
            } else if ("Time Format".equals(item)) {
                android.provider.Settings.System.putString(resolver, android.provider.Settings.System.TIME_12_24, value);
            } else if ("Enable NTP".equals(item)) {
                android.provider.Settings.Global.putString(resolver, android.provider.Settings.Global.AUTO_TIME, value);
            }
        });
    }

    /** Starts Settings, at the page of the given action (a suffix such as "NETWORK_WAN") when not null. */
    public static Settings start(String action, String tag, String item) {
        Intent intent = new Intent();
        if (action != null) {
            intent.setAction(ACTION_PREFIX + action);
        }
        if (tag != null) {
            intent.putExtra("tag", tag);
        }
        if (item != null) {
            intent.putExtra("item", item);
        }
        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class, intent);
        Settings activity = controller.setup().get();
        idle();
        return activity;
    }

    /** Stores pairs of item and value in a submodule, saves them and lets the save be reported. */
    public static void seed(String module, String submodule, String... itemsAndValues) {
        ConfigManager cm = ConfigManager.getInstance();
        for (int i = 0; i < itemsAndValues.length; i += 2) {
            cm.setConfig(module, submodule, itemsAndValues[i], itemsAndValues[i + 1]);
        }
        cm.saveConfig(true);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The component of the page on show whose item key is the given one, the tag's prefix left out. */
    public static Component component(Settings activity, String itemKey) {
        SettingsFragment page = (SettingsFragment) activity.getCurrentSettings();
        Component c = page.getComponentManager().findComponentByItemKey(itemKey);
        if (c == null) {
            throw new AssertionError("no component " + itemKey);
        }
        layOut(page.getListView());
        return c;
    }

    /** Lays a list out tall enough that every row has its view. */
    public static ListView layOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 20000);
        return list;
    }

    /** Measures and lays the window out at the phone's 1024x600, as its screen does; returns its root. */
    public static View layOutWindow(Settings activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1024, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1024, 600);
        return root;
    }

    /** The view of the given id in the row of the page's component with the given item key. */
    public static <T extends View> T view(Settings activity, String itemKey, int id) {
        return component(activity, itemKey).getView().findViewById(id);
    }

    /** Picks a spinner row's entry; the layout pass that follows reports the selection. */
    public static void select(Settings activity, String itemKey, int position) {
        ((Spinner) view(activity, itemKey, R.id.config_spinner)).setSelection(position);
        component(activity, itemKey);
        idle();
    }

    /** Types the text into the edit box of the row with the given item key. */
    public static void type(Settings activity, String itemKey, String text) {
        TestHost.<TextView>view(activity, itemKey, R.id.config_eidt_text).setText(text);
    }

    /** Clicks Save as a user can, shown and enabled, and lets the save finish. */
    public static void save(Settings activity) {
        View save = activity.findViewById(R.id.settings_button_save);
        if (!save.isShown() || !save.isEnabled()) {
            throw new AssertionError("Save cannot be clicked");
        }
        save.performClick();
        idle();
    }
}
