/*
 * Shows and edits Bluetooth settings kept by ConfigManager under "EUI CONFIG MODULE" / "BT
 * Config", and lists the headsets that BluetoothManager reports. The fragment registers for scan
 * and info callbacks in onCreate and unregisters in onDestroy. Each callback rebuilds the two
 * headset lists through updateAvailableDevList or refreshes the host SettingsActivity's scan
 * action button. The checkboxes and the name field are compared with the stored config to enable
 * the host's save button, and saving writes back only the items that differ before persisting.
 * Tapping an owned headset opens dialogs to connect or disconnect it and to save or delete its
 * stored entry.
 */
package com.telvivik.settings;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.bluetooth.BluetoothManager;
import com.telvivik.bluetooth.BtHeadsetInfo;
import com.telvivik.bluetooth.BtLocalDeviceInfo;
import com.telvivik.config.Config;
import com.telvivik.config.ConfigManager;
import com.telvivik.settings.screen.SettingsActivity;

import java.util.ArrayList;

/**
 * The callbacks from BluetoothManager use the views assigned in onViewCreated. Both the callbacks
 * and the helpers cast getActivity() to SettingsActivity, so the fragment must be hosted by that
 * activity.
 */
public class BluetoothSettings extends Fragment
        implements BluetoothManager.BluetoothScanListener,
        BluetoothManager.BluetoothInfoChangedListener {
    private static final String TAG = "BluetoothSettings";


    private TextView mUsbDongleStateView;
    private CheckBox mEnableSettings;
    private CheckBox mAutoConnectSettings;
    private EditText mDevNameSettings;
    private ListView mOwnDevListView;
    private ListView mAvailableDevListView;
    /**
     * Latest snapshot from getAvailableHeadset(). It may hold null entries, which
     * updateAvailableDevList skips.
     */
    private BtHeadsetInfo[] mAvailableDevs;

    /**
     * Shared click handler for the host's action button. It is installed whenever scanning is
     * allowed; passing null together with false disables the button instead.
     */
    private View.OnClickListener mStartScanListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mBtManager.startScan();
        }
    };
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. It is used
     * only to delay closing the save progress dialog.
     */
    private Handler mHandler = new Handler();

    /**
     * The same singleton is used to add listeners in onCreate and to remove them in onDestroy, so
     * the removal matches the registration.
     */
    private BluetoothManager mBtManager = BluetoothManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager holds these listeners until onDestroy removes them. Without that removal,
        // callbacks would keep reaching a destroyed fragment.
        mBtManager.addScanListener(this);
        mBtManager.addInfoChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_bluetooth_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUsbDongleStateView = (TextView) view.findViewById(R.id.status_bluetooth_usb_dongle);
        mEnableSettings = (CheckBox) view.findViewById(R.id.config_enable_bluetooth);
        mAutoConnectSettings = (CheckBox) view.findViewById(R.id.config_auto_connect);
        mDevNameSettings = (EditText) view.findViewById(R.id.config_bluetooth_name);

        mOwnDevListView = (ListView) view.findViewById(R.id.my_device_list);
        // Each list gets its own adapter instance. updateAvailableDevList and the item click
        // handlers cast getAdapter() back to DeviceListAdapter, so these adapters must stay of
        // that type.
        mOwnDevListView.setAdapter(new DeviceListAdapter());

        mAvailableDevListView = (ListView) view.findViewById(R.id.available_device_list);
        mAvailableDevListView.setAdapter(new DeviceListAdapter());

        // The controls are filled before their change listeners are attached, so these setChecked
        // and setText calls do not trigger updateSaveButton.
        boolean enabled = getBooleanConfig("Enable Bluetooth");
        mEnableSettings.setChecked(enabled);
        boolean autoConnect = getBooleanConfig("Enable Auto Conn Hs");
        mAutoConnectSettings.setChecked(autoConnect);
        String name = getStringConfig("Bt Device Name");
        mDevNameSettings.setText(name);

        // Every change re-runs isSettingsChanged against the stored config. Turning a control back
        // to its stored value therefore disables save again.
        mEnableSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               updateSaveButton();
            }
        });

        mAutoConnectSettings.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSaveButton();
            }
        });

        mDevNameSettings.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
            }
        });

        mOwnDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The own-device list only holds headsets that are connected or saved (see
                // updateAvailableDevList), so this dialog always concerns one of those.
                DeviceListAdapter adapter = (DeviceListAdapter) parent.getAdapter();
                BtHeadsetInfo headset = (BtHeadsetInfo)adapter.getItem(position);
                onOwnHeadsetListItemClicked(headset);
            }
        });

        mAvailableDevListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceListAdapter adapter = (DeviceListAdapter) parent.getAdapter();
                BtHeadsetInfo headset = (BtHeadsetInfo)adapter.getItem(position);

                // A tap in the available list connects straight away, without a dialog.
                mBtManager.connectHeadset(headset);
            }
        });

        //init top bar button.
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        // Save starts disabled because the controls were just loaded from the config and cannot
        // differ yet.
        settingsActivity.setSaveButtonEnabled(false);
        settingsActivity.setSaveButtonShown(true);
        View save = settingsActivity.findViewById(R.id.settings_button_save);
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doSaveConfigs();
            }
        });

        // A null local device info is treated the same as an unplugged dongle.
        BtLocalDeviceInfo deviceInfo = mBtManager.getLocalDeviceInfo();
        BtLocalDeviceInfo.State state = BtLocalDeviceInfo.State.UNPLUGGED;
        if (deviceInfo != null) {
            state = deviceInfo.getState();
        }

        updateViewByLocalState(state);

        updateAvailableDevList();

        // A scan starts automatically only in the UP state. DISABLED and DOWN just enable the
        // manual scan button.
        if (state == BtLocalDeviceInfo.State.UP) {
            mBtManager.startScan();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBtManager.removeScanListener(this);
        mBtManager.removeInfoChangedListener(this);
    }

    /**
     * Reads the stored values first, so each setting is written only when its control differs. A
     * single saveConfig(true) then persists everything. The progress dialog is indeterminate and
     * cannot be cancelled. After 1000 ms, updateSaveButton runs again; since stored and shown
     * values now match, save becomes disabled, and then the dialog is dismissed.
     */
    private void doSaveConfigs() {
        boolean enabled = getBooleanConfig("Enable Bluetooth");
        boolean autoConnect = getBooleanConfig("Enable Auto Conn Hs");
        String name = getStringConfig("Bt Device Name");

        if (enabled != mEnableSettings.isChecked()) {
            setBooleanConfig("Enable Bluetooth",
                    mEnableSettings.isChecked());
        }

        if (autoConnect != mAutoConnectSettings.isChecked()) {
            setBooleanConfig("Enable Auto Conn Hs",
                    mAutoConnectSettings.isChecked());
        }

        // TextUtils.equals compares character content, so a stored String can be matched against
        // the field's Editable. A null stored name never equals the field's text, even when the
        // field is empty.
        if(!TextUtils.equals(name, mDevNameSettings.getText())) {
            setStringConfig("Bt Device Name",
                    mDevNameSettings.getText().toString());
        }

        ConfigManager.getInstance().saveConfig(true);

        final ProgressDialog savingDialog = ProgressDialog.show(getActivity(), null,
                getString(R.string.settings_progress_dialog_save), true, false);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                updateSaveButton();
                savingDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Called from control listeners and after saving. The save button's enabled state always
     * mirrors isSettingsChanged().
     */
    private void updateSaveButton() {
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        settingsActivity.setSaveButtonEnabled(isSettingsChanged());
    }

    /**
     * DISABLED, DOWN and UP all count as a present dongle and allow manual scanning. Any other
     * state leaves the dongle text as it was and disables the scan button.
     */
    private void updateViewByLocalState(BtLocalDeviceInfo.State state) {
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        switch(state) {

        case UNPLUGGED:
            mUsbDongleStateView.setText(R.string.bluetooth_dongle_state_inactive);
            settingsActivity.setActionButton1(R.string.settings_bluetooth_start_scan, null, false);
            break;

        case DISABLED:
        case DOWN:
        case UP:
            mUsbDongleStateView.setText(R.string.bluetooth_dongle_state_active);
            settingsActivity.setActionButton1(R.string.settings_bluetooth_start_scan,
                    mStartScanListener, true);
            break;

        default:
            settingsActivity.setActionButton1(R.string.settings_bluetooth_start_scan,
                    null, false);
            break;
        }
    }

    /**
     * For example, a stored "Enable Bluetooth" of 0 with its checkbox checked makes this return
     * true, whatever the other two controls show.
     */
    private boolean isSettingsChanged() {
        boolean enabled = getBooleanConfig("Enable Bluetooth");
        boolean autoConnect = getBooleanConfig("Enable Auto Conn Hs");
        String name = getStringConfig("Bt Device Name");

        return enabled != mEnableSettings.isChecked()
                || autoConnect != mAutoConnectSettings.isChecked()
                || !TextUtils.equals(name, mDevNameSettings.getText());
    }

    /**
     * Stored as an int, where any value above zero means true. For example, 1 gives true, while 0
     * or -1 gives false.
     */
    private boolean getBooleanConfig(String item) {
        int flag = ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE",
                "BT Config", item);
        return flag > 0;
    }

    private String getStringConfig(String item) {
        return ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE",
                "BT Config", item);
    }

    /**
     * Writes 1 or 0, which getBooleanConfig reads back as true or false.
     */
    private void setBooleanConfig(String item, boolean value) {
        ConfigManager cm = ConfigManager.getInstance();
        cm.setConfig("EUI CONFIG MODULE", "BT Config",
                item, value ? 1 : 0);
    }

    private void setStringConfig(String item, String value) {
        ConfigManager cm = ConfigManager.getInstance();
        cm.setConfig("EUI CONFIG MODULE", "BT Config",
                item, value);
    }

    @Override
    public void onBtScanStateChanged(BtLocalDeviceInfo.ScanState state) {
        Log.d(TAG, "onBtScanStateChanged: state: " + state);
        SettingsActivity settingsActivity = (SettingsActivity) getActivity();
        switch(state) {
        case SEARCHING:
            settingsActivity.setActionButton1(R.string.settings_bluetooth_start_scan,
                    null, false);
            break;

        default:
            settingsActivity.setActionButton1(R.string.settings_bluetooth_start_scan,
                    mStartScanListener, true);
            break;
        }
    }

    @Override
    public void onBtHeadsetFound(int count) {
        Log.d(TAG, "onBtHeadsetFound: count: " + count);
        updateAvailableDevList();
    }

    @Override
    public void onBtLocalDeviceInfoChanged(BtLocalDeviceInfo dev) {
        Log.d(TAG, "onBtLocalDeviceInfoChanged: state: " + dev.getState());
        updateAvailableDevList();
        updateViewByLocalState(dev.getState());
    }

    @Override
    public void onBtHeadsetInfoChanged(BtHeadsetInfo headset) {
        Log.d(TAG, "onBtHeadsetInfoChanged: state: " + headset.getState());
        updateAvailableDevList();
    }

    /**
     * The negative button toggles the connection: CONNECTED offers disconnect, and any other state
     * offers connect. The positive button offers save for an unsaved headset. For a saved one it
     * offers delete, which clears the single stored "Bt Headset Info" entry and persists at once.
     */
    private void onOwnHeadsetListItemClicked(final BtHeadsetInfo headset) {
        BtHeadsetInfo.State state = headset.getState();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(headset.getName());
        builder.setMessage(headset.getAddress());
        if (BtHeadsetInfo.State.CONNECTED == state) {
            builder.setNegativeButton(R.string.bluetooth_headset_disconnect,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBtManager.disconnectHeadset(headset);
                }
            });
        } else {
            builder.setNegativeButton(R.string.bluetooth_headset_connect, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBtManager.connectHeadset(headset);
                }
            });
        }

        if (!headset.isSaved()) {
            builder.setPositiveButton(R.string.bluetooth_headset_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showSaveHeadsetDialog(headset);
                }
            });
        } else {
            builder.setPositiveButton(R.string.bluetooth_headset_delete,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    setStringConfig("Bt Headset Info", "");
                    ConfigManager.getInstance().saveConfig(true);
                }
            });
        }

        builder.show();
    }

    /**
     * The name field is pre-filled with the headset's current name. Cancel reopens the headset
     * dialog. Save builds the info string from the entered name and the headset address,
     * overwrites the single stored "Bt Headset Info" entry, and persists it.
     */
    private void showSaveHeadsetDialog(final BtHeadsetInfo headset) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText nameView = new EditText(getActivity());
        nameView.setText(headset.getName());
        builder.setTitle(R.string.bluetooth_headset_save_title);
        builder.setView(nameView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onOwnHeadsetListItemClicked(headset);
            }
        });

        builder.setPositiveButton(R.string.bluetooth_headset_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String hsInfo = Config.BluetoothConfig.getBluetoothHeadsetInfo(
                        nameView.getText().toString(), headset.getAddress());
                setStringConfig("Bt Headset Info", hsInfo);
                ConfigManager.getInstance().saveConfig(true);
            }
        });

        builder.show();
    }

    /**
     * Splits the manager's array into owned headsets (connected or saved) and available ones. For
     * example, [A connected, null, B disconnected and unsaved, C saved and disconnected] gives own
     * [A, C] and available [B].
     */
    private void updateAvailableDevList() {
        mAvailableDevs = mBtManager.getAvailableHeadset();
        ArrayList<BtHeadsetInfo> ownDevs = new ArrayList<BtHeadsetInfo>();
        ArrayList<BtHeadsetInfo> availableDevs = new ArrayList<BtHeadsetInfo>();

        for (int i = 0; i < mAvailableDevs.length; i++) {
            BtHeadsetInfo headset = mAvailableDevs[i];
            if (headset == null) {
                continue;
            }

            Log.d(TAG, "updateAvailableDevList: " + headset.toString());
            if (BtHeadsetInfo.State.CONNECTED == headset.getState() || headset.isSaved()) {
                ownDevs.add(headset);
            } else {
                availableDevs.add(headset);
            }
        }

        DeviceListAdapter ownDevAdapter = (DeviceListAdapter) mOwnDevListView.getAdapter();
        DeviceListAdapter avaliableDevAdapter = (DeviceListAdapter) mAvailableDevListView.getAdapter();

        // The array is swapped first and notifyDataSetChanged() is called after it, so the
        // ListView re-queries getCount and getView against the new data.
        ownDevAdapter.updateDeviceList(ownDevs.toArray(new BtHeadsetInfo[ownDevs.size()]));
        ownDevAdapter.notifyDataSetChanged();

        avaliableDevAdapter.updateDeviceList(availableDevs.toArray(new BtHeadsetInfo[availableDevs.size()]));
        avaliableDevAdapter.notifyDataSetChanged();

        // The own list is hidden when it has no entries. The available list always stays visible.
        mOwnDevListView.setVisibility(ownDevs.size() > 0 ? View.VISIBLE : View.GONE);
    }
    /**
     * Maps the three connection states to labels. Any other state yields an empty string.
     */
    private String getHeadsetState(BtHeadsetInfo headset) {
        String stateString = "";
        switch (headset.getState()) {
        case DISCONNECTED:
            stateString = getString(R.string.bluetooth_headset_state_disconnected);
            break;
        case CONNECTED:
            stateString = getString(R.string.bluetooth_headset_state_connected);
            break;
        case CONNECTING:
            stateString = getString(R.string.bluetooth_headset_state_connecting);
            break;
        }

        return stateString;
    }
    /**
     * Holds an array that is replaced as a whole by updateDeviceList. Before the first update,
     * getCount reports 0.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private BtHeadsetInfo[] mDeviceList;

        public void updateDeviceList(BtHeadsetInfo[] list) {
            mDeviceList = list;
        }

        @Override
        public int getCount() {
            return mDeviceList == null ? 0 : mDeviceList.length;
        }

        @Override
        public Object getItem(int position) {
            // No bounds check is done here. Positions come from the ListView and lie within
            // getCount().
            return mDeviceList[position];
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parentView) {
            // A recycled row is reused when one is given. Both text views are set on every bind,
            // so a reused row never keeps text from an earlier headset.
            View v = convertView;
            if (v == null) {
                v = getActivity().getLayoutInflater().inflate(
                        R.layout.bluetooth_headset_item_layout, parentView, false);
            }
            TextView nameView = (TextView) v.findViewById(R.id.headset_name);
            TextView stateView = (TextView) v.findViewById(R.id.headset_state);

            BtHeadsetInfo headset = mDeviceList[position];

            nameView.setText(headset.getName());
            // A saved headset shows the "saved" label unless it is connected, in which case the
            // connected label wins.
            if (headset.isSaved() &&
                headset.getState() != BtHeadsetInfo.State.CONNECTED) {
                stateView.setText(getString(R.string.bluetooth_headset_state_saved));
            } else {
                stateView.setText(getHeadsetState(headset));
            }

            return v;
        }

    }
}
