/*
 * A component that displays read-only text, with gravity and background taken from XML attributes;
 * by default the text is centered and has no background. An int value is read as a string resource
 * id, and a String value is rendered as HTML. Reads return 0.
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

public class TextView extends Component {
	private int mGravity;
	private int mBackgroundRes;
	private android.widget.TextView mTextView;

	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Component_TextView, 0, 0);
		mGravity = a.getInt(R.styleable.Component_TextView_gravity, Gravity.CENTER);
		mBackgroundRes = a.getResourceId(R.styleable.Component_TextView_background, 0);
		a.recycle();
		setDefaultLayoutId(R.layout.config_text_view_text);
		setDefaultValueType(VALUE_TYPE_STRING);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(mLayoutId, container, false);
		mTextView = (android.widget.TextView) view
				.findViewById(R.id.config_label);
		mTextView.setGravity(mGravity);
		// A resource id of 0 removes the background.
		mTextView.setBackgroundResource(mBackgroundRes);
		return view;
	}

	@Override
	protected void onSetValue(int value) {
		try {
			// An id that names no string resource is ignored, and the previous text stays.
			String text = mContext.getResources().getString(value);
			mTextView.setText(Html.fromHtml(text));
		} catch (Resources.NotFoundException e) {
		}

	}

	@Override
	protected void onSetValue(String value) {
		// The value is parsed as HTML, so markup such as <b> is rendered rather than shown.
		mTextView.setText(Html.fromHtml(value));
	}

	@Override
	protected int onGetIntValue() {
		return 0;
	}
}
