/*
 * A config component that shows a drop-down list and maps the selected position to the value at
 * the same index in the component's value arrays. The entries come from a string-array resource or
 * from mInputs. Setting a value searches those arrays and selects the matching index; reading
 * turns the selected index back into a value, so entries and values are paired by position.
 * Selection events are passed on only after config has loaded.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.telvivik.settings.R;

public class Spinner extends MultiComponent {
	private android.widget.Spinner mSpinner;
	private AdapterView.OnItemSelectedListener mListener;

	public Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultLayoutId(R.layout.config_spinner);
		setDefaultValueType(VALUE_TYPE_INTEGER);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(mLayoutId, container, false);
		mSpinner = (android.widget.Spinner) view.findViewById(R.id.config_spinner);
		String[] entries = null;
		// A resource id takes precedence over mInputs; with neither, the spinner gets no adapter.
		if (mInputsId > 0) {
			entries = mContext.getResources().getStringArray(mInputsId);
		} else if (mInputs != null) {
			entries = mInputs;
		}

		if (entries != null) {
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					mContext, android.R.layout.simple_spinner_item, entries);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			mSpinner.setAdapter(adapter);
		}

		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selections made before configs are loaded are neither reported as changes nor
				// passed on to mListener.
				if (mConfigLoaded) {
					dispatchChanged();
					if (mListener != null) {
						mListener.onItemSelected(parent, view, position, id);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mConfigLoaded) {
					dispatchChanged();
					if (mListener != null) {
						mListener.onNothingSelected(parent);
					}
				}
			}
		});
		return view;
	}

	@Override
	protected void onSetValue(int value) {
		int[] intvalues = getAllIntValues();
		// An unknown value falls back to the first entry. With values {10, 20, 30}, setting 20
		// selects index 1 and setting 25 selects index 0.
		int position = 0;
		for (int i = 0; i < intvalues.length; i++) {
			if (intvalues[i] == value) {
				position = i;
				break;
			}
		}
		mSpinner.setSelection(position);
	}

	@Override
	protected void onSetValue(String value) {
		String[] stringvalues = getAllStringValues();
		int position = 0;
		for (int i = 0; i < stringvalues.length; i++) {
			if (TextUtils.equals(stringvalues[i], value)) {
				position = i;
				break;
			}
		}
		mSpinner.setSelection(position);
	}

	@Override
	protected int onGetIntValue() {
		// ArrayAdapter item ids equal positions, so the id serves as the index. No selection (-1)
		// maps to the first value. The value arrays must be at least as long as the entry list.
		int position = (int) mSpinner.getSelectedItemId();
		if (position == AdapterView.INVALID_POSITION) {
			position = 0;
		}
		int[] intvalues = getAllIntValues();
		return intvalues[position];
	}

	@Override
	protected String onGetStringValue() {
		int position = mSpinner.getSelectedItemPosition();
		if (position == AdapterView.INVALID_POSITION) {
			position = 0;
		}
		String[] stringvalues = getAllStringValues();
		return stringvalues[position];
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
		mListener = l;
	}

}
