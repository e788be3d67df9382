/*
 * Builds one row per DeviceModel and uses the version check and the device status to decide
 * whether the update button shows. The click listeners cast context to My_device and call back
 * into it to delete a device, add a device or start an update. After a bind, updataView changes a
 * visible row in place to show download progress or to reset it. upgrade_prompt_status and
 * pause_num mark an update in progress and the row it belongs to. gone_VISIBLE is one show/hide
 * toggle for the feature text that all rows share.
 */
package com.jaldavik.camguardian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.My_device;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.NetWorkHelper;
import com.jaldavik.camguardian.view.RoundProgressBar;

import java.util.ArrayList;

/**
 * Adapter for the device list. Each row shows one DeviceModel with its status, version,
 * update button and download progress ring. The last row also shows the add-device entry.
 */
public class My_device_Adapter extends BaseAdapter {
    private ArrayList<DeviceModel> list;
    private Context context;
    public int flag;
    public Handler handler;
    /**
     * Position of the row whose update was started last, set by update_devics.
     */
    public int pause_num;


    private LayoutInflater inflater;
    /**
     * Becomes 1 when an update is started and goes back to 0 when updataView handles type 0 or
     * -10.
     */
    public int upgrade_prompt_status = 0;
    /**
     * Only one flag exists for all rows, so each add_device tap shows the text when the flag is
     * true and hides it when false, whichever row was tapped before.
     */
    public boolean gone_VISIBLE = true;
    /**
     * This field is overwritten on each bind. The listeners get the holder through their
     * constructors, so each keeps the holder of its own row.
     */
    ViewHolder holder;
    String upgrade_prompt = "This update may take few minutes. Please do not power off the unit and stay in this screen until update completes.";

    public My_device_Adapter(Context content, ArrayList<DeviceModel> list, Handler handler) {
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


    public void update_Callback() {
        Log.i("onRestart_baidu", "--------------------------------------------------");
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is cleared first, then either created with a new row or taken from the
        // recycled row's tag.
        holder = null;
        if (convertView == null) {
            // The row is inflated with no parent and not attached, and the list adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_device_item, null, false);
            holder = new ViewHolder();
            holder.device_type = (TextView) convertView.findViewById(R.id.textView_type);
            holder.device_uuid = (TextView) convertView.findViewById(R.id.textView1);
            holder.version = (TextView) convertView.findViewById(R.id.textView_version);
            holder.textView_new_feature = (TextView) convertView.findViewById(R.id.textView_new_feature);
            holder.textView_feature = (TextView) convertView.findViewById(R.id.textView_feature);
            holder.textView_status = (TextView) convertView.findViewById(R.id.textView_status);
            holder.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
            holder.add_device = (LinearLayout) convertView.findViewById(R.id.add_device);
            holder.dev_add_list = (RelativeLayout) convertView.findViewById(R.id.dev_add_list);
            holder.update = (Button) convertView.findViewById(R.id.update);
            holder.roundProgressBar5 = (RoundProgressBar) convertView.findViewById(R.id.roundProgressBar5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

            DeviceModel deviceModel = list.get(position);
            holder.device_uuid.setText("UID:" + deviceModel.getUuid());
            // Versions are compared part by part as integers after removing "V", a missing part
            // counting as 0. For example, "V1.2.9" is older than "V1.2.10", so a device on it
            // shows the update button. Only dev_version is checked for "V" and ".". If
            // versionname does not parse, Integer.parseInt throws NumberFormatException.
            if (deviceModel.getDev_version().contains("V")
                    && deviceModel.getDev_version().contains(".")) {
                if (!deviceModel.getVersionname().equals("")
                        && !deviceModel.getDev_version().equals("")) {
                    // Once "V" is removed, each dot-separated part is parsed as its own number, so
                    // "V1.2.10" becomes ["1", "2", "10"].
                    String[] dev = deviceModel.getDev_version().replace("V", "").split("\\.");
                    String[] latest = deviceModel.getVersionname().replace("V", "").split("\\.");
                    int newer = 0;
                    // The loop stops at the first part that differs. For example, device "V2.0"
                    // against latest "V2.0.1" gives 0, then 0, then 1 - 0 = 1.
                    for (int i = 0; newer == 0 && i < Math.max(dev.length, latest.length); i++) {
                        newer = (i < latest.length ? Integer.parseInt(latest[i]) : 0) - (i < dev.length ? Integer.parseInt(dev[i]) : 0);
                    }
                    // A negative result, meaning the device is ahead of the latest version, hides
                    // the button the same way as equal versions do.
                    if (newer > 0) {
                        holder.update.setVisibility(View.VISIBLE);
                    } else {
                        holder.update.setVisibility(View.GONE);
                    }

                } else {
                    holder.update.setVisibility(View.GONE);
                }
            } else {
                holder.update.setVisibility(View.GONE);
            }
            // The status check comes after the version check, so Busy (2) and any status other
            // than 1 hide the update button even when a newer version exists.
            if (deviceModel.getStatus() == 1) {
                holder.textView_status.setTextColor(Color.parseColor("#00FF00"));
                holder.textView_status.setText("  Online");
            } else if (deviceModel.getStatus() == 2) {
                holder.textView_status.setTextColor(Color.parseColor("#ff0033"));
                holder.textView_status.setText("  Busy");
                holder.update.setVisibility(View.GONE);

            } else {
                holder.textView_status.setTextColor(Color.parseColor("#ff0033"));
                holder.textView_status.setText("  Offline");
                holder.update.setVisibility(View.GONE);
            }
            holder.device_type.setText(deviceModel.getDevtype());
            holder.version.setText("Version:" + deviceModel.getDev_version());
            holder.textView_new_feature.setText(deviceModel.getDescription());


            // New listeners are made on every bind so that a recycled row captures the uuid,
            // position and holder of the row it now shows.
            holder.imageView2.setOnClickListener(new delete_device(deviceModel.getUuid(), position));
            holder.add_device.setOnClickListener(new videoimg_Refresh(holder, position));
            holder.dev_add_list.setOnClickListener(new list_add_dve());
            holder.update.setOnClickListener(new update_devics(holder, position));

            // Every bind starts with the feature text and the progress ring hidden. Only an
            // add_device tap or an update click shows them again.
            holder.textView_new_feature.setVisibility(View.GONE);
            holder.roundProgressBar5.setVisibility(View.GONE);
            // Only the last row shows the add-device entry. An empty list has no rows, so none
            // shows.
            if (position == list.size() - 1) {
                holder.dev_add_list.setVisibility(View.VISIBLE);
            } else {
                holder.dev_add_list.setVisibility(View.GONE);
            }

        return convertView;
    }

    /**
     * Updates one row in place without rebuilding the list. getChildAt takes an index among the
     * visible children, so with first visible position 3, position 5 maps to child 2. Rows outside
     * the visible range are skipped. Type 0 ends the download, type 1 sets the progress, and -10
     * resets the row and shows the update button. Any other type changes nothing.
     */
    public void updataView(int position, ListView listView, int type, int progress) {
        // 得到第一个可见item的位置
        int visiblePosition = listView.getFirstVisiblePosition();
        int RightPosition = listView.getLastVisiblePosition();
        // 只有在可见区域才更新
        if (position >= visiblePosition && position <= RightPosition) {
            // 得到要更新的item的view
            View view = listView.getChildAt(position - visiblePosition);
            // The tag is the ViewHolder that getView stored on the row.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (type != -10) {
                switch (type) {
                    case 0: // 下载结束
                        // Hides the ring and puts back the black description text that
                        // update_devics replaced with the prompt. Unlike -10, the update button
                        // stays hidden.
                        holder.roundProgressBar5.setProgress(0);
                        holder.roundProgressBar5.setVisibility(View.GONE);
                        holder.textView_new_feature.setVisibility(View.GONE);
                        holder.textView_new_feature.setTextColor(Color.parseColor("#000000"));
                        holder.textView_new_feature.setText(list.get(position).getDescription());
                        upgrade_prompt_status = 0;
                        break;
                    case 1: // 下载中
                        holder.roundProgressBar5.setProgress(progress);
                        break;
                }

            } else {
                // Same reset as type 0, but the update button is shown again.
                holder.roundProgressBar5.setProgress(0);
                holder.roundProgressBar5.setVisibility(View.GONE);
                holder.update.setVisibility(View.VISIBLE);
                holder.textView_new_feature.setVisibility(View.GONE);
                holder.textView_new_feature.setTextColor(Color.parseColor("#000000"));
                holder.textView_new_feature.setText(list.get(position).getDescription());
                upgrade_prompt_status = 0;
            }

        }

    }


    class ViewHolder {
        TextView device_type;
        TextView textView_status;
        TextView device_uuid;
        TextView version;
        TextView textView_new_feature;
        TextView textView_feature;
        Button update;
        ImageView imageView2;
        ImageView imageView1;
        LinearLayout add_device;
        RelativeLayout dev_add_list;
        RoundProgressBar roundProgressBar5;
    }

    /**
     * Takes the uuid and position from bind time and passes them to
     * My_device.delete_device_dialog. It does so only when CommonUtils.isFastDoubleClick returns
     * false.
     */
    class delete_device implements View.OnClickListener {
        private String uuid;
        private int position;

        public delete_device(String uuid, int position) {
            this.uuid = uuid;
            this.position = position;

        }

        @Override
        public void onClick(View v) {
            // context must be a My_device, otherwise the cast throws ClassCastException.
            if (!CommonUtils.isFastDoubleClick()) {
                ((My_device) context).delete_device_dialog(uuid, position);

            }
        }
    }

    /**
     * Shows or hides its row's feature text using the shared gone_VISIBLE flag.
     */
    class videoimg_Refresh implements View.OnClickListener {
        ViewHolder holder;
        int position;

        public videoimg_Refresh(final ViewHolder holder, final int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The tap is ignored only on the updating row while an update runs, so its prompt
            // stays visible. For example, with status 1 and pause_num 2, a tap on row 2 does
            // nothing and a tap on row 0 toggles.
            if (upgrade_prompt_status == 0 || position != pause_num) {
                if (gone_VISIBLE) {
                    holder.textView_new_feature.setVisibility(View.VISIBLE);
                    gone_VISIBLE = false;
                } else {
                    holder.textView_new_feature.setVisibility(View.GONE);
                    gone_VISIBLE = true;
                }
            }

        }
    }

    /**
     * Opens the add-device flow through My_device.add_device_act, with the same fast double-click
     * guard as delete.
     */
    class list_add_dve implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (!CommonUtils.isFastDoubleClick()) {
                ((My_device) context).add_device_act();
            }

        }
    }

    /**
     * Switches its row to the updating look: button hidden, ring shown, prompt in red. It then
     * asks My_device to start the update for this position.
     */
    class update_devics implements View.OnClickListener {
        ViewHolder holder;
        int position;

        public update_devics(final ViewHolder holder, final int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Without a network only a toast appears, and the row stays as it was.
            if (NetWorkHelper.IsNetWorkConnected(context)) {
                holder.update.setVisibility(View.GONE);
                holder.roundProgressBar5.setVisibility(View.VISIBLE);
                holder.textView_new_feature.setTextColor(Color.parseColor("#c01734"));
                holder.textView_new_feature.setText(upgrade_prompt);
                holder.textView_new_feature.setVisibility(View.VISIBLE);
                // The busy state and pause_num are set before loginToNet is called.
                upgrade_prompt_status = 1;
                pause_num = position;
                ((My_device) context).loginToNet(position);

            } else {
                Toast.makeText(context, R.string.net_work_broken, Toast.LENGTH_LONG).show();
            }

        }
    }
}
