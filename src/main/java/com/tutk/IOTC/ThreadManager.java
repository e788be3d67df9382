/*
 * Runs camera connection commands on a fixed pool of worker threads and reports results to the
 * caller's Handler. excuteCmd submits a task that switches on the command code: IOTC
 * initialization, closing every AV index and session before deinitializing, or connecting a camera
 * through avInit. avInit parses '@'-separated entries, gets one session id, opens an AV index per
 * entry's channel and posts P2P_BUSY, P2P_ERROR or P2P_SUCCESS messages carrying page indexes.
 * State shared with other code goes through AppConfig flags and IotcManager.ui_av_Map.
 */
package com.tutk.IOTC;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.AlarmController;
import com.jaldavik.camguardian.bll.Log_Record;
import com.jaldavik.camguardian.util.AsyncBitmapLoader;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * @说明:用于管理子线程时间分配
 */
public class ThreadManager
{
	/**
	 * Five threads, so up to five commands run at once and may finish out of submission order.
	 */
	private ExecutorService service = Executors.newFixedThreadPool(5);
	Handler handler = new Handler();
	private AsyncBitmapLoader loader;
	private AlarmController alarmController;
	
	/**
	 * Only this constructor sets loader, which avInit needs for thumbnails.
	 */
	public ThreadManager(Handler handler)
	{
		this.handler = handler;
		loader = new AsyncBitmapLoader(Environment.getExternalStorageDirectory() + "/jaldavik/thumb");
		alarmController=new AlarmController();
	}

	public ThreadManager()
	{
		super();
	}

	/**
	 * 
	 * @说明:执行子线程指令
	 * @param cmd
	 * @param value
	 * @return void
	 */
	public void excuteCmd(final int cmd, final ArrayList<String> value)
	{
		// Returns at once. Only AV_INIT failures are caught and logged inside the task.
		service.submit(new Runnable()
		{
			@Override
			public void run()
			{
				switch (cmd)
				{
					case Command.AV_INIT://初始化
							try
							{
								avInit(value);
							} catch (Exception e)
							{
								Log.i("CmdError", e.getMessage());
								Log_Record.httpSucess(e.getMessage());
							}
						
						break;
					// AV indexes are closed before the sessions they were opened on, then the
					// module is deinitialized.
					case Command.CLOSE_ALL:// 关闭所以连接资源
						AvManager.closeAllAvIndex();
						IotcManager.closeAllSid();
						IotcManager.IOTC_DeInitialize();
						Log.i("AVAPIs_dev", "Command.CLOSE_ALL:// 关闭所以连接资源");
						Log_Record.httpSucess("Command.CLOSE_ALL:// 关闭所以连接资源");
						break;
					case Command.IOTC_INIT:// 初始化操作
						iotcInit();
						break;
					default:
						break;
				}
			}
		});
	}

	/**
	 * @说明:执行子线程指令
	 * @return void
	 */
	public void excuteCmd(final int cmd)
	{
		// value is read only by AV_INIT, so this overload suits the other commands.
		excuteCmd(cmd, null);
	}

	public void iotcInit()
	{
		int ret = IotcManager.IOTCInit();
		// Return codes 0 and -3 both set IOTC_FLAG true. Any other code sets it false.
		if (ret == 0 || ret == -3)
		{
			AppConfig.IOTC_FLAG=true;
			Log_Record.httpSucess("IOTCInit()..初始化成功");
		}else 
		{
			AppConfig.IOTC_FLAG=false;
			Log_Record.httpSucess("IOTCInit()..初始化失败");
		}
	}

	/**
	 * @说明:IOTCAPIs_反初始化
	 */
	public void IOTC_DeInitialize()
	{
		int ret = IOTCAPIs.IOTC_DeInitialize();
		if (0 == ret)
		{
			Log.i("AVAPIs_dev", "IOTCAPIs.IOTC_DeInitialize();" + "---------------------succeed");
		}
		else
		{
			Log.i("AVAPIs_dev", "IOTCAPIs.IOTC_DeInitialize();" + "--------------------- defeated");
		}
	}

	/**
	 * @说明:AVAPIs_反初始化
	 */
	public void avDeInitialize()
	{
		int ret = AVAPIs.avDeInitialize();
		if (0 == ret)
		{  
			Log.i("AVAPIs_dev", "AVAPIs.avDeInitialize();" + "---------------------succeed");
		}
		else
		{
			Log.i("AVAPIs_dev", "AVAPIs.avDeInitialize();" + "---------------------defeated");
		}
	}

	/**
	 * @说明:AVAPIs_初始化
	 */
	public void avInit(ArrayList<String> value) throws Exception
	{
		int sid=-1;
		int avindex=-1;
		// 参数格式: uid@channel@user_id@user_pwd@page_index@status
		String array_info[] = value.get(0).split("@");
		String uuid=array_info[0];
		String user_id=array_info[2];
		String user_pwd=array_info[3];
		// One slot per entry, filled with each entry's page index when every page must be reported
		// together.
		int ids[]=new int[value.size()];
		int status=Integer.parseInt(array_info[5]);
		{
			Log.i("shuaxi", status+"---------------- Integer.parseInt(array_info[5]);");
			// A status of 0 in the first entry reports all pages busy and skips connecting.
			if (status == 0)
			{
				for (int i = 0; i < value.size(); i++)
				{
					String ids_info[]=value.get(i).split("@");
					ids[i]=Integer.parseInt(ids_info[4]);
				}
				Message msg = new Message();
				msg.what=Command.P2P_BUSY;
				msg.obj=ids;
				handler.sendMessage(msg);
				Log_Record.httpSucess(" Command.P2P_BUSY");
				return;
			}
			
			
			// 生成sid
			sid = IotcManager.getSid(uuid);
			Log.i("shuaxi", "-------int sid = IotcManager.getSid(uuid)--------- " +sid);
			// 如果初始化失败，写入总日志文件，并抛出异常
			if (sid == -1)
			{
				// Every page gets P2P_ERROR, then the exception is logged by excuteCmd's catch.
				for (int i = 0; i < value.size(); i++)
				{
					String ids_info[]=value.get(i).split("@");
					ids[i]=Integer.parseInt(ids_info[4]);
				}
				Message msg = new Message();
				msg.what=Command.P2P_ERROR;
				msg.obj=ids;
				handler.sendMessage(msg);
				Log_Record.httpSucess(" Command.P2P_ERROR");
				throw new Exception("sid 未拿到,参数uuid=" + uuid);
			}
		}
		// Each entry opens its own AV index over the shared sid.
		for (int i = 0; i < value.size(); i++)
		{
			String array_info2[] = value.get(i).split("@");
			int channel=Integer.parseInt(array_info2[1]);
			int page_index=Integer.parseInt(array_info2[4]);
			Log.i("IOTCAPIs_dev", " -----------value.size()----------"+value.size());	
			//生成avindex
				 avindex = IotcManager.getAvIndex(sid, channel, user_id,
						user_pwd, Command.CAM_CHANNEL_LIVE);
		    	Log.i("IOTCAPIs_dev", " IotcManager.getAvIndex"+avindex+"---------" +uuid);
		    	// A failed channel reports only its own page, and the loop goes on to the next
		    	// entry.
		    	if(avindex==-1)
		    	{
		    		Message msg = new Message();
					msg.what=Command.P2P_ERROR;
					int ids2[]=new int[1];
					ids2[0]=page_index;
					msg.obj=ids2;
					handler.sendMessage(msg);
		    	}
			{
				if (avindex!= -1)
				{
					// Lets later code map an AV index back to its page.
					IotcManager.ui_av_Map.put(avindex, page_index);
					{
		                	String url = "D_"+ "http://camera-events.example/refreshimage/"+  uuid + "_"+ channel +".jpg"; 
		                	loader.getbitmap(url);
		              		byte[] recvBuf =  new byte[8];
		                	AVAPIs.avRecvIOCtrl( avindex, new int[1], recvBuf, recvBuf.length, 0);
		                    //获得防护状态
		                	// One controller per reading: pool threads connect cameras at once and each reply lands in its controller's buffer.
		                	AlarmController alarmController = new AlarmController();
		                	// Channel numbers are passed one higher, so channel 0 is queried as 1.
		                	alarmController.quaushuju(avindex, (short)(channel+1));
		                	int temp = alarmController.is_open() ? 1 : 0;
		                    Message msg = new Message();
		    				msg.what=Command.P2P_SUCCESS;
		    				// Slot 0 is the page and slot 1 is the protection state, for example
		    				// {3, 1} for page 3 with protection on.
		    				int ids2[]=new int[2];
		    				ids2[0]=page_index;
		    				ids2[1]=temp;
		    				msg.obj=ids2;
		    				Log_Record.httpSucess(" Command.P2P_SUCCESS");
		    				// Set on every successful channel, before its message is sent.
		    				AppConfig.IS_LOHOUT=true;
		    				handler.sendMessage(msg);
		    			} 
			
		            	 
		                }
		            }
			}
		
	}
	
}
