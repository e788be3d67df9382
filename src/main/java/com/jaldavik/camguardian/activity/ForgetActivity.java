/*
 * Two-step password recovery by email. getVerifycode() asks the server to send a code to the
 * entered address and, on success, starts a 60-second countdown on the resend button.
 * retrievePwd() sends the address and the typed code for checking, and on success opens
 * ResetPwdActivity with the address. Both requests run on AbTaskPool, with the vcode and result
 * fields carrying each reply from get() to update(). The countdown is the changeTime Runnable on
 * one Handler sharing codetime, and every path that ends a check or leaves the screen removes its
 * pending callbacks.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends MyActivity {
    private EditText name,email,verifycode;
    private UserController controller;
    private AbTaskPool pool;
    private AbTaskItem checkcodeItems;
    private AbTaskItem getcodeItem;
    /**
     * Holds the raw JSON reply to the code request, which is parsed for its "code" field, not the
     * verification code itself.
     */
    private String vcode;
    private String result;
    private RelativeLayout loadview;
    private ImageView loadimg;
    private Button sendcode;
    /**
     * Seconds left on the resend button; set back to 60 before each countdown and when one ends.
     */
    private int codetime=60;
    /**
     * Created with no arguments, so it is bound to the looper of the thread that constructs the
     * activity; changeTime therefore runs where the button may be changed.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_pwd);
        MyApplication.getInstance().AddActivity(this);
        init();
    }
    private void init(){
        name=(EditText)findViewById(R.id.name);
        email=(EditText)findViewById(R.id.email);
        verifycode=(EditText)findViewById(R.id.verifycode);
        sendcode=(Button)findViewById(R.id.sendcode);
        loadimg=(ImageView)findViewById(R.id.loadimg);
        loadview=(RelativeLayout)findViewById(R.id.re_loadview);
        controller=new UserController(this);
        pool=AbTaskPool.getInstance();
    }
    /**
     * Checks run in order: empty email, then email format, and each failure shows a toast and
     * stops. The name is read and passed on, but getCodeJson does not include it.
     */
    public void getVerifycode(View v){
        final String str_email=email.getText().toString().trim();
        final String str_name=name.getText().toString().trim();
        if (str_email==null||str_email.equals("")){
            Toast.makeText(this,getResources().getString(R.string.emailNotEmpty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!CommonUtils.isValidEmail(str_email)){
            Toast.makeText(this,getResources().getString(R.string.emailNotcorrect),Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh task item per tap, so a new listener never alters one already queued.
        getcodeItem=new AbTaskItem();
        getcodeItem.listener=new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                vcode=controller.get_emailcode_reset(getCodeJson(str_email,str_name));
            }

            @Override
            public void update() {
                super.update();
                if(HttpResponseStatus.httpSucess()){
                    // An empty reply leaves the button enabled and starts no countdown.
                    if (vcode==null||vcode.equals("")){
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(vcode);
                        int code=jsonObject.getInt("code");
                        if(code!=RespCode.SUCCESS){
                            RespCode.showMsg(ForgetActivity.this,code);
                        }else{
                            MessageBox.Instance(ForgetActivity.this).ShowToast(getResources().getString(R.string.Email_verification_code_to_obtain_success));
                            // The button stays disabled until changeTime finishes counting down
                            // and enables it again. Each code restarts the one countdown from 60.
                            sendcode.setEnabled(false);
                            // Removing any pending tick first keeps a second success from running
                            // two countdowns on the same codetime.
                            handler.removeCallbacks(changeTime);
                            codetime=60;
                            handler.post(changeTime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    HttpResponseStatus.ShowMessage(ForgetActivity.this);
                }
            }
        };
        pool.execute(getcodeItem);
    }
    /**
     * Taps that come too fast in a row are dropped. The fields are checked in order: empty email,
     * empty code, then email format, so a missing code is reported before a malformed address.
     */
    public void retrievePwd(View v){
        if (CommonUtils.isFastDoubleClick())return;
        final String str_email=email.getText().toString().trim();
        final String str_code=verifycode.getText().toString().trim();
        if (str_email==null||str_email.equals("")){
            Toast.makeText(this,getResources().getString(R.string.emailNotEmpty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(str_code==null||str_code.equals("")){
            Toast.makeText(this,getResources().getString(R.string.VerifycodeNotEmpty),Toast.LENGTH_SHORT).show();
            return;
        }
        if(!CommonUtils.isValidEmail(str_email)){
            Toast.makeText(this,getResources().getString(R.string.emailNotcorrect),Toast.LENGTH_SHORT).show();
            return;
        }
       checkcodeItems=new AbTaskItem();
        checkcodeItems.listener=new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                result=controller.check_emailcode_reset(getCheckjson(str_email,str_code));
            }

            @Override
            public void update() {
                super.update();
                // Whatever the outcome, the countdown is stopped and the button restored, so the
                // user can ask for a new code straight after a failed check.
                handler.removeCallbacks(changeTime);
                sendcode.setEnabled(true);
                sendcode.setText(getResources().getString(R.string.getcode));
                if(HttpResponseStatus.httpSucess()){
                    hideview();
                    if(result==null||result.equals(""))return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        if(code!=RespCode.SUCCESS){
                            RespCode.showMsg(ForgetActivity.this,code);
                        }else{
                            // Both extras carry the email address.
                            Intent intent=new Intent(ForgetActivity.this,ResetPwdActivity.class);
                            intent.putExtra("name",str_email);
                            intent.putExtra("email",str_email);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    hideview();
                    HttpResponseStatus.ShowMessage(ForgetActivity.this);
                }
            }
        };
        pool.execute(checkcodeItems);
    }
    public void back(View v){
        // Without removing the callback, changeTime would keep re-posting itself and touching the
        // button after the screen closes.
        handler.removeCallbacks(changeTime);
        finish();
    }
    /**
     * Produces {"params":{"email":…}}; the name argument is not sent. It returns "" if building
     * fails.
     */
    public String getCodeJson(String email,String name){
        JSONObject params=new JSONObject();
        JSONObject objparam=new JSONObject();
        try {
            params.put("email", email);
            objparam.put("params", params);
        } catch (JSONException e) {
            return "";
        }
        return objparam.toString();
    }
    /**
     * Produces {"params":{"email":…,"vcode":…}}, or "" if building fails.
     */
    public String getCheckjson(String email,String vcode){
        JSONObject params=new JSONObject();
        JSONObject objparam=new JSONObject();
        try {
            params.put("email",email);
            params.put("vcode",vcode);
            objparam.put("params", params);
        } catch (JSONException e) {
            return "";
        }
        return objparam.toString();
    }

    // Counts the resend button down once per second, then re-enables it
    Runnable changeTime=new Runnable() {
        @Override
        public void run() {
            // Each run shows the current value and then decrements it. Posted at t=0 it shows 60,
            // after one second 59, and so on; at about t=60 it sets "0", codetime becomes -1, and
            // the same run restores the label and enables the button, so "0" is replaced at once.
            sendcode.setText(codetime+"");
            codetime--;
            if (codetime<0){
                codetime=60;
                sendcode.setEnabled(true);
                sendcode.setText(getResources().getString(R.string.getcode));
                return;
            }else{
                handler.postDelayed(changeTime,1000);
            }
        }
    };

    public void hideview(){
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }

    public void showview(){
        loadview.setVisibility(View.VISIBLE);
        loadview.requestFocus();
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.druaction);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            loadimg.startAnimation(operatingAnim);
        }
    }
}
