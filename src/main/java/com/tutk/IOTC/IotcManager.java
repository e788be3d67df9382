/*
 * Opens and reuses device connections in two cached stages: a session ID per UUID in sidMap, then
 * an AV index per session, cid and channel in avIndexMap, both static concurrent maps shared by
 * all callers. IOTCInit has to succeed before any connect is tried. getAvindex checks the network,
 * then gets a session through getSid, which keeps a cached ID while IOTC_Session_Check accepts it
 * and otherwise connects through connectById. It then gets the index through getAvIndex, which
 * reuses or starts an AV client. A session that fails its check has its AV indexes stopped and
 * dropped by clearAvBySid before it is closed, and each stage gives -1 after RETRY_TIMES failed
 * attempts.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.util.Log;

import com.jaldavik.camguardian.bll.Log_Record;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.util.Logwwj;
import com.jaldavik.camguardian.util.NetWorkHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class IotcManager {

    /**
     * Attempt limit for both getSid and getAvIndex. Each counts failed attempts and returns -1
     * once the count reaches three, while any success leaves the loop earlier.
     */
    public final static int RETRY_TIMES = 3;
    //CACHE<UUID,SID> <SID-CID-CHANNEL,AvIndex>
    public static ConcurrentHashMap<String, Integer> sidMap = new ConcurrentHashMap<String, Integer>();
    /**
     * Keys are built as sid-cid-channel text: session 5, cid 2 and channel 0 give "5-2-0".
     * clearAvBySid finds a session's entries by the "5-" prefix.
     */
    public static ConcurrentHashMap<String, Integer> avIndexMap = new ConcurrentHashMap<String, Integer>();
    public static ConcurrentHashMap<Integer, Integer> ui_av_Map = new ConcurrentHashMap<Integer, Integer>();
    public static Integer talkServer;

    /**
     * 初始化
     */
    public static int IOTCInit(int nMaxSession, String masterHost1, String masterHost2, String masterHost3, String masterHost4) {

        IOTCAPIs.IOTC_Set_Max_Channel_Number(250);
        int ret;
        // An empty first host selects IOTC_Initialize2 with only the session count and ignores the
        // other hosts. masterHost1 must not be null, because equals is called on it.
        if (masterHost1.equals("")) {
            ret = IOTCAPIs.IOTC_Initialize2(nMaxSession);
            Log.i("IOTCAPIs_demo", "IOTC 初始化 参数 1个端口....");
        } else {
            ret = IOTCAPIs.IOTC_Initialize(nMaxSession, masterHost1, masterHost2, masterHost3, masterHost4);
            Log.i("IOTCAPIs_demo", "IOTC 初始化 参数 1个端口4个服务器列表....");
        }
        // The AV module is started only when IOTC returns 0. On any error, including -3 for a
        // module that is already initialized, avInitialize is skipped and the code is only logged
        // and returned.
        if (ret == 0) {
            AVAPIs.avInitialize(128);
            Log.i("IOTCAPIs_demo", "ret == IOTCAPIs.IOTC_ER_NoERROR");

        } else {
            switch (ret) {
                case -3:
                    Log.i("DE", "IOTC module is already initialized");
                    break;
                case -2:
                    Log.i("DE", "Cannot resolve masters' host name");
                    break;
                case -4:
                    Log.i("DE", "Fails to create Mutexs");
                    break;
                case -5:
                    Log.i("DE", "Fails to create threads");
                    break;
                case -28:
                    Log.i("DE", "Two masters are required as parameters at minimum");
                    break;
                default:
                    Log.i("DE", "other error");
                    break;
            }
        }
        return ret;
    }

    /**
     * Passes 0 and four empty hosts, so it always takes the IOTC_Initialize2(0) branch.
     */
    public static int IOTCInit() {
        Log.i("IOTCAPIs_demo", "重载 IOTCInit 初始化方法....");
        return IOTCInit(0, "", "", "", "");
    }
    /**
     * 找到 匹配的IOTC UUI 返回SID
     * @param uuid
     * @return
     * @throws Exception
     */
    public static int connectById(String uuid) throws Exception {

        St_SInfoEx pSInfo = new St_SInfoEx();
        // A negative value means no free session slot is left, so no connect is attempted and the
        // exception is thrown at once.
        int sid = IOTCAPIs.IOTC_Get_SessionID();
        Log.i("Exception111","...IOTC_Get_SessionID()------===="+sid+"----"+uuid);
        if (sid < 0) {
            throw new Exception("the number of IOTC session has reached maximum in client side");
        }
        // This returns the connected session ID or a negative code, which sidError turns into the
        // exception text; the reserved ID is then closed so its slot is free again.
        int reserved = sid;
        sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uuid, sid);
        Log.i("Exception111","...IOTCAPIs.IOTC_Connect_ByUID_Parallel------===="+sid+"----"+uuid);
        Log_Record.httpSucess(" 通过UUID 进行p2p连接"+sid);
        if (sid < 0) {
            IOTCAPIs.IOTC_Session_Close(reserved);
            throw new Exception(sidError(sid));
        }
        return sid;
    }

    /**
     * Returns a session for uuid, reusing the cached one while IOTC_Session_Check accepts it.
     * After three failed attempts it clears the entry and returns -1.
     */
    public static int getSid(String uuid) {
        int retry = 0;
        int sid = 0;
        Log.i("getAvindex","uuid===="+uuid);
        // Trace: a cached session fails its check, so it is closed and removed, and retry becomes
        // 1. The next pass finds no entry, connects, caches the new ID and breaks with retry 1, so
        // that ID is returned.
        do {
            Integer ret;
            ret = sidMap.get(uuid);
            Log.i("connectById","ret===="+ret);
            if (ret == null) {
                long start_time = 0L;
                try {
                    start_time = System.currentTimeMillis();//偶发 连接慢 设置所需要时间
                    sid = connectById(uuid);
                    Log.i("getAvindex",uuid+"  retry= " + retry + "end_time:" + System.currentTimeMillis() + "  ; count_time=" + (System.currentTimeMillis() - start_time));
                    // The ID is cached only after connectById returns, so a failed connect leaves
                    // no entry and the next pass tries again.
                    sidMap.put(uuid, sid);
                    break;
                } catch (Exception e) {
                    Logwwj.i(uuid+"  retry= " + retry + ";error=" + e.getMessage() + "end_time:" + System.currentTimeMillis() + "  ; count_time=" + (System.currentTimeMillis() - start_time));
                    retry++;
                }
            } else {
                sid = ret;
                St_SInfo stSinfo = new St_SInfo();
                // Only the sign of the check result matters. A non-negative value keeps the cached
                // session, and the filled St_SInfo is not read.
                int iotc_ret = IOTCAPIs.IOTC_Session_Check(sid, stSinfo);
                if (iotc_ret >= 0) {
                    Log.i("connectById","iotc_ret>=0");
                    break;
                } else {
                    Log.i("connectById","iotc_ret<0");
                    Logwwj.i(uuid + "  retry= " + retry + ";check=" + iotc_ret);
                    // AV indexes keyed by this session are stopped before the session is closed,
                    // so avIndexMap keeps no index for a closed session.
                    clearAvBySid(sid);
                    IOTCAPIs.IOTC_Session_Close(sid);
                    sidMap.remove(uuid);
                    retry++;
                }
            }

            // Reached only after a failed attempt, because both success paths break. The 100 ms
            // pause spaces the retries.
            try {
                Thread.sleep(100l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } while (retry < RETRY_TIMES);

        // retry reaches RETRY_TIMES only when every attempt failed, so a returned -1 means three
        // failed attempts.
        if (retry >= RETRY_TIMES) {
            Log.i("IOTCAPIs_demo","return sid;-------sid++++++++-1"+sid+"---------"+uuid);
            sidMap.remove(uuid);
            return -1;
        }else {
            Log.i("IOTCAPIs_demo","return sid;-------sid"+sid+"---------"+uuid);
            return sid;
        }

    }

    /**
     * 通过SID 交换密码
     * @param sid
     * @param cid
     * @param user
     * @param pwd
     * @param channel
     * @return
     */
    public static int getAvIndex(int sid, int cid, String user, String pwd, int channel) {
        int index = 0;
        int retry = 0;
        do {
            Integer ret;
            // Trace of a miss: there is no entry for the key, so avClientStart runs once and its
            // result is cached and returned. A second call with the same sid, cid and channel
            // returns the cached index without starting anything.
            ret = avIndexMap.get(sid + "-" + cid + "-" + channel);
            Logwwj.i("get avindex for map &&& ret=" + ret + ";key=" + sid + "-" + cid + "-" + channel);
            if (ret == null) {

                Log.i("IOTCAPIs_demo"," --------null==ret-------------"+sid);
                try {
                    int[] result = new int[1];
                    long start_time = System.currentTimeMillis();
                    // The AV channel is cid * 3 + channel, which gives each cid three consecutive
                    // slots for the three CAM_CHANNEL values. For example, cid 2 on playback
                    // channel 1 uses 2 * 3 + 1 = 7.
                    index = AvManager.avClientStart(sid, user, pwd, 5 * 1000, result, cid * 3 + channel);

                    // Only an exception counts as a failure; whatever avClientStart returns is
                    // cached under the key and returned.
                    avIndexMap.put(sid + "-" + cid + "-" + channel, index);
                    Logwwj.i(sid+"retry= " + retry + "end_time:" + System.currentTimeMillis() + "  ; count_time=" + (System.currentTimeMillis() - start_time));
                    break;
                } catch (Exception e) {
                    Log.i("IOTCAPIs_demo"," -------catch (Exception e)--------------"+sid);
                    retry++;
                    try {
                        Thread.sleep(100l);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // A cached index is returned as it is, with no check and no retry. Its validity
                // depends on clearAvBySid having removed the indexes of closed sessions.
                index = ret;
                Log.i("IOTCAPIs_demo"," -------else{--------------"+sid);
                break;
            }

        } while (retry < RETRY_TIMES);
        if (retry >= RETRY_TIMES) {
            Log.i("IOTCAPIs_demo"," -------retry>=RETRY_TIMES--------------"+sid);
            return -1;
        } else {

            Log.i("IOTCAPIs_demo"," --------return-------------"+sid);
            return index;

        }
    }


    /**
     * 清除 指定SID 关联的所有 AVINDEX
     *
     * @param sid
     */

    public static void clearAvBySid(int sid) {
        if (avIndexMap.size() > 0) {
            // temp is the same map, not a copy. Removing entries while iterating is allowed,
            // because ConcurrentHashMap iterators are weakly consistent and do not throw
            // ConcurrentModificationException.
            ConcurrentHashMap<String, Integer> temp = avIndexMap;
            for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                String key = entry.getKey();
                // The trailing dash keeps session 1 from matching keys of session 11, since
                // "11-0-0" does not start with "1-".
                if (key.startsWith(sid + "-")) {
                    AVAPIs.avClientStop(entry.getValue());
                    avIndexMap.remove(key);
                }
            }
        }
    }

    /**
     * This wrapper and the two close wrappers below act only on the SDK and leave sidMap and
     * avIndexMap unchanged, so any cached entries for the sid remain.
     */
    public static void Connect_Stop_BySID(int sid) {
        IOTCAPIs.IOTC_Connect_Stop_BySID(sid);
    }

    public static void IOTC_Session_Close(int sid) {
        IOTCAPIs.IOTC_Session_Close(sid);
    }

    //关闭 所有重用的 SID
    public static void closeAllSid() {
        // Closes and removes every cached session; avIndexMap is not touched here.
        if (sidMap.size() > 0) {
            ConcurrentHashMap<String, Integer> temp = sidMap;
            for (Map.Entry<String, Integer> entry : temp.entrySet()) {
                IOTCAPIs.IOTC_Session_Close(entry.getValue());
                sidMap.remove(entry.getKey());
                Log.i("AVAPIs_demo","关闭 所有重用的 sid");
            }


        }
    }

    /**
     * 关闭  指定SID
     *
     * @param sid
     */
    public static void closeSid(Integer sid) {
        // The Integer is unboxed for the call, so passing null throws NullPointerException.
        IOTCAPIs.IOTC_Session_Close(sid);
    }

    /**
     * 获取 远程AVINDEX，网络不通或失败时返回 -1
     */
    public static int getAvindex(DeviceModel model, Context context) {

        // Without a network connection, no session or AV work is attempted.
        if (!NetWorkHelper.IsNetWorkConnected(context)) {
            return -1;
        }
        Log.i("getAvindex","----------");
        int sid = getSid(model.getUuid());
        Log.i("getAvindex",model.getUuid());

        if (sid == -1) {
            return -1;
        }
        // Always asks for the live channel, so the AV channel started is cid * 3 + 0.
        int p_index = getAvIndex(sid, model.getCid(), model.getUser(), model.getPwd(), Command.CAM_CHANNEL_LIVE);
        Log.i("getAvindex",p_index+"");
        if (p_index == -1) {
            return -1;
        }
        return p_index;

    }


    /**
     * 反初始化 AV 和 IOTC 模块
     */

    public static void IOTC_DeInitialize() {
        // AV is shut down before IOTC, the reverse of the order in which IOTCInit starts them.
        AVAPIs.avDeInitialize();
        IOTCAPIs.IOTC_DeInitialize();
    }


    public static void closeTalkServer() {
    }


    /**
     * Maps negative connect codes from connectById to message text. Any code not listed, including
     * zero or positive values, gives "other error".
     */
    public static String sidError(int sid) {
        String result;
        switch (sid) {
            case -27:
                result = "The client stop connecting to the device";
                break;
            case -16:
                result = "Fails to get the client's local IP address";
                break;
            case -10:
                result = "The specified UID of that device is not licensed or expired";
                break;
            case -18:
                result = "The number of IOTC sessions has reached maximum in client side";
                break;
            case -12:
                result = "The IOTC module is not initialized yet";
                break;
            case -33:
                result = "Cannot connect to IOTC servers in TCP";
                break;
            case -19:
                result = "IOTC servers cannot locate the specified device";
                break;
            case -2:
                result = "Cannot resolve masters' host name";
                break;
            case -5:
                result = "Fails to create threads";
                break;
            case -6:
                result = "Fails to create sockets";
                break;
            case -7:
                result = "Fails to set up socket options";
                break;
            case -1:
                result = "IOTC servers have no response";
                break;

            case -43:
                result = "Not support relay connection by IOTC servers";
                break;
            case -24:
                result = "The device is not listening for connection now";
                break;
            case -8:
                result = "Fails to bind sockets";
                break;
            case -32:
                result = "Cannot connect to masters in neither UDP nor TCP";
                break;
            case -45:
                result =
                        "The connecting device duplicated loggin and may";
                break;
            case -44:
                result =
                        "No IOTC server information while client connect";
                break;
            case -42:
                result = "Fails to connect the device via relay mode";
                break;
            case -40:
                result =
                        "The specified device does not support TCP relay";
                break;
            case -20:
                result = "The client is already connecting to a device";
                break;
            default:
                result = "other error";
        }
        return result;
    }

}
