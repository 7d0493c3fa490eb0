/*
 * Inflates R.layout.reboot and attaches a click listener to its button_reboot view. That listener
 * is the fragment's only behaviour.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * One button that starts the com.telvivik.settings.REBOOT action. The reboot itself is left to
 * whatever activity handles that action.
 */
public class RebootSettings extends Fragment {

	private ProgressDialog dialog;
	private AlertDialog.Builder rebootDialog;
	private static View dialogFragmentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.reboot, container,false);
        Button button = (Button) view.findViewById(R.id.button_reboot);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                // getActivity returns null while the fragment is detached, so a click arriving
                // then is ignored instead of throwing.
                if (activity != null) {
                    Intent intentReboot = new Intent("com.telvivik.settings.REBOOT");
                    activity.startActivity(intentReboot);
                }
            }
        });
		
		return view;
	}

}
