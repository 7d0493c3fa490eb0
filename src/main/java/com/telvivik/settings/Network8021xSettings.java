/*
 * Builds the 802.1x settings screen from an XML config resource and ties the user and password
 * fields to the mode spinner. onCreate loads the resource, registers this fragment as the
 * load-and-save listener, looks up the three components by item key and then attaches the spinner
 * listener. The lookups must come after loadConfigResource, because the components are created
 * from it. Choosing the first spinner entry locks both fields, and any other entry unlocks them.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.SettingsFragment;
import com.telvivik.settings.component.Spinner;

public class Network8021xSettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {
	private static final String TAG = "Network8021xSettings";

	private static final int MODE_POSITION_DISABLE = 0;

	private static final String XSUP_ENABLE = "Xsup Enable";
	private static final String XSUP_USER = "Xsup User";
	private static final String XSUP_PASSWORD = "Xsup Password";

	private Spinner mSpinnerMode;
	private EditText mEtXsupUser;
	private EditText mEtXsupPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.network_802_1x_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
		mSpinnerMode = (Spinner) getComponentManager().findComponentByItemKey(
				XSUP_ENABLE);
		mEtXsupUser = (EditText) getComponentManager().findComponentByItemKey(
				XSUP_USER);
		mEtXsupPwd = (EditText) getComponentManager().findComponentByItemKey(
				XSUP_PASSWORD);
		setListeners();

	}

	public void setListeners() {
		mSpinnerMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long arg3) {
				// Position 0 (MODE_POSITION_DISABLE) disables both fields and then calls
				// recoverLoadValue on each. Every other position only enables them and leaves
				// their values as they are.
				if (position == MODE_POSITION_DISABLE) {
					mEtXsupUser.setEnabled(false);
					mEtXsupPwd.setEnabled(false);
					mEtXsupUser.recoverLoadValue();
					mEtXsupPwd.recoverLoadValue();
				} else {
					mEtXsupUser.setEnabled(true);
					mEtXsupPwd.setEnabled(true);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
	}

	/**
	 * Both callbacks return false for every component, so this fragment claims none of the loads
	 * or saves.
	 */
	@Override
	public boolean onLoaded(Component component) {
		return false;
	}

	@Override
	public boolean onSetted(Component component) {
		return false;
	}

}
