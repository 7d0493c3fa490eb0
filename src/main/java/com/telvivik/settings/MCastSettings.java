/*
 * Fragment for multicast address settings that loads its items from XML and handles each item
 * whose key ends in "HostPort". Each such item shows one "host:port" text that is stored as
 * separate host and port entries in the "Mcast Addr" section of "MCAST CFG MODULE"; other items
 * are not handled here.
 */
package com.telvivik.settings;

import android.os.Bundle;
import android.text.TextUtils;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.component.Component;
import com.telvivik.settings.component.ComponentManager;
import com.telvivik.settings.component.SettingsFragment;

public class MCastSettings extends SettingsFragment implements ComponentManager.OnConfigLoadAndSaveListener {
	private static final String HOST_AND_PORT = "HostPort";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadConfigResource(R.xml.mcast_settings);
		getComponentManager().setOnConfigLoadAndSaveListener(this);
	}

	@Override
	public boolean onLoaded(Component component) {
		boolean ret = false;
		if (component.getItemKey().endsWith(HOST_AND_PORT)) {
			loadHostPortConfig(component);
			ret = true;
		}
		return ret;
	}

	@Override
	public boolean onSetted(Component component) {
		boolean ret = false;
		if (component.getItemKey().endsWith(HOST_AND_PORT)) {
			saveHostPortConfig(component);
			ret = true;
		}
		return ret;
	}

	private void loadHostPortConfig(Component component) {
		// The first space-separated word of the key names both entries: key "A HostPort" reads "A
		// Host" and "A Port", and a key with no space uses the whole key as prefix.
		String prefix = component.getItemKey().split(" ")[0];
		String hostKey = prefix + " Host";
		String portKey = prefix + " Port";

		ConfigManager cm = ConfigManager.getInstance();
		String host = cm.getStringConfig("MCAST CFG MODULE", "Mcast Addr", hostKey);
		String port = cm.getStringConfig("MCAST CFG MODULE", "Mcast Addr", portKey);

		String value = host;
		// The port is appended only when non-empty and not "0": host "h" with port "5000" shows
		// "h:5000", while port "0" or "" shows just "h".
		if (!TextUtils.isEmpty(port) && !"0".equals(port)) {
			value = host + ":" + port;
		}
		component.setValue(value);
	}

	private void saveHostPortConfig(Component component) {
		String prefix = component.getItemKey().split(" ")[0];
		String hostKey = prefix + " Host";
		String portKey = prefix + " Port";

		String hostAndPort = component.getStringValue();
		String host = "";
		String port = "";
		// Text without ":" is the host alone, with an empty port. For "h:", split gives one part,
		// so the port is "". Parts after a second ":" are dropped.
		if (hostAndPort != null) {
			// Trimming first means " h:5000 " gives host "h" and port "5000"; null text stores
			// both entries as empty strings.
			String[] hostPort = hostAndPort.trim().split(":");
			host = hostPort[0];
			port = hostPort.length > 1 ? hostPort[1] : "";
		}

		// Both entries are written on every save, so text without a port clears the stored port to
		// "", which a later load shows as the host alone.
		ConfigManager cm = ConfigManager.getInstance();
		cm.setConfig("MCAST CFG MODULE", "Mcast Addr", hostKey, host);
		cm.setConfig("MCAST CFG MODULE", "Mcast Addr", portKey, port);
	}
}
