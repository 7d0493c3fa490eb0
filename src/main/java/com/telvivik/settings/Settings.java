/*
 * Main settings activity that installs a product filter, loads the screen tree from
 * settings_screen and opens the settings named by the launching intent. A later intent delivered
 * to the running activity replaces the stored intent, reloads the settings and asks the current
 * fragment to scroll to the requested config. Arrow keys are swallowed.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.telvivik.config.GlobalConfig;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.screen.SettingsActivity;
import com.telvivik.settings.screen.SettingsManager;

public class Settings extends SettingsActivity {
	private static final String EXTRA_CANCEL_WHEN_SAVE = "cancel_when_save";
	/**
	 * Read once when the class loads, so every filter check compares against the same product
	 * string.
	 */
	private static final String PRODUCT = GlobalConfig.getProduct();

	private SettingsManager.ProductFilter mProductFilter = new SettingsManager.ProductFilter() {
		@Override
		public boolean accept(String[] products) {
			// A null list accepts the entry for every product. Otherwise the entries are trimmed
			// and compared case-insensitively, so {" x1 ", "x2"} is accepted for product "X1" and
			// an empty array is rejected.
			boolean accepted = true;
			if (products != null) {
				for (String product : products) {
					product = product.trim();
					if (PRODUCT.equalsIgnoreCase(product)) {
						return accepted;
					}
				}
				accepted = false;
			}
			return accepted;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSettingsManager().setProductFilter(mProductFilter);
		addScreenResouce(R.xml.settings_screen);
		Intent intent = getIntent();
		loadSettingsByIntent(intent);
		// Defaults to false when the launching intent lacks the extra.
		boolean cancelWhenSave = intent.getBooleanExtra(EXTRA_CANCEL_WHEN_SAVE,
				false);
		setCancelWhenSave(cancelWhenSave);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Makes later getIntent calls return this intent instead of the one that first created the
		// activity.
		setIntent(intent);

		loadSettingsByIntent(intent);
		Fragment fragment = getCurrentSettings();
		if (fragment instanceof SettingsFragment) {
			SettingsFragment settingsFragment = (SettingsFragment) fragment;
			settingsFragment.scrollToConfig(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The four D-pad directions return true, marking them consumed so super.onKeyDown never
		// receives them. All other keys pass through.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

}
