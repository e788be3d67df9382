// Stand-in for the TUTK AV SDK class (JNI over libAVAPIs): AV channels to the stand-in cameras of
// IOTCAPIs. The camera side answers the IO controls the app sends and, after a start, sends
// frames whose payload is a plain picture: "I420", uint16 LE width, uint16 LE height, then the
// I420 planes. Frames are paced (one per FRAME_MS); reads never block past their timeout. A
// playback picture also shows its recording second (int32 LE at the start of the second luma row),
// as a camera's time overlay does.
package com.tutk.IOTC;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    private static final int AV_ER_INVALID_ARG = -20000;
    private static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    private static final int AV_ER_SERV_NO_RESPONSE = -20007;
    private static final int AV_ER_WRONG_VIEWACCorPWD = -20009;
    private static final int AV_ER_INVALID_SID = -20010;
    private static final int AV_ER_TIMEOUT = -20011;
    private static final int AV_ER_DATA_NOREADY = -20012;
    private static final int AV_ER_NOT_INITIALIZED = -20019;
    static final int FRAME_MS = 40, AUDIO_MS = 40, AUDIO_BYTES = 320;
    private static final int LIVE = 1, PLAYBACK = 2;

    private static final Object LOCK = IOTCAPIs.LOCK;
    private static boolean initialized;
    private static int nextIndex;
    private static final Map<Integer, Client> clients = new HashMap<Integer, Client>();

    public static int avInitialize(int maxChannels) {
        synchronized (LOCK) {
            initialized = true;
            return maxChannels;
        }
    }

    public static int avDeInitialize() {
        synchronized (LOCK) {
            clients.clear();
            initialized = false;
            LOCK.notifyAll();
            return 0;
        }
    }

    /** Logs in to the camera's AV server on IOTC channel cid*3+ch: ch 0 live, 1 playback, 2 other. */
    public static int avClientStart2(int sid, String user, String pwd, int timeoutSec, int[] servType,
                                     int iotcChannel, int[] resend) {
        // timeoutSec is ignored, and the answer comes at once, unlike the TUTK SDK's
        // avClientStart2, which waits for the device's reply up to that many seconds; servType and
        // resend always come back as 0 here.
        synchronized (LOCK) {
            if (!initialized) return AV_ER_NOT_INITIALIZED;
            IOTCAPIs.Cam cam = IOTCAPIs.camOf(sid);
            if (cam == null) return AV_ER_INVALID_SID;
            if (iotcChannel < 0 || iotcChannel / 3 >= cam.channels) return AV_ER_TIMEOUT;
            if (cam.busy) return AV_ER_SERV_NO_RESPONSE;
            if (!cam.user.equals(user) || !cam.password.equals(pwd)) return AV_ER_WRONG_VIEWACCorPWD;
            if (servType != null && servType.length > 0) servType[0] = 0;
            if (resend != null && resend.length > 0) resend[0] = 0;
            int index = nextIndex++;
            clients.put(index, new Client(sid, cam, iotcChannel / 3));
            return index;
        }
    }

    public static void avClientStop(int avIndex) {
        synchronized (LOCK) {
            clients.remove(avIndex);
            LOCK.notifyAll();
        }
    }

    public static void avClientExit(int sid, int iotcChannel) {
        // avClientStart2 answers at once, so there is never a start to abort.
    }

    static void stopSession(int sid) {
        for (Integer i : new ArrayList<Integer>(clients.keySet())) {
            if (clients.get(i).sid == sid) clients.remove(i);
        }
        LOCK.notifyAll();
    }

    public static int avSendIOCtrl(int avIndex, int ioType, byte[] data, int len) {
        synchronized (LOCK) {
            Client c = clients.get(avIndex);
            if (c == null) return avIndex < 0 ? AV_ER_INVALID_ARG : AV_ER_INVALID_SID;
            if (data == null || len < 0 || len > data.length) return AV_ER_INVALID_ARG;
            c.request(ioType, Arrays.copyOf(data, len));
            LOCK.notifyAll();
            return 0;
        }
    }

    /** Returns the next reply's length and type, or AV_ER_TIMEOUT when none came within timeoutMs. */
    public static int avRecvIOCtrl(int avIndex, int[] ioType, byte[] buf, int bufLen, int timeoutMs) {
        synchronized (LOCK) {
            long deadline = System.currentTimeMillis() + Math.max(0, timeoutMs);
            while (true) {
                Client c = clients.get(avIndex);
                if (c == null) return avIndex < 0 ? AV_ER_INVALID_ARG : AV_ER_INVALID_SID;
                if (!c.replies.isEmpty() && (Long) c.replies.peek()[2] <= System.currentTimeMillis()) {
                    Object[] r = c.replies.poll();
                    byte[] d = (byte[]) r[1];
                    int n = Math.min(d.length, Math.min(bufLen, buf.length));
                    System.arraycopy(d, 0, buf, 0, n);
                    ioType[0] = (Integer) r[0];
                    return n;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return AV_ER_TIMEOUT;
                if (!c.replies.isEmpty()) left = Math.max(1, Math.min(left, (Long) c.replies.peek()[2] - System.currentTimeMillis()));
                try {
                    LOCK.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return AV_ER_TIMEOUT;
                }
            }
        }
    }

    /**
     * Hands over the next video frame when it is due, else AV_ER_DATA_NOREADY. frameInfo: [2] 1 =
     * I-frame, [3] channel, [5..6] frame number LE (1 after each start, 1..65535), [12..15] timestamp
     * in ms LE (advances by FRAME_MS per frame on this AV channel).
     */
    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMax, int[] actualSize, int[] expectedSize,
                                       byte[] frameInfo, int infoMax, int[] actualInfoSize, int[] frameIdx) {
        // Frames here are never lost or cut short, so unlike the TUTK SDK this never returns
        // AV_ER_LOSED_THIS_FRAME or AV_ER_INCOMPLETE_FRAME, only the errors below or the frame
        // length.
        synchronized (LOCK) {
            Client c = clients.get(avIndex);
            if (c == null) return avIndex < 0 ? AV_ER_INVALID_ARG : AV_ER_INVALID_SID;
            long now = System.currentTimeMillis();
            if (c.mode == 0 || c.paused || now < c.nextDue) return AV_ER_DATA_NOREADY;
            long seed = c.sent;
            if (c.mode == PLAYBACK) {
                while (c.clip < c.clips.size() && c.posMs >= (c.clips.get(c.clip)[0] + (long) c.clips.get(c.clip)[1]) * 1000) c.clip++;
                if (c.clip >= c.clips.size() || c.posMs / 1000 > c.endSec) return AV_ER_DATA_NOREADY;
                c.posMs = Math.max(c.posMs, c.clips.get(c.clip)[0] * 1000L);
                seed = c.posMs / FRAME_MS;
                c.posMs += FRAME_MS;
            }
            c.sent++;
            c.frameNo = c.frameNo >= 65535 ? 1 : c.frameNo + 1;
            c.nextDue = Math.max(c.nextDue, now - FRAME_MS) + FRAME_MS;
            byte[] frame = picture(c.size[0], c.size[1], seed, c.cid, c.size == c.cam.sub);
            if (c.mode == PLAYBACK) putInt(frame, 8 + c.size[0], (int) (seed * FRAME_MS / 1000));
            header(frameInfo, infoMax, (c.frameNo - 1) % 25 == 0 ? 1 : 0, c.cid, c.frameNo, c.clock);
            c.clock += FRAME_MS;
            if (actualInfoSize != null && actualInfoSize.length > 0) actualInfoSize[0] = 16;
            if (expectedSize != null && expectedSize.length > 0) expectedSize[0] = frame.length;
            if (frameIdx != null && frameIdx.length > 0) frameIdx[0] = c.frameNo;
            if (frame.length > Math.min(bufMax, buf.length)) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
            System.arraycopy(frame, 0, buf, 0, frame.length);
            actualSize[0] = frame.length;
            return frame.length;
        }
    }

    /** Number of audio frames waiting (the camera sends one per AUDIO_MS while audio is on). */
    public static int avCheckAudioBuf(int avIndex) {
        synchronized (LOCK) {
            Client c = clients.get(avIndex);
            if (c == null) return avIndex < 0 ? AV_ER_INVALID_ARG : AV_ER_INVALID_SID;
            if (!c.audioOn) return 0;
            long due = (System.currentTimeMillis() - c.audioStart) / AUDIO_MS;
            if (due - c.audioRead > 30) c.audioRead = due - 30;
            return (int) (due - c.audioRead);
        }
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMax, byte[] frameInfo, int infoMax, int[] frameIdx) {
        synchronized (LOCK) {
            int waiting = avCheckAudioBuf(avIndex);
            if (waiting < 0) return waiting;
            if (waiting == 0) return AV_ER_DATA_NOREADY;
            Client c = clients.get(avIndex);
            int n = Math.min(AUDIO_BYTES, Math.min(bufMax, buf.length));
            for (int i = 0; i < n; i++) buf[i] = (byte) ((i + c.audioRead) * 8);
            header(frameInfo, infoMax, 0, c.cid, (int) (c.audioRead % 65535) + 1, (int) (c.audioRead * AUDIO_MS));
            c.audioRead++;
            if (frameIdx != null && frameIdx.length > 0) frameIdx[0] = (int) c.audioRead;
            return n;
        }
    }

    public static void avClientCleanVideoBuf(int avIndex) {
        synchronized (LOCK) {
            Client c = clients.get(avIndex);
            // The TUTK SDK drops the video frames buffered for this channel; here a due time
            // already in the past only moves up to now, so the next frame is still handed over at
            // once.
            if (c != null) c.nextDue = Math.max(c.nextDue, System.currentTimeMillis());
        }
    }

    public static void avClientCleanAudioBuf(int avIndex) {
        synchronized (LOCK) {
            Client c = clients.get(avIndex);
            if (c != null) c.audioRead = (System.currentTimeMillis() - c.audioStart) / AUDIO_MS;
        }
    }

    private static void header(byte[] info, int infoMax, int flags, int cid, int number, int timestamp) {
        if (info == null) return;
        byte[] h = new byte[16];
        h[2] = (byte) flags;
        h[3] = (byte) cid;
        h[4] = 1;
        h[5] = (byte) number;
        h[6] = (byte) (number >> 8);
        putInt(h, 12, timestamp);
        System.arraycopy(h, 0, info, 0, Math.min(16, Math.min(infoMax, info.length)));
    }

    /** A w x h picture whose luma pattern moves with seed; chroma tells channel and stream apart. */
    private static byte[] picture(int w, int h, long seed, int cid, boolean sub) {
        byte[] p = new byte[8 + w * h * 3 / 2];
        p[0] = 'I';
        p[1] = '4';
        p[2] = '2';
        p[3] = '0';
        p[4] = (byte) w;
        p[5] = (byte) (w >> 8);
        p[6] = (byte) h;
        p[7] = (byte) (h >> 8);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) p[8 + y * w + x] = (byte) (x * 3 + y * 2 + seed * 5);
        }
        int u = 8 + w * h;
        Arrays.fill(p, u, u + w * h / 4, (byte) (64 + 40 * cid));
        Arrays.fill(p, u + w * h / 4, p.length, (byte) (sub ? 96 : 160));
        return p;
    }

    private static int getInt(byte[] d, int at) {
        if (d.length < at + 4) return 0;
        return (d[at] & 0xff) | (d[at + 1] & 0xff) << 8 | (d[at + 2] & 0xff) << 16 | (d[at + 3] & 0xff) << 24;
    }

    private static void putInt(byte[] d, int at, int v) {
        d[at] = (byte) v;
        d[at + 1] = (byte) (v >> 8);
        d[at + 2] = (byte) (v >> 16);
        d[at + 3] = (byte) (v >> 24);
    }

    /** One AV channel and the camera's side of it. */
    private static class Client {
        final int sid, cid;
        final IOTCAPIs.Cam cam;
        final ArrayDeque<Object[]> replies = new ArrayDeque<Object[]>();
        int mode, frameNo, clock, clip;
        boolean paused, audioOn;
        int[] size;
        long sent, nextDue, posMs, endSec, audioStart, audioRead;
        List<int[]> clips;

        Client(int sid, IOTCAPIs.Cam cam, int cid) {
            this.sid = sid;
            this.cam = cam;
            this.cid = cid;
        }

        void reply(int type, byte[] data) {
            replies.add(new Object[]{type, data, System.currentTimeMillis() + cam.answerMs});
        }

        void start(int mode, int[] size) {
            this.mode = mode;
            this.size = size;
            frameNo = 0;
            paused = false;
            nextDue = System.currentTimeMillis();
        }

        void request(int type, byte[] d) {
            switch (type) {
                case 0x2001: { // video start: int32 1 = sub stream, 0 = main stream
                    int[] s = cam.stream(getInt(d, 0) == 1);
                    if (mode != LIVE || size != s) start(LIVE, s);
                    break;
                }
                case 0x2002:
                    if (mode == LIVE) mode = 0;
                    break;
                case 0x2003:
                    audioOn = cam.audio;
                    audioStart = System.currentTimeMillis();
                    audioRead = 0;
                    break;
                case 0x2004:
                    audioOn = false;
                    break;
                case 0x2020: { // set motion: int32 count, then {uint16 ch (1-based), enable, sensitivity}
                    int result = 0;
                    for (int i = 0; i < getInt(d, 0) && 8 + 4 * i <= d.length; i++) {
                        int ch = (d[4 + 4 * i] & 0xff) | (d[5 + 4 * i] & 0xff) << 8;
                        if (ch < 1 || ch > cam.channels) {
                            result = -1;
                            continue;
                        }
                        cam.motionEnable[ch - 1] = d[6 + 4 * i];
                        cam.motionSensitivity[ch - 1] = d[7 + 4 * i];
                    }
                    byte[] r = new byte[4];
                    putInt(r, 0, result);
                    reply(0x2021, r);
                    break;
                }
                case 0x2022: { // get motion: int32 first, int32 last (1-based) -> 4 bytes per channel
                    int first = Math.max(1, getInt(d, 0)), last = Math.min(cam.channels, getInt(d, 4));
                    byte[] r = new byte[4 * Math.max(0, last - first + 1)];
                    for (int ch = first; ch <= last; ch++) {
                        int at = 4 * (ch - first);
                        r[at] = (byte) ch;
                        r[at + 1] = (byte) (ch >> 8);
                        r[at + 2] = cam.motionEnable[ch - 1];
                        r[at + 3] = cam.motionSensitivity[ch - 1];
                    }
                    reply(0x2023, r);
                    break;
                }
                case 0x2100: { // clips starting in [start, end]: total, count here, <= 50 x {start, dur, 0, audio}
                    long from = getInt(d, 0) & 0xffffffffL, to = getInt(d, 4) & 0xffffffffL;
                    List<int[]> hit = new ArrayList<int[]>();
                    for (int[] k : cam.clips(cid)) if (k[0] >= from && k[0] <= to) hit.add(k);
                    int n = Math.min(50, hit.size());
                    byte[] r = new byte[8 + 16 * n];
                    putInt(r, 0, hit.size());
                    putInt(r, 4, n);
                    for (int i = 0; i < n; i++) {
                        putInt(r, 8 + 16 * i, hit.get(i)[0]);
                        putInt(r, 12 + 16 * i, hit.get(i)[1]);
                        putInt(r, 20 + 16 * i, hit.get(i)[2]);
                    }
                    reply(0x2101, r);
                    break;
                }
                case 0x2102: { // clips per day: first day with clips from start's day, n, n x count
                    long day = IOTCAPIs.Cam.midnight(getInt(d, 0) & 0xffffffffL);
                    List<int[]> clips = new ArrayList<int[]>();
                    for (int[] k : cam.clips(cid)) if (k[0] >= day) clips.add(k);
                    SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                    if (!clips.isEmpty()) day = IOTCAPIs.Cam.midnight(clips.get(0)[0]);
                    List<Integer> counts = new ArrayList<Integer>();
                    while (!clips.isEmpty() && counts.size() < 180
                            && day + counts.size() * 86400L <= clips.get(clips.size() - 1)[0]) {
                        String label = f.format(new Date((day + counts.size() * 86400L) * 1000));
                        int n = 0;
                        for (int[] k : clips) if (f.format(new Date(k[0] * 1000L)).equals(label)) n++;
                        counts.add(n);
                    }
                    byte[] r = new byte[8 + 4 * counts.size()];
                    putInt(r, 0, (int) day);
                    putInt(r, 4, counts.size());
                    for (int i = 0; i < counts.size(); i++) putInt(r, 8 + 4 * i, counts.get(i));
                    reply(0x2103, r);
                    break;
                }
                case 0x2200: // playback from the asked second: int32 start, int32 end (epoch s)
                    clips = cam.clips(cid);
                    clip = 0;
                    posMs = (getInt(d, 0) & 0xffffffffL) * 1000;
                    endSec = getInt(d, 4) & 0xffffffffL;
                    start(PLAYBACK, cam.stream(false));
                    break;
                case 0x2201:
                    if (mode == PLAYBACK) mode = 0;
                    break;
                case 0x2202:
                    paused = true;
                    break;
                case 0x2203:
                    paused = false;
                    nextDue = Math.max(nextDue, System.currentTimeMillis());
                    break;
                case 0x2400: { // devtype in [0..31], version in [32..63]
                    byte[] r = new byte[64];
                    byte[] t = cam.devtype.getBytes(), v = cam.version.getBytes();
                    System.arraycopy(t, 0, r, 0, Math.min(32, t.length));
                    System.arraycopy(v, 0, r, 32, Math.min(32, v.length));
                    reply(0x2401, r);
                    break;
                }
                case 0x2402: { // upgrade: URL (<= 256 bytes, zero-padded), int32 size at 256 -> int32 BE 0 / -1
                    boolean ok = d.length >= 260 && d[0] != 0 && getInt(d, 256) > 0
                            && (cam.upgradeStep < 0 || cam.upgradeStep >= 4);
                    if (ok) cam.fetch(new String(d, 0, 256).trim(), getInt(d, 256));
                    reply(0x2403, ok ? new byte[4] : new byte[]{-1, -1, -1, -1});
                    break;
                }
                case 0x2404: { // progress: int32 stage (0 download, 1 flash), int32 value
                    byte[] r = new byte[8];
                    if (cam.upgradeStep < 0) {
                        putInt(r, 4, -1);
                    } else if (cam.upgradeStep == 1 && cam.fetched != 0) { // download still running (50) or failed
                        putInt(r, 4, cam.fetched > 0 ? 50 : cam.fetched);
                        if (cam.fetched < 0) cam.upgradeStep = -1;
                    } else {
                        cam.upgradeStep = Math.min(4, cam.upgradeStep + 1);
                        putInt(r, 0, cam.upgradeStep > 2 ? 1 : 0);
                        putInt(r, 4, cam.upgradeStep % 2 == 1 ? 50 : 100);
                        if (cam.upgradeStep == 4) cam.version = cam.upgradeTo;
                    }
                    reply(0x2405, r);
                    break;
                }
                default:
                    break;
            }
        }
    }
}
