/*
 * Shows the port settings screen, built entirely from the network_port_settings XML resource
 * loaded in onCreate.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class NetworkPortSettings extends SettingsFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.network_port_settings);
	}

}
