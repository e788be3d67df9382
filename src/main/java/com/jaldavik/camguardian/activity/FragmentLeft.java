/*
 * Side-menu fragment: inflates the left layout and routes taps on its rows through onClick, which
 * opens the matching screen or asks MainActivity to check for updates. It also fills in the app
 * version and a cloud plan label from AppConfig, and refreshes that label on every resume.
 * clearCache() asks for confirmation in a CustomDialog and then deletes the thumbnail and
 * local-media trees on a background thread using the recursive delete(). setlist() only stores a
 * device list reference.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.DeviceModel;
import com.jaldavik.camguardian.util.CommonUtils;
import com.jaldavik.camguardian.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;

public class FragmentLeft extends Fragment implements View.OnClickListener{
    private RelativeLayout usercenter,localav,language,cloud_activity,Motion_Detect,store,my_device,intelisight,feedback,cache,update,notification,traffic;
    private RelativeLayout jaldavik;
    private View view;
    private TextView cloud_size_textView1,edition;
    private Context context;
    private ArrayList<DeviceModel> list;
    private Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Passing null as the parent inflates the layout without a container, so layout
         // parameters on its root are not resolved against one.
         view= inflater.inflate(R.layout.left,null);
        usercenter=(RelativeLayout)view.findViewById(R.id.usercenter);
        localav=(RelativeLayout)view.findViewById(R.id.localav);
        language=(RelativeLayout)view.findViewById(R.id.language);
        cloud_activity=(RelativeLayout)view.findViewById(R.id.cloud_activity);
        Motion_Detect=(RelativeLayout)view.findViewById(R.id.Motion_Detect);
        store=(RelativeLayout)view.findViewById(R.id.store);
        my_device=(RelativeLayout)view.findViewById(R.id.my_device);
        edition=(TextView)view.findViewById(R.id.Edition);
        cloud_size_textView1=(TextView)view.findViewById(R.id.cloud_size_textView1);
        intelisight=(RelativeLayout)view.findViewById(R.id.intelisight);
        feedback=(RelativeLayout)view.findViewById(R.id.feedback_help);
        update=(RelativeLayout)view.findViewById(R.id.update);
        usercenter.setOnClickListener(this);
        localav.setOnClickListener(this);
        cloud_activity.setOnClickListener(this);
        Motion_Detect.setOnClickListener(this);
        store.setOnClickListener(this);
        my_device.setOnClickListener(this);
        language.setOnClickListener(this);
        intelisight.setOnClickListener(this);
        feedback.setOnClickListener(this);
        update.setOnClickListener(this);
        // Runs after the views are bound because it writes into edition and cloud_size_textView1.
        huoqu();
        return view;
    }


    private void huoqu(){
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Looks up this app's own package to read its versionName.
            packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
            String version = packageInfo.versionName;
             edition.setText(version);

        // Uses float division, so t1 of 2048 appears as "2.0"; with a cloud_tye of X the label
        // reads "(X 2.0GB)".
        cloud_size_textView1.setText("(" + AppConfig.cloud_tye+" "+ AppConfig.t1 /1024f + "GB)");

    }
    @Override
    public void onClick(View v) {
        // Most rows drop a tap that follows another too quickly; Motion_Detect and update do not
        // have that guard.
        switch (v.getId()){
            case R.id.usercenter:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),UserCenterActivity.class));
                break;
            case R.id.my_device:
                 if(CommonUtils.isFastDoubleClick())return;
                 startActivity(new Intent(getActivity(),My_device.class));
                break;
            case R.id.localav:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),LocalActivity.class));
                break;
            case R.id.language:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),LanguageActivity.class));
                break;
            case R.id.cloud_activity:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),Cloud_activity.class));
                break;
            case R.id.store:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),Web_help_appears.class));
                break;
            case R.id.Motion_Detect:
                // Opened for a result with request code 200, which comes back to this fragment's
                // onActivityResult.
                startActivityForResult(new Intent(getActivity(),event_setting.class),200);
                break;
            case R.id.intelisight:
                if (CommonUtils.isFastDoubleClick())return;
                startActivity(new Intent(getActivity(),AboutCam.class));
                break;
            case R.id.feedback_help:
                if (CommonUtils.isFastDoubleClick())return;
                 startActivity(new Intent(getActivity(),Web_page_appears.class));
                break;
            case R.id.update:
                ((MainActivity)getActivity()).CheckUpdate(true);
                break;
        }
    }

    private void clearCache(){

        // Cancels any dialog still held from an earlier call, so only one confirmation is open at
        // a time.
        if (dialog!=null){
            dialog.cancel();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.e_cancel_title))
                .setMessage(getResources().getString(R.string.Cancel))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Deletion runs off the UI thread, and nothing is refreshed or reported
                        // when it completes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                delete(new File(AppConfig.THUMB));
                                delete(new File(AppConfig.LOCALMEDIA));
                            }
                        }).start();
                    }
                });

        dialog = builder.create();
        dialog.show();

    }

    /**
     * Depth-first: files are deleted directly, and a directory is emptied before it is deleted
     * itself, since File.delete() removes only empty directories. A path that is neither a file
     * nor a directory, such as one that does not exist, is left alone. A null from listFiles() is
     * treated like an empty directory. Results of delete() are not checked.
     */
    public void delete(File f){
        if(f.isFile()){
            f.delete();
            return;
        }
        if(f.isDirectory()){
            File[] childFile = f.listFiles();

            if(childFile == null || childFile.length == 0){
                f.delete();
                return;
            }
            for(int i = 0; i < childFile.length; i++){
                delete(childFile[i]);
            }
            f.delete();
        }
    }

    public void setlist(ArrayList<DeviceModel> list){
        this.list=list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads AppConfig so the label reflects values changed while the fragment was not in
        // front.
        cloud_size_textView1.setText("(" + AppConfig.cloud_tye+" "+ AppConfig.t1 /1024f + "GB)");
    }
}
