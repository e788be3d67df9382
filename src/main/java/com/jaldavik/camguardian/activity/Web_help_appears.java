/*
 * Shows the app's terms page in an embedded WebView loaded once in init; the WebViewClient keeps
 * each followed link inside this view, and liveback_web closes the screen.
 */
package com.jaldavik.camguardian.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaldavik.camguardian.R;
import com.jaldavik.camguardian.app.MyApplication;

public class Web_help_appears extends MyActivity implements
		View.OnClickListener {
    private WebView web_view;



	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_help);
        MyApplication.getInstance().AddActivity(this);
        init();
	}
	
	
	private void init() {
        web_view = (WebView) this.findViewById(R.id.web_view);
        web_view.loadUrl("http://www.vendor.example/app/terms.html");

        web_view.setWebViewClient(new WebViewClient()
        {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {								
                // Loading the url here and returning true keeps navigation in this WebView instead
                // of handing it to an external browser.
                view.loadUrl(url);
                return true;
            }
        });
	}

    public void liveback_web(View v){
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
