package com.jaldavik.camguardian.manage;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.jaldavik.camguardian.TestApp;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.activity.MainActivity;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.bll.DeviceController;
import com.jaldavik.camguardian.model.DeviceModel;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.ThreadManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What the device-management tests share. */
final class Manage {

    /** The stand-in camera that the service has on no account. */
    static final String FREE = "KKKK7777LLLL8888MMMM";
    static final String FRONT = "AAAA1111BBBB2222CCCC";
    static final String NVR = "GGGG5555HHHH6666JJJJ";

    private Manage() {
    }

    /** Lets the next guarded tap through (CommonUtils ignores taps within a second of the last one). */
    static void tap(View v) {
        allowTap();
        v.performClick();
    }

    static void allowTap() {
        TestApp.allowClick();
    }

    /** Logs in, initialises the SDK and opens the device list until it holds rows that are connected or busy. */
    static MainActivity mainWithCameras() {
        Intent intent = TestApp.login();
        new ThreadManager().iotcInit();
        return main(intent);
    }

    static MainActivity main(Intent intent) {
        MainActivity main = TestApp.mainWithRows(intent);
        TestApp.waitFor("connections", () -> {
            for (DeviceModel m : AppConfig.list) if (m.getConnecting() == 0) return false;
            return true;
        });
        return main;
    }

    static DeviceModel row(String uuid, int cid) {
        for (DeviceModel m : AppConfig.list) if (m.getUuid().equals(uuid) && m.getCid() == cid) return m;
        return null;
    }

    /** The view of row position in the device list. */
    static View rowView(MainActivity main, int position) {
        ListView lv = (ListView) main.findViewById(R.id.device_list);
        int index = position + lv.getHeaderViewsCount();
        return lv.getAdapter().getView(index, null, lv);
    }

    /** Takes a camera off the demo account again (the service keeps its state for the whole run). */
    static int unbind(String uuid) {
        try {
            String r = new DeviceController(RuntimeEnvironment.getApplication()).deviceUnbind(new JSONObject()
                    .put("params", new JSONObject().put("userid", 10001).put("uuid", uuid).put("user", "").put("pwd", ""))
                    .toString());
            return new JSONObject(r).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    /** The name the service keeps for a channel of the demo account. */
    static String serviceName(String uuid, int cid) throws Exception {
        DeviceController c = new DeviceController(RuntimeEnvironment.getApplication());
        String r = c.getDevice_cid_List(new JSONObject().put("params", new JSONObject().put("userid", 10001)).toString());
        for (DeviceModel m : c.getData(r)) if (m.getUuid().equals(uuid) && m.getCid() == cid) return m.getName();
        return null;
    }

    /** Puts a camera on the demo account without the screens; returns the service's code. */
    static int bind(String uuid) {
        try {
            String r = new DeviceController(RuntimeEnvironment.getApplication()).bind(new JSONObject()
                    .put("params", new JSONObject().put("userid", 10001).put("uuid", uuid).put("user", "").put("pwd", "").put("name", "IPC"))
                    .toString());
            return new JSONObject(r).getInt("code");
        } catch (Exception e) {
            return -1;
        }
    }

    /** Sends one IO control to a camera over a session of the test's own and returns the reply. */
    static byte[] ioctl(String uid, int type, byte[] payload) {
        int sid = IOTCAPIs.IOTC_Connect_ByUID_Parallel(uid, IOTCAPIs.IOTC_Get_SessionID());
        int av = AVAPIs.avClientStart2(sid, "admin", uid.equals(NVR) ? "888888" : "123456", 5, new int[1], 0, new int[1]);
        AVAPIs.avSendIOCtrl(av, type, payload, payload.length);
        byte[] r = new byte[1024];
        int n = AVAPIs.avRecvIOCtrl(av, new int[1], r, r.length, 2000);
        IOTCAPIs.IOTC_Session_Close(sid);
        return java.util.Arrays.copyOf(r, Math.max(0, n));
    }

    /** The firmware version the camera reports (0x2400). */
    static String cameraVersion(String uid) {
        return new String(ioctl(uid, 0x2400, new byte[8]), 32, 32).trim();
    }

    /** {enable, sensitivity} of channel ch (1-based) as the camera reports it (0x2022). */
    static int[] motion(String uid, int ch) {
        byte[] r = ioctl(uid, 0x2022, new byte[] {(byte) ch, 0, 0, 0, (byte) ch, 0, 0, 0});
        return new int[] {r[2] & 0xff, r[3] & 0xff};
    }

    /** Sets channel ch (1-based) on the camera (0x2020). */
    static void setMotion(String uid, int ch, int enable, int sensitivity) {
        byte[] d = new byte[260];
        d[0] = 1;
        d[4] = (byte) ch;
        d[6] = (byte) enable;
        d[7] = (byte) sensitivity;
        ioctl(uid, 0x2020, d);
    }

    /** Puts camera AAAA back on its first firmware with no upgrade running (camera state lasts the whole run). */
    static void resetFirmware() {
        Object cam = ((java.util.Map<?, ?>) get(IOTCAPIs.class, null, "cams")).get(FRONT);
        set(cam.getClass(), cam, "version", "V1.0.3");
        set(cam.getClass(), cam, "upgradeStep", -1);
    }

    static Object get(Class<?> c, Object o, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class<?> c, Object o, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
