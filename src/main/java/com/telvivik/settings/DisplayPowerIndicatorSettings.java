/*
 * Fragment for the power indicator LED page that loads its checkboxes from XML and stores "Enable
 * Power LED" inverted relative to its checkbox. Checking the power LED box greys out the SMS,
 * missed call and MWI boxes and refreshes their values from ConfigManager, and unchecking enables
 * them again. Only the power LED item is handled by this listener's load and save methods.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class DisplayPowerIndicatorSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener 
{
	private CheckBox mEnablePowerLED;
	private CheckBox mEnableLEDSms;
	private CheckBox mEnableLEDMissCall;
	private CheckBox mEnableLEDMwi;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.display_power_indicator_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
		// Each of these four keys must exist in the XML resource as a CheckBox, since the fields
		// are used below and in the listener without null checks.
		mEnablePowerLED = (CheckBox)getComponentManager().findComponentByItemKey("Enable Power LED");
		mEnableLEDSms = (CheckBox)getComponentManager().findComponentByItemKey("Enable SMS LED");
		mEnableLEDMissCall = (CheckBox)getComponentManager().findComponentByItemKey("Enable MissCall LED");
		mEnableLEDMwi = (CheckBox)getComponentManager().findComponentByItemKey("Enable MWI LED");
		
		
		mEnablePowerLED.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked == true)
				{
					mEnableLEDSms.setEnabled(false);
					mEnableLEDMissCall.setEnabled(false);
					mEnableLEDMwi.setEnabled(false);
					
					// Reading straight from the stored config means the greyed-out boxes show the
					// values held there.
					ConfigManager cm = ConfigManager.getInstance();
					int smsLedValue = cm.getIntConfig("EUI CONFIG MODULE", "Display Config", "Enable SMS LED");
					int missCallLedValue = cm.getIntConfig("EUI CONFIG MODULE", "Display Config", "Enable MissCall LED");
					int mwiLedValue = cm.getIntConfig("EUI CONFIG MODULE", "Display Config", "Enable MWI LED");
				
					mEnableLEDSms.setValue(smsLedValue);
					mEnableLEDMissCall.setValue(missCallLedValue);
					mEnableLEDMwi.setValue(mwiLedValue);
				}
				else{
					mEnableLEDSms.setEnabled(true);
					mEnableLEDMissCall.setEnabled(true);
					mEnableLEDMwi.setEnabled(true);

				}
			}
		});
		
		
		
		
	}

	@Override
	public boolean onLoaded(Component component) {
		boolean value = false;
		if ("Enable Power LED".equals(component.getItemKey())) {
			int enableStandbyLED = getComponentManager().getIntConfig("EUI CONFIG MODULE", "Display Config", "Enable Power LED");
			// Stored 1 shows as 0 (unchecked), and any other stored value, such as 0, shows as 1
			// (checked).
			if (enableStandbyLED == 1) {
				component.setValue(0);
			} else {
				component.setValue(1);
			}
			value = true;
		}
		return value;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean value = false;
		if ("Enable Power LED".equals(component.getItemKey())) {
			int enableStandbyLED = component.getIntValue();
			 // The inverse of onLoaded: checkbox 1 is written as 0 and any other value as 1, so
			 // for values 0 and 1 a load after a save gives back the checkbox state.
			 enableStandbyLED = enableStandbyLED == 1 ? 0 : 1;
			getComponentManager().setConfig("EUI CONFIG MODULE", "Display Config",
					"Enable Power LED", Integer.valueOf(enableStandbyLED));
			value = true;
		}
		return value;
	}

}
