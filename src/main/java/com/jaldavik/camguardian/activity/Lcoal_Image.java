/*
 * Shows the user's saved images, grouped by folder, in a list with a spinning loading overlay, and
 * lets the user select images and delete them. A background thread walks
 * AppConfig.LOCALMEDIA/<saved name>, decodes each file as a bitmap and gathers the results into
 * one Listview_gridview per non-empty subfolder. The groups go into a locked staging list, and a
 * message with what == 0 makes the handler merge them into the adapter's list and hide the
 * overlay. Selection lives in the shared AppConfig.select_cancet and AppConfig.delete_name fields.
 * setContext must be called before onCreateView, because the context is used there and in
 * showview.
 */
package com.jaldavik.camguardian.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.BitmapAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.Listview_gridview;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Lcoal_Image extends Fragment {
	/** 声明控件 **/
	private ListView local_image_lv;
	private Button but;
	private RelativeLayout rl;
	/**
	 * Groups bound to the adapter. Only the handler and the delete dialog's click change it, both
	 * on the main thread.
	 */
	private List<Listview_gridview> list_folder_mane = new ArrayList<Listview_gridview>();
	/**
	 * Staging list shared between the scan thread and the handler, guarded by its own lock.
	 */
	private List<Listview_gridview> list_folder_mane_1 = new ArrayList<Listview_gridview>();
	/** 声明路劲file对象 **/
	private File currentParent;
	private File[] currentFiles;
	public AbTaskItem getdeviceItem;
	public AbTaskPool pool;
	private BitmapAdapter bit_adapter = null;
	private String directory = null;
	private Bitmap_Activity bit = null;
	private boolean is_pitch_on = false;
	/**
	 * Running index given to each decoded image; it counts across all folders, so the second
	 * folder continues where the first stopped.
	 */
	private int num = 0;
	private int position = 0;
	private SharedPreferences preferences;
	private String file_name;
	/**
	 * Screen width read by small(); static, so the most recent fragment sets it.
	 */
	private static int width;
	private Listview_gridview lv_gv;
	private List<Bitmap_Activity> folder_mane;
	private Button btn_safe_protect;
	private GridView grid_image_lv;
	private Bitmap bitmap;
	private Context context;
	private Dialog dialog;
	private TextView select_or_cancel;
	private RelativeLayout loadview;
	private ImageView loadimg;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.local_image_fragment, container,false);
    	find(v);
    	WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Needs context to be set already; it is null otherwise.
		width = wm.getDefaultDisplay().getWidth();
		preferences = getActivity().getSharedPreferences("login.txt", 0);
		file_name = preferences.getString("name", "0");
		pool = AbTaskPool.getInstance();
    	fill(v);
    	return v;
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Resuming the screen discards any selection still held in the shared state.
		AppConfig.delete_name = "";
		AppConfig.select_cancet=false;
		Log.i("onRestart", "onResume-----");
	}

	private void fill(View v) {
		// The overlay is shown before scanning starts; the handler hides it when the first message
		// arrives.
		showview();
		bit_adapter = new BitmapAdapter(getActivity(), list_folder_mane, handler);
		local_image_lv.setAdapter(bit_adapter);
		Log.i("qqqq", "setAdapter(bit_adapter);");	
		// Decoding every image is slow, so it runs off the main thread.
		new Thread(new GstThread()).start();
	}

	/** 在后台线程中扫描本地图片目录 **/
	public class GstThread implements Runnable {

		@Override
		public void run() {
			File root = new File(AppConfig.LOCALMEDIA+"/"+ file_name);
			if (root.exists()) {
				currentParent = root;
				currentFiles = root.listFiles();
				inflateListView(currentFiles);
			}
			// Sent even if the folder is missing, so the overlay always goes away.
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}

	}

	private void inflateListView(File[] files) {
		// The layout is root/folder/files: a non-empty folder opens a group, and the recursive
		// call fills that group through the shared directory and folder_mane fields.
		for (int i = 0; i < files.length; i++)
			if (files[i].isDirectory()&&files[i].list().length>0) {
				lv_gv = new Listview_gridview();
				folder_mane = new ArrayList<Bitmap_Activity>();
				directory=files[i].getName();
				lv_gv.setDate(directory);	
				inflateListView(files[i].listFiles());
				lv_gv.setList_folder_mane(folder_mane);
				// The staging list is shared with the handler, which empties it on the main thread.
				synchronized (list_folder_mane_1) {
					list_folder_mane_1.add(lv_gv);
				}
				Log.i("qqqq", "isDirectory()");
			} else if (files[i].isFile()) {
				Log.i("qqqq", "isFile()");
				// Every file is tried as an image; a file that does not decode returns null and is
				// left out, and num does not advance.
				Bitmap bitmap= BitmapFactory.decodeFile(AppConfig.LOCALMEDIA+"/"+file_name+"/"+directory+"/"+files[i].getName());
				Log.i("qqqq", AppConfig.LOCALMEDIA+"/"+directory+"/"+files[i].getName());
				if(bitmap!=null){
					Log.i("qqqq", "!=null");
					Bitmap_Activity bit = new Bitmap_Activity();
					bit.setNum(num);
					bit.setBitmap(small(bitmap));
					bit.setBit_text(files[i].getName());
					bit.setBit_date_text(directory);
					folder_mane.add(bit);	
					num++;
				}				
			}
	}

	private void find(View v) {
		loadimg = (ImageView) v.findViewById(R.id.loadimg);
		select_or_cancel=(TextView) v.findViewById(R.id.select_or_cancel);
		loadview = (RelativeLayout) v.findViewById(R.id.re_loadview);
		local_image_lv = (ListView) v.findViewById(R.id.local_image_lv);
		rl = (RelativeLayout) v
				.findViewById(R.id.llocal_image_ayout_title);
		but = (Button) v.findViewById(R.id.local_image_back);
		btn_safe_protect = (Button) v.findViewById(R.id.btn_safe_protect);
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppConfig.delete_name = "";
				AppConfig.select_cancet=false;
				getActivity().finish();

			}
		});
		select_or_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Leaving selection mode clears the picks, redraws and calls is_delete(true) on
				// the host; entering it calls is_delete(false). The host must be a LocalActivity.
				if(AppConfig.select_cancet){
					AppConfig.select_cancet=false;
					select_or_cancel.setText("Select");	
					AppConfig.delete_name="";
					Message message = new Message();// 创建一个消息对象
					message.what = 0;// 这条消息的标识为0
					handler.sendMessage(message);
					((LocalActivity)context).is_delete(true);
				}else{
					AppConfig.select_cancet=true;
					AppConfig.delete_name="";
					select_or_cancel.setText("Cancel");
					((LocalActivity)context).is_delete(false);
				}
				
			}
		});
	}
	private static Bitmap small(Bitmap map) {
		// Scales each image to a third by a fifth of the screen width: 720 pixels gives 240 × 144.
		return Bitmap.createScaledBitmap(map, width / 3, width / 5, true);
	}

	Handler handler = new Handler() {// 创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {// 在这里处理消息
			// Moves staged groups into the shown list, clears the staging list, redraws, and hides
			// the loading overlay on every such message.
			if (msg.what == 0) {// 如果消息是标识0
				synchronized (list_folder_mane_1) {
					for(int i=0;i<list_folder_mane_1.size();i++){
						list_folder_mane.add(list_folder_mane_1.get(i));
					}
					list_folder_mane_1.clear();
				}
				bit_adapter.notifyDataSetChanged();
				hideview();
			}
		}
	};
	
	public void delete_select(){
		// Without a selection, a toast asks the user to pick something instead of opening the
		// dialog.
		if (!AppConfig.delete_name.equals("")) {
			// 自定义dialog
			CustomDialog.Builder builder = new CustomDialog.Builder(context);
			builder.setTitle(R.string.delete)
					.setMessage(R.string.delete_The_prompt)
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
									// "#a#b" gives "", "a", "b"; empty pieces are skipped, and
									// each other piece is appended straight to
									// AppConfig.LOCALMEDIA.
									String[] is_select = AppConfig.delete_name.split("#");
									Log.i("delete",
											"delete  select.." + AppConfig.delete_name);
									for (int i = 0; i < is_select.length; i++) {
										Log.i("delete", "批量删除"+ AppConfig.LOCALMEDIA + is_select[i]);
										if (!is_select[i].equals("")) {
											File temporary_path = new File(AppConfig.LOCALMEDIA
													+ is_select[i]);
											if (temporary_path != null) {
												temporary_path.delete();
												is_pitch_on= true;
											}

										}
									}
									// The list data is pruned only after the files are deleted, so
									// the screen matches the disk.
									tong_bu_delete();
								}

							});
			dialog = builder.create();
			dialog.show();

		} else {
			MessageBox.Instance(context).ShowToast(
					getResources().getString(R.string.please_select));
		}
	}
	
	private void tong_bu_delete(){
		is_pitch_on=false;
		for(int i=0;i<list_folder_mane.size();i++){
			for(int j=0;j<list_folder_mane.get(i).getList_folder_mane().size();j++){
				// An item is removed when delete_name contains its "folder/name" as a substring.
				String delete=list_folder_mane.get(i).getList_folder_mane().get(j).getBit_date_text()+"/"+list_folder_mane.get(i).getList_folder_mane().get(j).getBit_text();
				if(AppConfig.delete_name.indexOf(delete)!=-1){
					list_folder_mane.get(i).getList_folder_mane().remove(j);							
					// After a remove the next item shifts into slot j, so j is stepped back to
					// check it.
					j--;
					Log.i("delete", "数据源的删除..."+delete);
				}
			}
		}
		// Clearing delete_name ends the selection before the refresh message redraws the list.
		AppConfig.delete_name="";
		Message message = new Message();// 创建一个消息对象
		message.what = 0;// 这条消息的标识为0
		handler.sendMessage(message);
	}
	
	public void hideview() {
		// The animation is stopped as well as the view hidden.
		loadimg.clearAnimation();
		loadview.setVisibility(View.GONE);
	}

	public void showview() {
		loadview.setVisibility(View.VISIBLE);
		loadview.requestFocus();
		Animation operatingAnim = AnimationUtils.loadAnimation(context,
				R.anim.druaction);

		LinearInterpolator lin = new LinearInterpolator();
		// The linear interpolator makes the loading animation run at a constant rate.
		operatingAnim.setInterpolator(lin);

		if (operatingAnim != null) {
			loadimg.startAnimation(operatingAnim);
		}
	}
}
