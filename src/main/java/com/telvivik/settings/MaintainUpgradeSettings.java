/*
 * Maps one stored "DHCP Option" value of the auto-update config module onto two linked items: a
 * spinner with the positions disable, 43, 66 and custom, and a text field for a custom number.
 * onCreate loads the item layout and registers this class as the load and save listener and as the
 * spinner's listener. It also keeps the field's enabled state and text in step with the spinner.
 * onLoaded turns the stored number into a spinner position and copies the raw text into the field.
 * onSetted turns them back, with custom numbers gated by
 * Config.AutoUpdateConfig.checkCustomDhcpOption.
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

public class MaintainUpgradeSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener,
    AdapterView.OnItemSelectedListener {

  /**
   * Item keys that the component lookups in onCreate and the load and save callbacks compare with
   * config.getItemKey().
   */
  private static final String KEY_OPTION_TYPE = "Option Type";
  private static final String KEY_CUSTOM_OPTION = "Custom Option";
  @SuppressWarnings("unused")
  private static final String KEY_UPDATE_PB_INTERVAL = "update PB Interval";

  /**
   * Spinner positions held as the Option Type item's int value; positions 1 and 2 stand for the
   * stored numbers 43 and 66.
   */
  private static final int OPTION_DISABLE = 0;
  private static final int OPTION_43 = 1;
  private static final int OPTION_66 = 2;
  private static final int OPTION_CUSTOM = 3;
  private Spinner mOptionConfig;
  private EditText mCustomOptionConfig;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadConfigResource(R.xml.maintain_upgrade_settings);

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
    // Example: a stored 43 gives position 1 and 66 gives position 2. Any other positive number,
    // such as 7, gives custom, and 0 or below gives disable.
    if (KEY_OPTION_TYPE.equals(config.getItemKey())) {
      int option = getComponentManager()
          .getIntConfig("AUTOUPDATE CONFIG MODULE", "", "DHCP Option");
      int value = OPTION_DISABLE;
      if (option == 43) {
        value = OPTION_43;
      } else if (option == 66) {
        value = OPTION_66;
      } else if (option > 0) {
        value = OPTION_CUSTOM;
      }
      config.setValue(value);
      handle = true;
    } else if (KEY_CUSTOM_OPTION.equals(config.getItemKey())) {
      // The field gets the stored text whatever the spinner shows, so a stored 66 also appears as
      // "66" in the field.
      String option = getComponentManager().getStringConfig("AUTOUPDATE CONFIG MODULE", "",
          "DHCP Option");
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
      // Disable writes an empty string. Custom copies the text of the custom field as it currently
      // stands, unless the custom option check rejects it: the Custom Option item reports that.
      String option = "";
      // Example: position 2 writes "66", and position 3 with the field holding "120" writes "120"
      // if the check accepts 120.
      int value = config.getIntValue();
      if (value == OPTION_43) {
        option = "43";
      } else if (value == OPTION_66) {
        option = "66";
      } else if (value == OPTION_CUSTOM) {
        option = mCustomOptionConfig.getStringValue();
      }
      // Non-custom positions always write. Custom writes only when the field's int value passes
      // the check, so a rejected number leaves the stored value as it was.
      if (value != OPTION_CUSTOM
          || Config.AutoUpdateConfig.checkCustomDhcpOption(mCustomOptionConfig.getIntValue())) {
        getComponentManager().setConfig("AUTOUPDATE CONFIG MODULE", "", "DHCP Option", option);
      }
      handle = true;
    } else if (KEY_CUSTOM_OPTION.equals(config.getItemKey())) {
      // A custom number that checkCustomDhcpOption rejects is not written, and false is returned.
      // The field only counts when custom is selected: the type's branch has written 43, 66 or "".
      int customOption = mCustomOptionConfig.getIntValue();
      if (mOptionConfig.getIntValue() != OPTION_CUSTOM) {
        handle = true;
      } else if (!Config.AutoUpdateConfig.checkCustomDhcpOption(customOption)) {
        handle = false;
      } else {
        // Writes the same stored key as the Option Type branch, here as an int rather than text.
        getComponentManager().setConfig("AUTOUPDATE CONFIG MODULE", "", "DHCP Option", customOption);
        handle = true;
      }
    } else {
      handle = false;
    }

    return handle;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Runs on every spinner selection, so picking 43 or 66 overwrites the field text straight
    // away.
    updateCustomOption();
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Enables the field only for custom. Positions 1 and 2 fill it with their number, and disable or
   * custom leave its text untouched.
   */
  private void updateCustomOption() {
    final int value = mOptionConfig.getIntValue();
    if (value != OPTION_CUSTOM) {
      mCustomOptionConfig.setEnabled(false);
    } else {
      mCustomOptionConfig.setEnabled(true);
    }
    if (value == OPTION_43) {
      mCustomOptionConfig.setValue("43");
    } else if (value == OPTION_66) {
      mCustomOptionConfig.setValue("66");
    }
  }
}
