/*
 * Searches the local network for devices with IOTCAPIs.IOTC_Lan_Search2, lists each UID found, and
 * opens ManualActivity with the tapped UID as the code extra. A spinning loading view covers the
 * list while the search task runs. The task's get stores the raw results in arr_search, and its
 * update turns them into rows of list, which the SimpleAdapter built in fill displays.
 */
package com.jaldavik.camguardian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Localsearch extends MyActivity {
	private RelativeLayout loadview;
	private ListView lv;
	private ImageView loadimg;
	private AbTaskItem search_task;
	/**
	 * Scratch buffer reused for every result while its UID bytes are copied into a String.
	 */
	private char uid_search[] = new char[30];
	private SimpleAdapter adapter_search = null;
	private st_LanSearchInfo2 arr_search[];
	private AbTaskPool pool;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_search);
		MyApplication.getInstance().AddActivity(this);
		info();
		// search starts the task before fill creates adapter_search, which update needs when it
		// calls notifyDataSetChanged.
		search();
		fill();
	}

	/**
	 * Each row is a map with the single key uuid_search, which fill binds to the item's text view.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	private void info() {
		lv = (ListView) findViewById(R.id.lv_localsearch);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		pool = AbTaskPool.getInstance();

	}

	private void search() {
		showview();
		search_task = new AbTaskItem();
		search_task.listener = new AbTaskListener() {

			@Override
			public void get() {
				super.get();
				int[] psk = new int[32];
				arr_search = IOTCAPIs.IOTC_Lan_Search2(psk, 10000);
			}

			@Override
			public void update() {
				super.update();
				hideview();
				// A null result adds no rows, so the list stays empty once the loading view is
				// hidden.
				if (arr_search != null) {
					for (int i = 0; i < arr_search.length; i++) {
						Map<String, Object> admap = new HashMap<String, Object>();
						String uuid = "";
						// Each UID byte is cast to a char and appended, building the UID string
						// one character at a time.
						for (int b = 0; b < arr_search[i].UID.length; b++) {
							uid_search[b] = (char) arr_search[i].UID[b];
							uuid += uid_search[b];
						}
						admap.put("uuid_search", uuid);
						list.add(admap);
						Log.i("arr_search", arr_search[i].toString());
					}
					adapter_search.notifyDataSetChanged();
				}

				Log.i("arr_search", "arr_search[i].toString()");
			}
		};
		pool.execute(search_task);

	}

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	private void fill() {
		adapter_search = new SimpleAdapter(Localsearch.this, list,
				R.layout.localsearch_item_two,
				new String[] { "uuid_search" },
				new int[] { R.id.localsearch_item_id_two });
		lv.setAdapter(adapter_search);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(Localsearch.this, ManualActivity.class);
				// Appending an empty string turns the stored Object into the String passed as
				// code.
				intent.putExtra("code", list.get(position).get("uuid_search")
						+ "");
				startActivity(intent);
			}
		});
	}
	
	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.druaction);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the loading animation at a constant speed.
		operatingAnim.setInterpolator(lin);
		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}
}
