/*
 * A Button component whose value is a time zone ID. It shows that zone's current offset as
 * "GMT±hh:mm", followed by the zone's long display name unless the ID itself starts with "GMT".
 */
package com.telvivik.settings;

import android.content.Context;
import android.util.AttributeSet;

import com.telvivik.settings.component.Button;

import java.util.Date;
import java.util.TimeZone;

public class TimeZoneButton extends Button {

    private String mTimeZoneId;

    public TimeZoneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSetValue(String newValue) {
        mTimeZoneId = newValue;
        // TimeZone.getTimeZone returns GMT for an unknown ID, so the label then shows only
        // "GMT+00:00", while onGetStringValue still returns the ID as given.
        mButton.setText(getTimeZoneText(TimeZone.getTimeZone(mTimeZoneId)));
    }

    @Override
    protected String onGetStringValue() {
        return mTimeZoneId;
    }

    private String getTimeZoneText(TimeZone tz) {
        Date now = new Date();
        StringBuilder sb = formatOffset(new StringBuilder(), tz, now);
        return tz.getID().startsWith("GMT") ? sb.toString() :
                sb.append(", ").append(tz.getDisplayName(tz.inDaylightTime(now), TimeZone.LONG))
                        .toString();
    }

    private StringBuilder formatOffset(StringBuilder sb, TimeZone tz, Date d) {
        // The offset at the given moment, including daylight saving, converted from milliseconds
        // to minutes. For example, -18000000 ms gives -300, which is written as "GMT-05:00", and
        // 19800000 ms gives "GMT+05:30".
        int off = (tz.getOffset(d.getTime()) / 1000 / 60);

        sb.append("GMT");
        if (off < 0) {
            sb.append('-');
            off = -off;
        } else {
            sb.append('+');
        }

        int hours = off / 60;
        int minutes = off % 60;

        // Hours are written as exactly two digits, so the result is correct only for offsets under
        // 100 hours.
        sb.append((char)('0' + hours / 10));
        sb.append((char)('0' + hours % 10));

        sb.append(':');

        sb.append((char)('0' + minutes / 10));
        sb.append((char)('0' + minutes % 10));

        return sb;
    }

}
