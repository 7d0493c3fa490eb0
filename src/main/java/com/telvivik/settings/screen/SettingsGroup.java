/*
 * Holds an ordered list of child settings. The XML inflater fills it through addItemFromInflater,
 * which hands each child to addSettings. A child whose canDisplay is false is logged and left out,
 * and a child already in the list is not added again. The group reads an icon resource from its
 * attributes and has no fragment of its own.
 */
package com.telvivik.settings.screen;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;

import com.telvivik.settings.R;
import com.telvivik.settings.utils.GenericInflater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsGroup extends Settings
    implements GenericInflater.Parent<Settings> {

    private List<Settings> mSettingsList = new ArrayList<Settings>();
    private int mIconResId;

    public SettingsGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Settings_SettingsGroup, 0, 0);
        // Falls back to the launcher icon when the XML gives no icon.
        mIconResId = a.getResourceId(R.styleable.Settings_SettingsGroup_icon, R.drawable.ic_launcher);
        a.recycle();
    }

    int getIconResId() {
        return mIconResId;
    }

    @Override
    public Fragment getFragment() {
        return null;
    }

    @Override
    public void addItemFromInflater(Settings child) {
        addSettings(child);
    }

    boolean addSettings(Settings child) {
        // A child that is already present returns true without a second canDisplay check, so false
        // comes only from a rejected child.
        if (!mSettingsList.contains(child)) {
            if (!child.canDisplay()) {
                Log.w("SettingsGroup", "fragment(" + child.getFragmentName()
                         + ") can not display, products is '"
                         + Arrays.deepToString(child.getProducts()) + "'");
                return false;
            } else {
                mSettingsList.add(child);
            }
        }
        return true;
    }

    public int getSettingsCount() {
        return mSettingsList.size();
    }

    public Settings getSettings(int position) {
        return mSettingsList.get(position);
    }

    void removeChild(Settings settings) {
        mSettingsList.remove(settings);
    }

}
