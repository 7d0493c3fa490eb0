/*
 * Client-side wrapper around a Bluetooth system service found by name through ServiceManager,
 * offered as a lazily created singleton. Each public operation fetches the binder through
 * getService and forwards the call. On a RemoteException it drops the cached binder, so the next
 * call looks the service up again and re-registers the event callback. Service events arrive on
 * binder threads through mEventCallback, are turned into Messages by EventHandler, and
 * handleMessage passes them to the registered scan or info listeners. The listener sets are only
 * touched under the manager's own lock, which getService also takes.
 */
package com.telvivik.bluetooth;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.telvivik.bluetooth.BtLocalDeviceInfo.ScanState;

import java.util.HashSet;
import java.util.Set;

public class BluetoothManager {

    /**
     * Name used for the ServiceManager lookup; it must match the name the service registers under.
     */
    public static final String SERVICE_NAME = "BluetoothManager";

    /**
     * Scan progress callbacks, run on the Looper thread of mEventHandler rather than on binder
     * threads.
     */
    public interface BluetoothScanListener {
        void onBtScanStateChanged(ScanState state);
        void onBtHeadsetFound(int numbers);
    }

    /**
     * Callbacks carrying refreshed device objects, delivered the same way as scan callbacks.
     */
    public interface BluetoothInfoChangedListener {
        void onBtLocalDeviceInfoChanged(BtLocalDeviceInfo localDev);
        void onBtHeadsetInfoChanged(BtHeadsetInfo headset);
    }

    /**
     * Message.what codes shared only by the EventHandler helpers and handleMessage; each must be
     * distinct so the switch routes each event to the right dispatcher.
     */
    private static final int MSG_SCAN_STATE_CHANGE       = 0;
    private static final int MSG_HEADSET_FOUND           = 1;
    private static final int MSG_LOCAL_INFO_CHANGED      = 2;
    private static final int MSG_HEADSET_INFO_CHANGED    = 3;

    /**
     * Created on the first getInstance call and then reused for the life of the process.
     */
    private static BluetoothManager sInstance;

    /**
     * Cached binder proxy. Null means it has not been looked up yet or was dropped after a
     * RemoteException, which makes getService retry.
     */
    private IBluetoothManager mService;
    /**
     * A HashSet, so a listener added twice keeps one entry and is notified once; notification
     * order is unspecified.
     */
    private Set<BluetoothScanListener> mScanListeners = new HashSet<BluetoothScanListener>();
    private Set<BluetoothInfoChangedListener> mInfoChangedListeners = new HashSet<BluetoothInfoChangedListener>();

    /**
     * Built with Handler's no-argument constructor during the first getInstance call. It therefore
     * binds to that thread's Looper, and every listener callback runs there. That thread must have
     * a Looper, or construction throws.
     */
    private EventHandler mEventHandler = new EventHandler();
    /**
     * Registered with the service in getService. Each method only repackages the event for
     * mEventHandler, because these calls arrive on binder pool threads.
     */
    private IBluetoothEventCallback mEventCallback = new IBluetoothEventCallback.Stub() {

        @Override
        public void onBtScanStateChanged(int state) throws RemoteException {
            mEventHandler.handleScanStateChanged(state);
        }

        @Override
        public void onBtHeadsetFound(int numbers) throws RemoteException {
            mEventHandler.handleHeadsetFound(numbers);
        }

        @Override
        public void onBtLocalDeviceInfoChanged(BtLocalDeviceInfo localDev) throws RemoteException {
            mEventHandler.handleLocalDeviceInfoChanged(localDev);
        }

        @Override
        public void onBtHeadsetInfoChanged(BtHeadsetInfo headset) throws RemoteException {
            mEventHandler.handleHeadsetInfoChanged(headset);
        }
    };

    private BluetoothManager() {}

    /**
     * The class-level lock ensures that threads racing on the first call all get one instance.
     */
    public static synchronized BluetoothManager getInstance() {
        if (sInstance == null) {
            sInstance = new BluetoothManager();
        }
        return sInstance;
    }

    /**
     * If the service is missing or the call fails, the request is dropped with no error reported.
     */
    public void setBluetoothEnabled(boolean enable) {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.setBluetoothEnabled(enable);
            } catch (RemoteException e) {
                // Forget the dead binder so the next call reconnects and registers mEventCallback
                // again.
                mService = null;
            }
        }
    }

    /**
     * Returns false both when Bluetooth is off and when the service cannot be reached, so callers
     * cannot tell those cases apart.
     */
    public boolean isBluetoothEnabled() {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                return service.isBluetoothEnabled();
            } catch (RemoteException e) {
                mService = null;
            }
        }
        return false;
    }

    /**
     * Null when the service is unavailable or the remote call fails.
     */
    public BtLocalDeviceInfo getLocalDeviceInfo() {
        BtLocalDeviceInfo localDev = null;
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                localDev = service.getLocalDeviceInfo();
            } catch (RemoteException e) {
                mService = null;
            }
        }
        return localDev;
    }

    public void setLocalDeviceName(String name) {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.setLocalDeviceName(name);
            } catch (RemoteException e) {
                mService = null;
            }
        }
    }

    public void startScan() {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.startScan();
            } catch (RemoteException e) {
                mService = null;
            }
        }
    }

    public void stopScan() {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.stopScan();
            } catch (RemoteException e) {
                mService = null;
            }
        }
    }

    public boolean isScanning() {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                return service.isScanning();
            } catch (RemoteException e) {
                mService = null;
            }
        }
        return false;
    }

    public BtHeadsetInfo getSavedHeadset() {
        BtHeadsetInfo headset = null;
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                headset = service.getSavedHeadset();
            } catch (RemoteException e) {
                mService = null;
            }
        }
        return headset;
    }

    /**
     * Null on failure, so callers must check before iterating.
     */
    public BtHeadsetInfo[] getAvailableHeadset() {
        BtHeadsetInfo[] headsets = null;
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                headsets = service.getAvailableHeadset();
            } catch (RemoteException e) {
                mService = null;
            }
        }
        return headsets;
    }

    public void connectHeadset(BtHeadsetInfo headset) {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.connectHeadset(headset);
            } catch (RemoteException e) {
                mService = null;
            }
        }
    }

    public void disconnectHeadset(BtHeadsetInfo headset) {
        IBluetoothManager service = getService();
        if (service != null) {
            try {
                service.disconnectHeadset(headset);
            } catch (RemoteException e) {
                mService = null;
            }
        }
    }

    /**
     * Takes the same lock as the dispatch loops, so a registration from another thread waits until
     * any dispatch in progress finishes.
     */
    public synchronized void addScanListener(BluetoothScanListener listener) {
        mScanListeners.add(listener);
    }

    public synchronized void removeScanListener(BluetoothScanListener listener) {
        mScanListeners.remove(listener);
    }

    public synchronized void addInfoChangedListener(BluetoothInfoChangedListener listener) {
        mInfoChangedListeners.add(listener);
    }

    public synchronized void removeInfoChangedListener(BluetoothInfoChangedListener listener) {
        mInfoChangedListeners.remove(listener);
    }

    /**
     * Binds lazily. It looks up the named service, wraps the binder with the AIDL asInterface, and
     * registers mEventCallback once per successful lookup. It returns null if the lookup yields
     * nothing or the callback registration fails.
     */
    private synchronized IBluetoothManager getService() {
        if (mService == null) {
            mService = IBluetoothManager.Stub.asInterface(ServiceManager.getService(SERVICE_NAME));
            if (mService != null) {
                try {
                    mService.addEventCallback(mEventCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    // Discard the proxy so that callback registration is retried on the next call,
                    // instead of using a service that never received the callback.
                    mService = null;
                }
            }
        }
        return mService;
    }

    /**
     * Moves service events from binder threads onto its Looper thread. The handle methods enqueue
     * a Message, and handleMessage decodes it and dispatches.
     */
    private class EventHandler extends Handler {

        public void handleScanStateChanged(int state) {
            Message m = obtainMessage(MSG_SCAN_STATE_CHANGE);
            // Int payloads travel in arg1 and object payloads in obj; handleMessage must read back
            // the same field for each code.
            m.arg1 = state;
            m.sendToTarget();
        }

        public void handleHeadsetFound(int numbers) {
            Message m = obtainMessage(MSG_HEADSET_FOUND);
            m.arg1 = numbers;
            m.sendToTarget();
        }

        public void handleLocalDeviceInfoChanged(BtLocalDeviceInfo localDev) {
            Message m = obtainMessage(MSG_LOCAL_INFO_CHANGED);
            m.obj = localDev;
            m.sendToTarget();
        }

        public void handleHeadsetInfoChanged(BtHeadsetInfo headset) {
            Message m = obtainMessage(MSG_HEADSET_INFO_CHANGED);
            m.obj = headset;
            m.sendToTarget();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_STATE_CHANGE: {
                    // Unknown ints become ScanState.INVALID; for example 7 maps to INVALID rather
                    // than throwing.
                    ScanState state = ScanState.valueOf(msg.arg1);
                    dispatchBtScanStateChanged(state);
                    break;
                }
                case MSG_HEADSET_FOUND: {
                    int found = msg.arg1;
                    dispatchBtHeadsetFound(found);
                    break;
                }
                case MSG_LOCAL_INFO_CHANGED: {
                    BtLocalDeviceInfo localDev = (BtLocalDeviceInfo) msg.obj;
                    dispatchLocalDeviceInfoChanged(localDev);
                    break;
                }
                case MSG_HEADSET_INFO_CHANGED: {
                    BtHeadsetInfo headset = (BtHeadsetInfo) msg.obj;
                    dispatchHeadsetInfoChanged(headset);
                    break;
                }
            }
        }
    }

    /**
     * Holds the manager lock while calling listeners, so no other thread can change the set during
     * the loop. A slow listener here blocks other threads' add and remove calls.
     */
    private synchronized void dispatchBtScanStateChanged(ScanState state) {
        for (BluetoothScanListener l : mScanListeners) {
            l.onBtScanStateChanged(state);
        }
    }

    private synchronized void dispatchBtHeadsetFound(int numbers) {
        for (BluetoothScanListener l : mScanListeners) {
            l.onBtHeadsetFound(numbers);
        }
    }

    private synchronized void dispatchLocalDeviceInfoChanged(BtLocalDeviceInfo localDev) {
        for (BluetoothInfoChangedListener l : mInfoChangedListeners) {
            l.onBtLocalDeviceInfoChanged(localDev);
        }
    }

    private synchronized void dispatchHeadsetInfoChanged(BtHeadsetInfo headset) {
        for (BluetoothInfoChangedListener l : mInfoChangedListeners) {
            l.onBtHeadsetInfoChanged(headset);
        }
    }
}
