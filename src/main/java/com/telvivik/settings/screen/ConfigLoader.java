package com.telvivik.settings.screen;

/**
 * Implementations report edits through the listener given here.
 */
public interface ConfigLoader {

	public void setOnConfigChangedListener(OnConfigChangedListener listener);
	
	public void load();

	public void save();

	public boolean hasChanged();

	public void cancel();

	public boolean error(String msg, String msg2, String string);

	public void set();

}
