/*
 * A settings row that shows an int value on a button and edits it through a NumberPickerDialog
 * opened on click. The constructor reads the range, title, format and unit from the layout
 * attributes. onSetValue stores the value, formats the button text and calls dispatchChanged, and
 * the dialog's listener feeds accepted values back into onSetValue. onPause dismisses any open
 * dialog.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telvivik.settings.R;
import com.telvivik.settings.dialog.NumberPickerDialog;

public class NumberPicker extends Component implements View.OnClickListener {
    /**
     * Unit codes as read from the unit attribute; any other number is treated like UNIT_NONE.
     */
    private final static int UNIT_NONE = 0;
    private final static int UNIT_SECOND = 1;
    private final static int UNIT_MINUTE = 2;
    private final static int UNIT_HOUR = 3;

    private android.widget.Button mButton;
    private int mValue;
    private int mMinValue;
    private int mMaxValue;
    private int mTitleResId;
    private String mFormat;
    private int mUnit;

    private NumberPickerDialog mDialog;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the custom arguments
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Component_NumberPicker, 0,
                0);
        mMinValue = a.getInt(R.styleable.Component_NumberPicker_minValue, 0);
        // Without these attributes the range is 0 to 30.
        mMaxValue = a.getInt(R.styleable.Component_NumberPicker_maxValue, 30); // Default value : 30
        mTitleResId = a.getResourceId(R.styleable.Component_NumberPicker_dialogTitle,
                R.string.dialog_number_picker_title_default);
        int formatResId = a.getResourceId(R.styleable.Component_NumberPicker_format, 0);
        // A format id of 0 means there is no format attribute, which leaves mFormat null.
        if (formatResId != 0) {
            mFormat = context.getString(formatResId);
        }
        mUnit = a.getInt(R.styleable.Component_NumberPicker_unit, UNIT_NONE);
        a.recycle();

        setDefaultLayoutId(R.layout.config_number_picker);
        // int value type
        setDefaultValueType(VALUE_TYPE_INTEGER);

        // The unit decides the display format. For example, 45 with UNIT_SECOND shows "45 s".
        // UNIT_NONE keeps the format attribute, or shows the bare number without one.
        switch (mUnit) {
        case UNIT_SECOND:
            mFormat = "%s s";
            break;
        case UNIT_MINUTE:
            mFormat = "%s m";
            break;
        case UNIT_HOUR:
            mFormat = "%s h";
            break;
        case UNIT_NONE:
        default:
            break;
        }
        Log.i("NumberPicker", "init mLabel = " + this.getLabel() + ",mMinValue = " + mMinValue + ",mMaxValue = "
                + mMaxValue + ",mFormat = " + mFormat);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        View view = inflater.inflate(mLayoutId, root, false);

        mButton = (android.widget.Button) view.findViewById(R.id.config_button);
        mButton.setOnClickListener(this);

        return view;
    }

    protected void onSetValue(int value) {
        mValue = value;
        if (mFormat != null) {
            // With "%s s" and 45 this shows "45 s"; a format given by attribute must accept the
            // int as its one argument.
            mButton.setText(String.format(mFormat, mValue));
        } else {
            mButton.setText(String.valueOf(mValue));
        }

        // Called after every set, including when the dialog delivers a new value.
        dispatchChanged();
    }

    /**
     * String values are ignored; this component only holds ints.
     */
    protected void onSetValue(String value) {

    }

    protected int onGetIntValue() {
        return mValue;
    }

    public void onClick(View v) {
        // A new dialog, seeded with the current value and range, is made only if none is showing,
        // so a second tap does not stack another dialog.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new NumberPickerDialog(mContext, mValue, mMinValue, mMaxValue);
            mDialog.setTitle(mTitleResId);
            if (mFormat != null) {
                mDialog.setFormat(mFormat);
            }
            mDialog.setOnValueChangedListener(new NumberPickerDialog.OnValueChangedListener() {

                @Override
                public void onValueChange(int oldVal, int newVal) {
                    // Input outside the range is rejected with a toast naming the limits; for a
                    // range of 0 to 30, entering 45 leaves the value unchanged.
                    if (newVal > mMaxValue || newVal < mMinValue) {
                        Toast.makeText(
                                mContext,
                                String.format(mContext
                                        .getString(R.string.number_picker_input_out_of_range_message),
                                        String.valueOf(mMinValue), String.valueOf(mMaxValue)),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    onSetValue(newVal);
                }
            });
            mDialog.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // dismiss the current dialog
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    };
}
