/*
 * Runs the agent logon and logoff screen for a SIP line, with a normal type and a hotel-guest type
 * chosen on a spinner. onCreate registers the fragment as the agent manager's update listener,
 * loads the layout and calls initComponents, which wires the type spinner and either unlocks the
 * form or asks the manager for the current status. The manager's normalUpdate and hotelGuestUpdate
 * callbacks lock the form and fill it in. A normal logon writes the account into the line's SIP
 * config and commits it, while the hotel-guest type goes through the save path, where onSetted
 * calls setHotelGuestAction. mType decides which button and which path are in use.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.config.BroadsoftAgentManager;
import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class AgentSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener,
        BroadsoftAgentManager.AgentUpdateListener {
    /**
     * Item keys that initComponents uses to look up components, so they must match the item keys
     * in R.xml.agent_settings.
     */
    private final static String KEY_TYPE = "Type";
    private final static String KEY_LINE = "Line";
    private final static String KEY_STATUS = "Status";
    private final static String KEY_USER = "User";
    private final static String KEY_PASSWD = "Password";
    private final static String KEY_NUMBER = "Number";

    /**
     * Positions in the type spinner; mType holds the selected position directly, so 0 means normal
     * and 1 means hotel guest.
     */
    private final static int TYPE_NORMAL = 0;
    private final static int TYPE_HOTEL_GUEST = 1;

    /**
     * Starts at 0 (TYPE_NORMAL) until the spinner reports a selection; it picks the Logon button
     * or the Save button, and decides whether onSetted acts at all.
     */
    private int mType;
    private Spinner mTypeConfig;
    private Spinner mLineConfig;
    private Spinner mStatusConfig;
    private EditText mUserConfig;
    private EditText mNumberConfig;
    private EditText mPasswdConfig;
    private BroadsoftAgentManager mAgentManager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hidden at the start; updateActionButton shows it again only for a type other than
        // normal.
        setSaveButtonShown(false);
        mAgentManager = BroadsoftAgentManager.getInstance();
        // Registered before initComponents so that the notifyUpdate call made there can reach this
        // fragment through normalUpdate or hotelGuestUpdate.
        mAgentManager.setUpdateListener(this);
        loadConfigResource(R.xml.agent_settings);
        getComponentManager().setOnConfigLoadAndSaveListener(this);
        initComponents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the manager no longer calls into this destroyed fragment.
        mAgentManager.setUpdateListener(null);
    }

    /**
     * Casts each looked-up component to the class its row is declared with, then sets the first
     * button state and picks the view state from the agent status.
     */
    private void initComponents() {
        ComponentManager cm = getComponentManager();
        mTypeConfig = (Spinner)cm.findComponentByItemKey(KEY_TYPE);
        mLineConfig = (Spinner)cm.findComponentByItemKey(KEY_LINE);
        mStatusConfig = (Spinner)cm.findComponentByItemKey(KEY_STATUS);
        mUserConfig = (EditText)cm.findComponentByItemKey(KEY_USER);
        mNumberConfig = (EditText)cm.findComponentByItemKey(KEY_NUMBER);
        mPasswdConfig = (EditText)cm.findComponentByItemKey(KEY_PASSWD);

        mTypeConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The type is locked while an agent is logged on: a selection that arrives then
                // (the row's view being made) must not bring back the logon button and user row.
                if (!mTypeConfig.isEnabled()) {
                    return;
                }
                mType = position;
                if (TYPE_HOTEL_GUEST == mType) {
                    mUserConfig.setVisibility(View.GONE);
                } else {
                    mUserConfig.setVisibility(View.VISIBLE);
                }
                updateActionButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Runs here while mType is still TYPE_NORMAL, so the Logon button shows until the spinner
        // reports another type.
        updateActionButton();

        int status = mAgentManager.getAgentStatus();
        // status 0: no agent logged on
        if (status == 0) {
            updateLogoffViewState();
        } else {
            // Any nonzero status leaves the locking to the update callback that this request is
            // expected to trigger.
            mAgentManager.notifyUpdate();
        }
    }

    @Override
    public boolean onLoaded(Component component) {
        return true;
    }

    @Override
    public boolean onSetted(Component component) {
        if (mType != TYPE_NORMAL) {
            if (mType == TYPE_HOTEL_GUEST) {
                setHotelGuestAction();
            }
        }

        return true;
    }

    /**
     * Reached only from the Logon button, which updateActionButton sets only for the normal type.
     */
    private void onLogonClicked() {
        if (mType == TYPE_NORMAL) {
            saveNormalSipConfig();
        }
    }

    private void setHotelGuestAction() {
        int line = mLineConfig.getIntValue();
        String number = mNumberConfig.getStringValue();
        String passwd = mPasswdConfig.getStringValue();
        // The status spinner's text is sent as the hotel-guest action.
        String action = mStatusConfig.getStringValue(); 

        mAgentManager.setHotelGuestAction(line, number, passwd, action);
    }

    @Override
    public void normalUpdate(int line, String status, String reason) {
        updateLogonViewState();
        mLineConfig.setValue(line);
        mStatusConfig.setValue(status);
        String number = getSipConfig(line, "Phone Number");
        mNumberConfig.setValue(number);
        mTypeConfig.setValue(TYPE_NORMAL);

        // Logoff only sets (and commits) "Enable Reg" "0" on that line and makes the view editable
        // again. Nothing is sent to the agent manager.
        setActionButton1(R.string.agent_label_logoff, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSipConfig(line, "Enable Reg", "0");
                ConfigManager.getInstance().saveConfig(true);
                updateLogoffViewState();
                updateActionButton();
            }
        });
        // Save stays hidden while a normal agent is logged on; only Logoff is offered.
        setSaveButtonShown(false);
    }

    @Override
    public void hotelGuestUpdate(int line, String number, String result) {
        updateLogonViewState();
        mLineConfig.setValue(line);
        mStatusConfig.setValue(result);
        mNumberConfig.setValue(number);
        mTypeConfig.setValue(TYPE_HOTEL_GUEST);

        hideActionButton(R.id.settings_button_action1);
        setSaveButtonShown(true);
    }

    /**
     * Writes the user, number and password into the chosen line and sets "Enable Reg" to "1", the
     * flag that Logoff sets back to "0".
     */
    private void saveNormalSipConfig() {
        int line = mLineConfig.getIntValue();
        String user = mUserConfig.getStringValue();
        String number = mNumberConfig.getStringValue();
        String passwd = mPasswdConfig.getStringValue();

        setSipConfig(line, "Register User", user);
        setSipConfig(line, "Phone Number", number);
        setSipConfig(line, "Register Pswd", passwd);
        setSipConfig(line, "Enable Reg", "1");
        // Save is hidden for this type, so the logon commits the account itself.
        ConfigManager.getInstance().saveConfig(true);
    }

    /**
     * Builds the key as the line's protocol in upper case, a space and the key. For example,
     * protocol "sip" and key "Phone Number" give "SIP Phone Number".
     */
    private void setSipConfig(int line, String key, String value) {
        ConfigManager cm = ConfigManager.getInstance();
        String protocol = SipManager.getInstance().getProtocolFromLine(line);
        cm.setConfig("SIP CONFIG MODULE", "SIP Line List", protocol.toUpperCase() + " " + key, value);
    }

    /**
     * Uses the same key scheme as setSipConfig, so a read finds what a write stored for the same
     * line.
     */
    private String getSipConfig(int line, String key) {
        ConfigManager cm = ConfigManager.getInstance();
        String protocol = SipManager.getInstance().getProtocolFromLine(line);
        return cm.getStringConfig("SIP CONFIG MODULE", "SIP Line List", protocol.toUpperCase() + " " + key);
    }

    /**
     * Logged-on state: type, line and number are disabled, user and password are hidden, and the
     * status row is shown.
     */
    private void updateLogonViewState() {
        mTypeConfig.setEnabled(false);
        mUserConfig.setVisibility(View.GONE);
        mPasswdConfig.setVisibility(View.GONE);

        mLineConfig.setEnabled(false);
        mNumberConfig.setEnabled(false);
        mStatusConfig.setVisibility(View.VISIBLE);
    }

    /**
     * Logged-off state: the rows are editable again, the user row stays hidden only for the
     * hotel-guest type, and status is hidden.
     */
    private void updateLogoffViewState() {
        mTypeConfig.setEnabled(true);
        if (TYPE_HOTEL_GUEST == mType) {
            mUserConfig.setVisibility(View.GONE);
        } else {
            mUserConfig.setVisibility(View.VISIBLE);
        }
        mPasswdConfig.setVisibility(View.VISIBLE);

        mLineConfig.setEnabled(true);
        mNumberConfig.setEnabled(true);
        mStatusConfig.setVisibility(View.GONE);
    }

    /**
     * Normal type puts Logon on action button 1 and hides Save. Any other type hides action 1 and
     * shows Save, so its work runs through onSetted.
     */
    private void updateActionButton() {
        if (mType == TYPE_NORMAL) {
            setActionButton1(R.string.agent_label_logon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLogonClicked();
                }
            });
            setSaveButtonShown(false);
        } else {
            hideActionButton(R.id.settings_button_action1);
            setSaveButtonShown(true);
        }
    }
}
