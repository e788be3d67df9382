// Stand-in for the TUTK IOTC SDK class (JNI over libIOTCAPIs): P2P sessions, here to the stand-in
// cameras described in the data file named by the system property camapp.cameras
// (default stubs/cameras.json, relative to the working directory).
package com.tutk.IOTC;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IOTCAPIs {

    static final Object LOCK = new Object();
    private static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    private static final int IOTC_ER_UNLICENSE = -10;
    private static final int IOTC_ER_NOT_INITIALIZED = -12;
    private static final int IOTC_ER_INVALID_SID = -14;

    private static boolean initialized;
    private static int nextSid;
    /** sid -> camera; a reserved sid maps to null until it connects. */
    static final Map<Integer, Cam> sessions = new HashMap<Integer, Cam>();
    /** The cameras by UID, read once; their settings live as long as the process. */
    private static Map<String, Cam> cams;

    public static void IOTC_Set_Max_Channel_Number(int max) {
        // Channel numbers are not limited here.
    }

    public static int IOTC_Initialize2(int udpPort) {
        synchronized (LOCK) {
            if (initialized) return IOTC_ER_ALREADY_INITIALIZED;
            cams();
            initialized = true;
            return 0;
        }
    }

    public static int IOTC_Initialize(int udpPort, String master1, String master2, String master3, String master4) {
        return IOTC_Initialize2(udpPort);
    }

    public static int IOTC_DeInitialize() {
        synchronized (LOCK) {
            for (Integer sid : new ArrayList<Integer>(sessions.keySet())) IOTC_Session_Close(sid);
            initialized = false;
            return 0;
        }
    }

    public static int IOTC_Get_SessionID() {
        synchronized (LOCK) {
            if (!initialized) return IOTC_ER_NOT_INITIALIZED;
            // Numbers are never reused, so a stale "sid-cid-ch" key of an old session matches nothing.
            int sid = nextSid++;
            sessions.put(sid, null);
            return sid;
        }
    }

    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (LOCK) {
            if (!initialized) return IOTC_ER_NOT_INITIALIZED;
            if (!sessions.containsKey(sid) || sessions.get(sid) != null) return IOTC_ER_INVALID_SID;
            Cam cam = uid == null ? null : cams().get(uid);
            if (cam == null) {
                sessions.remove(sid);
                return IOTC_ER_UNLICENSE;
            }
            sessions.put(sid, cam);
            return sid;
        }
    }

    public static void IOTC_Connect_Stop_BySID(int sid) {
        // Connecting finishes at once, so there is never a connect to stop.
    }

    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        synchronized (LOCK) {
            if (!initialized) return IOTC_ER_NOT_INITIALIZED;
            return sessions.get(sid) != null ? 0 : IOTC_ER_INVALID_SID;
        }
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (LOCK) {
            sessions.remove(sid);
            AVAPIs.stopSession(sid);
        }
    }

    /** Every stand-in camera is on the LAN; the answers are in after a short wait. */
    public static st_LanSearchInfo2[] IOTC_Lan_Search2(int[] count, int timeoutMs) {
        List<st_LanSearchInfo2> found = new ArrayList<st_LanSearchInfo2>();
        synchronized (LOCK) {
            if (!initialized) {
                count[0] = IOTC_ER_NOT_INITIALIZED;
                return null;
            }
            for (Cam cam : cams().values()) {
                st_LanSearchInfo2 info = new st_LanSearchInfo2();
                info.UID = cam.uid.getBytes();
                found.add(info);
            }
        }
        try {
            Thread.sleep(Math.max(0, Math.min(timeoutMs, 300)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        count[0] = found.size();
        return found.toArray(new st_LanSearchInfo2[0]);
    }

    static Cam camOf(int sid) {
        return sessions.get(sid);
    }

    private static Map<String, Cam> cams() {
        if (cams == null) {
            cams = new LinkedHashMap<String, Cam>();
            File f = new File(System.getProperty("camapp.cameras", "stubs/cameras.json"));
            try {
                byte[] b = new byte[(int) f.length()];
                FileInputStream in = new FileInputStream(f);
                try {
                    int n = 0;
                    while (n < b.length) n += Math.max(0, in.read(b, n, b.length - n));
                } finally {
                    in.close();
                }
                JSONArray list = new JSONObject(new String(b, "UTF-8")).getJSONArray("cameras");
                for (int i = 0; i < list.length(); i++) {
                    Cam cam = new Cam(list.getJSONObject(i));
                    cams.put(cam.uid, cam);
                }
            } catch (Exception e) {
                System.err.println("IOTCAPIs stand-in: cannot read cameras from " + f.getAbsolutePath() + ": " + e);
            }
        }
        return cams;
    }

    /** One stand-in camera: its data-file values plus the settings the app changes. */
    static class Cam {
        final String uid, user, password, devtype, upgradeTo;
        final int channels;
        final boolean busy, audio;
        final int[] main, sub;
        final byte[] motionEnable, motionSensitivity;
        /** per recording: channel, day offset from today, start second of day, duration, audio */
        final List<int[]> recordings = new ArrayList<int[]>();
        String version;
        /** polls of 0x2404 since 0x2402 was accepted; -1 = no upgrade running */
        int upgradeStep = -1;
        /** firmware download: 1 running, 0 done, -1 failed, -2 size not the one announced */
        volatile int fetched;
        /** ms the camera takes to answer an IO control (a slow link); 0 = at once */
        int answerMs;

        Cam(JSONObject o) throws Exception {
            uid = o.getString("uid");
            user = o.getString("user");
            password = o.getString("password");
            channels = o.optInt("channels", 1);
            devtype = o.getString("devtype");
            version = o.getString("version");
            upgradeTo = o.optString("upgradeTo", version);
            busy = o.optBoolean("busy");
            audio = o.optBoolean("audio");
            main = size(o.optJSONArray("main"));
            sub = size(o.optJSONArray("sub"));
            motionEnable = new byte[channels];
            motionSensitivity = new byte[channels];
            JSONArray motion = o.optJSONArray("motion");
            for (int i = 0; motion != null && i < motion.length() && i < channels; i++) {
                motionEnable[i] = (byte) motion.getJSONObject(i).optInt("enable");
                motionSensitivity[i] = (byte) motion.getJSONObject(i).optInt("sensitivity");
            }
            JSONArray recs = o.optJSONArray("recordings");
            for (int i = 0; recs != null && i < recs.length(); i++) {
                JSONObject r = recs.getJSONObject(i);
                // on "days" days from "day": "count" clips of "duration" s, one every "every" s from "start"
                for (int day = 0; day < r.optInt("days", 1); day++) {
                    for (int k = 0; k < r.optInt("count", 1); k++) {
                        recordings.add(new int[]{r.optInt("ch"), r.getInt("day") + day,
                                r.getInt("start") + k * r.optInt("every"), r.getInt("duration"), r.optInt("audio")});
                    }
                }
            }
        }

        /** Starts an upgrade: the camera downloads the firmware from url and checks it has size bytes. */
        void fetch(final String url, final int size) {
            upgradeStep = 0;
            fetched = 1;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                        java.io.InputStream in = c.getInputStream();
                        int n = 0;
                        for (int k; (k = in.read(new byte[8192])) > 0; ) n += k;
                        in.close();
                        fetched = n == size ? 0 : -2;
                    } catch (Exception e) {
                        fetched = -1;
                    }
                }
            }, "camera-firmware").start();
        }

        private static int[] size(JSONArray a) throws Exception {
            return a == null ? null : new int[]{a.getInt(0), a.getInt(1)};
        }

        /** The picture size of the asked stream (sub when sub is true), or of the one it has. */
        int[] stream(boolean wantSub) {
            if (wantSub && sub != null) return sub;
            return main != null ? main : sub;
        }

        /** Recordings of a channel that have started by now, as {start epoch s, duration, audio}, by start. */
        List<int[]> clips(int ch) {
            List<int[]> out = new ArrayList<int[]>();
            long now = System.currentTimeMillis() / 1000, today = midnight(now);
            for (int[] r : recordings) {
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(today * 1000);
                c.add(Calendar.DAY_OF_MONTH, r[1]);
                long start = c.getTimeInMillis() / 1000 + r[2];
                if (r[0] == ch && start <= now) out.add(new int[]{(int) start, r[3], r[4]});
            }
            Collections.sort(out, new Comparator<int[]>() {
                public int compare(int[] a, int[] b) {
                    return a[0] < b[0] ? -1 : a[0] == b[0] ? 0 : 1;
                }
            });
            return out;
        }

        /** Local midnight (epoch s) of the day holding epoch second sec. */
        static long midnight(long sec) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(sec * 1000);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis() / 1000;
        }
    }
}
