/*
 * Shows a row of tab labels for a list of Settings and pages through them when there are more than
 * six. A paged row shows five labels plus a "..." label, which moves to the next page and wraps
 * back to the first. Callers clear the list, add settings and then call setupDisplay. setSelection
 * and label clicks then update mSelectedIndex, rebuild or re-highlight the labels, and notify the
 * listener. Each label is inserted at child index 0, so the child order is the reverse of list
 * order. getSelectedView accounts for this by counting from the end.
 */
package com.telvivik.settings.screen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telvivik.settings.R;

import java.util.ArrayList;
import java.util.List;

public class LabelContainer extends CustomViewGroup {
	private static final String TAG = "LabelContainer";
	
    private static final int MAX_DISPLAY_COUNT = 6;
    /**
     * When paging, one of the six slots is taken by "...", which leaves five settings per page.
     */
    private static final int COUNT_WITH_MORE = MAX_DISPLAY_COUNT - 1;
    /**
     * Slot i of a page uses entry i. The "..." label always uses the last entry.
     */
    private static final int[] BACKGROUNDS = {
        R.drawable.tab_checkable_background1,
        R.drawable.tab_checkable_background2,
        R.drawable.tab_checkable_background3,
        R.drawable.tab_checkable_background6,
        R.drawable.tab_checkable_background4,
        R.drawable.tab_checkable_background5,
    };
    
    private List<Settings> mSettings = new ArrayList<Settings>();
    
    private View mSelectedView;
    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;
    
    private int mStartIndex = 0;
    private int mSelectedIndex = 0;
    private int mDisplayedCount = 0;
    private boolean mShowMore = false;
    /**
     * Remembers the last selected index so a repeated click on the same label is ignored; -1 makes
     * the next click always dispatch.
     */
    private int mOldPosition = -1;
	
	public LabelContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSelectedDrawable = getResources().getDrawable(R.drawable.tab_btn_default_pressed);
	}
	
	public void setOnLabelSelectedListener(OnLabelSelectedListener listener) {
		mListener = listener;
	}
	
	/**
	 * Existing label views stay in place until setupDisplay rebuilds them.
	 */
	public void clearSettings() {
		mSettings.clear();
		mStartIndex = 0;
		mDisplayedCount = 0;
		mSelectedIndex = 0;
	}
	
	public void addSettings(Settings settings) {
		mSettings.add(settings);
	}

	public void setupDisplay() {
		// A single setting hides the row, but the page is still sized and built below.
		if (mSettings.size() == 1) {
			setVisibility(View.GONE);
			Log.i(TAG, "setupDisplay mSettings.size() is 1, not display!");
		} else {
			setVisibility(View.VISIBLE);
		}
		if (mSettings.size() <= MAX_DISPLAY_COUNT) {
			mDisplayedCount = mSettings.size();
			mShowMore = false;
		} else {
			mDisplayedCount = COUNT_WITH_MORE;
			mShowMore = true;
		}
		
		// After the settings is (re)initialized, start from the first one
		mStartIndex = 0;
		mSelectedIndex = mStartIndex;
		// setupDisplay builds the views but dispatches no selection; a later setSelection
		// highlights a label and notifies the listener.
		mOldPosition = 0;
		
		Log.i(TAG, "mDisplayedCount = " + mDisplayedCount);
		compareDisplayed();
	}
	
	public void setSelection(int position) {
		if (position>=0 && position<mSettings.size()) {
			mSelectedIndex = position;
			mOldPosition = mSelectedIndex;
			// Moves to the page that holds the index; pages start at multiples of mDisplayedCount.
			if (mSelectedIndex >= mStartIndex + mDisplayedCount || mSelectedIndex < mStartIndex) {
				// With five per page, selecting 12 sets mStartIndex to 12 - 12 % 5 = 10, so the
				// page shows entries 10 to 14.
				mStartIndex = mSelectedIndex - mSelectedIndex % mDisplayedCount;
			}
			Log.i(TAG, String.format("setSelection mSelectedIndex=%d", mSelectedIndex));
			compareDisplayed();
			dispatchSelection();
		}
		
	}
	
	public interface OnLabelSelectedListener {
		void onLabelSelected(Settings settings);
	}
	
	private OnLabelSelectedListener mListener;
	
	/**
	 * Runs after the views have been rebuilt, so the previously highlighted view may already be
	 * detached. The listener is notified even when the highlighted view has not changed.
	 */
	private void dispatchSelection() {
		View selected = getSelectedView();
		if (selected != mSelectedView) {
			// Restore old view 
			if (mSelectedView != null && mNormalDrawable != null) {
				mSelectedView.setBackground(mNormalDrawable);
			}
			
			// Save new view and change its background
			mNormalDrawable = selected.getBackground();
			selected.setBackground(mSelectedDrawable);
			mSelectedView = selected;
		}

		Settings settings = mSettings.get(mSelectedIndex);
		if (mListener != null) {
			mListener.onLabelSelected(settings);
		}
	}

	private void compareDisplayed() {
		Log.i(TAG, "compareDisplayed mStartIndex = " + mStartIndex);
		// The last page may be short: with 13 settings and mStartIndex 10, count is min(3, 5) = 3.
		int count = Math.min(mSettings.size() - mStartIndex, mDisplayedCount);
		List<Settings> showList = new ArrayList<Settings>();
		for (int i=0; i<count; i++) {
			showList.add(mSettings.get(mStartIndex + i));
		}
		addLabelViews(showList, mShowMore);
	}
	
    private void addLabelViews(List<Settings> list, boolean showMore) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        removeAllViews();
        
        for (int i=0; i<list.size(); i++) {
        	Settings settings = list.get(i);
        	View view = inflater.inflate(R.layout.label_settings_layout, this, false);
        	TextView labelView = (TextView) view.findViewById(R.id.settings_name);
        	labelView.setText(settings.getName());
        	// The tag holds the absolute index in mSettings, not the slot on the page.
        	labelView.setTag(mStartIndex+i);
        	labelView.setOnClickListener(mLabelClickListener);
        	labelView.setBackgroundResource(BACKGROUNDS[i]);
        	addView(view, 0);
        }
        
        if (showMore) {
        	View view = inflater.inflate(R.layout.label_settings_layout, this, false);
        	TextView labelView = (TextView) view.findViewById(R.id.settings_name);
        	labelView.setText("...");
        	labelView.setOnClickListener(mMoreClicked);
        	labelView.setBackgroundResource(BACKGROUNDS[BACKGROUNDS.length - 1]);
        	addView(labelView, 0);
        }
	}

    private View.OnClickListener mMoreClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mOldPosition =-1;
			// With 13 settings, mStartIndex moves 0, 5, 10, then 15, which is at least 13, so it
			// wraps to 0. The first label of the new page becomes selected.
			mStartIndex += mDisplayedCount;
			if (mStartIndex >= mSettings.size()) {
				mStartIndex = 0;
			}
			mSelectedIndex = mStartIndex;
			compareDisplayed();
			dispatchSelection();
		}
    	
    };

	private View.OnClickListener mLabelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			
			Log.i(TAG,String.format("label clicked mSelectedIndex=%d,mOldPosition=%d",mSelectedIndex,mOldPosition));
			
			// Clicking the label that is already selected does nothing.
			if (position !=mOldPosition)
			{
				mOldPosition = position;
				mSelectedIndex = position;
				dispatchSelection();
			}
		}
	};
    	
	private View getSelectedView() {
		// With the "..." label present, the children are [more, l4, l3, l2, l1, l0]; for index 7,
		// 7 % 5 = 2 and 6 - 2 - 1 = 3 gives l2.
		int pos = mSelectedIndex % mDisplayedCount;
		pos = getChildCount() - pos - 1;
		return getChildAt(pos);

	}
	
}
