/*
 * Collects the user's feedback text and sends it, together with device details and a debug log
 * chosen by a stored preference, through SystemController on the shared AbTaskPool. A loading
 * overlay is shown before the request starts and hidden when the reply is handled. The listener's
 * get() stores the server reply in the result field, and its update() parses it: a success code
 * shows a toast and closes the screen, any other code shows that code's message.
 */
package com.jaldavik.camguardian.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.Log_Record;
import com.jaldavik.camguardian.bll.SystemController;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.util.RespCode;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends MyActivity {
    private EditText editText;
    private SystemController controller;
    private RelativeLayout loadview;
    private ImageView loadimg;
    private AbTaskItem feedbackItem;
    private AbTaskPool pool;
    /**
     * Carries the raw reply from the task's get() to its update(); it is only meaningful after
     * get() has run for the current request.
     */
    private String result;
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        MyApplication.getInstance().AddActivity(this);
        editText= (EditText)findViewById(R.id.content);
        loadimg= (ImageView)findViewById(R.id.loadimg);
        loadview= (RelativeLayout)findViewById(R.id.re_loadview);
        controller=new SystemController(this);
        pool=AbTaskPool.getInstance();
        preferences=getSharedPreferences("login.txt",0);
    }
    /**
     * The preference "is_1_or_2" (default 1) selects which Log_Record text is attached; any value
     * other than 1 or 2 leaves the debug text as an empty string. Input that is empty after
     * trimming shows a toast and returns before the overlay or any request starts.
     */
    public void feedback(View v){
        String debug_text="";
        switch ( preferences.getInt("is_1_or_2",1)){
            case 1:
                debug_text=Log_Record.httpSucess();
                break;
            case 2:
                debug_text=Log_Record.httpSucess_2();
                break;
            default:break;
        }
        // Copied into a final local because the anonymous listener below captures it.
        final String finalDebug_text = debug_text;
        final String str_content=editText.getText().toString().trim();
        if(str_content.equals("")){
            MessageBox.Instance(this).ShowToast(getResources().getString(R.string.feed_info));
            return;
        }
        showview();
        // One task item is reused across taps, but its listener is replaced each time, so the
        // latest content and debug text are what get sent.
        if(feedbackItem==null){
            feedbackItem=new AbTaskItem();
        }
        feedbackItem.listener=new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                result=controller.feadback(getJson(str_content, finalDebug_text));
            }

            @Override
            public void update() {
                super.update();
                // The overlay is hidden on both branches, so it never stays up once update() runs.
                if(HttpResponseStatus.httpSucess()){
                    hideview();
                    // An empty or null reply ends here silently, leaving the screen open with no
                    // message.
                    if(result==null||result.equals(""))return;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code=jsonObject.getInt("code");
                        if(code!=RespCode.SUCCESS){
                            RespCode.showMsg(FeedBackActivity.this,code);
                        }else{
                            MessageBox.Instance(FeedBackActivity.this).ShowToast(getResources().getString(R.string.Submitted_to_the_success));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    hideview();
                    HttpResponseStatus.ShowMessage(FeedBackActivity.this);
                }
            }
        };
        pool.execute(feedbackItem);
    }
    /**
     * Wraps the fields in an outer object under "params", so content "hi" gives
     * {"params":{"userid":…,"content":"hi",…}}. Device model and OS release come from
     * android.os.Build. If any put fails, it returns "" instead of partial JSON.
     */
    public String getJson(String str_content,String debug_text){
        JSONObject params=new JSONObject();
        JSONObject objparam=new JSONObject();
        try {
            params.put("userid", AppConfig.getUserID(getApplicationContext()));
            params.put("content",str_content);
            params.put("phonetype", android.os.Build.MODEL);
            params.put("apptype","0");
            params.put("osversion", android.os.Build.VERSION.RELEASE);
            params.put("appid","YOUR_APP_ID");
            params.put("secret","YOUR_APP_SECRET");
            params.put("debug", debug_text);
            objparam.put("params", params);
        } catch (JSONException e) {
            return "";
        }
        return objparam.toString();
    }
    public void back(View v){
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:return super.onKeyDown(keyCode, event);
        }
    }



    public void hideview(){
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }

    /**
     * Shows the overlay and requests focus for it, then starts the R.anim.druaction animation on
     * loadimg with a linear interpolator; hideview() clears that animation again.
     */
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
    @Override
    protected void onPause() {
        super.onPause();
    }
}
