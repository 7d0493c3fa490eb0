/*
 * A settings screen with three maintenance tasks: backup, recovery and factory reset. Backup and
 * recovery open FileBrowserActivity to pick a target. On return, the matching result log in the
 * app's files folder is emptied. A system property names the target, and an init service is
 * started through ctl.start. A background HandlerThread then polls the log once a second until
 * text appears or the time limit passes. It hands the result code to MainHandler on the fragment's
 * thread, which closes the spinner and shows a result dialog. Factory reset goes through two
 * confirm dialogs and then calls ConfigManager on a worker thread.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MaintainBackupSettings extends Fragment implements View.OnClickListener{

	private static final String TAG = "BackupMaintain";
	
	private final static String ACTION_BACKUP = "com.telvivik.settings.BackupMaintain.action.BACKUP";
	private final static String ACTION_RECOVERY = "com.telvivik.settings.BackupMaintain.action.RECOVERY";
	private final static String ACTION_REBOOT_PRIVILEGED = "com.telvivik.mtservice.action.REBOOT_PRIVILEGED";

	private final static String CMD_RECOVERY = "/system/usr/sbin/imp_upgrade.sh";
	private final static String CMD_BACKUP = "/system/usr/sbin/imp_backup.sh";
	private final static String BACKUP_RESULT_LOG = "backup.log";
	private final static String RECOVERY_RESULT_LOG = "recovery.log";
	
	private final static int RESULT_BACKUP_SUCCESS = 0;
	private final static int RESULT_BACKUP_MAKE_DIRECTORY_FAILED = 1;
	private final static int RESULT_BACKUP_MAKE_FILE_FAILED = 2;
	
	private final static int RESULT_RECOVERY_SUCCESS = 0;
	private final static int RESULT_RECOVERY_NO_FILE = 1;
	private final static int RESULT_RECOVERY_SET_CMD_FAILED = 2;

	private final static int REQUEST_BACKUP = 1;
	private final static int REQUEST_RECOVERY = 2;
	
	/**
	 * Set on each button click and read again by processResult, so the result dialog follows the
	 * last request started, not the message.
	 */
	private int mRequestCode;
	// The folder that openFileOutput writes the result logs to.
	private File mLogDir;
	
	private Button mBackupBtn;
	private Button	mResetFactory;
	private Button mRecoveryBtn;
	private TextView mBackupText;
	private TextView mRecoveryText;
	private ProgressDialog mProgressDialog;
	/**
	 * Runs mLogReadHandler, which polls the result logs off the UI thread; it is started in
	 * onCreateView and quit in onDestroyView.
	 */
	private HandlerThread mHandlerThread;
	private Handler mLogReadHandler;
	/**
	 * Built with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment; result messages all use what 0.
	 */
	private Handler mMainHandler = new MainHandler();
	
	@Override
	public void onCreate(Bundle onSavedInstanceState) {
		super.onCreate(onSavedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_settings_backup_layout, container,
				false);
		mBackupBtn = (Button) view.findViewById(R.id.backup_btn);
		mRecoveryBtn = (Button) view.findViewById(R.id.recovery_btn);
		mBackupBtn.setOnClickListener(this);
		mRecoveryBtn.setOnClickListener(this);
		mBackupText = (TextView) view.findViewById(R.id.backup_text);
		mRecoveryText = (TextView) view.findViewById(R.id.recovery_text);
	
		mResetFactory = (Button) view.findViewById(R.id.reset_factory); 
		mResetFactory.setOnClickListener(mInitiateListener);
		
		mLogDir = getActivity().getFilesDir();
		mHandlerThread = new HandlerThread("BakupMaintain", Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mLogReadHandler = new Handler(mHandlerThread.getLooper());
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mBackupText.setText(R.string.new_settings_backup_text);
		mRecoveryText.setText(R.string.new_settings_recovery_text);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stop polling and drop any queued result before quitting the thread, so no dialog is
		// shown against a view that is gone.
		removeRunnables();
		mMainHandler.removeMessages(0);
		mHandlerThread.quit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		// Backup asks the browser for a directory; recovery asks for a .tar.gz file; the request
		// code lets onActivityResult tell them apart.
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(getActivity(), FileBrowserActivity.class));
		switch (v.getId()) {
		case R.id.backup_btn:
			intent.setAction(ACTION_BACKUP);
			intent.putExtra("TYPE", FileBrowserActivity.TYPE_RESTORE_DIRECTORY);
			mRequestCode = REQUEST_BACKUP;
			break;
			
		case R.id.recovery_btn:
			intent.setAction(ACTION_RECOVERY);
			intent.putExtra("suffix", ".tar.gz");
			intent.putExtra("TYPE", FileBrowserActivity.TYPE_RECOVERY_FILE);
			mRequestCode = REQUEST_RECOVERY;
			break;
		default:
			break;
		}
		
		startActivityForResult(intent, mRequestCode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null || Activity.RESULT_OK != resultCode){
			return;
		}
		
		// For backup this is the chosen directory; for recovery, the chosen archive file.
		String filename = data.getStringExtra("file");
		if (REQUEST_BACKUP == requestCode) {
			// The backup goes into a new entry named by the current millisecond time, for example
			// directory /mnt/usb becomes /mnt/usb/123456.
			long uuid = System.currentTimeMillis();
			File file = new File(filename, String.valueOf(uuid));
			Log.i(TAG, "backup ui setprop: sys.imp.backup.file=" + file.getAbsolutePath() + ",filename=" + filename + ",file=" + file);
			FileOutputStream outStream = null;
			try {
				// Opening with openFileOutput truncates the log to zero length, so the polling
				// below sees length 0 until the service writes a result; doing this before
				// ctl.start keeps an earlier result from being read back.
				outStream = getActivity().openFileOutput(BACKUP_RESULT_LOG, Context.MODE_WORLD_WRITEABLE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != outStream){
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			SystemProperties.set("sys.imp.backup.file", file.getAbsolutePath());
			SystemProperties.set("ctl.start", "imp_backup");
		
			showProgressDialog(R.string.new_settings_backup_progress_message);
			readBackupResult();
			
		} else {
			Log.i(TAG, "recovery ui setprop: sys.imp.recovery.file=" + filename);
			FileOutputStream outStream = null;
			try {
				outStream = getActivity().openFileOutput(RECOVERY_RESULT_LOG, Context.MODE_WORLD_WRITEABLE);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != outStream){
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			SystemProperties.set("sys.imp.recovery.file", filename);
			SystemProperties.set("ctl.start", "imp_recovery");
		
			showProgressDialog(R.string.new_settings_recovery_progress_message);
			readRecoveryResult();
		}
	}
	
	private void processResult(int result) {
		if (REQUEST_BACKUP == mRequestCode) {
			processBackupResult(result);
		} else {
			processRecoveryResult(result);
		}
	}
	
	private void processBackupResult(int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(getString(R.string.new_settings_backup_button));
		builder.setCancelable(false);
		int msgRes;
		// Codes 0 to 2 are the values written to the log; -1 from getResult and anything else fall
		// through to the read-log-failed message.
		if (result == RESULT_BACKUP_SUCCESS) {
			msgRes = R.string.new_settings_backup_success;
		} else if (RESULT_BACKUP_MAKE_DIRECTORY_FAILED == result) {
			msgRes = R.string.new_settings_backup_make_directory_failed;
		} else if (RESULT_BACKUP_MAKE_FILE_FAILED == result) {
			msgRes = R.string.new_settings_backup_make_file_failed;
		} else {
			msgRes = R.string.new_settings_backup_read_log_failed;
		}
		builder.setMessage(getString(msgRes));
		builder.setNegativeButton(R.string.new_settings_backup_ok, null);
		builder.create().show();
	}
	
	
	private void processRecoveryResult(int result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.new_settings_recovery_button));
		int msgRes;
		if (result == RESULT_RECOVERY_SUCCESS) {
			msgRes = R.string.new_settings_recovery_success;
		} else if (RESULT_RECOVERY_NO_FILE == result) {
			msgRes = R.string.new_settings_recovery_no_file;
		} else if (RESULT_RECOVERY_SET_CMD_FAILED == result) {
			msgRes = R.string.new_settings_recovery_set_cmd_failed;
		} else {
			msgRes = R.string.new_settings_backup_read_log_failed;
		}
		builder.setMessage(getString(msgRes));
		// Only a successful recovery offers an immediate reboot; "later" just closes the dialog.
		if (result == RESULT_RECOVERY_SUCCESS) {
			builder.setPositiveButton(R.string.new_settings_recovery_now, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_REBOOT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.new_settings_recovery_later, null);
		} else {
			builder.setNegativeButton(R.string.new_settings_recovery_ok, null);
		}
		
		builder.create().show();
	}
	
	/**
	 * Reads at most the first 128 bytes, trims whitespace and parses the rest as an integer, so
	 * the log is expected to hold a bare number such as "0\n". A missing file, non-numeric text or
	 * any read error returns -1.
	 */
	private int getResult(File file) {
		FileInputStream inStream = null;
		try {
			byte[] bytes = new byte[128];
			inStream = new FileInputStream(file);
			inStream.read(bytes);
			String result = new String(bytes).trim();
			return Integer.valueOf(result);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != inStream) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	private void showProgressDialog(int msg) {
		// Cancelling the old dialog fires its cancel listener, which also stops any polling still
		// running.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		mProgressDialog = new ProgressDialog(getActivity(), ProgressDialog.STYLE_SPINNER);
       mProgressDialog.setMessage(getString(msg));
       // Cancelling the spinner stops the log polling, so no result dialog will appear for that
       // request.
       mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				removeRunnables();
			}
		});
       mProgressDialog.show();
    }
	
	/**
	 * Runs on the HandlerThread. It reposts itself every second while the backup log is empty and
	 * sends the parsed code to MainHandler once text appears.
	 */
	private Runnable mBackupResultRunnable = new Runnable() {
		@Override
		public void run() {
			File file = new File(mLogDir, BACKUP_RESULT_LOG);
			// The log is made empty before the service starts: the result is in once it has text.
			if (file.length() > 0) {
				int result = getResult(file);
				Message msg = mMainHandler.obtainMessage(0);
				msg.arg1 = result;
				mMainHandler.sendMessage(msg);
			} else {
				mLogReadHandler.postDelayed(this, 1000);
				// Counts waiting time; removeRunnables resets it for each new request.
				mReadElapsedTime += 1000;
			}
			// After 51 empty polls the count reaches 51000, which is past the 50000 limit, and a
			// timeout is reported as a make-file failure. MainHandler's removeRunnables then
			// removes the repost queued just above.
			if (mReadElapsedTime > READ_RESULT_LIMIT_TIME) {
				Message msg = mMainHandler.obtainMessage(0);
				msg.arg1 = RESULT_BACKUP_MAKE_FILE_FAILED;
				mMainHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Same polling as the backup runnable, but on the recovery log; a timeout here is reported as
	 * "no file".
	 */
	private Runnable mRecoveryResultRunnable = new Runnable() {
		@Override
		public void run() {
			File file = new File(mLogDir, RECOVERY_RESULT_LOG);
			// The log is made empty before the service starts: the result is in once it has text.
			if (file.length() > 0) {
				int result = getResult(file);
				Message msg = mMainHandler.obtainMessage(0);
				msg.arg1 = result;
				mMainHandler.sendMessage(msg);
			} else {
				mLogReadHandler.postDelayed(this, 1000);
				mReadElapsedTime += 1000;
			}
			if (mReadElapsedTime > READ_RESULT_LIMIT_TIME) {
				Message msg = mMainHandler.obtainMessage(0);
				msg.arg1 = RESULT_RECOVERY_NO_FILE;
				mMainHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Shared by both polling runnables and reset by removeRunnables, which is called from the main
	 * thread as well as before each new poll.
	 */
	private long mReadElapsedTime = 0;
	private static final long READ_RESULT_LIMIT_TIME = 50 * 1000;
	private void readBackupResult() {
		removeRunnables();
		// The first check comes one second after the service is started.
		mLogReadHandler.postDelayed(mBackupResultRunnable, 1000);
	}
	
	private void readRecoveryResult() {
		removeRunnables();
		mLogReadHandler.postDelayed(mRecoveryResultRunnable, 1000);
	}
	
	private void removeRunnables() {
		// Clears both runnables and the elapsed count, so backup and recovery polling never run at
		// the same time.
		mReadElapsedTime = 0;
		mLogReadHandler.removeCallbacks(mBackupResultRunnable);
		mLogReadHandler.removeCallbacks(mRecoveryResultRunnable);
	}
	
	private class MainHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Stop polling first so a timeout repost cannot deliver a second result.
			removeRunnables();
			int result = msg.arg1;
			if (null != mProgressDialog){
				mProgressDialog.dismiss();
			}
			processResult(result);
		}
	}

	private void showFactoryResetSelections() {
		final RadioGroup selectionGroup = (RadioGroup) ((LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.factory_reset_selections_layout, null);

		// Reads the radio choice only when the second, warning dialog is confirmed. With no button
		// checked the id matches no case and nothing is reset. Mask 0 clears everything; the other
		// choices OR together the ConfigManager keep-flags.
		final DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int id = selectionGroup.getCheckedRadioButtonId();
				
				switch(id) {
				case R.id.factory_reset_clear_all:
					factoryResetWithMask(0);
					break;
				case R.id.factory_reset_keep_sip:
					factoryResetWithMask(ConfigManager.RESET_MASK_KEEP_SIP_ACCOUNT);
					break;
				case R.id.factory_reset_keep_others:
					factoryResetWithMask(ConfigManager.RESET_MASK_KEEP_SIP_ACCOUNT | 
							ConfigManager.RESET_MASK_KEEP_DIAL_PLAN |
							ConfigManager.RESET_MASK_KEEP_DSS_KEYS);
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
		builder.setTitle(R.string.master_clear_title);
		builder.setView(selectionGroup);
		builder.setNegativeButton(android.R.string.cancel, null);
		// OK on the selection dialog only opens the warning dialog; the reset runs from that
		// dialog's OK.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showResetWarningDialog(confirmListener);
			}
		});
		builder.show();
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
		// The reset runs on its own thread, off the UI thread. An interrupt during the two-second
		// wait skips only the completion log line.
		new Thread() {
			@Override
			public void run() {
				try {
					ConfigManager cm = ConfigManager.getInstance();
					cm.selectModuleReset(resetMask);
					
					// Give the reset two seconds before logging completion.
					sleep(2000);
					Log.i(TAG, "reste finished!");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}			
		}.start();
	}

	private View.OnClickListener mInitiateListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showFactoryResetSelections();
		}
	};
}
