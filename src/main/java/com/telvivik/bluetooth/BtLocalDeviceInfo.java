/*
 * Holds the local adapter's name, address and state, and sends them between processes as a
 * Parcelable. It writes name, address, then the state's int code, and reads them back in the same
 * order. It also defines the ScanState codes that BluetoothManager decodes from scan callbacks.
 * Both enums map unknown ints to a fallback constant instead of throwing.
 */
package com.telvivik.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public class BtLocalDeviceInfo implements Parcelable {

    private String mName;
    private String mAddress;
    private State mState;

    /**
     * Private, so code outside this class gets new objects only from a Parcel; the state starts as
     * NONE.
     */
    private BtLocalDeviceInfo(String name, String address) {
        mName = name;
        mAddress = address;
        mState = State.NONE;
    }

    protected BtLocalDeviceInfo(Parcel in) {
        mName = in.readString();
        mAddress = in.readString();
        // Any code not listed in State becomes NONE.
        mState = State.valueOf(in.readInt());
    }

    public void updateState(int state) {
        mState = State.valueOf(state);
    }

    public String getName() {
        return mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public State getState() {
        return mState;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(" BtLocalDeviceInfo {");
        builder.append(" Name: ").append(mName);
        builder.append(" Address: ").append(mAddress);
        builder.append(" State: ").append(mState);
        builder.append(" }");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAddress);
        // Calls mState.value(), so mState must be non-null here; both constructors set it.
        dest.writeInt(mState.value());
    }

    public static final Parcelable.Creator<BtLocalDeviceInfo> CREATOR
            = new Parcelable.Creator<BtLocalDeviceInfo>() {
        @Override
        public BtLocalDeviceInfo createFromParcel(Parcel in) {
            return new BtLocalDeviceInfo(in);
        }

        @Override
        public BtLocalDeviceInfo[] newArray(int size) {
            return new BtLocalDeviceInfo[size];
        }
    };

    public enum ScanState {

        /**
         * INVALID (-1) is also what valueOf returns for any unknown code.
         */
        INVALID(-1), LOCAL_DEV_NOT_FOUND(0), SEARCHING(1), FINISHED(2), FAILED(3);

        private int value;

        private ScanState(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }

        public static ScanState valueOf(int value) {
            for (ScanState s : values()) {
                if (s.value() == value) return s;
            }
            return INVALID;
        }
    }

    public enum State {
        /**
         * NONE (-1) is both the initial state and the fallback for unknown codes; for example,
         * valueOf(9) gives NONE.
         */
        NONE(-1), UNPLUGGED(0), DISABLED(1), DOWN(2), UP(3);

        private int value;

        private State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value() == value) return s;
            }
            return NONE;
        }
    }
}
