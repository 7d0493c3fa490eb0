/*
 * Describes one Bluetooth headset (index, name, address, connection state and flag bits) and
 * carries it across processes as a Parcelable. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them, with the State enum sent as its int code. Changing one order
 * without the other garbles every field after the change.
 */
package com.telvivik.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public class BtHeadsetInfo implements Parcelable {

    /**
     * Bit in mFlag that marks a saved headset. For example, flag 3 has bit 0x0001 set, so isSaved
     * is true; flag 2 does not.
     */
    public static final int FLAG_BT_HEADSET_SAVED = 0x0001;

    private int mIndex;
    private String mName;
    private String mAddress;
    /**
     * Starts as DISCONNECTED for locally built objects; objects read from a Parcel take the state
     * that was sent.
     */
    private State mState = State.DISCONNECTED;
    private int mFlag;

    public BtHeadsetInfo(int index, String name, String address) {
        mIndex = index;
        mName = name;
        mAddress = address;
        mFlag = 0;
    }

    protected BtHeadsetInfo(Parcel in) {
        mIndex = in.readInt();
        mName = in.readString();
        mAddress = in.readString();
        // Unknown state ints fall back to DISCONNECTED rather than failing.
        mState = State.valueOf(in.readInt());
        mFlag = in.readInt();
    }

    public void updateState(int state) {
        mState = State.valueOf(state);
    }

    /**
     * Replaces the whole bit set rather than OR-ing new bits in.
     */
    public void updateFlag(int flag) {
        mFlag = flag;
    }

    public int getIndex() {
        return mIndex;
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

    public boolean isSaved() {
        return (mFlag & FLAG_BT_HEADSET_SAVED) != 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(" BtHeadsetInfo {");
        builder.append(" Index: ").append(mIndex);
        builder.append(" Name: ").append(mName);
        builder.append(" Address: ").append(mAddress);
        builder.append(" State: ").append(mState);
        builder.append(" Flag: ").append(mFlag);
        builder.append(" }");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIndex);
        dest.writeString(mName);
        dest.writeString(mAddress);
        // State is sent as its int code so the reader can map it back through State.valueOf.
        dest.writeInt(mState.value());
        dest.writeInt(mFlag);
    }

    public static final Parcelable.Creator<BtHeadsetInfo> CREATOR
            = new Parcelable.Creator<BtHeadsetInfo>() {
        @Override
        public BtHeadsetInfo createFromParcel(Parcel in) {
            return new BtHeadsetInfo(in);
        }

        @Override
        public BtHeadsetInfo[] newArray(int size) {
            return new BtHeadsetInfo[size];
        }
    };

    public enum State {
        DISCONNECTED(0), CONNECTING(1), CONNECTED(2);

        private int value;

        private State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the constants; any unmatched int, such as 5, yields DISCONNECTED.
         */
        public static State valueOf(int value) {
            for (State s : values()) {
                if (s.value() == value) return s;
            }
            return DISCONNECTED;
        }
    }
}
