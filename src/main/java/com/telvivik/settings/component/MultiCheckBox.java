/*
 * A multi-select settings row with one checkbox per input label; its string value is the
 * comma-joined list of the values of the checked boxes. onCreateView builds the rows from the
 * inputs resource or array, onSetValue maps a comma list back to check states, and
 * onGetStringValue joins the checked values again. Both rely on row i matching entry i of
 * getAllStringValues. Check changes call dispatchChanged only once mConfigLoaded is set.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvivik.settings.R;

public class MultiCheckBox extends MultiComponent {
    private static final String TAG = "MultiCheckBox";
    
    private ViewGroup mBoxView;

    public MultiCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_multi_checkbox);
        // string value type
        setDefaultValueType(VALUE_TYPE_STRING);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        final View group = inflater.inflate(mLayoutId, root, false);

        mBoxView = (ViewGroup) group.findViewById(R.id.config_check_box);

        String[] inputs = null;
        // The resource id takes precedence over an array passed to setInputs; with neither, no
        // rows are built.
        if (mInputsId > 0) {
            inputs = mContext.getResources().getStringArray(mInputsId);
        } else if (mInputs != null) {
            inputs = mInputs;
        }

        // Clearing first keeps the row count equal to the input count if the view is created
        // again.
        mBoxView.removeAllViews();
        for (int i = 0; inputs != null && i < inputs.length; i++) {
            View item = inflater.inflate(R.layout.config_multi_checkbox_item, mBoxView, false);
            mBoxView.addView(item);
            android.widget.TextView tv = (android.widget.TextView) item.findViewById(R.id.item_label);
            tv.setText(inputs[i]);
            
            android.widget.CheckBox checkBox = (android.widget.CheckBox) item.findViewById(R.id.item_check_box);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checks made while mConfigLoaded is false, such as those made by onSetValue,
                    // do not notify.
                    if (mConfigLoaded) {
                        dispatchChanged();
                    }
                }
            });
        }

        return group;
    }

    /**
     * Overridden so that, unlike the base class, the first entry of the value list is not taken as
     * the raw value.
     */
    @Override
    protected void initRawValue() {
        // do nothing here;
    }
    
    @Override
    protected void onSetValue(int value) {
        // not supported, only string values are used

    }

    @Override
    protected void onSetValue(String value) {
        String[] stringValues = getAllStringValues();
        
        // Row i is read against stringValues[i], so the value list must be at least as long as the
        // list of rows.
        int N = mBoxView.getChildCount();
        for (int i = 0; i < N; i++) {
            View item = mBoxView.getChildAt(i);
            android.widget.CheckBox cb = (android.widget.CheckBox) item.findViewById(R.id.item_check_box);
            // A box is checked when its value is one of the comma-separated values. For example,
            // "a,c" checks the boxes for "a" and "c", and not one for "c2".
            cb.setChecked(("," + value + ",").contains("," + stringValues[i] + ","));
        }
    }

    @Override
    protected int onGetIntValue() {
        // not supported, only string values are used
        return 0;
    }

    @Override
    protected String onGetStringValue() {
        StringBuilder builder = new StringBuilder("");
        
        String[] stringValues = getAllStringValues();

        int N = mBoxView.getChildCount();
        for (int i = 0; i < N; i++) {
            View item = mBoxView.getChildAt(i);
            android.widget.CheckBox cb = (android.widget.CheckBox) item.findViewById(R.id.item_check_box);
            if (cb.isChecked()) {
                // The comma goes only between entries, so checked boxes "a" and "c" give "a,c",
                // and no checked boxes give an empty string.
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(stringValues[i]);
            }
        }
        Log.i(TAG, "onGetStringValue result is " + builder);
        return builder.toString();
    }
}
