/*
 * Builds the PPPoE settings screen from its XML resource and registers itself as the listener,
 * though neither callback claims a component. On every resume it refreshes the "Enable PPPoE"
 * component from the stored config.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class NetworkPPPoESettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {

	private static final String ACTION_CONNECT_PPPOE = "com.android.settings.PPPoE.SET";
	private static final String EXTRA_CONNECT_MODE = "CONNECT_MODE";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.network_pppoe_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The value is read again on each resume, not only at creation. This picks up changes that
		// other code made to the same key while the fragment was paused, such as
		// NetworkWANSettings.onSetted writing "Enable PPPoE".
		Component comp = getComponentManager().findComponentByItemKey(
				"Enable PPPoE");
		int value = getComponentManager().getIntConfig("EUI CONFIG MODULE",
				"Net Config", "Enable PPPoE");
		comp.setValue(value);
	}

	@Override
	public boolean onLoaded(Component component) {
		return false;
	}

	@Override
	public boolean onSetted(Component component) {
		return false;
	}

}
