/*
 * Backs a settings screen for emergency numbers, call recording, default external line labels, a
 * chosen IM app and a set of supported third-party IM apps. onCreate loads the layout, scans
 * launcher activities into mListAppInfo and wires the button and spinner listeners. onLoaded, the
 * listener registered with the ComponentManager, fills the two IM components from ConfigManager
 * and creates mListSupportChecked. That list is the shared state: the supported-set dialog edits
 * it, the IM-app dialog picks from it, and setSupported3rdImSetTableLayout turns it into a table
 * and a comma-joined value of component names. Emergency numbers live in mlist, which a dialog
 * from onCreateDialog edits and writes back to the button as a comma-joined string.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.settings.adapter.ImAppAdapter;
import com.telvivik.settings.adapter.Supported3rdImSetAdapter;
import com.telvivik.settings.component.ButtonWithIcon;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.ImageViewWithText;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;
import com.telvivik.settings.component.TableLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class deal with all Call &General Settings
 *
 */
public class CallGeneralSettings extends SettingsFragment implements
		AdapterView.OnItemClickListener, ComponentManager.OnConfigLoadAndSaveListener {
	/**
	 * Empty-string marker, compared against to skip blank emergency entries and to mark an empty
	 * supported-IM value.
	 */
	private static final String CALL_NULL = "";
	/**
	 * Separator for every joined list here: emergency numbers, supported IM component names and
	 * the keyword filter.
	 */
	private static final String CALL_SPLIT = ",";
	private static final String TAG = "CallGeneralSettings";
	protected Context mContext;
	
	/**
	 * Holds the dialog last shown by the IM-app or supported-set button, so item clicks and Cancel
	 * can dismiss it.
	 */
	protected AlertDialog mDialog;
	
	/**
	 * Launcher activities sorted by display name, filled by getAllAppInfo.
	 */
	protected List<ResolveInfo> mAllApps;
	
	protected ListView mSoftlist;
	
	private ImageViewWithText mEmergencyBtn;
	private String mEmergencyNumber;
	/**
	 * Working list of emergency numbers; each add or delete in the dialog is written straight to
	 * mEmergencyBtn's value.
	 */
	private List<String> mlist;
	
	private ButtonWithIcon mImAppBtnWithIcon;
	/**
	 * Comma-separated filter words for initAppInfo; when empty it splits to a single empty word,
	 * which every name contains, so every launcher app is kept.
	 */
	private String mListAppInfoKeyWord = "";
	/**
	 * Apps passing the keyword filter, in mAllApps order; the supported-set dialog lists these.
	 */
	private ArrayList<ApplicationInfo> mListAppInfo;
	/**
	 * Apps currently ticked as supported; created only in onLoaded and holding the same objects as
	 * mListAppInfo.
	 */
	private ArrayList<ApplicationInfo> mListSupportChecked;
	private String mImAppValue;
	private ButtonWithIcon mSupportedBtnWithIcon;
	private String mSupported3rdImSetValue;
	private ArrayList<String> mListAppName = new ArrayList<String>();
	
	public static final String SUPPORTED_APP = "Supported App";
	/**
	 * Snapshot of mListSupportChecked taken when the supported-set dialog opens, put back on
	 * Cancel or back.
	 */
	private ArrayList<ApplicationInfo> mListFlag = new ArrayList<ApplicationInfo>();
	private TableLayout mTlSupportApp;
	protected PackageManager mPackageManager;
	
	/**
	 * Upper bound on the length of the joined supported-set value, checked before each tick.
	 */
	public static final int SUPPORT_3RD_IM_SET_VALUE_MAX_LENGTH = 200;
	
	private Spinner mRecordTypeSpinner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.call_general_settings);
		
		// Must be set before getAllAppInfo, which takes its PackageManager from mContext.
		mContext = getActivity();
		
		ComponentManager cm = getComponentManager();
		cm.setOnConfigLoadAndSaveListener(this);
		// load all the app
		getAllAppInfo();
		// load all the app match the key word
		initAppInfo();
		
		mEmergencyNumber = ConfigManager.getInstance().getStringConfig(
				"EUI CONFIG MODULE", "Tele Config",
				"Emergency Call");
		mlist = new ArrayList<String>();
		// The config holds numbers joined by commas; empty entries are dropped, so "112,,911"
		// gives ["112", "911"] and an empty config gives an empty list.
		if (!mEmergencyNumber.equals(CALL_NULL)) {
			String[] mEmergencyStr = mEmergencyNumber.split(CALL_SPLIT);
			for (int i = 0; i < mEmergencyStr.length; i++) {
				if (!mEmergencyStr[i].equals(CALL_NULL))
					mlist.add(mEmergencyStr[i]);
			}
		}
		
		final Spinner recordModeSpinner = (Spinner) cm.findComponentByItemKey("Enable Record");
		mRecordTypeSpinner = (Spinner) cm.findComponentByItemKey("Record Type");
		int recordMode = ConfigManager.getInstance()
				.getIntConfig("EUI CONFIG MODULE",
						"Tele Config", "Enable Record");
		// Applies the stored mode once so the record-type spinner starts locked or unlocked; the
		// listener below reapplies it on each change.
		changeRecordTypeByRecordMode(recordMode);
		recordModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				int recordMode = recordModeSpinner.getIntValue();
				changeRecordTypeByRecordMode(recordMode);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		final Spinner externlineView = (Spinner) cm
				.findComponentByItemKey("Default Ext Line");
		String[] lineArray = getResources().getStringArray(R.array.call_general_default_externline);
		for (int i=0; i<lineArray.length; ++i) {
			String displayName = SipManager.getInstance().getSipShowName(i + 1);
			if (!TextUtils.isEmpty(displayName)) {
				lineArray[i] = displayName; 
			}
		}
		externlineView.setInputs(lineArray);
		
		mEmergencyBtn = (ImageViewWithText) cm
				.findComponentByItemKey("Emergency Call");
		mImAppBtnWithIcon = (ButtonWithIcon) cm.findComponentByItemKey("IM App Package Info");
		mSupportedBtnWithIcon = (ButtonWithIcon) cm.findComponentByItemKey("Supported IM Set");
		mTlSupportApp = (TableLayout) cm.findComponentByItemKey(SUPPORTED_APP);
		
		mEmergencyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showConfigureDialog();
			}

		});
		
		mImAppBtnWithIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offers only apps from the supported set, so the IM app is always picked from it;
				// the value stored is the short component name, while the button shows the name
				// and icon.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.call_general_im_app));
				
				ListView lv = new ListView(mContext);
				lv.setAdapter(new ImAppAdapter(mContext, mListSupportChecked));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						ApplicationInfo appInfo = mListSupportChecked.get(position);
						String appName = appInfo.getAppName();
						Drawable icon = appInfo.getIcon();
						String pkg = appInfo.getPackageName();
						String cls = appInfo.getClassName();
						
						mImAppBtnWithIcon.setButtonDisplayValue(appName);
						mImAppValue = getAppComponentName(pkg, cls);
						mImAppBtnWithIcon.setValue(mImAppValue);
						mImAppBtnWithIcon.setImageResource(icon);
						mDialog.dismiss();
					}
				});
				builder.setView(lv);
				
				mDialog = builder.show();
			}
		});
		
		mSupportedBtnWithIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copy taken before editing, because the taps below change mListSupportChecked
				// directly and Cancel needs the old contents.
				mListFlag.clear();
				for (int i = 0; i < mListSupportChecked.size(); i++) {
					mListFlag.add(mListSupportChecked.get(i));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.call_general_enable_3rd_im_app));
				
				ListView lv = new ListView(mContext);
				lv.setAdapter(new Supported3rdImSetAdapter(mContext,
						mListAppInfo,mListSupportChecked));
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						CheckBox cb = (CheckBox) view
								.findViewById(R.id.cb_call_general_supported_3rd_im_set);
						if (cb.isChecked()) {
							cb.setChecked(false);
							// remove matches by reference, as ApplicationInfo has no equals
							// override; it finds the entry because the ticked list holds the same
							// objects as mListAppInfo.
							mListSupportChecked
									.remove(mListAppInfo.get(position));
						} else {
							// The length measured is that of the value as it would be stored with
							// the tapped app added, and it is compared against
							// SUPPORT_3RD_IM_SET_VALUE_MAX_LENGTH.
							ApplicationInfo tapped = mListAppInfo.get(position);
							// The joined prefix ends in a comma, so this is the value as it would
							// be stored: one ticked "a/.B" plus tapped "c/.D" gives "a/.B,c/.D", 9
							// characters, accepted since 9 <= 200.
							String str = getSupport3rdImSetValueLength(mListSupportChecked)
									+ getAppComponentName(tapped.getPackageName(), tapped.getClassName());
							if (str.length() <= SUPPORT_3RD_IM_SET_VALUE_MAX_LENGTH) {
								cb.setChecked(true);
								mListSupportChecked.add(mListAppInfo.get(position));
							} else {
								Toast.makeText(getActivity(), mContext.getResources().getString(R.string.call_general_supported_3rd_set_error_message),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rebuilds the table and value from the edited list first, then clears the
						// IM app unless its display name is still among the ticked apps; the match
						// is by name, not component.
						setSupported3rdImSetTableLayout();
						if (mListSupportChecked.size() >= 1) {
							boolean isEmptyImApp = true;
							String imAppValue = mImAppBtnWithIcon.getButtonDisplayValue();
							
							for (int i = 0; i < mListSupportChecked.size(); i++) {
								ApplicationInfo appInfo = mListSupportChecked.get(i);
								String suppValue = appInfo.getAppName();
								if (imAppValue.equals(suppValue)) {
									isEmptyImApp = false;
									break;
								}
							}
							
							if (isEmptyImApp) {
								mImAppBtnWithIcon.setValue("");
								mImAppBtnWithIcon.setButtonDisplayValue("");
								mImAppBtnWithIcon.setImageResource(null);
							}
						} else {
							mImAppBtnWithIcon.setValue("");
							mImAppBtnWithIcon.setButtonDisplayValue("");
							mImAppBtnWithIcon.setImageResource(null);
						}
					}
				});
				
				builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Puts the snapshot back element by element, discarding every tap made in
						// this dialog.
						mDialog.dismiss();
						mListSupportChecked.clear();
						for (int i = 0; i < mListFlag.size(); i++) {
							mListSupportChecked.add(mListFlag.get(i));
						}
					}
				});
				// Back (or a touch outside) drops the edits as Cancel does.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mListSupportChecked.clear();
						mListSupportChecked.addAll(mListFlag);
					}
				});
				builder.setView(lv);
				mDialog = builder.show();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void changeRecordTypeByRecordMode(int recordMode) {
		// in record mode 2 the record type is reset to the first entry and locked
		if (recordMode == 2){
			mRecordTypeSpinner.setValue(0);
			mRecordTypeSpinner.setEnabled(false);
		} else {
			mRecordTypeSpinner.setEnabled(true);
		}
	}
	
	/**
	 * Joins each app's short component name with a comma after every entry, the last included; two
	 * apps give "a/.B,c/.D," and an empty list gives "". The substring spans the whole string.
	 */
	public String getSupport3rdImSetValueLength(
			ArrayList<ApplicationInfo> list) {
		String str = "";
		for (ApplicationInfo info : list) {
			String value = getAppComponentName(info.getPackageName(),
					info.getClassName());
			str += value + CALL_SPLIT;
		}
		return str.substring(0, str.length());
	}
	
	/**
	 * Flattens package and class to the short form, where a class inside the package is written
	 * from its dot: package com.example.chat with class com.example.chat.Main gives
	 * com.example.chat/.Main.
	 */
	public String getAppComponentName(String pkg, String cls) {
		ComponentName name = new ComponentName(pkg, cls);
		return name.flattenToShortString();
	}

	/**
	 * Rebuilds the supported-apps table with one row per ticked app, a 30 by 30 icon then the
	 * name, and stores the names joined by commas without a trailing one.
	 */
	public void setSupported3rdImSetTableLayout() {
		String str = "";
		mTlSupportApp.removeAllViews();
		for (int i = 0; i < mListSupportChecked.size(); i++) {
			ApplicationInfo appInfo = mListSupportChecked.get(i);
			TableRow row = new TableRow(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			TextView tv = new TextView(mContext);
			ImageView iv = new ImageView(mContext);
			Drawable drawable = appInfo.getIcon();

			iv.setLayoutParams(new TableRow.LayoutParams(30, 30));
			iv.setImageDrawable(drawable);
			tv.setText(appInfo.getAppName());
			tv.setPadding(10, 0, 0, 0);
			row.addView(iv);
			row.addView(tv);
			mTlSupportApp.addView(row);

			String value = getAppComponentName(appInfo.getPackageName(),
					appInfo.getClassName());
			str += value + CALL_SPLIT;
		}
				
		// Non-empty only when at least one app is ticked; the button then shows the first app's
		// name and icon, and the final separator is cut off.
		if (!"".equals(str)) {
			mSupportedBtnWithIcon.setButtonDisplayValue(mListSupportChecked.get(0).getAppName());
			mSupportedBtnWithIcon.setImageResource(mListSupportChecked.get(0).getIcon());
			mSupported3rdImSetValue = str.substring(0,str.length() - CALL_SPLIT.length());
			mSupportedBtnWithIcon.setValue(mSupported3rdImSetValue);
		} else {
			mSupportedBtnWithIcon.setValue("");
			mSupportedBtnWithIcon.setButtonDisplayValue("");
			mSupportedBtnWithIcon.setImageResource(null);
			mSupported3rdImSetValue = CALL_NULL;
		}
	}
	
	@Override
	public boolean onSetted(Component component) {
		return false;
	}

	@Override
	public boolean onLoaded(Component component) {
		// Looks for the installed app whose short component name equals the stored value; if none
		// matches, the label becomes empty and the icon is left as it was, while the stored value
		// is kept unchanged.
		if ("IM App Package Info".equals(component.getItemKey())) {
			String imAppValue = ConfigManager.getInstance().getStringConfig(
					"EUI CONFIG MODULE", "Tele Config",
					"IM App Package Info");
			String imAppName = "";
			for (int i=0; i<mListAppInfo.size(); i++) {
				ApplicationInfo appInfo = mListAppInfo.get(i);
				String packageName = appInfo.getPackageName();
				String className = appInfo.getClassName();
				if (imAppValue.equals(getAppComponentName(packageName, className))) {
					imAppName = appInfo.getAppName();
					mImAppBtnWithIcon.setImageResource(appInfo.getIcon());
					break;
				}
			}
			mImAppBtnWithIcon.setButtonDisplayValue(imAppName);
			mImAppBtnWithIcon.setValue(imAppValue);
			// True is returned only for the two keys filled here; any other key gets false.
			return true;
			
		} else if ("Supported IM Set".equals(component.getItemKey())) {
			// The only place mListSupportChecked is created, so the IM button handlers rely on
			// this having run for "Supported IM Set".
			mListSupportChecked = new ArrayList<ApplicationInfo>();
			String supportedImSetValue = ConfigManager.getInstance().getStringConfig(
					"EUI CONFIG MODULE", "Tele Config",
					"Supported IM Set");
			if (!"".equals(supportedImSetValue)) {
				String[] arr = supportedImSetValue.split(CallGeneralSettings.CALL_SPLIT);
				// Looping over installed apps makes the ticked list follow mListAppInfo order, not
				// stored order; stored names with no installed app drop out, and a name stored
				// twice adds its app twice.
				for (int i = 0; i < mListAppInfo.size(); i++) {
					ApplicationInfo appInfo = mListAppInfo.get(i);
					String value = getAppComponentName(appInfo.getPackageName(), appInfo.getClassName());
					for (int j = 0; j < arr.length; j++) {
						if (value.equals(arr[j])) {
							mListSupportChecked.add(appInfo);
						}
					}
				}
			}
			setSupported3rdImSetTableLayout();
			return true;	
		}
		return false;
	}
	
	/**
	 * Get all launchable apps
	 */
	private void getAllAppInfo() {
		// Also used by initAppInfo and onItemClick to load labels and icons.
		mPackageManager = mContext.getPackageManager();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// query the launcher activities
		mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
		// Sort the list
		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(
				mPackageManager));
	}

	/**
	 * load info that match the key words into list
	 */
	public void initAppInfo() {
		mListAppInfo = new ArrayList<ApplicationInfo>();
		for (int i = 0; i < mAllApps.size(); i++) {
			ResolveInfo res = mAllApps.get(i);
			String pkg = res.activityInfo.packageName;
			String appName = res.loadLabel(mPackageManager).toString();
			String className = res.activityInfo.name;
			Drawable icon = res.loadIcon(mPackageManager);
			// An app is added once for each keyword that its package, label or class contains,
			// ignoring case, so one app can appear more than once when several keywords match it.
			String[] arr = mListAppInfoKeyWord.split(CallGeneralSettings.CALL_SPLIT);
			for (int j = 0; j < arr.length; j++) {
				if (!pkg.toLowerCase().contains(arr[j].toLowerCase())
						&& !appName.toLowerCase().contains(
								arr[j].toLowerCase())
						&& !className.toLowerCase().contains(
								arr[j].toLowerCase())) {
					continue;
				}
				ApplicationInfo appInfo = new ApplicationInfo();
				appInfo.setAppName(appName);
				appInfo.setClassName(className);
				appInfo.setPackageName(pkg);
				appInfo.setIcon(icon);
				// add matched application info to the list
				mListAppInfo.add(appInfo);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Treats position as an index into mAllApps, so it fits only a list whose rows follow that
		// order; the button value becomes the app label, not a component name.
		ResolveInfo res = mAllApps.get(position);
		String appName = res.loadLabel(mPackageManager).toString();
		Drawable icon = res.loadIcon(mPackageManager);
		mImAppBtnWithIcon.setValue(appName);
		mImAppBtnWithIcon.setImageResource(icon);
		mDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Resets the caption on each resume; the numbers themselves are kept in the button's
		// value, not its caption.
		mEmergencyBtn
				.setButtonDisplayValue(getString(R.string.call_general_emergency_call));
	}

	/**
	 * Display configure dialog.
	 */
	private void showConfigureDialog() {
		// onCreateDialog ignores the id and always builds the emergency-number dialog.
		showDialog(0);
	}

	/**
	 * Adapter over mlist; each row shows one number and a delete button.
	 */
	private class EmergencyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the text and the click listener are set again each time to act
			// on the row's current number.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.emergency_list_item, null);
			}
			final TextView mEmTv = (TextView) convertView
					.findViewById(R.id.list_emergency_number);
			final Button mEmBtn = (Button) convertView
					.findViewById(R.id.list_emergency_delete);

			mEmTv.setText(mlist.get(position));
			mEmBtn.setText(R.string.call_general_emergency_del);
			mEmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes by text, so only the first equal entry goes; the add button prevents
					// duplicates, but numbers loaded from config may repeat.
					mlist.remove(mEmTv.getText().toString());
					notifyDataSetChanged();
					mEmergencyBtn.setValue(listToString(mlist));
				}
			});
			return convertView;
		}
	}

	@Override
	public Dialog onCreateDialog(int dialogId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.call_general_emergency_configure);
		builder.setIcon(android.R.drawable.ic_menu_edit);
		// Not cancelable, so only the negative button closes it; edits have already reached
		// mEmergencyBtn, so closing does not undo them.
		builder.setCancelable(false);
		View view = getActivity().getLayoutInflater().inflate(R.layout.emergency_configure_layout,
										null);
		final ListView listView = (ListView) view.findViewById(R.id.listView_emergency_number);
		final EmergencyListAdapter mAdapter = new EmergencyListAdapter();
		listView.setAdapter(mAdapter);

		final EditText mEmEt = (EditText) view.findViewById(R.id.emergency_number_add_EditText);
		final Button mEmBtnAdd = (Button) view.findViewById(R.id.emergency_number_add_buttn);
		mEmBtnAdd.setText(R.string.call_general_emergency_add);
		mEmBtnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed; blank input and numbers already in mlist are ignored.
				String mAddNumber = mEmEt.getText().toString().trim();
				if (!mAddNumber.equals(CALL_NULL)) {
					if (!mlist.contains(mAddNumber)) {
						mlist.add(mAddNumber);
						mAdapter.notifyDataSetChanged();
						mEmergencyBtn.setValue(listToString(mlist));
					}
				}
			}
		});
		builder.setView(view);
		builder.setNegativeButton(R.string.settings_fragment_cancel, null);
		return builder.create();
	}

	/**
	 * Joins with commas and no separator at either end: ["112", "911"] gives "112,911", an empty
	 * list gives "", and null gives null.
	 */
	public static String listToString(List<String> stringList) {
		if (stringList == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		boolean flag = false;
		for (String string : stringList) {
			if (flag) {
				result.append(CALL_SPLIT);
			} else {
				flag = true;
			}
			result.append(string);
		}
		return result.toString();
	}

	/**
	 * Holder for one launcher activity: package, activity class, label and icon; without an equals
	 * override, lists compare these by reference.
	 */
	public static class ApplicationInfo {
		private String packageName;
		private String className;
		private String appName;
		
		private Drawable icon;
		
		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		
		public String getPackageName() {
			return packageName;
		}
		public void setClassName(String className) {
			this.className = className;
		}
		
		public String getClassName() {
			return className;
		}
		public void setAppName(String appName) {
			this.appName = appName;
		}
		
		public String getAppName() {
			return appName;
		}
		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
		
		public Drawable getIcon() {
			return icon;
		}
		
		/**
		 * Text for logging; the icon is left out.
		 */
		public String toString() {
			StringBuilder sb=new StringBuilder();
			sb.append("ApplicationInfo[")
			.append("packageName = " + packageName)
			.append(",className = " + className)
			.append(", appName = " + appName + "]");
			return sb.toString();
		}
	}
}
