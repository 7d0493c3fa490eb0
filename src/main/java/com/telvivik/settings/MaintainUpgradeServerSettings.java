/*
 * Lets the user edit the firmware auto-upgrade options held by ConfigManager and run a firmware
 * check or upgrade through broadcasts. onCreate loads the stored values into fields that serve as
 * a baseline, and onCreateView copies them into the widgets. The checkbox listener, the text
 * watchers and the number picker compare the widgets against that baseline to enable Save, and
 * Save writes back only the values that differ. Check and upgrade requests go out as
 * REQUEST_UPDATE broadcasts; replies come back on EVT_UPDATE to UpdateReceiver, which merges them
 * into mUpdateInfo and redraws through updateView.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.mtservice.manager.ASUpdateInfo;
import com.telvivik.settings.dialog.NumberPickerDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MaintainUpgradeServerSettings extends Fragment implements View.OnClickListener {
	private static final String TAG = "MaintainUpgradeServerSettings";
	/**
	 * Delay in milliseconds, used with postDelayed, before the saving dialog is dismissed and the
	 * saved toast is shown.
	 */
	private static final long CONFIG_TIME_TO_SAVE = 800;
	/**
	 * 600000 ms is 10 minutes: the upgrade dialog is hidden after this even if no upgrade result
	 * broadcast arrives.
	 */
	private static final long CONFIG_TIME_TO_UPGRADE = 600000;

	/**
	 * Launched as an activity by both "view info" buttons, with no extras.
	 */
	private static final String ACTION_NEW_FIRMWARE_INFO = "com.telvivik.mtservice.NEW_FIRMWARE_INFO";
	/**
	 * Outgoing action for both check and upgrade requests; the ASUpdateInfo event field tells them
	 * apart.
	 */
	public static final String ACTION_REQUEST_UPGRADE = "com.telvivik.mtservice.intent.action.REQUEST_UPDATE";
	/**
	 * Incoming action carrying check or upgrade results; it is the only action UpdateReceiver's
	 * filter accepts.
	 */
	public static final String ACTION_EVENT_UPGRADE = "com.telvivik.mtservice.intent.action.EVT_UPDATE";
	public static final String ACTION_EXTRA_UPDATE_INFO = "updateInfo";

	/**
	 * Bounds for the upgrade interval number picker; onValueChange also rejects values outside
	 * 1..24.
	 */
	private static final int MIN_VALUE = 1;
	private static final int MAX_VALUE = 24;

	private ConfigManager mConfigManager;
	/**
	 * These four fields hold the values last read from or written to config, and they are the
	 * baseline isConfigChanged compares against.
	 */
	private boolean mIsEnableAutoUpgrade;
	private String mFwUpgradeInterval;
	private String mFwUpgradeUrl1;
	private String mFwUpgradeUrl2;
	private CheckBox mEnableAutoUpgrade;
	private Button mAutoUpgradeInterval;

	private EditText mUpgradeServerAddress1;
	private EditText mUpgradeServerAddress2;

	private TextView mCurrentVersion;
	private TextView mServerVersion;
	private Button mViewCurrentInfoButton, mViewNewInfoButton;
	private Button mSave;
	private ProgressBar mCheckProgress;
	private Button mCheckUpgradeButton;

	/**
	 * Created on the thread that builds the fragment; it runs mSavedTask and mUpgradeTask.
	 */
	private Handler mHandler = new Handler();

	private NumberPickerDialog mDialog;
	private ProgressDialog mSavingDialog;
	private ProgressDialog mUpgradeDialog;
	private Dialog mUpgradeFailureDialog;

	/**
	 * Kept as one object and updated in place by UpdateReceiver; an empty version here makes the
	 * check button send a check, a non-empty one makes it start an upgrade.
	 */
	private ASUpdateInfo mUpdateInfo;
	private UpdateReceiver mUpdateReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i(TAG, "onCreate");
		mConfigManager = ConfigManager.getInstance();

		mIsEnableAutoUpgrade = getBooleanConfig("Enable Auto FW Info");
		mFwUpgradeInterval = getStringConfig("FW Upgrade interval");
		mFwUpgradeUrl1 = getStringConfig("FW Upgrade Url1");
		mFwUpgradeUrl2 = getStringConfig("FW Upgrade Url2");
		// If the host activity was started with a result attached, that result is shown; otherwise
		// an empty info is used and a check is broadcast at once.
		mUpdateInfo = getActivity().getIntent().getParcelableExtra(ACTION_EXTRA_UPDATE_INFO);
		if (mUpdateInfo == null) {
			mUpdateInfo = new ASUpdateInfo();
			checkFirmware();
		}
		Log.i(TAG, "onCreate: " + mUpdateInfo.toString());

		mUpdateReceiver = new UpdateReceiver();
		// The receiver is registered here and again in onResume, and unregistered in onPause.
		registerUpdateReceiver();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View view = inflater.inflate(R.layout.maintain_upgrade_server_layout, container, false);

		mEnableAutoUpgrade = (CheckBox) view.findViewById(R.id.checkbox_enable_auto_upgrade);
		mAutoUpgradeInterval = (Button) view.findViewById(R.id.button_auto_upgrade_interval);
		mUpgradeServerAddress1 = (EditText) view.findViewById(R.id.editText_upgrade_server_address1);
		mUpgradeServerAddress2 = (EditText) view.findViewById(R.id.editText_upgrade_server_address2);

		mCurrentVersion = (TextView) view.findViewById(R.id.textview_current_firmware_version);
		mServerVersion = (TextView) view.findViewById(R.id.textview_server_firmware_version);
		mViewCurrentInfoButton = (Button) view.findViewById(R.id.button_view_current);
		// Both info buttons start hidden; a successful check with a version reveals the server
		// one.
		mViewCurrentInfoButton.setVisibility(View.INVISIBLE);
		mViewNewInfoButton = (Button) view.findViewById(R.id.button_view_server);
		mViewNewInfoButton.setVisibility(View.INVISIBLE);
		// Save belongs to the host activity's layout, not this fragment's view, so it is looked up
		// through getActivity().
		mSave = (Button) getActivity().findViewById(R.id.settings_button_save);
		mCheckUpgradeButton = (Button) view.findViewById(R.id.button_check_update);
		mCheckProgress = (ProgressBar) view.findViewById(R.id.check_progress);
		mCheckProgress.setVisibility(View.INVISIBLE);

		mEnableAutoUpgrade.setChecked(mIsEnableAutoUpgrade);
		mAutoUpgradeInterval.setText(mFwUpgradeInterval);
		mUpgradeServerAddress1.setText(mFwUpgradeUrl1);
		mUpgradeServerAddress2.setText(mFwUpgradeUrl2);
		mCurrentVersion.setText(getCurrentVersion());
		mServerVersion.setText(mUpdateInfo.getVersion());

		setEditTextChangedListener(mUpgradeServerAddress1, mUpgradeServerAddress2);

		// The server address rows are hidden, yet their fields still take part in isEdited and in
		// Save.
		view.findViewById(R.id.linearLayout_upgrade_server_address1).setVisibility(View.GONE);
		view.findViewById(R.id.linearLayout_upgrade_server_address2).setVisibility(View.GONE);
		mSave.setVisibility(View.VISIBLE);
		mSave.setOnClickListener(this);
		mAutoUpgradeInterval.setOnClickListener(this);
		mViewCurrentInfoButton.setOnClickListener(this);
		mViewNewInfoButton.setOnClickListener(this);
		mCheckUpgradeButton.setOnClickListener(this);

		mEnableAutoUpgrade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This listener only ever enables Save, when either the checkbox or any text
				// differs from the stored values.
				if (isConfigChanged()) {
					mSave.setEnabled(true);
				}
			}
		});
		// Applies the initial info so that a result passed in by the intent sets the labels and
		// the buttons.
		updateView(mUpdateInfo);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The check button has two roles: with no known server version it sends a check; once a
		// version is known, and updateView has relabelled it, it starts an upgrade.
		if (v.getId() == R.id.button_check_update) {
			if (mUpdateInfo == null || TextUtils.isEmpty(mUpdateInfo.getVersion())) {
				checkFirmware();
			} else {
				updateFirmware();
				mCheckUpgradeButton.setEnabled(false);
				showUpgradeDialog();
				// Fallback so the non-cancelable upgrade dialog is closed after 10 minutes even if
				// no result broadcast arrives.
				mHandler.postDelayed(mUpgradeTask, CONFIG_TIME_TO_UPGRADE);
			}
		} else if (v.getId() == R.id.button_auto_upgrade_interval) {
			// The guard stops a second picker from being stacked over one already showing.
			if (mDialog == null || !mDialog.isShowing()) {
				mDialog = new NumberPickerDialog(getActivity(), MIN_VALUE, MIN_VALUE, MAX_VALUE);
				mDialog.setTitle(getString(R.string.dialog_number_picker_title_default));
				mDialog.setOnValueChangedListener(new NumberPickerDialog.OnValueChangedListener() {
					@Override
					public void onValueChange(int oldValue, int newValue) {
						// For example, 30 shows a toast naming 1 and 24 and leaves the interval
						// label unchanged.
						if (newValue > MAX_VALUE || newValue < MIN_VALUE) {
							Toast.makeText(
									getActivity(),
									String.format(
											getActivity().getString(R.string.number_picker_input_out_of_range_message),
											String.valueOf(MIN_VALUE), String.valueOf(MAX_VALUE)), Toast.LENGTH_SHORT)
									.show();
						} else {
							mAutoUpgradeInterval.setText(String.valueOf(newValue));
							// Save is enabled or disabled from the whole form, so picking the
							// stored value again disables it.
							if (isConfigChanged()) {
								mSave.setEnabled(true);
							} else {
								mSave.setEnabled(false);
							}
						}
					}
				});
				mDialog.show();
			}
		} else if (v.getId() == R.id.button_view_current || v.getId() == R.id.button_view_server) {
			Intent intent = new Intent(ACTION_NEW_FIRMWARE_INFO);
			getActivity().startActivity(intent);
		} else if (v.getId() == R.id.settings_button_save) {
			boolean changed = false;
			// The three text values are compared only when isEdited reports a difference; the
			// checkbox is checked on its own below.
			if (isEdited()) {
				if (!mFwUpgradeInterval.equals(mAutoUpgradeInterval.getText().toString())) {
					mFwUpgradeInterval = mAutoUpgradeInterval.getText().toString();
					setStringConfig("FW Upgrade interval", mFwUpgradeInterval);
					changed = true;
				}
				if (!mFwUpgradeUrl1.equals(mUpgradeServerAddress1.getText().toString())) {
					mFwUpgradeUrl1 = mUpgradeServerAddress1.getText().toString();
					setStringConfig("FW Upgrade Url1", mFwUpgradeUrl1);
					changed = true;
				}
				if (!mFwUpgradeUrl2.equals(mUpgradeServerAddress2.getText().toString())) {
					mFwUpgradeUrl2 = mUpgradeServerAddress2.getText().toString();
					setStringConfig("FW Upgrade Url2", mFwUpgradeUrl2);
					changed = true;
				}
			}
			if (mIsEnableAutoUpgrade != mEnableAutoUpgrade.isChecked()) {
				mIsEnableAutoUpgrade = mEnableAutoUpgrade.isChecked();
				setBooleanConfig("Enable Auto FW Info", mIsEnableAutoUpgrade);
				changed = true;
			}
			// changed records whether any setConfig ran, so saveConfig and the saving dialog
			// happen only when something was written, and only once per click.
			if (changed) {
				mSave.setEnabled(false);
				mConfigManager.saveConfig(true);
				mSavingDialog = ProgressDialog.show(getActivity(), null,
						getString(R.string.settings_progress_dialog_save), true, false);
				// mSavedTask dismisses the dialog and shows the saved toast after 800 ms.
				mHandler.postDelayed(mSavedTask, CONFIG_TIME_TO_SAVE);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		registerUpdateReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the picker and the failure dialog are closed here; the saving and upgrade dialogs
		// are left to their delayed tasks.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}

		if (mUpgradeFailureDialog != null && mUpgradeFailureDialog.isShowing()) {
			mUpgradeFailureDialog.dismiss();
		}

		unregisterUpdateReceiver();
	}

	/**
	 * Both watchers recompute isConfigChanged after each edit, so typing the stored text back
	 * disables Save again.
	 */
	public void setEditTextChangedListener(EditText et1, EditText et2) {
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
					mSave.setEnabled(true);
				} else {
					mSave.setEnabled(false);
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
					mSave.setEnabled(true);
				} else {
					mSave.setEnabled(false);
				}
			}
		});

	}

	private Runnable mSavedTask = new Runnable() {
		@Override
		public void run() {
			// The toast is shown only if the dialog is still open when the task runs.
			if (mSavingDialog != null && mSavingDialog.isShowing()) {
				mSavingDialog.dismiss();
				mSavingDialog = null;
				Toast.makeText(getActivity(), R.string.settings_fragment_message_saved, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Runnable mUpgradeTask = new Runnable() {
		@Override
		public void run() {
			hideUpgradeDialog();
		}
	};

	private String getStringConfig(String item) {
		// Every setting lives in the "AUTOUPDATE CONFIG MODULE" section, with an empty second
		// argument.
		return mConfigManager.getStringConfig("AUTOUPDATE CONFIG MODULE", "", item);
	}

	private boolean getBooleanConfig(String item) {
		// Booleans are stored as ints: any value above 0 reads as true, and setBooleanConfig
		// writes 1 or 0.
		return mConfigManager.getIntConfig("AUTOUPDATE CONFIG MODULE", "", item) > 0;
	}

	private void setBooleanConfig(String item, boolean value) {
		mConfigManager.setConfig("AUTOUPDATE CONFIG MODULE", "", item, value ? 1 : 0);
	}

	private void setStringConfig(String item, String value) {
		mConfigManager.setConfig("AUTOUPDATE CONFIG MODULE", "", item, value);
	}

	private boolean isEdited() {
		// TextUtils.equals compares the text content of the CharSequences and accepts null on
		// either side.
		return (!TextUtils.equals(mFwUpgradeInterval, mAutoUpgradeInterval.getText()))
				|| (!TextUtils.equals(mFwUpgradeUrl1, mUpgradeServerAddress1.getText()))
				|| !TextUtils.equals(mFwUpgradeUrl2, mUpgradeServerAddress2.getText());
	}

	private boolean isConfigChanged() {
		return (mIsEnableAutoUpgrade != mEnableAutoUpgrade.isChecked()) || isEdited();
	}

	/**
	 * Sends a fresh check request with subtype BY_CHECK and event CHECK, without touching
	 * mUpdateInfo; the reply arrives through UpdateReceiver.
	 */
	private void checkFirmware() {
		Intent intent = new Intent(ACTION_REQUEST_UPGRADE);
		ASUpdateInfo updateInfo = new ASUpdateInfo();
		updateInfo.setSubType(ASUpdateInfo.UPDATE_SUBTYPE_BY_CHECK);
		updateInfo.setEvent(ASUpdateInfo.UPDATE_EVENT_CHECK);
		intent.putExtra(ACTION_EXTRA_UPDATE_INFO, updateInfo);
		getActivity().sendBroadcast(intent);
	}

	private void showUpgradeDialog() {
		if (mUpgradeDialog == null || !mUpgradeDialog.isShowing()) {
			mUpgradeDialog = new ProgressDialog(getActivity());
			mUpgradeDialog.setTitle(getActivity().getText(R.string.maintain_upgrade_server_upgrade_title));
			mUpgradeDialog.setMessage(getActivity().getText(R.string.maintain_upgrade_server_upgrade_progress));
			mUpgradeDialog.setIndeterminate(true);
			// Not cancelable, so only hideUpgradeDialog closes it, whether a result arrives or
			// mUpgradeTask runs.
			mUpgradeDialog.setCancelable(false);
			// The system-alert window type lets the dialog show above other windows, not only
			// inside this activity.
			mUpgradeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mUpgradeDialog.show();
		}
	}

	private void hideUpgradeDialog() {
		if (mUpgradeDialog != null && mUpgradeDialog.isShowing()) {
			mUpgradeDialog.dismiss();
			// Cleared so the next showUpgradeDialog builds a new dialog.
			mUpgradeDialog = null;
		}
	}

	private void showUpgradeFailureDialog() {
		if (mUpgradeFailureDialog == null || !mUpgradeFailureDialog.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.maintain_upgrade_server_upgrade_title);
			builder.setMessage(getActivity().getString(R.string.maintain_upgrade_server_upgrade_failure));
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Dismisses through the field; the dialog is created by the next line, before
					// any click can happen.
					mUpgradeFailureDialog.dismiss();
				}
			});
			mUpgradeFailureDialog = builder.create();
			mUpgradeFailureDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mUpgradeFailureDialog.show();
		}
	}

	private void updateFirmware() {
		// Reuses mUpdateInfo in place: it keeps the subtype and version from the last result, sets
		// the event to UPGRADE and the file type to firmware, then broadcasts it.
		if (mUpdateInfo != null && !TextUtils.isEmpty(mUpdateInfo.getVersion())) {
			Intent intent = new Intent(ACTION_REQUEST_UPGRADE);
			mUpdateInfo.setEvent(ASUpdateInfo.UPDATE_EVENT_UPGRADE);
			mUpdateInfo.setFileType(ASUpdateInfo.UPDATE_FILE_TYPE_FIRMWARE);
			intent.putExtra(ACTION_EXTRA_UPDATE_INFO, mUpdateInfo);
			getActivity().sendBroadcast(intent);
		}
	}

	private void updateView(ASUpdateInfo updateInfo) {
		// Dispatch order: BY_CHECK subtype with a NOTIFY or CHECK event picks a label from the
		// status; BY_CHECK with UPGRADE, or any other subtype with NOTIFY or UPGRADE, is treated
		// as an upgrade result. Example: BY_CHECK, CHECK, RUNNING shows "checking", disables the
		// button and shows the spinner.
		if (ASUpdateInfo.UPDATE_SUBTYPE_BY_CHECK == updateInfo.getSubType()) {
			if ((ASUpdateInfo.UPDATE_EVENT_NOTIFY == updateInfo.getEvent())
					|| (ASUpdateInfo.UPDATE_EVENT_CHECK == updateInfo.getEvent())) {
				switch (updateInfo.getStatus()) {
				case ASUpdateInfo.UPDATE_STATUS_ERROR: // failed
					mServerVersion.setText(getActivity().getString(
							R.string.maintain_upgrade_server_check_result_failed));
					mCheckUpgradeButton.setEnabled(true);
					mCheckProgress.setVisibility(View.INVISIBLE);
					break;
				case ASUpdateInfo.UPDATE_STATUS_OK: // done
					// Reads mUpdateInfo's version, not the parameter's; every call shown here
					// passes mUpdateInfo itself, so the two are the same object.
					if (!TextUtils.isEmpty(mUpdateInfo.getVersion())) {
						mServerVersion.setText(updateInfo.getVersion());
						mViewNewInfoButton.setVisibility(View.VISIBLE);
						// From this point onClick sees a non-empty version and the same button
						// starts an upgrade.
						mCheckUpgradeButton.setText(getActivity().getString(
								R.string.maintain_upgrade_server_upgrade_firmware));
					}
					mCheckUpgradeButton.setEnabled(true);
					mCheckProgress.setVisibility(View.INVISIBLE);
					break;
				case ASUpdateInfo.UPDATE_STATUS_RUNNING: // checking
					mServerVersion.setText(getActivity().getString(R.string.maintain_upgrade_server_checking));
					mCheckUpgradeButton.setEnabled(false);
					mCheckProgress.setVisibility(View.VISIBLE);
					break;
				case ASUpdateInfo.UPDATE_STATUS_TIMEOUT: // timeout
					mServerVersion.setText(getActivity().getString(
							R.string.maintain_upgrade_server_check_result_timeout));
					mCheckUpgradeButton.setEnabled(true);
					mCheckProgress.setVisibility(View.INVISIBLE);
					break;
				case ASUpdateInfo.UPDATE_STATUS_BUSY: // busy
					mServerVersion.setText(getActivity()
							.getString(R.string.maintain_upgrade_server_check_result_busy));
					mCheckUpgradeButton.setEnabled(true);
					mCheckProgress.setVisibility(View.INVISIBLE);
					break;
				// Any status not listed above is shown as "no new firmware".
				default:
					mServerVersion.setText(getActivity().getString(
							R.string.maintain_upgrade_server_check_result_no_new_firmware));
					mCheckUpgradeButton.setEnabled(true);
					mCheckProgress.setVisibility(View.INVISIBLE);
					break;
				}
			} else if (ASUpdateInfo.UPDATE_EVENT_UPGRADE == updateInfo.getEvent()) {
				// Any upgrade result closes the progress dialog; only a status other than OK
				// re-enables the button and shows the failure dialog.
				hideUpgradeDialog();
				if (ASUpdateInfo.UPDATE_STATUS_OK != updateInfo.getStatus()) {
					mCheckUpgradeButton.setEnabled(true);
					showUpgradeFailureDialog();
				}
			}
		} else if (ASUpdateInfo.UPDATE_EVENT_NOTIFY == updateInfo.getEvent()) {
			hideUpgradeDialog();
			if (ASUpdateInfo.UPDATE_STATUS_OK != updateInfo.getStatus()) {
				mCheckUpgradeButton.setEnabled(true);
				showUpgradeFailureDialog();
			}
		} else if (ASUpdateInfo.UPDATE_EVENT_UPGRADE == updateInfo.getEvent()) {
			hideUpgradeDialog();
			if (ASUpdateInfo.UPDATE_STATUS_OK != updateInfo.getStatus()) {
				mCheckUpgradeButton.setEnabled(true);
				showUpgradeFailureDialog();
			}
		}
	}

	final String CURRENT_VERSION_FILE = "/system/etc/mt/version.txt";

	private void updateVersion() {

		String currentVersion = getCurrentVersion();
		mCurrentVersion.setText(currentVersion);
	}

	/**
	 * Joins every line with no separator, so the lines "ver:" and "1.2" give "ver:1.2". A missing
	 * file gives "", and an IOException keeps whatever was read before it.
	 */
	private String readVersion(String file) {
		String line;
		String version = "";
		StringBuffer result = new StringBuffer();
		File f = new File(file);
		if (f.exists()) {
			try (FileReader fr = new FileReader(f);
					BufferedReader bf = new BufferedReader(fr)) {
				while ((line = bf.readLine()) != null) {
					result.append(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			version = result.toString();
		}
		return version;
	}

	/**
	 * Get current firmware version from the version file.
	 * 
	 * @return the text after the first ':' of the file content
	 */
	private String getCurrentVersion() {
		String currentVersion = readVersion(CURRENT_VERSION_FILE);
		if (currentVersion != null) {
			// indexOf returns -1 when there is no ':', so start becomes 0 and the whole text is
			// kept; "Version:1.2.3" becomes "1.2.3".
			int start = currentVersion.indexOf(":") + ":".length(), end = currentVersion.length();
			currentVersion = currentVersion.substring(start, end);
		}
		return currentVersion;
	}

	private void registerUpdateReceiver() {
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction(ACTION_EVENT_UPGRADE);
		getActivity().registerReceiver(mUpdateReceiver, itFilter);
	}

	private void unregisterUpdateReceiver() {
		getActivity().unregisterReceiver(mUpdateReceiver);
	}

	/**
	 * Copies each result into the existing mUpdateInfo rather than replacing it, so updateFirmware
	 * later resends the latest state; a broadcast without the extra is ignored.
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_EVENT_UPGRADE.equals(action)) {
				ASUpdateInfo updateInfo = intent.getParcelableExtra(ACTION_EXTRA_UPDATE_INFO);
				if (updateInfo != null) {
					mUpdateInfo.copyFrom(updateInfo);
					updateView(mUpdateInfo);
				}
			}
		}
	}

}
