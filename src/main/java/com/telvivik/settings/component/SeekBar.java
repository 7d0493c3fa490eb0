/*
 * A settings row that wraps a platform SeekBar whose progress is the int value. The maximum and
 * the change listener can be set before or after onCreateView, because they are kept in fields and
 * applied to the widget as soon as it exists.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.R;

public class SeekBar extends Component {
    
    private android.widget.SeekBar mSeekBar;
    private android.widget.SeekBar.OnSeekBarChangeListener mListener;
    /**
     * Stays 0 until setMax is called, so the bar's maximum is 0 by default.
     */
    private int mMax;
    
    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_seekbar);
        // int value type
        setDefaultValueType(VALUE_TYPE_INTEGER);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        final View group = inflater.inflate(mLayoutId, root, false);
        mSeekBar = (android.widget.SeekBar) group.findViewById(R.id.config_seekbar);
        mSeekBar.setMax(mMax);
        mSeekBar.setOnSeekBarChangeListener(mListener);
        return group;
    }

    @Override
    protected void onSetValue(int value) {
        mSeekBar.setProgress(value);
        
    }

    /**
     * String values are ignored; only ints map to progress.
     */
    @Override
    protected void onSetValue(String value) {
        
    }

    @Override
    protected int onGetIntValue() {
        return mSeekBar.getProgress();
    }
    
    public void setMax(int max) {
        mMax = max;
        if(mSeekBar != null) {
            mSeekBar.setMax(mMax);
        }
    }
    
    public void setOnSeekBarChangeListener(android.widget.SeekBar.OnSeekBarChangeListener listener) {
        mListener = listener;
        if(mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(mListener);
        }
    }
}
