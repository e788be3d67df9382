/*
 * Supplies the rows of a device settings list, where each row shows a device name, an off/on
 * button pair and three sensitivity buttons. getView builds a new row on every call and paints
 * both button groups from the DeviceModel's stored enable and sensitivity values. It wires click
 * listeners that repaint only that row and report the new value to the hosting screen by casting
 * context to event_setting and calling setItemEnable or setItemSensitivity with the row position.
 * The adapter never writes these values back into the DeviceModel objects in list; the hosting
 * screen receives each change as it happens.
 */
package com.jaldavik.camguardian.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.event_setting;
import com.jaldavik.camguardian.model.DeviceModel;

import java.util.ArrayList;

public class setting_adapter extends BaseAdapter {

    public Context context;
    public ArrayList<DeviceModel> list;
    private LayoutInflater inflater;

    private boolean first=false;;
    private Handler handler;
    private Activity activity;
    private ViewHolder viewHolder;
    /**
     * Both values are shared by every row and are overwritten by whichever row was clicked last;
     * each value is passed on at once, so nothing depends on it surviving the click.
     */
    private byte enable;
    private byte sensitivity;
    private int currentPosition=0;
    /**
     * Static, so it keeps the most recently returned row alive for as long as the class is loaded,
     * across adapter instances.
     */
    private static View lastConvertView;

    /**
     * context must be an event_setting instance, because every click listener casts it to that
     * type; any other Context makes the first click throw ClassCastException.
     */
    public setting_adapter(Context context, ArrayList<DeviceModel> list, Handler handler, Activity activity) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.activity = activity;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly inflated, fully wired row View, not the DeviceModel, so each call costs
        // a complete layout inflation.
        return getView(position,null,null);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
         // The recycled view passed in is discarded and a new row is inflated on every call. This
         // means each row gets its own holder and its own listeners, with no stale state carried
         // over from another position.
         convertView=inflater.inflate(R.layout.event_stteng_item,null);
        // The holder is local and captured by the listeners below, so every listener changes only
        // the views of the row it was created for.
        final ViewHolder holder= new ViewHolder();
        holder.cb_name=(TextView)convertView.findViewById(R.id.cb_name);
        holder.open=(LinearLayout) convertView.findViewById(R.id.switch_setting);
        holder.but1 = (Button) convertView.findViewById(R.id.button1);
        holder.but2 = (Button) convertView.findViewById(R.id.button2);
        holder.but3 = (Button) convertView.findViewById(R.id.button3);
        holder.but1_= (Button)convertView.findViewById(R.id.button1_);
        holder.but2_= (Button) convertView.findViewById(R.id.button2_);
        holder.linlayout=(LinearLayout)convertView.findViewById(R.id.three_switch);
        DeviceModel dm=list.get(position);
        holder.cb_name.setText(dm.getName());

        // Records only the last rendered position; the listeners use the captured final position
        // instead, so they still report the right row after later rows are drawn.
        currentPosition=position;

        // but1_ is the off choice: it greys the three sensitivity buttons to #DCDCDC and disables
        // them, so sensitivity cannot change while the device is off.
        holder.but1_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.open.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao_off));
                holder.but2_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao_off));
                holder.but1_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));

                    holder.but1.setEnabled(false);
                    holder.but2.setEnabled(false);
                    holder.but3.setEnabled(false);

                holder.but2.setTextColor(Color.parseColor("#DCDCDC"));
                holder.but1.setTextColor(Color.parseColor("#DCDCDC"));
                holder.but3.setTextColor(Color.parseColor("#DCDCDC"));
                holder.but1_.setTextColor(Color.parseColor("#000000"));
                holder.but2_.setTextColor(Color.parseColor("#a4a4a4"));

                // Value 0 means off; the paint step below treats only 0 as off and anything else
                // as on.
                enable=0;
                ((event_setting)context).setItemEnable(position,enable);

                Log.i("peizhishuju","but1_.setOnClickListener--------enable-------"+enable);



            }
        });
        // but2_ is the on choice: it re-enables the sensitivity buttons and turns their text
        // white. This clears the grey left by the off state, and the selected button's black text
        // is restored only when the row is drawn again.
        holder.but2_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.open.setBackground(context.getResources().getDrawable(R.drawable.linearlayout));
                holder.but2_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
                holder.but1_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));

                    holder.but1.setEnabled(true);
                    holder.but2.setEnabled(true);
                    holder.but3.setEnabled(true);


                holder.but2.setTextColor(Color.parseColor("#FFFFFF"));
                holder.but1.setTextColor(Color.parseColor("#FFFFFF"));
                holder.but3.setTextColor(Color.parseColor("#FFFFFF"));
                holder.but1_.setTextColor(Color.parseColor("#00a0e9"));
                holder.but2_.setTextColor(Color.parseColor("#000000"));

                enable=1;
                ((event_setting)context).setItemEnable(position,enable);

                Log.i("peizhishuju","but1_.setOnClickListener-------enable-------"+enable);

            }
        });
        // The three sensitivity buttons send 20, 50 and 90. These fall into the low (0–33), middle
        // (34–66) and high (above 66) bands checked below, so a redrawn row highlights the same
        // button that was clicked.
        holder.but1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The strip background and the two unselected button backgrounds differ per
                // choice, so all four backgrounds are reset on each click rather than only the
                // clicked button.
                holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout));
                holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));
                holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));
                holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));


                    holder.but1.setTextColor(Color.parseColor("#000000"));
                    holder.but2.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.but3.setTextColor(Color.parseColor("#FFFFFF"));
                    sensitivity= 20;
                Log.i("peizhishuju","but1.setOnClickListener-------sensitivity-------"+sensitivity);
                    ((event_setting)context).setItemSensitivity(position,sensitivity);
            }
        });

        holder.but2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout1));
                holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
                holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao2));
                holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao2));


                    holder.but1.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.but2.setTextColor(Color.parseColor("#000000"));
                    holder.but3.setTextColor(Color.parseColor("#FFFFFF"));
                    sensitivity= 50;
                Log.i("peizhishuju","but1.setOnClickListener-------sensitivity-------"+sensitivity);
                    ((event_setting)context).setItemSensitivity(position,sensitivity);
            }
        });

        holder.but3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout2));
                holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao3));
                holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
                holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao3));

                    holder.but2.setTextColor(Color.parseColor("#FFFFFF"));
                    holder.but3.setTextColor(Color.parseColor("#000000"));
                    holder.but1.setTextColor(Color.parseColor("#FFFFFF"));
                    sensitivity= 90;
                Log.i("peizhishuju","but1.setOnClickListener-------sensitivity-------"+sensitivity);
                    ((event_setting)context).setItemSensitivity(position,sensitivity);
            }
        });

        // Masking with 0xff reads the value as unsigned, so a signed byte that holds a negative
        // number counts as 128–255 and lands in the high band. For example, -56 becomes 200 and
        // selects but3.
        if ((dm.getSensitivity()&0xff) > 66) {
            holder.but3.setPressed(true);

            holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout2));
            holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao3));
            holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
            holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao3));

            holder.but2.setTextColor(Color.parseColor("#FFFFFF"));
            holder.but3.setTextColor(Color.parseColor("#000000"));
            holder.but1.setTextColor(Color.parseColor("#FFFFFF"));

        }
        else if((dm.getSensitivity()&0xff) < 67 && (dm.getSensitivity()&0xff) >33) {
            holder.but2.setPressed(true);


            holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout1));
            holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
            holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao2));
            holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao2));

            holder.but3.setTextColor(Color.parseColor("#FFFFFF"));
            holder.but2.setTextColor(Color.parseColor("#000000"));
            holder.but1.setTextColor(Color.parseColor("#FFFFFF"));

        }
        else{
            // Everything from 0 to 33 lands here and selects but1, which is also what a value of 0
            // on a new device shows.
            holder.but1.setPressed(true);


            holder.linlayout.setBackground(context.getResources().getDrawable(R.drawable.linearlayout));
            holder.but2.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));
            holder.but3.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));
            holder.but1.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));

            holder.but2.setTextColor(Color.parseColor("#FFFFFF"));
            holder.but1.setTextColor(Color.parseColor("#000000"));
            holder.but3.setTextColor(Color.parseColor("#FFFFFF"));

        }

        // The enable state is painted after sensitivity so that, when off, the grey text overrides
        // the sensitivity colours set above. When on, the sensitivity text colours from the block
        // above are left untouched.
        if (dm.getEnable()==0) {

            holder.but1_.setPressed(true);

            holder.open.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao_off));
            holder.but2_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao_off));
            holder.but1_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));

                holder.but1.setEnabled(false);
                holder.but2.setEnabled(false);
                holder.but3.setEnabled(false);

            holder.but2.setTextColor(Color.parseColor("#DCDCDC"));
            holder.but1.setTextColor(Color.parseColor("#DCDCDC"));
            holder.but3.setTextColor(Color.parseColor("#DCDCDC"));
            holder.but1_.setTextColor(Color.parseColor("#000000"));
            holder.but2_.setTextColor(Color.parseColor("#a4a4a4"));

        }
        else{

            holder.but2_.setPressed(true);
            holder.open.setBackground(context.getResources().getDrawable(R.drawable.linearlayout));
            holder.but2_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao));
            holder.but1_.setBackground(context.getResources().getDrawable(R.drawable.butt_yuanjiao1));

                holder.but1.setEnabled(true);
                holder.but2.setEnabled(true);
                holder.but3.setEnabled(true);


            holder.but1_.setTextColor(Color.parseColor("#00a0e9"));
            holder.but2_.setTextColor(Color.parseColor("#000000"));
        }
        // Stored only after the row is fully painted and wired, so the retained view always
        // matches what was returned.
        lastConvertView=convertView;
        return convertView;
    }



    public void control(ViewHolder holder, int position, String[] bytes){
    }


    class CheckedSwitch implements View.OnClickListener{

        private int position;
        private DeviceModel deviceModel;

        public CheckedSwitch(int position){
            deviceModel=list.get(position);
            this.position=position;
        }

        @Override
        public void onClick(View view) {


        }
    }
    /**
     * Static so it holds no reference to the adapter; it exists only to group one row's views for
     * the listeners.
     */
    static	class ViewHolder{
        public TextView cb_name;
        public LinearLayout linearlayout_setting;
        private String uuid;
        private LinearLayout open;
        private LinearLayout linlayout;
        private Button but1;
        private Button but1_;
        private Button but2_;
        private Button but2;
        private Button but3;

    }
}
