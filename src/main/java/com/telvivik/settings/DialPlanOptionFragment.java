/*
 * Shows the dial plan entries stored in the config module's "Dial Plan List" section as a list,
 * and lets the user add or edit an entry in a dialog. setConfigValue reads every numbered item
 * into two shared collections: mNumberValue holds each entry's Number in slot order, and mMapValue
 * holds its other nine values keyed by that Number. The list adapter, the edit dialog and the save
 * path all index into those collections. Saving writes "ItemN …" keys back to ConfigManager,
 * persists them and reloads the collections. The host activity's shared save and cancel buttons
 * are relabeled and rewired while this fragment is in front.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers as a ConfigManager callback so external changes to the dial plan section reload the
 * list. The mTag field decides what the activity's two buttons do.
 */
public class DialPlanOptionFragment extends Fragment implements View.OnClickListener, ConfigManager.ConfigCallback {
    /**
     * Mode strings passed to showAddDialog; only DIAL_MODIFY is tested, and any other value takes
     * the add path.
     */
    private static final String DIAL_ADD = "add";
    private static final String DIAL_MODIFY = "modify";
    private static final String TAG = "DialPlanOptionFragment";
    private static final String ITEM = "Item";
    private static final String SPACE = " ";
    /**
     * Module and submodule names used in every ConfigManager read and write here; onUpdate
     * compares the submodule against DIAL_PLAN_LIST.
     */
    private static final String TELE_CONFIG_MODULE = "TELE CONFIG MODULE";
    private static final String DIAL_PLAN_LIST = "Dial Plan List";
    private ListView mListView;
    private View mOptionView;
    /**
     * Scratch list that getDialPlanConfig builds for one entry and then hands to mMapValue. Its
     * layout is 0 ApplyToCall, 1 MatchToSend, 2 Media, 3 Line, 4 address, 5 port, 6 Alias, 7
     * DelLen, 8 Suffix.
     */
    private List<Object> mListValue;
    /**
     * Keyed by the entry's Number. If two items share a Number, the later item's list replaces the
     * earlier one, so both rows show the later values.
     */
    private Map<String, List<Object>> mMapValue;
    /**
     * Numbers in config slot order, so position p in this list corresponds to config item p + 1.
     */
    private List<String> mNumberValue;

    /**
     * Entry count read from "Item1 Entry Num"; it is also the row count the adapter reports.
     */
    private int mNum;
    private Activity mContext;
    private View view;

    /**
     * Latest selections recorded by the spinner listeners; onClickSaveConfig writes these, not the
     * spinners themselves.
     */
    private int mCallSpinnerValue;
    private int mMatchSendSpinnerValue;
    private int mMediaSpinnerValue;
    private int mLineSpinnerValue;
    /**
     * Alias prefix sign chosen in the dialog. It stays null until the alias spinner reports a
     * selection.
     */
    private String mAliasSpinnerValue;

    private ListViewAdapter mListViewAdapter;
    private Button save;
    private Button cancelBtn;
    /**
     * 1 while the dial plan list is in front (buttons mean back and add); 0 after onClick has
     * swapped in CallDialplanSettings (buttons mean cancel and save).
     */
    private int mTag;

    /**
     * Dialog text copied on save so onClickSaveConfig can read it without holding the dialog's
     * views.
     */
    private String mDigitMapStr;
    private String mAddressStr;
    private String mNumberStr;
    private String mPortStr;
    private String mLengStr;
    private String mSuffixStr;

    private CallDialplanSettings mCallDialPlan;

    /**
     * Keeps the given activity for finishing it later. onCreate falls back to getActivity when
     * this is null.
     */
    public DialPlanOptionFragment(Activity context) {
        mTag = 1;
        mContext = context;
    }

    /** The system recreates the fragment through this one; onCreate then takes its activity. */
    public DialPlanOptionFragment() {
        mTag = 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mContext == null) {
            mContext = getActivity();
        }
        ConfigManager.getInstance().addCallback(this);
        setConfigValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dial_plan_option, container, false);
        mOptionView = inflater.inflate(R.layout.dial_plan_alert, null);

        // These buttons belong to the activity, not this fragment's layout. Their labels are
        // changed here and restored in onStop, and their click handling is taken over by this
        // fragment.
        save = (Button) getActivity().findViewById(R.id.settings_button_save);
        cancelBtn = (Button) getActivity().findViewById(R.id.settings_button_cancel);
        cancelBtn.setText(R.string.call_dialplan_back_button);
        save.setText(R.string.call_dialplan_add_button);
        mTag = 1;
        cancelBtn.setOnClickListener(this);
        save.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.lv_dialplan_value);
        mListViewAdapter = new ListViewAdapter();
        // The adapter reads mNum, mNumberValue and mMapValue directly, so it relies on onCreate
        // having loaded them before the list is drawn.
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(new String[] { getString(R.string.call_dialplan_delete_item) },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                builder.create().show();
                return true;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row's digit-map text is its Number, which is the key into mMapValue.
                TextView tv_digit = (TextView) v.findViewById(R.id.tv_dialplan_item_digitmap);
                String mDigitMap = tv_digit.getText().toString();
                List<Object> mList = mMapValue.get(mDigitMap);
                // Appends the Number as index 9 so showAddDialog can fill the digit map field and
                // locate the slot. The list is the same object held in mMapValue, so the append
                // lands in the stored entry.
                mList.add(mDigitMap);
                showAddDialog(DIAL_MODIFY, mList);
            }
        });
        return view;
    }

    /**
     * get value from config and store them to map
     */
    private void setConfigValue() {
        mNumberValue = new ArrayList<String>();
        mMapValue = new HashMap<String, List<Object>>();

        // Items are numbered from 1 up to the count inclusive; with a count of 3, items 1, 2 and 3
        // are read.
        mNum = ConfigManager.getInstance().getIntConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, "Item1 Entry Num");
        for (int i = 1; i <= mNum; i++) {
            getDialPlanConfig(i);
        }
    }

    @Override
    public void onUpdate(String module, String submodule, String item) {
        if (submodule.equals(DIAL_PLAN_LIST)) {
            setConfigValue();
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     *get value from config
     * @param num dial_plan item number
     */
    private void getDialPlanConfig(int num) {
        mListValue = new ArrayList<Object>();

        String number = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "Number");
        int applyToCall = ConfigManager.getInstance().getIntConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "ApplyToCall");
        int matchToSend = ConfigManager.getInstance().getIntConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "MatchToSend");
        int media = ConfigManager.getInstance().getIntConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "Media");
        int line = ConfigManager.getInstance().getIntConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "Line");
        String address = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "address");
        String port = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "port");
        String alias = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "Alias");
        String delLen = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "DelLen");
        String suffix = ConfigManager.getInstance().getStringConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST, ITEM + num + SPACE + "Suffix");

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
        Log.i(TAG, "num=" + num + ",number=" + number + ",applyToCall=" + applyToCall + ",matchToSend=" + matchToSend + ",media=" + media
                + ",line=" + line + ",address=" + address + ",port=" + port + ",alias=" + alias + ",delLen=" + delLen + ",suffix=" + suffix);
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelBtn.setText(R.string.settings_fragment_cancel);
        save.setText(R.string.settings_fragment_save);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ConfigManager.getInstance().removeCallback(this);
    }

    /**
     * mList is null in add mode and is read only in modify mode. There it must carry the ten
     * values described at mListValue, with the Number at index 9.
     */
    private void showAddDialog(final String dialplan, final List<Object> mList) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.call_dialplan_add_option);
        builder.setIcon(android.R.drawable.ic_menu_edit);
        builder.setCancelable(false);
        // A fresh view is inflated for each dialog, so field values never carry over between
        // dialogs.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dial_plan_alert, null);
        final EditText mDigitMap = (EditText) view.findViewById(R.id.et_dialplan_option_digitmap);
        final Spinner mApplyToCall = (Spinner) view.findViewById(R.id.spinner_dialplan_option_applytocall);
        final Spinner mMatchToSend = (Spinner) view.findViewById(R.id.spinner_dialplan_option_matchtosend);
        final Spinner mMedia = (Spinner) view.findViewById(R.id.spinner_dialplan_option_media);
        final Spinner mLine = (Spinner) view.findViewById(R.id.spinner1_dialplan_option_line);
        final EditText mDestination = (EditText) view.findViewById(R.id.et_dialplan_option_destination);
        final EditText mPort = (EditText) view.findViewById(R.id.et_dialplan_option_port);
        final Spinner mAlias = (Spinner) view.findViewById(R.id.spinner_dialplan_option_alias);
        final EditText mNumber = (EditText) view.findViewById(R.id.et_dialplan_option_number);
        final EditText mLength = (EditText) view.findViewById(R.id.et_dialplan_option_length);
        final EditText mSuffix = (EditText) view.findViewById(R.id.et_dialplan_option_suffix);

        // Each listener copies its spinner's position into a fragment field. Those fields, not the
        // spinners, supply the values onClickSaveConfig saves.
        mApplyToCall.setOnItemSelectedListener(new ApplyToCallSpinnerSelectedListener());
        mMatchToSend.setOnItemSelectedListener(new MatchToSendSpinnerSelectedListener());
        mMedia.setOnItemSelectedListener(new MediaSpinnerSelectedListener());
        mLine.setOnItemSelectedListener(new LineSpinnerSelectedListener());
        mAlias.setOnItemSelectedListener(new AliasSpinnerSelectedListener());

        if (dialplan.equals(DIAL_MODIFY)) {
            builder.setTitle(R.string.call_dialplan_modify_option);
            builder.setIcon(android.R.drawable.ic_menu_edit);

            // Index 9 is the Number appended by the item click handler.
            mDigitMap.setText(mList.get(9).toString());
            mApplyToCall.setSelection(Integer.parseInt(mList.get(0).toString()));
            mMatchToSend.setSelection(Integer.parseInt(mList.get(1).toString()));
            mMedia.setSelection(Integer.parseInt(mList.get(2).toString()));
            // A stored line of -1 (own address) is the spinner's last position.
            int line = Integer.parseInt(mList.get(3).toString());
            mLine.setSelection(line == -1 ? mLine.getCount() - 1 : line);
            mDestination.setText(mList.get(4).toString());

            mPort.setText(mList.get(5).toString());
            String mAliasStr = mList.get(6).toString();

            // The stored alias is a sign followed by a number. The sign picks the spinner position
            // and is stripped from the text: "+86" gives position 2 and number "86". Checks run in
            // the order +, -, *, =, so the first sign found anywhere in the string wins.
            int position = 0;
            if (mAliasStr.contains("+")) {
                position = 2;
                mAliasStr = mAliasStr.substring(1, mAliasStr.length());
            } else if (mAliasStr.contains("-")) {
                position = 3;
                mAliasStr = mAliasStr.substring(1, mAliasStr.length());
            } else if (mAliasStr.contains("*")) {
                position = 4;
                mAliasStr = mAliasStr.substring(1, mAliasStr.length());
            } else if (mAliasStr.contains("=")) {
                position = 1;
                mAliasStr = mAliasStr.substring(1, mAliasStr.length());
            } else if (mAliasStr.contains("")) {
                position = 0;
            }
            mAlias.setSelection(position);
            mNumber.setText(mAliasStr);
            mLength.setText(mList.get(7).toString());
            mSuffix.setText(mList.get(8).toString());
        } else {
            builder.setTitle(R.string.call_dialplan_add_option);
            builder.setIcon(android.R.drawable.ic_menu_add);
        }
        builder.setView(view);

        builder.setPositiveButton(R.string.settings_fragment_save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Text fields are copied at the moment Save is pressed. The spinner values were
                // already recorded by their listeners.
                mDigitMapStr = mDigitMap.getText().toString();
                mAddressStr = mDestination.getText().toString();
                mNumberStr = mNumber.getText().toString();
                mPortStr = mPort.getText().toString();
                mLengStr = mLength.getText().toString();
                mSuffixStr = mSuffix.getText().toString();
                // In modify mode the target slot is found from the entry's digit map as it was
                // opened (index 9), so an edited digit map still saves to its own slot, plus one
                // because items are 1-based. For example, the third Number in mNumberValue saves
                // to Item3.
                if (dialplan.equals(DIAL_MODIFY)) {
                    Log.i(TAG, "*****index=" + (mNumberValue.indexOf(mList.get(9)) + 1));
                    onClickSaveConfig(mNumberValue.indexOf(mList.get(9)) + 1);
                } else {
                    // A new entry goes one past the current count. With three entries in
                    // mNumberValue it is written as Item4.
                    onClickSaveConfig(mNumberValue.size() + 1);
                }

                // Persists the config after the keys are written; setConfigValue then rebuilds the
                // collections from the stored values.
                ConfigManager.getInstance().saveConfig(true);
                mListViewAdapter.notifyDataSetChanged();
                setConfigValue();
            }

        });

        builder.setNegativeButton(R.string.settings_fragment_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();

    }

    /**
     *Save the value to config
     * @param num dial_plan item number
     */
    private void onClickSaveConfig(int num) {
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "Number", mDigitMapStr);
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "ApplyToCall", mCallSpinnerValue);
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "MatchToSend", mMatchSendSpinnerValue);
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "Media", mMediaSpinnerValue);
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "Line", mLineSpinnerValue);
        // Empty address, port and delete-length fields are stored as fixed default strings rather
        // than as empty strings.
        if (mAddressStr.equals("")) {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "address", "0.0.0.0");
        } else {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "address", mAddressStr);
        }
        if (mPortStr.equals("")) {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "port", "0");
        } else {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "port", mPortStr);
        }
        // For "=", "+" and "*", the number field is joined after the sign: "+" and "86" are stored
        // as "+86". "-" and "" are stored alone. The field itself keeps the joined result.
        if (mAliasSpinnerValue.equals("=") || mAliasSpinnerValue.equals("+") || mAliasSpinnerValue.equals("*")) {
            mAliasSpinnerValue += mNumberStr;
        }
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "Alias", mAliasSpinnerValue);
        if (mLengStr.equals("")) {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "DelLen", "0");
        } else {
            ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                    ITEM + num + SPACE + "DelLen", mLengStr);
        }
        ConfigManager.getInstance().setConfig(TELE_CONFIG_MODULE, DIAL_PLAN_LIST,
                ITEM + num + SPACE + "Suffix", mSuffixStr);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_button_cancel) {
            if (mTag == 1) {
                // Back from the list swaps in CallDialplanSettings in the same container. It
                // relabels the buttons and sets mTag to 0, so the next cancel finishes the
                // activity and the next save goes to that fragment.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                mCallDialPlan = new CallDialplanSettings();
                ft.hide(this);
                ft.replace(R.id.settings_fragment, mCallDialPlan);
                ft.show(mCallDialPlan);
                ft.commit();
                cancelBtn.setText(R.string.settings_fragment_cancel);
                save.setText(R.string.settings_fragment_save);
                mTag = 0;
                cancelBtn.setOnClickListener(this);
                save.setOnClickListener(this);
            } else {
                // In mode 0, cancel closes the whole settings activity.
                mContext.finish();
            }
        } else if (v.getId() == R.id.settings_button_save) {
            if (mTag == 1) {
                // In list mode, the save button acts as "add" and opens an empty dialog.
                showAddDialog(DIAL_ADD, null);
            } else {
                // mCallDialPlan is set only on the back path above, which is also the only place
                // mTag becomes 0.
                mCallDialPlan.save();
            }
        }
    }

    /**
     * Positions 0 and 1 map to themselves, and every later position maps to 2.
     */
    class ApplyToCallSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                mCallSpinnerValue = 0;
            } else if (position == 1) {
                mCallSpinnerValue = 1;
            } else {
                mCallSpinnerValue = 2;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Position 0 stores 0, and any other position stores 1.
     */
    class MatchToSendSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                mMatchSendSpinnerValue = 0;
            } else {
                mMatchSendSpinnerValue = 1;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    class MediaSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                mMediaSpinnerValue = 0;
            } else if (position == 1) {
                mMediaSpinnerValue = 1;
            } else {
                mMediaSpinnerValue = 2;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Positions 0 to 4 map to themselves, and any later position maps to -1, which the list shows
     * as an explicit address and port.
     */
    class LineSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                mLineSpinnerValue = 0;
            } else if (position == 1) {
                mLineSpinnerValue = 1;
            } else if (position == 2) {
                mLineSpinnerValue = 2;
            } else if (position == 3) {
                mLineSpinnerValue = 3;
            } else if (position == 4) {
                mLineSpinnerValue = 4;
            } else {
                mLineSpinnerValue = -1;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Positions map to the sign written before the alias number. A position beyond 4 leaves the
     * previous value unchanged.
     */
    class AliasSpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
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
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Rows are drawn straight from the fragment's collections. The adapter keeps no copy, so every
     * reload is visible on the next notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {

            // After setConfigValue, mNumberValue holds exactly mNum entries, so positions 0 to
            // mNum - 1 are valid in getView.
            return mNum;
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
            // A recycled row keeps its views, and every text below is reset, so values never leak
            // between rows.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.dial_plan_listview_item, null);
            }

            TextView mDigitMap = (TextView) convertView.findViewById(R.id.tv_dialplan_item_digitmap);
            TextView mCall = (TextView) convertView.findViewById(R.id.tv_dialplan_item_call);
            TextView mMatchToSend = (TextView) convertView.findViewById(R.id.tv_dialplan_item_send);
            TextView mLine = (TextView) convertView.findViewById(R.id.tv_dialplan_item_line);
            TextView mAliasType = (TextView) convertView.findViewById(R.id.tv_dialplan_item_alias);
            TextView mSuffix = (TextView) convertView.findViewById(R.id.tv_dialplan_item_suffix);
            TextView mMedia = (TextView) convertView.findViewById(R.id.tv_dialplan_item_media);

            // Position to Number to value list; row 0 shows config item 1.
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

            // Stored codes become labels: 0 is "Out", 1 is "In", and anything else is "Both".
            if (mCallStr.equals("0")) {
                mCallStr = "Out";
            } else if (mCallStr.equals("1")) {
                mCallStr = "In";
            } else {
                mCallStr = "Both";
            }

            if (mMatchToSendStr.equals("0")) {
                mMatchToSendStr = "No";
            } else {
                mMatchToSendStr = "Yes";
            }

            // Line codes 0 to 4 get fixed labels. -1 shows the stored address and port, for
            // example "SIP(host:5060)". Other values are shown as the raw code.
            if (mLineStr.equals("0")) {
                mLineStr = "Default";
            } else if (mLineStr.equals("1")) {
                mLineStr = "SIP1";
            } else if (mLineStr.equals("2")) {
                mLineStr = "SIP2";
            } else if (mLineStr.equals("3")) {
                mLineStr = "SIP3";
            } else if (mLineStr.equals("4")) {
                mLineStr = "SIP4";
            } else if (mLineStr.equals("-1")) {
                mLineStr = "SIP(" + mAddressStr + ":" + mPortStr + ")";
            }

            // Alias display examples: "+86" becomes "add:86"; "-" with DelLen 3 becomes "del(3)";
            // "*5" with DelLen 2 becomes "rep:5(2)". "=" aliases and those without a sign are
            // shown unchanged.
            if (mAliasTypeStr.contains("+")) {
                mAliasTypeStr = mAliasTypeStr.replace("+", "add:");
            } else if (mAliasTypeStr.contains("-")) {
                mAliasTypeStr = "del" + "(" + mDelLenStr + ")";
            } else if (mAliasTypeStr.contains("*")) {
                mAliasTypeStr = mAliasTypeStr.replace("*", "rep:") + "(" + mDelLenStr + ")";
            }

            // Media codes 0 to 2 get labels; any other code is shown as the raw number.
            if (mMediaStr.equals("0")) {
                mMediaStr = "Default";
            } else if (mMediaStr.equals("1")) {
                mMediaStr = "Audio";
            } else if (mMediaStr.equals("2")) {
                mMediaStr = "Video";
            }

            mCall.setText(mCallStr);
            mMatchToSend.setText(mMatchToSendStr);
            mLine.setText(mLineStr);
            mAliasType.setText(mAliasTypeStr);
            mSuffix.setText(mSuffixStr);
            mMedia.setText(mMediaStr);
            Log.i(TAG, "mDigitMap=" + mNumber + "," + "mCall=" + mList.get(0).toString() + "," + "mMatchToSend=" + mList.get(1).toString() + "," + "mLine="
                    + mList.get(3).toString() + "," + "mAliasType=" + mList.get(6).toString() + "," + "mSuffix=" + mList.get(8).toString() + "," + "mMedia="
                    + mList.get(2).toString());
            return convertView;
        }

    }
}
