/*
 * Keeps an access token with its expiry in the "userinfo" shared preferences, and fetches a new
 * one through AuthController when the stored one is empty or expired. getToken checks the stored
 * pair with checkToken and calls netGetToken when needed. It then reads the token back from
 * preferences, which netGetToken updates through saveToken and resolveJson.
 */
package com.jaldavik.camguardian.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.bll.AuthController;
import com.jaldavik.camguardian.model.AuthModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    /**
     * Leaves the preferences, editor and controller unset; the other methods need the Context
     * constructor.
     */
    public AccessToken(){

    }
    public AccessToken(Context context) {

        sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        editor=sp.edit();

        authController = new AuthController(context);
    }
    private SharedPreferences sp;

    private SharedPreferences.Editor editor;
    private AuthController authController;
    public String getToken() {
        try {
            if (checkToken()) {
                return sp.getString("token", "");
            } else {
               // A failed fetch leaves the preferences unchanged, so the value returned is the old
               // token, which may be expired, or "" if none was stored.
               netGetToken();
               return sp.getString("token", "");
            }
        } catch (JSONException e) {

            return "";
        }

    }
    public boolean checkToken() throws JSONException {
        boolean  valid;
        String token = sp.getString("token", "");
        if (token == null || token.equals("")) {
            valid=false;
        }  else {
                // A missing expiry reads as 0 and is passed to TimeHelper.isNotExpired like any
                // other value.
                long tokenexpire=sp.getLong("expires",0);
                    if(TimeHelper.isNotExpired(tokenexpire)){
                        valid=true;
                    }else{
                        valid=false;
                    }
        }
        return valid;
    }
    public void  saveToken(String jsonString) throws JSONException {
         AuthModel model=resolveJson(jsonString);
        long expires=TimeHelper.getTokenexpire(model.getExpires());
        editor.putLong("expires",expires);
        editor.putString("token",model.getToken());
        // commit writes synchronously, so the read that follows in getToken sees the new token.
        editor.commit();

    }
    public AuthModel resolveJson(String jsonString) throws JSONException {
        AuthModel model=new AuthModel();
        JSONObject jsonObject=new JSONObject(jsonString);
        model.setToken(jsonObject.getString("token"));
        model.setExpires(jsonObject.getString("expires"));
        return model;
    }
    /**
     * Expects a response whose "code" equals RespCode.SUCCESS and whose "data" holds JSON text
     * with "token" and "expires". On any other code, a failed status or a JSON error, it returns
     * "" and stores nothing.
     */
    public String netGetToken(){
        try {
            String temp=  authController.getToken();
            if(HttpResponseStatus.httpSucess()){
                 JSONObject jsonObject=new JSONObject(temp);
                if(jsonObject.getInt("code")==RespCode.SUCCESS){
                    String jsonString=jsonObject.getString("data");

                    saveToken(jsonString);
                    JSONObject data=new JSONObject(jsonString);
                    return data.getString("token");
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }



}
