/*
 * Lists application info entries as rows with an icon, a name and a check box. A box is ticked
 * when the entry's class name also appears in a second list of checked entries. Both lists are
 * held by reference and only read here, so the check state is worked out again from the checked
 * list on every getView call instead of being stored in the row. getView inflates and tags a new
 * row only when no tagged row is passed in for reuse.
 */
package com.telvivik.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.settings.CallGeneralSettings;
import com.telvivik.settings.R;

import java.util.ArrayList;

public class Supported3rdImSetAdapter extends BaseAdapter {
    private ArrayList<CallGeneralSettings.ApplicationInfo> mListAppInfo;
    /**
     * Matched against mListAppInfo by class name alone; the adapter never adds to or removes from
     * this list.
     */
    private ArrayList<CallGeneralSettings.ApplicationInfo> mListCheckedAppInfo;
    private LayoutInflater mInflater = null;


    public Supported3rdImSetAdapter(Context context, ArrayList<CallGeneralSettings.ApplicationInfo> appInfos,
                                    ArrayList<CallGeneralSettings.ApplicationInfo> checkedAppInfos) {
        super();
        mListAppInfo = appInfos;
        mListCheckedAppInfo = checkedAppInfos;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mListAppInfo.size();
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
        if (null == convertView || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.call_general_supported_3rd_im_set, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CallGeneralSettings.ApplicationInfo appInfo = mListAppInfo.get(position);
        holder.appIcon.setImageDrawable(appInfo.getIcon());
        holder.tvAppLabel.setText(appInfo.getAppName());
        // Reset first, because a recycled row may still show the tick of another position.
        holder.checkBox.setChecked(false);
        // A linear scan for each row: if the checked list holds an entry with class name X, every
        // row whose class name is X is ticked, whatever its other fields are.
        for (int i = 0; i < mListCheckedAppInfo.size(); i++) {
            if (mListCheckedAppInfo.get(i).getClassName().equals(mListAppInfo.get(position).getClassName())) {
                holder.checkBox.setChecked(true);
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView appIcon;
        CheckBox checkBox;
        TextView tvAppLabel;

        public ViewHolder(View convertView) {
            appIcon = (ImageView) convertView
                    .findViewById(R.id.iv_call_general_supported_3rd_im_set_icon);
            tvAppLabel = (TextView) convertView
                    .findViewById(R.id.tv_call_general_supported_3rd_im_set_label);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_call_general_supported_3rd_im_set);
        }
    }
}
