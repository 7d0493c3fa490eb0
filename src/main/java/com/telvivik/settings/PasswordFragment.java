/*
 * Prompts for a password and compares the typed text with the "Current Password" entry of the EUI
 * config module's "Display Config" section. A match notifies the registered
 * PasswordConfirmListener. onClick runs the check and is reached both from the field's editor
 * actions and, when the host is a SettingsActivity, from that activity's first action button. Each
 * resume clears and focuses the field and restarts input, and each pause hides the soft keyboard.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.screen.SettingsActivity;

public class PasswordFragment extends Fragment implements View.OnClickListener {

  /**
   * Implemented by the host and set through setPasswordConfirmListener; it is called only after
   * the typed text matches the stored password.
   */
  public static interface PasswordConfirmListener {
    void onPasswordConfirmed();
  }

  private static final String TAG = "PasswordFragment";
  /**
   * With DEBUG true, every check logs a line, without the password itself.
   */
  private final static boolean DEBUG = true;
  private EditText mPassword;
  private PasswordConfirmListener mListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.password_fragment_layout, container, false);
    mPassword = (EditText) view.findViewById(R.id.new_settings_backup_pwd);

    // Every editor action, including Enter, runs the same check as the action button. A key
    // delivers the action on both key down and key up, so only the key down checks. Returning true
    // consumes the event.
    mPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null when the action comes from the soft keyboard's action key rather than
        // a hardware key, so that case is checked as well.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
          onClick(v);
        }
        return true;
      }
    });
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    Activity activity = getActivity();
    // Other hosts get no action button, which leaves the editor action as the only way to start
    // the check.
    if (activity instanceof SettingsActivity) {
      ((SettingsActivity) activity).setActionButton1(R.string.settings_password_prompt_button,
          this);
    }
    requestFocus();
    if (null != getActivity()) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        // Restarts the input method on the freshly cleared field so the keyboard attaches to it.
        imm.restartInput(mPassword);
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    hideInputMethod();
  }

  private void requestFocus() {
    mPassword.requestFocus();
    // Clears any earlier attempt, so the field is empty each time the fragment resumes.
    mPassword.setText(R.string.settings_empty);
  }

  public void setPasswordConfirmListener(PasswordConfirmListener listener) {
    mListener = listener;
  }

  private void hideInputMethod() {
    if (null != getActivity()) {
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
          Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }
  }

  @Override
  public void onClick(View v) {
    String oldPassword = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE",
        "Display Config", "Current Password");
    if (DEBUG) {
      Log.i(TAG, "checking password");
    }
    // Only the typed text is trimmed, so typing " 1234 " matches a stored "1234".
    String newPassword = mPassword.getText().toString().trim();

    // A match hides the keyboard and clears the field before notifying. A mismatch keeps the typed
    // text and shows a short toast.
    if (newPassword.equals(oldPassword)) {
      hideInputMethod();
      mPassword.setText(R.string.settings_empty);
      // Without a listener, a match only hides the keyboard and clears the field.
      if (null != mListener) {
        mListener.onPasswordConfirmed();
      }
    } else {
      Toast.makeText(getActivity(), R.string.settings_password_failed, Toast.LENGTH_SHORT).show();
    }
  }
}
