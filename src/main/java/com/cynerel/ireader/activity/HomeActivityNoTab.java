/*
 * Hosts the main screen: a sliding left menu plus a ViewPager of ArticleListFragment pages, one
 * per channel id from Utils.getHomeRecommendCids, linked to a TabPageIndicator. onCreate sets up
 * analytics, EventBus, push and update checking. It opens an article detail screen when an ID
 * extra is present, fetches the source list with the stored public salt (or first fetches and
 * saves a salt when none is stored), and requests user info. BackTopObj events travel both ways:
 * tapping the back-to-top image posts one, and incoming ones show or hide that image. The update
 * manager is told when the screen moves between foreground and background.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.MainTabAdapter;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.event.BackTopObj;
import com.cynerel.ireader.fragment.ArticleListFragment;
import com.cynerel.ireader.fragment.SlidingMenuFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.GetUserInfoAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.update.AppUpdateManager;
import com.cynerel.ireader.util.ArticleCssStyleUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.SystemUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.TabPageIndicator;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class HomeActivityNoTab  extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Public and static; assigned in initViews and shown or hidden by onEventMainThread.
	 */
	public static ImageView backTopImg;
	private Context context;
	private TabPageIndicator tabPageIndicator;
	private ViewPager viewPage;
	private AppUpdateManager updateManager;
	/**
	 * Time of the last back press that showed the exit tip. Its start value of 0 means the first
	 * press always shows the tip.
	 */
	private long exitTime=0;
	private Fragment mContent;
	/**
	 * Static salt shared by onCreate, the salt callback and getSourceList, which sends it with the
	 * source-list request.
	 */
	private static String hash;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		MobclickAgent.updateOnlineConfig(this);
		EventBus.getDefault().register(this);
		// 设置主界面View
		setContentView(R.layout.activity_home_notab);
		// Removes the window background, so only the layout draws.
		getWindow().setBackgroundDrawable(null);

		//启动详情页
		int articleId = getIntent().getIntExtra("ID", 0);
		// 0 is the default when no ID extra arrives, so only a nonzero id opens the detail screen,
		// and it is launched before the home views are built.
		if (articleId != 0) {
			SystemUtils.startDetailActivity(context, articleId);
		} 
	
		ArticleCssStyleUtils.saveClassMapping(this);//保存 classMapping
		initViews();
		setViewPager();
		updateManager = new AppUpdateManager(this);
		PushManager.getInstance().initialize(this.getApplicationContext());
		// The update check runs only while a network is available.
		if (NetworkUtils.isNetworkAvailable(this)) {
			updateManager.checkUpdate();
		}
		hash = GlobalSettings.getPublicSalt(this);
		// With a stored salt the source list is fetched at once. Otherwise the salt is fetched
		// first, and its callback saves it and then fetches the list.
		if(!TextUtils.isEmpty(hash)){
			getSourceList();
		}else {
			getPulicSalt();
		}
		getUserInfo();
	}
	
	private void getSourceList() {
		HttpRequestHelper.getInstance(this).getSourceList(this, hash, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] content) {
				// The raw body is decoded with the platform default charset and saved unparsed.
				String str = new String(content);
				LogUtils.d("sourceList", str);
				GlobalSettings.saveSourceList(HomeActivityNoTab.this, str);
				
			}
			
			// Failures are ignored: nothing is saved and no tip is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				
			}
		});
	}
	public void getPulicSalt() {
		HttpRequestHelper.getInstance(this).getPublicSaltAsync(this, new GetPublicSaltAsync(this, new GetPublicSaltAsync.GetPublicSaltCallBack() {

			@Override
			public void onComplete(String hash) {
				// The salt is saved and cached in the static field before getSourceList runs,
				// because that method reads the field.
				GlobalSettings.savePublicSalt(HomeActivityNoTab.this, hash);
				HomeActivityNoTab.hash = hash;
				getSourceList();
			}

			@Override
			public void onFailure(Throwable throwable, String message) {
				// On failure only a network tip appears, and the source list is not requested.
				ToastUtils.showShort(HomeActivityNoTab.this, R.string.tip_network_not_avaliable);
			}
		}));
	}
	protected void initViews() {
		// 设置左滑菜单栏
		initSlidingMenu();
		backTopImg = (ImageView) findViewById(R.id.iv_backtop);

	}

	/**
	 * 设置viewPage
	 */
	private void setViewPager() {
		tabPageIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);
		viewPage = (ViewPager) findViewById(R.id.viewpage);
		// Keeps up to five pages on each side of the current one alive.
		viewPage.setOffscreenPageLimit(5);
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		List<String> cids = Utils.getHomeRecommendCids(this);
		// When cids is null no adapter is set, so the pager stays empty.
		if (cids != null) {
			for (int i = 0; i < cids.size(); i++) {
				Fragment fragment = ArticleListFragment.newInstance();
				Bundle bundle = new Bundle();
				// Each page gets its channel id under ChannelsNO; page order follows the cids
				// list.
				bundle.putString("ChannelsNO", cids.get(i));
				fragment.setArguments(bundle);
				fragments.add(fragment);
			}
			MainTabAdapter mainTabAdapter = new MainTabAdapter(this,
					getSupportFragmentManager(), fragments);
			viewPage.setAdapter(mainTabAdapter);
			viewPage.setCurrentItem(0);
			tabPageIndicator.setViewPager(viewPage);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_list:
			// Each branch first records an analytics event, then acts.
			MobclickAgent.onEvent(HomeActivityNoTab.this, "open_drawer");
			toggle(); // 打开左滑菜单
			break;
		case R.id.action_search:
			MobclickAgent.onEvent(HomeActivityNoTab.this, "search");
			Intent intent = new Intent(HomeActivityNoTab.this,
					KeyWordSearchListActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_backtop:
			MobclickAgent.onEvent(HomeActivityNoTab.this, "click_backtop");
			// With showBackTop set to true, this activity's own onEventMainThread keeps the image
			// visible when the event reaches it.
			BackTopObj backTopObj = new BackTopObj();
			backTopObj.setShowBackTop(true);
			backTopObj.setBackTop(true);
			EventBus.getDefault().post(backTopObj);
			break;
		case R.id.tv_settings:
			// 进入设置页面
			Intent enterSettingIntent = new Intent(this,
					MoreSettingActivity.class);
			// The settings screen starts first; the menu is toggled 500 ms later.
			startActivity(enterSettingIntent);
			// 菜单关闭
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					toggle();
				}
			}, 500);

			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Also destroys the application's shared image loader.
		CynerelReaderApplication.imageLoader.destroy();
	}

	/**
	 * 事件通知
	 * 
	 * @param backTopObj
	 */
	public void onEventMainThread(BackTopObj backTopObj) {
		if (backTopObj.isShowBackTop()) {
			backTopImg.setVisibility(View.VISIBLE);
		} else {
			backTopImg.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandler = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses within 2000 ms exit. For example, with exitTime 0, a press at
			// t=10000 shows the tip and sets exitTime to 10000; a second press at 11500 (a gap of
			// 1500) finishes and calls System.exit(0), while one at 12500 (a gap of 2500) shows
			// the tip again. Back is always reported as handled.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtils.showShort(getApplicationContext(),
						getString(R.string.press_again_to_exit));
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			keyHandler = true;
		} else {
			keyHandler = super.onKeyDown(keyCode, event);
		}
		return keyHandler;
	}
	/**
	 * 初始化左滑菜单
	 */
	private void initSlidingMenu() {
		// 设置左滑菜单View
		setBehindContentView(R.layout.menu_frame_left);
		// Places SlidingMenuFragment in the menu frame, then configures the menu as a left-side
		// menu opened from the edge, with a shadow, a fade and no scaling.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new SlidingMenuFragment()).commit();

		SlidingMenu sm = getSlidingMenu();
		// 设置滑动菜单的模式（左滑或者右滑 ）
		sm.setMode(SlidingMenu.LEFT);
		// 滑动菜单阴影的宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 滑动菜单阴影的图片
		sm.setShadowDrawable(R.drawable.shadow);
		// 设置滑动菜单视图的宽度
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 设置渐入渐出效果的值
		sm.setFadeDegree(0.35f);
		// 设置触摸屏幕模式
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		// 左滑的图片是否缩放
		sm.setBehindScrollScale(0.0f);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void switchConent(Fragment fragment, String title) {
		mContent = fragment;
		// Replaces the content frame with the given fragment and then shows the content, closing
		// the menu.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}
    public void closeSlidingMenu(){
    	toggle();
    }

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// updateManager is created in onCreate; the null check covers any call before that.
		if (updateManager != null) {
			updateManager.appForeground();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if (updateManager != null) {
			updateManager.appBackground();
		}
	}
	public void getUserInfo() {
		// The reply is handled by GetUserInfoAsync, which is given the database helper.
		HttpRequestHelper.getInstance(this).getUserProperties(context, 
				new GetUserInfoAsync(context, DBHelper.getHelper(context)));
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
}
