/*
 * Shows the STUN settings screen, built entirely from the network_stun_settings XML resource
 * loaded in onCreate.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class NetworkSTUNSettings extends SettingsFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.network_stun_settings);
	}

}
