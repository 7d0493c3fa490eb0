/*
 * A component that edits one point in time with a date button and a time button, each opening a
 * platform picker dialog. The chosen time lives in mTime, which stays null until a value is set or
 * picked; until then getTime supplies the current time for display and for the dialogs. Values
 * arrive as seconds, or as a string parsed with the format passed to setTimeFormat. Every change
 * goes through updateTime, which notifies OnTimeUpdateListener in milliseconds. User picks also
 * refresh the buttons and report a change.
 */
package com.telvivik.settings.component;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.telvivik.settings.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimePicker extends Component implements View.OnClickListener,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
	private static final String TAG = "TimePicker";
	private android.widget.Button mTimeBtn;
	private android.widget.Button mDateBtn;
	private Time mTime;
	private Dialog mDialog;
	private DateFormat mFormat;
	private OnTimeUpdateListener mListener;
	/**
	 * Hides only the date button; the stored value still carries a date.
	 */
	private boolean mIgnoreDate;

	public static interface OnTimeUpdateListener {
		void onUpdate(long time);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Component_TimePicker, 0, 0);
		mIgnoreDate = a.getBoolean(R.styleable.Component_TimePicker_ignoreDate, false);
		a.recycle();
		setDefaultLayoutId(R.layout.config_time_picker);
		setDefaultValueType(VALUE_TYPE_INTEGER);
	}

	public void setTimeUpdateListener(OnTimeUpdateListener l) {
		mListener = l;
	}

	/**
	 * Without this call, string values are ignored when set and read back as "".
	 */
	public void setTimeFormat(String format) {
		mFormat = new SimpleDateFormat(format);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(mLayoutId, container,
				false);
		mDateBtn = (android.widget.Button) view.findViewById(R.id.config_time_date);
		mTimeBtn = (android.widget.Button) view.findViewById(R.id.config_time_time);
		mDateBtn.setOnClickListener(this);
		mTimeBtn.setOnClickListener(this);
		if (mIgnoreDate) {
			mDateBtn.setVisibility(View.GONE);
		}
		setTimeText();
		return view;
	}

	@Override
	protected void onSetValue(int value) {
		// The value is in seconds. Values of 0 or less keep the current time. The buttons still
		// refresh and show now if no time was ever set.
		if (value > 0) {
			updateTime(value * 1000L);
		}
		setTimeText();
	}

	@Override
	protected void onSetValue(String value) {
		// Only the hour and minute come from the parsed string; the date and the seconds are the
		// current ones. With format "HH:mm", "07:30" gives today at 07:30.
		if (mFormat != null) {
			try {
				Date date = mFormat.parse(value);
				Time time = new Time();
				time.setToNow();
				time.hour = date.getHours();
				time.minute = date.getMinutes();
				updateTime(time.toMillis(false));
			} catch (ParseException e) {
			}
			// An unparsable string leaves the time unchanged, but the buttons are still refreshed.
			setTimeText();
		}
	}

	@Override
	protected int onGetIntValue() {
		// In seconds, as onSetValue takes them; 0 when no time has been set.
		return mTime != null ? (int) (mTime.toMillis(false) / 1000) : 0;
	}

	@Override
	protected String onGetStringValue() {
		String value = "";
		if (mTime != null && mFormat != null) {
			try {
				value = mFormat.format(mTime.toMillis(false));
			} catch (Exception e) {
			}
		}

		return value;
	}

	@Override
	public void onClick(View v) {
		if (v == mDateBtn) {
			showDateDialog();
		} else if (v == mTimeBtn) {
			showTimeDialog();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// mDialog holds the last picker shown, which is dismissed when the component pauses.
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public void onTimeSet(android.widget.TimePicker view, int hourOfDay,
			int minute) {
		Time time = getTime();
		// Seconds are reset to 0, and the stored day, month and year are kept. normalize(true)
		// ignores the DST flag and returns milliseconds.
		time.set(0, minute, hourOfDay, time.monthDay, time.month, time.year);
		long millis = time.normalize(true);
		updateTime(millis);
		setTimeText();
		dispatchChanged();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
		Time time = getTime();
		// DatePicker and Time both count months from 0, so month passes through unchanged. The
		// hour and minute are kept, and the seconds become 0.
		time.set(0, time.minute, time.hour, day, month, year);
		updateTime(time.normalize(true));
		setTimeText();
		dispatchChanged();
	}

	private void showDateDialog() {
		Time time = getTime();
		mDialog = new DatePickerDialog(mContext, this, time.year, time.month,
				time.monthDay);
		mDialog.show();
	}

	private void showTimeDialog() {
		Time time = getTime();
		mDialog = new TimePickerDialog(mContext, this, time.hour, time.minute,
				android.text.format.DateFormat.is24HourFormat(mContext));
		mDialog.show();
	}

	private void setTimeText() {
		Time time = getTime();
		// The buttons use the device's locale formats, not mFormat, and the date button is updated
		// even when it is hidden.
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
		mDateBtn.setText(dateFormat.format(time.toMillis(false)));

		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
		mTimeBtn.setText(timeFormat.format(time.toMillis(false)));
	}

	private void updateTime(long time) {
		if (mTime == null) {
			mTime = new Time();
		}
		// The listener gets the milliseconds taken back from mTime after set.
		mTime.set(time);
		if (mListener != null) {
			mListener.onUpdate(mTime.toMillis(false));
		}
		Log.i(TAG, getLabel() + " updateTime to " + mTime.format3339(false));
	}

	/**
	 * Returns mTime itself when set, so callers that modify it change the stored time. Otherwise
	 * it returns a fresh current time that is not stored.
	 */
	private Time getTime() {
		Time time = null;
		if (mTime == null) {
			time = new Time();
			time.setToNow();
		} else {
			time = mTime;
		}

		return time;
	}
}
