/*
 * Shows the signed-in user's email and name, and lets the user open the screens that change email,
 * password or name, or log out. On start it fills the labels from the '#'-separated cache file
 * userinfo.txt, or fetches the profile when that file is empty. getUserInfo posts getJson to
 * UserController on the task pool, decrypts the reply's data with the local token, rewrites the
 * cache and calls showData. The result and token fields carry values from each task's get() to its
 * update(). showview and hideview bracket each request with a spinning overlay, and logout clears
 * the remembered-login flag, push binding and cached files before opening LoginActivity.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.UserController;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.util.FileHelper;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.CustomDialog;
import com.baidu.android.pushservice.PushManager;
import com.tutk.IOTC.Command;
import com.tutk.IOTC.ThreadManager;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends MyActivity implements View.OnClickListener {

    private RelativeLayout loadview,reloadview;
    private TextView username,useremail;
    private Button user_back_btn,btn_logout;
    private ImageView loadimg;
    private RelativeLayout change_email,change_pwd,change_user_name;

    /**
     * Opened in initData on the "login.txt" preferences; logout() writes through editor, so
     * initData must have run before any logout.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private UserController controller;
    private Dialog dialog;
    /**
     * Filled by getUserInfo's get(): result is the raw server reply and token is the local key
     * later used to decrypt its data field.
     */
    private String result,token;
    /**
     * Fields of the last shown cache string: the email, the name taken from last_name, the name
     * taken from first_name, and the sex.
     */
    private String[]data;
    private AbTaskPool pool;
    private AbTaskItem getuserItem;
    private AbTaskItem logoutItem;
    private AccessToken accessToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter);
        MyApplication.getInstance().AddActivity(this);
        init();
        initData();
    }

    private void init() {
        username = (TextView)findViewById(R.id.username);
        useremail = (TextView)findViewById(R.id.useremail);
        btn_logout = (Button)findViewById(R.id.btn_logout);
        user_back_btn = (Button)findViewById(R.id.user_back_btn);
        loadimg = (ImageView)findViewById(R.id.loadimg);
        loadview = (RelativeLayout)findViewById(R.id.re_loadview);
        reloadview = (RelativeLayout)findViewById(R.id.reloadview);
        change_email = (RelativeLayout)findViewById(R.id.change_email1);
        change_user_name=(RelativeLayout)findViewById(R.id.change_name_user);
        change_pwd = (RelativeLayout)findViewById(R.id.change_pwd1);
        btn_logout.setOnClickListener(this);
        user_back_btn.setOnClickListener(this);
        // loadview has no case in onClick; the listener makes the overlay clickable, so taps
        // during a request do not reach the rows beneath it.
        loadview.setOnClickListener(this);
        reloadview.setOnClickListener(this);
        change_email.setOnClickListener(this);
        change_pwd.setOnClickListener(this);
        change_user_name.setOnClickListener(this);
        pool = AbTaskPool.getInstance();
        controller = new UserController(this);
        accessToken = new AccessToken(this);
    }

    private void initData() {
            // A non-empty cache means no request is made here; the login preferences are opened
            // afterwards in either case.
            String info_data = FileHelper.readFileData(this,"userinfo.txt");
            if(info_data!=null&&!info_data.equals("")) {
                showData(info_data);
            }else {
                getUserInfo();//获取用户信息
            }
            preferences = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
            editor = preferences.edit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reloadview:
                // Each branch is guarded by isFastDoubleClick, so a quick second tap does not
                // start the request or the next screen twice.
                if(!CommonUtils.isFastDoubleClick()){
                    getUserInfo();
                }
                break;
            case R.id.user_back_btn:
                if(!CommonUtils.isFastDoubleClick()){
                    finish();
                }
                break;
            case R.id.change_pwd1:
                if(!CommonUtils.isFastDoubleClick()){
                    Intent changepwd=new Intent(UserCenterActivity.this,ChangePwdActivity.class);
                    startActivityForResult(changepwd,300);
                }
                break;
            case R.id.change_email1:
                if(!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, ChangeEmailActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.btn_logout:
                if(!CommonUtils.isFastDoubleClick()) {
                    userLogout();//用户登出
                }
                break;
            case R.id.change_name_user:
                if(!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(this, ChangeNameActivity.class);
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
            // Refreshes when the child returns result code 200 or whenever the request code is
            // 100, which covers both the email and name screens whatever they return; the password
            // screen (request 300) refreshes only on 200.
            if (resultCode==200||requestCode==100) {
            getUserInfo();
        }
    }

    @Override
    protected void onRestart() {
        // Returning to this screen after it was stopped always fetches the profile again, even if
        // the cache was already shown.
        super.onRestart();
        getUserInfo();
    }

    /**
     * 获取用户信息
     */

    public void getUserInfo(){
        // The overlay stays up until update() runs, which hides it on both the success and the
        // failure branch.
        showview();
        getuserItem = new AbTaskItem();
        getuserItem.listener = new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                // The reply and the token are stored in fields because update() reads them after
                // this method returns.
                result = controller.get_userinfo(getJson());
                Log.i("dengru", "this.post" + result);
                token = accessToken.getToken();//获取本地token

            }

            @Override
            public void update() {
                super.update();
                // Success is read from the shared HttpResponseStatus, not from result itself; on
                // failure the reload row is shown so a tap on it retries.
                if(HttpResponseStatus.httpSucess()){
                    hideview();
                    if(result!=null&&!result.equals("")){
                        try {
                            JSONObject obj = new JSONObject(result);
                            int code =obj.getInt("code");
                            // A non-success code shows its message and leaves the labels and the
                            // cache unchanged.
                            if (code!=RespCode.SUCCESS){
                                RespCode.showMsg(UserCenterActivity.this, code);
                            }else {
                                // The data field is decrypted with the token read in get(); the
                                // decrypted text must be a JSON object with email, last_name,
                                // first_name and sex.
                                JSONObject data=new JSONObject(SecretHelper.decrypt(obj.getString("data"), token));
                                Log.i("shuaxin"," 网络获取用户的完整信息 并显示"+data.toString());
                                String email=URLDecoder.decode(data.getString("email"));
                                // Removing runs of ASCII letters and digits leaves nothing only
                                // when the value has no other characters, so a name with spaces,
                                // accents or percent escapes is treated as absent. Example:
                                // "Smith" leaves "" and is kept, while "Ann Lee" leaves " " and is
                                // dropped. The kept last_name value goes into firstName.
                                boolean isfirstName = data.getString("last_name").replaceAll("[a-z]*[A-Z]*\\d*", "").length() == 0;
                                String firstName=null;
                                if(isfirstName){
                                    firstName=URLDecoder.decode(data.getString("last_name"));
                                }
                                boolean islastName = data.getString("first_name").replaceAll("[a-z]*[A-Z]*\\d*", "").length() == 0;
                                String lastName=null;
                                if(islastName){
                                    lastName=URLDecoder.decode(data.getString("first_name"));
                                }
                                // When the last_name-based value is missing, both names become
                                // "*"; otherwise only a missing first_name-based value does. The
                                // "*" keeps each middle field of the cache string non-empty, and
                                // showData strips it again.
                                if(firstName==null||firstName.equals("")){
                                    firstName="*";
                                    lastName="*";
                                }
                                if(lastName==null){
                                    lastName="*";
                                }
                                String sex = URLDecoder.decode(data.getString("sex"));
                                // An empty sex falls back to the sex_man string, which also keeps
                                // the final field present when the cache is split.
                                if(sex==null||sex.equals("")){
                                    sex=UserCenterActivity.this.getResources().getString(R.string.sex_man);
                                }
                                StringBuffer userinfo=new StringBuffer();
                                userinfo.append(email);
                                userinfo.append("#");
                                userinfo.append(firstName);
                                userinfo.append("#");
                                userinfo.append(lastName);
                                userinfo.append("#");
                                userinfo.append(sex);
                                FileHelper.writeFileData(UserCenterActivity.this, "userinfo.txt", userinfo.toString());
                                showData(userinfo.toString());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    hideview();
                    reloadview.setVisibility(View.VISIBLE);
                    HttpResponseStatus.ShowMessage(UserCenterActivity.this);
                }
            }

        };
        pool.execute(getuserItem);
    }

    public void showData(String data_String){
        data=data_String.split("#");
        useremail.setText(this.getResources().getString(R.string.regEmail)+": "+data[0]);
        username.setText("Name:"+data[2].replace("*","")+" "+data[1].replace("*",""));
        AppConfig.firstname=data[1].replace("*","");
        AppConfig.lastname=data[2].replace("*","");
    }

    public String getJson() {
        // Builds {"params":{"userid":...}}; a JSONException returns an empty string, which is then
        // sent as the body.
        JSONObject jsonBean = new JSONObject();
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("userid",AppConfig.getUserID(getApplicationContext()));
            jsonBean.put("params", jsonParams);
        } catch (JSONException e) {
            return "";
        }
        return jsonBean.toString();
    }

    /**
     * 登出
     */
    public void userLogout() {
        // Asks for confirmation first; the cancel button only dismisses the dialog.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.user_out))
                .setMessage(R.string.logout_msg)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // When IS_LOHOUT is set, the CLOSE_ALL command is issued through a new
                // ThreadManager before the account is signed out.
                if(AppConfig.IS_LOHOUT){
                    ThreadManager threadManager=new ThreadManager();
                    threadManager.excuteCmd(Command.CLOSE_ALL);
                }
                showview();
                // The push unbind runs as its own task on the pool, so the logout request below
                // does not wait for it.
                unBindServer(getApplicationContext());
                PushManager.stopWork(getApplicationContext());
                logoutItem = new AbTaskItem();
                logoutItem.listener = new AbTaskListener() {
                    @Override
                    public void update() {
                        super.update();
                        // Both branches call logout(), so the local sign-out happens whether or
                        // not the server request succeeded.
                        if(HttpResponseStatus.httpSucess()){
                            logout();
                        }else{
                            logout();
                        }
                    }

                    @Override
                    public void get() {
                        super.get();
                        // The server reply is ignored; the two cached files are deleted after the
                        // request, in the same task.
                        controller.logout(getJson());
                        FileHelper.deleteFile(UserCenterActivity.this, "login.txt");//删除文件
                        FileHelper.deleteFile(UserCenterActivity.this, "userinfo.txt");//删除文件
                    }
                };
                pool.execute(logoutItem);
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public String getUnCodeJson(Context context) {
        // Builds the push unbind body from the device id, language number, user id and app id
        // under "params"; it returns an empty string on a JSONException.
        JSONObject json = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            params.put("clientid", CommonUtils.getDeviceId(context));
            params.put("lang", AppConfig.getLangNumber(context));
            params.put("userid",AppConfig.getUserID(context));
            params.put("appid", "YOUR_APP_ID");
            json.put("params",params);
            Log.e("logout",""+json.toString());
        } catch (JSONException e) {
            return "";
        }
        return json.toString();
    }

    protected void unBindServer(final Context context) {
        AbTaskItem bdItem = new AbTaskItem();
        bdItem.listener = new AbTaskListener() {
            // Kept only for the log line; update() does nothing with it.
            private String resultString;

            @Override
            public void update() {
                super.update();
            }

            @Override
            public void get() {
                super.get();
                resultString = controller.unBindBdPush(getUnCodeJson(context));
                Log.i("peizhishuju", "--------------------解绑+resultString==;" + resultString);
            }
        };
        pool.execute(bdItem);
    }

    public void logout() {
            // Sets the isremeber flag in the login preferences to false; commit writes it
            // synchronously before the screen closes.
            editor.putBoolean("isremeber",false);
            editor.commit();
          // finish() only schedules the close, so the app-wide logout and the start of
          // LoginActivity below still run from this activity.
          finish();
          MyApplication.getInstance().logout();
          hideview();
          startActivity(new Intent(UserCenterActivity.this, LoginActivity.class));

    }

    public void hideview(){
        loadimg.clearAnimation();
        loadview.setVisibility(View.GONE);
    }

    public void showview(){
        loadview.setVisibility(View.VISIBLE);
        loadview.requestFocus();
        // The druaction animation gets a linear interpolator so the spinner turns at a constant
        // speed; hideview's clearAnimation stops it.
        Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.druaction);
        LinearInterpolator lin = new LinearInterpolator();
        loadingAnimation.setInterpolator(lin);
        if (loadingAnimation != null) {
            loadimg.startAnimation(loadingAnimation);
        }
    }
}
