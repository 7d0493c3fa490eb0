/*
 * A settings screen built from the video_param_settings XML through SettingsFragment, which turns
 * error code -9 into a toast and marks it as handled.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.widget.Toast;

import com.telvivik.settings.component.SettingsFragment;

public class VideoParamSettings extends SettingsFragment {
    public static final String TAG = "VideoParamSettings";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.video_param_settings);
    }

    @Override
    public boolean onError(String module, String submodule, String item,
                           int errorCode) {
        // Every other code returns false, which leaves the error to be handled wherever onError is
        // called from.
        boolean handled = false;
        switch (errorCode) {
            // H.264 payload type rejected
            case -9:
                String err = getString(R.string.video_param_error_message_h264_payload_type);
                Toast.makeText(getActivity(), err, Toast.LENGTH_SHORT).show();
                handled = true;
                break;
        }

        return handled;
    }


}
