/*
 * Shows one event passed in the "event" intent extra: its name, time, description and keep flag,
 * plus its images loaded from the server. On creation a pooled task first sends a status update
 * for the event and then requests its details. The detail reply yields an image list that feeds
 * both a thumbnail Gallery and a full-size GalleryViewPager, which follow each other's position.
 * Keep and delete each send a request built by the four-argument getJson and change the screen
 * only when the reply is accepted. The back button, the back key and a successful delete all set
 * result 200.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskListener;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.ImageAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.HttpResponseStatus;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.bll.EventController;
import com.jaldavik.camguardian.model.EventDetailModel;
import com.jaldavik.camguardian.model.EventImageModel;
import com.jaldavik.camguardian.model.EventListModel;
import com.jaldavik.camguardian.util.RespCode;
import com.jaldavik.camguardian.view.CustomDialog;
import com.jaldavik.camguardian.view.GalleryViewPager;
import com.jaldavik.camguardian.view.UrlPagerAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailsActivity extends MyActivity implements
		AdapterView.OnItemClickListener {
	private Gallery gallery;
	private RelativeLayout re_layout;
	private GalleryViewPager mViewPager;
	private ImageAdapter adapter;
	private TextView event_toptitle, event_time, event_type;

	private ImageView loadimg;
	private RelativeLayout loadview;

	private EventDetailModel detailModel;// 详情
	private EventListModel eventListModel;

	private EventController controller;
	private String result;
	private AbTaskPool pool;
	/**
	 * Each of these items is created anew on every request rather than reused.
	 */
	private AbTaskItem detailItem, keepItem, delItem;
	private List<EventImageModel> list;

	private ImageView imgbtn_play;

	private Dialog dialog;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_details);
		MyApplication.getInstance().AddActivity(this);
		init();
	}

	public void init() {

		gallery = (Gallery) findViewById(R.id.gallery);
		loadimg = (ImageView) findViewById(R.id.loadimg);
		imgbtn_play = (ImageView) findViewById(R.id.imgbtn_play);
		loadview = (RelativeLayout) findViewById(R.id.re_loadview);

		re_layout = (RelativeLayout) findViewById(R.id.re_layout);

		event_toptitle = (TextView) findViewById(R.id.event_toptitle);
		event_time = (TextView) findViewById(R.id.event_time);
		event_type = (TextView) findViewById(R.id.event_type);

		// The extra must be a serialized EventListModel; without it the setText calls below throw.
		eventListModel = (EventListModel) getIntent().getSerializableExtra(
				"event");

		event_toptitle.setText(eventListModel.getName());
		event_time.setText(eventListModel.getEvnetTime());
		event_type.setText(eventListModel.getDesc());
		imgbtn_play.setImageResource(eventListModel.isIskeep() ? R.drawable.keep_true : R.drawable.keep_false);

		pool = AbTaskPool.getInstance();
		controller = new EventController(this);

		getDetailInfo();
		mViewPager = (GalleryViewPager) findViewById(R.id.viewer);
		mViewPager.setPageMargin(15);
	}

	// 获取Detail信息
	public void getDetailInfo() {
		showview();
		detailItem = new AbTaskItem();
		detailItem.listener = new AbTaskListener() {
			@Override
			public void get() {
				super.get();
				// Status is set to 1 for this event before the detail fetch, and the reply of this
				// call is not read.
				controller.update_status(getJson(eventListModel.getUuid(),
						eventListModel.getEid(), "status", 1));
				// result holds the detail reply for update().
				result = controller.getEventDetail(getJson());
			}

			@Override
			public void update() {
				super.update();
				if (HttpResponseStatus.httpSucess()) {
					hideview();
					if (result != null && !result.equals("")) {
						int code = 0;
						try {
							JSONObject json = new JSONObject(result);
							code = json.getInt("code");
							if (code != RespCode.SUCCESS) {
								RespCode.showMsg(EventDetailsActivity.this,
										code);
							} else {
								// Parses the whole reply into the detail model, then turns its
								// vurl value into the image list shown by both views.
								detailModel = controller.getDetails(result);
								list = controller.getEnventImg(detailModel
										.getVurl());
								adapter = new ImageAdapter(
										EventDetailsActivity.this, list);
								gallery.setAdapter(adapter);
								gallery.setOnItemClickListener(EventDetailsActivity.this);
								gallery.setSelection(0);

								// With no images the gallery stays empty, and the pager gets
								// neither an adapter nor a page listener.
								if (list.size() > 0) {
									UrlPagerAdapter ups = new UrlPagerAdapter(
											EventDetailsActivity.this, list);
									// Keeps three pages on each side of the current one alive, so
									// swiping to a nearby image does not rebuild its page.
									mViewPager.setOffscreenPageLimit(3);
									mViewPager.setAdapter(ups);
									initEvent();
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				} else {
					hideview();
					HttpResponseStatus.ShowMessage(EventDetailsActivity.this);
				}
			}
		};
		pool.execute(detailItem);
	}

	/**
	 * Moves the gallery to whichever page the pager lands on. Together with onItemClick, this
	 * keeps both views on the same index.
	 */
	public void initEvent() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// The second argument makes the gallery animate its move.
				gallery.setSelection(position, true);
			}
		});
	}

	/**
	 * The toolbar back button reports result 200, like the back key.
	 */
	public void back(View v) {
		setResult(200);
		finish();
	}

	// 隐藏loading
	public void hideview() {
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 显示loading
	 */
	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();// 设置焦点
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.druaction);// 设置动画
		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);
		if (animation != null) {
			loadimg.startAnimation(animation);// 开始动画
		}
	}

	/**
	 * Builds the detail request body from the current event, with userid, uuid and eid inside
	 * "params". Returns an empty string if a put fails.
	 */
	public String getJson() {
		JSONObject paramsObjSub = new JSONObject();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObjSub.put("userid",
					AppConfig.getUserID(getApplicationContext()));
			paramsObjSub.put("uuid", eventListModel.getUuid());
			paramsObjSub.put("eid", eventListModel.getEid());
			return paramsObj.put("params", paramsObjSub).toString();
		} catch (JSONException e) {
		}
		return "";
	}

	// gallery单击监听事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a thumbnail scrolls the pager to the same index with animation.
		mViewPager.setCurrentItem(position, true);
	}

	/**
	 * Toggles the info panel: hiding it gives the pager a black background, and showing it
	 * restores white.
	 */
	public void backgurondShow() {

		if (re_layout.getVisibility() == View.VISIBLE) {
			re_layout.setVisibility(View.GONE);
			mViewPager.setBackgroundResource(R.color.black);
		} else {
			re_layout.setVisibility(View.VISIBLE);
			mViewPager.setBackgroundResource(R.color.white);
		}
	}

	// 标记为收藏夹
	public void keep(View v) {
		showview();
		keepItem = new AbTaskItem();
		keepItem.listener = new AbTaskListener() {
			private String reply;

			@Override
			public void get() {
				super.get();
				// Sends the opposite of the current keep flag: 0 if kept, 1 if not. The local flag
				// and icon change only after a reply with code 200.
				reply = controller.update_keep(
						getJson(eventListModel.getUuid(),
								eventListModel.getEid(), "iskeep", eventListModel
										.isIskeep() ? 0 : 1));
			}

			@Override
			public void update() {
				super.update();
				// The flag and icon flip only when the HTTP call succeeded and RespCode.accepted
				// approves the reply. Otherwise the local flag stays as it was and
				// HttpResponseStatus.ShowMessage is called.
				if (HttpResponseStatus.httpSucess() && RespCode.accepted(EventDetailsActivity.this, reply)) {
					if (eventListModel.isIskeep()) {
						eventListModel.setIskeep(false);
						imgbtn_play.setImageResource(R.drawable.keep_false);
					} else {
						eventListModel.setIskeep(true);
						imgbtn_play.setImageResource(R.drawable.keep_true);
					}
					hideview();
				} else {
					hideview();
					HttpResponseStatus.ShowMessage(EventDetailsActivity.this);
				}
			}
		};
		pool.execute(keepItem);
	}

	// 删除
	public void del(View v) {
		// Asks for confirmation first; only the positive button sends the delete request.
		CustomDialog.Builder cdb = new CustomDialog.Builder(this);
		cdb.setTitle(getResources().getString(R.string.e_cancel_title))
				.setMessage(getResources().getString(R.string.e_cancel_msg))
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								showview();
								delItem = new AbTaskItem();
								delItem.listener = new AbTaskListener() {
									private String reply;

									@Override
									public void get() {
										super.get();
										reply = controller.event_delete(getJson(
												eventListModel.getUuid(),
												eventListModel.getEid(), "", 0));
									}

									@Override
									public void update() {
										super.update();
										if (HttpResponseStatus.httpSucess() && RespCode.accepted(EventDetailsActivity.this, reply)) {

											// On success the screen closes with result 200, the
											// same code the back paths send.
											setResult(200);
											finish();
											hideview();
										} else {
											hideview();
											HttpResponseStatus
													.ShowMessage(EventDetailsActivity.this);
										}
									}
								};
								pool.execute(delItem);

							}
						});
		dialog = cdb.create();
		dialog.show();
	}

	/**
	 * key names one extra key set to value, and "" omits it. Example: ("u1", 5, "iskeep", 1)
	 * gives {"params":{"userid":…,"uuid":"u1","eid":5,"iskeep":1}}.
	 */
	public String getJson(String uuid, int eid, String key, int value) {
		JSONObject paramsObjSub = new JSONObject();
		JSONObject paramsObj = new JSONObject();
		try {
			paramsObjSub.put("userid",
					AppConfig.getUserID(getApplicationContext()));
			paramsObjSub.put("uuid", uuid);
			paramsObjSub.put("eid", eid);
			if (!key.equals("")) {
				paramsObjSub.put(key, value);
			}
			return paramsObj.put("params", paramsObjSub).toString();
		} catch (JSONException e) {

		}
		return "";
	}

	/**
	 * The back key sets result 200 and finishes the screen, then still passes the event on to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(200);
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
