/*
 * Fragment for the desktop display page that builds its items from an XML resource and registers
 * itself as their load and save listener, so the "Enable Shortcuts" item is copied as an integer
 * between the component and the "Display Config" section of the "EUI CONFIG MODULE" config.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class DisplayDesktopSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.display_desktop_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
	}

	@Override
	public boolean onLoaded(Component component) {
		// Only the "Enable Shortcuts" key returns true; every other key gets false and is left
		// untouched by this method.
		boolean result = false;
		if ("Enable Shortcuts".equals(component.getItemKey())) {
			ComponentManager cm = getComponentManager();
			int enable = cm.getIntConfig("EUI CONFIG MODULE", "Display Config", "Enable Shortcuts");
			component.setValue(enable);
			result = true;
		}
		return result;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean result = false;
		if ("Enable Shortcuts".equals(component.getItemKey())) {
			// The component's integer goes into the config as is, boxed for setConfig, with no
			// range check on the value.
			int enable = component.getIntValue();
			ComponentManager cm = getComponentManager();
			cm.setConfig("EUI CONFIG MODULE", "Display Config", "Enable Shortcuts", Integer.valueOf(enable));
			result = true;
		}
		return result;
	}

}
