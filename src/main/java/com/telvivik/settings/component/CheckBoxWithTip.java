/*
 * A settings component that shows a checkbox with a tip text and stores its state as an integer, 1
 * for checked and 0 for unchecked. onCreateView inflates the layout and wires the checkbox
 * listener, the two value hooks map between that integer and the checked state, and an optional
 * outside listener is told of user toggles after dispatchChanged.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.telvivik.settings.R;

public class CheckBoxWithTip extends Component {

    private android.widget.TextView mTextView;
    private android.widget.CheckBox mCheckBox;
    private CompoundButton.OnCheckedChangeListener mChangedListener;

    public CheckBoxWithTip(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_check_box_withtip);
        // integer value type
        setDefaultValueType(VALUE_TYPE_INTEGER);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(mLayoutId, container, false);
        mTextView = (android.widget.TextView)view.findViewById(R.id.config_check_box_withtip_tips);
        mCheckBox = (android.widget.CheckBox)view.findViewById(R.id.config_check_box_withtip_name);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While mConfigLoaded is false, toggles are neither dispatched nor passed to the
                // outside listener, and this includes toggles caused by onSetValue.
                if (mConfigLoaded) {
                    dispatchChanged();
                    if (mChangedListener != null)
                        mChangedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        return view;
    }

    @Override
    protected void onSetValue(int v) {
        // Only exactly 1 checks the box, so 0, 2 or -1 all uncheck it, and a stored 2 is read back
        // as 0.
        mCheckBox.setChecked(v == 1);
    }

    @Override
    protected int onGetIntValue() {
        return mCheckBox.isChecked() ? 1 : 0;
    }

    @Override
    protected void onSetValue(String v) {

    }

    /**
     * The listener runs after dispatchChanged and only once the config is loaded; passing null
     * removes it.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.mChangedListener = listener;
    }
}
