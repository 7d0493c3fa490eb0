/*
 * Builds Settings trees from XML through GenericInflater, with SettingsGroup as the container
 * type, and gives every created item the SettingsManager passed in. Both constructors share init,
 * so a copy made by cloneInContext keeps the same manager and default package.
 */
package com.telvivik.settings.screen;

import android.content.Context;
import android.util.AttributeSet;

import com.telvivik.settings.utils.GenericInflater;

/**
 * Inflater for use with {@link SettingsScreen} XML.
 */
class SettingsInflater extends GenericInflater<Settings, SettingsGroup> {

    private SettingsManager mManager;

    public SettingsInflater(Context context, SettingsManager manager) {
        super(context);
        init(manager);
    }

    protected SettingsInflater(GenericInflater<Settings, SettingsGroup> original,
            Context newContext, SettingsManager manager) {
        super(original, newContext);
        init(manager);
    }

    private void init(SettingsManager manager) {
        mManager = manager;
        setDefaultPackage("com.telvivik.settings.screen.");
    }

    @Override
    protected Settings onCreateItem(String name, AttributeSet attrs)
            throws ClassNotFoundException {
        // Attaching the manager here means each inflated item carries it without the XML naming
        // it.
        Settings settings = super.onCreateItem(name, attrs);
        settings.setSettingsManager(mManager);
        return settings;
    }

    @Override
    public GenericInflater<Settings, SettingsGroup> cloneInContext(Context newContext) {
        return new SettingsInflater(this, newContext, mManager);
    }
}
