/*
 * Runs the launch screen: a first launch of this app version goes to the guide screen, and every
 * later launch waits two seconds and then shows a start-page ad or goes straight to the home
 * screen. While it waits, it asks the server for the ad, which comes back through onComplete into
 * checkAd. It also caches the outside IP, three infeed responses and the WebView user agent in
 * GlobalSettings. The shared flags iAD, isCanShowAd and isTimeOut decide what the timer does. The
 * handler field holds the ad countdown, so a click or a SplashAD event can cancel it before
 * leaving.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.event.SplashAD;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.util.AdActionUtil;
import com.cynerel.ireader.util.HeaderHttpRequestHelper;
import com.cynerel.ireader.util.JsonADParser;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.SpUtils;
import com.cynerel.ireader.util.TimeUtil;
import com.cynerel.ireader.util.Utils;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity implements JsonADParser.GetADCallBack,
		View.OnClickListener {

	/**
	 * Loaded from GlobalSettings at start; when still true as the ad is shown, the timer clears
	 * the stored flag and saves the current time as ad_first_show_time, which checkAd later
	 * compares for the daily reset.
	 */
	private boolean isAdFirstTimeShow;

	/**
	 * Shows left today as read from ad_can_show_times, before this launch's decrement.
	 */
	private int startPageAdCanShowTimes;

	private Button cancelAdBtn;

	/**
	 * Seconds the ad stays on screen; 3 unless checkAd takes the ad's own duration.
	 */
	private int mDuration = 3;

	/**
	 * Set only by checkAd, when a usable ad arrives before the timeout.
	 */
	private boolean iAD;

	private Handler handler = new Handler();

	/**
	 * Once the timer has fired, checkAd ignores late ads, so the decision already taken is not
	 * changed.
	 */
	private boolean isTimeOut;

	private boolean isCanShowAd;

	private ImageView splashImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The key includes the version code, so a new version reads a key of its own; while it
		// reads false the guide opens and this screen finishes without showing anything.
		boolean isFirstOpen = SpUtils.getBoolean(this, "first_open" + Utils.getAppVersionCode(SplashActivity.this));
		
		if (!isFirstOpen) {
			Intent intent = new Intent(this, WelcomeGuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			saveUAMessage();
			cancelAdBtn = (Button) findViewById(R.id.btn_cancel);
			cancelAdBtn.getBackground().setAlpha(204);
			splashImg = (ImageView) findViewById(R.id.iv_splash);
			isAdFirstTimeShow = GlobalSettings.getAdFirstTimeShow(this);
			// With no network no ad is requested, so iAD stays false and the timer below goes
			// straight to the home screen.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.tip_network_not_avaliable), Toast.LENGTH_SHORT).show();
			} else {
				RequestParams params = new RequestParams();
				HttpRequestHelper
						.getInstance(this)
						.checkAD(params,
								new JsonADParser(DBHelper.getHelper(this), this));
				getOUTIP();
				getPlistaToutiao1();
				getPlistaToutiao5();
				getPlistaDiaocha2();
			}
			// After 2000 ms the choice is fixed: show the ad frame, or go home at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					isTimeOut = true;
					// Both must hold, e.g. an ad arrived but today's count was already 0, so
					// isCanShowAd is false and the app goes home.
					if (iAD && isCanShowAd) {
						if (isAdFirstTimeShow) {
							GlobalSettings.saveAdFirstTimeShow(
									SplashActivity.this, false);
							SpUtils.putLong(SplashActivity.this,
									"ad_first_show_time",
									System.currentTimeMillis());
						}
						findViewById(R.id.ad_frame).setVisibility(View.VISIBLE);
						splashImg.setVisibility(View.GONE);
						// Ad duration 5 gives a 5000 ms countdown before enterHomeActivity.
						handler.postDelayed(runnable, mDuration * 1000);
					} else {
						enterHomeActivity();
					}
				}
			}, 2000);
		}
	}
	
	/**
	 * Stores data.ip under key_out_ip only when the JSON code is 0; on a failed request or bad
	 * JSON, whatever was stored before stays.
	 */
	private void getOUTIP() {
		HttpRequestHelper.getInstance(this).getHttpRequestAsync("http://ip.taobao.com/service/getIpInfo2.php?ip=myip", new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String result = new String(responseBody);
					try {
						JSONObject json = new JSONObject(result);
						int code = json.optInt("code");
						if (code == 0) {
							String ip = json.optJSONObject("data").optString("ip");
							GlobalSettings.putString(SplashActivity.this, "key_out_ip", ip);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Reads the first locally stored AdConfig with adID "startpage" and runs it through the same
	 * checks as a server result; on SQLException no ad state is set.
	 */
	public void checkADFromDB() {
		try {
			Dao<AdConfig, Integer> dao = DBHelper
					.getHelper(SplashActivity.this).getAdConfigDao();
			QueryBuilder<AdConfig, Integer> qb = dao.queryBuilder();
			qb.where().eq("adID", "startpage");
			AdConfig mAdConfig = dao.queryForFirst(qb.prepare());
			checkAd(mAdConfig);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(AdConfig mStartPage) {
		checkAd(mStartPage);
	}

	/**
	 * Null, unavailable or late configs change nothing. Otherwise it sets the ad duration, applies
	 * the daily limit and loads the ad into the start_web WebView.
	 */
	private void checkAd(AdConfig mStartPage) {
		if (mStartPage != null && AdActionUtil.isAvailable(mStartPage) && !isTimeOut) {
			iAD = true;
			mDuration = mStartPage.duration;
			if (mStartPage.showTimeLimitEachDay > 0) {
				SpUtils.putInt(SplashActivity.this,
						"start_path_ad_show_times",
						mStartPage.showTimeLimitEachDay);
				Long last_time = SpUtils.getLong(SplashActivity.this,
						"ad_first_show_time");
				// The counter is reset to the daily limit on a new day, or when the stored time is
				// -1, which the no-limit branch writes.
				if (TimeUtil.isAfterDay(last_time, System.currentTimeMillis())
						|| last_time == -1) {
					GlobalSettings.saveAdFirstTimeShow(SplashActivity.this,
							true);
					SpUtils.putInt(
							SplashActivity.this,
							"ad_can_show_times",
							SpUtils.getInt(SplashActivity.this,
									"start_path_ad_show_times"));
					SpUtils.putInt(SplashActivity.this,
							"ad_can_show_times",
							mStartPage.showTimeLimitEachDay);
				}
				startPageAdCanShowTimes = SpUtils.getInt(SplashActivity.this,
						"ad_can_show_times");
				LogUtils.d("startPageAdCanShowTimes", ""
						+ startPageAdCanShowTimes);
				// Example: limit 3 after a reset gives startPageAdCanShowTimes 3, stores 2 and
				// allows the ad; when it reaches 0 the ad is refused and nothing more is
				// subtracted.
				int times = startPageAdCanShowTimes - 1;
				if (startPageAdCanShowTimes == 0) {
					isCanShowAd = false;
				} else {
					isCanShowAd = true;
					SpUtils.putInt(SplashActivity.this,
							"ad_can_show_times",
							times);
				}
			} else {
				// With no daily limit the ad is always allowed, the first-show time is cleared to
				// -1, and the local field is set false so the timer does not record a time.
				isCanShowAd = true;
				isAdFirstTimeShow = false;
				GlobalSettings.saveAdFirstTimeShow(SplashActivity.this, true);
				SpUtils.putLong(SplashActivity.this,
						"ad_first_show_time", -1);
			}
			WebView mWVAD = (WebView) this.findViewById(R.id.start_web);
			mWVAD.getSettings().setJavaScriptEnabled(true);
			mWVAD.getSettings().setUseWideViewPort(true);
			mWVAD.getSettings().setLoadWithOverviewMode(true);
			AdActionUtil.showAdvertisement(SplashActivity.this, mWVAD,
					mStartPage);
		}
	}

	/**
	 * Posted on handler so onClick and onEventMainThread can remove it before leaving by another
	 * route.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			enterHomeActivity();
		}
	};

	public void enterHomeActivity() {
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		// 0 is the default of getIntExtra, so ID is forwarded only when the launching intent
		// carried a non-zero value.
		if (getIntent().getIntExtra("ID", 0) != 0) {
			intent.putExtra("ID", getIntent().getIntExtra("ID", 0));
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.welcome_in_fade,
				R.anim.welcome_exit_fade);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Removing the countdown first keeps it from starting HomeActivity a second time.
			handler.removeCallbacks(runnable);
			enterHomeActivity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// System.exit ends the process as well, so the pending two-second timer cannot open the
		// home screen after back is pressed.
		super.onBackPressed();
		finish();
		System.exit(0);
	}

	/**
	 * Fired when the ad is tapped: type 2 passes the article ID to the home screen, type 1 passes
	 * the url, and any other type opens it with no extra.
	 */
	public void onEventMainThread(SplashAD ad) {
		handler.removeCallbacks(runnable);
		Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
		if (ad.type == 2) {
			intent.putExtra("ID", ad.articleId);
		} else if (ad.type == 1) {
			intent.putExtra("url", ad.url);

		}

		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.welcome_in_fade,
				R.anim.welcome_exit_fade);
	}

	/**
	 * Caches the raw response for the infeed_toutiao1 slot under key_plista_toutiao1; on failure
	 * the earlier cached value stays.
	 */
	private void getPlistaToutiao1() {
		HeaderHttpRequestHelper.getInstance(SplashActivity.this)
				.getPlistaMessage(SplashActivity.this, "infeed_toutiao1", 1, 1, "",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String result = new String(responseBody);
								GlobalSettings.putString(getApplicationContext(), "key_plista_toutiao1", result);
							}
						});

	}
	
	/**
	 * Same as getPlistaToutiao1 for the infeed_toutiao5 slot.
	 */
	private void getPlistaToutiao5() {
		HeaderHttpRequestHelper.getInstance(SplashActivity.this)
				.getPlistaMessage(SplashActivity.this, "infeed_toutiao5", 1, 1, "",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String result = new String(responseBody);
								GlobalSettings.putString(getApplicationContext(), "key_plista_toutiao5", result);
							}
						});

	}
	
	/**
	 * Same pattern for the infeed_diaocha2 slot.
	 */
	private void getPlistaDiaocha2() {
		HeaderHttpRequestHelper.getInstance(SplashActivity.this)
				.getPlistaMessage(SplashActivity.this, "infeed_diaocha2", 1, 1, "",
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {

							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String result = new String(responseBody);
								GlobalSettings.putString(getApplicationContext(), "key_plista_diaocha2", result);
							}
						});

	}
	
	/**
	 * Caches the video response under key_plista_vedio and logs both outcomes.
	 */
	private void getPlistaVedio() {
		HeaderHttpRequestHelper.getInstance(SplashActivity.this)
				.getPlistaVedioMessage((SplashActivity.this),
						new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								String result = new String(responseBody);
								LogUtils.d("plistavedio failure", result);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {
								String result = new String(responseBody);
								GlobalSettings.putString(getApplicationContext(), "key_plista_vedio", result);
								LogUtils.d("plistavedio success", result);
							}
						});

	}
	
	// 获取保存UA请求信息
		private void saveUAMessage() {
			// Reads the user agent of the layout's start_web WebView and stores it under
			// key_ua_message.
			WebView mWebView = (WebView) this.findViewById(R.id.start_web);
			WebSettings webSettings = mWebView.getSettings();
			mWebView.getSettings().setJavaScriptEnabled(true);
			String userAgent = webSettings.getUserAgentString();
			GlobalSettings.putString(this, "key_ua_message",
					userAgent);
		}
}
