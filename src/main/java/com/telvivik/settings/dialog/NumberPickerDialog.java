/*
 * Wraps a NumberPicker, limited to the given minimum and maximum, in a dialog that reports the
 * chosen value when OK is pressed. Scrolling the picker updates mValue through onValueChange. On
 * the positive button, the text in the picker's input field is parsed and takes precedence over
 * mValue. The registered listener then receives the starting value and the final one, while the
 * negative button reports nothing.
 */
package com.telvivik.settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.telvivik.settings.R;

public class NumberPickerDialog extends AlertDialog implements
		NumberPicker.OnValueChangeListener, DialogInterface.OnClickListener {
	private static final String TAG = "NumberPicker";
	private NumberPicker mNumberPicker;
	private int mDefaultValue;
	private int mValue;

	public NumberPickerDialog(Context context, int value, int minValue, int maxValue) {
		super(context);
		// Kept separately from mValue so the listener can still receive the starting value as the
		// old value after the user has changed it.
		mDefaultValue = value;
		mValue = value;
		
		View view = View.inflate(context, R.layout.dialog_number_picker_layout, null);
		mNumberPicker = (NumberPicker)view;
		mNumberPicker.setMaxValue(maxValue);
		mNumberPicker.setMinValue(minValue);
		// Set after both bounds so the picker's final range already applies to this value.
		mNumberPicker.setValue(value);
		mNumberPicker.setOnValueChangedListener(this);
		
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), this);
		
		// The four numbers are the spacing, in pixels, on the left, top, right and bottom of the
		// picker.
		setView(view, 10, 10, 10, 10);
	}
	
	/**
	 * The format must take a single int argument; for example "%d min" shows 5 as "5 min" for
	 * every value the picker displays.
	 */
	public void setFormat(final String format) {
		mNumberPicker.setFormatter(new NumberPicker.Formatter() {
			
			@Override
			public String format(int value) {
				return String.format(format, value);
			}
		});
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		mValue = newVal;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Reading the input field directly picks up typed text that the picker may not yet
			// have reported through onValueChange.
			mValue = getFinalValue();
			if (mListener != null) {
				// The listener is called even when the final value equals the starting value.
				mListener.onValueChange(mDefaultValue, mValue);
			}
			break;
		default:
			break;
		}
		
	}
	
	
	/**
	 * Text "12" gives 12. Empty or non-numeric text, including text produced by a formatter such
	 * as "5 min", throws NumberFormatException, so the last value reported by the picker is
	 * returned instead.
	 */
	private int getFinalValue() {
        // The picker's text input field, looked up by its framework name
        EditText editText = (EditText) mNumberPicker.findViewById(
                Resources.getSystem().getIdentifier("numberpicker_input", "id", "android"));
        String value = editText.getText().toString();
        int result;
        try {
        	result = Integer.valueOf(value);
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        	result = mValue;
        }
        return result;
    }
	
	private OnValueChangedListener mListener;
	
	public interface OnValueChangedListener {
		void onValueChange(int oldvalue, int newvalue);
	}
	
	/**
	 * With no listener set, pressing OK still updates mValue but notifies no one.
	 */
	public void setOnValueChangedListener(OnValueChangedListener listener) {
		mListener = listener;
	}

}
