/*
 * An activity that only shows zone_picker_activity_layout; all of its behavior comes from that
 * layout.
 */
package com.telvivik.settings;

import android.app.Activity;
import android.os.Bundle;

public class ZonePickerActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_picker_activity_layout);
    }


}
