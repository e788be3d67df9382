/*
 * Holds the state of one camera as a serializable entity: its account, identity, capability
 * counts, connection flags, motion-detection settings, firmware versions and a cached image path.
 * Every field is a String, int, byte or boolean, so default Java serialization stores the whole
 * object with no custom hooks. It contains no logic beyond plain getters and setters, a
 * two-argument-free name constructor and a toString, so callers own any checks on the values they
 * store.
 */
package com.jaldavik.camguardian.model;

import java.io.Serializable;

/**
 * 摄像机实体，可序列化存储
 */
public class DeviceModel implements Serializable{
	/**
	 * Fixed at 1 so stored instances still deserialize after compatible class changes; changing it
	 * makes reading older stored objects fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	
	
	private String name;      // 摄像机名;
	private String user;      // 设备使用者账户;
	private String pwd;       // 设备使用者密码;
	private String uuid;      // 设备唯一标识;
	private int cid;           // 设备id
    private String devicetype;// 设备类型;
    private int video;         // 表示设备是否有网络摄像机道数;
    private int audioin;       // 表示设备是否有音频输入设备路数;
    private int drycontact;    // 表示设备是否有干触点;
    private int ptz;           // 表示设备是否支持PTZ;
    private int audioout;      // 表示设备是否有音频输出设备路数
    private int zoom;          // 是否支持zoom
    private int hd;            // 是否支持高清
    /**
     * Plain int with no bounds; it starts at 0 until a caller sets it.
     */
    private int eventcount;
    private int chnum;         //nvr通道数量
    private String description;//描述;
    private int userchid;
    private int channelid;
    private int status;        // 连接通道与上线状态;
    private int connecting;    // 刷新界面时的显示与处理;
    private int isconnected;  // 云台设备是否被能链接
    private int cancon;        // 是否可以链接
    private int islocal;       // 是局域网还是外网 
    private int sid;           // 服务器id
    private String devtype;    // 设备型号
    private String dev_version;// cop当前版本
    private String version;    // HS当前版本  
    private String versionname;// 版本名称;
    /**
     * Kept as byte to match the enable and sensitivity fields of stJaldavikIoctrlMdInfo; values range
     * -128 to 127.
     */
    private byte enable;       // 是否启用运动侦测;
    private byte sensitivity;  // 侦测灵敏度，如果没记录默认为0;
    /**
     * Starts true on every new instance, unlike the other flags; the capitalized name is the field
     * the isCache and setCache pair reads and writes.
     */
    private boolean Cache = true;// 设备界面是否重新加载
    /**
     * Both alarm flags start false and change only through their setters.
     */
    private boolean is_get_alarm_state = false;//是否得到告警设备当前状态
    private boolean is_open_alarm = false;//告警设置是否打开
    
    /**
     * Only the path string is kept, not image data, so serializing the model never stores the
     * picture itself.
     */
    private String bitmap;     // 缓存图片路径
    
	/**
	 * Leaves every numeric field 0, every String null and the booleans at their declared defaults.
	 */
	public DeviceModel() {
		super();
	}
	/**
	 * Sets only the name; all other fields keep the same defaults as the no-argument constructor.
	 */
	public DeviceModel(String name) {
		super();
		this.name = name;
	}
	public String getDevtype() {
		return devtype;
	}
	public void setDevtype(String devtype) {
		this.devtype = devtype;
	}
	public String getDev_version() {
		return dev_version;
	}
	public void setDev_version(String dev_version) {
		this.dev_version = dev_version;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersionname() {
		return versionname;
	}
	public void setVersionname(String versionname) {
		this.versionname = versionname;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSid() {
		return sid;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public byte getEnable() {
		return enable;
	}
	/**
	 * Stores any byte without range checking, so callers must supply a value the device side
	 * accepts.
	 */
	public void setEnable(byte enable) {
		this.enable = enable;
	}
	public byte getSensitivity() {
		return sensitivity;
	}
	/**
	 * Like setEnable, any byte from -128 to 127 is accepted as given.
	 */
	public void setSensitivity(byte sensitivity) {
		this.sensitivity = sensitivity;
	}
	/**
	 * @return the cache
	 */
	public boolean isCache() {
		return Cache;
	}
	/**
	 * @param cache the cache to set
	 */
	public void setCache(boolean cache) {
		// The parameter differs from the field only in case, so this assignment writes the Cache
		// field with no need for this.
		Cache = cache;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getCid() {
		return cid;
	}
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getIsconnected() {
		return isconnected;
	}
	/**
	 * Stored as a raw int; the model gives no meaning to particular values.
	 */
	public void setIsconnected(int isconnected) {
		this.isconnected = isconnected;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDevicetype() {
		return devicetype;
	}
	public void setDevicetype(String devicetype) {
		this.devicetype = devicetype;
	}
	public int getVideo() {
		return video;
	}
	public void setVideo(int video) {
		this.video = video;
	}
	public int getAudioin() {
		return audioin;
	}
	public void setAudioin(int audioin) {
		this.audioin = audioin;
	}
	public int getDrycontact() {
		return drycontact;
	}
	public void setDrycontact(int drycontact) {
		this.drycontact = drycontact;
	}
	public int getPtz() {
		return ptz;
	}
	public void setPtz(int ptz) {
		this.ptz = ptz;
	}
	public int getAudioout() {
		return audioout;
	}
	public void setAudioout(int audioout) {
		this.audioout = audioout;
	}
	public int getZoom() {
		return zoom;
	}
	public void setZoom(int zoom) {
		this.zoom = zoom;
	}
	public int getHd() {
		return hd;
	}
	public void setHd(int hd) {
		this.hd = hd;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public int getChnum() {
		return chnum;
	}
	public void setChnum(int chnum) {
		this.chnum = chnum;
	}
	public int getEventcount() {
		return eventcount;
	}
	public void setEventcount(int eventcount) {
		this.eventcount = eventcount;
	}
	/**
	 * @return the userchid
	 */
	public int getUserchid() {
		return userchid;
	}
	/**
	 * @param userchid the userchid to set
	 */
	public void setUserchid(int userchid) {
		this.userchid = userchid;
	}
	/**
	 * @return the channelid
	 */
	public int getChannelid() {
		return channelid;
	}
	/**
	 * @param channelid the channelid to set
	 */
	public void setChannelid(int channelid) {
		this.channelid = channelid;
	}
	/**
	 * @return the connecting
	 */
	public int getConnecting() {
		return connecting;
	}
	/**
	 * @param connecting the connecting to set
	 */
	public void setConnecting(int connecting) {
		this.connecting = connecting;
	}
	/**
	 * @return the cancon
	 */
	public int getCancon() {
		return cancon;
	}
	/**
	 * @param cancon the cancon to set
	 */
	public void setCancon(int cancon) {
		this.cancon = cancon;
	}
	/**
	 * @return the bitmap
	 */
	public String getBitmap() {
		return bitmap;
	}
	/**
	 * @param bitmap the bitmap to set
	 */
	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}
	/**
	 * @return the islocal
	 */
	public int getIslocal() {
		return islocal;
	}
	/**
	 * @param islocal the islocal to set
	 */
	public void setIslocal(int islocal) {
		this.islocal = islocal;
	}
	/**
	 * Named with get and set before the field name as written, so it does not follow the usual isX
	 * bean pattern for booleans.
	 */
	public boolean getis_get_alarm_state() {
		return is_get_alarm_state;
	}
	public void setis_get_alarm_state(boolean is_get_alarm_state) {
		this.is_get_alarm_state = is_get_alarm_state;
	}
	public boolean getis_open_alarm() {
		return is_open_alarm;
	}
	public void setis_open_alarm(boolean is_open_alarm) {
		this.is_open_alarm = is_open_alarm;
	}
	/**
	 * Joins uuid, name and cid with three and four dashes; for uuid "A1", name "Door" and cid 3 it
	 * gives "A1---Door----3", and a null uuid or name prints as "null".
	 */
	@Override
	public String toString() {
		return uuid+"---"+name+"----"+cid;
	}
	/**
	 * Static, so it returns the constant 1 without needing an instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
