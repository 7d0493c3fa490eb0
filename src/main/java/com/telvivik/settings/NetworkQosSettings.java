/*
 * Maps one stored "DHCP VLAN Option" value of the QoS config module onto a spinner with the
 * positions disable and custom, and a text field for the number. onCreate loads the item layout,
 * registers this class as the load and save listener and as the spinner's listener, and syncs the
 * field with the spinner. onLoaded turns the stored number into a spinner position and copies the
 * raw text into the field. onSetted writes either an empty string or the field's number, gated by
 * Config.QosConfig.checkCustomDhcpOption.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.config.Config;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class NetworkQosSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener,
    AdapterView.OnItemSelectedListener {

  private static final String KEY_OPTION_TYPE = "Option Type";
  private static final String KEY_CUSTOM_OPTION = "Custom Option";
  /**
   * Spinner positions held as the Option Type item's int value.
   */
  private static final int OPTION_DISABLE = 0;
  private static final int OPTION_CUSTOM = 1;
  private Spinner mOptionConfig;
  private EditText mCustomOptionConfig;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadConfigResource(R.xml.network_qos_settings);

    // Sends each item's load and save through onLoaded and onSetted, which return true for the two
    // keys above and false for any other.
    getComponentManager().setOnConfigLoadAndSaveListener(this);

    mOptionConfig = (Spinner) getComponentManager().findComponentByItemKey(KEY_OPTION_TYPE);
    mOptionConfig.setOnItemSelectedListener(this);

    mCustomOptionConfig = (EditText) getComponentManager().findComponentByItemKey(KEY_CUSTOM_OPTION);
    if (mCustomOptionConfig.getView() != null) {
      updateCustomOption();
    } else {
      // The view is not built yet; update once it is created.
      mCustomOptionConfig.setOnViewCreatedListener(new Component.OnViewCreatedListener() {
        @Override
        public void onViewCreated(View view) {
          updateCustomOption();
        }
      });
    }
  }

  @Override
  public boolean onLoaded(Component config) {
    final boolean handle;
    if (KEY_OPTION_TYPE.equals(config.getItemKey())) {
      // Example: a stored 12 selects custom, and 0 or any negative number selects disable.
      int option = getComponentManager()
          .getIntConfig("QOS CONFIG MODULE", "", "DHCP VLAN Option");
      int value = OPTION_DISABLE;
      if (option > 0) {
        value = OPTION_CUSTOM;
      }
      config.setValue(value);
      handle = true;
    } else if (KEY_CUSTOM_OPTION.equals(config.getItemKey())) {
      String option = getComponentManager().getStringConfig("QOS CONFIG MODULE", "", "DHCP VLAN Option");
      config.setValue(option);
      handle = true;
    } else {
      handle = false;
    }
    return handle;
  }

  @Override
  public boolean onSetted(Component config) {
    final boolean handle;
    if (KEY_OPTION_TYPE.equals(config.getItemKey())) {
      // Disable writes an empty string, and custom copies the field text. A number that the
      // custom option check rejects is not written here: the Custom Option item reports it.
      String option = "";
      int value = config.getIntValue();
      if (value == OPTION_CUSTOM) {
        option = mCustomOptionConfig.getStringValue();
      }
      // Disable always writes the empty string; custom writes only when the field's int value
      // passes the check.
      if (value != OPTION_CUSTOM
          || Config.QosConfig.checkCustomDhcpOption(mCustomOptionConfig.getIntValue())) {
        getComponentManager().setConfig("QOS CONFIG MODULE", "", "DHCP VLAN Option", option);
      }
      handle = true;
    } else if (KEY_CUSTOM_OPTION.equals(config.getItemKey())) {
      // There is no spinner position test here. The field's number is checked and written whatever
      // the spinner shows, and it returns false when the check rejects it.
      int customOption = mCustomOptionConfig.getIntValue();
      if (!Config.QosConfig.checkCustomDhcpOption(customOption)) {
        handle = false;
      } else {
        getComponentManager().setConfig("QOS CONFIG MODULE", "", "DHCP VLAN Option", customOption);
        handle = true;
      }
    } else {
      handle = false;
    }

    return handle;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    updateCustomOption();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  private void updateCustomOption() {
    final int value = mOptionConfig.getIntValue();
    if (value != OPTION_CUSTOM) {
      // Choosing disable resets the field to 0, so an earlier custom number is cleared from the
      // field.
      mCustomOptionConfig.setValue(0);
      mCustomOptionConfig.setEnabled(false);
    } else {
      mCustomOptionConfig.setEnabled(true);
    }
  }
}
