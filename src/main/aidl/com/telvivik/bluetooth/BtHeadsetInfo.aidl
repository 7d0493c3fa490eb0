package com.telvivik.bluetooth;

parcelable BtHeadsetInfo;
