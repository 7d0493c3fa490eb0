package com.telvivik.bluetooth;

import com.telvivik.bluetooth.BtHeadsetInfo;
import com.telvivik.bluetooth.BtLocalDeviceInfo;

/** Events that the phone's Bluetooth service reports to its clients. */
oneway interface IBluetoothEventCallback {
    void onBtScanStateChanged(int state);
    void onBtHeadsetFound(int numbers);
    void onBtLocalDeviceInfoChanged(in BtLocalDeviceInfo localDev);
    void onBtHeadsetInfoChanged(in BtHeadsetInfo headset);
}
