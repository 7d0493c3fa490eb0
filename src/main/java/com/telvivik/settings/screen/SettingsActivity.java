/*
 * Runs a two-pane settings screen: a group list and a label container bound from an inflated
 * screen resource, plus a fragment area showing the selected settings page. Subclasses must call
 * addScreenResouce during onCreate, or onStart throws; after that, pages arrive through the
 * SettingsManager callbacks onGroupLoaded and onSettingsLoaded. Each group gets a config-changed
 * listener that enables Save while any page has pending edits. Saving pushes the group's values
 * through ConfigManager and shows a progress dialog, closed by onSaveFinished or a timeout, and
 * may open a reboot screen when LLDP items changed. ConfigManager errors cancel the pending save
 * and toast the failing component's label.
 */
package com.telvivik.settings.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.GlobalConfig;
import com.telvivik.settings.PasswordFragment;
import com.telvivik.settings.R;
import com.telvivik.settings.ToneVolumeSettings;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

import java.util.HashSet;

public abstract class SettingsActivity extends Activity implements SettingsManager.OnSettingsLoadedListener,
                ConfigManager.ErrorCallback, ConfigManager.OnSaveFinishedListener {
    /**
     * How much time the save dialog will be closing after did saved configs.
     */
    private static final long AUTO_CLOSE_DIALOG_TIME = 3000;
    /**
     * Time after a confirmed password before the password is asked again.
     */
    private static final long PASSWORD_DELAYED_TIME = 3 * 60 * 1000;

    private static final String TAG = "SettingsActivity";

    // Settings Manager
    private SettingsManager mManager;

    /**
     * Extra key carrying the LLDP-changed flag to the reboot activity started by showRebootDialog.
     */
    private static final String HAS_CHANGE_CONFIG = "HAS_CHANGE_CONFIG";

    // Screen resource
    private SettingsScreen mScreen;

    private ListView mGroupLabelList;
    private LabelContainer mItemContainer;

    /**
     * Group whose configs are loaded and whose change listener is attached; error lookups and LLDP
     * checks search only this group.
     */
    private SettingsGroup mCurrentGroup;
    /**
     * Page that was requested; it can differ from mCurrentFragment while the password page is
     * shown in its place.
     */
    private Fragment mCurrentSettings;
    private Fragment mCurrentFragment;
    /**
     * Kept so that a password confirmation can reload the same page with the same tag.
     */
    private String mCurrentTag;

    /**
     * Save-preview confirmation dialog; onError closes it and cancels mSaveSettingsGroup if it is
     * still open.
     */
    private Dialog mDialog;
    private ProgressDialog mSavingDialog;

    private PasswordFragment mPassword;

    /**
     * When true, a completed Save-button save also finishes the activity.
     */
    private boolean mCancelWhenSave;
    /**
     * Set only by saveConfigs, so onSaveFinished ignores completions of saves started from the
     * confirmation dialog.
     */
    private boolean mSaveConfigs;

    private SettingsGroup mSaveSettingsGroup;
    /**
     * Recomputed on every committed save and cleared once showRebootDialog has used it.
     */
    private boolean mHasLldpChanged;
    /**
     * Posted for AUTO_CLOSE_DIALOG_TIME after a save, so the progress dialog closes even when no
     * finish callback arrives.
     */
    private Runnable mSavedTimeoutTask = new Runnable() {
        public void run() {
            if (mSavingDialog != null && mSavingDialog.isShowing()) {
                mSavingDialog.dismiss();
                mSavingDialog = null;
            }
        }
    };

    private PasswordConfirm mPasswordConfirm = new PasswordConfirm();
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mManager = new SettingsManager();
        mManager.setScreenLoadedListener(this);

        setContentView(R.layout.settings_activity_layout);

        mGroupLabelList = (ListView) findViewById(R.id.group_list);
        mGroupLabelList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        mItemContainer = (LabelContainer) findViewById(R.id.item_container);

        // One password page is created and reused for every guarded page, so its listener is set
        // only once.
        mPassword = new PasswordFragment();
        mPassword.setPasswordConfirmListener(mPasswordConfirm);

        findViewById(R.id.settings_button_cancel)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // ConfigManager is a shared instance, so these registrations are undone in onDestroy to
        // stop callbacks reaching a destroyed activity.
        ConfigManager cm = ConfigManager.getInstance();

        cm.addErrorCallback(this);
        cm.addSaveFinishedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Checked here rather than in onCreate because subclasses inflate the screen after
        // super.onCreate returns.
        if (mScreen == null) {
            throw new IllegalStateException("Must call addScreenResouce on onCreate()!");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mManager.setScreenLoadedListener(null);
        // The save timeout and the password reset must not run against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        ConfigManager cm = ConfigManager.getInstance();

        cm.removeErrorCallback(this);
        cm.removeSaveFinishedListener(this);
    }

    @Override
    public void onError(String module, String submodule, String item) {
        Log.i(TAG, " ConfigCallback onError item = " + item);


        // An error while the save-preview dialog is still open cancels that group's pending values
        // instead of leaving them staged.
        if(mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
            mScreen.cancelSettingsConfigs(mSaveSettingsGroup);
            mSaveSettingsGroup = null;
        }

        // Tells ConfigManager not to keep the save and closes any progress dialog, whichever path
        // started the save.
        doFinalSaveConfig(false);
        cancelDialog();

        Component component = findComponentByItemKey(item);

        // The current page gets first say on the error; returning true suppresses the generic
        // toast.
        if (mCurrentFragment instanceof ConfigLoader) {
            ConfigLoader loader = (ConfigLoader) mCurrentFragment;
            if (loader.error(module, submodule, item)) {
                return;
            }
        }

        String message = getString(R.string.config_error_message);

        // Only errors on a component found in the current group get a labelled message. Example:
        // an error on the QoS "Custom Option" with value 43, while the auto-provision DHCP Option
        // is also 43, selects the option-used message.
        if (component != null) {
            int value = component.getIntValue();
            boolean dhcpVLANOptionChanged = TextUtils.equals("QOS CONFIG MODULE", module)
                    && TextUtils.equals("", submodule)
                    && TextUtils.equals("Custom Option", item);
            boolean autoProvisionDhcpOptionChanged = TextUtils.equals("AUTOUPDATE CONFIG MODULE", module)
                    && TextUtils.equals("", submodule)
                    && TextUtils.equals("Custom Option", item);

            // The custom option is rejected when it is already used by the other DHCP option
            if ((dhcpVLANOptionChanged && checkAutoProvisionDhcpOption(value))
                    || (autoProvisionDhcpOptionChanged && checkDhcpVLANOption(value))) {
                message = String.format(getString(R.string.config_error_option_used_message), component.getLabel());
            } else {
                message = String.format(getString(R.string.config_error_format_message), component.getLabel());
            }
        }

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when the stored DHCP VLAN option is nonzero and equals option; stored 0
     * with option 0 gives false.
     */
    private boolean checkDhcpVLANOption(int option) {
        int dhcpVlanOption = ConfigManager.getInstance().getIntConfig(
                "QOS CONFIG MODULE",
                "",
                "DHCP VLAN Option");
        // An option of 0 is never treated as in use
        return !(dhcpVlanOption == 0 || option != dhcpVlanOption);
    }

    /**
     * Same test as checkDhcpVLANOption, against the auto-provision DHCP option.
     */
    private boolean checkAutoProvisionDhcpOption(int option) {
        int autoProvisionDhcpOption = ConfigManager.getInstance().getIntConfig(
                "AUTOUPDATE CONFIG MODULE",
                "",
                "DHCP Option");
        // An option of 0 is never treated as in use
        return !(autoProvisionDhcpOption == 0 || option != autoProvisionDhcpOption);
    }

    @Override
    public void onSaveFinished() {
        if (!mSaveConfigs) {
            return;
        }
        mSaveConfigs = false;

        cancelDialog();

        Toast.makeText(this, R.string.settings_fragment_message_saved, Toast.LENGTH_SHORT)
                .show();

        if (mCancelWhenSave) {
            finish();
        }
    }

    public void cancelDialog() {

        // The timeout is removed first so it cannot run later against a dialog that a newer save
        // shows.
        mHandler.removeCallbacks(mSavedTimeoutTask);
        if (mSavingDialog != null && mSavingDialog.isShowing()) {
            mSavingDialog.dismiss();
            mSavingDialog = null;
        }
    }

    private Component findComponentByItemKey(String item) {
        return findComponentByItemKey(mCurrentGroup, item);
    }

    /**
     * Depth-first search through nested groups, looking only in component managers that report
     * isActive; the first match wins. The group must be non-null.
     */
    private Component findComponentByItemKey(SettingsGroup group, String item) {
        Component component = null;

        for (int i = 0; i < group.getSettingsCount(); i++) {
            Settings settings = group.getSettings(i);
            if (settings instanceof SettingsGroup) {
                component = findComponentByItemKey((SettingsGroup) settings, item);
            } else {
                Fragment fragment = settings.getFragment();
                if (fragment instanceof SettingsFragment) {
                    ComponentManager cm = ((SettingsFragment) fragment).getComponentManager();
                    if (cm.isActive()) {
                        component = cm.findComponentByItemKey(item);
                    }
                }
            }

            if (component != null) {
                break;
            }
        }

        return component;
    }

    /**
     * Get the SettingsManager of this activity.
     */
    public SettingsManager getSettingsManager() {
        return mManager;
    }

    /**
     * Add a screen resource. It will unfold the resource to settings components
     *
     * @param resourceId The resouce id of the screen.
     */
    public void addScreenResouce(int resourceId) {
        // Must run before onStart and before loadSettingsByAction, which both throw when mScreen
        // is still null.
        mScreen = mManager.inflateFromResouce(this, resourceId, null);
        mScreen.bindGroupLabels(mGroupLabelList);
        mScreen.bindSettingsLabels(mItemContainer);
    }

    /**
     * Show settings as action. The action is defined at settings resource.
     *
     * @param action The action of the settings.
     */
    public void loadSettingsByAction(String action, String tag) {
        if (mScreen == null) {
            throw new IllegalStateException("Must call addScreenResouce first!");
        }

        mScreen.loadSettingsByAction(action, tag);
    }

    @Override
    public void onSettingsLoaded(Fragment settings, String tag, Boolean enterPassword) {
        mCurrentTag = tag;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        Fragment fragment = settings;
        if ((GlobalConfig.isHotelProduct() || isLcdPasswordEnabled() || (enterPassword != null && enterPassword))
                && mPasswordConfirm.shouldShowPassword()) {
            fragment = mPassword;
        }
        // The transaction is skipped when the same fragment is already shown. Otherwise the
        // outgoing page gets set(), the same call saveConfigs makes before checking for changes.
        if (mCurrentFragment != fragment) {
            transaction.replace(R.id.settings_fragment, fragment, tag);
            transaction.commitAllowingStateLoss();
            if (mCurrentFragment instanceof ConfigLoader) {
                ConfigLoader loader = (ConfigLoader) mCurrentFragment;
                loader.set();
            }
        }

        Fragment oldFragment = mCurrentFragment;
        mCurrentSettings = settings;
        mCurrentFragment = fragment;

        // Save, action and cancel buttons are rebuilt only when the shown fragment actually
        // changed, so a page's own button setup survives reloads of itself.
        if (mCurrentFragment != oldFragment) {
            updateSaveable();
            resetActionButtons();
            updateCancelShown();
        }
    }

    @Override
    public void onGroupLoaded(SettingsGroup group) {
        if (mCurrentGroup != group) {
            if (mCurrentGroup != null) {
                clearConfigChangedAction(mCurrentGroup);

                mScreen.setSettingsConfigs(mCurrentGroup);

                if (mScreen.hasChangedConfigs()) {
                    confirmSavePreviews(mCurrentGroup);
                }
            }

            Log.i(TAG, "onGroupLoaded group.getName()= " + group.getName());
            mScreen.loadSettingsConfigs(group);
            mCurrentGroup = group;

            setSaveButtonEnabled(false);
            setupConfigChangedAction(group);
        }
    }

    /**
     * Get current setting in showing.
     */
    public Fragment getCurrentSettings() {
        return mCurrentSettings;
    }

    /**
     * A null intent or a missing action loads nothing; the "tag" extra may be null.
     */
    protected void loadSettingsByIntent(Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        String tag = intent != null ? intent.getStringExtra("tag") : null;

        if (action != null) {
            loadSettingsByAction(action, tag);
        }
    }

    protected void setCancelWhenSave(boolean cancel) {
        mCancelWhenSave = cancel;
    }

    private void saveConfigs() {
        // The page hands its values over first so that hasChangedConfigs sees edits still held in
        // the fragment.
        if (mCurrentFragment instanceof ConfigLoader) {
            ConfigLoader loader = (ConfigLoader) mCurrentFragment;
            loader.set();
        }

        // When nothing changed, no save, dialog or reboot prompt happens.
        if (mScreen.hasChangedConfigs()) {
            doFinalSaveConfig(true);
            mSaveConfigs = true;

            mScreen.saveSettingsConfigs(mCurrentGroup);
            mSavingDialog = ProgressDialog.show(this, null,
                    getString(R.string.settings_progress_dialog_save),
                    true, false);

            mHandler.postDelayed(mSavedTimeoutTask, AUTO_CLOSE_DIALOG_TIME);

            setSaveButtonEnabled(false);

            showRebootDialog();
        }
    }

    private void showRebootDialog(){
        // The reboot screen opens at most once per save because the flag is cleared right after.
        if (mHasLldpChanged){
            Intent intent =new Intent("com.telvivik.settings.REBOOT");
            intent.putExtra(HAS_CHANGE_CONFIG, mHasLldpChanged);
            startActivity(intent);
            mHasLldpChanged = false;
        }
    }

    /**
     * True when either LLDP item exists in the current group and reports a change.
     */
    private boolean lldpHasChange(){

        Component lldpComponent = findComponentByItemKey("LLDP Transmit");
        Component lldpLearnComponent = findComponentByItemKey("LLDP Learn Policy");
        if ((lldpComponent != null
                && lldpComponent.isChanged())
                || (lldpLearnComponent != null
                && lldpLearnComponent.isChanged())){
           return true;
        } else
            return false;
    }

    /**
     * Only a committed save recomputes the LLDP flag; a cancel leaves its earlier value in place.
     */
    private void doFinalSaveConfig(boolean save) {
        if (save) {
            mHasLldpChanged = lldpHasChange();
        }

        ConfigManager cm = ConfigManager.getInstance();
        cm.saveConfig(save);

        if (mCurrentFragment instanceof ConfigLoader) {
            ConfigLoader loader = (ConfigLoader) mCurrentFragment;
            loader.save();
        }
    }

    /**
     * Save is visible only for ConfigLoader pages, and its click handler is reattached on each
     * page change. Other pages hide Save, and if the group already has changes the user is asked
     * right away whether to save them.
     */
    private void updateSaveable() {
        final View save = findViewById(R.id.settings_button_save);

        boolean show = false;

        if (mCurrentFragment instanceof ConfigLoader) {
            show = true;
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveConfigs();
                }
            });
        } else if (mScreen.hasChangedConfigs(mCurrentGroup)) {
            confirmSavePreviews(mCurrentGroup);
        }

        save.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void updateCancelShown() {
        // Tone and volume pages hide Cancel; every other page shows it.
        if (mCurrentFragment instanceof ToneVolumeSettings) {
            setCancelButtonShown(false);
        } else {
            setCancelButtonShown(true);
        }
    }

    /**
     * The dialog cannot be dismissed without a choice. Cancel discards the group's staged values.
     * Save commits them but does not set mSaveConfigs, so its progress dialog closes through the
     * timeout or an error.
     */
    private void confirmSavePreviews(final SettingsGroup group) {
        mSaveSettingsGroup = group;

        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                AlertDialog.THEME_DEVICE_DEFAULT_DARK);

        builder.setTitle(R.string.dialog_confirm_save_preview_title);
        String message = String.format(getString(
                R.string.dialog_confirm_save_preview_message),
                group.getName());
        builder.setMessage(message);

        builder.setCancelable(false);
        builder.setNegativeButton(R.string.settings_fragment_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mScreen.cancelSettingsConfigs(group);
                        doFinalSaveConfig(false);
                    }
                });
        builder.setPositiveButton(R.string.settings_fragment_save,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mScreen.saveSettingsConfigs(group);
                        doFinalSaveConfig(true);

                        mSavingDialog = ProgressDialog.show(SettingsActivity.this, null,
                                getString(R.string.settings_progress_dialog_save),
                                true, false);

                        mHandler.postDelayed(mSavedTimeoutTask, AUTO_CLOSE_DIALOG_TIME);

                        showRebootDialog();
                    }
                });

        mDialog = builder.create();
        mDialog.show();
    }

    /**
     * Action buttons are hidden by resetActionButtons on each page change, so a page must set them
     * again each time it is shown.
     */
    public void setActionButton1(int textRes, View.OnClickListener clickListener) {
        setActionButton1(textRes, clickListener, true);
    }

    public void setActionButton1(int textRes, View.OnClickListener clickListener, boolean enabled) {
        Button action = (Button) findViewById(R.id.settings_button_action1);
        action.setVisibility(View.VISIBLE);
        action.setText(textRes);
        action.setOnClickListener(clickListener);
        action.setEnabled(enabled);
    }

    public void setActionButton2(int textRes, View.OnClickListener clickListener) {
        setActionButton2(textRes, clickListener, true);
    }

    public void setActionButton2(int textRes, View.OnClickListener clickListener, boolean enabled) {
        Button action = (Button) findViewById(R.id.settings_button_action2);
        action.setVisibility(View.VISIBLE);
        action.setText(textRes);
        action.setOnClickListener(clickListener);
        action.setEnabled(enabled);
    }

    /**
     * Takes a view id, such as R.id.settings_button_action1.
     */
    public void hideActionButton(int id) {
        findViewById(id).setVisibility(View.GONE);
    }

    public void setCancelButtonShown(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.settings_button_cancel).setVisibility(visible);
    }

    public void setSaveButtonShown(boolean show) {
        int visible = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.settings_button_save).setVisibility(visible);
    }

    public void setSaveButtonEnabled(boolean enabled) {
        findViewById(R.id.settings_button_save).setEnabled(enabled);
    }

    private void resetActionButtons() {
        findViewById(R.id.settings_button_action1).setVisibility(View.GONE);
        findViewById(R.id.settings_button_action2).setVisibility(View.GONE);
    }

    private void setupConfigChangedAction(SettingsGroup group) {
        // Holds the loaders with pending edits; the set ignores repeated reports. Example: A and B
        // change, so Save is enabled; A reverts and Save stays enabled; B reverts and Save is
        // disabled.
        final HashSet<ConfigLoader> changedList = new HashSet<ConfigLoader>();
        mScreen.setOnConfigChangedListener(group, new OnConfigChangedListener() {

            @Override
            public void onConfigChanged(ConfigLoader loader, boolean hasChanged) {
                if (hasChanged) {
                    changedList.add(loader);
                } else {
                    changedList.remove(loader);
                }

                setSaveButtonEnabled(!changedList.isEmpty());
            }

        });
    }

    private void clearConfigChangedAction(SettingsGroup group) {
        mScreen.setOnConfigChangedListener(group, null);
    }

    /**
     * The LCD password counts as enabled only when the stored value is exactly 1.
     */
    private boolean isLcdPasswordEnabled() {
        return ConfigManager.getInstance().getIntConfig(
                "EUI CONFIG MODULE",
                "Display Config",
                "Enable LCD Password") == 1;
    }

    /**
     * Starts locked; a confirmation unlocks guarded pages for PASSWORD_DELAYED_TIME, then the flag
     * locks again.
     */
    private class PasswordConfirm implements PasswordFragment.PasswordConfirmListener {

        private boolean mPasswordRequired = true;

        public boolean shouldShowPassword() {
            return mPasswordRequired;
        }

        public void resetConfirm() {
            mPasswordRequired = true;
        }

        @Override
        public void onPasswordConfirmed() {
            mPasswordRequired = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Relocking only resets the flag; the visible page stays until the next load
                    // asks for the password again.
                    mPasswordConfirm.resetConfirm();
                }
            }, PASSWORD_DELAYED_TIME);

            // Reloads the current settings; with mPasswordRequired now false, the real fragment
            // replaces the password page.
            onSettingsLoaded(mCurrentSettings, mCurrentTag, false);
        }
    }
}
