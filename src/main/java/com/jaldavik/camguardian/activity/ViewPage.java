/*
 * Opens a full-screen pager over every image file found under the current user's local media
 * folder, starting at the image whose path was passed in. fill reads the user name from the login
 * preferences, walks that folder recursively and adds one Bigimage_one page per file that decodes
 * as a bitmap. It records the index of the requested image in num_main before onCreate builds the
 * adapter. Pages message the shared handler to turn swiping off and on, and onPause and onResume
 * share two AppConfig timestamps to log the user out after more than a minute in the background.
 */
package com.jaldavik.camguardian.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.MyFragmentPagerAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.view.DragImageView;
import com.jaldavik.camguardian.view.My_ViewPage;

import java.io.File;
import java.util.ArrayList;

/**
 * 查看大图
 *
 */
public class ViewPage extends FragmentActivity implements View.OnTouchListener,
        ViewPager.OnPageChangeListener {
    private My_ViewPage main_menu_viewPager;
    private ArrayList<Fragment> main_menu_list = new ArrayList<Fragment>();
    private MyFragmentPagerAdapter fragmentPagerAdapter;// 用于适配器的viewpager
    /**
     * Stays 0 when no file matches the requested path, so the pager then opens at the first image.
     */
    private int num_main = 0; // 传递进来的图片的第一次显示的角标

    private Intent myService;
    private Intent myAppLockService;
    private boolean now = true;
    /**
     * Counts only files that decoded as bitmaps, so each value is the position of that page in
     * main_menu_list.
     */
    int num = 0;
    private SharedPreferences preferences;// 用来读取标记
    private File[] currentFiles; // 用来遍历文件
    private Button big_add_back;
    private String directory;
    private Button btn_privacy_protect,btn_safe_protect;
    private String file_name;
    private File currentParent; // 记录当前路径
    private String code; // 传递进来的图片的文件名
    /**
     * Pages receive this handler. LOCK_PAGER turns pager swiping off and UNLOCK_PAGER turns it back on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DragImageView.LOCK_PAGER:
                    main_menu_viewPager.setScanScroll(false);
                    Log.i("onTouchEvent", "if (main_menu_viewPager.setScanScroll(true);");
                    break;
                case DragImageView.UNLOCK_PAGER:
                    main_menu_viewPager.setScanScroll(true);
                    Log.i("onTouchEvent", "main_menu_viewPager.setScanScroll(false);");
                    break;

                default:
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_image_one);
        MyApplication.getInstance().AddActivity(this);
        // Both timestamps are reset so the first onResume finds houtai_kaishi_shijian at 0 and
        // skips the timeout check.
        AppConfig.houtai_kaishi_shijian = 0;
        AppConfig.houtai_shijian_jiru = 0;
        // Matched below only as a substring against parent/filename, so the extra may hold a full
        // path.
        code = getIntent().getStringExtra("device_bigimage"); // 得到传递进来的 文件的路径
        find(); // 找到对应的控件
        fill(); // 填充数据  初始化适配器

        // fill must run before this, so that main_menu_list and num_main are complete when the
        // adapter and the start page are set.
        fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager()); // 初始化适配器
        fragmentPagerAdapter.setData(main_menu_list); // 为其设置适配数据
        main_menu_viewPager.setAdapter(fragmentPagerAdapter); // 设置适配器
        main_menu_viewPager.setOnPageChangeListener(this);
        main_menu_viewPager.setCurrentItem(num_main);

    }

    private void fill() {
        preferences = getSharedPreferences("login.txt", Context.MODE_PRIVATE);
        // Falls back to the folder "0" when no name is stored; if the folder does not exist, the
        // list stays empty and the pager shows no pages.
        file_name = preferences.getString("name", "0");
        File root = new File(AppConfig.LOCALMEDIA + "/" + file_name);
        if (root.exists()) {
            currentParent = root;
            currentFiles = root.listFiles();

            inflateListView(currentFiles);
        }

    }

    /**
     * Recurses into subfolders. directory holds the name of the last folder entered. Each file is
     * read from its own path and matched by its own folder's name.
     */
    private void inflateListView(File[] fs) {
        for (int i = 0; i < fs.length; i++) {
            if (fs[i].isDirectory()) { // 若是目录
                directory = fs[i].getName();
                inflateListView(fs[i].listFiles()); // 继续遍历
                Log.i("qqqq", "isDirectory()");
            } else if (fs[i].isFile()) { // 若是文件
                Log.i("qqqq", "isFile()");
                String path = fs[i].getPath();
                // Decoding the whole file is how non-image files are filtered out; a file that
                // does not decode gets no page and no index.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    Bigimage_one sign = new Bigimage_one();
                    sign.setHeader(handler);
                    sign.setFilename(path);
                    main_menu_list.add(sign);

                    // Example: with code "/x/cam1/a.jpg", the file a.jpg inside folder cam1
                    // matches and num_main takes its current num; if several files match, the last
                    // one wins.
                    if (code.indexOf(fs[i].getParentFile().getName() + "/" + fs[i].getName()) != -1) {
                        num_main = num; // 得到角标
                    }
                    num++;
                }

            }
        }

    }

    public void liveback(View v) {
        finish();
    }

    private void find() {
        main_menu_viewPager = (My_ViewPage) findViewById(R.id.my_viewpager1);
        big_add_back = (Button) findViewById(R.id.big_add_back);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                Log.i("qqonTouch", "MotionEvent.ACTION_DOWN:;");
                break;

            case MotionEvent.ACTION_UP:
                Log.i("qqonTouch", "MotionEvent.ACTION_UP:");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("qqonTouch", "MotionEvent.ACTION_MOVE:");
                break;

        }
        // Logs the action and returns true, consuming every touch event on any view it is set on.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.IS_leading_end = true;
        AppConfig.houtai_shijian_jiru = System.currentTimeMillis();
        if (AppConfig.houtai_kaishi_shijian != 0) {
            // Example: paused at time t and resumed at t+90,000 ms gives 90,000 > 60,000, so the
            // screen closes, is_houtai_chongxin_dengru is cleared, the app session is logged out
            // and the login screen opens.
            if ((AppConfig.houtai_shijian_jiru - AppConfig.houtai_kaishi_shijian) > 60 * 1000) {
                finish();
                AppConfig.is_houtai_chongxin_dengru = false;
                MyApplication.getInstance().logout();
                startActivity(new Intent(ViewPage.this, LoginActivity.class));


            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores the moment the screen went to the background, for the check in onResume.
        AppConfig.IS_leading_end = false;
        AppConfig.houtai_kaishi_shijian = System.currentTimeMillis();
    }

}
