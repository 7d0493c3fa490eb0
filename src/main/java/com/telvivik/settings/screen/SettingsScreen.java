/*
 * Presents a two-level settings tree: each direct child is a SettingsGroup shown as a row in a
 * ListView through GroupListAdapter, and the displayable children of the checked group are shown
 * in a LabelContainer. bindGroupLabels must run before bindSettingsLabels, because it prunes
 * groups with nothing displayable and dispatches the first group, which sets mCurrentGroup;
 * without it bindSettingsLabels logs a warning and does nothing. Group and label taps come back
 * through the two listener callbacks, which recheck the group, refresh the list and rebind the
 * label panel. The config methods walk a group's subtree depth-first and drive each fragment that
 * implements ConfigLoader.
 */
package com.telvivik.settings.screen;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telvivik.settings.R;
import com.telvivik.settings.component.SettingsFragment;

import java.lang.ref.WeakReference;

public class SettingsScreen extends SettingsGroup implements
        GroupListAdapter.OnGroupSelectedListener, LabelContainer.OnLabelSelectedListener {

    private static final String TAG = "SettingsScreen";
    /**
     * Set by the last bindSettingsLabels call and reused when a selection rebinds the labels; held
     * weakly so the screen does not keep the panel alive, which means get() can return null.
     */
    private WeakReference<LabelContainer> mLabelContainer;

    /**
     * Group item label layout id.
     */
    private int mGroupLabelLayoutId;

    /**
     * Group item label container
     */
    private WeakReference<ListView> mGroupContainer;

    /**
     * The current group.
     */
    private SettingsGroup mCurrentGroup;

    /**
     * The current item view.
     */
    private View mCheckedItem;

    /**
     * Label position.
     */
    private int mPosition;

    private OnConfigChangedListener mChangedListener;

    /**
     * The constructor.
     */
    public SettingsScreen(Context context, AttributeSet attr) {
        super(context, attr);
        // Reads the group row layout from the Settings_SettingsScreen styleable; when the
        // attribute is absent, getResourceId falls back to R.layout.label_group_layout.
        TypedArray groupsAttrs = context
                .obtainStyledAttributes(attr, R.styleable.Settings_SettingsScreen, 0, 0);
        mGroupLabelLayoutId = groupsAttrs.getResourceId(
                R.styleable.Settings_SettingsScreen_group_name_layout, R.layout.label_group_layout);
        // recycle hands the TypedArray back to the framework, so groupsAttrs must not be read
        // after this.
        groupsAttrs.recycle();
    }

    /**
     * Binds the group label container view.
     */
    public void bindGroupLabels(ListView listView) {
        // Pruning runs before the empty check and before index 0 is read, so the first group
        // dispatched always has at least one displayable child.
        verifyGroupValid();

        // With no groups left there is nothing to list, and getSettings(0) below would have no
        // element to return.
        if (0 == getSettingsCount()) {
            return;
        }

        // The cast requires every direct child of the screen to be a SettingsGroup; the lookup and
        // pruning loops below rely on the same rule.
        SettingsGroup firstItem = (SettingsGroup)getSettings(0);
        GroupListAdapter listAdapter = new
                GroupListAdapter(mContext, this, mGroupLabelLayoutId);
        listAdapter.setOnGroupSelectedListener(this);

        // Attach the group label container.
        listView.setAdapter(listAdapter);
        // Stored after the adapter is attached, so dispatchGroupSelection below can find this list
        // and refresh its rows.
        mGroupContainer = new WeakReference<ListView>(listView);

        // Dispatch to the first item.
        dispatchGroupSelection(firstItem);
    }

    /**
     * Binds the settings container.
     */
    public void bindSettingsLabels(LabelContainer settingsLabelPanel) {
        // Starts on index 0 of the panel, the first label that passed canDisplay.
        bindSettingsLabels(settingsLabelPanel, 0);
    }

    /**
     * Rebuilds the panel from scratch using mCurrentGroup's children that pass canDisplay, then
     * applies the given selection index on the panel.
     */
    private void bindSettingsLabels(LabelContainer settingsLabelPanel, int selection) {
        if (mCurrentGroup == null) {
            Log.w(TAG, "bindChildSet mCurrentGroup = null");
            return;
        }

        // Cleared first so labels from a previously checked group do not stay beside the new ones.
        settingsLabelPanel.clearSettings();
        for (int i = 0; i < mCurrentGroup.getSettingsCount(); ++i) {
            Settings label = mCurrentGroup.getSettings(i);
            if (label.canDisplay()) {
                settingsLabelPanel.addSettings(label);
            }
        }

        // Setup and register the listener.
        settingsLabelPanel.setupDisplay();
        settingsLabelPanel.setOnLabelSelectedListener(this);
        settingsLabelPanel.setSelection(selection);

        // Remembered so that later group switches and action lookups rebind this same panel.
        mLabelContainer = new WeakReference<LabelContainer>(settingsLabelPanel);
    }

    public void removeSettingsByAction(String action) {
    }

    @Override
    public void onLabelSelected(Settings settings) {
        // Fetched from the manager on each call rather than cached, so a listener replaced on the
        // manager takes effect at the next selection.
        SettingsManager.OnSettingsLoadedListener
                loadedListener = getSettingsManager().getSettingsLoadedListener();
        Fragment fragment = settings.getFragment();
        // The fragment receives its Settings before the listener is told, so it already holds them
        // when onSettingsLoaded runs.
        if (fragment instanceof SettingsFragment) {
            ((SettingsFragment)fragment).setSettings(settings);
        }
        Log.i(TAG,
                "onLabelSelected fragment = "
                        + fragment);
        // With no listener registered, the fragment is still given its settings but nothing is
        // reported.
        if (loadedListener != null) {
            loadedListener.onSettingsLoaded(fragment, settings.getTag(), settings.getEnterPassword());
        }

    }

    /**
     * The no-argument variants act on mCurrentGroup and dereference it directly, so a group must
     * have been dispatched first.
     */
    public void loadSettingsConfigs() {
        loadSettingsConfigs(mCurrentGroup);
    }

    /**
     * Depth-first: nested groups recurse, and each leaf whose fragment is a ConfigLoader gets
     * load(); other leaves are skipped.
     */
    public void loadSettingsConfigs(SettingsGroup group) {
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                loadSettingsConfigs((SettingsGroup)settings);
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    loader.load();
                }
            }
        }
    }

    public void cancelSettingsConfigs() {
        cancelSettingsConfigs(mCurrentGroup);
    }

    /**
     * Same walk as loading, calling cancel() on each loader instead.
     */
    public void cancelSettingsConfigs(SettingsGroup group) {
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                cancelSettingsConfigs((SettingsGroup)settings);
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    loader.cancel();
                }
            }
        }
    }

    public void saveSettingsConfigs() {
        saveSettingsConfigs(mCurrentGroup);
    }

    /**
     * Same walk again, calling save() on each loader.
     */
    public void saveSettingsConfigs(SettingsGroup group) {
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                saveSettingsConfigs((SettingsGroup)settings);
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    loader.save();
                }
            }
        }
    }

    public boolean hasChangedConfigs() {
        return hasChangedConfigs(mCurrentGroup);
    }

    /**
     * Stops at the first loader reporting a change, so later loaders are not queried; an empty or
     * loader-free subtree yields false. Example: for [group holding one unchanged loader, changed
     * loader B], the nested loader is checked first, then B, and true is returned.
     */
    public boolean hasChangedConfigs(SettingsGroup group) {
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                if (hasChangedConfigs((SettingsGroup)settings))
                    return true;
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    if (loader.hasChanged())
                        return true;
                }
            }
        }

        return false;
    }

    public void setSettingsConfigs() {
        setSettingsConfigs(mCurrentGroup);
    }

    public void setSettingsConfigs(SettingsGroup group) {
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                setSettingsConfigs((SettingsGroup)settings);
            } else {
                Fragment fragment = settings.getFragment();
                // Unlike the other walks, only fragments already added to their activity get
                // set().
                if (fragment.isAdded() && fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    loader.set();
                }
            }
        }
    }

    /**
     * Loads the settings by the action.
     */
    /* package */void loadSettingsByAction(String action, String tag) {
        // A null action matches nothing, so no group or item is switched.
        if (action == null) {
            return;
        }

        SettingsGroup delegate = null;
        int position = 0;
        // The first match in list order wins.
        for (int i = 0; delegate == null && i < getSettingsCount(); ++i) {
            SettingsGroup group = (SettingsGroup)getSettings(i);
            for (int child = 0; child < group.getSettingsCount(); ++child) {
                Settings settings = group.getSettings(child);
                // The tag filters only when both sides have one. Example: tag "net" accepts
                // children tagged "net" or untagged and skips one tagged "audio"; a null tag
                // accepts every child.
                if (tag == null || settings.getTag() == null || tag.equals(settings.getTag())) {
                    if (action.equals(settings.getAction())) {
                        position = child;
                        delegate = group;
                        break;
                    }
                }
            }
        }

        // Switch to the matched group and item.
        if (delegate != null) {
            // The group is dispatched before the item so that mCurrentGroup is already the matched
            // group when dispatchItemSelection rebinds the panel from it.
            dispatchGroupSelection(delegate);
            dispatchItemSelection(position);
        }
    }

    /* package */Settings findSettingsByAction(String action) {
        // Searches only the two levels under the screen, in list order, and returns the first
        // child whose action equals the argument; action must be non-null.
        for (int group = 0; group < getSettingsCount(); ++group) {
            SettingsGroup parent = (SettingsGroup)getSettings(group);
            for (int pos = 0; pos < parent.getSettingsCount(); ++pos) {
                Settings settings = parent.getSettings(pos);
                if (action.equals(settings.getAction())) {
                    return settings;
                }
            }
        }

        return null;
    }

    /**
     * Matches by identity, not equals, and only among the groups' direct children; returns null
     * when child is not one of them.
     */
    SettingsGroup getSettingsGroup(Settings child) {
        for (int group = 0; group < getSettingsCount(); ++group) {
            SettingsGroup parent = (SettingsGroup)getSettings(group);
            for (int pos = 0; pos < parent.getSettingsCount(); ++pos) {
                if (child == parent.getSettings(pos)) {
                    return parent;
                }
            }
        }

        return null;
    }

    /**
     * Dispatches group selection for the given group.
     */
    private void dispatchGroupSelection(SettingsGroup group) {
        // Notify the listener that the group is loaded.
        SettingsManager.OnSettingsLoadedListener loadedListener = getSettingsManager()
                .getSettingsLoadedListener();
        // The listener hears of the group before the checked state changes.
        if (loadedListener != null) {
            loadedListener.onGroupLoaded(group);
        }

        // Mark the given group as the checked one.
        if (mCurrentGroup != null) {
            // Unchecking the previous group keeps its row from staying marked next to the new one.
            mCurrentGroup.setChecked(false);
        }
        mCurrentGroup = group;
        mCurrentGroup.setChecked(true);

        ListView view = null;
        if (mGroupContainer != null) {
            view = mGroupContainer.get();
        }

        // The list may be unbound or its view collected; then only the checked flags change and no
        // rows are redrawn.
        if (view != null) {
            ((BaseAdapter)view.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Dispatches item selection for the current group and the given sub item index.
     */
    private void dispatchItemSelection(int index) {
        LabelContainer panel = null;
        if (mLabelContainer != null) {
            panel = mLabelContainer.get();
        }

        bindSettingsLabels(panel, index);
    }

    @Override
    public void onGroupSelected(int index) {
        SettingsGroup group = (SettingsGroup)getSettings(index);
        // Tapping the group that is already checked is ignored, so the label panel keeps its
        // current selection instead of resetting to 0.
        if (group != mCurrentGroup) {
            dispatchGroupSelection(group);
            dispatchItemSelection(0);
        }
    }

    /**
     * Removes the groups that have no displayable child.
     */
    private void verifyGroupValid() {
        // Example: with groups [A with no displayable child, B], at i = 0 A is removed, i drops to
        // -1 and the increment brings it back to 0, where B is now checked.
        for (int i = 0; i < getSettingsCount(); ++i) {
            SettingsGroup group = (SettingsGroup)getSettings(i);
            boolean valid = false;
            for (int j = 0; j < group.getSettingsCount(); ++j) {
                Settings settings = group.getSettings(j);
                if (settings.canDisplay()) {
                    valid = true;
                    break;
                }
            }

            if (!valid) {
                removeChild(group);
                // The next group has moved into index i.
                --i;
            }
        }
    }

    public void setOnConfigChangedListener(SettingsGroup group, OnConfigChangedListener l) {
        // A null group returns without walking; otherwise the listener is handed to every
        // ConfigLoader fragment in the subtree.
        if (null == group)
            return;
        for (int i = 0; i < group.getSettingsCount(); ++i) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                setOnConfigChangedListener((SettingsGroup)settings, l);
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof ConfigLoader) {
                    ConfigLoader loader = (ConfigLoader)fragment;
                    loader.setOnConfigChangedListener(l);
                }
            }
        }
    }
}
