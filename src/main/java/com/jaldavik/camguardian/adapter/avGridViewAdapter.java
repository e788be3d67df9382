/*
 * Shows one date group of saved videos as a grid of thumbnails. A tap outside select mode
 * (AppConfig.select_cancet false) opens PlayeventVideoActivity with "date/name". In select mode a
 * tap adds or removes the clip's "#/user/date/name" entry in the shared string
 * AppConfig.delete_name and shows or hides the mark image. A long press offers to delete the video
 * and its thumbnail, then removes the item and sends message 0 to the handler. The user folder
 * name is read once from SharedPreferences "login.txt", key "name", default "0".
 */
package com.jaldavik.camguardian.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.Bitmap_Activity;
import com.jaldavik.camguardian.activity.PlayeventVideoActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.view.CustomDialog;

import java.io.File;
import java.util.List;

public class avGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<Bitmap_Activity> list;
    private Handler handler;
    private LayoutInflater inflater;
    private SharedPreferences preferences;
    /**
     * Read once when the adapter is built, so a later change to the stored name is not seen by
     * this adapter.
     */
    private String file_name;

    public avGridViewAdapter(Context content, List<Bitmap_Activity> list, Handler handler) {
        this.context = content;
        this.list = list;
        this.handler = handler;
        initLayoutInflater();
    }

    private void initLayoutInflater() {
        inflater = LayoutInflater.from(context);
        preferences = context.getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        file_name = preferences.getString("name", "0");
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
            convertView = LayoutInflater.from(context).inflate(R.layout.local_av_item, null, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.lcaol_videoimg);
            holder.select_cancet=(ImageView) convertView.findViewById(R.id.delete_photos);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The thumbnail comes from the model's bitmap.
        holder.image.setImageBitmap(list.get(position).getBitmap());
        // Both listeners are made again on each bind, so they capture this position and holder,
        // and Liveclick reads the current delete_name.
        Liveclick liveclick = new Liveclick(position,holder);
        holder.image.setOnClickListener(liveclick);
        holder.image.setOnLongClickListener(new Longclick(position));
        // The mark shows only in select mode, for a clip whose path is in delete_name.
        if(!AppConfig.select_cancet || liveclick.is_selcet){

            holder.select_cancet.setVisibility(View.GONE);
        } else {
            holder.select_cancet.setVisibility(View.VISIBLE);
        }
        if (holder.image != null) {
            Log.i("gridview", "holder.image!=null");
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView select_cancet;

    }

    /**
     * Captures the item and its position at bind time. The position is used later for list.remove.
     */
    class Longclick implements View.OnLongClickListener {
        private Dialog dialog;
        private Bitmap_Activity bitmap_Activity;
        private int position;

        public Longclick(int position) {
            this.bitmap_Activity = list.get(position);
            this.position = position;

        }

        @Override
        public boolean onLongClick(View v) {
            // The thumbnail sits next to the video with ".mp4" replaced by ".png", so "a.mp4"
            // becomes "a.png".
            final File file = new File(AppConfig.LOCALAV + "/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text().replace(".mp4", ".png"));
            final File file_av = new File(AppConfig.LOCALAV + "/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text());
            Log.i("gridview", AppConfig.LOCALAV + "/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text());
            // The confirm dialog appears only when the video file exists.
            if (file_av.isFile() && file_av.exists()) {
                CustomDialog.Builder builder = new CustomDialog.Builder(
                        context);
                builder.setTitle(R.string.delete)
                        .setMessage(R.string.delete_The_prompt)
                        .setNegativeButton(
                                R.string.cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .setPositiveButton(
                                R.string.ok,
                                new android.content.DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.cancel();
                                        // The results of delete are ignored, so a missing
                                        // thumbnail does not stop the removal.
                                        file.delete();
                                        file_av.delete();
                                        // Removal uses the position from bind time. The handler
                                        // gets what 0 only after the item is gone from list.
                                        list.remove(position);
                                        Message message = new Message();
                                        message.what = 0;
                                        handler.sendMessage(message);
                                    }
                                }
                        );

                dialog = builder.create();
                dialog.show();
                return true;
            }

            // Without the dialog the long press stays unconsumed, so Android also delivers the
            // click when the finger lifts.
            return false;
        }
    }

    class Liveclick implements View.OnClickListener {
        private Bitmap_Activity bitmap_Activity;
        /**
         * is_selcet belongs to this listener, and a new listener is created on each bind; it starts
         * from whether this clip's path is already in delete_name, so a rebound row keeps it.
         */
        private boolean is_selcet=true;
        private ViewHolder holder;

        public Liveclick(int position,ViewHolder holder) {
            this.bitmap_Activity = list.get(position);
            this.holder=holder;
            // Example: with file_name "0", date folder "d1" and clip "a.mp4", the key is
            // "#/0/d1/a.mp4".
            this.is_selcet = !AppConfig.delete_name.contains("#/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text());

        }

        @Override
        public void onClick(View v) {
            // select_cancet is a global switch, so all grids change mode together.
            if(!AppConfig.select_cancet){
                Intent intent = new Intent(context, PlayeventVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lcoal_video", bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text());
                intent.putExtras(bundle);
                context.startActivity(intent);

            }else  if(is_selcet){
                holder.select_cancet.setVisibility(View.VISIBLE);
                is_selcet=false;
                // Appending the key marks the clip for deletion and flips is_selcet, so the next
                // tap takes the else branch.
                AppConfig.delete_name+="#/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text();
            }else {
                holder.select_cancet.setVisibility(View.GONE);
                String n="#/" + file_name + "/" + bitmap_Activity.getBit_date_text() + "/" + bitmap_Activity.getBit_text();
                // String.replace removes every occurrence of the key, so a clip appended twice is
                // cleared by one tap.
                AppConfig.delete_name=AppConfig.delete_name.replace(n,"");
                is_selcet=true;
            }
        }
    }
}
