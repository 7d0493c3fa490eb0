/*
 * Inflates a SettingsScreen from an XML resource and keeps it, so lookups by action or for a
 * setting's group are delegated to that screen. It also holds a load listener and a product filter
 * for other classes to read. inflateFromResouce must run before findSettingsByAction or
 * getSettingsGroup, since both use the stored screen, which is null until then.
 */
package com.telvivik.settings.screen;

import android.app.Fragment;
import android.content.Context;

public class SettingsManager {

    private SettingsScreen mScreen;

    private OnSettingsLoadedListener mScreenLoadedListener;

    public static interface OnSettingsLoadedListener {
        void onGroupLoaded(SettingsGroup settings);
        void onSettingsLoaded(Fragment fragment, String tag, Boolean enterPassword);
    }

    public static interface ProductFilter {
        boolean accept(String[] products);
    }

    private ProductFilter mProductFilter;

    SettingsManager() {
    }

    public void setScreenLoadedListener(OnSettingsLoadedListener l) {
        mScreenLoadedListener = l;
    }

    public OnSettingsLoadedListener getSettingsLoadedListener() {
        return mScreenLoadedListener;
    }

    public void setProductFilter(ProductFilter filter) {
        mProductFilter = filter;
    }

    public ProductFilter getProductFilter() {
        return mProductFilter;
    }

    public SettingsScreen inflateFromResouce(Context context, int resourceId, SettingsGroup root) {
        SettingsInflater inflater = new SettingsInflater(context, this);
        // The inflated result must be a SettingsScreen, or this cast throws ClassCastException.
        SettingsScreen screen =
            (SettingsScreen) inflater.inflate(resourceId, root);
        mScreen = screen;
        return screen;
    }

    public Settings findSettingsByAction(String action) {
        return mScreen.findSettingsByAction(action);
    }

    public SettingsGroup getSettingsGroup(Settings settings) {
        return mScreen.getSettingsGroup(settings);
    }
}
