/*
 * A single-choice settings row that adds one radio button per input label and stores the value at
 * the checked button's position. Button ids equal positions, so onSetValue finds the index of a
 * value in the resolved list and checks that id, while the getters use the checked id as an index
 * into the same list. Check changes call dispatchChanged and then any listener set with
 * setOnCheckedChangeListener, but only once mConfigLoaded is set.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telvivik.settings.R;

public class RadioGroup extends MultiComponent {

    private android.widget.RadioGroup mRadioGroup;
    private android.widget.RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    
    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_radio_group);
        // int value type
        setDefaultValueType(VALUE_TYPE_INTEGER);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        final View group = inflater.inflate(mLayoutId, root, false);
        
        mRadioGroup = (android.widget.RadioGroup) group.findViewById(R.id.config_radio_group);
        
        String[] inputs = null;
        if (mInputsId > 0) {
            inputs = mContext.getResources().getStringArray(mInputsId);
        } else if(mInputs != null) {
            inputs = mInputs;
        }
        
        // each button's id is its position
        for (int i = 0; inputs != null && i < inputs.length; i++) {
            RadioButton btn = new RadioButton(mContext);
            // Ids 0 to n-1 let getCheckedRadioButtonId serve directly as a list index and let
            // check(index) select a button.
            btn.setId(i);
            btn.setText(inputs[i]);
            mRadioGroup.addView(btn, i, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        
        mRadioGroup.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(android.widget.RadioGroup group, int checkedId) {
                // Checks made before mConfigLoaded is set, such as those made by onSetValue, reach
                // neither dispatchChanged nor the outside listener.
                if (mConfigLoaded) {
                    dispatchChanged();
                    
                    if(mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(group, checkedId);
                    }
                }
            }
            
        });
        
        return group;
    }
    
    protected void onSetValue(int value) {
        int[] values = getAllIntValues();
        // A value that is not in the list falls back to the first button; for values {10, 20, 30},
        // 20 checks button 1, while 25 checks button 0.
        int index = 0;
        for(int i=0; i<values.length; i++) {
            if(values[i] == value) {
                index = i;
                break;
            }
        }
        mRadioGroup.check(index);
    }

    @Override
    protected void onSetValue(String value) {
        String[] values = getAllStringValues();
        int index = 0;
        for(int i=0; i<values.length; i++) {
            if(values[i].equals(value)) {
                index = i;
                break;
            }
        }
        mRadioGroup.check(index);
    }
    
    @Override
    protected int onGetIntValue() {
        // The checked id is the position, so with values {10, 20, 30} and button 2 checked this
        // returns 30.
        int index = mRadioGroup.getCheckedRadioButtonId();
        int[] values = getAllIntValues();
        return values[index];
    }

    @Override
    protected String onGetStringValue() {
        int index = mRadioGroup.getCheckedRadioButtonId();
        String[] values = getAllStringValues();
        return values[index];
    }
    
    /**
     * Because ids are positions, id here is the item's index in the input list.
     */
    public void setItemVisibility(int id, int visibility) {
        if(mRadioGroup != null) {
            View child = mRadioGroup.findViewById(id);
            child.setVisibility(visibility);
        }
    }
    
    public void check(int checkedId) {
        if(mRadioGroup != null) {
            mRadioGroup.check(checkedId);
        }
    }
    
    public void setOnCheckedChangeListener(android.widget.RadioGroup.OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
    

    /**
     * Returns 0 before the view is created, the same as the first position.
     */
    public int getChecked(){
        return mRadioGroup != null ? mRadioGroup.getCheckedRadioButtonId() : 0;
    }
}
