/*
 * Wraps the AVAPIs calls a camera client uses, all as static methods that share no state except
 * IotcManager.avIndexMap. avClientStart opens an AV channel on a login session and returns the
 * avIndex that the other senders take as avIndex or iSession. Each sender builds a small payload
 * and passes it with a Command code to AVAPIs.avSendIOCtrl. It then logs the outcome and returns
 * the raw result: 0 means success, and any other value is also handed to generalError. The byte
 * builders pack ints low byte first into zero-filled buffers, and avIndexError turns negative
 * start codes into text.
 */
package com.tutk.IOTC;

import android.util.Log;

import com.jaldavik.camguardian.util.Logwwj;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class AvManager {

    public AvManager() {
    }

    /**
     * 开启av服务
     *
     * @param loginIOTCResult
     * @return
     */
    public static int avClientStart(int loginIOTCResult, String userName, String pwd, int timeout_sec, int[] services, int resend) throws Exception {
        int result = -1;
        // Passes a fresh 8-int array as the last argument; nothing reads it after the call, so
        // only the return value matters here.
        result = AVAPIs.avClientStart2(loginIOTCResult, userName, pwd, timeout_sec, services, resend, new int[8]);
        Log.i("avClientStart", "...avIndex--------===" + result + "---" + loginIOTCResult + "---userName--" + userName);
        // A negative result is an error code and becomes an exception whose message comes from
        // avIndexError, for example -20009 gives the wrong account or password text; callers get a
        // non-negative avIndex or an exception, never a negative return.
        if (result < 0) {
            throw new Exception(avIndexError(result));
        }
        return result;
    }

    /**
     * Passes the index and channel straight to AVAPIs.avClientExit with no logging or result
     * check.
     */
    public static void avClientExit(int avIndex, int avChannel) {
        AVAPIs.avClientExit(avIndex, avChannel);
    }

    public static void closeAllAvIndex() {
        // Stops every avIndex in the shared map and removes its entry. Iterating a
        // ConcurrentHashMap does not throw if other threads change it meanwhile.
        ConcurrentHashMap<String,Integer> globalMap = IotcManager.avIndexMap;
        if (globalMap.size() > 0) {
            for (Map.Entry<String, Integer> entry : globalMap.entrySet()) {
                int avIndex = entry.getValue();

                // Each index is stopped before its key is removed, so an index leaves the map only
                // after AVAPIs.avClientStop has been called on it.
                AVAPIs.avClientStop(avIndex);
                globalMap.remove(entry.getKey());
                Log.i("AVAPIs_dev", "关闭 所有重用的 avIndex");
            }
        }
    }

    /**
     * Logs and returns the fixed text "other error" whatever code is passed; the senders call it
     * only for the log line and drop the returned string.
     */
    public static String generalError(int arror) {
        String errorMsg = "other error";
        Logwwj.i("other error");
        return errorMsg;
    }


    /**
     * @param avIndex
     * @param channel
     * @return
     */

    public static int startVideoStream(int avIndex, int channel) {
        // The payload is 8 zero bytes except when channel is 1, where byte 0 becomes 1; the writes
        // of 0 to bytes 1 to 3 leave them as the new array already had them.
        byte[] sendData = new byte[8];
        if (channel == 1) {
            sendData[0] = 0x01;
            sendData[1] = 0x00;
            sendData[2] = 0x00;
            sendData[3] = 0x00;
        }
        // startTime brackets the send so the second log line shows how many milliseconds
        // avSendIOCtrl took.
        long startTime = System.currentTimeMillis();
        Log.i("AV", "startVideoStream: " + startTime);
        int result = AVAPIs.avSendIOCtrl(avIndex, Command.IOTYPE_USER_IPCAM_VIDEO_START, sendData, 8);
        Log.i("AVAPIs_dev", "发送命令给 camera 开始发送 视频流");
        Log.i("AV", "startVideoStream: " + (System.currentTimeMillis() - startTime));
        // Only 0 counts as success; any other value is logged, passed to generalError and still
        // returned unchanged.
        if (result == 0) {
            Log.i("qiehuanliiu", "启动video流成功.........");
            Log.i("AVAPIs_dev", "启动video流成功....");
        } else {

            Log.i("qiehuanliiu", "启动video流失败..........");
            Log.i("AVAPIs_dev", "启动video流失败....");
            AvManager.generalError(result);
        }
        return result;

    }

    public static int stopVideoStream(int avIndex) {

        // Sends an all-zero 8-byte payload; the result code goes back to the caller either way.
        int result = AVAPIs.avSendIOCtrl(avIndex, Command.IOTYPE_USER_IPCAM_VIDEO_STOP, new byte[8], 8);
        if (result == 0) {
            Log.i("qiehuanliiu", "停止video流成功.........");
            Log.i("AVAPIs_dev", "停止video流成功....");
        } else {

            AvManager.generalError(result);
            Log.i("qiehuanliiu", "停止video流成功.........");
            Log.i("AVAPIs_dev", "停止video流失败....");
        }
        return result;

    }

    public static int startAudioStream(int avIndex) {

        // Same pattern as stopAudioStream: an empty 8-byte payload with the audio start code,
        // returning 0 on success or the nonzero code otherwise.
        int result = AVAPIs.avSendIOCtrl(avIndex, Command.IOTYPE_USER_IPCAM_AUDIO_START, new byte[8], 8);
        Log.i("AVAPIs_dev", "发送命令给 camera 开始发送 音频流");
        if (result == 0) {
            Logwwj.i("停止audio流成功....");
            Log.i("AVAPIs_dev", "发送audio流成功....");
            return 0;
        } else {
            AvManager.generalError(result);
            Logwwj.i("停止audio流成功....");
            Log.i("AVAPIs_dev", "发送audio流失败...");
        }
        return result;

    }

    public static int stopAudioStream(int avIndex) {


        int result = AVAPIs.avSendIOCtrl(avIndex, Command.IOTYPE_USER_IPCAM_AUDIO_STOP, new byte[8], 8);
        Log.i("AVAPIs_dev", "发送命令给 camera 停止发送 音频流");
        if (result == 0) {
            Log.i("AVAPIs_dev", "停止audio流成功....");


        } else {

            Log.i("AVAPIs_dev", "停止audio流失败....");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * Sends a snapshot request with an empty payload; unlike most senders it does not call
     * generalError on failure, it only logs and returns the code.
     */
    public static int photoGraph(int avIndex) {
        Log.i("getAvindex", "---receive_Cmd(------");
        int result = AVAPIs.avSendIOCtrl(avIndex, Command.IOTYPE_USER_IPCAM_SNAP_REQ, new byte[8], 8);
        Log.i("AVAPIs_dev", "发送截图消息....");
        if (result == 0) {
            Log.i("AVAPIs_dev", "截图成功....");
            return 0;
        }
        Log.i("AVAPIs_dev", "截图失败....");
        return result;
    }

    /**
     * 获取所有录像列表
     */
    public static int getAllVideoList(int iSession, int time) {
        int A_type = iSession;
        int B_typye = Command.IOTYPE_USER_IPCAM_RECORD_ALL_REQ;
        // getAllList returns 16 bytes but only the first 8 are sent: the start time and the fixed
        // 180 that follows it.
        byte[] pFreereqParam = getAllList(time);

        int result = AVAPIs.avSendIOCtrl(A_type, B_typye, pFreereqParam, 8);
        Log.i("AVAPIs_dev", "获取列表所有信息...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "获取列表所有信息成功...");
        } else {
            Log.i("AVAPIs_dev", "获取列表所有信息失败...");
            AvManager.generalError(result);
        }
        return result;
    }
    /**
     * 获取回放列表
     */
    public static int getVideoList(int iSession, String pickedDateTime, int time) {
        int A_type = iSession;
        int B_typye = Command.IOTYPE_USER_IPCAM_RECORD_LIST_REQ;
        // The 16-byte payload holds the day's start and end seconds from getbyte, or the time
        // value in place of the start when time is not 0, and all 16 bytes are sent.
        byte[] pFreereqParam = getbyte(pickedDateTime, time);
        int result = AVAPIs.avSendIOCtrl(A_type, B_typye, pFreereqParam, 16);
        Log.i("AVAPIs_dev", "获取回放列表...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "获取回放列表成功...");
        } else {
            Log.i("AVAPIs_dev", "获取回放列表失败...");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * 回放
     */

    public static int playBackStart(int iSession, int starttime, int endtime) {
        // Start fills bytes 0 to 3 and end fills 4 to 7, low byte first; for starttime 0x12345678
        // bytes 0 to 3 become 0x78, 0x56, 0x34, 0x12.
        byte[] sendParam = new byte[16];

        // |0~3 start_time |4~7 end_time |8 Reserved
        sendParam[0] = (byte) (starttime & 0xff);
        sendParam[1] = (byte) ((starttime & 0xff00) >> 8);
        sendParam[2] = (byte) ((starttime & 0xff0000) >> 16);
        // The arithmetic shift can leave sign bits in the upper part, but the byte cast keeps only
        // the low 8 bits, so negative values split correctly too.
        sendParam[3] = (byte) ((starttime & 0xff000000) >> 24);
        sendParam[4] = (byte) (endtime & 0xff);
        sendParam[5] = (byte) ((endtime & 0xff00) >> 8);
        sendParam[6] = (byte) ((endtime & 0xff0000) >> 16);
        sendParam[7] = (byte) ((endtime & 0xff000000) >> 24);
        // A new array is already zero, so this write changes nothing, and bytes 9 to 15 stay zero
        // as well.
        sendParam[8] = 0x00;

        int result = AVAPIs.avSendIOCtrl(iSession, Command.IOTYPE_USER_IPCAM_PLAYBACK_START, sendParam, 16);
        Log.i("AVAPIs_dev", "回放请求播放流...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "回放请求播放流成功...");
        } else {
            Log.i("AVAPIs_dev", "回放请求播放流失败...");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * 回放暂停
     */
    public static int playBackPause(int iSession) {
        // Pause, resume and stop each send an empty 8-byte payload; only the command code differs.
        int result = AVAPIs.avSendIOCtrl(iSession, Command.IOTYPE_USER_IPCAM_PLAYBACK_PAUSE, new byte[8], 8);
        Log.i("AVAPIs_dev", "回放请求暂停...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "回放请求暂停成功...");

        } else {

            Log.i("AVAPIs_dev", "回放请求暂停失败...");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * 回放重新开始
     */

    public static int playBackResume(int iSession) {

        int result = AVAPIs.avSendIOCtrl(iSession, Command.IOTYPE_USER_IPCAM_PLAYBACK_RESUME, new byte[8], 8);
        Log.i("AVAPIs_dev", "回放请求重新开始...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "回放请求重新开始成功...");
        } else {
            Log.i("AVAPIs_dev", "回放请求重新开始失败...");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * 配置 info
     *
     * @return
     */

    public static int The_configuration_information_to_send(int iSession, short state, byte right, byte flow) {
        int A_type = iSession;
        int B_typye = Command.IOTYPE_USER_IPCAM_SET_MD_INFO_REQ;
        // Builds the 260-byte payload with getbyt_configuration and sends all 260 bytes under the
        // SET_MD_INFO_REQ code.
        byte[] pFreereqParam = getbyt_configuration(state, right, flow);
        int result = AVAPIs.avSendIOCtrl(A_type, B_typye, pFreereqParam, 260);
        Log.i("AVAPIs_dev", "配置请求重新开始...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "配置请求重新开始成功...");
            return 0;
        } else {
            Log.i("AVAPIs_dev", "配置请求重新开始失败...");
            AvManager.generalError(result);
            return result;
        }
    }

    public static int configuration_information(int iSession, byte[] pFreereqParam, int len) {
        int A_type = iSession;
        int B_typye = Command.IOTYPE_USER_IPCAM_SET_MD_INFO_REQ;

        int result = AVAPIs.avSendIOCtrl(A_type, B_typye, pFreereqParam, len);
        // Reading pFreereqParam[0] for the log means the array must be non-null and hold at least
        // one byte, or this throws before the result is checked.
        Log.i("AVAPIs_dev", "配置请求重新开始..." + pFreereqParam[0]);
        if (result == 0) {
            Log.i("AVAPIs_dev", "配置请求重新开始成功...");
            return 0;
        } else {
            Log.i("AVAPIs_dev", "配置请求重新开始失败...");
            AvManager.generalError(result);
            return result;
        }
    }

    /**
     * Like configuration_information, but the caller picks the command code through type, so any
     * IO control can be sent with a prepared payload.
     */
    public static int avmanager_dev_update(int iSession, byte[] pFreereqParam, int type, int len) {
        int A_type = iSession;
        int B_typye = type;

        int result = AVAPIs.avSendIOCtrl(A_type, B_typye, pFreereqParam, len);
        // Same precondition: pFreereqParam needs at least one element because element 0 is logged.
        Log.i("AVAPIs_dev", "配置请求重新开始..." + pFreereqParam[0]);
        if (result == 0) {
            Log.i("AVAPIs_dev", "配置请求重新开始成功...");
            return 0;
        } else {
            Log.i("AVAPIs_dev", "配置请求重新开始失败...");
            AvManager.generalError(result);
            return result;
        }
    }

    /**
     * 获取配置 info
     *
     * @return
     */

    public static int obtain_configuration_information(int iSession, int type, int log) {
        int start = type;
        int end = log;
        // type fills bytes 0 to 3 and log fills 4 to 7, low byte first; type 2 and log 5 give 02
        // 00 00 00 05 00 00 00.
        final byte[] sendParam = {(byte) (start & 0xff),
                (byte) ((start & 0xff00) >> 8),
                (byte) ((start & 0xff0000) >> 16),
                (byte) ((start & 0xff000000) >> 24),
                (byte) (end & 0xff),
                (byte) ((end & 0xff00) >> 8),
                (byte) ((end & 0xff0000) >> 16),
                (byte) ((end & 0xff000000) >> 24)};
        // Each of the 8 bytes is logged as a signed decimal, so values above 127 show as
        // negatives.
        for (int i = 0; i < 8; i++) {
            Log.i("peizhishuju", sendParam[i] + "");
        }


        int result = AVAPIs.avSendIOCtrl(iSession, Command.IOTYPE_USER_IPCAM_GET_MD_INFO_REQ, sendParam, 8);
        Log.i("AVAPIs_dev", "获取配置请求重新开始...");
        if (result == 0) {
            Log.i("AVAPIs_dev", "获取配置请求重新开始成功...");
            return 0;
        } else {
            Log.i("AVAPIs_dev", "获取配置请求重新开始失败...");
            AvManager.generalError(result);
            return result;
        }
    }


    /**
     * 回放停止
     */
    public static int playBackStop(int iSession) {
        int result = AVAPIs.avSendIOCtrl(iSession, Command.IOTYPE_USER_IPCAM_PLAYBACK_STOP,
                new byte[8], 8);
        if (result == 0) {

            Log.i("AVAPIs_dev", "发送命令给 camera 停止发送 音频流---成功.");
        } else {
            Log.i("AVAPIs_dev", "发送命令给 camera 停止发送 音频流----失败.");
            AvManager.generalError(result);
        }
        return result;
    }

    /**
     * Parses y_start as MM/dd/yyyy HH:mm:ss in the device's default zone, formats that instant as
     * UTC text, then parses the text back with the same UTC formatter; the round trip gives back
     * the instant from the first parse, and any parse error returns null.
     */
    public static Date Local2UTC(String y_start) {
        SimpleDateFormat ss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        s.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sss = null;
        try {
            sss = s.format(ss.parse(y_start));
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        try {
            return s.parse(sss);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /** 时间转换 */


    public static byte[] getbyte(String pickTime, int page) {
        Integer st = 0;
        Integer et = 0;
        // Parsing uses the device's default time zone, so the seconds computed below depend on
        // that zone.
        SimpleDateFormat ss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            Date stt;
            Date edt;
            // pickTime must be non-null. Strings shorter than 11 characters are used whole as the
            // date; longer ones keep only their first 10 characters, so a date followed by a time
            // gives the same day span as the bare date.
            if (11 > pickTime.length()) {
                stt = ss.parse(pickTime + " " + "00:00:00");
                edt = ss.parse(pickTime + " " + "23:59:59");
            } else {
                stt = ss.parse(pickTime.substring(0, 10) + " " + "00:00:00");
                edt = ss.parse(pickTime.substring(0, 10) + " " + "23:59:59");
            }
            Log.i("getbytegetbytegetbyte", " dateleng " + pickTime.length() + " stattime= " + ss.format(stt) + " end= " + ss.format(edt));
            // getTime is in milliseconds, and cutting its decimal text to the first 10 digits
            // gives whole seconds when the value has 13 digits, e.g. 1600000000000 becomes
            // 1600000000. If the text has 10 digits or fewer, or is negative, st and et stay 0.
            String starT = stt.getTime() + "";
            if (starT.length() > 10 && starT.indexOf("-") == -1) {
                starT = starT.substring(0, 10);
                String edT = edt.getTime() + "";
                edT = edT.substring(0, 10);
                st = Integer.parseInt(starT);
                et = Integer.parseInt(edT);
            }


        } catch (ParseException e) {
            // A parse failure leaves both times at 0.
            e.printStackTrace();
        }


        // A nonzero page replaces the computed start, while the end stays the day's last second
        // (or 0).
        st = page == 0 ? st : page;
        // |0~3 start_time |4~7 end_time
        byte[] timeeson = new byte[16];
        // Start goes to bytes 0 to 3 and end to 4 to 7, low byte first; bytes 8 to 15 stay zero.
        timeeson[0] = (byte) (st & 0xff);
        timeeson[1] = (byte) ((st & 0xff00) >> 8);
        timeeson[2] = (byte) ((st & 0xff0000) >> 16);
        timeeson[3] = (byte) ((st & 0xff000000) >> 24);
        timeeson[4] = (byte) (et & 0xff);
        timeeson[5] = (byte) ((et & 0xff00) >> 8);
        timeeson[6] = (byte) ((et & 0xff0000) >> 16);
        timeeson[7] = (byte) ((et & 0xff000000) >> 24);

        return timeeson;

    }

    public static byte[] getAllList(int type) {
        Integer st = 0;
        SimpleDateFormat ss = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        try {
            Date stt;
            // The start is a fixed date at midnight in the default zone, converted to seconds by
            // taking the first 10 digits of its millisecond value.
            stt = ss.parse("01/01/2015" + " " + "00:00:00");
            String starT = stt.getTime() + "";

            st = Integer.parseInt(starT.substring(0, 10));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A nonzero type replaces that fixed start.
        st = type == 0 ? st : type;
        // |0~3 start_time |4~7 180
        byte[] timeeson = new byte[16];
        timeeson[0] = (byte) (st & 0xff);
        timeeson[1] = (byte) ((st & 0xff00) >> 8);
        timeeson[2] = (byte) ((st & 0xff0000) >> 16);
        timeeson[3] = (byte) ((st & 0xff000000) >> 24);
        // Bytes 4 to 7 hold 180 low byte first, which is 0xB4 followed by three zero bytes.
        timeeson[4] = (byte) (180 & 0xff);
        timeeson[5] = (byte) ((180 & 0xff00) >> 8);
        timeeson[6] = (byte) ((180 & 0xff0000) >> 16);
        timeeson[7] = (byte) ((180 & 0xff000000) >> 24);
        return timeeson;

    }

    public static byte[] getbyt_configuration(short state, byte right, byte flow) {
        // Layout: bytes 0 to 3 hold the int 1 low byte first, bytes 4 and 5 hold state low byte
        // first, byte 6 holds right, byte 7 holds flow, and bytes 8 to 259 stay zero.
        byte[] configuration = new byte[260];
        configuration[0] = (byte) 1;
        configuration[1] = (byte) 0;
        configuration[2] = (byte) 0;
        configuration[3] = (byte) 0;
        configuration[4] = (byte) (state >> 0);
        // The byte cast keeps the low 8 bits, so state 0x0102 gives byte 4 = 0x02 and byte 5 =
        // 0x01, and negative shorts split the same way.
        configuration[5] = (byte) (state >> 8);

        configuration[6] = right;
        configuration[7] = flow;

        // Logs all 260 bytes, one line each, as signed decimals.
        for (int i = 0; i < configuration.length; i++) {
            Log.i("peizhishuju", configuration[i] + "");
        }

        return configuration;

    }

    /**
     * Maps the negative codes avClientStart can throw on to text; any code not listed, including
     * non-negative ones, yields "other error".
     */
    public static String avIndexError(int avIndex) {
        String errorInfo = "other error";
        switch (avIndex) {
            case -20007:
                errorInfo = "The AV server has no response.";
                break;
            case -20016:
                errorInfo = "The timeout expires because remote site has no response.";
                break;
            case -20009:
                errorInfo = "The client fails in authentication due to incorrect view account or password";
                break;
            case -20002:
                errorInfo = "The number of AV channels has reached maximum";
                break;
            case -20000:
                errorInfo = "The IOTC session ID is incorrect or reuse of IOTC session ID and IOTC channel ID.";
                break;
            case -20011:
                errorInfo = "The timeout specified by nTimeout expires before AV start is performed completely";
                break;
            case -20010:
                errorInfo = "The IOTC session ID is not valid";
                break;
            case -20004:
                errorInfo = "Fails to create threads";
                break;
            case -20015:
                errorInfo = "The remote site already closes this IOTC session";
                break;
            case -20018:
                errorInfo = "Users stop this function with avClientExit() in another thread";
                break;
            case -20019:
                errorInfo = "AV module is not initialized yet";
                break;
            case -20023:
                errorInfo = "the AV module does not support Lite UID";
                break;
            default:
                break;
        }
        return errorInfo;
    }

}
