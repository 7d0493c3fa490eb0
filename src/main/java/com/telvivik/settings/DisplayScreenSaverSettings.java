/*
 * Fragment for the screen saver page that loads its items from XML and shows or hides the timeout
 * spinner, the app button and the two sleep items according to the selected screen saver type. The
 * app button opens the platform's dream settings screen instead of editing a value here. The
 * listener handles only "Screen Saver App": loading sets no value on it, and saving writes back
 * the path read from ConfigManager when the fragment was created and then saves the config.
 */
package com.telvivik.settings;

import android.content.Intent;
import android.os.Bundle;
import android.os.ServiceManager;
import android.service.dreams.IDreamManager;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Button;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class DisplayScreenSaverSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener {

	private static final String EXTRA_SCREEN_SAVER_SOURCE = "com.telvivik.external.screensaver.APK_SOURCE";
	private static final String TAG = "DisplayScreenSaverSettings";
	private Spinner mTypeConfig;
	private Spinner mScreenTimeout;
	private Button mScreenAppConfig;
	private Component mSleepConfig;
	private Component mSleepTimeoutConfig;
	private IDreamManager mDreamManager;
	private String externalScreenSaverPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.display_screensaver_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);

		mTypeConfig = (Spinner) getComponentManager().findComponentByItemKey("Screen Saver Type");
		mScreenTimeout = (Spinner) getComponentManager().findComponentByItemKey("Screen Timeout");
		mScreenAppConfig = (Button) getComponentManager().findComponentByItemKey("Screen Saver App");
		mSleepConfig = getComponentManager().findComponentByItemKey("Sleep After Active");
		mSleepTimeoutConfig = getComponentManager().findComponentByItemKey("Sleep Timeout");
		mDreamManager = IDreamManager.Stub.asInterface(ServiceManager.getService("dreams"));
		// The stored path, which onSetted writes back.
		externalScreenSaverPath = ConfigManager.getInstance().getStringConfig("EUI CONFIG MODULE", "Display Config",
				"Screen Saver App");

		setupAppConfig();
		mTypeConfig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

				// The component's own value is read rather than the position argument. Type 0
				// hides all four dependent items, 1 shows only the timeout spinner, 2 shows all
				// four, and any other value leaves visibility as it was.
				int type = mTypeConfig.getIntValue();

				switch (type) {
					case 0:
						mScreenTimeout.setVisibility(View.GONE);
						mScreenAppConfig.setVisibility(View.GONE);
						mSleepConfig.setVisibility(View.GONE);
						mSleepTimeoutConfig.setVisibility(View.GONE);
						break;
					case 1:
						mScreenTimeout.setVisibility(View.VISIBLE);
						mScreenAppConfig.setVisibility(View.GONE);
						mSleepConfig.setVisibility(View.GONE);
						mSleepTimeoutConfig.setVisibility(View.GONE);
						break;
					case 2:
						mScreenTimeout.setVisibility(View.VISIBLE);
						mScreenAppConfig.setVisibility(View.VISIBLE);
						mSleepConfig.setVisibility(View.VISIBLE);
						mSleepTimeoutConfig.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the button shows the select-app prompt text rather than a stored
		// path.
		mScreenAppConfig.setRawValue(getActivity().getString(R.string.screen_saver_select_app));
	}

	@Override
	public boolean onLoaded(Component component) {
		// True for the app button's key without setting any value, so its text comes only from
		// onStart; false for every other key.
		return "Screen Saver App".equals(component.getItemKey());
	}

	@Override
	public boolean onSetted(Component component) {
		boolean value = false;
		if ("Screen Saver App".equals(component.getItemKey())) {
			// The path is assigned only in onCreate, so this writes back the value read when the
			// page was created, unchanged by anything done on the page.
			ConfigManager.getInstance().setConfig("EUI CONFIG MODULE", "Display Config", "Screen Saver App",
					externalScreenSaverPath);
			ConfigManager.getInstance().saveConfig(true);
			value = true;
		}
		return value;
	}

	private void setupAppConfig() {
		mScreenAppConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// startActivity returns no result, so a choice made on that screen is not read
				// back by this fragment.
				Intent intent = new Intent("android.settings.DREAM_SETTINGS");
				startActivity(intent);
			}
		});
	}
}
