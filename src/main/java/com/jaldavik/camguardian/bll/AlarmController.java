/*
 * Requests a configuration block from an NVR or camera over an AV channel and keeps the reply in a
 * 1024-byte buffer that get_nvr_configuration and is_open then read.
 */
package com.jaldavik.camguardian.bll;

import android.content.Context;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.AvManager;

public class AlarmController{
	private Context context;
	private byte[] info=new byte[1024];
	private short id=0;
	
	public AlarmController() {}
	
	public AlarmController(Context context) {
		this.context = context;
	}
	
	
	/**
	 * 请求nvr/IPC配置信息
	 * @param AVIndex
	 * @param commandID
	 */
    public int quaushuju(int AVIndex,short commandID){
    	id=commandID;
    	// A new zeroed buffer is made before the checks, so even a rejected call leaves is_open
    	// returning false.
    	info=new byte[1024];
    	if (AVIndex==-1){
    		return -1;
    	}
    	if (commandID==-1){
    		return -1;
    	}
    	int cmd[]=new int[1];
    	 AvManager.obtain_configuration_information(AVIndex, commandID, commandID);
    	 Log.i("peizhishuju", "请求数据"+commandID);
		 // Waits for the reply with a 5000 timeout; the result is passed back unchanged, whatever
		 // its sign.
		 int ret1 = AVAPIs.avRecvIOCtrl(AVIndex, cmd, info, info.length, 5000);
		 Log.i("peizhishuju", "请求数据"+"-------------ret1+++++++++cmd[0]"+ret1+"---------"+cmd[0]);
    	 if (ret1<=0)
    	 {
    		 return ret1; 
    	 }else if(ret1>0){
    		 return ret1;
    	 }
    	return ret1;
    }
    
    /**
     * 获取nvr的配置信息
     */
    public byte[] get_nvr_configuration(){
    	return info;
    }
    public boolean is_open(){
    	byte is_rec=info[0];
    	byte is_connect=info[1];
    	// Only the third byte decides the result, read as unsigned: any non-zero value means open.
    	if (((int)info[2]&0xff)!=0){
    	   return true;
    	}
    	return false;
    }
}
