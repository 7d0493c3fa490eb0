/*
 * A component that shows a table whose rows are added in code rather than bound to a value. Rows
 * added or cleared before the view is inflated are recorded in a list and in flags, and
 * onCreateView replays them into the new table. Setting a value does nothing, and reads give 0 or
 * "".
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.telvivik.settings.R;

import java.util.ArrayList;

public class TableLayout extends Component {

	private ArrayList<TableRow> mListTableRow = new ArrayList<TableRow>();

	private CharSequence mText;
	private TableRow mTableRow;
	private android.widget.TextView mTextView;
	private android.widget.TableLayout mTableLayout;
	/**
	 * These record that rows were queued or a clear was requested before the table view existed;
	 * neither flag is reset after the replay.
	 */
	private boolean mIsTableLayoutNull = false, mRemoveAllViews = false;

	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.Component_ImageViewWithText);
		mText = a.getText(R.styleable.Component_ImageViewWithText_text);
		a.recycle();
		// An empty text attribute falls back to the component label.
		if (TextUtils.isEmpty(mText)) {
			mText = mLabel;
		}
		setDefaultLayoutId(R.layout.config_table_layout);
		setDefaultValueType(VALUE_TYPE_STRING);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(mLayoutId, container, false);
		mTableLayout = (android.widget.TableLayout) view
				.findViewById(R.id.config_table_layout);
		// The clear runs before the replay. Rows queued after a queued clear still appear, because
		// the clear had already emptied the list.
		if (mRemoveAllViews)
			removeAllViews();
		if (mIsTableLayoutNull) {
			for (TableRow tr : mListTableRow) {
				addView(tr);
			}
		}
		return view;
	}

	public void addView(TableRow tr) {
		if (mTableLayout != null) {
			// Each row gets wrap-content width and height.
			mTableLayout.addView(tr, new android.widget.TableLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			mIsTableLayoutNull = true;
			mListTableRow.add(tr);
		}
	}

	/**
	 * Once the table exists, this clears only the live view; the queued list is left as it is.
	 */
	public void removeAllViews() {
		if (mTableLayout != null)
			mTableLayout.removeAllViews();
		else {
			mRemoveAllViews = true;
			mListTableRow.clear();
		}
	}

	@Override
	public void onSetValue(String value) {

	}

	@Override
	public void onSetValue(int value) {

	}

	@Override
	protected int onGetIntValue() {
		return 0;
	}

	@Override
	protected String onGetStringValue() {
		return "";
	}

}
