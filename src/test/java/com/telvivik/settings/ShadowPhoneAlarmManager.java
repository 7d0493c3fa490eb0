package com.telvivik.settings;

import android.app.AlarmManager;
import android.text.TextUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The host's part for every run (robolectric.properties): the phone's AlarmManager ignores an
 * empty time zone, where Robolectric's throws; any other zone is set as Robolectric sets it.
 */
@Implements(AlarmManager.class)
public class ShadowPhoneAlarmManager extends ShadowAlarmManager {

    @Implementation
    @Override
    protected void setTimeZone(String timeZone) {
        if (!TextUtils.isEmpty(timeZone)) {
            super.setTimeZone(timeZone);
        }
    }
}
