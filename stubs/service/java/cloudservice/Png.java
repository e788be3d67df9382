package cloudservice;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the stand-in for the app's cloud web service: writes the small PNG pictures it serves
 * (event images and thumbnails, the login captcha). Plain RGB PNG, no AWT needed.
 */
class Png {

    /** 3x5 digit shapes, one string of 15 bits (row by row) per digit. */
    private static final String[] DIGITS = {
        "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
        "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"};

    /** A picture of one colour with a solid rectangle of a second colour on it. */
    static byte[] shape(int w, int h, int bg, int fg) {
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                boolean in = x >= w / 4 && x < w * 3 / 4 && y >= h / 4 && y < h * 3 / 4;
                px[y * w + x] = in ? fg : bg;
            }
        }
        return encode(w, h, px);
    }

    /** Dark digits on a light background, as the captcha image. */
    static byte[] digits(String text) {
        int scale = 4, gap = 4;
        int w = text.length() * (3 * scale + gap) + gap, h = 5 * scale + 2 * gap;
        int[] px = new int[w * h];
        java.util.Arrays.fill(px, 0xF0F0D0);
        for (int i = 0; i < text.length(); i++) {
            String bits = DIGITS[text.charAt(i) - '0'];
            int left = gap + i * (3 * scale + gap);
            for (int b = 0; b < 15; b++) {
                if (bits.charAt(b) != '1') continue;
                for (int dy = 0; dy < scale; dy++)
                    for (int dx = 0; dx < scale; dx++)
                        px[(gap + (b / 3) * scale + dy) * w + left + (b % 3) * scale + dx] = 0x202060;
            }
        }
        return encode(w, h, px);
    }

    static byte[] encode(int w, int h, int[] rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    int c = rgb[y * w + x];
                    z.write(c >> 16 & 0xff);
                    z.write(c >> 8 & 0xff);
                    z.write(c & 0xff);
                }
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
