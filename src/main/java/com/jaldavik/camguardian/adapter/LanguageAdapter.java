/*
 * Feeds a list with one row per language string, each row showing the text and a check box. Which
 * boxes are checked comes from isSelected, a map from position to boolean that the constructor
 * fills so that only the row at index is true. getView only reads that map, so changing the
 * checked row means updating the public isSelected and then refreshing the list.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaldavik.camguardian.R;

import java.util.HashMap;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    /**
     * Keys run from 0 to list.size() - 1. getView unboxes get(position), so a position without an
     * entry would throw NullPointerException.
     */
    public HashMap<Integer, Boolean> isSelected;
    /**
     * Index of the row checked at start. An index outside the list leaves every row unchecked.
     */
    public int flag;

    private LayoutInflater inflater;

    public LanguageAdapter(Context content, List<String> list, int index) {
        this.context = content;
        this.list = list;
        this.flag = index;

        isSelected = new HashMap<>();
        init();
        initLayoutInflater();
    }

    void initLayoutInflater() {
        inflater = LayoutInflater.from(context);
    }


    // 初始化isSelected的数据
    private void init() {
        // For example, three languages with flag 1 give {0: false, 1: true, 2: false}.
        for (int i = 0; i < list.size(); i++) {
            if (i != flag) {
                isSelected.put(i, false);
            } else {
                isSelected.put(i, true);
            }
        }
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
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A recycled row keeps its holder in the view tag, so the lookups by id run only once
            // per inflated row.
            convertView = inflater.inflate(R.layout.language_row, null);
            holder = new ViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_language);
            holder.language_txt = (TextView) convertView.findViewById(R.id.language_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.language_txt.setText(list.get(position));

        // The check box is set on every bind because a recycled row still carries the previous
        // row's state.
        holder.checkBox.setChecked(isSelected.get(position));
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView language_txt;
    }
}
