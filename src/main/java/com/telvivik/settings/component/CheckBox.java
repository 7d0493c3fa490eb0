/*
 * Wraps a platform check box as an integer-valued Component, where checked means 1 and unchecked
 * means 0. Check changes call dispatchChanged and then an optional external listener, but only
 * while the inherited mConfigLoaded flag is true, so toggles made while it is false notify nobody.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvivik.settings.R;

public class CheckBox extends Component {
    private android.widget.CheckBox mCheckBox;
    private CompoundButton.OnCheckedChangeListener mChangedListener;

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_check_box);
        setDefaultValueType(VALUE_TYPE_INTEGER);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(mLayoutId, container, false);

        mCheckBox = (android.widget.CheckBox) view.findViewById(R.id.config_check_box);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mConfigLoaded) {
                    dispatchChanged();
                    if (mChangedListener != null) {
                        mChangedListener.onCheckedChanged(buttonView, isChecked);
                    }
                }
            }
        });

        return view;
    }

    @Override
    protected void onSetValue(int value) {
        // Any value other than 1, such as 0, 2 or -1, unchecks the box.
        mCheckBox.setChecked(value == 1);
    }

    @Override
    protected int onGetIntValue() {
        return mCheckBox.isChecked() ? 1 : 0;
    }

    /**
     * String values are ignored; the box only responds to integer values.
     */
    @Override
    protected void onSetValue(String value) {
    }

    /**
     * Stored and called from inside the check box's own listener, so it also obeys the
     * mConfigLoaded gate.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mChangedListener = listener;
    }
}
