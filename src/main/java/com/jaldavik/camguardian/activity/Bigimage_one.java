/*
 * Shows one image file in a zoomable DragImageView inside a fragment. The host sets the file path
 * and a Handler before the view is created. onCreateView records the display size, and find
 * decodes the file and gives the handler and activity to the view. After the first layout with a
 * nonzero status-bar height, the usable screen size goes to the view. A switch to landscape hides
 * the title bar and shows an enlarged copy of the bitmap.
 */
package com.jaldavik.camguardian.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.task.AbTaskItem;
import com.ab.task.AbTaskPool;
import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.view.DragImageView;

import java.io.InputStream;

public class Bigimage_one extends Fragment {

	private DragImageView dragImageView;

	private SharedPreferences preferences;
	private String filename;
	private String code;
	private String file_name;

	private int window_width , window_height;// 窗口宽度，高度
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;

	/**
	 * Call this before onCreateView, because find hands this handler to the image view; it is
	 * handed over again during layout setup and on configuration changes.
	 */
	public void setHeader(Handler header){
		this.header = header;
	}

	private Handler header;

	public String getFilename() {
		return filename;
	}

	/**
	 * find decodes this path, so it must be set before the view is created; an unreadable path
	 * leaves the image view empty.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	private ImageView loadimg;					//正在加载
	private RelativeLayout loadview;

	private RelativeLayout ayout_title;
	private DragImageView iv;
	private Bitmap imageBitmap = null;

	private TextView big_more_tab_toptitle ;
	private Button big_add_back;

	public AbTaskItem getdeviceItem;
	public AbTaskPool pool;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_device, container, false);

		WindowManager wm = getActivity().getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		window_height = wm.getDefaultDisplay().getHeight();
		find(view);

		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		iv.setHender(header);
		// Landscape hides the title views and shows a copy made by max; the portrait case only
		// logs.
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			Log.i("info", "landscape");

			ayout_title.setVisibility(View.GONE);
			big_more_tab_toptitle.setVisibility(View.GONE);
			if (imageBitmap != null) {
				iv.setImageBitmap(max(imageBitmap));
			}
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			Log.i("info", "portrait");
			break;
		}
	}

	private void find(View view) {
		iv = (DragImageView) view.findViewById(R.id.big_image);
		ayout_title = (RelativeLayout) view.findViewById(R.id.big_layout_title);
		big_more_tab_toptitle = (TextView) view.findViewById(R.id.big_more_tab_toptitle);
		iv.setHender(header);
		imageBitmap = BitmapFactory.decodeFile(filename);
		if(imageBitmap != null){
			iv.setImageBitmap(imageBitmap);
		}
		iv.setmActivity(getActivity());

		viewTreeObserver = iv.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						// state_height stays 0 until a layout reports a nonzero top inset, so the
						// sizes are set once; a 1920-pixel window with a 72-pixel status bar gives
						// the view a height of 1848.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();

							getActivity().getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							state_height = frame.top;
							iv.setScreen_H(window_height - state_height);
							iv.setScreen_W(window_width);
							iv.setHender(header);
						}

					}
				});
	}

	/**
	 * Decodes a raw resource with RGB_565, which uses two bytes per pixel, and with the purgeable
	 * and input-sharing options.
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Returns a new filtered bitmap stretched 1.8 times wide and 1.5 times high, so 640x480
	 * becomes about 1152x720.
	 */
	private static Bitmap max(Bitmap bmp) {
		Matrix m = new Matrix();
		m.postScale(1.8f, 1.5f);
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
		return bmp;
	}

}
