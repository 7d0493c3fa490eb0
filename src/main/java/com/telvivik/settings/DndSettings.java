/*
 * Do-not-disturb screen for port 1. onCreate binds the mode, space, time, whitelist and line
 * selector rows and labels the line selector with each SIP line's show name where one exists. It
 * also shows or hides the dependent rows as the mode changes. The line selector has no single
 * config key: onLoaded builds its value from each SIP line's own Enable DND flag, and onSetted
 * splits the chosen value back into those flags, both keyed by the line's protocol name. Both
 * callbacks return false for every other row.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.config.ConfigManager;
import com.telvivik.config.SipManager;
import com.telvivik.settings.component.CheckBox;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.MultiCheckBox;
import com.telvivik.settings.component.NumberPicker;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class DndSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener{
    private static final String CONFIG_KEY_SEL_LINE = "P1 DND SelLine";

    private Spinner mDndModeConfig;
    private CheckBox mEnableSpaceConfig;
    private MultiCheckBox mSelLineConfig;
    private NumberPicker mSpaceTimeConfig;
    private CheckBox mEnableWListConfig;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // load overlay
        loadConfigResource(R.xml.dnd_settings);
        
        ComponentManager cm = getComponentManager();
        cm.setOnConfigLoadAndSaveListener(this);
        
        mDndModeConfig = (Spinner) cm.findComponentByItemKey("P1 DND Mode");
        mSelLineConfig = (MultiCheckBox) cm.findComponentByItemKey(CONFIG_KEY_SEL_LINE);
        mEnableSpaceConfig = (CheckBox)cm.findComponentByItemKey("P1 Enable Space DND");
        mSpaceTimeConfig = (NumberPicker)cm.findComponentByItemKey("P1 DND Space Time");
        mEnableWListConfig = (CheckBox)cm.findComponentByItemKey("P1 Enable DND WList");
        
        // Labels start from the resource defaults; array index i is SIP line i+1, and an empty
        // show name keeps the default label.
        String[] lineArray = getResources().getStringArray(R.array.call_general_default_externline);
        for(int i = 0; i < lineArray.length; i++){
            String displayName = SipManager.getInstance().getSipShowName(i+1);
            if(!TextUtils.isEmpty(displayName)){
                lineArray[i] = displayName;
            }
        }
        mSelLineConfig.setInputs(lineArray);
        
        mDndModeConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mode 0 hides every dependent row. Any other mode shows the space, time and
                // whitelist rows, and only mode 2 also shows the line selector.
                int dndType = mDndModeConfig.getIntValue();
                switch(dndType){
                case 0:
                    mEnableSpaceConfig.setVisibility(View.GONE);
                    mSelLineConfig.setVisibility(View.GONE);
                    mSpaceTimeConfig.setVisibility(View.GONE);
                    mEnableWListConfig.setVisibility(View.GONE);
                    break;
                default:
                    mEnableSpaceConfig.setVisibility(View.VISIBLE);
                    mSpaceTimeConfig.setVisibility(View.VISIBLE);
                    mEnableWListConfig.setVisibility(View.VISIBLE);
                    mSelLineConfig.setVisibility(dndType == 2 ? View.VISIBLE : View.GONE);
                    break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

    }
    
    @Override
    public boolean onLoaded(Component component) {
        boolean isLoaded = false;
        if(mSelLineConfig == component){
            SipManager sm = SipManager.getInstance();
            int end = sm.getSipLineCount();
            boolean first = true;
            StringBuilder sb = new StringBuilder("");
            for(int i = 1; i <= end; i++){
                String protocolName = sm.getProtocolFromLine(i);
                if(isLineDndEnabled(i)){
                    if(first){
                        first = false;
                    }else{
                        sb.append(",");
                    }
                    sb.append(protocolName);
                }
            }
            mSelLineConfig.setValue(sb.toString());
            isLoaded = true;
        }
        return isLoaded;
    }

    @Override
    public boolean onSetted(Component component) {
        boolean isSetted = false;
        // Rewrites every line from 1 to the SIP line count: a line is enabled when its protocol
        // name occurs in the selected value and disabled otherwise.
        if(mSelLineConfig == component){
            SipManager sm = SipManager.getInstance();
            StringBuilder sb = new StringBuilder("");
            String value = mSelLineConfig.getStringValue();
            int end = sm.getSipLineCount();
            for(int i = 1; i <= end; i++){
                String protocolName = sm.getProtocolFromLine(i);
                setLineDndEnabled(i,value.contains(protocolName));
            }
            isSetted = true;
        }
        return isSetted;
    }
    
    /**
     * The flag key is the line's protocol name upper-cased plus " Enable DND", under SIP Line
     * List; only the value 1 counts as enabled.
     */
    private boolean isLineDndEnabled(int line){
        ConfigManager cm = ConfigManager.getInstance();
        SipManager sm = SipManager.getInstance();
        String protocol = sm.getProtocolFromLine(line);
        String key = protocol.toUpperCase()+" Enable DND";
        return cm.getIntConfig("EUI CONFIG MODULE","SIP Line List", key) == 1;
    }
    
    /**
     * Writes 1 or 0 under the same key that isLineDndEnabled reads.
     */
    private void setLineDndEnabled(int line, boolean enabled){
        ConfigManager cm = ConfigManager.getInstance();
        SipManager sm = SipManager.getInstance();
        String protocol = sm.getProtocolFromLine(line);
        String key = protocol.toUpperCase()+" Enable DND";
        cm.setConfig("EUI CONFIG MODULE","SIP Line List", key,enabled?1:0);
    }

    
}
