/*
 * Shows a list of strings as plain text rows and keeps a parallel list of boolean flags, one per
 * string, marking highlighted rows. The constructor seeds one false flag per string. getView
 * paints a row with the delete_item color when its flag is true and transparent when it is false.
 * moveItem toggles one row and clears all other flags before it sets a row, so after it at most
 * one flag is true; it returns the row's new state.
 */
package com.telvivik.settings.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvivik.settings.R;

import java.util.ArrayList;
import java.util.List;

public class SelectedAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mListScreen;
    /**
     * Indexed like mListScreen; getView and moveItem read the flag at a row position, so this list
     * must hold at least as many entries as there are strings.
     */
    private List<Boolean> listselected;

    public SelectedAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mListScreen = list;
        listselected = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            setListselected();
        }
    }

    public void setListselected() {
        listselected.add(false);
    }

    @Override
    public int getCount() {
        return mListScreen.size();
    }

    @Override
    public Object getItem(int position) {
        return mListScreen.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            tv = (TextView) convertView;
        } else {
            tv = (TextView) convertView;
        }

        tv.setText(mListScreen.get(position));
        // With an empty flag list the background is left untouched, so a recycled row keeps
        // whatever color it had.
        if (getListselected().size() > 0) {
            if (getListselected().get(position) == false) {
                tv.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.delete_item));
            }
        }

        return tv;
    }

    public List<Boolean> getListselected() {
        return listselected;
    }

    /**
     * Only flags that are true are reset, and each reset asks the list to redraw.
     */
    public void setAllSelectedFalse() {
        if (getListselected().size() > 0) {
            for (int i = 0; i < getListselected().size(); i++) {
                if (getListselected().get(i) == true) {
                    getListselected().set(i, false);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Example: with flags [false, true, false], moveItem(0) clears index 1, sets index 0 and
     * returns true; calling moveItem(0) again sets it to false and returns false.
     */
    public boolean moveItem(int position) {
        if (getListselected().get(position) == false) {
            setAllSelectedFalse();
            getListselected().set(position, true);
        } else {
            getListselected().set(position, false);
        }
        notifyDataSetChanged();
        return getListselected().get(position);
    }
}
