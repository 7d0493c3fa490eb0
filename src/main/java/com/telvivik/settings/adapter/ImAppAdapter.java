/*
 * Feeds a list view with one row per entry of a list of application info, showing each app's icon
 * and name. getView reuses a passed-in row only when it carries a ViewHolder tag; otherwise it
 * inflates a new row, finds its two child views once, and stores them as the tag. It then fills
 * those views from the entry at the given position.
 */
package com.telvivik.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.settings.CallGeneralSettings;
import com.telvivik.settings.R;

import java.util.ArrayList;

public class ImAppAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor, so getCount and getView always read the caller's
     * current list contents.
     */
    private ArrayList<CallGeneralSettings.ApplicationInfo> mAppInfo;
    private LayoutInflater mInflater = null;

    public ImAppAdapter(Context context, ArrayList<CallGeneralSettings.ApplicationInfo> info) {
        super();
        mAppInfo = info;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mAppInfo.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row without a tag was not built by this adapter, so it is replaced by a fresh
        // inflation instead of being cast to ViewHolder.
        if (null == convertView || null == convertView.getTag()) {
            convertView = mInflater.inflate(R.layout.call_general_im_app, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icon and label are rewritten on every call, so a recycled row never keeps another
        // position's data.
        CallGeneralSettings.ApplicationInfo appInfo = mAppInfo.get(position);
        holder.appIcon.setImageDrawable(appInfo.getIcon());
        holder.tvAppLabel.setText(appInfo.getAppName());
        return convertView;
    }

    class ViewHolder {
        ImageView appIcon;
        TextView tvAppLabel;

        public ViewHolder(View convertView) {
            appIcon = (ImageView) convertView
                    .findViewById(R.id.iv_call_general_im_app_icon);
            tvAppLabel = (TextView) convertView
                    .findViewById(R.id.iv_call_general_im_app_label);
        }
    }


}
