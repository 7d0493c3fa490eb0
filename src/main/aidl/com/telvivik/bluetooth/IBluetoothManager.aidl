package com.telvivik.bluetooth;

import com.telvivik.bluetooth.BtHeadsetInfo;
import com.telvivik.bluetooth.BtLocalDeviceInfo;
import com.telvivik.bluetooth.IBluetoothEventCallback;

/** The phone's Bluetooth service, registered with ServiceManager as "BluetoothManager". */
interface IBluetoothManager {
    void setBluetoothEnabled(boolean enable);
    boolean isBluetoothEnabled();
    BtLocalDeviceInfo getLocalDeviceInfo();
    void setLocalDeviceName(String name);
    void startScan();
    void stopScan();
    boolean isScanning();
    BtHeadsetInfo getSavedHeadset();
    BtHeadsetInfo[] getAvailableHeadset();
    void connectHeadset(in BtHeadsetInfo headset);
    void disconnectHeadset(in BtHeadsetInfo headset);
    void addEventCallback(IBluetoothEventCallback callback);
}
