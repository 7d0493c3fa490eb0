// Stands in for the phone's Bluetooth service, which bluetooth/BluetoothManager finds with
// ServiceManager.getService("BluetoothManager"): it runs the USB dongle and the headsets.
package com.telvivik.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.telvivik.config.ConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the local device (a dongle, plugged in or not, with its name and address), which is UP when
 * enabled and DISABLED when not. A scan takes SCAN_MILLIS and finds the headsets in range that the
 * run hands over; a connection takes CONNECT_MILLIS, one headset at a time. It follows the settings
 * of "EUI CONFIG MODULE"/"BT Config" as they are saved: "Enable Bluetooth", "Bt Device Name" and the
 * saved headset, "Bt Headset Info" ("name,address"). Events go to the callbacks added with
 * addEventCallback, and clients get copies, as across a binder. The host registers it under
 * "BluetoothManager".
 */
public class BluetoothServiceStandIn extends IBluetoothManager.Stub implements ConfigManager.ModuleCallback {
    public static final long SCAN_MILLIS = 2000;
    public static final long CONNECT_MILLIS = 1000;
    private static final String MODULE = "EUI CONFIG MODULE";
    private static final String SUBMODULE = "BT Config";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<IBluetoothEventCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final List<BtHeadsetInfo> mInRange;
    private final List<BtHeadsetInfo> mFound = new ArrayList<>();
    private final boolean mPlugged;
    private final String mAddress;
    private String mName;
    private boolean mEnabled;
    private BtHeadsetInfo mSaved;
    private boolean mScanning;

    private final Runnable mScanDone = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mFound.clear();
            mFound.addAll(mInRange);
            report(callback -> callback.onBtHeadsetFound(mFound.size()));
            reportScan(BtLocalDeviceInfo.ScanState.FINISHED);
        }
    };

    public BluetoothServiceStandIn(boolean plugged, String name, String address, BtHeadsetInfo... inRange) {
        mPlugged = plugged;
        mName = name;
        mAddress = address;
        mInRange = new ArrayList<>(Arrays.asList(inRange));
        ConfigManager.getInstance().addModuleCallback(this);
        followConfig();
    }

    /** Takes up the saved "BT Config" settings, as the phone's service does after a save. */
    @Override
    public void onUpdated(String module, String submodule) {
        if (MODULE.equals(module) && SUBMODULE.equals(submodule)) {
            followConfig();
        }
    }

    private void followConfig() {
        ConfigManager cm = ConfigManager.getInstance();
        boolean enabled = cm.getIntConfig(MODULE, SUBMODULE, "Enable Bluetooth") > 0;
        if (enabled != mEnabled) {
            setBluetoothEnabled(enabled);
        }
        String name = cm.getStringConfig(MODULE, SUBMODULE, "Bt Device Name");
        if (!name.isEmpty() && !name.equals(mName)) {
            setLocalDeviceName(name);
        }
        String info = cm.getStringConfig(MODULE, SUBMODULE, "Bt Headset Info");
        int comma = info.lastIndexOf(',');
        String address = comma >= 0 ? info.substring(comma + 1) : "";
        BtHeadsetInfo saved = address.isEmpty() ? null : find(address);
        if (saved == null && !address.isEmpty()) {
            saved = new BtHeadsetInfo(mInRange.size(), info.substring(0, comma), address);
        }
        if (saved != mSaved) {
            if (mSaved != null) {
                mSaved.updateFlag(0);
                reportHeadset(mSaved);
            }
            mSaved = saved;
            if (saved != null) {
                saved.updateFlag(BtHeadsetInfo.FLAG_BT_HEADSET_SAVED);
                reportHeadset(saved);
            }
        }
    }

    private BtLocalDeviceInfo.State state() {
        if (!mPlugged) {
            return BtLocalDeviceInfo.State.UNPLUGGED;
        }
        return mEnabled ? BtLocalDeviceInfo.State.UP : BtLocalDeviceInfo.State.DISABLED;
    }

    @Override
    public void setBluetoothEnabled(boolean enable) {
        mEnabled = enable;
        if (!enable) {
            stopScan();
            for (BtHeadsetInfo headset : listed()) {
                disconnectHeadset(headset);
            }
        }
        reportLocal();
    }

    @Override
    public boolean isBluetoothEnabled() {
        return state() == BtLocalDeviceInfo.State.UP;
    }

    @Override
    public BtLocalDeviceInfo getLocalDeviceInfo() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(mName);
            parcel.writeString(mAddress);
            parcel.writeInt(state().value());
            parcel.setDataPosition(0);
            return BtLocalDeviceInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Override
    public void setLocalDeviceName(String name) {
        mName = name;
        reportLocal();
    }

    /** SEARCHING, then the headsets found and FINISHED; FAILED when disabled, LOCAL_DEV_NOT_FOUND unplugged. */
    @Override
    public void startScan() {
        if (mScanning) {
            return;
        }
        if (state() == BtLocalDeviceInfo.State.UP) {
            mScanning = true;
            mHandler.postDelayed(mScanDone, SCAN_MILLIS);
            reportScan(BtLocalDeviceInfo.ScanState.SEARCHING);
        } else {
            reportScan(mPlugged ? BtLocalDeviceInfo.ScanState.FAILED
                    : BtLocalDeviceInfo.ScanState.LOCAL_DEV_NOT_FOUND);
        }
    }

    @Override
    public void stopScan() {
        if (mScanning) {
            mScanning = false;
            mHandler.removeCallbacks(mScanDone);
            reportScan(BtLocalDeviceInfo.ScanState.FINISHED);
        }
    }

    @Override
    public boolean isScanning() {
        return mScanning;
    }

    @Override
    public BtHeadsetInfo getSavedHeadset() {
        return mSaved == null ? null : copy(mSaved);
    }

    /** The headsets that the last scan found, and the saved one. */
    @Override
    public BtHeadsetInfo[] getAvailableHeadset() {
        List<BtHeadsetInfo> listed = listed();
        BtHeadsetInfo[] copies = new BtHeadsetInfo[listed.size()];
        for (int i = 0; i < copies.length; i++) {
            copies[i] = copy(listed.get(i));
        }
        return copies;
    }

    /** CONNECTING, then CONNECTED after CONNECT_MILLIS, when Bluetooth is up and the headset in range. */
    @Override
    public void connectHeadset(BtHeadsetInfo headset) {
        final BtHeadsetInfo own = find(headset.getAddress());
        if (own == null || !mInRange.contains(own) || !isBluetoothEnabled()) {
            return;
        }
        for (BtHeadsetInfo other : listed()) {
            if (other != own) {
                disconnectHeadset(other);
            }
        }
        own.updateState(BtHeadsetInfo.State.CONNECTING.value());
        reportHeadset(own);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (own.getState() == BtHeadsetInfo.State.CONNECTING && isBluetoothEnabled()) {
                    own.updateState(BtHeadsetInfo.State.CONNECTED.value());
                    reportHeadset(own);
                }
            }
        }, CONNECT_MILLIS);
    }

    @Override
    public void disconnectHeadset(BtHeadsetInfo headset) {
        BtHeadsetInfo own = find(headset.getAddress());
        if (own != null && own.getState() != BtHeadsetInfo.State.DISCONNECTED) {
            own.updateState(BtHeadsetInfo.State.DISCONNECTED.value());
            reportHeadset(own);
        }
    }

    @Override
    public void addEventCallback(IBluetoothEventCallback callback) {
        mCallbacks.add(callback);
    }

    /** The headset in range, or the saved one, with that address. */
    private BtHeadsetInfo find(String address) {
        for (BtHeadsetInfo headset : mInRange) {
            if (headset.getAddress().equals(address)) {
                return headset;
            }
        }
        return mSaved != null && mSaved.getAddress().equals(address) ? mSaved : null;
    }

    private List<BtHeadsetInfo> listed() {
        List<BtHeadsetInfo> listed = new ArrayList<>(mFound);
        if (mSaved != null && !listed.contains(mSaved)) {
            listed.add(mSaved);
        }
        return listed;
    }

    /** One event, as sent to one callback. */
    private interface Event {
        void send(IBluetoothEventCallback callback) throws RemoteException;
    }

    /** Sends the event to every callback; one that is gone is dropped. */
    private void report(Event event) {
        for (IBluetoothEventCallback callback : mCallbacks) {
            try {
                event.send(callback);
            } catch (RemoteException e) {
                mCallbacks.remove(callback);
            }
        }
    }

    private void reportLocal() {
        BtLocalDeviceInfo info = getLocalDeviceInfo();
        report(callback -> callback.onBtLocalDeviceInfoChanged(info));
    }

    private void reportScan(BtLocalDeviceInfo.ScanState scan) {
        report(callback -> callback.onBtScanStateChanged(scan.value()));
    }

    private void reportHeadset(BtHeadsetInfo headset) {
        BtHeadsetInfo copy = copy(headset);
        report(callback -> callback.onBtHeadsetInfoChanged(copy));
    }

    private static BtHeadsetInfo copy(BtHeadsetInfo headset) {
        Parcel parcel = Parcel.obtain();
        try {
            headset.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return BtHeadsetInfo.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
