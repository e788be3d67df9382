/*
 * EditText whose three constructors each install the same input filter, which rejects inserted
 * text when stringFilter leaves nothing of it and otherwise accepts it as typed.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyEditTextName extends EditText {
    public MyEditTextName(Context context) {
        super(context);
        // setFilters replaces the whole filter array, so filters set earlier by the superclass
        // constructor are not kept. Returning null accepts source unchanged; an empty source, as
        // on a deletion, returns "", which still lets the deletion through.
        this.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = stringFilter(source.toString());
                if (s.equals("")) {
                    return "";
                }
                return null;
            }
        }});
    }

    public MyEditTextName(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = stringFilter(source.toString());
                if (s.equals("")) {
                    return "";
                }
                return null;
            }
        }});
    }

    public MyEditTextName(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String s = stringFilter(source.toString());
                if (s.equals("")) {
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * The ^ anchors the match at the start, so only a first character outside letters, digits, the
     * CJK range and the listed punctuation is removed. Traced: "#" gives "", so it is rejected;
     * "#a" gives "a", so all of "#a" is accepted; " " trims to "", so a typed space is rejected.
     */
    public  String stringFilter(String str) {
        String regEx = "^[^a-zA-Z0-9\u4E00-\u9FA5-@._]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
