/*
 * Turns the entries of a SettingsScreen into a list of checkable group buttons. The count and
 * items are read from the screen each time the list asks for them. Every entry is cast to
 * SettingsGroup, so the screen must hold only groups. Each button carries its row position as its
 * tag, and a click passes that position to the OnGroupSelectedListener.
 */
package com.telvivik.settings.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvivik.settings.R;
import com.telvivik.settings.utils.CheckableButton;

class GroupListAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	private SettingsScreen mScreen;
	
	private int mGroupLabelLayoutId;
	
	GroupListAdapter(Context context, SettingsScreen screen, int layoutId) {
		mContext = context;
		mScreen = screen;
		mGroupLabelLayoutId = layoutId;
	}

	@Override
	public int getCount() {
		return mScreen.getSettingsCount();
	}

	@Override
	public Object getItem(int position) {
		return mScreen.getSettings(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// A row is inflated only when no recycled view is supplied, so every button property
			// below is set again each time.
			view = View.inflate(mContext, mGroupLabelLayoutId, null);
		}
		
		CheckableButton button = (CheckableButton) view.findViewById(R.id.settings_group_name);
		SettingsGroup group = (SettingsGroup) mScreen.getSettings(position);
        if (group.getIconResId() != 0) {
        	button.setCompoundDrawablesRelativeWithIntrinsicBounds(group.getIconResId(), 0, 0, 0);
        	button.setCompoundDrawablePadding(8);
        } else {
        	// A recycled row may still show the icon of another group.
        	button.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
        }
        
        // The height is given in pixels, as TextView.setHeight expects.
        button.setHeight(54);
        button.setText(group.getName());
        button.setChecked(group.isChecked());
        // This tag is the only link from a click back to its row; onClick reads it as an Integer.
        button.setTag(position);
        button.setOnClickListener(this);
		return view;
	}
	
	interface OnGroupSelectedListener {
		void onGroupSelected(int position);
	}

	private OnGroupSelectedListener mListener;
	
	void setOnGroupSelectedListener(OnGroupSelectedListener l) {
		mListener = l;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		// With no listener registered, clicks are ignored.
		if (mListener != null) {
			mListener.onGroupSelected(position);
		}
	}
}
