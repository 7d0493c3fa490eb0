/*
 * Callback naming the ConfigLoader that reported and whether its configuration changed.
 */
package com.telvivik.settings.screen;

public interface OnConfigChangedListener {
	void onConfigChanged(ConfigLoader loader, boolean changed);
}
