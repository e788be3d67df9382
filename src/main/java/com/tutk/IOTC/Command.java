package com.tutk.IOTC;

/**
 * Holds two kinds of codes: local message codes passed between app components, and IO control
 * types sent to the device. Only the IO control values have to match the device. Two local codes
 * share a value: LIVE_PROGRESS and SEND_CMD are both 13, so one switch cannot treat them as
 * separate cases.
 */
public class Command {

	public static final int MAX_TIME=2145887999;

	/*
	 * 用于按钮上大的拍照 摄像的 逻辑
	 */
	public static final int IDLE = -1;
	/**
	 * SHOWTIME and HIDETIME sit at 0x4000 and 0x4001, apart from the small local codes and from
	 * the 0x2xxx IO control types.
	 */
	public static final int SHOWTIME = 16384;
	public static final int HIDETIME = 16385;
	/*
	 * 刷新录像 list
	 */
	public static final int REFRESH_ALARM_STATE = 4660;


	/*
	 *传输 各种状态 下传到 IOTCVideoSurfaceView
	 */
	public static final int IMAGE = 200;//显示图片
	public static final int AV_INIT = 4;//真实 拍照  开始 命令 从图片获取video up
	public static final int GST_INIT = 9;//真实 拍照 开始命令
	public static final int IOTC_INIT = 3;//开始 连接 uuid

	public static final int IMAGE_VIEWE_REFESSH = 17;//图片轮播 刷新
	public static final int CLOSE_ALL=5;
	public static final int P2P_SUCCESS = 6;
	public static final int P2P_ERROR = 7;
	public static final int P2P_BUSY = 8;
	/**
	 * These IO control types have the same values as in IOCTCommand; change a value in both
	 * classes or in neither.
	 */
	public static final int IOTYPE_USER_IPCAM_VIDEO_START = 0x2001;//8193
	public static final int IOTYPE_USER_IPCAM_VIDEO_STOP = 0x2002;//8194
	public static final int IOTYPE_USER_IPCAM_AUDIO_START = 0x2003;//8195
	public static final int IOTYPE_USER_IPCAM_AUDIO_STOP = 0x2004;//8196
	public static final int IOTYPE_USER_IPCAM_TALK_START = 0x2005;//8197
	public static final int IOTYPE_USER_IPCAM_TALK_STOP = 0x2006;//8198
	public static final int IOTYPE_USER_IPCAM_GET_VIDEO_INFO = 0x2007;//8199
	public static final int IOTYPE_USER_IPCAM_GET_AUDIO_INFO = 0x2009;//8201
	public static final int IOTYPE_USER_IPCAM_SET_VIDEO_INFO = 0x2008;//8200
	public static final int IOTYPE_USER_IPCAM_GET_TALK_INFO = 0x200b;//8203
	public static final int IOTYPE_USER_IPCAM_SET_AUDIO_INFO = 0x200a;//8202
	public static final int IOTYPE_USER_IPCAM_SET_TALK_INFO = 0x200c;//8204
	/**
	 * set master password
	 */
	public static final int IOTYPE_USER_IPCAM_SET_PASSWORD_REQ = 0x200d;//8205
	/**
	 * The response is 0x200f, not the next number 0x200e.
	 */
	public static final int IOTYPE_USER_IPCAM_SET_PASSWORD_RSP = 0x200f;//8207

	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x2010;//8208
	public static final int IOTYPE_USER_IPCAM_PTZ_RELAY = 0x2011;//8209

	public static final int LIVE_PROGRESS = 13;//发送请求命令 完成
	/**
	 * Each request is paired with the next number as its response, for example 0x2100 and 0x2101.
	 */
	public static final int IOTYPE_USER_IPCAM_RECORD_LIST_REQ = 0x2100;//录像list
	public static final int IOTYPE_USER_IPCAM_RECORD_LIST_RSP = 0x2101;//返回 录像list 内容
	public static final int IOTYPE_USER_IPCAM_RECORD_ALL_REQ = 0x2102;//请求所有录像 list
	public static final int IOTYPE_USER_IPCAM_RECORD_ALL_RSP = 0x2103;//请求所有录像 list 内容

	/**
	 * start record playback
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_START = 0x2200;
	/**
	 * stop record playback
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_STOP = 0x2201;
	/**
	 * pause record playback
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_PAUSE = 0x2202;
	/**
	 * resume record playback
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_RESUME = 0x2203;
	/**
	 * 请求返回 录像的状态 init
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_STATUS_REQ = 0x2204;
	/**
	 * 返回 录像的状态  回复
	 */
	public static final int IOTYPE_USER_IPCAM_PLAYBACK_STATUS_RSP = 0x2205;


	public static final int IOTYPE_USER_IPCAM_PLAYBACK_END_NOTIFY = 0x2280;//控制命令 播放结束


	public static final int IOTYPE_USER_IPCAM_DEVVERINFO_REQ = 0x2400;//检查固件 请求
	public static final int IOTYPE_USER_IPCAM_DEVVERINFO_RSP = 0x2401;//检查固件返回

	public static final int IOTYPE_USER_IPCAM_UPGRADE_REQ = 0x2402;//升级固件 请求
	public static final int IOTYPE_USER_IPCAM_UPGRADE_RSP = 0x2403;//升级固件返回

	public static final int IOTYPE_USER_IPCAM_GETPROGRESS_REQ = 0x2404;//升级进度条 请求
	public static final int IOTYPE_USER_IPCAM_GETPROGRESS_RSP = 0x2405;//升级进度条返回

	public static final int IOTYPE_USER_IPCAM_SNAP_REQ = 0x2300;//实时 拍照

	/**
	 * Channel must stay in 0..2. IotcManager.getAvIndex packs cid * 3 + channel, so a fourth
	 * channel would overlap the next cid.
	 */
	public static final int CAM_CHANNEL_LIVE = 0;//实时 channel
	public static final int CAM_CHANNEL_PLAYBACK = 1;//录像 channel
	public static final int CAM_CHANNEL_OTHER = 2;//其他 channel

	public static final int DOWN_DATA = 16;//下载录像

	public static final int STOP_GST = 15;

	public static final int RECEIVE_CMD = 14;
	public static final int SEND_CMD = 13;
    public static final int PHOTOGRAPH_COUNT = 99;

	/**
	 * Motion-detection "get" uses 0x2022/0x2023 while "set" uses the lower pair 0x2020/0x2021.
	 */
	public static final int IOTYPE_USER_IPCAM_GET_MD_INFO_REQ = 0x2022;
	public static final int IOTYPE_USER_IPCAM_GET_MD_INFO_RSP = 0x2023;
	
	public static final int IOTYPE_USER_IPCAM_SET_MD_INFO_REQ = 0x2020;
	public static final int IOTYPE_USER_IPCAM_SET_MD_INFO_RSP = 0x2021;

    //打开 摄像头 和 录像的 去硬解码
    public static final int PHOTOGRAPH = 10;
    public static final int START_RECORD = 11;
    public static final int STOP_RECORD = 12;

}
