/*
 * Plain bean that a screen fills to pair a Bitmap with a caption, a date caption and an int.
 * Nothing here reads the values, so they hold only what callers set.
 */
package com.jaldavik.camguardian.activity;

import android.graphics.Bitmap;

/**
 * Holder pairing a bitmap with its text. The constructor and setters store the references as
 * given.
 */
public class Bitmap_Activity {
    private Bitmap bitmap;
    private String bit_text;
    private String bit_date_text;
    private int num;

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

    public String getBit_date_text() {
        return bit_date_text;
    }

    public void setBit_date_text(String bit_date_text) {
        this.bit_date_text = bit_date_text;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Bitmap_Activity() {
    }

    /**
     * Sets only the bitmap and the caption. The date caption stays null and num stays 0 until
     * their setters run.
     */
    public Bitmap_Activity(Bitmap bitmap, String bit_text) {
        this.bitmap = bitmap;
        this.bit_text = bit_text;
    }
}
