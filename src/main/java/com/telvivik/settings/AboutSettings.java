/*
 * Builds the About screen by inflating its layout and filling four text views with version strings
 * read from text files on the device. Each value goes through readVersion, which gives an empty
 * string when a file is missing. The hardware value additionally has everything up to its first
 * "V" stripped off.
 */
package com.telvivik.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class AboutSettings extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.settings_about, container, false);
		
		TextView android = (TextView)view.findViewById(R.id.android);
		TextView dsp = (TextView)view.findViewById(R.id.dsp);
		TextView hardware = (TextView)view.findViewById(R.id.hardware);
		TextView platform = (TextView)view.findViewById(R.id.platform);
		
		android.setText(getAndroidVersion());
		dsp.setText(getDsVersion());
		hardware.setText(getHardwareVersion());
		platform.setText(getPlatformVersion());
		
		return view;
	}
	
	private String getPlatformVersion()
	{
		return readVersion("/system/etc/mt/platform.version");
	}
	
	private String getHardwareVersion()
	{
		String version = readVersion("/proc/hardware_version");
		if (version != null) {
			// V1.0A --> 1.0A
			int i = version.indexOf("V") + "V".length();
			int j = version.length();
			version = version.substring(i,j);
		}
		return version;
	}
	
	private String getAndroidVersion()
	{
		return readVersion("/system/etc/mt/android.version");
	}
	
	private String getDsVersion()
	{
		return readVersion("/system/etc/mt/ds.version");
	}
	
	/**
	 * Joins all lines of the file with no separator, so line breaks disappear. On an IOException
	 * the lines read so far are still returned, and the result is never null.
	 */
	private String readVersion(String filename)
	{
		String version = "";
		StringBuffer sb = new StringBuffer();
		File file = new File(filename);
		if (file.exists())
		{
			try (FileReader fr = new FileReader(file);
					BufferedReader bf = new BufferedReader(fr))
			{
				String str;
				while((str = bf.readLine()) != null)
				{
					sb.append(str);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			
			version = sb.toString();
		}

		return version;
	}
}
