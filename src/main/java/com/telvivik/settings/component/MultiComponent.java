/*
 * A shared base for components that pick from a list. It holds display labels (inputs) and stored
 * values, each given either as a resource id from the layout attributes or as an array set in
 * code. getAllIntValues and getAllStringValues resolve the values in the same order of precedence
 * and fall back to the labels when no values are given. The first resolved value becomes the raw
 * value in the constructor, and again whenever setInputs or setValues changes the lists.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.telvivik.settings.R;

public abstract class MultiComponent extends Component {
    /**
     * Resource ids are 0 when the attribute is absent, and the lookups below treat 0 as "not set".
     */
    protected int mInputsId;
    protected int mValuesId;
    protected String[] mInputs;
    /**
     * Elements must be Integer for int-typed components and String for string-typed ones, because
     * the getters cast each element.
     */
    protected Object[] mValues;

    public MultiComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the custom arguments
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Component_Multi, 0, 0);
        mInputsId = a.getResourceId(R.styleable.Component_Multi_inputs, 0);
        mValuesId = a.getResourceId(R.styleable.Component_Multi_values, 0);
        a.recycle();
        
        // Initializes the raw value.
        initRawValue();
    }

    public void setInputs(String[] inputs) {
        mInputs = inputs;
        // Running initRawValue again keeps the raw value in step with the new list.
        initRawValue();
    }

    public void setValues(Object[] values) {
        mValues = values;
        initRawValue();
    }
    
    /**
     * Uses the first entry of the value list as the raw value. If there is no list, or it is
     * empty, nothing is set.
     */
    protected void initRawValue() {
        Object value = null;
        // 1: int value type, 0: string value type
        if (mValueType == VALUE_TYPE_INTEGER) {
            int[] values = getAllIntValues();
            if(values != null && values.length > 0) {
                value = values[0];
            }
        } else if (mValueType == VALUE_TYPE_STRING) {
            String[] values = getAllStringValues();
            if(values != null && values.length > 0) {
                value = values[0];
            }
        }
        if(value != null) {
            setRawValue(value);
        }
    }

    protected int[] getAllIntValues() {
        int[] values;
        // Order: values resource, then values array, then one index per input, so inputs {"Low",
        // "High"} with no values give {0, 1}; with no inputs at all the result is null.
        if (mValuesId > 0) {
            values = mContext.getResources().getIntArray(mValuesId);
        } else if (mValues != null) {
            values = new int[mValues.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = (Integer) mValues[i];
            }
        } else {
            String[] inputs;
            if (mInputsId > 0) {
                inputs = mContext.getResources().getStringArray(mInputsId);
            } else if(mInputs != null){
                inputs = mInputs;
            } else {
                return null;
            }
            
            values = new int[inputs.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = i;
            }
        }
        
        return values;
    }
    
    protected String[] getAllStringValues() {
        String[] values;
        if (mValuesId > 0) {
            values = mContext.getResources().getStringArray(mValuesId);
        } else if (mValues != null) {
            values = new String[mValues.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = (String) mValues[i];
            }
        } else {
            // Without values, the labels themselves serve as the stored strings.
            String[] inputs;
            if (mInputsId > 0) {
                inputs = mContext.getResources().getStringArray(mInputsId);
            } else if(mInputs != null){
                inputs = mInputs;
            } else {
                return null;
            }
            
            values = new String[inputs.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = inputs[i];
            }
        }
        
        return values;
    }
}
