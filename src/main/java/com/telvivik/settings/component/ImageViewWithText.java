/*
 * A settings row that pairs a button with a text view: the button can carry a left icon and its
 * own text, and the text view holds the component's string value. Setters called before
 * onCreateView store their argument and raise a flag, and onCreateView replays them once the
 * button exists, so the icon, button text and click listener can be set before or after the view
 * is created. Values are read and written through the text view, and every text change there calls
 * dispatchChanged.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.R;

public class ImageViewWithText extends Component {
    private android.widget.Button mButton;
    private android.widget.TextView mTextView;
    private View.OnClickListener mListener;
    private Drawable mIcon;
    private CharSequence mText;

    private String mDisplayValue;
    
    private boolean mBtnImgSrcNull; // 标记mButton为null时是否调用了setImageResource()
    private boolean mBtnDisplayNull; // 标记mButton为null时是否调用了setButtonDisplayValue()

    public ImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Read the custom arguments
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Component_ImageViewWithText);
        mText = a.getText(R.styleable.Component_ImageViewWithText_text);
        a.recycle();

        // The text attribute is optional; when it is absent or empty, the component's label is
        // used instead.
        if (TextUtils.isEmpty(mText)) {
            mText = mLabel;
        }

        setDefaultLayoutId(R.layout.config_imageview_with_text);
        // string value type
        setDefaultValueType(VALUE_TYPE_STRING);
    }
    
    
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        final View group = inflater.inflate(mLayoutId, root, false);

        mButton = (android.widget.Button) group.findViewById(R.id.config_imageview_with_text);
        mTextView = (android.widget.TextView) group.findViewById(R.id.config_imageview_with_text_value);
        // mListener is still null here if setOnClickListener has not been called yet.
        mButton.setOnClickListener(mListener);
        if(mBtnDisplayNull) setButtonDisplayValue(mDisplayValue);
        if(mBtnImgSrcNull) setImageResource(mIcon);
        
        // The watcher also fires for changes made in code, so onSetValue leads to dispatchChanged
        // too.
        mTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                // notify value changed
                dispatchChanged();
            }
        });

        return group;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mListener = listener;
        if (mButton != null) {
            mButton.setOnClickListener(listener);
        }
    }

    public void setImageResource(Drawable drawable) {
        if (mButton == null) {
            mBtnImgSrcNull = true;
            mIcon = drawable;
        } else {
            if(drawable != null){
                // setCompoundDrawables draws with the drawable's existing bounds, so a fixed 30 by
                // 30 box is set first; a null drawable clears the left icon.
                drawable.setBounds(0, 0, 30, 30);
            }
            mButton.setGravity(Gravity.CENTER_VERTICAL);
            mButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    public void setButtonDisplayValue(String displayValue){
        if(mButton != null){
            mButton.setText(displayValue);
        }  else {
            mBtnDisplayNull = true;
            mDisplayValue = displayValue;
        }
       
    }
    
    /**
     * These write to mTextView, which exists only after onCreateView has run.
     */
    public void onSetValue(String value) {
        mTextView.setText(value);
    }

    public void onSetValue(int value) {
        mTextView.setText(String.valueOf(value));
    }

    @Override
    protected int onGetIntValue() {
        // Text that is not a whole number yields 0; for example "12" gives 12, while "" or "abc"
        // gives 0.
        int value = 0;
        try {
            value = Integer.valueOf(mTextView.getText().toString());
        } catch (NumberFormatException e) {
            e.toString();
        }

        return value;
    }

    @Override
    protected String onGetStringValue() {
        return mTextView.getText().toString();
    }

}
