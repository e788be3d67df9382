/*
 * EditText that admits inserted text only when stringFilter does not reduce it to nothing;
 * stringFilter removes a leading character other than an ASCII letter or digit and then trims.
 * Each of the three constructors installs the same filter after calling its superclass
 * constructor.
 */
package com.jaldavik.camguardian.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//在XML中使用自定义View要注意，如果这个View 是在Android命名空间之外，那么View的完整名称需要写出来。
//<com.yourcompany.package.MyEdittext .../>
public class MyEditTextPwd extends EditText{
    public MyEditTextPwd(Context context) {
        super(context);
        // Returning null keeps the inserted text exactly as typed, so the filtered string only
        // decides between keeping and rejecting it. setFilters replaces any filter array set
        // before it.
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

    public MyEditTextPwd(Context context, AttributeSet attrs) {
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

    public MyEditTextPwd(Context context, AttributeSet attrs, int defStyle) {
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
     * Only the first character can be removed because of ^: "!" gives "" and is rejected, "!1"
     * gives "1" and is accepted whole, and the empty source of a deletion gives "", so the
     * deletion proceeds. The pattern is compiled anew on each call.
     */
    public  String stringFilter(String str) {
        String regEx = "^[^a-zA-Z0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }
}
