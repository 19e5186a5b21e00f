/*
 * Hosts a web page in a WebView and links it to the app through JSBinder and sharing. The intent's
 * title and url extras set the title bar and the start page. Links on the start page's host stay
 * in the WebView, and all other links go to external apps. The page calls activityDetails to turn
 * the share button on or off. Share choices go to ShareUtils, the clipboard or the system chooser.
 * ShareActivity events from EventBus are passed back to the page through JSafterShare. EventBus
 * registration in setActivityContentView is paired with unregistration in onDestroy.
 */
package com.cynerel.ireader.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.content.ActivityNotFoundException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.ShareActivity;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.ShareDomain;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ShareUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.SelectShareWindow;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class ActivitysActivity extends TitleBarActivity implements View.OnClickListener{

	/**
	 * URL of the page being shown; it changes on same-host navigation and is the link used by
	 * every share option.
	 */
	String webUrl;
	/**
	 * Set only when the page calls activityDetails; until then it is null.
	 */
	String webTitle;
	WebView webView;
	ProgressBar loadingBar;

	/**
	 * Created on the first share click and reused afterwards.
	 */
	private SelectShareWindow shareWindow;
	private View nightLayer;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.layout_webview);
		
		// Registering here lets onEventMainThread receive ShareActivity events for as long as the
		// activity exists.
		EventBus.getDefault().register(this);
		
		String title = getIntent().getStringExtra("title");
		// A missing or empty title extra falls back to the default label.
		if (TextUtils.isEmpty(title)) {
			setDefaultTitleBar("活动");
		} else {
			setDefaultTitleBar(title);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {
		nightLayer = findViewById(R.id.night_layer);
		webView = (WebView) findViewById(R.id.webview);
		loadingBar = (ProgressBar) findViewById(R.id.progressbar);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Page scripts see this object as JSBinder. Its methods run on a thread owned by the
		// WebView, not the UI thread, which is why activityDetails moves view work onto the UI
		// thread.
		webView.addJavascriptInterface(new JSBinder(), "JSBinder");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links on another host, or with a scheme other than http or https, are handed to
				// the system through ACTION_VIEW. If no app handles the link, it is only logged.
				// Returning true in both cases stops the WebView from loading it.
				if (!isSameHostAsStart(url)) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						LogUtils.d("activitysactivity", "no activity for " + url);
					}
					return true;
				}
				// Recording the URL keeps shares pointing at the page currently shown.
				webUrl = url;
				webView.loadUrl(url);// 重定向
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress above 70 hides the bar: 71 hides it, and 70 still shows it.
				if (newProgress > 70) {
					loadingBar.setVisibility(View.GONE);
				} else {
					loadingBar.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void initData() {
		webUrl = getIntent().getStringExtra("url");
		webView.loadUrl(webUrl);
		changeReadMode(GlobalSettings.getBoolean(this,
				"key_reader_mode"));
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView's history and closes the activity only when there is none
		// left.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void onClickRight() {
		clickShare();
	}
	
	/**
	 * Packs the page-supplied share fields into a ShareDomain for ShareUtils; activityDetails
	 * calls this on the UI thread.
	 */
	public void setShareContent(String title, String content, String imgStr,
			String targetUrl) {
		ShareDomain shareDomain = new ShareDomain();
		shareDomain.setShareTitle(title);
		shareDomain.setShareContent(content);
		shareDomain.setImgUrl(imgStr);
		shareDomain.setTargetUrl(targetUrl);
		ShareUtils.setShareContent(this, shareDomain);
	}
	
	private void clickShare(){
		if(shareWindow == null){
			shareWindow = new SelectShareWindow(this, this);
		}
		// Shown anchored to the bottom centre of the root layout each time share is clicked.
		shareWindow.showAtLocation((View) findViewById(R.id.layout_root),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	private void showShareButton() {
		ImageView rightIv = new ImageView(this);
		rightIv.setImageResource(R.mipmap.ic_activity_share);
		setTitleRight(rightIv);
	}

	private void hideShareButton() {
		removeRightView();
	}

	/**
	 * Every branch dismisses the share window first. The WeChat and QQ targets show a toast and
	 * stop if the client is not installed. All targets share webUrl, not the link passed to
	 * activityDetails.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_r_chat:
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(ActivitysActivity.this)) {
				ToastUtils.showShort(getApplicationContext(), "微信未安装");
				return;
			}
			ShareUtils.activityShareWechat(this, webUrl);
			break;
		case R.id.layout_r_circle:
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(ActivitysActivity.this)) {
				ToastUtils.showShort(getApplicationContext(), "微信未安装");
				return;
			}
			ShareUtils.activityShareWCircle(this, webUrl);
			break;
		case R.id.layout_r_sina:
			shareWindow.dismiss();
			ShareUtils.activityshareSina(this, webUrl);
			break;
		case R.id.layout_r_qq:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				return;
			}
			ShareUtils.activityshareQQ(this, webUrl);
			break;
		case R.id.layout_r_qzone:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				return;
			}
			ShareUtils.activityshareQzone(this, webUrl);
			break;
		case R.id.layout_r_copy:
			shareWindow.dismiss();
			// 复制到剪切板
			ClipData clipData = ClipData.newPlainText("text", webUrl);
			ClipboardManager clipboardManager = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(clipData);
			ToastUtils.showShort(this, R.string.tip_copy_link_success);
			break;
		case R.id.layout_r_more:
			shareWindow.dismiss();
			MobclickAgent.onEvent(this, "click_share", "system");
			clickOther();
			break;
		}
	}
	
	/**
	 * Builds the text as 【title】url; for example, title T and page U give 【T】U. That text goes
	 * into a plain-text send intent opened through the system chooser.
	 */
	public void clickOther() {
		StringBuffer sb = new StringBuffer();
		sb.append("【").append(webTitle).append("】").append(webUrl);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		intent.putExtra(Intent.EXTRA_TITLE, webTitle);
		intent.putExtra(Intent.EXTRA_SUBJECT, webTitle);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getString(R.string.select_share)));
	}
	
	/**
	 * EventBus delivers this on the main thread, where WebView.loadUrl must be called. Both values
	 * are escaped before they are placed inside the single-quoted arguments of the JSafterShare
	 * call.
	 */
	public void onEventMainThread(ShareActivity shareActivity){
		String url = shareActivity.url;
		String status = shareActivity.status;
		webView.loadUrl("javascript: JSafterShare('" + escapeJs(status) + "','" + escapeJs(url) + "')");
	}

	// 仅允许与初始页面同一主机的 http/https 页面在本页内打开
	private boolean isSameHostAsStart(String url) {
		// Compares against the original url extra, not webUrl. A null target or a missing extra
		// returns false, which sends the link outside.
		String startUrl = getIntent().getStringExtra("url");
		if (url == null || startUrl == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		String host = target.getHost();
		String startHost = Uri.parse(startUrl).getHost();
		// Requires an exact host match, ignoring case, so a subdomain of the start host counts as
		// a different host.
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& host != null && host.equalsIgnoreCase(startHost);
	}

	// 转义单引号字符串中的特殊字符，避免注入脚本
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a'b\c becomes a\'b\\c. A null value stays null and is
		// concatenated as the text null.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Only applies night styling. The WebView is made transparent so that the root's night
	 * background and the night layer show through.
	 */
	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			findViewById(R.id.layout_root).setBackgroundColor(
					getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.line).setVisibility(View.GONE);
			nightLayer.setVisibility(View.VISIBLE);
			webView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	class JSBinder {

		@JavascriptInterface
		public String getUsername() {
			LogUtils.d("activitysactivity", "getUsername");
			return GlobalSettings.getLoginName(ActivitysActivity.this);
		}

		@JavascriptInterface
		public String getToken() {
			LogUtils.d("activitysactivity", "getToken");
			return GlobalSettings.getUserToken(ActivitysActivity.this);
		}

		@JavascriptInterface
		public String getHash() {
			LogUtils.d("activitysactivity", "getHash");
			return GlobalSettings.getPublicSalt(ActivitysActivity.this);
		}
		
		/**
		 * Returns enable or disabled depending on the stored key_reader_mode flag.
		 */
		@JavascriptInterface
		public String getNightMode() {
			LogUtils.d("activitysactivity", "getHash");
			if(GlobalSettings.getBoolean(ActivitysActivity.this, "key_reader_mode")){
				return "enable";
			}
			return "disabled";
		}
		
		@JavascriptInterface
		public String getPlatform() {
			return "android";
		}
		
		/**
		 * Returns a fixed string, not a value read from the installed package.
		 */
		@JavascriptInterface
		public String getVersion() {
			return "5.3.0";
		}

		/**
		 * Opens the login screen and finishes this activity, so the page is not there to return to
		 * after login.
		 */
		@JavascriptInterface
		public void gotoLogin() {
			LogUtils.d("activitysactivity", "gotoLogin");
			startActivity(new Intent(ActivitysActivity.this, LoginActivity.class));
			finish();
		}
		
		/**
		 * Stores the title right away on the bridge thread, then shows or hides the share button
		 * on the UI thread. Sharing needs both a title and a link, while content and img may be
		 * empty. The method always returns true.
		 */
		@JavascriptInterface
		public String activityDetails(final String title, final String content, final String img, final String link){
			webTitle = title;
			LogUtils.d("activitysactivity", "activityDetails title = "+title+
					", content = "+content+", img = "+img+",link = "+link);
			if(TextUtils.isEmpty(title) || TextUtils.isEmpty(link)){
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideShareButton();
					}
				});
			}else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showShareButton();
						setShareContent(title, content, img, link);
					}
				});
			}
			return "true";
		}
	}
}
