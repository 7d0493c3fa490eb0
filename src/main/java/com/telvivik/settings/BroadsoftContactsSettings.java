/*
 * Shows the contacts items from R.xml.broadsoft_contacts_config and overrides nothing beyond
 * loading that resource.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.settings.component.SettingsFragment;

public class BroadsoftContactsSettings extends SettingsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfigResource(R.xml.broadsoft_contacts_config);
    }
    
}
