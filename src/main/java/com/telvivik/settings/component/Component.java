/*
 * Holds one settings item's state: attributes read from XML, the value it currently holds
 * (mRealValue) and the baseline it is compared against (mLoadedValue), plus a view that a subclass
 * builds. ComponentManager wraps loading in beforeLoading and afterLoading, so setValue calls in
 * between also set the baseline, and later calls move only the current value. isChanged compares
 * the current value, read from the view when one exists, with the baseline. cancelConfigSave rolls
 * the current value back, and confirmConfigSave makes it the new baseline.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvivik.config.GlobalConfig;
import com.telvivik.settings.R;

public abstract class Component {
	private static final String PRODUCT = GlobalConfig.getProduct();
	public static final int VALUE_TYPE_STRING = 0;
	public static final int VALUE_TYPE_INTEGER = 1;
	public static final int VALUE_TYPE_NONE = -1;

	protected int mLayoutId;
	String mItemKey;
	protected int mValueType;
	protected boolean mIgnore;
	String mModuleKey;
	String mSubmoduleKey;
	protected View mView;
	protected Context mContext;
	protected int mVisibility = View.VISIBLE;
	protected boolean mEnabled = true;
	protected CharSequence mLabel;
	/**
	 * Current value: a String, an Integer, or null before any value is set.
	 */
	protected Object mRealValue;
	protected boolean mConfigLoaded;
	/**
	 * True from cancelConfigSave until the next onStart or afterLoading; isChanged reports false
	 * meanwhile.
	 */
	protected boolean mCancelConfigSave;
	/**
	 * Baseline for isChanged, set during loading, by setRawValue and by confirmConfigSave.
	 */
	protected Object mLoadedValue;
	protected OnChangedListener mChangedListener;
	private OnViewCreatedListener mViewCreatedListener;
	private Runnable mInnerVisibilityTask;
	private String[] mProducts;

	public Component(Context context, AttributeSet attrs) {
		mContext = context;

		// Indices into R.styleable.Component
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.Component, 0, 0);
		mLabel = array.getText(R.styleable.Component_label);
		mLayoutId = array.getResourceId(R.styleable.Component_layout, 0);
		mItemKey = array.getString(R.styleable.Component_item);
		mModuleKey = array.getString(R.styleable.Component_module);
		mSubmoduleKey = array.getString(R.styleable.Component_submodule);
		mValueType = array.getInt(R.styleable.Component_valueType, VALUE_TYPE_NONE);
		mVisibility = array.getInt(R.styleable.Component_visibility, View.VISIBLE);
		mIgnore = array.getBoolean(R.styleable.Component_ignore, false);
		String productString = array.getString(R.styleable.Component_product);
		array.recycle();

		// The attribute is a space-separated list, e.g. " x y " is trimmed to "x y" and split into
		// {"x","y"}. An absent or empty attribute leaves mProducts null, which canDisplay treats
		// as matching every product.
		if (!TextUtils.isEmpty(productString)) {
			productString = productString.trim();
			if (productString.contains(" "))
				mProducts = productString.split(" ");
			else
				mProducts = new String[] { productString };
		}
	}

	// Applies the layout only when none was given in the attributes.
	protected void setDefaultLayoutId(int layoutId) {
		if (mLayoutId == 0)
			mLayoutId = layoutId;
	}

	// Applies the value type only when none was given in the attributes.
	protected void setDefaultValueType(int valueType) {
		if (mValueType == VALUE_TYPE_NONE) {
			mValueType = valueType;
		}
	}

	protected void onStart() {
		// After a cancel the view still shows the edited value, so the rolled-back mRealValue is
		// pushed into it. Clearing the flag next makes this happen once per cancel.
		if (mConfigLoaded && mCancelConfigSave && getView() != null)
			resetValueToView();
		mCancelConfigSave = false;
	}

	protected void onResume() {

	}

	protected void onPause() {

	}

	protected void onStop() {

	}

	protected abstract View onCreateView(LayoutInflater inflater, ViewGroup parent);

	protected abstract void onSetValue(int value);

	protected abstract void onSetValue(String value);

	/**
	 * With a value of another type or null these defaults give 0 or the empty string.
	 */
	protected int onGetIntValue() {
		return (mRealValue instanceof Integer) ? (Integer) mRealValue : 0;
	}

	protected String onGetStringValue() {
		return (mRealValue instanceof String) ? (String) mRealValue : "";
	}

	protected void dispatchChanged() {
		// Fires only after afterLoading, so value changes made during a load reach no listener.
		if (mConfigLoaded && mChangedListener != null) {
			mChangedListener.onChanged(this);
		}
	}
	
	public boolean canDisplay(){
		// True when no product list was given or any entry equals the global product, ignoring
		// case. ComponentGroup.addComponent drops items for which this is false.
		if (mProducts != null) {
			for (String p : mProducts) {
				p = p.trim();
				if (PRODUCT.equalsIgnoreCase(p)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	public View getView() {
		return mView;
	}

	public String getItemKey() {
		return mItemKey != null ? mItemKey : "";
	}

	public String getModuleKey() {
		return mModuleKey;
	}

	public String getSubmoduleKey() {
		return mSubmoduleKey;
	}

	public int getValueType() {
		return mValueType;
	}

	public void setValue(int value) {
		mRealValue = value;
		// Before afterLoading the value also becomes the baseline, so loading does not count as a
		// change.
		if (!mConfigLoaded) {
			mLoadedValue = value;
		}
		if (getView() != null) {
			onSetValue(value);
		}
	}

	public void setValue(String value) {
		mRealValue = value;
		if (!mConfigLoaded) {
			mLoadedValue = value;
		}
		if (getView() != null) {
			onSetValue(value);
		}
	}

	public void recoverLoadValue() {
		if (getView() != null) {
			if (mLoadedValue instanceof String) {
				String value = String.valueOf(mLoadedValue);
				onSetValue(value);
			} else if (mLoadedValue instanceof Integer) {
				int value = (Integer) mLoadedValue;
				onSetValue(value);
			}
		}
	}

	// load config
	public void setRawValue(Object value) {
		// Sets value and baseline together whatever the loading state; values that are neither
		// String nor Integer are ignored.
		if (value instanceof String || value instanceof Integer) {
			mRealValue = value;
			mLoadedValue = value;
			if (getView() != null) {
				if (value instanceof String) {
					String t = (String) value; // work-around to eliminate the
												// overload problem...
					onSetValue(t);
				} else if (value instanceof Integer) {
					// Unboxing to int selects onSetValue(int) instead of the String overload.
					int t = (Integer) value; // work-around to eliminate the
												// overload problem...
					onSetValue(t);
				}
			}
		}
	}

	public int getIntValue() {
		// Without a view this returns the baseline, not mRealValue, and 0 when no baseline is set.
		return getView() != null ? onGetIntValue() : ((mLoadedValue != null) ? (Integer) mLoadedValue : 0);
	}

	public String getStringValue() {
		return getView() != null ? onGetStringValue() : ((mLoadedValue != null) ? (String) mLoadedValue : null);
	}

	public boolean needIgnore() {
		return mIgnore || TextUtils.isEmpty(mItemKey);
	}

	public boolean isChanged() {
		boolean result = false;
		// False while a cancel is pending, for ignored items, and when the baseline is null. E.g.
		// baseline 3 and a view reading 5 gives true.
		if (!mCancelConfigSave && !needIgnore()) {
			if (mLoadedValue instanceof String) {
				result = !getStringValue().equals(mLoadedValue);
			} else if (mLoadedValue instanceof Integer) {
				result = (Integer) mLoadedValue != getIntValue();
			}
		}
		return result;
	}

	public void setVisibility(int visibility) {
		// Setting the same value is a no-op. createView applies mVisibility to a new view itself.
		if (mVisibility != visibility) {
			if (mView != null) {
				mView.setVisibility(visibility);
			}
			// The adapter installs this task to invalidate itself, so the list rebuilds its rows.
			if (mInnerVisibilityTask != null)
				mInnerVisibilityTask.run();
			mVisibility = visibility;
		}
	}

	public int getVisibility() {
		return mVisibility;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		if (mView != null) {
			recursivelySetEnabled(mView, enabled);
		}
	}

	/**
	 * Children with id config_label, and everything under them, are skipped, so the label keeps
	 * its own enabled state.
	 */
	private void recursivelySetEnabled(View view, boolean enable) {
		view.setEnabled(enable);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (R.id.config_label != child.getId()) {
					recursivelySetEnabled(child, enable);
				}
			}
		}
	}

	public void setOnViewCreatedListener(OnViewCreatedListener l) {
		mViewCreatedListener = l;
	}

	public void setOnChangedListener(OnChangedListener l) {
		mChangedListener = l;
	}

	public String getLabel() {
		return mLabel != null ? mLabel.toString() : null;
	}

	public void setLabel(CharSequence label) {
		mLabel = label;
		if (mView != null) {
			// The view from onCreateView must contain a TextView with id config_label, here and in
			// createView.
			TextView labelView = (TextView) mView.findViewById(R.id.config_label);
			labelView.setText(label);
		}
	}

	View createView(LayoutInflater inflater, ViewGroup parent) {
		// The view gets its label, value, visibility and enabled state before the listener is
		// told, so the listener sees it fully set up.
		mView = onCreateView(inflater, parent);
		TextView labelView = (TextView) mView.findViewById(R.id.config_label);
		labelView.setText(mLabel);
		if (mRealValue != null)
			resetValueToView();
		mView.setVisibility(mVisibility);
		setEnabled(mEnabled);
		if (mViewCreatedListener != null)
			mViewCreatedListener.onViewCreated(mView);
		return mView;
	}

	void beforeLoading() {
		mConfigLoaded = false;
	}

	void afterLoading() {
		mConfigLoaded = true;
		mCancelConfigSave = false;
	}

	void cancelConfigSave() {
		// The view is refreshed with this rolled-back value in the next onStart.
		mRealValue = mLoadedValue;
		mCancelConfigSave = true;
	}

	void confirmConfigSave() {
		mCancelConfigSave = false;
		// The current value, read from the view if there is one, becomes the baseline;
		// VALUE_TYPE_NONE items keep theirs.
		if (mValueType == VALUE_TYPE_INTEGER) {
			mLoadedValue = getIntValue();
		} else if (mValueType == VALUE_TYPE_STRING) {
			mLoadedValue = getStringValue();
		}
	}

	void setInnerVisibilityTask(Runnable task) {
		mInnerVisibilityTask = task;
	}

	private void resetValueToView() {
		if (mRealValue instanceof String) {
			onSetValue((String) mRealValue);
		} else if (mRealValue instanceof Integer) {
			onSetValue((Integer) mRealValue);
		}
	}

	public interface OnViewCreatedListener {
		void onViewCreated(View view);
	}

	public interface OnChangedListener {
		void onChanged(Component component);
	}

	@Override
	public String toString() {
		// E.g. a loaded, changed item labelled Name with baseline 3 and mRealValue 5 prints "Name
		// {LC, 3, 5}".
		return getLabel() + " {" + (mConfigLoaded?"L":"") + (isChanged()?"C":"") + ", " + mLoadedValue + ", " + mRealValue  + "}";
	}

}
