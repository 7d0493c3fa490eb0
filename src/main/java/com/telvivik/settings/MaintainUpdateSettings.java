/*
 * Shows the firmware update screen and lets the user ask for a firmware check by broadcasting an
 * intent. The check button is enabled only when the ACS state system property reads as
 * authenticated. onCreateView reads that property once and stores the result in mAcsAuthSuccess.
 * initUpdateInfo uses the same flag to choose the info text, and onClick sends the broadcast.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class MaintainUpdateSettings extends Fragment implements View.OnClickListener {

    private static final String SYS_TELECOM_TR069_STATE = "sys.telecom.acs.state";
    private static final String ACS_STATE_AUTH_OK = "AUTHENTICATION_SUCCESS";

    /**
     * Used when the property is unset, and it does not match the success value, so an unset
     * property counts as not authenticated.
     */
    private static final String ACS_STATE_DEFAULT = "IDLE";

    private static final String LAST_UPDATE_TIME_KEY = "last_checked_update_time";
    private static final String ACTION_CMD_FIRMWARE_CHECK = "com.telvivik.mtservice.tr069.action.CHECK_FIRMWARE";

    private ProgressDialog mProgressDialog;
    private Button mCheckButton;
    private TextView mUpdateInfo;
    private boolean mAcsAuthSuccess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_settings_system_update_layout, container, false);
        // The firmware check is only available once the ACS has authenticated.
        String acsState = SystemProperties.get(SYS_TELECOM_TR069_STATE, ACS_STATE_DEFAULT);
        // Evaluated once per view creation, so a later change in the ACS state is reflected only
        // after the view is rebuilt.
        mAcsAuthSuccess = ACS_STATE_AUTH_OK.equals(acsState);
        mUpdateInfo = (TextView) view.findViewById(R.id.system_update_info);
        mCheckButton = (Button) view.findViewById(R.id.system_update_check_now);
        mCheckButton.setOnClickListener(this);
        if (!mAcsAuthSuccess) {
            mCheckButton.setEnabled(false);
        }
        initUpdateInfo();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.system_update_check_now) {
            // Broadcast with no extras, and nothing here listens for a reply, so this screen shows
            // no result of the check.
            Intent intent = new Intent(ACTION_CMD_FIRMWARE_CHECK);
            getActivity().sendBroadcast(intent);
        }
    }

    private void initUpdateInfo() {
        // Setting empty text when authenticated replaces any earlier ACS message.
        if (!mAcsAuthSuccess) {
            mUpdateInfo.setText(R.string.maintain_update_acs);
        } else {
            mUpdateInfo.setText("");
        }
    }

}
