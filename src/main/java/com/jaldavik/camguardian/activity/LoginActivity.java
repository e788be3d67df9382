/*
 * Drives the sign-in and sign-up screen: it validates the typed fields, runs each network request
 * as an AbTaskPool task, and opens MainActivity on success. Each task's get() writes shared fields
 * such as result and token, and its update() then reads them and changes the views. A successful
 * reply carries a "data" field that is decrypted with the token fetched in the same task. The
 * login path stores the user id, name and, if chosen, the password in the "login.txt" shared
 * preferences, and checkLogin reads them back on the next start to log in again. After three
 * failed logins a captcha is required, and a shared Handler runs the runnables for decoder setup,
 * the email-code countdown and the step-by-step width swap of the login and sign-up buttons.
 */
package com.jaldavik.camguardian.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.Log_Record;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.FileHelper;
import com.jaldavik.camguardian.util.MD5;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.MyEditTextName;
import com.jaldavik.camguardian.view.MyEditTextPwd;
import com.jaldavik.camguardian.view.PanningView;
import com.jaldavik.jnidecoder.Decoder;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in init() as the click listener of most controls, so every tap goes through the
 * single onClick switch on the view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private MyEditTextName anvizid;
    private EditText loginVerifycode;
    private MyEditTextPwd anvizpwd;
    private CheckBox checkRemeber;
    private TextView forgetpwd; //看是登陆的前边的忘记密码点击事件
    private TextView textView_bottom; //右下角注册界面的使用条款点击下载页面
    /**
     * Task items are kept in fields only as the latest instance; each request method creates a
     * fresh item and listener before handing it to the pool.
     */
    private AbTaskItem loginCodeItem;
    private RelativeLayout relative, kaishi_button;
    private AbTaskItem loginItem, getCodeItem, verifycodeItem, registerItem;
    private MyEditTextName regUsername;
    //用于记录登陆失败次数不能大于三次，如果大于三次就需要输入验证码
    private int logincount = 0;
    private Button sendcode, button_in, button_up, button4_login, button5_signup;
    private EditText regEmail, verifycode;
    private String code;
    private MyEditTextPwd loginpwd, repeatpwd;
    private TextView regtitlecolor;
    /**
     * Shared between the login and register tasks: get() writes result and token, and update()
     * reads them; id and pwd are copied here so the anonymous listeners can read them later.
     */
    private String id, pwd, result, email, password, resultcode, token;
    private CheckBox check_agree;
    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    private LinearLayout lv_code, lv_view, lv_view_new;
    /**
     * Last interpolatedTime seen by MAnimation; comparing against it tells whether the animation
     * is moving forward or backward.
     */
    public float pre = 0.0F;
    private AnimationSet animationSet, animationSet1;
    private AccessToken accessToken;
    /**
     * Seconds left on the send-code countdown; changeTime counts it down from 60 and puts it back
     * to 60 once it falls below zero.
     */
    private int codetime = 60;
    private AbTaskPool pool;
    /**
     * is_translation is true while the sign-up panel (relative_new) is showing, which decides what
     * button4_login and button5_signup do; login_or_signup picks the direction of the width
     * animation; is_first makes the width gap be measured only once; is_can_Clickable locks panel
     * switching until changeTime1 finishes; is_Selected mirrors the remember-me box.
     */
    private boolean is_translation = false, login_or_signup = true, is_first = true, is_can_Clickable = true,
            is_Selected = false;
    private RelativeLayout relative_new;
    private Bitmap bitmap;
    private UserController userController;
    private ImageView img_code;
    private LinearLayout relativeLayout3;
    /**
     * Gap between the two buttons' widths, measured on the first panel switch; changeTime1 counts
     * poor_width down in steps of 25 and poor_width_old is used to restore it.
     */
    private int poor_width, poor_width_old;
    /**
     * Built during construction on the main thread, so every runnable posted here, even with a
     * zero delay, runs later on the UI looper.
     */
    Handler handler = new Handler();
    private View view;
    private ImageView image_aa,loadimg;
    private PanningView im;//加载动画
    private Matrix mMatrix;//加载动画
    private RelativeLayout loadview;//加载动画
    private ImageView image;//新版界面加载图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        MyApplication.getInstance().AddActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
        // Mode 0 is MODE_PRIVATE; the same preference file is read in checkLogin and written in
        // saveData and createAccount.
        preferences = getSharedPreferences("login.txt", 0);
        editor = preferences.edit();
        // init() must run first because checkLogin touches the views and may start loginToNet,
        // which needs the userController and accessToken created in init().
        init();
        getToken();
        checkLogin();
    }

    public void init() {
        anvizid = (MyEditTextName) findViewById(R.id.anvizid);
        loginVerifycode = (EditText) findViewById(R.id.loginVerifycode);
        anvizpwd = (MyEditTextPwd) findViewById(R.id.anvizpwd);
        checkRemeber = (CheckBox) findViewById(R.id.checkRemeber);
        forgetpwd = (TextView) findViewById(R.id.forgetpwd);
        // image_aa and image are both looked up by R.id.image, so they refer to the same view.
        image_aa = (ImageView) findViewById(R.id.image);
        view = findViewById(R.id.view);
        img_code = (ImageView) findViewById(R.id.img_code);
        image = (ImageView) findViewById(R.id.image);
        relative = (RelativeLayout) findViewById(R.id.relative);
        lv_code = (LinearLayout) findViewById(R.id.lv_code);
        lv_view = (LinearLayout) findViewById(R.id.lv_view);
        lv_view_new = (LinearLayout) findViewById(R.id.lv_view_new);
        relative_new = (RelativeLayout) findViewById(R.id.relative_new);
        regUsername = (MyEditTextName) findViewById(R.id.regUsername);
        regEmail = (EditText) findViewById(R.id.regEmail);
        verifycode = (EditText) findViewById(R.id.verifycode);
        regtitlecolor = (TextView) findViewById(R.id.regtitlecolor);
        loginpwd = (MyEditTextPwd) findViewById(R.id.loginpwd);
        repeatpwd = (MyEditTextPwd) findViewById(R.id.repeatpwd);
        check_agree = (CheckBox) findViewById(R.id.check_agree);
        sendcode = (Button) findViewById(R.id.sendcode);
        relativeLayout3 = (LinearLayout) findViewById(R.id.relativeLayout3);
        kaishi_button = (RelativeLayout) findViewById(R.id.kaishi_button);
        button_in = (Button) findViewById(R.id.button_in);
        button_up = (Button) findViewById(R.id.button_up);
        button4_login = (Button) findViewById(R.id.button4_login);
        button5_signup = (Button) findViewById(R.id.button5_signup);
        textView_bottom = (TextView) findViewById(R.id.textView_bottom);
        loadimg = (ImageView)findViewById(R.id.loadimg);
        loadview = (RelativeLayout)findViewById(R.id.re_loadview);
        // One shared pool instance runs every background task this screen starts.
        pool = AbTaskPool.getInstance();
        textView_bottom.setOnClickListener(this);
        checkRemeber.setOnClickListener(this);
        regtitlecolor.setOnClickListener(this);
        button_up.setOnClickListener(this);
        button_in.setOnClickListener(this);
        button4_login.setOnClickListener(this);
        button5_signup.setOnClickListener(this);
        forgetpwd.setOnClickListener(this);
        userController = new UserController(this);
        accessToken = new AccessToken(this);
        im = (PanningView)findViewById(R.id.im);
        im.startPanning();

        anvizid.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Posting with zero delay lets onCreate finish before Decoder.init runs; if init throws,
        // toMain closes the activity.
        handler.postDelayed(toMain, 0);
    }

    public void register(View view) {
        // Opens RegisterActivity on top of this screen without finishing it.
        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
    }

    public void forgetpwd() {
        startActivity(new Intent(LoginActivity.this, ForgetActivity.class));
    }

    //登录
    public void login() {
        // Ignores a second tap that arrives too soon after the previous one.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        String userName = anvizid.getText().toString().trim();
        String userPwd = anvizpwd.getText().toString().trim();
        // AppConfig.id and pwd are set before validation, so they hold whatever was typed even
        // when the checks below reject it.
        AppConfig.id = userName;
        AppConfig.pwd = userPwd;
        Log.i("shuaxi", "result-----登陆 检查用户输入信息-------log" + AppConfig.id);
        // trim() has already run, so input that is only spaces counts as empty here.
        if (userName == null || userName.equals("")) {
            MessageBox.Instance(this).ShowToast(getResources().getString(R.string.userNameNotEmpty));
            return;
        }
        if (userPwd == null || userPwd.equals("")) {
            MessageBox.Instance(this).ShowToast(getResources().getString(R.string.passwordNotEmpty));
            return;
        }
        // Once logincount reaches 3, for example after three rejected replies in loginToNet, every
        // further attempt needs a non-empty captcha and goes through loginWithCode.
        if (logincount >= 3) {
            String vcode = loginVerifycode.getText().toString().trim();
            if (vcode == null || vcode.equals("")) {
                MessageBox.Instance(LoginActivity.this).ShowToast(getResources().getString(R.string.VerifycodeNotEmpty));
                return;
            }
            loginWithCode();
        } else {
            loginToNet();
        }

    }


    //获取验证码
    public void getCode() {
        // The loading overlay stays up until update() hides it, even when no image comes back.
        showview();
        getCodeItem = new AbTaskItem();
        getCodeItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // The captcha image is requested for this device's id, the same id getLoginJson
                // sends as clientid when a code is present.
                bitmap = userController.get_vcode(CommonUtils.getDeviceId(LoginActivity.this));
            }

            @Override
            public void update() {
                super.update();
                hideview();
                // A null bitmap leaves the previous captcha image in place.
                if (bitmap != null) {
                    img_code.setImageBitmap(bitmap);
                }
            }
        };
        pool.execute(getCodeItem);
    }


    //登陆--联网
    public void loginToNet() {
        showview();
        // Copied into fields because the listener reads them after this method has returned.
        id = anvizid.getText().toString().trim();
        pwd = anvizpwd.getText().toString().trim();
        loginItem = new AbTaskItem();
        loginItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // An empty vcode makes getLoginJson leave out both vcode and clientid.
                result = userController.userLogin(getLoginJson(id, pwd, ""));
                Log.i("dengru", "result------------log" + result);
                // The token is read after the login call and is the key used to decrypt the
                // reply's data field.
                token = accessToken.getToken();
            }

            @SuppressWarnings("unused")
            @Override
            public void update() {
                super.update();
                // The HTTP outcome is checked first; the JSON body is parsed only when it
                // succeeded.
                if (HttpResponseStatus.httpSucess()) {
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("code");
                            // The success branch does not hide the overlay itself; saveData hides
                            // it once the preferences have been committed.
                            if (status == RespCode.SUCCESS) {
                                AppConfig.id = id;
                                AppConfig.pwd = pwd;
                                // The decrypted text must be JSON with userid, space_total, space
                                // and type, or saveData throws.
                                String result = SecretHelper.decrypt(json.getString("data"), token);
                                Log.i("dengru", "result------------log" + result);
                                saveData(result, id, pwd);
                            } else {
                                hideview();
                                // Counts rejected logins; on the third the captcha row and its
                                // divider are shown and the first image is fetched.
                                logincount++;
                                if (logincount >= 3) {
                                    view.setVisibility(View.VISIBLE);
                                    lv_code.setVisibility(View.VISIBLE);
                                    getCode();
                                }
                                RespCode.showMsg(LoginActivity.this, status);
                            }
                        } catch (JSONException e) {
                            hideview();
                            e.printStackTrace();
                        }
                    }
                } else {
                    hideview();
                    HttpResponseStatus.ShowMessage(LoginActivity.this);
                }
            }
        };
        pool.execute(loginItem);
    }

    //登陆
    public void loginWithCode() {
        // Same flow as loginToNet, but it sends the captcha and, when rejected, fetches a fresh
        // image instead of counting the failure.
        showview();
        id = anvizid.getText().toString().trim();
        pwd = anvizpwd.getText().toString().trim();
        // Read on the UI thread and captured as final so the listener can use it later.
        final String code = loginVerifycode.getText().toString().trim();
        loginCodeItem = new AbTaskItem();
        loginCodeItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // A non-empty code makes getLoginJson add vcode and the device clientid.
                result = userController.login_with_vcode(getLoginJson(id, pwd, code));
                token = accessToken.getToken();
            }

            @SuppressWarnings("unused")
            @Override
            public void update() {
                super.update();
                if (HttpResponseStatus.httpSucess()) {
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("code");
                            if (status == RespCode.SUCCESS) {
                                AppConfig.id = id;
                                AppConfig.pwd = pwd;
                                String result = SecretHelper.decrypt(json.getString("data"), token);
                                saveData(result, id, pwd);
                            } else {
                                // logincount is not reset here, so later attempts stay on the
                                // captcha path.
                                hideview();
                                getCode();
                                RespCode.showMsg(LoginActivity.this, status);
                            }
                        } catch (JSONException e) {
                            hideview();
                            e.printStackTrace();
                        }
                    }
                } else {
                    hideview();
                    HttpResponseStatus.ShowMessage(LoginActivity.this);
                }
            }
        };
        pool.execute(loginCodeItem);
    }

    public void getToken() {
        getTokenItem = new AbTaskItem();
        getTokenItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // The returned token is ignored here; each login and register task calls
                // getToken() again itself.
                accessToken.getToken();
            }
        };
        pool.execute(getTokenItem);

    }

    /**
     * Holds the task started by getToken().
     */
    private AbTaskItem getTokenItem;

    public void saveData(String result, String id, String pwd) throws JSONException {
        // Every key below is required; getInt and getString throw JSONException if a key is
        // missing, and the caller handles it.
        JSONObject json = new JSONObject(result);
        int userid = json.getInt("userid");
        AppConfig.userid = json.getInt("userid");
        Log.i("dengru", "空间容量计算" + json.toString());
        // Both space values are stripped of "MB" and spaces before parsing; a value that still
        // isn't a number throws NumberFormatException.
        AppConfig.t1 = int_float(json.getString("space_total"));
        AppConfig.t2 = nterspace_calculate(json.getString("space_total"), json.getString("space"));
        AppConfig.cloud_tye = json.getString("type");
        // With no stored user the default is -1, so the first login, or a login as a different
        // user, deletes userinfo.txt.
        if (userid != preferences.getInt("userid", -1)) {
            FileHelper.deleteFile(LoginActivity.this, "userinfo.txt");
        }
        editor.putInt("userid", userid);
        // The name comes from the field set in loginToNet or loginWithCode, which holds the same
        // text as the id parameter.
        editor.putString("name", this.id);// 用户名和密码以防令牌超时用此信息登录
        // The password is written only when remember-me is selected; otherwise only the flag is
        // cleared.
        if (is_Selected) {
            editor.putString("pwd", pwd);// 用户名和密码以防令牌超时用此信息登录
            editor.putBoolean("isremeber", true);
        } else {
            editor.putBoolean("isremeber", false);
        }
        // The activity moves to MainActivity only if the commit succeeds; it is finished first so
        // Back does not return to the login screen.
        if (editor.commit()) {
            finish();
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            hideview();
            Log_Record.httpSucess(LoginActivity.this);
            Log_Record.httpSucess("登入成功");
        }
        Log.i("onRestart_baidu", "------------删除原来的数据---------------------------------------");
    }


    /**
     * Returns total minus used from strings such as "1024 MB" and "200MB", which gives 1024.0 -
     * 200.0 = 824.0 as a float.
     */
    public float nterspace_calculate(String s1, String s2) {
        double total = Double.parseDouble(s1.replace("MB", "").replace(" ", ""));
        double used = Double.parseDouble(s2.replace("MB", "").replace(" ", ""));
        Log.i("dengru", "空间容量计算)" + total + used);
        return (float) (total - used);
    }

    /**
     * Parses the value as a float and casts it, which truncates toward zero: "1024.7 MB" becomes
     * 1024.
     */
    public int int_float(String s) {
        return (int) Float.parseFloat(s.replace("MB", "").replace(" ", ""));
    }

    public void checkLogin() {
        // With no saved flag, remember-me defaults to off.
        boolean isremeber = preferences.getBoolean("isremeber", false);
        if (isremeber) {
            is_Selected = isremeber;
            checkRemeber.setButtonDrawable(R.drawable.rem_true);
        } else {
            is_Selected = isremeber;
            checkRemeber.setButtonDrawable(R.drawable.rem_false);
        }
        if (isremeber) {
            // A remembered user skips the start buttons and goes straight to the filled-in login
            // panel.
            kaishi_button.setVisibility(View.GONE);
            relative.setVisibility(View.VISIBLE);
            relativeLayout3.setVisibility(View.VISIBLE);
            String name = preferences.getString("name", "");
            String pwd = preferences.getString("pwd", "");
            Log.i("dengru", "空间容量计算");
            AppConfig.id = name;
            AppConfig.pwd = pwd;
            anvizid.setText(name);
            anvizpwd.setText(pwd);
            // Auto-login runs only when this flag is already true on entry; it is set to true
            // after every call, so a later checkLogin in the same process logs in again.
            if (AppConfig.is_houtai_chongxin_dengru) {
                handler.postDelayed(changeTime_login, 0);
            }
        }
        AppConfig.is_houtai_chongxin_dengru = true;
    }

    /**
     * Builds {"params":{"email":…,"pwd":md5}} and adds vcode and clientid only for a non-empty
     * vcode; vcode must not be null.
     */
    public String getLoginJson(String email, String pwd, String vcode) {
        JSONObject json = new JSONObject();
        JSONObject json_params = new JSONObject();
        try {
            json.put("email", email);
            json.put("pwd", MD5.Md5(pwd));
            // loginToNet passes "", so the captcha fields go into the request only on the captcha
            // path.
            if (!vcode.equals("")) {
                json.put("vcode", vcode);
                json.put("clientid", CommonUtils.getDeviceId(this));
            }
            json_params.put("params", json);
            return json_params.toString();
        } catch (JSONException e) {
            // Any JSON error yields an empty request body instead of throwing.
            return "";
        }
    }

    public void hideview() {
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }
    //显示出loadview并且开始转圈动画
    public void showview() {
        // requestFocus moves focus onto the overlay while a request is running.
        loadview.setVisibility(View.VISIBLE);
        loadview.requestFocus();
        // The linear interpolator makes the loaded animation run at a constant speed.
        Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.druaction);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);//插值器
        if (operatingAnim != null) {
            loadimg.startAnimation(operatingAnim);
        }
    }

    /**
     * Compresses the launcher icon to PNG, round-trips the bytes through Base64 (flag 0 is
     * DEFAULT), then decodes them back into a bitmap and shows it in image_aa.
     */
    public void setClockw(){
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_launcher);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bytes = baos.toByteArray();//字节数组
        String byte2hex = Base64.encodeToString(bytes, 0);
        byte[] aa = Base64.decode(byte2hex,Base64.DEFAULT);
        Bitmap bb = BitmapFactory.decodeByteArray(aa, 0,aa.length);
        for (int i = 0;i<bytes.length;i++){

        }
        image_aa.setImageBitmap(bb);
    }

    /**
     * Builds an MAnimation lasting 7800 ms with the REVERSE repeat mode.
     */
    private Animation getAnimation() {
        MAnimation ma = new MAnimation();
        ma.setDuration(7800);
        ma.setRepeatMode(Animation.REVERSE);
        return ma;
    }

    /**
     * Shifts mMatrix step by step as the animation time advances; the translation adds up across
     * frames because postTranslate applies on top of the current matrix.
     */
    public class MAnimation extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            System.out.println(interpolatedTime);
            // Rising time means the animation is moving forward: at 0.5 after 0.4 the matrix moves
            // 4 px left, and falling time moves it right by the same rule.
            if (pre < interpolatedTime) {
                pre = interpolatedTime;
                mMatrix.postTranslate(-interpolatedTime * 8.0f, 0);
            } else {
                pre = interpolatedTime;
                mMatrix.postTranslate(interpolatedTime * 8.0f, 0);
            }
            im.setImageMatrix(mMatrix);
            im.invalidate();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // While the sign-up panel is showing, this button switches back to the login panel;
            // otherwise it submits the login.
            case R.id.button4_login:
                if (is_translation) {
                    if (is_can_Clickable) {
                        if (is_first) {
                            // The width gap is measured on the first switch only, once the buttons
                            // have been laid out.
                            poor_width = Math.abs(button5_signup.getWidth() - button4_login.getWidth());
                            poor_width_old = poor_width;
                            is_first = false;
                        }
                        // false makes login_animation widen the login button and narrow the
                        // sign-up button.
                        login_or_signup = false;
                        handler.postDelayed(changeTime1, 0);
                        // Starting at -1 self-width, the panel slides in from the left over 300
                        // ms.
                        make_translation_animationSet(-1.0f, 0.0f, 0.0f, 0.0f, 300);
                        relative_new.setVisibility(View.GONE);
                        relative.setVisibility(View.VISIBLE);
                        relative.setAnimation(animationSet);
                        is_translation = false;
                        // Further panel switches stay blocked until changeTime1 sets
                        // is_can_Clickable back to true.
                        is_can_Clickable = false;
                    }
                } else {
                    login();
                }
                break;
            // Leaves the start buttons and slides the login panel in from the left.
            case R.id.button_in:
                make_translation_animationSet(-1.0f, 0.0f, 0.0f, 0.0f, 300);
                kaishi_button.setVisibility(View.GONE);
                relative.setVisibility(View.VISIBLE);
                relativeLayout3.setVisibility(View.VISIBLE);
                relative.setAnimation(animationSet);
                break;

            // Mirror of the login button: switches to the sign-up panel when the login panel is
            // showing, otherwise submits the registration.
            case R.id.button5_signup:
                if (!is_translation) {
                    if (is_can_Clickable) {
                        if (is_first) {
                            poor_width = Math.abs(button5_signup.getWidth() - button4_login.getWidth());
                            poor_width_old = poor_width;
                            is_first = false;
                        }
                        login_or_signup = true;
                        handler.postDelayed(changeTime1, 0);
                        make_translation_animationSet(1.0f, 0.0f, 0.0f, 0.0f, 300);
                        relative.setVisibility(View.GONE);
                        relative_new.setVisibility(View.VISIBLE);
                        relative_new.setAnimation(animationSet);
                        is_translation = true;
                        is_can_Clickable = false;
                    }
                } else {
                    regCreateccount();
                }
                break;
            // Goes from the start buttons straight to sign-up; changeTime2 swaps the two button
            // widths in a single step instead of animating them.
            case R.id.button_up:
                is_translation = true;
                make_translation_animationSet(1.0f, 0.0f, 0.0f, 0.0f, 300);
                relativeLayout3.setVisibility(View.VISIBLE);
                kaishi_button.setVisibility(View.GONE);
                relative_new.setVisibility(View.VISIBLE);
                relative_new.setAnimation(animationSet);
                handler.postDelayed(changeTime2, 0);
                break;
            case R.id.forgetpwd:
                forgetpwd();
                break;
            // Only toggles the flag and the icon; the choice is saved by saveData on the next
            // successful login.
            case R.id.checkRemeber:
                if (is_Selected) {
                    is_Selected = false;
                    checkRemeber.setButtonDrawable(R.drawable.rem_false);
                    Log.i("regCreateccount", "呈现渐渐缩放效果-----false-------- ");
                } else {
                    is_Selected = true;
                    checkRemeber.setButtonDrawable(R.drawable.rem_true);
                    Log.i("regCreateccount", "呈现渐渐缩放效果-----true-------- ");
                }
                break;
            // Opens a fixed web page in an external app through ACTION_VIEW.
            case R.id.textView_bottom:
                Uri uri = Uri.parse("http://www.company.example");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            case R.id.regtitlecolor:
                //跳转到使用条款界面
                startActivity(new Intent(LoginActivity.this, Web_terms_appears.class));
                break;
            default:
                break;
        }
    }

    //入场动画
    public void make_translation_animationSet(float x1, float x2, float y1, float y2, int time) {
        // Offsets are fractions of the view's own size, so x1 = -1 starts the view one full width
        // to the left; the result is stored in animationSet, so callers must build it before
        // calling setAnimation.
        animationSet = new AnimationSet(true);
        TranslateAnimation moveAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, x1, Animation.RELATIVE_TO_SELF, x2,
                Animation.RELATIVE_TO_SELF, y1, Animation.RELATIVE_TO_SELF, y2);
        moveAnimation.setDuration(time);
        animationSet.addAnimation(moveAnimation);
    }

    //获取验证码
    public void getVerifycode(View v) {
        // After trim, an empty email or one that fails isValidEmail stops here with a toast and no
        // request.
        final String email = regEmail.getText().toString().trim();
        if (email == null || email.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.emailNotEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!CommonUtils.isValidEmail(email)) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.emailNotcorrect), Toast.LENGTH_SHORT).show();
            return;
        }
        verifycodeItem = new AbTaskItem();
        verifycodeItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                // The request body is {"params":{"email":…}} from getCodeJson.
                resultcode = userController.get_emailcode(getCodeJson(email));
            }

            @Override
            public void update() {
                if (HttpResponseStatus.httpSucess()) {
                    if (resultcode != null && !resultcode.equals("")) {
                        try {
                            JSONObject json = new JSONObject(resultcode);
                            int status = json.getInt("code");
                            if (status == RespCode.SUCCESS) {
                                MessageBox.Instance(LoginActivity.this)
                                        .ShowToast(getResources().getString(R.string.access_email_success));
                                // The button stays disabled until changeTime finishes counting
                                // down or createAccount resets it.
                                sendcode.setEnabled(false);
                                handler.post(changeTime);
                            } else {
                                RespCode.showMsg(LoginActivity.this, status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    HttpResponseStatus.ShowMessage(LoginActivity.this);
                }
            }
        };
        pool.execute(verifycodeItem);
    }

    /**
     * Ticks about once a second: it shows 60, 59 … 0, and after showing 0 codetime becomes -1,
     * which resets it to 60, re-enables the button and restores its label, so there are 61 ticks
     * in all.
     */
    Runnable changeTime = new Runnable() {

        @Override
        public void run() {
            sendcode.setText(codetime + "");
            codetime--;
            if (codetime < 0) {
                codetime = 60;
                sendcode.setEnabled(true);
                sendcode.setText(getResources().getString(R.string.getcode));
            } else {
                handler.postDelayed(changeTime, 1000);
            }
        }
    };

    /**
     * Wraps the email as {"params":{"email":…}}, or returns "" if JSON building fails.
     */
    public String getCodeJson(String email) {
        JSONObject json = new JSONObject();
        JSONObject json_params = new JSONObject();
        try {
            json.put("email", email);
            json_params.put("params", json);
            return json_params.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Validates the sign-up form in a fixed order and stops at the first failure with a toast; the
     * values are kept in fields for createAccount.
     */
    public void regCreateccount() {
        email = regEmail.getText().toString().trim();
        code = verifycode.getText().toString().trim();
        password = loginpwd.getText().toString().trim();
        String repeatpassword = repeatpwd.getText().toString().trim();
        // The length is counted after trim, so passwords of 6 to 16 characters pass.
        if (password.length() < 6 || password.length() > 16) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.format_pwd), Toast.LENGTH_SHORT).show();
            return;
        }
        if (email == null || email.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.emailNotEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (code == null || code.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.VerifycodeNotEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (password == null || password.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.passwordNotEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (repeatpassword == null || repeatpassword.equals("")) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.repeatPasswordNotEmpty), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!check_agree.isChecked()) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.checkIsAgree), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!password.equals(repeatpassword)) {
            Toast.makeText(LoginActivity.this, getResources().getString(R.string.pwdAndrepeatNotSame), Toast.LENGTH_SHORT).show();
            return;
        }
        // The double-tap guard runs only after every check has passed.
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        createAccount();
    }

    /**
     * Sends the registration and, on success, stores the new user id and email, then opens
     * MainActivity.
     */
    public void createAccount() {
        showview();
        registerItem = new AbTaskItem();
        registerItem.listener = new AbTaskListener() {

            @Override
            public void get() {
                super.get();
                // getRegJson sends the MD5 of the password, not the typed text.
                result = userController.register(getRegJson(email, code, password));
                token = accessToken.getToken();
            }

            @Override
            public void update() {
                super.update();
                // The countdown is stopped and the send-code button reset before the reply is
                // looked at, whatever the outcome.
                handler.removeCallbacks(changeTime);
                sendcode.setEnabled(true);
                sendcode.setText(getResources().getString(R.string.getcode));
                if (HttpResponseStatus.httpSucess()) {
                    hideview();
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("code");
                            if (status == RespCode.SUCCESS) {
                                // The data field is decrypted with the token fetched in get() and
                                // must hold userid and email.
                                String jsonString = SecretHelper.decrypt(json.getString("data"), token);

                                JSONObject data = new JSONObject(jsonString);
                                int userId = data.getInt("userid");
                                // The single-argument URLDecoder.decode uses the platform default
                                // charset.
                                String email = URLDecoder.decode(data.getString("email"));

                                // Writes "userId@email" through FileHelper and removes any
                                // userinfo.txt left by an earlier user.
                                FileHelper.writeFileData(LoginActivity.this, "login.txt", userId + "@" + email);
                                FileHelper.deleteFile(LoginActivity.this, "userinfo.txt");

                                // These locals shadow the fields but open the same "login.txt"
                                // preferences; no password or remember flag is written here.
                                SharedPreferences preferences = getSharedPreferences("login.txt", 0);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("userid", userId);
                                editor.putString("name", email);// 用户名和密码以防令牌超时用此信息登录
                                // The toast and navigation happen only if the commit succeeds.
                                if (editor.commit()) {
                                    MessageBox.Instance(LoginActivity.this)
                                            .ShowToast(getResources().getString(R.string.The_success_of_the_registration));
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    LoginActivity.this.finish();
                                }

                            } else {
                                RespCode.showMsg(LoginActivity.this, status);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    hideview();
                    HttpResponseStatus.ShowMessage(LoginActivity.this);
                }
            }

        };
        pool.execute(registerItem);
    }

    /**
     * Builds {"params":{"email","vcode","pwd"}} with the password MD5-hashed, or returns "" on a
     * JSON error.
     */
    public String getRegJson(String email, String code, String pwd) {
        JSONObject json = new JSONObject();
        JSONObject json_params = new JSONObject();
        try {
            json.put("email", email);
            json.put("vcode", code);
            json.put("pwd", MD5.Md5(pwd));
            json_params.put("params", json);
            return json_params.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Repeats with zero delay until poor_width goes negative; with a gap of 60 it runs at 35, 10
     * and -15, so login_animation moves 25 px three times (75 px) before the gap is restored and
     * clicks unlock.
     */
    Runnable changeTime1 = new Runnable() {

        @Override
        public void run() {
            // The step is subtracted before login_animation runs, so the step that ends the loop
            // still moves the buttons.
            poor_width = poor_width - 25;
            login_animation();
            if (poor_width < 0) {
                poor_width = poor_width_old;
                is_can_Clickable = true;
                Log.i("regCreateccount", "呈现渐渐缩放效果------------- " + button4_login.getWidth() + "----" + button5_signup.getWidth());
            } else {
                handler.postDelayed(changeTime1, 0);
            }
        }
    };

    /**
     * Started from checkLogin when the saved name and password are set to log in automatically.
     */
    Runnable changeTime_login = new Runnable() {

        @Override
        public void run() {
            loginToNet();
        }
    };

    /**
     * Gives each button the other's current width in a single layout pass.
     */
    Runnable changeTime2 = new Runnable() {

        @Override
        public void run() {
            LinearLayout.LayoutParams margin1, margin2;
            margin1 = (LinearLayout.LayoutParams) button4_login.getLayoutParams();
            margin2 = (LinearLayout.LayoutParams) button5_signup.getLayoutParams();
            margin1.width = button5_signup.getWidth();
            margin2.width = button4_login.getWidth();
            button4_login.setLayoutParams(margin1);
            button5_signup.setLayoutParams(margin2);
        }
    };

    /**
     * Moves 25 px of width from one button to the other, so the two widths together stay the same.
     */
    public void login_animation() {
        LinearLayout.LayoutParams margin1, margin2;
        margin1 = (LinearLayout.LayoutParams) button4_login.getLayoutParams();
        margin2 = (LinearLayout.LayoutParams) button5_signup.getLayoutParams();
        // false widens the login button and true widens the sign-up button, as set by the onClick
        // branches.
        if (!login_or_signup) {
            margin1.width = button4_login.getWidth() + 25;
            margin2.width = button5_signup.getWidth() - 25;
        } else {
            margin1.width = button4_login.getWidth() - 25;
            margin2.width = button5_signup.getWidth() + 25;
        }
        button4_login.setLayoutParams(margin1);
        button5_signup.setLayoutParams(margin2);
    }

    Runnable toMain = new Runnable() {

        @Override
        public void run() {
            try {
                // Any exception from the native decoder's init closes this activity.
                Decoder.init(LoginActivity.this);
            } catch (Exception e) {
                finish();
            }
        }
    };
}
