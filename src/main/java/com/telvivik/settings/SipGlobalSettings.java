/*
 * Builds the global SIP settings screen from its XML resource and registers itself as the
 * load-and-save listener. Both callbacks return false, so this fragment handles no component's
 * load or save and leaves both to the component manager.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class SipGlobalSettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {

	private static final String TAG = "SipGlobalSettings";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadConfigResource(R.xml.sip_global_settings);

		getComponentManager().setOnConfigLoadAndSaveListener(this);
	}

	@Override
	public boolean onLoaded(Component component) {
		boolean handled = false;
		return handled;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean handled = false;
		return handled;
	}

}
