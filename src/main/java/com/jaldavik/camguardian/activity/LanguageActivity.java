/*
 * Lists the languages in R.array.language, marks the one whose code is stored in preferences, and
 * lets the user pick another. Leaving by the back button or key runs saveLanguage(): if the pick
 * differs from the stored code, it switches the locale, saves the code, sends it to the server,
 * logs out through MyApplication, and restarts MainActivity. getData() also fills array, which
 * init() and onItemClick() index by list position.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.LanguageAdapter;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.SystemController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends MyActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private LanguageAdapter adapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String lang_key;
    /**
     * lang_key is the code stored when the screen opened and lang_number the current pick;
     * saveLanguage acts only when they differ.
     */
    private String lang_number;
    private SystemController controller;
    private AbTaskItem changItem;
    private AbTaskPool pool;
    private String[] array;
    /**
     * Row to mark as selected; it stays 0, the first row, when no entry matches the stored code.
     */
    private int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language);
        MyApplication.getInstance().AddActivity(this);
        init();
    }
    private void init(){
        pool=AbTaskPool.getInstance();
        controller=new SystemController(this);
        preferences=getSharedPreferences("login.txt",0);
        editor=preferences.edit();
        lang_key=preferences.getString("language","1001");
        lang_number=lang_key;
        List<String> list=getData();
        for (int i=0;i<list.size();i++){
            // The code is the text before the first '@' in each entry.
            if (lang_key.equals(array[i].split("@")[0])){
                position=i;
                break;
            }
        }
        listView=(ListView)findViewById(R.id.list_language);
        listView.setOnItemClickListener(this);
        adapter=new LanguageAdapter(this,list,position);
        listView.setAdapter(adapter);
    }
    // Entries of R.array.language have the form "code@display name"
    public List<String> getData(){
        List<String> list=new ArrayList<>();
        array=getResources().getStringArray(R.array.language);
        for(int i=0;i<array.length;i++){
            list.add(array[i].split("@")[1]);
        }
        return list;
    }
    /**
     * Sets the isSelected flag true only for the given row and false for every other row;
     * notifyDataSetChanged is called inside the loop, once per row.
     */
    public void selectone(int position){
        LanguageAdapter language = (LanguageAdapter)listView.getAdapter();
        for(int i=0;i<language.getCount();i++){
            if(i == position){
                language.isSelected.put(i, true);
            }else{
                language.isSelected.put(i,false);
            }
            language.notifyDataSetChanged();
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectone(position);
        this.position=position;
        lang_number=array[position].split("@")[0];
    }
    public void saveLanguage(){
        if(!lang_key.equals(lang_number)){
            Resources resources = getResources();
            Configuration configuration = resources.getConfiguration();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Only codes "1001" and "1002" map to a locale; any other code leaves
            // configuration.locale unchanged but is still saved and posted.
            if(lang_number.equals("1001")){
                configuration.locale = Locale.ENGLISH;
            }else if(lang_number.equals("1002")){
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            }
            resources.updateConfiguration(configuration,dm);
            editor.putString("language",lang_number);
            // commit() writes synchronously, so the code is stored before the logout and restart
            // read it.
            editor.commit();
            postLanguage();
            MyApplication.getInstance().logout();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }else{
            finish();
        }
    }
    /**
     * Fire-and-forget: the listener has no update(), so the server's reply and any failure are
     * ignored.
     */
    public void postLanguage(){
        changItem=new AbTaskItem();
        changItem.listener=new AbTaskListener() {
            @Override
            public void get() {
                super.get();
                controller.change_lang(getJson());
            }
        };
        pool.execute(changItem);
    }
    /**
     * Produces {"params":{"lang":…}} from the current pick, or "" if building fails.
     */
    public String getJson(){
        JSONObject params=new JSONObject();
        JSONObject objparam=new JSONObject();
        try {
            params.put("lang",lang_number);
            objparam.put("params", params);
        } catch (JSONException e) {
            return "";
        }
        return objparam.toString();
    }
    public void back(View v){
        // saveLanguage() itself finishes the activity on both branches before this finish() runs.
        saveLanguage();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                saveLanguage();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
