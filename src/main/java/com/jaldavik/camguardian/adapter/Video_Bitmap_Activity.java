package com.jaldavik.camguardian.adapter;

import android.graphics.Bitmap;

/**
 * Holder pairing a bitmap with its text. The constructor and setters store the references as
 * given.
 */
public class Video_Bitmap_Activity {
    private Bitmap bitmap;
    private String bit_text;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getBit_text() {
        return bit_text;
    }

    public void setBit_text(String bit_text) {
        this.bit_text = bit_text;
    }

    public Video_Bitmap_Activity(Bitmap bitmap, String bit_text) {
        this.bitmap = bitmap;
        this.bit_text = bit_text;
    }
}
