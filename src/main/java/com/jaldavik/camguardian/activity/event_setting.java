/*
 * Lets the user switch on or off, and set a level for, the channels in AppConfig.list, reading
 * these settings from the cameras when the screen opens and sending them back when it stops.
 * fill() connects the buttons and the list adapter, then starts GstThread. That thread gathers the
 * distinct uuids into set, groups the devices with fand, reads each connected group's settings
 * with quaushuju and shujujiexi, and posts message 0 so the list refreshes on the UI thread. The
 * buttons change enable or sensitivity on every device at once. onStop starts GstThread_1, which
 * waits for the reading thread, then packs each connected group into a buffer and sends it. Both
 * threads share list, grouping and the sid/avindex fields.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.setting_adapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.model.stJaldavikIoctrlMdInfo;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.IotcManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

@SuppressLint({ "InlinedApi", "Recycle" })
public class event_setting extends MyActivity implements OnClickListener 
{	
	private LinearLayout linlayout;
	private Button but1,but2,but3,but1_,but2_;
	public LinearLayout  open;
	// Written by getAvindex and read by its caller right after the call. Both worker threads use
	// the same fields, which is why GstThread_1 joins the reading thread first.
	private int sid,avindex;
	private boolean is_swith=true;
	public ListView lv_event_setting;
	public setting_adapter sett_adapter;
	// This is AppConfig.list itself, not a copy, so changes made here are seen by anything else
	// holding that list.
	public ArrayList<DeviceModel> list;
	// One inner list per distinct uuid, filled by fand. The first device of each group stands for
	// the whole group when connecting.
	public ArrayList<ArrayList<DeviceModel>> grouping = new ArrayList<ArrayList<DeviceModel>>();
	private boolean tag = true;
	private boolean first=false;
	// Raw HashSet of uuid strings, so the order of the groups follows the set's iteration order.
	private Set set=new HashSet();
    public ArrayList<stJaldavikIoctrlMdInfo> list1;
	// First index and count sent with the settings request; id is always 1 and id_n is the group
	// size.
	private short id,id_n;
	// Uuid of the group being read; shujujiexi only updates devices with this uuid.
	private String uuid;
	public CheckBox cb;
	// The reading thread, kept so GstThread_1 can join it.
	private Thread loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{	
			super.onCreate(savedInstanceState);
			setContentView(R.layout.event_setting);
			MyApplication.getInstance().AddActivity(this); 
			// When AppConfig.list is null, fill() skips the adapter and the reading thread.
			list=AppConfig.list;
		    fill();
	}
	// groups the devices by uuid
	private void fand()
	{
		// For each uuid in set, the whole list is scanned. For example, devices with uuids A, A, B
		// give the groups [A0, A1] and [B], with list order kept inside each group.
		Iterator iterator = set.iterator();
		for(int i=0;i<set.size();i++)
		{
			ArrayList<DeviceModel> group=new ArrayList();
			String  sb=iterator.next().toString();
			for(int k=0;k<list.size();k++)
			{
				if(list.get(k).getUuid().equals(sb))
				{
					group.add(list.get(k));
				}
			}
			grouping.add(group);		
		}
	}
	public void back(View v)
	{
		finish() ;
	}
	private void fill()
	{
		open=(LinearLayout)findViewById(R.id.event_open);
		lv_event_setting=(ListView)findViewById(R.id.listView1_setting);
		but1=(Button) findViewById(R.id.button1);
		but2=(Button) findViewById(R.id.button2);
		but3=(Button) findViewById(R.id.button3);
		but1_=(Button) findViewById(R.id.button1_);
		but2_=(Button) findViewById(R.id.button2_);		
		linlayout =(LinearLayout) findViewById(R.id.three_switch);
		// The screen starts in the off state, with the three level buttons disabled until button2_
		// is pressed.
		but1_.setPressed(true);
		but1.setOnClickListener(this);
		but2.setOnClickListener(this);
		but3.setOnClickListener(this);
		but1_.setOnClickListener(this);
		but2_.setOnClickListener(this);
		but1.setEnabled(false);
		but2.setEnabled(false);
		but3.setEnabled(false);
		but1_.setTextColor(Color.parseColor("#000000"));
		but2_.setTextColor(Color.parseColor("#a4a4a4"));
		if(list!=null)
		{	
			sett_adapter = new setting_adapter(event_setting.this, list,handler,this);
			lv_event_setting.setAdapter(sett_adapter);
			loading = new Thread(new GstThread());
			loading.start();
		}
	}
	@Override
	protected void onResume() 
	{	
		super.onResume();
	}
		@Override
	public void onClick(View v) 
	{ 
		switch(v.getId())
		{
			case R.id.event_open:
				Log.i("event_setting", "case R.id.event_open:");
				break;
			case R.id.button1_:
				// Off: every device gets enable 0, and the level buttons are greyed out and
				// disabled.
				open.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao_off));
				but2_.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao_off));
				but1_.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao));
				but1.setEnabled(false);
				but2.setEnabled(false);
				but3.setEnabled(false);
				but2.setTextColor(Color.parseColor("#DCDCDC"));
				but1.setTextColor(Color.parseColor("#DCDCDC"));
				but3.setTextColor(Color.parseColor("#DCDCDC"));
				but1_.setTextColor(Color.parseColor("#000000"));
				but2_.setTextColor(Color.parseColor("#a4a4a4"));
				for(int i=0;i<list.size();i++)
				{
					list.get(i).setEnable((byte)0);
				}
				sett_adapter.notifyDataSetChanged();
				break;
			case R.id.button2_:
				// On: every device gets enable 1, and the level buttons become usable.
				open.setBackground(getResources().getDrawable(R.drawable.linearlayout));
				but2_.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao));
				but1_.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao1));
				but1.setEnabled(true);
				but2.setEnabled(true);
				but3.setEnabled(true);
				but2.setTextColor(Color.parseColor("#FFFFFF"));
				but3.setTextColor(Color.parseColor("#FFFFFF"));
				but1.setTextColor(Color.parseColor("#FFFFFF"));
				but1_.setTextColor(Color.parseColor("#00a0e9"));
				but2_.setTextColor(Color.parseColor("#000000"));
				for(int i=0;i<list.size();i++)
				{
					list.get(i).setEnable((byte)1);

				}
				sett_adapter.notifyDataSetChanged();
				break;
			case R.id.button1:
				linlayout.setBackground(getResources().getDrawable(R.drawable.linearlayout));
				but2.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao1));
				but3.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao1));
				but1.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao));
				but1.setTextColor(Color.parseColor("#000000"));
				but2.setTextColor(Color.parseColor("#FFFFFF"));
				but3.setTextColor(Color.parseColor("#FFFFFF"));
				// Each level button gives every device the same sensitivity: button1 gives 20,
				// button2 gives 50, button3 gives 90.
				for(int i=0;i<list.size();i++)
					list.get(i).setSensitivity((byte)20);
				sett_adapter.notifyDataSetChanged();
				break;
			case R.id.button2:
				linlayout.setBackground(getResources().getDrawable(R.drawable.linearlayout1));
				but2.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao));
				but3.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao2));
				but1.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao2));
				but1.setTextColor(Color.parseColor("#FFFFFF"));
				but2.setTextColor(Color.parseColor("#000000"));
				but3.setTextColor(Color.parseColor("#FFFFFF"));
				for(int i=0;i<list.size();i++)
					list.get(i).setSensitivity((byte)50);
				sett_adapter.notifyDataSetChanged();
				break;
			case R.id.button3:
				linlayout.setBackground(getResources().getDrawable(R.drawable.linearlayout2));
				but2.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao3));
				but3.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao));
				but1.setBackground(getResources().getDrawable(R.drawable.butt_yuanjiao3));
				but2.setTextColor(Color.parseColor("#FFFFFF"));
				but3.setTextColor(Color.parseColor("#000000"));
				but1.setTextColor(Color.parseColor("#FFFFFF"));
				for(int i=0;i<list.size();i++)
					list.get(i).setSensitivity((byte)90);
				sett_adapter.notifyDataSetChanged();
				break;
		}
		
	}	   
	// Created with the activity on the main thread, so its messages run there. This lets worker
	// threads refresh the adapter through message 0.
	Handler handler = new Handler() 
	{
	 @Override
	   public void handleMessage(Message msg) 
	 {
	    switch (msg.what) 
	    {
	    case 0:
	    	sett_adapter.notifyDataSetChanged();
	    	break;
	    case 1:
	    	try {
				Thread.sleep(0);
				first=true;
			} 
	    	catch (InterruptedException e) 
	    	{
				e.printStackTrace();
			}
	    	break;  
	    }
	 }
	};
	 public class  GstThread  implements Runnable
	 {     
	    public void run() 
	    {       
	    	// Collects the distinct uuids, groups the devices, reads their settings, and then
	    	// posts message 0 instead of touching the list view from this thread.
	    	for(int i=0;i<list.size();i++) 
			  {
		     set.add(list.get(i).getUuid()); 
	    	  }
    		Log.i("peizhishuju", 	"set.size()----"+set.size());
    		fand();
	        quaushuju();
	    	Message message=new Message();
			message.what=0;
			handler.sendMessage(message);
		    }
    }
	// A sid of -1 means there is no session for the uuid. Otherwise the channel is opened with the
	// device's cid, user and password. The result, or -1, is left in avindex.
	public void getAvindex(DeviceModel  device)
	{ 				
        Log.i("getAvindex", "----------");
		sid = IotcManager.getSid(device.getUuid());
		Log.i("getAvindex", device.getUuid());
		if (sid == -1) 
		{		
			avindex = -1;
			return ;
		}
		avindex = IotcManager.getAvIndex(sid, device.getCid(), device.getUser(),
				device.getPwd(), Command.CAM_CHANNEL_LIVE);
		Log.i("getAvindex", ""+avindex);
		if (avindex == -1) 
		{
		return ;
		}
   }
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		// The send runs on its own thread because each group waits up to 5000 ms for a reply.
		new Thread(new  GstThread_1()).start();
	}
	 // sends the settings of each connected device group
	 public class  GstThread_1  implements Runnable
	    {     
		    public void run() 
		    {       
		    	// waits until the reading thread has grouped the devices and let go of the channel
		    	try {
		    		if (loading != null) loading.join();
		    	} catch (InterruptedException e) {
		    		return;
		    	}
		    	for(int k=0;k<grouping.size();k++)
		    	{
		    		// Only groups whose first device reports getConnecting() == 1 are sent.
		    		if(grouping.get(k).get(0).getConnecting()==1)
		    		{	
		    			getAvindex(grouping.get(k).get(0));
	    	    		// Layout: bytes 0-3 hold the device count in little-endian order, then 4
	    	    		// bytes per device: cid+1 (low byte, high byte), enable, sensitivity. Two
	    	    		// devices with cid 0 and 1, enable 1 and sensitivity 50 give 2,0,0,0 /
	    	    		// 1,0,1,50 / 2,0,1,50. 260 bytes hold 4 + 64*4, so up to 64 devices.
	    	    		byte[] byIOCtrlBuf=new byte[260];
		    			for(int i=0;i<grouping.get(k).size();i++)
		    			{
		    				// Channel numbers go on the wire one higher than getCid(); shujujiexi
		    				// compares against getCid()+1 in the same way.
		    				short Cid           =(short) (grouping.get(k).get(i).getCid()+1);  
		    				byte Enable=grouping.get(k).get(i).getEnable();
		    				byte Sensitivity	=grouping.get(k).get(i).getSensitivity();    
		    					    
	    				    byIOCtrlBuf[4+i*4]=(byte)(Cid >> 0);
	    				    byIOCtrlBuf[5+i*4]=(byte)(Cid >> 8);				  							    
	    				    byIOCtrlBuf[6+i*4]=Enable;						    
	    				    byIOCtrlBuf[7+i*4]=Sensitivity;		  					    
		    			}
	    				byIOCtrlBuf[0]=(byte)(grouping.get(k).size()& 0x000000FF);						
	    				byIOCtrlBuf[1]=(byte)((grouping.get(k).size()& 0x0000FF00) >>8);						
	    				byIOCtrlBuf[2]=(byte)((grouping.get(k).size()& 0x00FF0000) >>16);						
	    				byIOCtrlBuf[3]=(byte)((grouping.get(k).size()& 0xFF000000) >>24);   
		    			AvManager.configuration_information(avindex,byIOCtrlBuf, 260);
		    			byte[] byFrameInfo = new byte[4];
		    			int[] ioctrlType = new int[1];
		    			// Waits up to 5000 ms for a reply into a 4-byte buffer. The reply's type
		    			// and bytes are not used afterwards.
		    			AVAPIs.avRecvIOCtrl(avindex, ioctrlType,byFrameInfo,byFrameInfo.length,5000);
	 					for(int i=0;i<byIOCtrlBuf.length;i++)
	 					  {
	 					  }
		    		}
		    	}
		    }
	    }
     // requests the settings of each connected device group
     public void quaushuju()
	{    
    	// For each connected group, requests the settings and tries up to three times until a
    	// response of type IOTYPE_USER_IPCAM_GET_MD_INFO_RSP arrives. A matching reply is parsed
    	// into list, followed by a 500 ms pause.
    	for(int k=0;k<grouping.size();k++)
    	{
    			if(grouping.get(k).get(0).getConnecting()==1)
    			{
		    		uuid=grouping.get(k).get(0).getUuid();
	    			getAvindex(grouping.get(k).get(0));
	    			id=1;
	    			int cimi=0;
	    			// The request asks for as many entries as the group has devices, starting at
	    			// id 1.
	    			id_n=(short) grouping.get(k).size();
	    			int[] ioType = new int[1];
	    			byte[] data = new byte[1024];
					do{
						AvManager.obtain_configuration_information(avindex,id,id_n);
						Log.i("peizhishuju", "请求数据uuid"+uuid);
						int ret1 = AVAPIs.avRecvIOCtrl(avindex, ioType, data, data.length, 5000);
						Log.i("peizhishuju", "请求数据-------------ret1"+ioType[0]);
							if(ret1>=0&&ioType[0]==Command.IOTYPE_USER_IPCAM_GET_MD_INFO_RSP){
							for(int i=0;i<data.length;i++)
								  {
								 Log.i("peizhishuju", data[i]+"--"+data.length);
								  }
							shujujiexi(data);
							// The loop ends once the response type matches, so the buffer is not
							// used again.
							data =null;
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
								
						}
						cimi++;
					}
					while(ioType[0]!=Command.IOTYPE_USER_IPCAM_GET_MD_INFO_RSP&&cimi!=3);
    			} 
    		}  
		}
			// applies the received settings to the devices of the current uuid
			private void shujujiexi(byte[] data) {
				
			// The reply has no count header: 4-byte entries start at byte 0, each holding cid+1
			// (low, high), enable and sensitivity. Entry i is read for every index of the full
			// list.
			for(int i=0;i<list.size();i++)
			  {
                 // Masking keeps bytes above 127 from turning negative. For example, entry
                 // 2,0,1,90 gives h = 2, which matches the device with cid 1 in the current uuid
                 // and sets enable 1 and sensitivity 90.
                 int h=	(data[0+i*4]& 0xFF)|((data[1+i*4]<<8)&0xFF00);
                 Log.i("peizhishuju", "请求数据---------getCid()---"+list.get(i).getCid());  
            	  for(int k=0;k<list.size();k++)
            	  {
            			  if(h==list.get(k).getCid()+1&&list.get(k).getUuid().equals(uuid))
            			  {
            				  list.get(k).setEnable(data[2+i*4]);
            				  list.get(k).setSensitivity(data[3+i*4]);
            				  break;
            			  }
            	  } 
			  }
			}		 
// Changes only the model at index k of list; the adapter is not refreshed here.
public void setItemEnable(int k, byte enable) {
		list.get(k).setEnable(enable);
}
public void setItemSensitivity(int k, byte sensitivity) {
	list.get(k).setSensitivity(sensitivity);
}

}
