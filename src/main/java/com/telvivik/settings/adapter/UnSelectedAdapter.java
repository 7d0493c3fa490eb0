/*
 * Shows a list of strings as plain text rows and tracks highlighted rows through a parallel list
 * of boolean flags, one per string, all false at construction. getView colors a row with
 * delete_item when its flag is true and transparent when it is false. moveLRItem toggles a single
 * row and clears every flag before setting one, so after it at most one flag is true. It then
 * returns that row's new state, which lets the caller tell a selection from a deselection.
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

public class UnSelectedAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> mListScreen;
    private LayoutInflater mInflate;
    /**
     * Indexed like mListScreen; getView and moveLRItem read the flag at a row position, so it must
     * be at least as long as the string list.
     */
    private List<Boolean> listUnselected;

    public UnSelectedAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.mListScreen = list;
        mInflate = LayoutInflater.from(mContext);
        listUnselected = new ArrayList<Boolean>();
        for (int i = 0; i < list.size(); i++) {
            setListUnselected();
        }

    }

    /**
     * Appends one false flag; the constructor calls it once per string.
     */
    public void setListUnselected() {
        listUnselected.add(false);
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
        // An empty flag list leaves the background as it was, including the color of a recycled
        // row.
        if (getListUnselected().size() > 0) {
            if (getListUnselected().get(position) == false) {
                tv.setBackgroundColor(Color.TRANSPARENT);
            } else {
                tv.setBackgroundColor(mContext.getResources().getColor(R.color.delete_item));
            }
        }
        return tv;
    }

    public List<Boolean> getListUnselected() {
        return listUnselected;
    }

    public void setAllUnSelectedFalse() {
        if (getListUnselected().size() > 0) {
            for (int i = 0; i < getListUnselected().size(); i++) {
                if (getListUnselected().get(i) == true) {
                    getListUnselected().set(i, false);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Example: with flags [true, false], moveLRItem(1) clears index 0, sets index 1 and returns
     * true; moveLRItem(1) again returns false.
     */
    public boolean moveLRItem(int position) {
        if (getListUnselected().get(position) == false) {
            setAllUnSelectedFalse();
            getListUnselected().set(position, true);
        } else {
            getListUnselected().set(position, false);
        }
        notifyDataSetChanged();
        return getListUnselected().get(position);
    }

}
