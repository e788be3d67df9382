/*
 * Holds IO-control type codes as plain int constants, with no state or methods. Every value
 * matches the constant of the same name in Command, so the two classes must change together or
 * they will disagree about the same request. The codes are grouped by feature: 0x20xx for live
 * streams, info and password, 0x21xx for record lists and 0x22xx for playback.
 */
package com.tutk.IOTC;

public class IOCTCommand {
    // 开始
    final public static int IOTYPE_USER_IPCAM_VIDEO_START      = 0x2001;// 8193 
    // 停止
    final public static int IOTYPE_USER_IPCAM_VIDEO_STOP       = 0x2002;// 8194 
    // 监听
    final public static int IOTYPE_USER_IPCAM_AUDIO_START      = 0x2003;// 8195	
    // 监听停止
    final public static int IOTYPE_USER_IPCAM_AUDIO_STOP       = 0x2004;// 8196	
    // 说话
    final public static int IOTYPE_USER_IPCAM_TALK_START       = 0x2005;// 8197
    // 说话停止
    final public static int IOTYPE_USER_IPCAM_TALK_STOP        = 0x2006;// 8198	
    // 视频信息
    final public static int IOTYPE_USER_IPCAM_GET_VIDEO_INFO   = 0x2007;// 8199	
    /**
     * Each set code is its get code plus one, 0x2007 + 1 = 0x2008.
     */
    final public static int IOTYPE_USER_IPCAM_SET_VIDEO_INFO   = 0x2008;// 8200 
    // 音频信息
    final public static int IOTYPE_USER_IPCAM_GET_AUDIO_INFO   = 0x2009;// 8201
    final public static int IOTYPE_USER_IPCAM_SET_AUDIO_INFO   = 0x200A;// 8202
    // 说话信息
    final public static int IOTYPE_USER_IPCAM_GET_TALK_INFO    = 0x200B;// 8203	
    final public static int IOTYPE_USER_IPCAM_SET_TALK_INFO    = 0x200C;// 8204	
    // 密码
    final public static int IOTYPE_USER_IPCAM_SET_PASSWORD_REQ = 0x200D;// 8205	
    /**
     * The password response is two above its request, 0x200D + 2 = 0x200F.
     */
    final public static int IOTYPE_USER_IPCAM_SET_PASSWORD_RSP = 0x200F;// 8207
    
    final public static int IOTYPE_USER_IPCAM_PTZ_COMMAND      = 0x2010;// 8208
    final public static int IOTYPE_USER_IPCAM_PTZ_RELAY        = 0x2011;// 8209 
    
    //record list
    final public static int IOTYPE_USER_IPCAM_RECORD_LIST_REQ  = 0x2100;// 8448 
    /**
     * The record-list response is the request plus one, 0x2100 + 1 = 0x2101.
     */
    final public static int IOTYPE_USER_IPCAM_RECORD_LIST_RSP  = 0x2101;// 8449	
    
    //start record playback
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_START  = 0x2200;   // 8704
    //stop record playback
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_STOP   = 0x2201;   // 8705 
    //pause record playback
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_PAUSE  = 0x2202;   // 8706
    //resume record playback
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_RESUME = 0x2203;   // 8707
    //record playback status
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_STATUS_REQ = 0x2204;  //8708  
    final public static int IOTYPE_USER_IPCAM_PLAYBACK_STATUS_RSP = 0x2205;  //8709  
}
