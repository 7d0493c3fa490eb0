/*
 * A Component row made of an icon, a name text and a value text. The value text holds the
 * component's string value, and any change to it calls dispatchChanged. Setters can run before
 * onCreateView has found the child views. In that case each one stores its argument and raises a
 * pending flag, and onCreateView replays the stored calls once the views exist. The click listener
 * is set on the whole row layout. The icon only gets the listener that was stored when the view
 * was built.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvivik.settings.R;

public class ButtonWithIcon extends Component {
    private CharSequence mText;
    private View.OnClickListener mListener;
    private Drawable mIcon;
    private String mDisplayValue;
    private ImageView mImageView;
    private android.widget.TextView mTvDisplayName;
    private android.widget.TextView mTvValue;
    private LinearLayout mLinearLayout;
    /**
     * Pending flags: mIsLinearLayout marks a listener set before the row layout existed,
     * mIsButtonNull an icon or display name set early, and mTvSetValueNull a value set before
     * mTvValue existed.
     */
    private boolean mIsLinearLayout;
    private boolean mIsButtonNull;
    private String mValue;
    private boolean mTvSetValueNull;

    public ButtonWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Component_ImageViewWithText);
        mText = array.getText(R.styleable.Component_ImageViewWithText_text);
        array.recycle();
        if (TextUtils.isEmpty(mText))
            mText = mLabel;
        setDefaultLayoutId(R.layout.config_button_with_icon);
        setDefaultValueType(VALUE_TYPE_STRING);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(mLayoutId, container, false);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.config_button_with_icon);
        mImageView = (ImageView) view.findViewById(R.id.config_button_with_icon_icon);
        mTvDisplayName = (android.widget.TextView) view.findViewById(R.id.config_button_with_icon_name);
        mTvValue = (android.widget.TextView) view.findViewById(R.id.config_button_with_icon_value);

        // Uses whatever listener is stored at this point; a listener set later reaches only the
        // row layout.
        mImageView.setOnClickListener(mListener);
        mTvValue.addTextChangedListener(new TextWatcher() {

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

        // Icon and display name share one flag and are replayed together, so if only one was set
        // early, the other is replayed with its null field.
        if (mIsButtonNull) {
            setImageResource(mIcon);
            setButtonDisplayValue(mDisplayValue);
        }
        if (mIsLinearLayout) {
            setOnClickListener(mListener);
        }
        if (mTvSetValueNull) {
            onSetValue(mValue);
        }

        return view;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        if (mLinearLayout != null) {
            mLinearLayout.setOnClickListener(mListener);
        } else {
            mIsLinearLayout = true;
            mListener = listener;
        }
    }

    public void setImageResource(Drawable icon) {
        if (mImageView == null) {
            mIsButtonNull = true;
            mIcon = icon;
        } else {
            // Forces the icon to 30 by 30 raw pixels and replaces any layout params from the
            // layout file.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);
            mImageView.setLayoutParams(params);
            mImageView.setImageDrawable(icon);
        }
    }

    public void setButtonDisplayValue(String displayValue) {
        if (mImageView != null) {
            // Only an empty string hides the icon; null or any other text makes it visible.
            if ("".equals(displayValue)) {
                mImageView.setVisibility(View.GONE);
            } else {
                mImageView.setVisibility(View.VISIBLE);
            }
        }
        if (mTvDisplayName != null) {
            mTvDisplayName.setText(displayValue);
        } else {
            mIsButtonNull = true;
            this.mDisplayValue = displayValue;
        }
    }

    public String getButtonDisplayValue() {
        // Returns "" before the view exists; after that it returns the name text with surrounding
        // whitespace removed.
        return mTvDisplayName != null ? mTvDisplayName.getText().toString().trim() : "";
    }

    @Override
    public void onSetValue(String value) {
        if (mTvValue != null) {
            mTvValue.setText(value);
        } else {
            // The value is kept until onCreateView replays it, and mTvValue's watcher then calls
            // dispatchChanged.
            mTvSetValueNull = true;
            mValue = value;
        }
    }

    @Override
    public void onSetValue(int value) {
        mTvValue.setText(String.valueOf(value));
    }

    @Override
    protected int onGetIntValue() {
        int value = 0;
        try {
            // Non-numeric or empty value text gives 0, for example "abc" yields 0 and "15" yields
            // 15.
            value = Integer.valueOf(mTvValue.getText().toString());
        } catch (NumberFormatException e) {
            e.toString();
        }
        return value;
    }

    @Override
    protected String onGetStringValue() {
        // Returns "" before the view exists, even if a value is waiting in mValue to be replayed.
        return mTvValue == null ? "" : mTvValue.getText().toString();
    }
}
