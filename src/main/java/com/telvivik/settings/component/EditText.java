/*
 * A text-entry settings component configured from XML attributes: hint, input type, maximum
 * length, and minimum, maximum and initial values. onCreateView inflates the layout, applies the
 * input type, length filter, digits key listener and hint, and attaches a watcher that calls
 * dispatchChanged on every edit. Values are written and read as strings or integers, and text that
 * cannot be parsed reads as 0. For integer values, isChanged rejects out-of-range input with a
 * toast. The input type is set again on resume because the special number type depends on a
 * ConfigManager setting, and the keyboard is hidden on pause and on detach.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.telvivik.config.ConfigManager;
import com.telvivik.settings.R;

public class EditText extends Component {    

    private static final int EDIT_TYPE_TEXT = InputType.TYPE_CLASS_TEXT; 
          
    private static final int EDIT_TYPE_PHONE = InputType.TYPE_CLASS_PHONE;
        
    private static final int EDIT_TYPE_NO_SUGGESTIONS = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    
    /**
     * This is not a real InputType class; setupInputType recognises it and swaps in a real type.
     */
    private static final int EDIT_TYPE_TELVIVIK_NUMBER = 0x100000;
    
    private android.widget.TextView mTextView;
    private EditTextView mEditView;
    private CharSequence mHint;
    /**
     * For mMaxValue and mMinValue, -1 means no bound, so 0 is a usable bound.
     */
    private int mMaxValue;
    private int mMinValue;
    private int mInputType = EDIT_TYPE_TEXT;
    /**
     * The default of -1 means no length filter is installed.
     */
    private int mMaxLength = -1;
    private CharSequence mDigits;
    /**
     * Kept so that setRangeLabel can update the label after creation; it is null until
     * onCreateView runs.
     */
    private View mView;
    /**
     * The default of -1 means no initial value. Any other value is accepted even when it is below
     * mMinValue, and it is shown in front of the range.
     */
    private int mInitValue;

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Component_EditText, 0, 0);

        mHint = a.getText(R.styleable.Component_EditText_hint);
        mInputType = a.getInt(R.styleable.Component_EditText_inputType, EDIT_TYPE_TEXT);
        mMaxLength = a.getInt(R.styleable.Component_EditText_maxLength, -1);
        mMinValue = a.getInt(R.styleable.Component_EditText_minValue, -1);
        mMaxValue = a.getInt(R.styleable.Component_EditText_maxValue, -1);
        mInitValue = a.getInt(R.styleable.Component_EditText_initValue, -1);

        a.recycle();
        
        // Falls back to the label when the hint attribute is absent or empty.
        if (TextUtils.isEmpty(mHint)) {
            mHint = mLabel;
        }
        
        setDefaultLayoutId(R.layout.config_edit_text);
        // default type: string
        setDefaultValueType(VALUE_TYPE_STRING);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(mLayoutId, container, false);
        mTextView = (android.widget.TextView) mView.findViewById(R.id.config_label);
        mEditView = (EditTextView) mView.findViewById(R.id.config_eidt_text);
        setupInputType();
        // A maximum length of 0 would accept no characters, while the -1 default leaves the length
        // unlimited.
        if (mMaxLength >= 0) {
            InputFilter[] array = new InputFilter[1];
            array[0] = new  InputFilter.LengthFilter(mMaxLength);
            mEditView.setFilters(array);
        }
        if (mDigits != null) {
            mEditView.setKeyListener(DigitsKeyListener.getInstance(mDigits.toString()));
        }
        mEditView.setHint(mHint);

        mEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every edit, including the setText calls made by onSetValue.
                dispatchChanged();
            }
        });

        return mView;
    }

    /**
     * For numeric types, appends the range to the label. For example, label "Port" with min 1, max
     * 10 and init 0 gives "Port (0,1~10)". A numeric field with no bounds keeps its old label
     * text. Before the view exists, only the label is stored.
     */
    public void setRangeLabel(CharSequence label) {
        mLabel = label;

        if (mView != null) {
            android.widget.TextView textView = (android.widget.TextView) mView.findViewById(R.id.config_label);
            
            if (isNumber()) {
                String rangeString = getNumberRangeText();
                if (rangeString != null) {
                    if (mInitValue != -1) {
                        rangeString = mInitValue + "," + getNumberRangeText();
                    }
                    String desc = mLabel.toString();
                    
                    mTextView.setText(desc + " (" + rangeString + ")");
                }
            } else {
                textView.setText(mLabel);
            }
        }
    }
    
    /**
     * Builds the range text: min 5 and max 10 give "5~10", min 5 alone gives ">=5", max 10 alone
     * gives "<=10", and with neither bound it returns null.
     */
    private String getNumberRangeText() {
        String rangeText = null;
        
        if (mMinValue > -1 && mMaxValue > -1) {
            rangeText = mMinValue + "~" + mMaxValue;
        } else if (mMinValue > -1) {
            rangeText = ">=" + mMinValue;
        } else if (mMaxValue > -1) {
            rangeText = "<=" + mMaxValue;
        }
        
        return rangeText;
    }
    
    private boolean isNumber() {
        // This is a bitwise test against TYPE_CLASS_NUMBER (2). TYPE_CLASS_PHONE (3) also has that
        // bit, so it passes, while EDIT_TYPE_TELVIVIK_NUMBER does not.
        return (mInputType & InputType.TYPE_CLASS_NUMBER) != 0;
    }

    // 保留hint, 在创建视图时使用
    public void setHint(CharSequence hint) {
        this.mHint = hint;
        if (mEditView != null) {
            mEditView.setHint(hint);
        }
    }

    @Override
    protected void onSetValue(int v) {
        mEditView.setText(String.valueOf(v));
        // Refreshes the label so that the range appears once an integer value has been set.
        setRangeLabel(mLabel);
    }

    @Override
    protected void onSetValue(String v) {
        mEditView.setText(v);
    }

    @Override
    protected int onGetIntValue() {
        int intValue = 0;
        
        try {
            // Surrounding spaces are trimmed first. Empty text, non-digits or a value outside the
            // int range all fall through to 0.
            intValue = Integer.parseInt(mEditView.getText().toString().trim());
        } catch (NumberFormatException e) {
            e.toString();
        }

        return intValue;
    }

    @Override
    protected String onGetStringValue() {
        return mEditView.getText().toString();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs again because the SIP Number Plan setting may have changed while the screen was
        // paused.
        setupInputType();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (mEditView != null) {
            mEditView.hideInputMethod();
        }
    }

    @Override
    public boolean isChanged() {
        boolean changed = super.isChanged();
        
        // integer value type
        if (changed && mValueType == VALUE_TYPE_INTEGER) {
            int intValue = getIntValue();
            // Since && binds tighter than ||, this reads as (below min and not equal to the
            // initial value) or (above max). With min 1, max 10 and init 0: 0 passes, -3 and 11
            // are rejected, and empty text (read as 0) also passes.
            if (mMinValue > -1 && intValue < mMinValue && ((mInitValue != -1 && intValue != mInitValue) || mInitValue == -1)
                    || mMaxValue > -1 && intValue > mMaxValue) {
                toastOutOfRange();
                changed = false;
            }
        }
            
        return changed;
    }

    private void toastOutOfRange() {
        // The pattern receives the label and the range, for example "0,1~10" when an initial value
        // is set.
        String pattern = mContext.getString(R.string.edit_text_out_of_range);
        String range = getNumberRangeText();
        if (range != null && mInitValue != -1) {
            range = mInitValue + "," + getNumberRangeText();
        }
        
        String msg = String.format(pattern, getLabel(), range);
        
        Toast.makeText(mContext,msg,Toast.LENGTH_SHORT).show();
    }
    
    private boolean useSipNumberingPlan() {
        // A nonzero value means the SIP numbering plan is in use.
        return (ConfigManager.getInstance().getIntConfig("EUI CONFIG MODULE", "Tele Config", "SIP Number Plan") != 0);
    }
    
    private void setupInputType() {
        if (mEditView != null) {
            // With the SIP plan, the field takes plain text; otherwise it uses the phone keypad
            // for digits. Every type gets the no-suggestions flag.
            if (mInputType == EDIT_TYPE_TELVIVIK_NUMBER) {
                // TELVIVIK NUMBER
                if (useSipNumberingPlan()) {
                    // no suggestions
                    mEditView.setInputType(EDIT_TYPE_NO_SUGGESTIONS);
                } else {
                    // DTMF and phone
                    mEditView.setInputType(EDIT_TYPE_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                }
            } else {
                mEditView.setInputType(mInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
        }
    }

    /**
     * An EditText that hides the soft keyboard when it is detached from its window;
     * hideInputMethod is also public so that onPause can call it.
     */
    public static class EditTextView extends android.widget.EditText {
        public EditTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDetachedFromWindow() {
            // 关闭键盘
            super.onDetachedFromWindow();
            
            hideInputMethod();
        }
        
        public void hideInputMethod() {
            InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
