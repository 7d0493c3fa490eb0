package com.telvivik.bluetooth;

parcelable BtLocalDeviceInfo;
