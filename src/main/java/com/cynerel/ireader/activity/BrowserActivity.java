/*
 * Shows a web page in a WebView, taking the URL and title bar text from the launching intent's
 * "url" and "title" extras. Links open inside the same WebView. In night mode, each finished page
 * gets an injected script that darkens its background, and an overlay layer is shown. onResume and
 * onPause report the session to the analytics agent.
 */
package com.cynerel.ireader.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.umeng.analytics.MobclickAgent;

public class BrowserActivity extends TitleBarActivity implements View.OnClickListener {
	
	private WebView mWebview;
	/**
	 * Read once in initData, so pages loaded later keep using that value.
	 */
	private boolean isNightMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_browser);
		setDefaultTitleBar(getIntent().getStringExtra("title"));
	}

	@Override
	protected void initViews() {
		
		mWebview = (WebView)findViewById(R.id.cynerel_browser);
	}

	@Override
	protected void initData() {
		isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");

		String ContentURL = getIntent().getStringExtra("url");
		
		// JavaScript must be on for the night-mode script injected through loadUrl to run.
		mWebview.getSettings().setJavaScriptEnabled(true);  
		mWebview.getSettings().setBlockNetworkImage(false);
		
		mWebview.setWebViewClient(new  WebViewClient(){

			@Override  
            public boolean shouldOverrideUrlLoading(WebView view, String url){  
                // Every link is loaded in this same WebView. Returning true stops the system from
                // handing the URL to another app.
                view.loadUrl(url);  
                return true;
            }
			
			@Override  
			public void onPageFinished(WebView view, String url) { 
				// Runs after every page finishes loading, including pages reached by following
				// links.
				if(isNightMode){
					// Darken the page background and lighten paragraph and heading text
					String body = "javascript:setTimeout(function(){document.getElementsByTagName('body')[0].style.background='#444444'; var ps = document.getElementsByTagName('p');for(var i=0; i<ps.length;i++){ps[i].style.color='#fff'} var h1 = document.getElementsByTagName('h1');for(var i=0; i<h1.length;i++){h1[i].style.color='#fff'} var h2 = document.getElementsByTagName('h2');for(var i=0; i<h2.length;i++){h2[i].style.color='#fff'} },200);";
					view.loadUrl(body);  
				}
			}
			

		});
		mWebview.loadUrl(ContentURL);
		
		// Reads the setting again instead of using isNightMode. It shows the overlay layer and
		// hides the divider line.
		if (GlobalSettings.getBoolean(this, "key_reader_mode")) {
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {

	}

}
