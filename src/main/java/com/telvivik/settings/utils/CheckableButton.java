/*
 * A checkable button that adds state_checked to its drawable state when checked and shows its text
 * on one line as an endlessly scrolling marquee. Before inflation finishes, a start icon from
 * setIcon or the relative compound-drawable setter is only stored in a field, and onFinishInflate
 * applies it; buttons built in code apply drawables at once.
 */
package com.telvivik.settings.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckableButton extends Button implements Checkable {

    private static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    private boolean mChecked;
    /**
     * Set by onFinishInflate, or at once for a button built in code, which never gets that call.
     */
    private boolean mInflated;
    private int mIconResId;

    public CheckableButton(Context context) {
        super(context);
        mInflated = true;
        initAutoMarquee();
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAutoMarquee();
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAutoMarquee();
    }

    private void initAutoMarquee() {
        setHorizontalFadingEdgeEnabled(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setSingleLine();
        setMaxLines(1);
        // A limit of -1 lets the marquee repeat forever.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mInflated = true;
        // Zero means no icon was recorded, so no drawable is set.
        if (mIconResId != 0) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(mIconResId, 0,0,0);
        }
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so mergeDrawableStates has room for state_checked; without
        // it the merge could overrun the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    // Always report selected so the marquee keeps scrolling without focus.
    @Override
    public boolean isSelected() {
        return true;
    }


    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // The drawable state is rebuilt only when the value actually changes.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public void setIcon(int icon) {
        mIconResId = icon;
    }

    // Before inflation finishes, only remember the start icon; it is applied in onFinishInflate.
    @Override
    public void setCompoundDrawablesRelativeWithIntrinsicBounds(int start, int top, int end, int bottom) {
        if (mInflated) {
            super.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom);
        } else {
            // Top, end and bottom are dropped here; only the start icon is kept until inflation.
            mIconResId = start;
        }
    }
}
