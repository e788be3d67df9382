/*
 * Shows one row per Listview_gridview group, with the group's date as a heading and a
 * non-scrolling grid of its items below. Each bind creates a new avGridViewAdapter over that
 * group's list and passes the same handler on. Messages sent from the grids therefore go to the
 * handler given to this adapter.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.Bitmap_Activity;
import com.jaldavik.camguardian.model.Listview_gridview;
import com.jaldavik.camguardian.view.NoScrollGridView;

import java.util.List;

public class avBitmapAdapter extends BaseAdapter {

    private Context context;
    private List<Listview_gridview> list;
    private Handler handler;
    public int flag;

    private LayoutInflater inflater;

    public avBitmapAdapter(Context content, List<Listview_gridview> list, Handler handler) {

        this.context = content;
        this.list = list;
        this.handler = handler;
        initLayoutInflater();

    }

    void initLayoutInflater() {
        inflater = LayoutInflater.from(context);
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
            // A recycled row reuses the grid and text view stored in its tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.local_image_fragment111, null, false);
            holder = new ViewHolder();
            holder.gv = (NoScrollGridView) convertView.findViewById(R.id.gridview111);
            holder.bitmap_text = (TextView) convertView.findViewById(R.id.gridview_textView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (list != null) {
            Log.i("qqqq", "list.get(position)!=null");

            if (holder.bitmap_text != null) {

                // The heading is the group's getDate() value.
                holder.bitmap_text.setText(list.get(position).getDate());
            } else {
                holder.bitmap_text.setVisibility(View.GONE);
            }

            if (holder.gv != null) {
                List<Bitmap_Activity> list_folder_mane = list.get(position).getList_folder_mane();
                // A new grid adapter is built on every bind, so a recycled row always shows the
                // grid for its current group.
                avGridViewAdapter adapter = new avGridViewAdapter(context, list_folder_mane, handler);
                holder.gv.setAdapter(adapter);


            }
        }


        return convertView;
    }

    class ViewHolder {
        TextView bitmap_text;
        NoScrollGridView gv;

    }


}
