/*
 * Shows the settings of one SIP line, whose config keys are prefixed with the fragment's tag. When
 * a proxy address, user or password item loads, onLoaded compares its stored value with the
 * matching register item. Where the two match, it claims the load and blanks the field. The proxy
 * address field is blanked on every load, matched or not. onSetted claims nothing.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.EditText;
import com.telvivik.settings.component.SettingsFragment;

public class SipSettings extends SettingsFragment implements
		ComponentManager.OnConfigLoadAndSaveListener {

	private static final String TAG = "SipSettings";

	private EditText mProxyAddr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.sip_settings);
		mProxyAddr = (EditText) getComponentManager().findComponentByItemKey(
				"Proxy Addr");
		getComponentManager().setOnConfigLoadAndSaveListener(this);
	}

	@Override
	public boolean onLoaded(Component component) {
		boolean handled = false;
		String itemKey = component.getItemKey();
		// mProxyAddr is cleared whether or not the values match. Only a match returns true and so
		// claims the load.
		if (!handled && "Proxy Addr".equals(itemKey)) {
			boolean equals = isEqualsItem(itemKey, "Register Addr");
			Log.i(TAG, "onLoaded item=" + itemKey + ", equals=" + equals);
			mProxyAddr.setValue("");
			handled = equals;
		}
		if (!handled) {
			if ("Proxy User".equals(itemKey)) {
				handled = isEqualsItem(itemKey, "Register User");
			} else if ("Proxy Pswd".equals(itemKey)) {
				handled = isEqualsItem(itemKey, "Register Pswd");
			}
			if (handled) {
				// Blank, and a value to compare with, so that a value typed in is saved.
				component.setValue("");
			}
		}

		return handled;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean handled = false;
		return handled;
	}

	/**
	 * Both keys are read from the "SIP Line List" section under this line's prefix.
	 * TextUtils.equals treats two nulls as equal, so two unset items count as a match.
	 */
	private boolean isEqualsItem(String item, String otherItem) {
		String itemValue = getStringConfig(item);
		String otherItemValue = getStringConfig(otherItem);

		return TextUtils.equals(itemValue, otherItemValue);
	}

	private String getStringConfig(String item) {
		String itemKey = getItemKey(item);
		return getComponentManager().getStringConfig("SIP CONFIG MODULE",
				"SIP Line List", itemKey);
	}

	/**
	 * A tag of "L2" with item "Proxy User" gives the key "L2 Proxy User", while a null or empty
	 * tag leaves the item unchanged.
	 */
	private String getItemKey(String item) {
		String tag = getTag();
		String itemKey;
		if (!TextUtils.isEmpty(tag)) {
			itemKey = tag + " " + item;
		} else {
			itemKey = item;
		}
		return itemKey;
	}
}
