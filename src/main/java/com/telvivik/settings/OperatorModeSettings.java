package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class OperatorModeSettings extends SettingsFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built entirely from operator_mode_settings, with no custom load or save.
		loadConfigResource(R.xml.operator_mode_settings);
	}

}
