/*
 * Drives one ComponentScreen against the ConfigManager instance. inflateFromResource builds the
 * screen once, loadConfigs reads each item's value into its component, and setConfigs writes back
 * the changed ones. cancelConfigSave or confirmConfigSave then settles the baseline. Values are
 * keyed by module, submodule and item key, and the item key is prefixed by the optional tag. A
 * listener may take over loading or saving of single components, and lifecycle calls are passed on
 * to every component in the screen.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvivik.config.ConfigManager;

public class ComponentManager {
	private static final String TAG = "ComponentManager";
	private static final boolean DEBUG = true;
	private ConfigManager mConfigManager = ConfigManager.getInstance();
	private OnConfigLoadAndSaveListener mListener;
	private ComponentScreen mScreen;
	private String mTag;

	ComponentManager() {
	}

	public void setTag(String tag) {
		mTag = tag;
	}

	public ComponentScreen getComponentScreen() {
		return mScreen;
	}

	public ComponentScreen inflateFromResource(Context context, int resouceId) {
		// Later calls return the first screen, even for another resource id.
		if (mScreen == null) {
			mScreen = (ComponentScreen) new ComponentInflater(context).inflate(resouceId, null);
		}
		return mScreen;
	}

	public void setOnConfigLoadAndSaveListener(OnConfigLoadAndSaveListener l) {
		mListener = l;
	}

	public boolean isActive() {
		return mScreen != null;
	}

	public Component findComponentByItemKey(String key) {
		return mScreen.findComponentByItemKey(key);
	}

	public int findPositionByItemKey(String key) {
		return mScreen.findPositionByItemKey(key);
	}

	void addConfigCallback(ConfigManager.ConfigCallback callback) {
		mConfigManager.addCallback(callback);
	}

	void removeConfigCallback(ConfigManager.ConfigCallback callback) {
		mConfigManager.removeCallback(callback);
	}

	public void loadConfigs() {
		if (DEBUG)
			Log.i(TAG, "*** begin loadConfigs");
		if (DEBUG)
			Log.i(TAG, "loadConfigs count = " + mScreen.getComponentCount());
		// Needs inflateFromResource to have run first. The screen's list is flat, so nested items
		// are loaded one by one. beforeLoading must come first so that setValue also sets the
		// baseline; afterLoading then marks the item loaded and clears a pending cancel.
		for (int i = 0; i < mScreen.getComponentCount(); ++i) {
			Component component = mScreen.getComponent(i);
			if (!component.needIgnore()) {
				component.beforeLoading();
				loadConfig(component);
				component.afterLoading();
			}
		}
		if (DEBUG)
			Log.i(TAG, "*** end loadConfigs");
	}

	private void loadConfig(Component component) {
		// A listener returning true has loaded the component itself. VALUE_TYPE_NONE items get no
		// value and keep their baseline.
		if (mListener == null || !mListener.onLoaded(component)) {
			switch (component.getValueType()) {
			case Component.VALUE_TYPE_STRING:
				String value = getStringConfig(component);
				component.setValue(value);
				break;

			case Component.VALUE_TYPE_INTEGER:
				int iValue = getIntConfig(component);
				component.setValue(iValue);
				break;

			default:
				break;
			}
		} else {
			if (DEBUG)
				Log.i(TAG, "Component loaded by user, Component key is " + component.getItemKey());
		}
	}

	public boolean setConfigs() {
		boolean setted = false;
		// Visits every component without stopping at the first save, and returns true if at least
		// one was saved. Baselines are not moved here; confirmConfigSave does that.
		for (int i = 0; i < mScreen.getComponentCount(); ++i) {
			Component component = mScreen.getComponent(i);
			if (component != null) {
				if (setConfig(component)) {
					setted = true;
				}
			}
		}
		return setted;
	}

	private boolean setConfig(Component component) {
		boolean result;

		if (!component.isChanged()) {
			result = false;
		} else if (mListener != null && mListener.onSetted(component)) {
			if (DEBUG)
				Log.i(TAG, "Component has custom-made save operation, Component key is " + component.getItemKey());
			result = true;
		} else {
			Object value = null;
			// A VALUE_TYPE_NONE item leaves value null, so no write happens and false is returned.
			switch (component.getValueType()) {
			case Component.VALUE_TYPE_STRING:
				value = component.getStringValue();
				break;

			case Component.VALUE_TYPE_INTEGER:
				value = component.getIntValue();
				break;
			}
			result = setConfig(component, value);
		}

		return result;
	}

	public int getIntConfig(Component component) {
		String module = component.getModuleKey();
		String submodule = component.getSubmoduleKey();
		String item = component.getItemKey();
		item = decideItemKey(item);
		return getIntConfig(module, submodule, item);
	}

	public String getStringConfig(Component component) {
		String module = component.getModuleKey();
		String submodule = component.getSubmoduleKey();
		String item = component.getItemKey();
		item = decideItemKey(item);

		return getStringConfig(module, submodule, item);
	}

	public boolean setConfig(Component component, Object value) {
		boolean result = false;

		String module = component.getModuleKey();
		String submodule = component.getSubmoduleKey();
		String item = component.getItemKey();
		item = decideItemKey(item);

		// Writes only a non-null value for a changed item; otherwise direct callers get false.
		if (value != null && component.isChanged()) {
			setConfig(module, submodule, item, value);
			result = true;
		}

		return result;
	}

	public int getIntConfig(String module, String submodule, String item) {
		return mConfigManager.getIntConfig(module, submodule, item);
	}

	public String getStringConfig(String module, String submodule, String item) {
		return mConfigManager.getStringConfig(module, submodule, item);
	}

	public void setConfig(String module, String submodule, String item, Object value) {
		mConfigManager.setConfig(module, submodule, item, value);
	}

	public void cancelConfigSave() {
		if (mScreen != null) {
			mScreen.cancelConfigSave();
		}
	}

	public void confirmConfigSave() {
		if (mScreen != null) {
			mScreen.confirmConfigSave();
		}
	}

	private void saveConfig(boolean save) {
		mConfigManager.saveConfig(save);
	}

	private String decideItemKey(String configItem) {
		// E.g. tag "A" and item "k" give "A k"; a null or empty tag leaves the item key as it is.
		return !TextUtils.isEmpty(mTag) ? mTag + " " + configItem : configItem;
	}

	public void onStart() {
		// Unlike loadConfigs, the lifecycle methods do nothing before a screen exists.
		if (mScreen != null) {
			for (int i = 0; i < mScreen.getComponentCount(); ++i) {
				Component component = mScreen.getComponent(i);
				if (component != null) {
					component.onStart();
				}
			}
		}
	}

	public void onResume() {
		if (mScreen != null) {
			for (int i = 0; i < mScreen.getComponentCount(); ++i) {
				Component component = mScreen.getComponent(i);
				if (component != null) {
					component.onResume();
				}
			}
		}
	}

	public void onPause() {
		if (mScreen != null) {
			for (int i = 0; i < mScreen.getComponentCount(); ++i) {
				Component component = mScreen.getComponent(i);
				if (component != null) {
					component.onPause();
				}
			}
		}
	}

	public void onStop() {
		if (mScreen != null) {
			for (int i = 0; i < mScreen.getComponentCount(); ++i) {
				Component component = mScreen.getComponent(i);
				if (component != null) {
					component.onStop();
				}
			}
		}
	}

	public interface OnConfigLoadAndSaveListener {
		/**
		 * Returning true means the component was handled, so the default read or write is skipped.
		 */
		boolean onLoaded(Component component);

		boolean onSetted(Component component);
	}
}
