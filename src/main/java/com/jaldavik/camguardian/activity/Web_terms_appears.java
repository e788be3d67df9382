/*
 * Shows the privacy page in a WebView and keeps every link the page follows inside that same view;
 * liveback_web closes the screen.
 */
package com.jaldavik.camguardian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;

public class  Web_terms_appears extends MyActivity implements OnClickListener {
	private WebView web_view;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_terms);
		MyApplication.getInstance().AddActivity(this);
		
		init();
	}
	@SuppressLint({ "SetJavaScriptEnabled", "ShowToast" })
	private void init() 
	{
		web_view=(WebView)findViewById(R.id.web_view);
		web_view.loadUrl("http://www.vendor.example/app/privacy.html");
		web_view.setWebViewClient(new WebViewClient() 
		{
			 public boolean shouldOverrideUrlLoading(WebView view, String url) 
			 {
				 // The URL is loaded in this view and true is returned, so the WebView treats the
				 // navigation as handled and does not open another app.
				 view.loadUrl(url);
				 return true;
			 }
		 });	
	}

	public void liveback_web(View view)
	{
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		default:
			break;
		}
	}
}
