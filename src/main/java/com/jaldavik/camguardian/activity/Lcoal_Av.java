/*
 * Shows the user's recorded .mp4 clips, grouped by folder, in a list, and lets the user select
 * clips and delete them. A background thread walks AppConfig.LOCALAV/<saved name> and builds one
 * Listview_gridview per non-empty subfolder, each holding a Bitmap_Activity per clip. The finished
 * groups go into a locked staging list, and a message with what == 0 tells the handler to move
 * them into the list the adapter shows. Selection state lives in the shared
 * AppConfig.select_cancet and AppConfig.delete_name fields. setContext must be called before
 * onCreateView, because the context is used there.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.adapter.avBitmapAdapter;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.model.Listview_gridview;
import com.jaldavik.camguardian.util.MessageBox;
import com.jaldavik.camguardian.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Lcoal_Av extends Fragment {
	/** 声明控件 **/
	private ListView local_image_lv;
	private Button but;
	private RelativeLayout rl;
	/**
	 * Groups the adapter shows. It is only added to or pruned on the main thread, by the handler
	 * and by the delete dialog's click.
	 */
	private List<Listview_gridview> list_folder_mane = new ArrayList<Listview_gridview>();
	/**
	 * Staging list the scan thread fills and the handler drains; both touch it under its own lock.
	 */
	private List<Listview_gridview> list_folder_mane_1 = new ArrayList<Listview_gridview>();
	/** 声明路劲file对象 **/
	private File currentParent;
	private File[] currentFiles;
	public AbTaskItem getdeviceItem;
	public AbTaskPool pool;
	private avBitmapAdapter bit_adapter = null;
	private String directory = null;
	private Bitmap_Activity bit = null;
	private boolean is_pitch_on = false;
	private int position = 0;
	private SharedPreferences preferences;
	private String file_name;
	/**
	 * Screen width in pixels, set in onCreateView and read by small(); it is static, so the last
	 * fragment created sets it.
	 */
	private static int width;
	/**
	 * Group being built during the scan; shared across the recursive calls of inflateListView.
	 */
	private Listview_gridview lv_gv;
	private List<Bitmap_Activity> folder_mane;
	private Button btn_safe_protect;
	private TextView select_or_cancel;
	private GridView grid_image_lv;
	private Bitmap bitmap;
	private Context context;
	private Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.local_image_fragment, container,false);
    	find(v);
    	// Uses context, which is null unless setContext ran before the view was created.
    	WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		width = wm.getDefaultDisplay().getWidth();
		preferences = getActivity().getSharedPreferences("login.txt", 0);
		// Subfolder name from the saved login preferences; "0" when none is stored.
		file_name = preferences.getString("name", "0");
		pool = AbTaskPool.getInstance();
    	fill(v);
    	return v;
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the screen drops any half-made selection held in the shared AppConfig
		// state.
		AppConfig.delete_name = "";
		AppConfig.select_cancet=false;
		Log.i("onRestart", "onResume-----");
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void fill(View v) {
		// The adapter gets the handler so it can post refresh messages itself.
		bit_adapter = new avBitmapAdapter(getActivity(), list_folder_mane, handler);
		local_image_lv.setAdapter(bit_adapter);
		Log.i("qqqq", "setAdapter(bit_adapter);");	
		// Scanning and decoding thumbnails stays off the main thread; results reach the UI only
		// through the handler.
		new Thread(new GstThread()).start();
	}

	/** 在后台线程中扫描本地视频目录 **/
	public class GstThread implements Runnable {

		@Override
		public void run() {
			File root = new File(AppConfig.LOCALAV+"/"+ file_name);
			if (root.exists()) {
				currentParent = root;
				currentFiles = root.listFiles();
				inflateListView(currentFiles);
			}
			// Sent even when the folder is missing, so the list still refreshes, empty.
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
		}

	}

	private void inflateListView(File[] files) {
		// Expects root/date-folder/files: a folder starts a new group, then recursion adds its
		// .mp4 files to that group's list, whose name is in directory. Empty folders are skipped.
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
				if(files[i].getName().indexOf(".mp4")!=-1){
					Log.i("qqqq", "av------------------------------isFile()");
					// The thumbnail is the .png beside the clip, so day1/a.mp4 looks for
					// day1/a.png.
					Bitmap bitmap= BitmapFactory.decodeFile(AppConfig.LOCALAV+"/"+file_name+"/"+directory+"/"+files[i].getName().replace(".mp4", ".png"));
					Log.i("qqqq", AppConfig.LOCALMEDIA+"/"+directory+"/"+files[i].getName());
					if(bitmap!=null){
						Log.i("qqqq", "!=null");
						Bitmap_Activity bit = new Bitmap_Activity();
						bit.setBitmap(small(bitmap));
						bit.setBit_text(files[i].getName());
						bit.setBit_date_text(directory);
						folder_mane.add(bit);	
					}else{
						  // No .png could be decoded, so the clip shows the stock video background
						  // instead.
						  Bitmap temp = BitmapFactory.decodeResource(context.getResources(),R.drawable.video_background); 	
							Bitmap_Activity bit = new Bitmap_Activity();
							bit.setBitmap(small(temp));
							bit.setBit_text(files[i].getName());
							bit.setBit_date_text(directory);
							folder_mane.add(bit);	
					}					
				}				
			}
	}

	private void find(View v) {

		local_image_lv = (ListView) v.findViewById(R.id.local_image_lv);
		rl = (RelativeLayout) v
				.findViewById(R.id.llocal_image_ayout_title);
		but = (Button) v.findViewById(R.id.local_image_back);
		select_or_cancel=(TextView) v.findViewById(R.id.select_or_cancel);
		btn_safe_protect = (Button) v.findViewById(R.id.btn_safe_protect);
		but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the shared selection before leaving, so another screen does not inherit
				// it.
				AppConfig.delete_name = "";
				AppConfig.select_cancet=false;
				getActivity().finish();

			}
		});
		select_or_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Leaving selection mode drops the picks, refreshes the list and calls
				// is_delete(true) on the host; entering it calls is_delete(false). The host must
				// be a LocalActivity.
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
		// Thumbnails are one third of the screen wide and one fifth high: a 1080-pixel width gives
		// 360 × 216.
		return Bitmap.createScaledBitmap(map, width / 3, width / 5, true);
	}

	Handler handler = new Handler() {// 创建消息处理器对象
		@Override
		public void handleMessage(Message msg) {// 在这里处理消息
			// Moves every staged group into the shown list in scan order, empties the staging
			// list, then redraws. After a delete, staging is already empty and only the redraw
			// happens.
			if (msg.what == 0) {// 如果消息是标识0
				synchronized (list_folder_mane_1) {
					for(int i=0;i<list_folder_mane_1.size();i++){
						list_folder_mane.add(list_folder_mane_1.get(i));
					}
					list_folder_mane_1.clear();
				}
				bit_adapter.notifyDataSetChanged();
			}
		}
	};
	
	public void delete_select(){
		// An empty delete_name means nothing is selected, so a toast shows instead of the confirm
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
									// Selected paths are joined with "#": "#a#b" splits into "",
									// "a", "b", and the empty first piece is skipped below.
									String[] is_select = AppConfig.delete_name.split("#");
									Log.i("delete",
											"delete  select.." + AppConfig.delete_name);
									for (int i = 0; i < is_select.length; i++) {
										Log.i("delete", "批量删除"+ AppConfig.LOCALAV + is_select[i]);
										if (!is_select[i].equals("")) {
											// Each piece is appended directly to AppConfig.LOCALAV
											// to form the file path.
											File temporary_path = new File(AppConfig.LOCALAV
													+ is_select[i]);
											// The clip's .png thumbnail is deleted with it.
											File png=new File(AppConfig.LOCALAV
													+ is_select[i].replace(".mp4", ".png"));
											if (temporary_path != null) {
												temporary_path.delete();
												png.delete();
												is_pitch_on= true;
											}

										}
									}
									// Once the files are gone, the same entries are removed from
									// the list data.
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
		for(int i=0;i<list_folder_mane.size();i++){
			for(int j=0;j<list_folder_mane.get(i).getList_folder_mane().size();j++){
				// An entry matches when delete_name contains "folder/clip" as a substring.
				String delete=list_folder_mane.get(i).getList_folder_mane().get(j).getBit_date_text()+"/"+list_folder_mane.get(i).getList_folder_mane().get(j).getBit_text();
				if(AppConfig.delete_name.indexOf(delete)!=-1){
					list_folder_mane.get(i).getList_folder_mane().remove(j);							
					// Stepping back after remove keeps the element that moved into slot j from
					// being skipped.
					j--;
					Log.i("delete", "数据源的删除..."+delete);
				}
			}
		}
		// Clearing the selection here keeps a later delete from matching these entries again.
		AppConfig.delete_name="";
		Message message = new Message();// 创建一个消息对象
		message.what = 0;// 这条消息的标识为0
		handler.sendMessage(message);
	}
	
}
