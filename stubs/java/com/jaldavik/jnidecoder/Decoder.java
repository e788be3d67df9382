// Stand-in for the app's JNI video decoder/recorder/snapshotter (libjnidecoder). The stand-in
// cameras (com.tutk.IOTC.AVAPIs) send each frame as a plain picture ("I420", uint16 LE width,
// uint16 LE height, I420 planes), so decoding hands that picture on unchanged. Snapshots are real
// PNG files; a recording is the fed frames written one after another.
package com.jaldavik.jnidecoder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class Decoder {

    private static final Object LOCK = new Object();
    private static int nextIndex = 1;
    private static final Map<Integer, Engine> engines = new HashMap<Integer, Engine>();

    private static class Engine {
        boolean running, fresh;
        byte[] picture;
        int width, height;
        OutputStream record;
    }

    public static int init(Object context) {
        synchronized (LOCK) {
            engines.put(nextIndex, new Engine());
            return nextIndex++;
        }
    }

    public static void openDataSourceWithLiveStream(int idx) {
        // Engines always take pushed frames.
    }

    /** Takes one frame; returns its length when it holds a picture, else 0. */
    public static int whiteVideo(int idx, byte[] data, int len, int timestamp, int frameNo, int isIFrame) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e == null) return -1;
            if (data == null || len < 8 || len > data.length || data[0] != 'I' || data[1] != '4' || data[2] != '2' || data[3] != '0') return 0;
            int w = (data[4] & 0xff) | (data[5] & 0xff) << 8, h = (data[6] & 0xff) | (data[7] & 0xff) << 8;
            int size = w * h * 3 / 2;
            if (size == 0 || len < 8 + size) return 0;
            e.picture = new byte[size];
            System.arraycopy(data, 8, e.picture, 0, size);
            e.width = w;
            e.height = h;
            e.fresh = true;
            if (e.record != null) {
                try {
                    e.record.write(data, 0, 8 + size);
                } catch (IOException ex) {
                    closeRecord(e);
                }
            }
            LOCK.notifyAll();
            return len;
        }
    }

    /** Returns 1 and the newest picture (I420) when one came since the last call; waits up to 40 ms for it. */
    public static int getPicture(int idx, byte[] out, int[] w, int[] h, int flag) {
        synchronized (LOCK) {
            long deadline = System.currentTimeMillis() + 40;
            Engine e;
            while ((e = engines.get(idx)) != null && !(e.running && e.fresh)) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return 0;
                try {
                    LOCK.wait(left);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
            }
            if (e == null || out.length < e.picture.length) return 0;
            e.fresh = false;
            System.arraycopy(e.picture, 0, out, 0, e.picture.length);
            w[0] = e.width;
            h[0] = e.height;
            if (w.length > 1) w[1] = e.width;
            if (h.length > 1) h[1] = e.height;
            return 1;
        }
    }

    public static void start(int idx) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e != null) e.running = true;
        }
    }

    public static void pause(int idx) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e != null) e.running = false;
        }
    }

    public static void stop(int idx) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e != null) {
                e.running = false;
                e.fresh = false;
            }
        }
    }

    public static void deInit(int idx) {
        synchronized (LOCK) {
            Engine e = engines.remove(idx);
            if (e != null) closeRecord(e);
            LOCK.notifyAll();
        }
    }

    /** Writes the current picture to path as an RGB PNG; 0 = written, -1 = no picture or I/O error. */
    public static int snapshot(int idx, String path) {
        byte[] yuv;
        int w, h;
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e == null || e.picture == null) return -1;
            yuv = e.picture;
            w = e.width;
            h = e.height;
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = (yuv[y * w + x] & 0xff) - 16;
                    int uv = (y / 2) * (w / 2) + x / 2;
                    int d = (yuv[w * h + uv] & 0xff) - 128, f = (yuv[w * h + w * h / 4 + uv] & 0xff) - 128;
                    z.write(clip((298 * c + 409 * f + 128) >> 8));
                    z.write(clip((298 * c - 100 * d - 208 * f + 128) >> 8));
                    z.write(clip((298 * c + 516 * d + 128) >> 8));
                }
            }
            z.close();
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            DataOutputStream png = new DataOutputStream(new FileOutputStream(path));
            try {
                png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
                chunk(png, "IHDR", ihdr.toByteArray());
                chunk(png, "IDAT", raw.toByteArray());
                chunk(png, "IEND", new byte[0]);
            } finally {
                png.close();
            }
            return 0;
        } catch (IOException ex) {
            return -1;
        }
    }

    /** Writes every frame fed from now on to path until stopRecord; 0 = started, -1 = cannot open. */
    public static int startRecord(int idx, String path) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e == null) return -1;
            closeRecord(e);
            try {
                e.record = new FileOutputStream(path);
                return 0;
            } catch (IOException ex) {
                return -1;
            }
        }
    }

    public static int stopRecord(int idx) {
        synchronized (LOCK) {
            Engine e = engines.get(idx);
            if (e == null || e.record == null) return -1;
            closeRecord(e);
            return 0;
        }
    }

    private static void closeRecord(Engine e) {
        try {
            if (e.record != null) e.record.close();
        } catch (IOException ex) {
            // nothing more to write
        }
        e.record = null;
    }

    private static int clip(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
