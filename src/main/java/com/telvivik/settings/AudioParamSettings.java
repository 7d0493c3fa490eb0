/*
 * Loads the audio parameter items and turns error codes -5, -6 and -7 into short toasts for DTMF
 * payload type, iLBC payload length and AMR payload length.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.widget.Toast;

import com.telvivik.settings.component.SettingsFragment;

public class AudioParamSettings extends SettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.audio_param_settings);
    }

    @Override
    public boolean onError(String module, String submodule, String item, int errorCode) {
        String message = null;
        boolean handled = false;

        switch (errorCode) {
            case -5:
                message = getString(R.string.audio_param_error_message_dtmf_payload_type)
                        .toString();
                break;
            case -6:
                message = getString(R.string.audio_param_error_message_ilbc_payload_length)
                        .toString();
                break;
            case -7:
                message = getString(R.string.audio_param_error_message_amr_payload_length)
                        .toString();
                break;
            default:
                return handled;
        }
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        return true;
    }
}
