/*
 * Contract for loading, saving, cancelling and applying a configuration, with a listener that is
 * told about changes.
 */
package com.telvivik.settings.screen;

public interface ConfigLoader {

	public void setOnConfigChangedListener(OnConfigChangedListener listener);
	
	public void load();

	public void save();

	public boolean hasChanged();

	public void cancel();

	public boolean error(String module, String subModule, String item);

	public void set();

}
