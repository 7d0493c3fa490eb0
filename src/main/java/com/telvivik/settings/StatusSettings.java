/*
 * Shows the device's status: the PPPoE address, the Ethernet WAN settings, the eth0 MAC, the
 * firmware, model and hardware versions, and a list with one row per SIP line showing its
 * registration state. onCreate registers a broadcast receiver and two ConfigManager callbacks, and
 * onDestroy removes them, so they fire for the whole life of the fragment. Broadcasts go through
 * updateStatus, which refreshes only the PPPoE, WAN and SIP parts. Config callbacks re-run
 * onStart, which refreshes every field and builds a new SIP adapter. updateSipStatus needs
 * mContainerAdapter, which only initSipStatus sets, and initSipStatus runs from onStart.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ethernet.EthernetDevInfo;
import android.net.ethernet.EthernetManager;
import android.os.Bundle;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class StatusSettings extends Fragment implements
        ConfigManager.ConfigCallback, ConfigManager.ModuleCallback {
    private final String TAG = "StatusSettings";
    private IntentFilter mIntentFilter;
    private View mSipView;
    /**
     * Read once in onCreate and never re-read, so the SIP list keeps this row count for the life
     * of the fragment, even after config updates.
     */
    private int mSipNum;
    private static final String ACTION_PPPOE_STATE_CHANGED = "com.telvivik.pppoe.EVENT.STATE_CHANGED";

    private static final String ACTION_ACS_STATE_CHANGED = "com.broadcom.bavs.intent.action.UPDATE_SETTINGS_ACS_STATUS";

    /**
     * When this property is unset, updatePPPoEState falls back to PROP_DISCONNECTED, so the PPPoE
     * row stays hidden.
     */
    private static final String PROP_STATE_KEY = "net.pppoe.state";
    private static final String PROP_CONNECTED = "connected";
    private static final String PROP_CONNECTING = "connecting";
    private static final String PROP_DISCONNECTED = "disconnected";
    private static final String PROP_DISCONNECTING = "disconnecting";
    private static final String PPP_INTERFACE_NAME = "ppp0";
    /**
     * Added to the filter so that broadcasts carrying this category still match; a broadcast with
     * no categories matches on its action alone.
     */
    public static final String CATEGORY_BROADEVT =
            "com.broadcom.bavs.intent.category.BROADEVT";

    public static final String ACTION_EVENT_SIP_REGISTER =
            "com.broadcom.bavs.intent.action.EVT_REGISTER";

    private SipContainerAdapter mContainerAdapter;

    /**
     * Every matching action ends in updateStatus; the Ethernet check only logs the link state.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // The extra can be missing, which is why info is checked for null before its type
                // is read.
                NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null && info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                    boolean ethernetConnected = info.isConnected();
                    Log.d(TAG, "onReceive ethernetConnected = " + ethernetConnected);
                }
                updateStatus();
            } else if (ACTION_EVENT_SIP_REGISTER.equals(intent.getAction())) {
                updateStatus();
            } else {
                updateStatus();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before any view exists, which is why updateStatus must check
        // getView() first.
        mIntentFilter = new IntentFilter();
        mIntentFilter.addCategory(CATEGORY_BROADEVT);
        mIntentFilter.addAction(ACTION_PPPOE_STATE_CHANGED);
        mIntentFilter.addAction(ACTION_ACS_STATE_CHANGED);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mIntentFilter.addAction(ACTION_EVENT_SIP_REGISTER);

        getActivity().registerReceiver(mReceiver, mIntentFilter);

        mSipNum = SipManager.getInstance().getSipLineCount();

        // Paired with the removals in onDestroy; until then, every config change re-runs onStart.
        ConfigManager.getInstance().addCallback(this);
        ConfigManager.getInstance().addModuleCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the update methods later find their fields in it through
        // getView().
        View view = inflater.inflate(R.layout.status_layout, container, false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The config callbacks call this as long as the fragment lives, also when it has no view.
        if (getView() == null) {
            return;
        }

        updatePPPoEState();
        updateWanState();
        updateMac();
        updateVersion();
        updateHardware();
        // Runs last and creates a new adapter each time, so every config update rebuilds the SIP
        // list from mSipNum.
        initSipStatus();
    }

    private void updateStatus() {
        // The receiver lives as long as the fragment, which may outlive its view.
        if (getView() == null) {
            return;
        }
        // The MAC, version and hardware fields are not refreshed here; they keep what onStart last
        // set.
        updatePPPoEState();
        updateWanState();
        updateSipStatus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(mReceiver);
        ConfigManager.getInstance().removeCallback(this);
        ConfigManager.getInstance().removeModuleCallback(this);

    }

    @Override
    public void onUpdate(String module, String submodule, String item) {
        // Both config callbacks ignore their arguments and refresh the whole screen.
        onStart();
    }

    @Override
    public void onUpdated(String module, String submodule) {
        Log.i(TAG, "onUpdated module = " + module + ", submodule = " + submodule);
        onStart();
    }

    /**
     * The row is hidden first, so it shows only if PPPoE is enabled, the state property reads
     * exactly "connected" and ppp0 has an IPv4 address. For example, the state "connecting" or an
     * empty address leaves it hidden.
     */
    private void updatePPPoEState() {
        TextView pppoeView = (TextView) getView().findViewById(R.id.status_pppoe_enable);
        LinearLayout pppoeLayout = (LinearLayout) getView().findViewById(R.id.status_pppoe);

        pppoeLayout.setVisibility(View.GONE);

        int enabled = ConfigManager
                .getInstance()
                .getIntConfig("EUI CONFIG MODULE", "Net Config", "Enable PPPoE");
        Log.i(TAG, "updatePPPoEState enabled = " + enabled);
        // Any config value other than 1 counts as disabled.
        if (enabled == 1) {
            String state = SystemProperties.get(PROP_STATE_KEY, PROP_DISCONNECTED);
            Log.i(TAG, "updatePPPoEState state = " + state);
            String ipAddress = getIpAddress(PPP_INTERFACE_NAME);
            if (state.equals(PROP_CONNECTED) && !TextUtils.isEmpty(ipAddress)) {
                pppoeLayout.setVisibility(View.VISIBLE);
                pppoeView.setText(ipAddress);
            }
        }
    }

    /**
     * If Ethernet is down, all five address fields show 0.0.0.0. If it is up, the IP comes from
     * eth0. The mask and gateway come from DHCP properties or from the saved static config,
     * depending on the saved mode. A mode other than "dhcp" or "manual" leaves the mask, the
     * gateway and the mode label as they were.
     */
    private void updateWanState() {
        TextView modeView = (TextView) getView().findViewById(R.id.status_connection_mode);
        TextView ipView = (TextView) getView().findViewById(R.id.status_ip_address);
        TextView netMaskView = (TextView) getView().findViewById(R.id.status_subnet_mask);
        TextView gateView = (TextView) getView().findViewById(R.id.status_ip_gateway);
        TextView dnsView = (TextView) getView().findViewById(R.id.status_primary_dns);
        TextView dns2View = (TextView) getView().findViewById(R.id.status_secondary_dns);
        
        ConnectivityManager connectivityManager = 
            (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        if (!info.isConnected()) {
            modeView.setText(R.string.status_wan_mode_disconnected);

            ipView.setText("0.0.0.0");
            netMaskView.setText("0.0.0.0");
            gateView.setText("0.0.0.0");
            dnsView.setText("0.0.0.0");
            dns2View.setText("0.0.0.0");

        } else {
            // getIpAddress returns "" when eth0 has no IPv4 address, so the field can be blank
            // while connected.
            String ip = getIpAddress("eth0");
            ipView.setText(ip);

            EthernetManager ethManager = (EthernetManager) getActivity().getSystemService(
                    "ethernet");
            EthernetDevInfo devInfo = ethManager.getSavedConfig();
            String mode = devInfo.getConnectMode();
            // The constant is on the left of equals, so a null mode matches neither branch instead
            // of throwing.
            if ("dhcp".equals(mode)) {
                netMaskView.setText(SystemProperties.get("dhcp.eth0.mask", "0.0.0.0"));
                gateView.setText(SystemProperties.get("dhcp.eth0.gateway", "0.0.0.0"));

            } else if ("manual".equals(mode)) {
                netMaskView.setText(devInfo.getNetMask());
                gateView.setText(devInfo.getRouteAddr());
            }

            dnsView.setText(SystemProperties.get("net.dns1", "0.0.0.0"));
            dns2View.setText(SystemProperties.get("net.dns2", "0.0.0.0"));
            
            // PPPoE takes precedence: with it enabled, the label reads PPPoE even when the saved
            // mode is dhcp or manual.
            if (ConfigManager.getInstance()
                    .getIntConfig("EUI CONFIG MODULE", "Net Config", "Enable PPPoE") == 1) {
                modeView.setText(R.string.status_wan_mode_pppoe);
            } else if ("dhcp".equals(mode)) {
                modeView.setText(R.string.status_wan_mode_dhcp);
            } else if ("manual".equals(mode)) {
                modeView.setText(R.string.status_wan_mode_static);
            }
        }
    }

    private void updateMac() {
        TextView macView = (TextView) getView().findViewById(R.id.status_mac_address);

        macView.setText(getMacAddr());
    }

    private void updateVersion() {
        TextView versionView = (TextView) getView().findViewById(R.id.status_version);
        TextView modelView = (TextView) getView().findViewById(R.id.status_phone_model);

        versionView.setText(getVersion());
        // Shows the fallback model string when the property is unset.
        modelView.setText(SystemProperties.get("ro.product.telvivik.model", "D900"));
    }

    private void updateHardware() {
        TextView hardwareView = (TextView) getView().findViewById(R.id.status_phone_hardware);

        hardwareView.setText(getHardwareVersion());
    }
    
    /**
     * Only notifies the adapter. Each row's getView queries SipManager again, so the registration
     * text is current after this call.
     */
    private void updateSipStatus() {
        mContainerAdapter.notifyDataSetChanged();        
    }

    private void initSipStatus() {
        // Overscroll is turned off, and the list gets a fresh adapter, replacing any from an
        // earlier onStart.
        ListView mListContainer = (ListView) getView().findViewById(R.id.status_sip_container);
        mListContainer.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        mContainerAdapter = new SipContainerAdapter();
        mListContainer.setAdapter(mContainerAdapter);
    }

    /**
     * Returns the first non-loopback IPv4 address in the interface's enumeration order. It returns
     * "" for an empty name, an unknown interface, an interface with only IPv6 addresses, or a
     * SocketException. For example, "ppp0" with only an IPv6 address gives "".
     */
    private String getIpAddress(String strIfName) {
        String ipAddress = "";

        if (TextUtils.isEmpty(strIfName))
            return ipAddress;
        try {
            NetworkInterface netIf = NetworkInterface.getByName(strIfName);
            if (netIf != null) {
                for (Enumeration<InetAddress> enumIpAddr = netIf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }

                    if (inetAddress instanceof Inet4Address) {
                        ipAddress = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return ipAddress;
    }

    /**
     * Writes each eth0 hardware byte as two lowercase hex digits followed by a colon. For example,
     * bytes 00 1A 2B give "00:1a:2b:" before the last colon is dropped.
     */
    private String getMacAddr() {
        String macAddress = "";
        StringBuffer sb = new StringBuffer();
        try {
            NetworkInterface ni =
                    NetworkInterface.getByName("eth0");
            byte[] macs = ni != null ? ni.getHardwareAddress() : null;
            for (int i = 0; macs != null && i < macs.length; i++) {
                // Masking with 0xFF stops sign extension: the byte 0xAB is -85, and
                // toHexString(-85) would give "ffffffab" instead of "ab".
                macAddress = Integer.toHexString(macs[i] & 0xFF);
                // Single digits are padded, so 0x0A becomes "0a".
                if (macAddress.length() == 1) {
                    macAddress = '0' + macAddress;
                }
                sb.append(macAddress + ":");
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        macAddress = sb.toString();

        // Drops the colon appended after the last byte; no eth0 (or no address) gives "".
        return macAddress.isEmpty() ? macAddress : macAddress.substring(0, macAddress.length() - 1);
    }

    /**
     * Keeps the text after the first colon, so "Version:1.2" gives "1.2". With no colon, indexOf
     * returns -1 and start becomes 0, so the whole text is kept; an empty file gives "".
     */
    private String getVersion() {
        String version = readVersion("/system/etc/mt/version.txt");

        if (version != null) {
            int start = version.indexOf(":") + ":".length();
            int end = version.length();

            version = version.substring(start, end);
        }

        return version;
    }

    private String getMajorVersion() {
        return readVersion("/system/etc/mt/major.version");
    }

    private String getAndroidVersion() {
        return readVersion("/system/etc/mt/android.version");
    }

    private String getPlatformVersion() {
        return readVersion("/system/etc/mt/platform.version");
    }

    private String getDsVersion() {
        return readVersion("/system/etc/mt/ds.version");
    }

    private String getExtensionVersion() {
        return readVersion("/system/etc/mt/extension.version");
    }

    /**
     * Returns the whole of /proc/hardware_version as read by readVersion.
     */
    public String getHardwareVersion() {
        return readVersion("/proc/hardware_version");
    }

    /**
     * Joins all lines of the file without separators, so the lines "a" and "b" give "ab". It
     * returns "" when the file does not exist. On an IOException it returns whatever was read
     * before the error.
     */
    private String readVersion(String filename) {
        String version = "";
        StringBuffer sb = new StringBuffer();

        File file = new File(filename);
        if (file.exists()) {
            try (FileReader fr = new FileReader(file);
                    BufferedReader bf = new BufferedReader(fr)) {
                for (String line = bf.readLine(); line != null; line = bf.readLine()) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            version = sb.toString();
        }

        return version;
    }

    /**
     * A line whose "Enable Reg" config is 0 shows unapplied whatever its status. For example,
     * protocol 1 reads the key "SIP1 Enable Reg". Otherwise the status code picks the text: 0 is
     * unapplied, -1 is a bad server, -60 is a timeout, any other negative is a system error, 1 is
     * waiting for STUN, 2 to 98 is starting, 100 to 199 is trying and 200 is registered. A code of
     * 400 or more is shown as a failure with its number, so 486 is failed with 486. The codes 99
     * and 201 to 399 get the plain failure text.
     */
    private String getSipRegStatus(int protocol) {
        String regStatus = "";
        int status = SipManager.getInstance().getRegisterStatus(protocol);
        int mEnableChecked = ConfigManager.getInstance().getIntConfig("SIP CONFIG MODULE",
                "SIP Line List", ("sip" + protocol).toUpperCase() + " Enable Reg");
        Log.i(TAG, "**********getSipRegStatus status=" + status + ",protocol =" + protocol + 
                ",checked=" + mEnableChecked);
        if (mEnableChecked == 0) {
            regStatus = getString(R.string.status_sip_reg_unapplied);
        } else if (status == 0) {
            regStatus = getString(R.string.status_sip_reg_unapplied);
        } else if (status < 0) {
            if (status == -1) {
                regStatus = getString(R.string.status_sip_reg_bad_server);
            } else if (status == -60) {
                regStatus = getString(R.string.status_sip_reg_timeout);
            } else {
                regStatus = getString(R.string.status_sip_reg_system_error);
            }
        } else if (status == 1) {
            regStatus = getString(R.string.status_sip_reg_wait_stun);
        } else if (status > 1 && status < 99) {
            regStatus = getString(R.string.status_sip_reg_starting);
        } else if (status > 99 && status < 200) {
            regStatus = getString(R.string.status_sip_reg_trying);
        } else if (status == 200) {
            regStatus = getString(R.string.status_sip_reg_registered);
        } else if (status >= 400) {
            regStatus = String.format(getString(R.string.status_sip_reg_failed_with_code), status);
        } else {
            regStatus = getString(R.string.status_sip_reg_failed);
        }

        return regStatus;
    }

    /**
     * Lists mSipNum rows; row position p shows SIP line p + 1, because the lines are numbered from
     * 1.
     */
    private class SipContainerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mSipNum;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows and inflates a new one only when none is passed; every field is
            // set again below, so no stale text is left.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater()
                        .inflate(R.layout.status_sip_item_layout, null);
            }

            TextView numberView = (TextView) convertView
                    .findViewById(R.id.status_sip_number);
            TextView numberValue = (TextView) convertView
                    .findViewById(R.id.status_sip_number_value);
            TextView statusView = (TextView) convertView
                    .findViewById(R.id.status_sip_register);

            String numberValueStr = SipManager.getInstance()
                    .getSipShowName(position + 1);
            String statusValueStr = getSipRegStatus(position + 1);

            numberView.setText(getString(R.string.label_status_account_number, position + 1));
            statusView.setText(statusValueStr);
            // A line with an empty display name shows the "not configured" label instead.
            if (TextUtils.isEmpty(numberValueStr)) {
                numberValue
                        .setText(getString(R.string.label_status_account_number_not_configured));
            } else {
                numberValue.setText(numberValueStr);
            }

            return convertView;
        }

    }
}
