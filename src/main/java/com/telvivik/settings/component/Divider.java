/*
 * A divider row that cannot be interacted with: it inflates its layout without looking up any
 * child views, reports needIgnore as true and drops any value it is given.
 */
package com.telvivik.settings.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvivik.settings.R;

public class Divider extends Component {
    
    public Divider(Context context, AttributeSet attrs) {
        super(context, attrs);

        setDefaultLayoutId(R.layout.config_divider);
    }
    
    protected View onCreateView(LayoutInflater inflater, ViewGroup root) {
        return inflater.inflate(mLayoutId, root, false);
    }

    @Override
    public boolean needIgnore() {
        return true;
    }
    
    /**
     * Both int and string values are discarded, since the divider has no widget that could show
     * one.
     */
    @Override
    protected void onSetValue(int value) {
        
    }

    @Override
    protected void onSetValue(String value) {
        
    }
}
