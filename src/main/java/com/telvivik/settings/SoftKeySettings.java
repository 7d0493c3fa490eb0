/*
 * Lets the user pick, order and save the soft keys shown on each call screen, plus a global
 * soft-key mode, all stored in ConfigManager under "SCREEN KEY CONFIG MODULE". Choosing a screen
 * in one spinner loads that screen's stored key string into the selected list, and fills the
 * available list with the screen's resource keys not already chosen. List clicks record one armed
 * item and its position, and the move buttons then shift it between the lists or up and down
 * inside the selected list. Save turns the selected labels back into a ";"-joined config string
 * and writes it with the mode, showing a short progress dialog.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.GlobalConfig;
import com.telvivik.settings.adapter.SelectedAdapter;
import com.telvivik.settings.adapter.UnSelectedAdapter;
import com.telvivik.settings.screen.SoftKeyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SoftKeySettings extends Fragment implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Screen ids are spinner positions; onItemSelected and setSoftkeyScreenPosition must map each
     * id to the same config key, and onItemSelected also pairs it with its string array.
     */
    private static final int SOFTKEY_SCREEN_ALERTING = 9;
    private static final int SOFTKEY_SCREEN_CONFERENCEDIALER = 10;
    private static final int SOFTKEY_SCREEN_CONFERENCE = 1;
    private static final int SOFTKEY_SCREEN_DIALERCALL = 0;
    private static final int SOFTKEY_SCREEN_DIALERCFWD = 2;
    private static final int SOFTKEY_SCREEN_DIALERPRE = 4;
    private static final int SOFTKEY_SCREEN_DIALERXFER = 8;
    private static final int SOFTKEY_SCREEN_ENDING = 3;
    private static final int SOFTKEY_SCREEN_RINGING = 5;
    private static final int SOFTKEY_SCREEN_TALKING = 6;
    private static final int SOFTKEY_SCREEN_XALERTING = 7;
    private static final String TAG = "SoftKeyFragment";

    /**
     * Set when a click in the available list armed an item for moveRight; only one of this and
     * mIsSelectedChecked is true after any click.
     */
    private boolean mIsUnSelectedChecked = false;
    private boolean mIsSelectedChecked = false;
    private Button mBtnSave;
    private Button mBtnCancel;
    /**
     * Full candidate set for the current screen, with the video key removed when video is
     * unsupported; the available list is this minus the selected keys.
     */
    private String[] mUnselectedSoftkeysValue;
    private List<String> mListUnselectedSoftkeysValue;
    private List<String> mListSelectedSoftkeysValue;
    private SelectedAdapter mSelectedAdapter;
    private UnSelectedAdapter mUnselectedAdapter;
    private Spinner mSpSoftkeyMode;
    private Spinner mSpSoftkeyScreen;
    /**
     * Index and label of the last clicked row, used by every move button.
     */
    private int mMovePosion;
    private int mModeValue;
    private ListView mLvSelectedSoftkeys;
    private ListView mLvUnSelectedSoftkeys;
    private String mMoveSelectedValue;
    /**
     * Delay in milliseconds before mSavedTask closes the saving dialog.
     */
    private static final long CONFIG_TIME_TO_SAVE = 800;
    private ProgressDialog mSavingDialog;
    private Handler mHandler = new Handler();

    /**
     * True when video is unsupported, which makes updateUnselectedSoftkeysAdapter drop the video
     * key from the candidates.
     */
    private static boolean hideVideoInfo() {
        return GlobalConfig.supportVideo() ? false : true;
    }

    /**
     * Runs CONFIG_TIME_TO_SAVE after a save: closes the dialog and disables Save until a new edit
     * enables it again.
     */
    private Runnable mSavedTask = new Runnable() {

        @Override
        public void run() {
            if (mSavingDialog != null && mSavingDialog.isShowing()) {
                mSavingDialog.dismiss();
                mSavingDialog = null;
                mBtnSave.setEnabled(false);
            }
        }
    };
    private boolean mIsSelectedSimple = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.softkey_settings, container, false);
        // Save and Cancel live in the host activity layout, so they are looked up through
        // getActivity() rather than the inflated view.
        mBtnSave = (Button) getActivity().findViewById(R.id.settings_button_save);
        mBtnCancel = (Button) getActivity().findViewById(R.id.settings_button_cancel);
        mBtnCancel.setBackground(getResources().getDrawable(R.drawable.cancel_button_background));
        mBtnSave.setVisibility(View.VISIBLE);
        mBtnSave.setOnClickListener(this);
        mSpSoftkeyScreen = (Spinner) view.findViewById(R.id.softkeySpinnerScreen);
        mSpSoftkeyScreen.setOnItemSelectedListener(this);

        mSpSoftkeyMode = (Spinner) view.findViewById(R.id.softkeySpinnerMode);
        mSpSoftkeyMode.setOnItemSelectedListener(this);
        // Preselects the stored mode; the resulting mode-branch callback sets mModeValue to it, so
        // Save stays off until the user picks another mode.
        mSpSoftkeyMode.setSelection(getDefaultSelectedMode());
        mLvUnSelectedSoftkeys = (ListView) view.findViewById(R.id.unselectedSoftkeys);
        mLvUnSelectedSoftkeys.setOnItemClickListener(this);
        mLvSelectedSoftkeys = (ListView) view.findViewById(R.id.selectedSoftkeys);
        mLvSelectedSoftkeys.setOnItemClickListener(this);
        view.findViewById(R.id.moveLeft).setOnClickListener(this);
        view.findViewById(R.id.moveRight).setOnClickListener(this);
        view.findViewById(R.id.moveUp).setOnClickListener(this);
        view.findViewById(R.id.moveDown).setOnClickListener(this);
        // Must run after the list views are found, because it attaches the adapters to them.
        initDefaultData();
        return view;
    }

    /**
     * Builds the two lists and their adapters; the available list starts empty and is filled when
     * a screen is selected. The selected adapter gets the list returned by setStringTokenizer,
     * which is mListSelectedSoftkeysValue itself.
     */
    private void initDefaultData() {
        mListSelectedSoftkeysValue = new ArrayList<String>();
        mListUnselectedSoftkeysValue = new ArrayList<String>();
        mUnselectedSoftkeysValue = getResources().getStringArray(R.array.Talking);
        mUnselectedAdapter = new UnSelectedAdapter(getActivity(), mListUnselectedSoftkeysValue);
        mLvUnSelectedSoftkeys.setAdapter(mUnselectedAdapter);
        // mSelectedAdapter is still null during this call, so setStringTokenizer skips its adapter
        // calls here.
        mSelectedAdapter = new SelectedAdapter(getActivity(), setStringTokenizer(getDefaultSelectedValue("Talking Softkey")));
        mLvSelectedSoftkeys.setAdapter(mSelectedAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the screen spinner back to the dialer-call entry on each resume; the screen branch
        // of onItemSelected is what rebuilds both lists for a screen.
        mSpSoftkeyScreen.setSelection(SOFTKEY_SCREEN_DIALERCALL);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembers the clicked label and row so a later move button knows what to move.
        mMoveSelectedValue = ((TextView) view).getText().toString();
        mMovePosion = position;
        switch (parent.getId()) {
            // Clicking one side clears the other side's highlight and flag, so a move button acts
            // on only one armed item. The adapter's boolean result becomes the flag that lets the
            // move buttons run.
            case R.id.unselectedSoftkeys:
                mSelectedAdapter.setAllSelectedFalse();
                mIsSelectedChecked = false;
                mIsUnSelectedChecked = mUnselectedAdapter.moveLRItem(position);
                break;
            case R.id.selectedSoftkeys:
                mUnselectedAdapter.setAllUnSelectedFalse();
                mIsUnSelectedChecked = false;
                mIsSelectedChecked = mSelectedAdapter.moveItem(position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemSelected>>>position = " + position);
        switch (parent.getId()) {
            case R.id.softkeySpinnerMode:
                mModeValue = position;
                // A new mode alone is worth saving.
                if (position != getDefaultSelectedMode()) {
                    mBtnSave.setEnabled(true);
                }
                break;
            case R.id.softkeySpinnerScreen:
                // Changing screens rebuilds both lists from stored config, so unsaved list edits
                // on the old screen are dropped and Save is disabled; mModeValue is kept.
                mSelectedAdapter.setAllSelectedFalse();
                mBtnSave.setEnabled(false);
                switch (position) {
                    case SOFTKEY_SCREEN_DIALERCALL:
                        updateUnselectedSoftkeysAdapter(R.array.Call_dialer, "DialerCall Softkey");
                        break;
                    case SOFTKEY_SCREEN_CONFERENCE:
                        updateUnselectedSoftkeysAdapter(R.array.Conference, "Conference Softkey");
                        break;
                    case SOFTKEY_SCREEN_DIALERCFWD:
                        updateUnselectedSoftkeysAdapter(R.array.Forward_dialer, "DialerCfwd Softkey");
                        break;
                    case SOFTKEY_SCREEN_ENDING:
                        updateUnselectedSoftkeysAdapter(R.array.Ending, "Ending Softkey");
                        break;
                    case SOFTKEY_SCREEN_DIALERPRE:
                        updateUnselectedSoftkeysAdapter(R.array.Predictive_dialer, "DialerPre Softkey");
                        break;
                    case SOFTKEY_SCREEN_RINGING:
                        updateUnselectedSoftkeysAdapter(R.array.Ringing, "Ringing Softkey");
                        break;
                    case SOFTKEY_SCREEN_TALKING:
                        updateUnselectedSoftkeysAdapter(R.array.Talking, "Talking Softkey");
                        break;
                    case SOFTKEY_SCREEN_XALERTING:
                        updateUnselectedSoftkeysAdapter(R.array.Transfer_alerting, "XAlerting Softkey");
                        break;
                    case SOFTKEY_SCREEN_DIALERXFER:
                        updateUnselectedSoftkeysAdapter(R.array.Transfer_dialer, "DialerXfer Softkey");
                        break;
                    case SOFTKEY_SCREEN_ALERTING:
                        updateUnselectedSoftkeysAdapter(R.array.Alerting, "Alerting Softkey");
                        break;
                    case SOFTKEY_SCREEN_CONFERENCEDIALER:
                        updateUnselectedSoftkeysAdapter(R.array.Conference_dialer, "DialerConf Softkey");
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Loads candidates from arrayId, reloads the selected list from the config key selectedItem,
     * then keeps only candidates absent from it. Example: candidates {A,B,C,D} and stored "B;D;"
     * give selected [B,D] and available [A,C].
     */
    private void updateUnselectedSoftkeysAdapter(int arrayId, String selectedItem) {
        boolean isSample = false;
        mListUnselectedSoftkeysValue.clear();

        if (hideVideoInfo()) {
            String[] arrays = getResources().getStringArray(arrayId);
            boolean isVideo = false;
            int i = 0;
            for (i = 0; i < arrays.length; i++) {
                // The loop only detects whether the video key occurs, to size the copy one
                // shorter.
                if (arrays[i].equals(getResources().getString(R.string.softkey_video))) {
                    isVideo = true;
                    break;
                }
            }

            if (isVideo) {
                mUnselectedSoftkeysValue = new String[arrays.length - 1];
            } else {
                mUnselectedSoftkeysValue = new String[arrays.length];
            }
            i = 0;
            // Copies every candidate except the video key, keeping their order.
            for (String s : arrays) {
                if (!s.equals(getResources().getString(R.string.softkey_video))) {
                    mUnselectedSoftkeysValue[i] = s;
                    i++;
                }
            }
        } else {
            mUnselectedSoftkeysValue = getResources().getStringArray(arrayId);
        }

        // Refills mListSelectedSoftkeysValue for the new screen; its return value is not needed
        // because that field is read below.
        setStringTokenizer(getDefaultSelectedValue(selectedItem));
        for (int i = 0; i < mUnselectedSoftkeysValue.length; i++) {
            for (int j = 0; j < mListSelectedSoftkeysValue.size(); j++) {
                if (TextUtils.equals(mUnselectedSoftkeysValue[i], mListSelectedSoftkeysValue.get(j))) {
                    isSample = true;
                    break;
                }
            }
            // Matching is exact string equality between resource labels and the labels produced by
            // SoftKeyManager.getASSoftKeyValue.
            if (!isSample) {
                mListUnselectedSoftkeysValue.add(mUnselectedSoftkeysValue[i]);
                mUnselectedAdapter.setListUnselected();
            }
            // Reset per candidate so one match does not hide later candidates.
            isSample = false;
        }
        mUnselectedAdapter.notifyDataSetChanged();
    }

    private int getDefaultSelectedMode() {
        int mode = ConfigManager.getInstance().getIntConfig("SCREEN KEY CONFIG MODULE", null, "Softkey Mode");
        return mode;
    }

    private void setDefaultSelectedMode(int mode) {
        ConfigManager.getInstance().setConfig("SCREEN KEY CONFIG MODULE", null,
                "Softkey Mode", mode);
    }

    /**
     * Strips every "none;" placeholder, so "A;none;B;" becomes "A;B;"; a "none" without a trailing
     * ";" is left for setStringTokenizer to skip.
     */
    private String getDefaultSelectedValue(String item) {
        String seleceValue = ConfigManager.getInstance().getStringConfig("SCREEN KEY CONFIG MODULE", null, item);
        seleceValue = seleceValue.replace("none;", "");
        return seleceValue;
    }

    /**
     * Writes only the parts that changed: the key string and/or the mode. The stored string is
     * compared with value plus ";" since the built value has no trailing separator; if both match,
     * it returns with no save and no dialog.
     */
    private void setDefaultSelectedValue(String item, String value) {
        String oldValue = getDefaultSelectedValue(item);
        int oldModeValue = getDefaultSelectedMode();
        if (oldValue.equals(value.concat(";")) && oldModeValue == mModeValue) {
            return;
        }
        if (!oldValue.equals(value.concat(";"))) {
            ConfigManager.getInstance().setConfig("SCREEN KEY CONFIG MODULE", null, item, value);
        }
        if (oldModeValue != mModeValue) {
            setDefaultSelectedMode(mModeValue);
        }
        // Any change is flushed with saveConfig(true) before the non-cancelable dialog appears;
        // mSavedTask then closes it and disables Save.
        ConfigManager.getInstance().saveConfig(true);
        mSavingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.settings_progress_dialog_save), true, false);
        mHandler.postDelayed(mSavedTask, CONFIG_TIME_TO_SAVE);
    }

    /**
     * Maps the screen position to its config key, then serializes the selected list; an unknown
     * position leaves the key as "".
     */
    private void setSoftkeyScreenPosition(int position) {
        String configValue = "";
        switch (position) {
            case SOFTKEY_SCREEN_DIALERCALL:
                configValue = "DialerCall Softkey";
                break;

            case SOFTKEY_SCREEN_CONFERENCE:
                configValue = "Conference Softkey";
                break;

            case SOFTKEY_SCREEN_DIALERCFWD:
                configValue = "DialerCfwd Softkey";
                break;

            case SOFTKEY_SCREEN_ENDING:
                configValue = "Ending Softkey";
                break;

            case SOFTKEY_SCREEN_DIALERPRE:
                configValue = "DialerPre Softkey";
                break;

            case SOFTKEY_SCREEN_RINGING:
                configValue = "Ringing Softkey";
                break;

            case SOFTKEY_SCREEN_TALKING:
                configValue = "Talking Softkey";
                break;

            case SOFTKEY_SCREEN_XALERTING:
                configValue = "XAlerting Softkey";
                break;

            case SOFTKEY_SCREEN_DIALERXFER:
                configValue = "DialerXfer Softkey";
                break;

            case SOFTKEY_SCREEN_ALERTING:
                configValue = "Alerting Softkey";
                break;

            case SOFTKEY_SCREEN_CONFERENCEDIALER:
                configValue = "DialerConf Softkey";
                break;

            default:
                break;
        }
        String value = "";

        // Drops only trailing "none" entries, walking back from the end: [A, none, B, none, none]
        // becomes [A, none, B], keeping none spacers between keys.
        for (int i = mListSelectedSoftkeysValue.size() - 1; i >= 0; i--) {
            if (mListSelectedSoftkeysValue.get(i).equals(getString(R.string.softkey_none))) {
                mListSelectedSoftkeysValue.remove(i);
            } else {
                break;
            }
        }

        // Refreshes the selected list so the trimmed entries disappear on screen.
        mSelectedAdapter.notifyDataSetChanged();

        // Each display label is mapped to a SoftKey and back to its config form, joined with ";"
        // and with no separator after the last, so two entries give "x;y".
        for (int i = 0; i < mListSelectedSoftkeysValue.size(); i++) {
            SoftKeyManager.SoftKey softkey = SoftKeyManager.getSoftKeyFromValue(getActivity(), mListSelectedSoftkeysValue.get(i));
            if (i == (mListSelectedSoftkeysValue.size() - 1)) {
                value = value.concat(SoftKeyManager.setASSoftKeyValue(getActivity(), softkey));
            } else {
                value = value.concat(SoftKeyManager.setASSoftKeyValue(getActivity(), softkey)).concat(";");
            }
        }
        setDefaultSelectedValue(configValue, value);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_button_save:
                setSoftkeyScreenPosition(mSpSoftkeyScreen.getSelectedItemPosition());
                break;
            case R.id.moveRight:
                // Appends the armed label to the end of the selected list. The none entry stays in
                // the available list, so it can be added many times as a spacer.
                if (mIsUnSelectedChecked) {
                    mListSelectedSoftkeysValue.add(mMoveSelectedValue);
                    if(!mMoveSelectedValue.equals(getString(R.string.softkey_none))){
                        mListUnselectedSoftkeysValue.remove(mMovePosion);
                    }
                    mSelectedAdapter.setListselected();
                    mSelectedAdapter.notifyDataSetChanged();
                    mUnselectedAdapter.setAllUnSelectedFalse();
                    mUnselectedAdapter.notifyDataSetChanged();
                    mIsUnSelectedChecked = false;
                    mBtnSave.setEnabled(true);
                }
                break;
            case R.id.moveLeft:
                // Removes the armed row by index; its label returns to the available list unless
                // it is none, which is never removed from there.
                if (mIsSelectedChecked) {
                    if (!mMoveSelectedValue.equals(getString(R.string.softkey_none))) {
                        mListUnselectedSoftkeysValue.add(mMoveSelectedValue);
                    }
                    mListSelectedSoftkeysValue.remove(mMovePosion);
                    mSelectedAdapter.setAllSelectedFalse();
                    mSelectedAdapter.notifyDataSetChanged();
                    mUnselectedAdapter.setListUnselected();
                    mUnselectedAdapter.notifyDataSetChanged();
                    mIsSelectedChecked = false;
                    mBtnSave.setEnabled(true);
                }
                break;

            case R.id.moveUp:
                // Requires an armed selected item that is not already first. Remove plus insert at
                // index-1 swaps it with its upper neighbour; re-arming at the new index and
                // updating mMovePosion lets repeated presses keep moving the same item.
                if (mIsSelectedChecked) {
                    if (mListSelectedSoftkeysValue.size() > 1) {
                        if (mMovePosion > 0) {
                            mListSelectedSoftkeysValue.remove(mMovePosion);
                            mListSelectedSoftkeysValue.add(mMovePosion - 1, mMoveSelectedValue);
                            mSelectedAdapter.setAllSelectedFalse();
                            mIsSelectedChecked = mSelectedAdapter.moveItem(mMovePosion - 1);
                            mMovePosion = mMovePosion - 1;
                            // Scrolls the list so the moved item stays visible.
                            mLvSelectedSoftkeys.setSelection(mMovePosion);
                            mBtnSave.setEnabled(true);
                        }
                    }
                }
                break;

            case R.id.moveDown:
                // Mirror of moveUp: the item must not be last. Example: in [A,B,C] with B at 1, it
                // is removed and reinserted at 2, giving [A,C,B] and mMovePosion 2.
                if (mIsSelectedChecked) {
                    if (mListSelectedSoftkeysValue.size() > 1) {
                        if (mMovePosion < (mListSelectedSoftkeysValue.size() - 1)) {
                            mListSelectedSoftkeysValue.remove(mMovePosion);
                            mListSelectedSoftkeysValue.add(mMovePosion + 1, mMoveSelectedValue);
                            mSelectedAdapter.setAllSelectedFalse();
                            mIsSelectedChecked = mSelectedAdapter.moveItem(mMovePosion + 1);
                            mMovePosion = mMovePosion + 1;
                            mLvSelectedSoftkeys.setSelection(mMovePosion);
                            mBtnSave.setEnabled(true);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Clears and refills mListSelectedSoftkeysValue from a ";"-separated config string and returns
     * that same list. Each token is turned into its display label through SoftKeyManager; an empty
     * string yields an empty list.
     */
    private List<String> setStringTokenizer(String sValue) {
        mListSelectedSoftkeysValue.clear();
        StringTokenizer st = new StringTokenizer(sValue, ";");
        while (st.hasMoreTokens()) {
            String nextStr = st.nextToken();

            // Skips "none" tokens not already removed by getDefaultSelectedValue, such as a final
            // "none" with no ";" after it.
            if (!"none".equals(nextStr)) {
                SoftKeyManager.SoftKey softkey = SoftKeyManager.getSoftKeyFromValue(getActivity(), nextStr);
                mListSelectedSoftkeysValue.add(SoftKeyManager.getASSoftKeyValue(getActivity(), softkey));
                if (mSelectedAdapter != null) {
                    mSelectedAdapter.setListselected();
                }
            }
        }
        // Null only on the first call from initDefaultData, before the selected adapter exists.
        if (mSelectedAdapter != null) {
            mSelectedAdapter.notifyDataSetChanged();
        }
        return mListSelectedSoftkeysValue;
    }
}
