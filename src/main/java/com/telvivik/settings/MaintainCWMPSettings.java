/*
 * Settings screen built from the maintain_cwmp_settings XML resource, with the "CPE SerialNumber"
 * item shown but disabled, so it cannot be edited.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class MaintainCWMPSettings extends SettingsFragment {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.maintain_cwmp_settings); 
        getComponentManager().findComponentByItemKey("CPE SerialNumber").setEnabled(false);
    }

}
