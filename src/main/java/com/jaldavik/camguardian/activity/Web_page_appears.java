/*
 * Shows a help page in a WebView and lets the page's file inputs upload a file chosen through the
 * system chooser. The page is opened with the user's token and an encrypted login JSON as query
 * parameters. When the page asks for a file, the chrome client stores the callback in mUploadFile
 * and starts the chooser. onActivityResult turns the picked item into a file path, shrinks
 * pictures with handleFile, and passes the file Uri to that callback, or null when nothing usable
 * came back. mUploadFile is the only state shared between these two steps and is cleared after
 * each answer.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.AppConfig;
import com.jaldavik.camguardian.app.MyApplication;
import com.jaldavik.camguardian.secret.SecretHelper;
import com.jaldavik.camguardian.util.AccessToken;
import com.ta.util.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Web_page_appears extends MyActivity implements OnClickListener {
	private WebView web_view;
	private AccessToken accessToken;
	/**
	 * The page's pending file request. It is set when the chooser opens and cleared once the page
	 * has had an answer, so a result that arrives while it is null is ignored.
	 */
	private ValueCallback<Uri> mUploadFile;
	/**
	 * Lets onActivityResult tell the chooser's result apart from any other result.
	 */
	private static final int REQUEST_UPLOAD_FILE_CODE = 12343;
	private Handler mHandler = new Handler();

	@Override
	@SuppressLint("ShowToast")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);
		MyApplication.getInstance().AddActivity(this);
		// Created before init(), because init() reads the token from it to build the page address.
		accessToken = new AccessToken(this);

		init();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		web_view = (WebView) findViewById(R.id.web_view);
		WebSettings webSettings = web_view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);

		webSettings.setAppCacheEnabled(true);
		webSettings.setSupportZoom(true);// 设置网页能否缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		webSettings.setGeolocationEnabled(true);
		webSettings.supportMultipleWindows();
		webSettings.setDatabaseEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);// 启用或禁用DOM缓存。
		webSettings.setLoadWithOverviewMode(true);// 是否响应viewport属性。
		webSettings.setPluginState(PluginState.ON);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSavePassword(true);// 设置webview存储密码
		webSettings.setSaveFormData(true);

		web_view.requestFocus();
		web_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		String token = accessToken.getToken();
		RequestParams params = new RequestParams();
		params.put("token", token);
		// The token is sent twice: as its own parameter and as the second argument to
		// SecretHelper.encrypt. The encrypted text for user 7 is {"params":{"userid":7}}.
		params.put("data", SecretHelper.encrypt(getLoginJson(AppConfig.getUserID(this)), token));
		// The parameters go after the "?" in the form that RequestParams.toString produces.
		web_view.loadUrl("https://www.vendor.example/app/faq.html?" + params.toString());
		Log.i("peizhishuju", "https://www.vendor.example/app/faq.html");

		web_view.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		web_view.setWebChromeClient(new WebChromeClient() {
			// None of the overloads uses acceptType or capture; all three end in the one-argument
			// form, so the chooser always offers any kind of file.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				Log.i("onLoadResource", "-------------shouldOverrideKeyEvent-------------" + capture);
				openFileChooser(uploadMsg);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				Log.i("onLoadResource", "-------------Andorid 3.0 +-------------" + acceptType);
				openFileChooser(uploadMsg);
			}

			@SuppressLint("NewApi")
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// Kept before the chooser starts so onActivityResult can answer the page later.
				mUploadFile = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("*/*");
				// CATEGORY_OPENABLE limits the choice to items that can be opened as a stream.
				i.addCategory(Intent.CATEGORY_OPENABLE);
				try {
					// If no app can handle the chooser, the exception is caught and the page stays
					// open.
					startActivityForResult(Intent.createChooser(i, "请选择一个要上传的文件"), REQUEST_UPLOAD_FILE_CODE);
				} catch (ActivityNotFoundException ex) {

				}
			}
		});

		// A WebView holds one WebViewClient at a time, so this client is the one in effect. It
		// only logs key events and otherwise keeps the default handling.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				Log.i("onLoadResource", "-------------shouldOverrideKeyEvent-------------");
				return super.shouldOverrideKeyEvent(view, event);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}

	public void liveback_web(View view) {
		finish();
	}

	/**
	 * Draws the whole page content, not just the visible part, into an ARGB_8888 bitmap of the
	 * picture's size.
	 */
	private Bitmap captureWebView(WebView webView) {
		Picture snapShot = webView.capturePicture();
		Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		snapShot.draw(canvas);
		return bmp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}

	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cameraIntent.putExtra(Intent.ACTION_GET_CONTENT, "audio/*");
		return cameraIntent;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == REQUEST_UPLOAD_FILE_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				// With no pending callback there is no page request left to answer.
				if (null == mUploadFile)
					return;
				Uri result = intent == null ? null : intent.getData();// 返回文件Uri

				if (result != null) {

					ContentResolver cr = this.getContentResolver();

					// Asks the content provider for the MediaStore DATA column, which holds the
					// item's file path.
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = cr.query(result, filePathColumn, null, null, null);

					cursor.moveToFirst();

					String imgPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					System.out.println("imgPath = " + imgPath);

					if (null != imgPath) {
						// Pictures are shrunk before the upload; any other file comes back
						// unchanged.
						File imageFile = handleFile(new File(imgPath));
						result = Uri.fromFile(imageFile);
						mUploadFile.onReceiveValue(result);// 传递给文件Uri到拦截地方
						// Cleared here so the fallback below does not answer the page a second
						// time.
						mUploadFile = null;
					}
				}
			}
			// A cancelled pick, or an item without a file path, answers the page with no file, so
			// its file input can be used again.
			if (mUploadFile != null) {
				mUploadFile.onReceiveValue(null);
				mUploadFile = null;
			}
		}

	}

	// 把大图缩小至90dp
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private File handleFile(File oldFile) {
		// Density turns the 90dp target into pixels.
		DisplayMetrics dm = getResources().getDisplayMetrics();

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only fills outWidth and outHeight and allocates no pixels.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(oldFile.getAbsolutePath(), options);

		int imageWidth = options.outWidth;
		int imageHeight = options.outHeight;

		System.out.println("  imageWidth = " + imageWidth + " imageHeight = " + imageHeight);

		// For example, at density 2 the target is 180 px, so a 1800x1200 image gives widthSample
		// 10 and heightSample 6. BitmapFactory rounds inSampleSize down to a power of two, so the
		// image decodes at 1/8 size, 225x150. Images under 180 px give 0, which the decoder treats
		// as 1.
		int widthSample = (int) (imageWidth / (90 * dm.density));
		int heightSample = (int) (imageHeight / (90 * dm.density));

		System.out.println("widthSample = " + widthSample + " heightSample = " + heightSample);

		// The larger factor is taken so the longer side is the one brought near 90dp.
		options.inSampleSize = widthSample >= heightSample ? widthSample : heightSample;
		options.inJustDecodeBounds = false;
		Bitmap newBitmap = BitmapFactory.decodeFile(oldFile.getAbsolutePath(), options);
		// A file that is not a picture is uploaded as it is.
		if (newBitmap == null)
			return oldFile;

		System.out.println("newBitmap.size = " + newBitmap.getRowBytes() * newBitmap.getHeight());
		// The name is fixed, so each upload replaces the previous upload.png in the picture's
		// folder.
		File file = new File(oldFile.getParentFile(), "upload.png");

		try {
			// PNG is lossless, so the quality value 50 has no effect.
			if (newBitmap.compress(Bitmap.CompressFormat.PNG, 50, new FileOutputStream(file))) {
				System.out.println("保存图片成功");
			}
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Builds {"params":{"userid":N}} for the page request. If JSON building fails, it returns an
	 * empty string instead.
	 */
	public String getLoginJson(int userid) {
		JSONObject body = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			params.put("userid", userid);
			body.put("params", params);
			return body.toString();
		} catch (JSONException e) {
		}
		return "";
	}
}
