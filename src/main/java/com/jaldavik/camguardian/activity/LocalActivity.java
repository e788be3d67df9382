/*
 * Shows two swipeable pages of local media, a Lcoal_Image fragment and a Lcoal_Av fragment,
 * switched either by swiping or by touching the two bottom buttons. find wires the views and the
 * pager adapter while the fragment list is still empty. A task run through AbTaskPool then fills
 * that list from its update callback. The now flag tracks the current page and steers both the
 * pressed-button state and which fragment the delete button acts on. onPause and onResume share
 * timestamps in AppConfig to send the user back to login after a long absence.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.MyFragmentPagerAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.view.My_ViewPage;

import java.util.ArrayList;

/**
 * 本地照片
 */
public class LocalActivity extends FragmentActivity implements
		View.OnTouchListener, ViewPager.OnPageChangeListener, View.OnClickListener {

	private MyFragmentPagerAdapter fragmentPagerAdapter;
	private My_ViewPage main_menu_viewPager;
	private ArrayList<Fragment> main_menu_list = new ArrayList<Fragment>();
	private Button btn_safe_protect, btn_privacy_protect;
	public LinearLayout main_menu_bottom;
	public View view_linear;
	private Button button_delete;
	/**
	 * True while page 0 is shown, false for page 1; onPageSelected keeps it in step with the
	 * pager.
	 */
	private boolean now = true;
	public AbTaskPool pool;
	public AbTaskItem getdeviceItem;
	private Intent myService, myAppLockService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_image);
		MyApplication.getInstance().AddActivity(this);
		// Zeroing the start time makes the first onResume skip the absence check, which only
		// compares when houtai_kaishi_shijian is non-zero.
		AppConfig.houtai_kaishi_shijian = 0L;
		AppConfig.houtai_shijian_jiru = 0L;
		// find must run before fill, because the task's update calls data_processing, which needs
		// fragmentPagerAdapter.
		find();
		pool = AbTaskPool.getInstance();
		fill();
		Log.e("LiveActivity", "--------------LocalActivity--onCreate(");
	}

	private void fill() {
		getdeviceItem = new AbTaskItem();
		getdeviceItem.listener = new AbTaskListener() {

			@Override
			public void update() {
				// get does nothing, so the task serves only to run data_processing through update.
				data_processing();
			}

			@Override
			public void get() {
			}
		};
		pool.execute(getdeviceItem);
	}

	private void find() {
		main_menu_viewPager = (My_ViewPage) findViewById(R.id.viewpager1);
		view_linear = findViewById(R.id.view_linear);
		main_menu_bottom = (LinearLayout) findViewById(R.id.main_menu_bottom);
		btn_safe_protect = (Button) findViewById(R.id.btn_safe_protect);
		btn_privacy_protect = (Button) findViewById(R.id.btn_privacy_protect);
		button_delete = (Button) findViewById(R.id.button_delete);
		fragmentPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager());
		// The adapter holds the same list that data_processing later appends to, so calling
		// notifyDataSetChanged there is enough to show the pages.
		fragmentPagerAdapter.setData(main_menu_list);
		main_menu_viewPager.setAdapter(fragmentPagerAdapter);
		main_menu_viewPager.setOnPageChangeListener(this);
		btn_safe_protect.setOnTouchListener(this);
		btn_privacy_protect.setOnTouchListener(this);
		// Page 0 is shown first, so its button starts pressed to match now being true.
		btn_safe_protect.setPressed(true);
		button_delete.setOnClickListener(this);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			now = true;
			// Pressed state is set by hand from the page, so swiping and touching leave the
			// buttons in the same state.
			btn_safe_protect.setPressed(true);
			btn_privacy_protect.setPressed(false);
			break;
		case 1:
			now = false;
			btn_safe_protect.setPressed(false);
			btn_privacy_protect.setPressed(true);
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.btn_safe_protect:
			main_menu_viewPager.setCurrentItem(0);
			break;
		case R.id.btn_privacy_protect:
			main_menu_viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		// Returning true consumes the touch, so each event on a button (down, move, up) just
		// selects its page again.
		return true;
	}
	private void data_processing() {
		// Order matters: index 0 must be the Lcoal_Image and index 1 the Lcoal_Av, because onClick
		// casts them by position.
		Lcoal_Image image = new Lcoal_Image();
		image.setContext(LocalActivity.this);
		main_menu_list.add(image);
		Lcoal_Av av = new Lcoal_Av();
		av.setContext(LocalActivity.this);
		main_menu_list.add(av);
		fragmentPagerAdapter.notifyDataSetChanged();
	}

	public void is_delete(boolean delete) {
		// Two opposite modes: with delete true the tab bar returns and the delete button hides;
		// with false the tab bar hides and the delete button shows.
		if (delete) {
			main_menu_bottom.setVisibility(View.VISIBLE);
			view_linear.setVisibility(View.VISIBLE);
			main_menu_viewPager.setScanScroll(true);
			button_delete.setVisibility(View.GONE);
		}else {
			main_menu_bottom.setVisibility(View.GONE);
			view_linear.setVisibility(View.GONE);
			button_delete.setVisibility(View.VISIBLE);
			main_menu_viewPager.setScanScroll(false);
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("onRestart", "onRestart");
	}

	// support-v4 r7's FragmentActivity has no onResumeFragments to override or call
	protected void onResumeFragments() {
		Log.i("onRestart", "onResumeFragments()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppConfig.IS_leading_end = true;
		Log.i("onRestart", "onResume()");
		AppConfig.houtai_shijian_jiru = System.currentTimeMillis();
		// Absence check: a pause at t=1,000,000 ms and a resume at 1,070,000 ms give a gap of
		// 70,000 ms, which is over 60,000, so the activity finishes, logs out and opens
		// LoginActivity. A gap of 60,000 ms or less keeps the screen. A zero start time, as left
		// by onCreate, skips the check.
		if (AppConfig.houtai_kaishi_shijian == 0) {

		} else if ((AppConfig.houtai_shijian_jiru - AppConfig.houtai_kaishi_shijian) > 60000) {
			finish();
			MyApplication.getInstance().logout();
			AppConfig.is_houtai_chongxin_dengru = false;
			Intent intent = new Intent(LocalActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {

			Log.i("onRestart", System.currentTimeMillis()
					+ "---------不变界面------------");
		}
		if (now) {
			btn_safe_protect.setPressed(true);
			btn_privacy_protect.setPressed(false);
		} else {
			btn_safe_protect.setPressed(false);
			btn_privacy_protect.setPressed(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_delete:
			// now picks the fragment on the current page and casts it by its fixed index in
			// main_menu_list.
			if (now) {
				((Lcoal_Image) main_menu_list.get(0)).delete_select();
			} else {
				((Lcoal_Av) main_menu_list.get(1)).delete_select();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppConfig.IS_leading_end = false;
		// onResume measures the absence against this pause time.
		AppConfig.houtai_kaishi_shijian = System.currentTimeMillis();
	}
}
