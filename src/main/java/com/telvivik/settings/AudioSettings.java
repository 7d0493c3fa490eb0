/*
 * Shows the audio settings items from R.xml.audio_settings and adds no behavior of its own.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class AudioSettings extends SettingsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.audio_settings);
    }
}
