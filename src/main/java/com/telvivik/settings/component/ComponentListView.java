/*
 * A LinearLayout that shows all of an Adapter's rows at once, with no scrolling or recycling.
 * Every change or invalidation removes all children and asks the adapter for each row again,
 * passing no convertView.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

public class ComponentListView extends LinearLayout {
	private Adapter mAdapter;
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			updateListView();
		}

		@Override
		public void onInvalidated() {
			updateListView();
		}
	};

	public ComponentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mDataSetObserver);
		updateListView();
	}
	
	public void setSelection(int position) {
		int N = getChildCount();
		// Positions count child rows; out-of-range positions are ignored.
		if (position >= 0 && position < N) {
			View v = getChildAt(position);
			v.requestFocus();
		}
	}

	private void updateListView() {
		removeAllViews();
		int N = mAdapter.getCount();
		for (int i = 0; i < N; ++i) {
			View view = mAdapter.getView(i, null, this);
			addView(view);
		}
	}
}
