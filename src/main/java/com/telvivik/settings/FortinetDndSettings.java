/*
 * Single-checkbox DND screen that binds the P1 Enable DND row to the Port Config key of the same
 * name. It reads the key when the row loads and writes it back as 1 or 0 when the row is saved.
 */
package com.telvivik.settings;

import android.os.Bundle;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class FortinetDndSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener{
    private CheckBox mDndEnabledConfig;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        loadConfigResource(R.xml.fortinet_dnd_settings);
        
        ComponentManager cm = getComponentManager();
        cm.setOnConfigLoadAndSaveListener(this);
        
        mDndEnabledConfig = (CheckBox) getComponentManager().
                findComponentByItemKey("P1 Enable DND");
    }
    

    @Override
    public boolean onLoaded(Component component) {
        boolean isBinded = false;
        // Only this checkbox is handled here; any other component returns false.
        if(mDndEnabledConfig == component){
            mDndEnabledConfig.setValue(isDndEnabled() ? 1 : 0);
            isBinded = true;
        }
        return isBinded;
    }

    @Override
    public boolean onSetted(Component component) {
        boolean isSetted = false;
        if(mDndEnabledConfig == component){
            // Only a value of 1 counts as checked; anything else stores 0.
            setDndEnabled(mDndEnabledConfig.getIntValue() == 1);
            isSetted = true;
        }
        return isSetted;
    }
    
    private boolean isDndEnabled(){
        // Any stored value other than 1 reads as off.
        return getDndEnabledConfig() == 1;
    }
    
    private void setDndEnabled(boolean enabled){
        int v = enabled?1:0;
        ConfigManager cm = ConfigManager.getInstance();
        
        cm.setConfig("EUI CONFIG MODULE",
                             "Port Config",
                             "P1 Enable DND", v);
        
    }
    
    private int getDndEnabledConfig(){
        ConfigManager cm = ConfigManager.getInstance();
        return cm.getIntConfig("EUI CONFIG MODULE",
                                       "Port Config",
                                       "P1 Enable DND");
    }

}
