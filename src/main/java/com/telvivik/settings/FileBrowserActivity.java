/*
 * Activity that shows a file picker as an AlertDialog listing one directory at a time from a
 * storage root, and returns the chosen absolute path as the "file" extra with RESULT_OK. The TYPE
 * extra picks the mode: recovery file mode lists directories and .tar.gz files and returns a
 * tapped file, while restore directory mode, the default, lists every entry and returns the
 * current directory through an OK button. Tapping a directory opens it, and the back key walks up
 * until the root, where the picker closes. Cancelling sets RESULT_CANCELED.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;

public class FileBrowserActivity extends Activity implements DialogInterface.OnCancelListener {
    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_RESULT_FILE = "file";

    public static final int TYPE_RECOVERY_FILE = 0;
    public static final int TYPE_RESTORE_DIRECTORY = 1;

    private int mType;
    /**
     * The directory shown now; back() compares it with mRootDir to choose between going up and
     * closing.
     */
    private File mCurrentDir;
    private File mRootDir;
    private FileAdapter mAdapter;
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup is in onResume, so each resume rebuilds the adapter and dialog and starts
        // again at the root.
        super.onCreate(savedInstanceState);
    }

    /**
     * Accepts every entry, files included; in restore directory mode files are listed, but tapping
     * one does nothing because onClick returns files only in recovery mode.
     */
    private FileFilter mDirFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return true;
        }
    };

    private FileFilter mRecoveryFilter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String filename = pathname.getAbsolutePath();
            // The suffix test is case-sensitive on the absolute path: "backup.tar.gz" is listed,
            // while "backup.tgz" and "backup.TAR.GZ" are not.
            return pathname.isDirectory() || filename.endsWith(".tar.gz");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_RESTORE_DIRECTORY);
        mRootDir = getRootDir();
        mCurrentDir = mRootDir;
        mAdapter = new FileAdapter(this);
        // A null listing of the root shows as an empty list, and this first listing sets no
        // empty-directory message.
        mAdapter.setFiles(mRootDir.listFiles(getFilter()));
        Log.i("Backup", "mRootDir=" + mRootDir + " mType=" + mType);
        mAlertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                .setTitle(mRootDir.getAbsolutePath())
                .setAdapter(mAdapter, null)
                // back key walks up one directory instead of closing the dialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
					
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						Log.i("Backup", "onKey keyCode = " + keyCode);
						// Only ACTION_DOWN is handled, so one press goes up exactly one level and
						// the matching key-up is not consumed.
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
							back();
							return true;
						}
						return false;
					}
				})
                .setOnCancelListener(this)
                .create();
        // Needs mAlertDialog, so it comes after create(), and it runs before show() so the OK
        // button is there when the dialog first appears.
        setButtonDepandType();
        mAlertDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on pause and onResume builds a new one, so the browsed position
        // is not kept across a pause.
        setResult(RESULT_CANCELED);
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Going up stops at mRootDir; at the root, or when the current directory has no parent, the
     * dialog is dismissed and the activity finishes.
     */
    private void back() {
        File dst = null;
        if (!mRootDir.equals(mCurrentDir)) {
            dst = mCurrentDir.getParentFile();
        }
        if (dst != null) {
            listFiles(dst);
        } else {
            mAlertDialog.dismiss();
            finish();
        }
    }

    private void listFiles(File parent) {
        File[] files = parent.listFiles(getFilter());
        // File.listFiles gives null for a path that is not a readable directory; null and an empty
        // listing both show the empty-directory message, and a non-empty listing clears it.
        if (files == null || files.length == 0) {
            mAlertDialog.setMessage(getString(R.string.new_settings_backup_directory_is_null));
        } else {
            mAlertDialog.setMessage("");
        }
        mAdapter.setFiles(files);
        mAdapter.notifyDataSetChanged();
        mAlertDialog.setTitle(parent.getAbsolutePath());
        // mCurrentDir moves even when the listing is empty, so the OK button would then return
        // that empty directory and back() goes up from it.
        mCurrentDir = parent;
    }

    private class FileAdapter extends BaseAdapter implements View.OnClickListener {

        private Context mContext;
        private File[] mFiles;

        public FileAdapter(Context context) {
            mContext = context;
        }

        public void setFiles(File[] files) {
            mFiles = files;
        }

        @Override
        public int getCount() {
            return mFiles == null ? 0 : mFiles.length;
        }

        @Override
        public Object getItem(int position) {
            return mFiles == null ? null : mFiles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // A recycled row may belong to another file, so the icon, name, tag and click listener
            // are all set again for this position.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.file_list_item_layout, null);
            } else {
                view = convertView;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.image_file_type);
            TextView textView = (TextView) view.findViewById(R.id.text_file_name);
            File currentFile = mFiles[position];
            if (currentFile.isDirectory()) {
                imageView.setImageResource(R.drawable.filepicker_folder);
            } else {
                imageView.setImageResource(R.drawable.filepicker_file);
            }
            textView.setText(currentFile.getName());
            // The File is kept as the row's tag so onClick can tell which entry was tapped without
            // a position.
            view.setTag(currentFile);
            view.setOnClickListener(this);
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void onClick(View v) {
            // A directory tap opens that directory in either mode; a file tap returns a result
            // only in recovery mode and is ignored otherwise.
            File selectedFile = (File) v.getTag();
            if (selectedFile.isDirectory()) {
                listFiles(selectedFile);
            }
            if (mType == TYPE_RECOVERY_FILE && !selectedFile.isDirectory()) {
                setResultIntent(selectedFile);
                finish();
            }
        }
    }

    private void setButtonDepandType() {
        if (TYPE_RESTORE_DIRECTORY == mType) {
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.new_settings_backup_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Returns the directory shown now, not a tapped entry; before any
                            // navigation that is the root.
                            setResultIntent(mCurrentDir);
                            finish();
                        }
                    });
       }
    }


    private FileFilter getFilter() {
        // Chosen on every listing from mType as read in onResume.
        return mType == TYPE_RECOVERY_FILE ? mRecoveryFilter : mDirFilter;
    }

    private File getRootDir() {
        File root = new File("/storage/emulated/legacy");
        // The phone's storage folder under the path that its init services also see; where that
        // path is absent, the storage folder that Environment gives.
        return root.isDirectory() ? root : Environment.getExternalStorageDirectory();
    }

    /**
     * Both modes return through here, putting the absolute path on the launching intent and
     * setting RESULT_OK before finishing.
     */
    private void setResultIntent(File path) {
        Intent intent = getIntent();
        if (intent.getExtras() != null) {
            intent.getExtras().clear();
        }
        intent.putExtra(FileBrowserActivity.EXTRA_RESULT_FILE, path.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
