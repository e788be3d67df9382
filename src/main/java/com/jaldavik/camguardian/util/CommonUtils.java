/*
 * Small static helpers: click throttling by time since the last accepted event, a device
 * identifier built from network and telephony identifiers, and an email format check.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Time of the last accepted event, shared by isFastDoubleClick and isonRefresh, so an accepted
     * call to either one restarts the window for both.
     */
    private static long lastClickTime;




    /**
     * 防止用户在短时间内点击多次 造成多次提交
     */
    public  static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: after a click accepted at 0 ms, a click at 600 ms is rejected and does not move
        // lastClickTime, so a click at 1100 ms is accepted. A difference of 0 or a negative one
        // counts as accepted.
        if ( 0 < timeD && timeD < 1000 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    public  static boolean isonRefresh() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < 2000 ) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
    /**
     * 根据Mac Address、IMEI 以及 SIM卡序列号 生成身份标识---DeviceId
     */
    public static String getDeviceId(Context context) {
        StringBuilder deviceId = new StringBuilder();
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        String mac = wifi.getConnectionInfo().getMacAddress();
        if (mac != null && !mac.equals("")) {
            deviceId.append(mac);
        }
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = phone.getDeviceId();
        if (imei != null && !imei.equals("")) {
            deviceId.append(imei);
        }
        String simSerial = phone.getSimSerialNumber();
        if (simSerial!= null &&!simSerial.equals("")) {
            deviceId.append(simSerial);
        }
        // Returns the non-empty parts concatenated in order, or an empty string when none are
        // available.
        return deviceId.toString();
    }

    public static boolean isValidEmail(String email)
{
String regex = "^[A-Za-z0-9]([\\w\\._]*[a-zA-Z0-9])?@([A-Za-z0-9-_]+\\.)+([A-Za-z]{2,4})";
Pattern p = Pattern.compile(regex); Matcher m = p.matcher(email);
return m.matches();
}


}
