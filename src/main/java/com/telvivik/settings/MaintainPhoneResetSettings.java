/*
 * Lets the user choose how much of the phone's configuration a factory reset keeps, then runs that
 * reset after a confirmation dialog. onCreateView keeps the radio group, and onStart puts a reset
 * action button on the hosting SettingsActivity. A click opens the warning dialog. Pressing OK
 * maps the checked radio button to a bitmask of keep flags and hands it to
 * ConfigManager.selectModuleReset on a new background thread.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.screen.SettingsActivity;

public class MaintainPhoneResetSettings extends Fragment {

    private static final String TAG = "PhoneReset";
    /**
     * Kept from onCreateView so the OK handler can read the selection at confirm time rather than
     * when the dialog opened.
     */
    private RadioGroup mResetGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.maintain_phone_reset_layout, container, false);
        mResetGroup = (RadioGroup) view.findViewById(R.id.selection_group);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        SettingsActivity activity = (SettingsActivity) getActivity();
        // Set in onStart, so the button is registered again each time the fragment becomes
        // visible; the host must be a SettingsActivity or the cast throws ClassCastException.
        activity.setActionButton1(R.string.maintain_phone_reset_action, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                processResetAction();
            }
        });
    }

    private void processResetAction() {
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Read inside the OK handler, so a selection changed while the dialog is open
                // still counts; with nothing checked the id is -1 and the default branch does
                // nothing.
                int id = mResetGroup.getCheckedRadioButtonId();
                switch (id) {
                case R.id.factory_reset_clear_all:
                    factoryResetWithMask(0);
                    break;
                case R.id.factory_reset_keep_sip:
                    factoryResetWithMask(ConfigManager.RESET_MASK_KEEP_SIP_ACCOUNT);
                    break;
                case R.id.factory_reset_keep_others:
                    // Flags are ORed, so this choice keeps the SIP account, dial plan and DSS keys
                    // together, while the clear-all choice passes 0 with no keep flag set.
                    factoryResetWithMask(ConfigManager.RESET_MASK_KEEP_SIP_ACCOUNT
                            | ConfigManager.RESET_MASK_KEEP_DIAL_PLAN
                            | ConfigManager.RESET_MASK_KEEP_DSS_KEYS);
                    break;

                default:
                    break;
                }
            }
        };
        showResetWarningDialog(confirmListener);
    }

    private void showResetWarningDialog(DialogInterface.OnClickListener confirmListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.master_clear_title);
        builder.setMessage(R.string.master_clear_warning);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, confirmListener);
        builder.show();
    }

    private void factoryResetWithMask(final int resetMask) {
        // The reset call runs off the UI thread so it does not block the dialog callback; the
        // two-second sleep only delays the log line, and an interrupt skips that line.
        Thread resetThread = new Thread() {

            @Override
            public void run() {

                try {
                    ConfigManager cm = ConfigManager.getInstance();
                    cm.selectModuleReset(resetMask);
                    sleep(2000);
                    Log.i(TAG, "reste finished!");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        resetThread.start();
    }
}
