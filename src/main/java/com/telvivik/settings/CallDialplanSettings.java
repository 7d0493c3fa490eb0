/*
 * Provides a settings screen for the dial plan list: a button opens a popup that lists each dial
 * plan entry, where tapping a row edits that entry, long-pressing deletes it, and an add button
 * creates a new one. Entries are read from ConfigManager under per-item keys such as "Item3
 * Number" into two parallel structures: an ordered list of digit maps, and a map from each digit
 * map to a nine-value settings list, which the popup's adapter renders. The edit dialog's spinner
 * listeners copy each selection into fields. Its Save button writes those fields back under the
 * entry's 1-based index, saves the configuration and schedules a reload of the list one second
 * later.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.GlobalConfig;
import com.telvivik.config.SipManager;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the component manager's load/save listener so it can answer onLoaded,
 * onSetted and onError for this screen's components.
 */
public class CallDialplanSettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {
	private static final String TAG = "CallDialplanSettings";
	/**
	 * Number of entries currently held; set from the config count on load and from mNumberValue's
	 * size after a delete.
	 */
	private int mNum;
	private static final String DIAL_ADD = "add";
	private static final String DIAL_MODIFY = "modify";
	private static final String ITEM = "Item";
	private static final String SPACE = " ";
	private Button mDialCancelBtn;
	private Button mDialAddBtn;
	private ListView mListView;
	/**
	 * 0-based row of the entry being deleted; the config item index is this plus one.
	 */
	private int mDelPosition;
	/**
	 * Digit maps in config order; row position i here corresponds to config item i + 1.
	 */
	private List<String> mNumberValue;

	private EditText mDestinationEditText, mPortEditText, mNumberEditText,
			mLengthEditText, mSuffix;

	/**
	 * Maps each digit map to its settings list, laid out as 0 apply-to-call, 1 match-to-send, 2
	 * media, 3 line, 4 address, 5 port, 6 alias, 7 delete length, 8 suffix; the edit path appends
	 * the digit map itself as index 9.
	 */
	private Map<String, List<Object>> mMapValue;
	/**
	 * Scratch list filled for one entry before it is put into mMapValue; a new list is made per
	 * entry so that entries never share one.
	 */
	private List<Object> mListValue;
	private String mDigitMapStr, mNumberStr, mPortStr, mLengStr, mSuffixStr,
			mAliasSpinnerValue, mAddressStr;

	/**
	 * Values chosen by the dialog's spinner listeners and written by onClickSaveConfig; the line
	 * value is 0 to 6 for a configured line and -1 for a direct destination.
	 */
	private int mCallSpinnerValue, mMatchSendSpinnerValue,
			mLineSpinnerValue, mMediaSpinnerValue;
	/**
	 * Carries the mode and the entry list from showAddDialog to onCreateDialog.
	 */
	private DialogArgs mDialogArgs;
	private com.telvivik.settings.component.Button mDialPlanOption;
	private CallDialplanSettings mCallDialPlan;
	private Context mContext;

	private PopupWindow popupWindow;
	private ListViewAdapter mListViewAdapter;

	private View view, mOptionView;
	private Spinner mMedia;
	private Spinner mLineSpinner;
	private Spinner mAliasSpinner;
	private Spinner mMatchToSend;
	private static final String DESTINATION_DEFAULT_VALUE_LINE_1 = "0.0.0.1";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_2 = "0.0.0.2";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_3 = "0.0.0.3";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_4 = "0.0.0.4";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_5 = "0.0.0.5";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_6 = "0.0.0.6";
	private static final String DESTINATION_DEFAULT_VALUE_LINE_DEFAULT = "0.0.0.0";

	/**
	 * Address written for the entry: the selected line's placeholder, or the typed destination
	 * when the line is direct.
	 */
	private String mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_DEFAULT;

	private Handler mHandler = new Handler();
	private static final long CONFIG_TIME_TO_CHANGE = 1600;
	private static final long CONFIG_TIME_TO_RELOAD = 1000;

	/**
	 * Rebuilds both structures from the saved configuration and redraws the popup list; it is
	 * posted after a save so that the reload reads what ConfigManager has stored.
	 */
	private Runnable mReloadRule = new Runnable() {
		@Override
		public void run() {
			setConfigValue();
			mListViewAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The component XML must be loaded before findComponentByItemKey can find the Dial Plan
		// Option button.
		this.loadConfigResource(R.xml.call_dial_plan_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
		mContext = this.getActivity();
		mDialPlanOption = (com.telvivik.settings.component.Button) this
				.getComponentManager()
				.findComponentByItemKey("Dial Plan Option");
		mDialPlanOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entries are reloaded on every open, so the popup shows the current configuration
				// rather than a copy kept from an earlier open.
				setConfigValue();
				showPopupWindow(v);
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the popup when the fragment pauses so it is not left showing.
		if(popupWindow != null){
			popupWindow.dismiss();
		}
	}

	/**
	 * Returns true only for the Dial Plan Option component; any other item key gives false.
	 */
	public boolean onLoaded(Component component) {
		String item = component.getItemKey();
        return "Dial Plan Option".equals(item);
    }

	/**
	 * Same test as onLoaded, applied when a component's value is set.
	 */
	public boolean onSetted(Component component) {
		String item = component.getItemKey();
        return "Dial Plan Option".equals(item);
    }

	/**
	 * Picks a toast message from the failing item's name, then lets the error code override it,
	 * since -2, -3 and -4 each select their own message. Returns true when a message was shown,
	 * and false when neither the item nor the code matched; for example, item "Item2 Port" with
	 * code -1 gives false.
	 */
	public boolean onError(String moudle, String subModule, String item,
			int errCode) {
		String errMessage = "";
		if (item.contains("Number")) {
			errMessage = getString(R.string.call_dialplan_option_error_message_digit_map)
					.toString();
		} else if (item.contains("Alias")) {
			errMessage = getString(R.string.call_dialplan_option_error_message_alias)
					.toString();
		} else if (item.contains("DelLen")) {
			errMessage = getString(R.string.call_dialplan_option_error_message_length).toString();
		} else if (item.contains("Suffix")) {
			errMessage = getString(R.string.call_dialplan_option_error_message_suffix).toString();
		}

		// The code check runs after the name check, so a matching code wins over the message
		// chosen from the item name.
		switch (errCode) {
		case -3:
			errMessage = getString(R.string.call_dialplan_option_error_message_aliasdellen).toString();
			break;
		case -2:
			errMessage = getString(R.string.call_dialplan_option_error_message_phonenumber).toString();
			break;
		case -4:
			errMessage = getString(R.string.call_dialplan_option_error_message_entry_num).toString();
			break;
		default:

			break;
		}

		if (!("".equals(errMessage))) {
			Toast.makeText(this.getActivity(), errMessage, Toast.LENGTH_SHORT).show();
			return true;
		}
		return false;
	}

	/**
	 * Builds a fresh popup on each call, so the list view, adapter and buttons are bound to new
	 * views every time it opens.
	 */
	private void showPopupWindow(View v) {
		ViewGroup mPopView = (ViewGroup) this.getActivity()
				.getLayoutInflater().inflate(R.layout.dial_plan_option, null);
		final TextView tvMedia = (TextView) mPopView.findViewById(R.id.tv_dialplan_media);
		// Hides the media column header on devices without video, matching the rows, which hide
		// their media cell the same way.
		if(!GlobalConfig.supportVideo()){
			tvMedia.setVisibility(View.GONE);
		}

			setPopupWindowListViewClick(mPopView);
		// Fixed size in pixels. The background drawable together with outside touch lets a touch
		// outside the popup dismiss it, and focus lets its list receive input.
		this.popupWindow = new PopupWindow(mPopView, 615, 370);
		this.popupWindow.setBackgroundDrawable(getActivity().getResources()
				.getDrawable(R.drawable.im_ex_port_bg_down));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimBottom);
		// Anchored to the bottom-left of the window that holds v, 4 pixels in from the left edge.
		popupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.LEFT, 4, 0);
	}

	private void setPopupWindowListViewClick(View mView) {
		mDialCancelBtn = (Button) mView.findViewById(R.id.dial_cancel_button);
		mDialCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();

			}
		});
		mDialAddBtn = (Button) mView.findViewById(R.id.dial_add_button);
		mDialAddBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog(DIAL_ADD, null);
			}
		});
		// The adapter reads mNumberValue and mMapValue, which setConfigValue fills before this
		// popup is built.
		mListView = (ListView) mView.findViewById(R.id.lv_dialplan_value);
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView parent,
							final View view, final int position, long id) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								CallDialplanSettings.this.getActivity());
						builder.setItems(
								new String[] { getString(R.string.call_dialplan_delete_item)},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										// The config list is 1-based, so row 0 deletes config item
										// 1; the local lists are then trimmed to match without
										// rereading the configuration.
										mDelPosition = position;
										Log.i(TAG, "******* Delete index = " + (mDelPosition + 1));
										ConfigManager.getInstance().deleteConfig("TELE CONFIG MODULE", "Dial Plan List", mDelPosition + 1);
										listValueRefresh(mDelPosition);
									}
								});
						builder.create().show();
						return true;
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The digit map text of the tapped row is the key into mMapValue.
				TextView tv_digit = (TextView) view
						.findViewById(R.id.tv_dialplan_item_digitmap);
				String mDigitMap = tv_digit.getText().toString();
				List<Object> mList = mMapValue.get(mDigitMap);
				// Appending the digit map places it at index 9 of the list, where onCreateDialog
				// reads it in modify mode.
				mList.add(mDigitMap);
				showAddDialog(DIAL_MODIFY, mList);
			}
		});
	}

	/**
	 * Removes the map entry first, because its key is read from mNumberValue at this position
	 * before that position is removed.
	 */
	private void listValueRefresh(int position) {
		mMapValue.remove(mNumberValue.get(position));
		mNumberValue.remove(position);
		mNum = mNumberValue.size();
		mListViewAdapter.notifyDataSetChanged();
		Log.e(TAG, "mNum = " + mNum + ", mNumberValue = " + mNumberValue);
	}

	/**
	 * Replaces both structures, reads the entry count from the key "Item1 Entry Num", then loads
	 * items 1 through that count; with a count of 0, both stay empty.
	 */
	private void setConfigValue() {
		mNumberValue = new ArrayList<String>();
		mMapValue = new HashMap<String, List<Object>>();
		mNum = ConfigManager.getInstance().getIntConfig("TELE CONFIG MODULE", "Dial Plan List", "Item1 Entry Num");
		for (int i = 1; i <= mNum; i++) {
			getDialPlanConfig(i);
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads every field of config item i, appends its digit map to mNumberValue and stores the
	 * other nine values under that digit map, in the index order that getView and onCreateDialog
	 * read. If two items share a digit map, the later one replaces the earlier one in mMapValue
	 * while both stay in mNumberValue.
	 */
	private void getDialPlanConfig(int i) {
		mListValue = new ArrayList<Object>();
		String number = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " Number");
		int applyToCall = ConfigManager.getInstance().getIntConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " ApplyToCall");
		int matchToSend = ConfigManager.getInstance().getIntConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " MatchToSend");
		int media = ConfigManager.getInstance().getIntConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " Media");
		int line = ConfigManager.getInstance().getIntConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " Line");
		String address = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " address");
		String port = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " port");
		String alias = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " Alias");
		String delLen = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " DelLen");
		String suffix = ConfigManager.getInstance().getStringConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + i + " Suffix");

		mNumberValue.add(number);
		mListValue.add(applyToCall);
		mListValue.add(matchToSend);
		mListValue.add(media);
		mListValue.add(line);
		mListValue.add(address);
		mListValue.add(port);
		mListValue.add(alias);
		mListValue.add(delLen);
		mListValue.add(suffix);
		mMapValue.put(number, mListValue);
		Log.i(TAG, "num=" + i + ",number=" + number + ",applyToCall="
						+ applyToCall + ",matchToSend=" + matchToSend
						+ ",media=" + media + ",line=" + line + ",address="
						+ address + ",port=" + port + ",alias=" + alias
						+ ",delLen=" + delLen + ",suffix=" + suffix);
	}

	/**
	 * Stores the mode and entry list in mDialogArgs and asks for dialog 0, whose onCreateDialog
	 * reads them back; mList is null when adding.
	 */
	private void showAddDialog(String model, List<Object> mList) {
		this.mDialogArgs = new DialogArgs();
		this.mDialogArgs.model = model;
		this.mDialogArgs.list = mList;
		this.showDialog(0);
	}

	@SuppressWarnings("deprecation")
	public Dialog onCreateDialog(int id) {
		final String model = this.mDialogArgs.model;
		List<Object> mList = this.mDialogArgs.list;

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle(R.string.call_dialplan_add_option);
		builder.setIcon(android.R.drawable.ic_menu_edit);
		builder.setCancelable(false);

		View view = this.getActivity().getLayoutInflater().inflate(R.layout.dial_plan_alert, null);

		final EditText mDigitMap = (EditText) view.findViewById(R.id.et_dialplan_option_digitmap);

		// apply to call
		Spinner mApplyToCall = (Spinner) view.findViewById(R.id.spinner_dialplan_option_applytocall);
		this.mMatchToSend = (Spinner) view.findViewById(R.id.spinner_dialplan_option_matchtosend);
		this.mMedia = (Spinner) view.findViewById(R.id.spinner_dialplan_option_media);
		final TextView mediaLabel = (TextView) view.findViewById(R.id.tv_dialplan_option_media);
		if(!GlobalConfig.supportVideo()){
			this.mMedia.setVisibility(View.GONE);
			mediaLabel.setVisibility(View.GONE);
		}

		// line
		this.mLineSpinner = (Spinner) view.findViewById(R.id.spinner1_dialplan_option_line);
		this.mDestinationEditText = (EditText) view.findViewById(R.id.et_dialplan_option_destination);
		this.mPortEditText = (EditText) view.findViewById(R.id.et_dialplan_option_port);

		// alias number suffix
		this.mAliasSpinner = (Spinner) view.findViewById(R.id.spinner_dialplan_option_alias);
		this.mNumberEditText = (EditText) view.findViewById(R.id.et_dialplan_option_number);
		this.mLengthEditText = (EditText) view.findViewById(R.id.et_dialplan_option_length);
		this.mSuffix = (EditText) view.findViewById(R.id.et_dialplan_option_suffix);
		// ApplyToCall
		mApplyToCall.setOnItemSelectedListener(new ApplyToCallSpinnerSelectedListener());
		// MatchToSend
		this.mMatchToSend.setOnItemSelectedListener(new MatchToSendSpinnerSelectedListener());
		// Media
		this.mMedia.setOnItemSelectedListener(new MediaSpinnerSelectedListener());

		this.mLineSpinner.setOnItemSelectedListener(new LineSpinnerSelectedListener());
		// Alias
		this.mAliasSpinner.setOnItemSelectedListener(new AliasSpinnerSelectedListener());

		// Entries 1 through length minus 2 are replaced by each SIP line's display name when it
		// has one, while the first and last entries keep their resource text; with eight entries,
		// positions 1 to 6 can be renamed.
		CharSequence[] lineArray = getResources().getStringArray(R.array.dial_plan_option_line);
		for(int i = 1; i < lineArray.length - 1; i++) {
			final String displayName = SipManager.getInstance().getSipShowName(i);
			if(!TextUtils.isEmpty(displayName)) {
				lineArray[i] = displayName;
			}
		}

		ArrayAdapter<CharSequence> externlineAdapter = new ArrayAdapter<CharSequence>(getActivity(), android.R.layout.simple_spinner_item, lineArray);
		this.mLineSpinner.setAdapter(externlineAdapter);

		// Modify mode fills the form from the entry list. The digit map is shown but disabled
		// because it identifies the entry that gets rewritten.
		if (model.equals(DIAL_MODIFY)) {
			builder.setTitle(R.string.call_dialplan_modify_option);
			builder.setIcon(android.R.drawable.ic_menu_edit);
			// digitmap
			mDigitMap.setText(mList.get(9).toString());

			mApplyToCall.setSelection(Integer.parseInt(mList.get(0).toString()));
			this.mMatchToSend.setSelection(Integer.parseInt(mList.get(1).toString()));
			this.mMedia.setSelection(Integer.parseInt(mList.get(2).toString()));
			// A stored line of -1 means a direct destination, shown as spinner position 7, and
			// only in that case is the stored address put into the destination field.
			if (Integer.parseInt(mList.get(3).toString()) == -1) {
				this.mLineSpinner.setSelection(7);
			} else {
				this.mLineSpinner.setSelection(Integer.parseInt(mList.get(3).toString()));
			}
			if (Integer.parseInt(mList.get(3).toString()) == -1) {
				this.mDestinationEditText.setText(mList.get(4).toString());
			}

			this.mPortEditText.setText(mList.get(5).toString());
			mDigitMap.setEnabled(false);
			// The stored alias is one prefix character followed by a number; the prefix picks the
			// spinner position and is stripped from the text. For example, "+86" selects position
			// 2 and fills in "86", and "=555" selects position 1 and fills in "555"; a value
			// without a known prefix keeps position 0 and its text unchanged.
			String mAliasStr = mList.get(6).toString();
			int position = 0;
			if (mAliasStr.startsWith("+")) {
				position = 2;
				mAliasStr = mAliasStr.substring(1, mAliasStr.length());
			} else if (mAliasStr.startsWith("-")) {
				position = 3;
				mAliasStr = mAliasStr.substring(1, mAliasStr.length());
			} else if (mAliasStr.startsWith("*")) {
				position = 4;
				mAliasStr = mAliasStr.substring(1, mAliasStr.length());
			} else if (mAliasStr.startsWith("=")) {
				position = 1;
				mAliasStr = mAliasStr.substring(1, mAliasStr.length());
			} else if (mAliasStr.contains("")) {
				position = 0;
			}
			this.mAliasSpinner.setSelection(position);
			this.mNumberEditText.setText(mAliasStr);
			this.mLengthEditText.setText(mList.get(7).toString());
			this.mSuffix.setText(mList.get(8).toString());
		} else {
			builder.setTitle(R.string.call_dialplan_add_option);
			builder.setIcon(android.R.drawable.ic_menu_add);
		}
		// Sets enablement from the selections now in place: destination and port are editable only
		// for the direct line at position 7.
		if (this.mLineSpinner.getSelectedItemPosition() != 7) {
			this.mDestinationEditText.setEnabled(false);
			this.mPortEditText.setEnabled(false);
		} else {
			this.mDestinationEditText.setEnabled(true);
			this.mPortEditText.setEnabled(true);
		}

		// Alias position 3 takes no number, so its field is cleared and locked; positions 1 and 2
		// take no delete length.
		if (this.mAliasSpinner.getSelectedItemPosition() == 3) {
			this.mNumberEditText.setText("");
			this.mNumberEditText.setEnabled(false);
		} else if (this.mAliasSpinner.getSelectedItemPosition() == 2
				|| this.mAliasSpinner.getSelectedItemPosition() == 1) {
			this.mLengthEditText.setEnabled(false);
		}

		builder.setView(view);
		builder.setPositiveButton(R.string.settings_fragment_save, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// digitmap
				mDigitMapStr = mDigitMap.getText().toString();
				mNumberStr = mNumberEditText.getText().toString();
				mPortStr = mPortEditText.getText().toString();
				mLengStr = mLengthEditText.getText().toString();
				mSuffixStr = mSuffix.getText().toString();
				// An empty digit map is refused, and in add mode so is one already present in
				// mMapValue; each refusal only shows a toast and saves nothing.
				if ("".equals(mDigitMapStr)) {
					Toast.makeText(getActivity(),
							R.string.call_dialplan_option_error_message_digit_map,
							Toast.LENGTH_SHORT).show();
				} else if (model.equals(DIAL_ADD) && mMapValue.containsKey(mDigitMapStr)) {
					// A digit map is an entry's key, so a second entry with the same one is refused.
					Toast.makeText(getActivity(), R.string.settings_fragment_exsit, Toast.LENGTH_SHORT).show();
				} else {
					// For a line-routed entry, alias position 1 needs a number. Position 4 needs a
					// number, a non-zero delete length, and a number at least as long as that
					// length; for example, number "12" with length 3 is refused.
					int position = mAliasSpinner.getSelectedItemPosition();
					int positionLine = mLineSpinner.getSelectedItemPosition();
					if (position == 1 && positionLine != 7) {
						if (TextUtils.isEmpty(mNumberStr)) {
							Toast.makeText(getActivity(),
									R.string.call_dialplan_option_error_message_number,
									Toast.LENGTH_SHORT).show();
							return;
						}
					} else if (position == 4 && positionLine != 7) {
						if (TextUtils.isEmpty(mNumberStr)) {
							Toast.makeText(getActivity(),
									R.string.call_dialplan_option_error_message_number,
									Toast.LENGTH_SHORT).show();
							return;
						} else if (TextUtils.isEmpty(mLengStr)
								|| Integer.valueOf(mLengStr) == 0) {
							Toast.makeText(getActivity(),
									R.string.call_dialplan_option_error_message_length,
									Toast.LENGTH_SHORT).show();
							return;
						} else {
							if (mNumberStr.length() < Integer.valueOf(mLengStr)) {
								Toast.makeText(
										getActivity(),
										R.string.call_dialplan_option_error_message_length_than_number,
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
					}
					// For a direct destination, the typed address replaces the placeholder that
					// the line listener stored.
					if (mLineSpinnerValue == -1) {
						mAddressStrFlag = mDestinationEditText.getText().toString();
					}

					// An edited entry keeps its config index, found from its digit map's row; a
					// new entry goes after the last one, so with four entries it becomes item 5.
					if (model.equals(DIAL_MODIFY)) {
						Log.i(TAG, "*****index=" + (mNumberValue.indexOf(mDigitMapStr) + 1));
						onClickSaveConfig(mNumberValue.indexOf(mDigitMapStr) + 1);
					}else {
						onClickSaveConfig(mNumberValue.size() + 1);
					}

					// Commits the values set by onClickSaveConfig, then reloads the list after
					// CONFIG_TIME_TO_RELOAD milliseconds instead of updating it in place.
					ConfigManager.getInstance().saveConfig(true);
					mHandler.postDelayed(mReloadRule, CONFIG_TIME_TO_RELOAD);
				}
			}
		});
		builder.setNegativeButton(R.string.settings_fragment_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// The dialog is non-cancelable and ignores outside touches, so only Save or Cancel closes
		// it.
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	private void setMapNumberValue(String operate) {
		if (operate.equals(DIAL_ADD)) {
			if (this.mMapValue.containsKey(this.mDigitMapStr)) {
				Toast.makeText(this.getActivity(), R.string.settings_fragment_exsit, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			this.mNumberValue.add(this.mDigitMapStr);
		}
		this.mListValue = new ArrayList<Object>();
		this.mListValue.add(this.mCallSpinnerValue);
		this.mListValue.add(this.mMatchSendSpinnerValue);
		this.mListValue.add(this.mMediaSpinnerValue);
		this.mListValue.add(this.mLineSpinnerValue);
		this.mListValue.add(this.mAddressStrFlag);
		this.mListValue.add(this.mPortStr);
		if (mAliasSpinnerValue.equals("=") || mAliasSpinnerValue.equals("+")
				|| mAliasSpinnerValue.equals("*")
				|| mAliasSpinnerValue.equals("-")) {
			mAliasSpinnerValue = mAliasSpinnerValue + mNumberStr;
		}
		this.mListValue.add(this.mAliasSpinnerValue);
		this.mListValue.add(this.mLengStr);
		this.mListValue.add(this.mSuffixStr);
		this.mMapValue.put(this.mDigitMapStr, this.mListValue);
		mNum = mNumberValue.size();
		mListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Writes each stored field under the keys of config item num, saving an empty port or delete
	 * length as "0". Alias is written only while its spinner is enabled and delete length only
	 * while its field is enabled, so a direct-destination entry leaves both stored values
	 * untouched.
	 */
	private void onClickSaveConfig(int num) {
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " Number", mDigitMapStr);
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " ApplyToCall", mCallSpinnerValue);
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " MatchToSend", mMatchSendSpinnerValue);
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " Media", mMediaSpinnerValue);
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " Line", mLineSpinnerValue);
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " address", mAddressStrFlag);
		if (mPortStr.equals("")) {
			ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " port", "0");
		} else {
			ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " port", mPortStr);
		}

		// The alias becomes prefix plus number; for example, "+" with number "86" is saved as
		// "+86", and an empty prefix is saved as it is.
		if (mAliasSpinnerValue.equals("=") || mAliasSpinnerValue.equals("+")
				|| mAliasSpinnerValue.equals("*")
				|| mAliasSpinnerValue.equals("-")) {
			mAliasSpinnerValue = mAliasSpinnerValue + mNumberStr;
		}
		if (this.mAliasSpinner.isEnabled()) {
			ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " Alias", mAliasSpinnerValue);
		}
		if (this.mLengthEditText.isEnabled()) {
			if (mLengStr.equals("")) {
				ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " DelLen", "0");
			} else {
				ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " DelLen", mLengStr);
			}
		}
		ConfigManager.getInstance().setConfig("TELE CONFIG MODULE", "Dial Plan List", "Item" + num + " Suffix", mSuffixStr);
	}

	/**
	 * Maps spinner positions 0 to 4 to the alias prefixes "", "=", "+", "-" and "*", the same
	 * order onCreateDialog uses when it decodes a stored alias.
	 */
	class AliasSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				mAliasSpinnerValue = "";
			} else if (position == 1) {
				mAliasSpinnerValue = "=";
			} else if (position == 2) {
				mAliasSpinnerValue = "+";
			} else if (position == 3) {
				mAliasSpinnerValue = "-";
			} else if (position == 4) {
				mAliasSpinnerValue = "*";
			}
			AliasSpinnerChangeOperate(mAliasSpinnerValue);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Enables the number and length fields for a given prefix: none or "invalid" disables both,
	 * "-" takes only a length, "=" and "+" take only a number, and any other value such as "*"
	 * takes both.
	 */
	public void AliasSpinnerChangeOperate(String value) {

		if ("invalid".equals(value) || "".equals(value)) {
			mNumberEditText.setText("");
			mNumberEditText.setEnabled(false);
			mLengthEditText.setEnabled(false);

		}else if("-".equals(value)){
			mNumberEditText.setText("");
			mNumberEditText.setEnabled(false);
			mLengthEditText.setEnabled(true);
		} else if("=".equals(value) || "+".equals(value)){
			mNumberEditText.setEnabled(true);
			mLengthEditText.setEnabled(false);
		} else {
			mNumberEditText.setEnabled(true);
			mLengthEditText.setEnabled(true);
		}
	}

	/**
	 * Positions 0 to 6 select a line and its placeholder address; any other position means a
	 * direct destination with line value -1 and leaves mAddressStrFlag unchanged until Save reads
	 * the typed address.
	 */
	class LineSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				mLineSpinnerValue = 0;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_DEFAULT;

			} else if (position == 1) {
				mLineSpinnerValue = 1;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_1;
			} else if (position == 2) {
				mLineSpinnerValue = 2;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_2;
			} else if (position == 3) {
				mLineSpinnerValue = 3;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_3;
			} else if (position == 4) {
				mLineSpinnerValue = 4;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_4;
			} else if (position == 5) {
				mLineSpinnerValue = 5;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_5;
			} else if (position == 6) {
				mLineSpinnerValue = 6;
				mAddressStrFlag = DESTINATION_DEFAULT_VALUE_LINE_6;
			} else {
				mLineSpinnerValue = -1;
			}
			// A direct destination takes an address and port instead of alias and suffix, so the
			// alias fields are switched off through the "invalid" value; choosing a line again
			// restores them from the current prefix.
			if (position != 7) {
				mDestinationEditText.setEnabled(false);
				mPortEditText.setEnabled(false);
				mAliasSpinner.setEnabled(true);
				mSuffix.setEnabled(true);
				AliasSpinnerChangeOperate(mAliasSpinnerValue);
			} else {
				mDestinationEditText.setEnabled(true);
				mPortEditText.setEnabled(true);
				mAliasSpinner.setEnabled(false);
				AliasSpinnerChangeOperate("invalid");
				mSuffix.setEnabled(false);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Positions 0 and 1 map to themselves; any later position is stored as 2.
	 */
	class MediaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				mMediaSpinnerValue = 0;
			} else if (position == 1) {
				mMediaSpinnerValue = 1;
			} else {
				mMediaSpinnerValue = 2;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Position 0 stores 0, and every other position stores 1.
	 */
	class MatchToSendSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				mMatchSendSpinnerValue = 0;
			} else {
				mMatchSendSpinnerValue = 1;
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Positions 0 and 1 map to themselves and later ones to 2; value 1 disables match-to-send and
	 * media, and the list row then shows "--" for match-to-send.
	 */
	class ApplyToCallSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if (position == 0) {
				mCallSpinnerValue = 0;
			} else if (position == 1) {
				mCallSpinnerValue = 1;
			} else {
				mCallSpinnerValue = 2;
			}

			if (mCallSpinnerValue == 1) {
				mMatchToSend.setEnabled(false);
				mMedia.setEnabled(false);
			} else {
				mMatchToSend.setEnabled(true);
				mMedia.setEnabled(true);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}

	}

	/**
	 * Passes the dialog mode and, in modify mode, the entry list with its digit map at index 9.
	 */
	private class DialogArgs {
		String model;
		List<Object> list;
	}

	/**
	 * Renders one row per entry, turning the stored codes into resource labels.
	 */
	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from mMapValue while rows are read by position from mNumberValue, so
			// both must hold the same digit maps.
			return mMapValue.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled row view when one is given and inflates a new row otherwise.
			if (convertView == null) {
				convertView = CallDialplanSettings.this.getActivity()
						.getLayoutInflater()
						.inflate(R.layout.dial_plan_listview_item, null);
			}
			TextView mDigitMap = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_digitmap);
			TextView mCall = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_call);
			TextView mMatchToSend = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_send);
			TextView mLine = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_line);
			TextView mAliasType = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_alias);
			TextView mSuffix = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_suffix);
			TextView mMedia = (TextView) convertView
					.findViewById(R.id.tv_dialplan_item_media);

			if (!GlobalConfig.supportVideo()) {
				mMedia.setVisibility(View.GONE);
			}

			String mNumber = mNumberValue.get(position);
			List<Object> mList = mMapValue.get(mNumber);
			mDigitMap.setText(mNumber);

			String mCallStr = mList.get(0).toString();
			String mMatchToSendStr = mList.get(1).toString();
			String mLineStr = mList.get(3).toString();
			String mAliasTypeStr = mList.get(6).toString();
			String mSuffixStr = mList.get(8).toString();
			String mMediaStr = mList.get(2).toString();
			String mAddressStr = mList.get(4).toString();
			String mPortStr = mList.get(5).toString();
			String mDelLenStr = mList.get(7).toString();
			Resources res = getResources();
			String[] applytocall = res
					.getStringArray(R.array.dial_plan_option_applytocall);
			if (mCallStr.equals("0")) {
				mCallStr = applytocall[0];
			} else if (mCallStr.equals("1")) {
				mCallStr = applytocall[1];
			} else {
				mCallStr = applytocall[2];
			}
			String[] matchtosend = res
					.getStringArray(R.array.dial_plan_option_matchtosend);
			// Compares the label rather than the code, so an apply-to-call value of 1 shows "--"
			// for match-to-send.
			if(mCallStr.equals(applytocall[1])){
				mMatchToSendStr = "--";
			}else {
				if (mMatchToSendStr.equals("0")) {
					mMatchToSendStr = matchtosend[0];
				} else {
					mMatchToSendStr = matchtosend[1];
				}
			}

			// Line codes 0 to 6 use the resource labels, and -1 shows the direct destination as
			// Line(address:port), so address A with port 5060 shows Line(A:5060). Any other
			// positive code shows "Line" plus the number, or that line's SIP display name when it
			// has one.
			String[] lines = res.getStringArray(R.array.dial_plan_option_line);
			if (mLineStr.equals("0")) {
				mLineStr = lines[0];
			} else if (mLineStr.equals("1")) {
				mLineStr = lines[1];
			} else if (mLineStr.equals("2")) {
				mLineStr = lines[2];
			} else if (mLineStr.equals("3")) {
				mLineStr = lines[3];
			} else if (mLineStr.equals("4")) {
				mLineStr = lines[4];
			} else if (mLineStr.equals("5")) {
				mLineStr = lines[5];
			} else if (mLineStr.equals("6")) {
				mLineStr = lines[6];
			} else if (mLineStr.equals("-1")) {
				mLineStr = "Line(" + mAddressStr + ":" + mPortStr + ")";
			} else {
				final int line = (Integer) mList.get(3);
				if(line > 0) {
					mLineStr = "Line" + line;
					final String displayName = SipManager.getInstance().getSipShowName(line);
					if(!TextUtils.isEmpty(displayName)){
						mLineStr = displayName;
					}
				}
			}

			// Turns the alias prefix into a readable form: "+86" becomes "add:86", "=555" becomes
			// "all:555", "-" with delete length 3 becomes "del(3)", and "*12" with length 2
			// becomes "rep:12(2)"; an alias with no prefix is shown as stored.
			if (mAliasTypeStr.startsWith("+")) {
				mAliasTypeStr = mAliasTypeStr.replaceFirst("\\+", "add:");
			} else if (mAliasTypeStr.startsWith("-")) {
				mAliasTypeStr = "del" + "(" + mDelLenStr + ")";
			} else if (mAliasTypeStr.startsWith("*")) {
				mAliasTypeStr = mAliasTypeStr.replaceFirst("\\*", "rep:")
						+ "(" + mDelLenStr + ")";
			} else if (mAliasTypeStr.startsWith("=")) {
				mAliasTypeStr = mAliasTypeStr.replaceFirst("\\=", "all:");
			}

			// Media codes 0 to 2 use the resource labels; any other code is shown as its number.
			String[] medias = res.getStringArray(R.array.dial_plan_option_media);
			if (mMediaStr.equals("0")) {
				mMediaStr = medias[0];
			} else if (mMediaStr.equals("1")) {
				mMediaStr = medias[1];
			} else if (mMediaStr.equals("2")) {
				mMediaStr = medias[2];
			}

			mCall.setText(mCallStr);
			mMatchToSend.setText(mMatchToSendStr);
			mLine.setText(mLineStr);
			mAliasType.setText(mAliasTypeStr);
			mSuffix.setText(mSuffixStr);
			mMedia.setText(mMediaStr);
			Log.i(TAG,"mDigitMap=" + mNumber + ",mCall="
							+ mList.get(0).toString() + ",mMatchToSend="
							+ mList.get(1).toString() + ",mLine="
							+ mList.get(3).toString() + ",mAliasType="
							+ mList.get(6).toString() + ",mSuffix="
							+ mList.get(8).toString() + ",mMedia="
							+ mList.get(2).toString());
			return convertView;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets the option button's displayed value each time the screen resumes.
		this.mDialPlanOption.setValue(getString(R.string.call_dialplan_option));
	}
}
