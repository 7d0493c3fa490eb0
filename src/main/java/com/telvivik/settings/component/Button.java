/*
 * Wraps a platform button in a Component and uses the button's text as the component's value. The
 * caption comes from the styled text attribute, or from the inherited label when that is empty.
 * The button exists only after onCreateView, so the click listener and left icon are kept in
 * fields and applied there, or applied at once if the button already exists. Every text change,
 * including writes from onSetValue, calls dispatchChanged.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.R;

public class Button extends Component {
    private CharSequence mText;
    private View.OnClickListener mListener;
    protected android.widget.Button mButton;
    private Drawable mIcon;

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute must be read before recycle, which hands the TypedArray back for reuse.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Component_Button, 0, 0);
        mText = array.getText(R.styleable.Component_Button_text);
        array.recycle();
        if (TextUtils.isEmpty(mText))
            mText = mLabel;
        setDefaultLayoutId(R.layout.config_button);
        setDefaultValueType(VALUE_TYPE_STRING);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(mLayoutId, container, false);

        mButton = (android.widget.Button) view.findViewById(R.id.config_button);
        mButton.setText(mText);
        mButton.setOnClickListener(mListener);
        // setCompoundDrawables uses the drawable's existing bounds, so the icon needs its bounds
        // set to be drawn.
        if (mIcon != null) {
            mButton.setCompoundDrawables(mIcon, null, null, null);
        }
        mButton.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                dispatchChanged();
            }
        });
        return view;
    }

    @Override
    protected void onSetValue(int value) {
        mButton.setText(String.valueOf(value));
    }

    @Override
    protected void onSetValue(String value) {
        mButton.setText(value);
    }

    @Override
    protected int onGetIntValue() {
        // Text that is not a whole number, such as "OK" or an empty caption, gives 0; "42" gives
        // 42.
        int value = 0;
        try {
            value = Integer.valueOf(mButton.getText().toString());
        } catch (NumberFormatException e) {
            e.toString();
        }

        return value;
    }

    @Override
    protected String onGetStringValue() {
        return mButton.getText().toString();
    }

    public void setLeftCompoundDrawables(Drawable drawable) {
        mIcon = drawable;
        if (mButton != null) {
            mButton.setCompoundDrawables(mIcon, null, null, null);
        }
    }

    /**
     * When the button is not built yet, onCreateView applies the stored listener later.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;

        if (mButton != null) {
            mButton.setOnClickListener(mListener);
        }
    }
}
