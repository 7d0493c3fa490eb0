/*
 * Lets the user change a stored password and toggle the LCD password flag, both kept in
 * ConfigManager under the Display Config section. onCreate reads the current password once into
 * mOldPwd, and onCreateView wires the three text fields and the checkbox so that each edit decides
 * whether the host activity's Save button is enabled. onClick checks the fields against mOldPwd
 * and stages new values with setConfig. It then either commits them with saveConfig(true) or rolls
 * the staged checkbox value back. mOldPwd and mEnableLcdPwd mirror what was last stored and are
 * updated after each commit, so later comparisons need no reload.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;

public class MaintainPasswordSettings extends Fragment implements View.OnClickListener {
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mConfirmPassword;
    private CheckBox mEnableLcdPwdCheckBox;
    private String mOldPasswordStr;
    private String mNewPasswordStr;
    private String mConfirmPasswordStr;
    /**
     * Last committed password, read in onCreate and replaced in onClick after a successful change;
     * typed old passwords are compared with this copy, not re-read from ConfigManager.
     */
    private String mOldPwd;
    /**
     * Stored LCD-password flag as last committed; the checkbox counts as changed whenever it
     * differs from this value.
     */
    private boolean mEnableLcdPwd;
    private Button save;
    private Button cancelBtn;
    private static final String TAG = "MaintainPasswordSettings";

    private Handler mHandler = new Handler();
    private ProgressDialog mSavingDialog;
    /**
     * Delay in milliseconds before mSavedTask closes the progress dialog and confirms the save.
     */
    private static final long CONFIG_TIME_TO_SAVE = 800;

    private Runnable mSavedTask = new Runnable() {
        public void run() {
            // The toast appears only if the dialog is still showing when the delayed task runs.
            if (mSavingDialog != null && mSavingDialog.isShowing()) {
                mSavingDialog.dismiss();
                mSavingDialog = null;
                Toast.makeText(getActivity(), R.string.settings_fragment_message_saved,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per fragment creation; later successful changes update mOldPwd directly
        // instead of reading it again.
        mOldPwd =
                ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Display Config",
                        "Current Password");

        Log.i(TAG,"Oldpassword loaded");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.password_layout, container, false);
        mOldPassword = (EditText)view.findViewById(R.id.edittext_old_pwd);
        mNewPassword = (EditText)view.findViewById(R.id.edittext_new_pwd);
        mConfirmPassword = (EditText)view.findViewById(R.id.edittext_confirm_pwd);

        // Save and Cancel are looked up in the host activity's layout through getActivity(), not
        // in this fragment's inflated view.
        save = (Button) getActivity().findViewById(R.id.settings_button_save);
        cancelBtn = (Button) getActivity().findViewById(R.id.settings_button_cancel);
        cancelBtn.setBackground(getResources().getDrawable(R.drawable.cancel_button_background));
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(this);
        setEditTextChangedListener(mOldPassword,mNewPassword,mConfirmPassword);

        mEnableLcdPwdCheckBox = (CheckBox)view.findViewById(R.id.checkbox_enable_lcd_password);
        // Only a stored value of 1 means enabled; 0 or any other value leaves the box unchecked.
        mEnableLcdPwd =
                ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Display Config",
                "Enable LCD Password") == 1;
        mEnableLcdPwdCheckBox.setChecked(mEnableLcdPwd);

        // Toggling the box back to its stored state disables Save again unless a password field
        // still holds text.
        mEnableLcdPwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save.setEnabled(isConfigChanged());
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Values are trimmed, so surrounding spaces never count as part of a password; a field
        // holding only spaces reads as empty here even though isPasswordEdited counted it as
        // filled.
        mNewPasswordStr = String.valueOf(mNewPassword.getText()).trim();
        mOldPasswordStr = String.valueOf(mOldPassword.getText()).trim();
        mConfirmPasswordStr = String.valueOf(mConfirmPassword.getText()).trim();
        Log.i(TAG, "password fields read");

        switch (v.getId()) {
            case R.id.settings_button_save:
                boolean pwdChanged = false;
                boolean enableLcdPwdChanged = false;
                if (isPasswordEdited()) {
                    // With a wrong old password nothing is staged and pwdChanged stays false,
                    // which later also blocks saving any checkbox change.
                    if (!mOldPasswordStr.equals(mOldPwd)) {
                        Toast.makeText(getActivity(),
                                R.string.maintain_password_EnterCorrectPassword, Toast.LENGTH_SHORT)
                                .show();
                    } else if (!mNewPasswordStr.equals(mConfirmPasswordStr)) {
                        Toast.makeText(getActivity(),
                                R.string.maintain_password_account_set_pwds_mismatch,
                                Toast.LENGTH_SHORT).show();
                    } else if (mNewPasswordStr.isEmpty()) {
                        // Blank new entries keep the stored password: the right old one only lets
                        // a checkbox change be saved.
                        pwdChanged = true;
                    } else {
                        // Only staged here; saveConfig(true) below writes it out, and that branch
                        // is always reached because pwdChanged becomes true.
                        ConfigManager.getInstance().setConfig("EUI CONFIG MODULE",
                                "Display Config", "Current Password", mConfirmPasswordStr);
                        // Keeps the in-memory copy in step, so the next change must quote this new
                        // password.
                        mOldPwd = mConfirmPasswordStr;
                        pwdChanged = true;
                    }
                }

                // The checkbox value is staged before it is known whether the save will go ahead;
                // the else-if branch below undoes it if not.
                if (mEnableLcdPwd != mEnableLcdPwdCheckBox.isChecked()) {
                    ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Display Config",
                            "Enable LCD Password", mEnableLcdPwdCheckBox.isChecked() ? 1 : 0);
                    enableLcdPwdChanged = true;
                }

            // Saves only when a password change succeeded (or the right old password came with
            // blank new ones), or when no password field was filled and only the checkbox
            // changed. A failed password attempt therefore never persists the checkbox value.
            if ((enableLcdPwdChanged && isPasswordEdited() && pwdChanged)
                        || (isPasswordEdited() && pwdChanged)
                        || (!isPasswordEdited() && enableLcdPwdChanged)) {
                    // Commits every value staged above in one call, then shows a non-cancelable
                    // progress dialog that mSavedTask closes after CONFIG_TIME_TO_SAVE.
                    ConfigManager.getInstance().saveConfig(true);
                    mSavingDialog = ProgressDialog.show(getActivity(), null,
                            getString(R.string.settings_progress_dialog_save), true, false);
                    mHandler.postDelayed(mSavedTask, CONFIG_TIME_TO_SAVE);
                    // Updated after the commit so that isConfigChanged treats the saved state as
                    // unchanged.
                    mEnableLcdPwd = mEnableLcdPwdCheckBox.isChecked();
                } else if (enableLcdPwdChanged) {
                    // A password attempt that failed alongside a checkbox change returns the box,
                    // and the value staged above, to its stored state.
                    ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Display Config",
                            "Enable LCD Password", mEnableLcdPwd ? 1 : 0);
                    // Whenever this branch runs the box differs from mEnableLcdPwd, so inverting
                    // it sets it back to the stored value.
                    mEnableLcdPwdCheckBox.setChecked(!mEnableLcdPwdCheckBox.isChecked());
                }
                break;
        }

        // The fields are cleared whatever the outcome, including after an error toast; each
        // setText fires the watchers, and Save is then forced off regardless of what they decided.
        mOldPassword.setText("");
        mNewPassword.setText("");
        mConfirmPassword.setText("");
        save.setEnabled(false);
    }

    /**
     * Adds the same watcher logic to each of the three fields: after any edit, Save is enabled
     * exactly when isConfigChanged is true.
     */
    public void setEditTextChangedListener(EditText et1, EditText et2, EditText et3) {
        et1.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isConfigChanged()) {
                    save.setEnabled(true);
                } else {
                    save.setEnabled(false);
                }
            }
        });

        et2.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isConfigChanged()) {
                    save.setEnabled(true);
                } else {
                    save.setEnabled(false);
                }
            }
        });

        et3.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isConfigChanged()) {
                    save.setEnabled(true);
                } else {
                    save.setEnabled(false);
                }
            }
        });
    }
    /**
     * True if any of the three fields holds at least one character, spaces included, because
     * nothing is trimmed here.
     */
    private boolean isPasswordEdited() {
        return !TextUtils.isEmpty(mOldPassword.getText())
                || !TextUtils.isEmpty(mNewPassword.getText())
                || !TextUtils.isEmpty(mConfirmPassword.getText());
    }

    /**
     * Drives the Save button: true when the checkbox differs from the last stored flag or any
     * password field is non-empty.
     */
    private boolean isConfigChanged() {
        return (mEnableLcdPwd != mEnableLcdPwdCheckBox.isChecked()) || isPasswordEdited();
    }
}
