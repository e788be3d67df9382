/*
 * Binds a list of RecordModel rows to playback_item views. getCount and getItem read the kept list
 * directly, and getView fills either a recycled row or a freshly inflated one through a ViewHolder
 * cached in the view's tag. The list object is kept, not copied, so changes a caller makes to it
 * show once the adapter is told the data changed.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.model.RecordModel;

import java.util.ArrayList;

/**
 * Rows of the recording-date dialog of the playback screens: the day ("MM/dd/yyyy") and how many
 * recordings the camera has on it. Positions match the list, because the screens read
 * list.get(position) on a click.
 */
public class PlaybackAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<RecordModel> list;

    public PlaybackAdapter(Context context, ArrayList<RecordModel> list) {
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids do not stay with a row when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle. Inflate one and cache its two
        // TextViews in the tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.playback_item, parent, false);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.num1 = (TextView) convertView.findViewById(R.id.num1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecordModel model = list.get(position);
        holder.tv_date.setText(model.getRectime());
        // A model with no count yet shows 0: getList_size() returning null displays "0".
        holder.num1.setText(String.valueOf(model.getList_size() == null ? 0 : model.getList_size()));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_date;
        TextView num1;
    }
}
