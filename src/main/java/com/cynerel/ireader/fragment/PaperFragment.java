/*
 * Hosts a web page in a WebView that keeps navigation inside the fragment only for links on the
 * start page's host, and hands every other link to whatever activity can view it. Scripts in the
 * page reach the app through a JavaScript bridge that returns stored login data, the night-mode
 * setting and platform info, and that can open the login screen. The fragment registers with
 * EventBus in onCreate and unregisters in onDestroy. Between those calls, ReadMode events recolor
 * the root layout and call the page's toggleNightMode script. onCreate must run before
 * onCreateView, which loads webUrl and relies on homeHost for the link check.
 */
package com.cynerel.ireader.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.LoginActivity;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.LogUtils;

import de.greenrobot.event.EventBus;

public class PaperFragment extends Fragment {

    WebView webView;
    String webUrl;

    ProgressBar loadingBar;
    private RelativeLayout rootLayout;
    private String homeHost;

    /**
     * Returns true only for http or https URLs whose host matches homeHost, ignoring case. A null
     * URL or a missing homeHost gives false. For example, an https link on the same host passes,
     * while a mailto: link or a link to another host fails and is sent out through an intent.
     */
    private boolean isHomePage(String url) {
        if (url == null || homeHost == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && homeHost.equalsIgnoreCase(uri.getHost());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the bus stops delivering ReadMode events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        webUrl = "http://www.paper-app.example/app/app_category.php";
        // homeHost is derived from the start URL, so changing webUrl here also changes which links
        // stay inside the WebView.
        homeHost = Uri.parse(webUrl).getHost();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so its layout params are set by hand on the next
        // line.
        View parentView = inflater.inflate(R.layout.fragment_paper, null);
        parentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        rootLayout = (RelativeLayout) parentView.findViewById(R.id.layout_root);
        webView = (WebView) parentView.findViewById(R.id.webview);
        loadingBar = (ProgressBar) parentView.findViewById(R.id.progressbar);
        // Night colors are applied only once, when the view is created. Later switches arrive
        // through onEventMainThread.
        if (GlobalSettings.getBoolean(getActivity(), "key_reader_mode")) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // The page sees the bridge as a global object named JSBinder, and only methods marked
        // @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new JSBinder(), "JSBinder");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same-host links are loaded here and remembered in webUrl. Both branches return
                // true, so the WebView never navigates on its own.
                if (isHomePage(url)) {
                    webUrl = url;
                    webView.loadUrl(url);
                    return true;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    LogUtils.e("activitysactivity", "no activity for " + url);
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides once progress passes 70 of 100, so it can vanish before the page
                // finishes loading. A later load reporting 70 or less shows it again.
                if (newProgress > 70) {
                    loadingBar.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.loadUrl(webUrl);
        return parentView;
    }


    /**
     * An inner class, so its methods can call the fragment's getActivity() and startActivity.
     */
    class JSBinder {
        @JavascriptInterface
        public String getUsername() {
            LogUtils.d("activitysactivity", "getUsername");
            return GlobalSettings.getLoginName(getActivity());
        }

        @JavascriptInterface
        public String getToken() {
            LogUtils.d("activitysactivity", "getToken");
            return GlobalSettings.getUserToken(getActivity());
        }

        @JavascriptInterface
        public String getHash() {
            LogUtils.d("activitysactivity", "getHash");
            return GlobalSettings.getPublicSalt(getActivity());
        }

        @JavascriptInterface
        public String getNightMode() {
            LogUtils.d("activitysactivity", "getHash");
            // Bridge results are strings, so the flag is sent as "enable" or "disabled".
            return GlobalSettings.getBoolean(getActivity(), "key_reader_mode") ? "enable" : "disabled";
        }

        @JavascriptInterface
        public String getPlatform() {
            return "android";
        }

        @JavascriptInterface
        public String getVersion() {
            return "5.3.0";
        }

        @JavascriptInterface
        public void gotoLogin() {
            LogUtils.d("activitysactivity", "gotoLogin");
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }

        @JavascriptInterface
        public String activityDetails(String title, String content, String img, String link) {
            LogUtils.d("activitysactivity", "activityDetails title = " + title + ", content = " + content + ", img = " + img + ",link = " + link);
            // Only logs its arguments and always returns "true".
            return "true";
        }
    }

    /**
     * EventBus calls this on the main thread for each posted ReadMode, which lets it touch views
     * directly. Both branches pass a mode string to the page's toggleNightMode function and swap
     * the root background color.
     */
    public void onEventMainThread(ReadMode event) {
        String mode;
        if (event.isNightMode) {
            mode = "enable";
            webView.loadUrl("javascript:toggleNightMode ('" + mode + "')");
            rootLayout.setBackgroundColor(getResources().getColor(R.color.night_root_bg));
        } else {
            mode = "disenable";
            webView.loadUrl("javascript:toggleNightMode ('" + mode + "')");
            rootLayout.setBackgroundColor(getResources().getColor(R.color.day_root_bg));
        }
    }
}
