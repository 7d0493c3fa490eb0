/*
 * A read-only component that shows formatted text in the grouping layout. The gravity and
 * background come from XML attributes and are applied when the view is created. The value can be
 * set as a string or as a string resource id, and either way it is rendered as HTML. Reading the
 * integer value gives 0 whatever is shown.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.R;

public class GroupingWithText extends Component {

    private android.widget.TextView mTextView;
    private int mBackgroundRes;
    private int mGravity;

    public GroupingWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.Component_TextView, 0, 0);

        // If the attributes are missing, the gravity is left-aligned and the background id is 0;
        // setBackgroundResource(0) shows no background.
        mGravity = a.getInt(R.styleable.Component_TextView_gravity, Gravity.LEFT);
        mBackgroundRes = a.getResourceId(R.styleable.Component_TextView_background, 0);
        a.recycle();

        setDefaultLayoutId(R.layout.config_grouping);
        // string value type
        setDefaultValueType(VALUE_TYPE_STRING);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(mLayoutId, container, false);
        mTextView = (android.widget.TextView) view.findViewById(R.id.config_label);
        mTextView.setGravity(mGravity);
        mTextView.setBackgroundResource(mBackgroundRes);
        return view;
    }

    @Override
    protected void onSetValue(int v) {
        // The integer value is used as a string resource id. An unknown id leaves the current text
        // unchanged.
        try {
            String s = mContext.getResources().getString(v);
            mTextView.setText(Html.fromHtml(s));
        } catch (Resources.NotFoundException e) { }
    }

    @Override
    protected void onSetValue(String v) {
        // Markup such as bold tags is rendered as styled text rather than shown literally.
        mTextView.setText(Html.fromHtml(v));
    }

    @Override
    protected int onGetIntValue() {
        return 0;
    }

}
