/*
 * Sets up process-wide state once when the app starts. It requests a public salt, keeps the
 * application context and instance in static fields, and configures the shared image loader. It
 * fills the indicator settings with resource defaults, installs the crash handler, and may upload
 * the crash log. Last, it fetches the category list so that the server indicators can be replaced
 * asynchronously. The static context has to be assigned before initIndicators and getIndicators
 * run, because both write preferences through it.
 */
package com.cynerel.ireader;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cynerel.ireader.crash.CrashHandler;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.UploadLogAsync;
import com.cynerel.ireader.model.Indicator;
import com.cynerel.ireader.util.ArticleCssStyleUtils;
import com.cynerel.ireader.util.LogUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CynerelReaderApplication extends Application {

	/**
	 * Null until onCreate runs; set to the single Application object of the process.
	 */
	public static CynerelReaderApplication instance;

	/**
	 * Read by initIndicators and by the response handler in getIndicators, so it is assigned in
	 * onCreate before either of them is called.
	 */
	public static Context context;

	/**
	 * Obtained when the class loads, but it cannot display anything until initImageLoader has
	 * passed it a configuration.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate() {
		super.onCreate();
		HttpRequestHelper.getInstance(this).getPublicSaltAsync(this,
				new GetPublicSaltAsync(this));
		context = getApplicationContext();
		instance = this;
		CynerelReaderApplication.initImageLoader(this);
		initIndicators();
		ArticleCssStyleUtils.saveClassMapping(this);
		// 捕获程序后台崩溃日志
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		uploadCrashLog();
		getIndicators();
		LogUtils.d("application", "onCreat app start");
	}

	/**
	 * Uploads the crash log only when the file has content, sending is enabled (status 1), and
	 * more than the configured number of days has passed since the last send.
	 */
	public void uploadCrashLog() {
		File file = new File(UploadLogAsync.ABOLUTE_PATH);// 日志文件
		// File.length() returns 0 for a file that does not exist, so a missing log also returns
		// early.
		if (file == null || file.length() == 0){
			return;
		}
		int sendLogStatus = GlobalSettings.getSendLogStatus(this);
		int days = GlobalSettings.getFrequency(this);
		long lastSendLogTime = GlobalSettings.getLastSendLogTime(this);
		// The 24L makes the product long, so large day counts do not overflow int; with a
		// frequency of 3 the threshold is 3*24*60*60*1000 = 259,200,000 ms.
		if (sendLogStatus == 1
				&& System.currentTimeMillis() - lastSendLogTime > days * 24L
						* 60 * 60 * 1000) {
			HttpRequestHelper.getInstance(this).uploadLog(this, file,
					new UploadLogAsync(this));
		}
	}

	/**
	 * Writes each of the three indicator keys only when its stored value is empty, so a list saved
	 * earlier, such as a server list from a previous run, is kept.
	 */
	private void initIndicators() {
		String defaultIndicator = GlobalSettings.getString(context,
				"key_default_indicators");
		if (TextUtils.isEmpty(defaultIndicator)) {
			GlobalSettings.putString(context,
					"key_default_indicators",
					getString(R.string.defualt_indicator));
		}
		String moreIndicator = GlobalSettings.getString(context,
				"key_more_indicators");
		if (TextUtils.isEmpty(moreIndicator)) {
			GlobalSettings.putString(context,
					"key_more_indicators",
					getString(R.string.more_indicator));
		}
		String serverIndicator = GlobalSettings.getString(context,
				"key_server_indicators");
		if (TextUtils.isEmpty(serverIndicator)) {
			GlobalSettings.putString(context,
					"key_server_indicators",
					getString(R.string.server_indicator));
		}
	}

	/**
	 * Configures three loader threads at priority NORM_PRIORITY - 2 and LIFO order, so the most
	 * recently requested images load first. The disk cache holds 50*1024*1024 = 52,428,800 bytes,
	 * with file names built from MD5 hashes.
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheExtraOptions(480, 800)
				.denyCacheImageMultipleSizesInMemory()
				.threadPoolSize(3)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// Must run before any image is displayed through the shared loader.
		imageLoader.init(configuration);
	}

	/**
	 * Requests the category list, then turns the channel's recommend array, with an optional fixed
	 * entry placed first, into Indicator objects saved as JSON under key_server_indicators. For
	 * example, recommend [A, B] plus fixed F is stored as [F, A, B].
	 */
	private void getIndicators() {
		HttpRequestHelper.getInstance(this).getCategoriesList(
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = new String(responseBody);
						// The raw response is saved before parsing, so a JSONException still
						// leaves key_category_list updated while key_server_indicators keeps its
						// old value.
						GlobalSettings.putString(CynerelReaderApplication.context, "key_category_list", response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							// getJSONObject and getJSONArray throw when sources, channel or
							// recommend is missing, which aborts the whole parse; optJSONObject
							// returns null instead, which makes fixed optional.
							JSONObject sources = jsonObject
									.getJSONObject("sources");
							JSONObject myChannel = sources
									.getJSONObject("channel");
							JSONObject fixed = myChannel.optJSONObject("fixed");
							JSONArray recommend = myChannel
									.getJSONArray("recommend");
							List<Indicator> indicators = new ArrayList<Indicator>();
							for (int i = 0; i < recommend.length(); i++) {
								JSONObject recommendItem = recommend.getJSONObject(i);
								Indicator indicator = new Indicator();
								// optInt gives 0 for a missing cid and optString gives an empty
								// string for a missing title, so incomplete entries are still
								// added.
								indicator.setCid(recommendItem.optInt("cid"));
								indicator.setTitle(recommendItem.optString("title"));
								indicator.setFixed(false);
								indicators.add(indicator);
							}
							if (fixed != null) {
								Indicator indicator = new Indicator();
								indicator.setFixed(true);
								indicator.setTitle(fixed.optString("title"));
								indicator.setCid(fixed.optInt("cid"));
								// Inserted at index 0 after the loop, so the fixed channel always
								// comes before the recommended ones.
								indicators.add(0, indicator);
							}
							Gson gson = new Gson();
							String indicatorStr = gson.toJson(indicators);
							GlobalSettings.putString(CynerelReaderApplication.context,
									"key_server_indicators",
									indicatorStr);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// A failed request changes nothing, so the seeded or previously stored
					// indicators stay in use.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}
				});
	}

}
