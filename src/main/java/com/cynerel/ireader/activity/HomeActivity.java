/*
 * Runs the app's home screen: a bottom bar of four tabs swaps fragments inside one content
 * container, and the bar's icons and text colours follow both the chosen tab and a day/night
 * reading mode. On creation it registers with EventBus, routes any deep-link extras to a detail or
 * web screen, starts update checks and push, and fires several HTTP requests whose handlers cache
 * their responses through GlobalSettings. The source-list request needs the public salt, so
 * getSourceList runs either at once with a stored salt or from the salt callback. onResume and the
 * app-config handler both re-check which promotional entries are visible.
 */
package com.cynerel.ireader.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.event.PlistaVedioStop;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.event.RecomendIndictor;
import com.cynerel.ireader.fragment.ArticleListFragment;
import com.cynerel.ireader.fragment.ImportantFragment;
import com.cynerel.ireader.fragment.MyFragment;
import com.cynerel.ireader.fragment.PaperFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.update.AppUpdateManager;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.SystemUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always lands outside the 2000 ms window, so it only shows the toast.
     */
    private long exitTime = 0;

    /**
     * Tab fragments, created on first use and then reused, so switching tabs hides and shows them
     * rather than rebuilding them; importantFragment is also created in initViews.
     */
    Fragment importantFragment;
    Fragment vedioFragment;
    Fragment paperFragment;
    Fragment meFragment;
    /**
     * Fragment now shown in layout_content; addOrShowFragment hides it before showing the next
     * one, and changeReadMode compares against it by identity to pick the tab to highlight.
     */
    Fragment currentFragment;

    ImageView imgImportant, imgVedio, imgPaper, imgMe;
    TextView tvImportant, tvVedio, tvPaper, tvMe;
    ImageView activitysImg, robPumpkin, closeRobPumpkin;
    private AppUpdateManager updateManager;
    /**
     * mNightView is set by addNightLayer and nulled by removeNightLayer; removeNightLayer relies
     * on that null check to know whether an overlay is attached.
     */
    private WindowManager mWindowManager = null;
    private View mNightView = null;
    /**
     * 底部横栏
     */
    private LinearLayout bottomLayout;
    /**
     * RobPupkin layout
     */
    RelativeLayout robPumpkinLayout;
    /**
     * public salt key
     */
    private String hash;

    /**
     * Sets or clears only the translucent-status bit in the window flags with a mask, keeping all
     * other flags, and writes the params back; the flag exists only from API 19, hence the
     * annotation and the caller's version check.
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Makes the status bar translucent on API 19 and above, then tints the status and navigation
     * bars with the given colour string, which Color.parseColor needs in a form like "#RRGGBB" or
     * it throws. Clearing the background drawable removes the default window background behind the
     * content.
     */
    void titleBarTranslate(String titleBarTranslateColor) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor(titleBarTranslateColor));
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MobclickAgent.updateOnlineConfig(this);
        // Lets onEventMainThread receive ReadMode events; it is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_home);
        titleBarTranslate("#A80D0B");
        Intent intent = this.getIntent();
        // 0 is the default when the extra is missing, so only a real id starts the detail screen,
        // which opens on top of this one.
        int id = intent.getIntExtra("ID", 0);
        String cmsLink = getIntent().getStringExtra("url");
        if (id != 0) {
            SystemUtils.startDetailActivity(this, id);
        }
        // A non-empty "url" extra opens the web activity on top of home; both this and the detail
        // launch can happen from one intent.
        if (!TextUtils.isEmpty(cmsLink)) {
            Intent it = new Intent(this, ActivitysActivity.class);
            it.putExtra("url", cmsLink);
            startActivity(it);
        }
        // Views must be bound before the read-mode call at the end of onCreate and before any
        // handler touches them.
        initViews();
        PushManager.getInstance().initialize(this.getApplicationContext());
        updateManager = new AppUpdateManager(this);
        if (NetworkUtils.isNetworkAvailable(this)) {
            updateManager.checkUpdate();
        }
        // The salt feeds the source-list request: with none cached it is fetched first and the
        // list is requested from its completion callback, otherwise the cached value is used at
        // once.
        hash = GlobalSettings.getPublicSalt(this);
        if (TextUtils.isEmpty(hash)) {
            getPulicSalt();
        } else {
            getSourceList();
        }
        // The config response is cached by GetAppConfig, which then re-runs both promotional
        // visibility checks.
        HttpRequestHelper.getInstance(this).getAppConfig(this, new GetAppConfig());
        /**
         * Get PointMessage
         */
        if (GlobalSettings.getLoginStatus(this)) {
            // Point data is fetched only for a logged-in user; GetPointHandle stores it and clears
            // the refresh flag.
            HttpRequestHelper.getInstance(this).getSignPointMessage(this, new GetPointHandle());
        }
        getBridgeTuijian();
        getBridgeZhongbang();
        // Applies the stored reading mode to the bottom bar and overlay at startup.
        changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
    }

    /**
     * Requests the public salt; on success it is saved in settings and in hash, and the source
     * list is fetched next, so on this path that request always carries a salt. On failure only a
     * network toast is shown and nothing here retries.
     */
    public void getPulicSalt() {
        HttpRequestHelper.getInstance(this).getPublicSaltAsync(this, new GetPublicSaltAsync(this, new GetPublicSaltAsync.GetPublicSaltCallBack() {

            @Override
            public void onComplete(String publicSalt) {
                GlobalSettings.savePublicSalt(HomeActivity.this, publicSalt);
                hash = publicSalt;
                getSourceList();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showShort(HomeActivity.this, R.string.tip_network_not_avaliable);
            }
        }));
    }

    /**
     * Runs on every return to the screen. The refresh flag is read straight from the named
     * SharedPreferences file, with true as the default if the key is missing; the same key name is
     * set true via GlobalSettings by the activity-page clicks and set false by GetPointHandle
     * after a successful fetch.
     */
    protected void onResume() {
        super.onResume();
        if (updateManager != null) {
            updateManager.appForeground();
        }
        SharedPreferences prefer = getSharedPreferences("com.nfzm.reader", Context.MODE_PRIVATE);
        boolean isRefresh = prefer.getBoolean("key_refresh_point", true);
        if (isRefresh && GlobalSettings.getLoginStatus(this)) {
            HttpRequestHelper.getInstance(this).getSignPointMessage(this, new GetPointHandle());
        }
        judgeShowRobPumpkin();
        judgeShowActivity();
    }

    /**
     * Counterpart of onResume for the update manager, which is told the app went to the
     * background.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (updateManager != null) {
            updateManager.appBackground();
        }
    }

    /**
     * Shows the pumpkin banner and loads its icon URL only when Utils reports the campaign
     * available, otherwise hides the whole layout. It runs from onResume and after app config
     * arrives, so a close click hides the banner only until the next of those.
     */
    private void judgeShowRobPumpkin() {
        if (Utils.judgePumpkinActivityAvaliale(this)) {
            robPumpkinLayout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.getPumpkinActivityIconUrl(this), robPumpkin);
        } else {
            robPumpkinLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the activity icon from the star switch, the stored campaign end time and whether the
     * user already clicked for that end time. Trace: end 1000, now 900, clicked with stored end
     * 1000 gives the plain icon; if the config later reports end 2000, the stored 1000 differs, so
     * the highlighted icon returns and the clicked flag is reset.
     */
    private void judgeShowActivity() {
        if (!Utils.showStar(HomeActivity.this)) {
            activitysImg.setVisibility(View.GONE);
            return;
        }
        // Divided to seconds so it compares with the end time returned by Utils.
        long currentTime = System.currentTimeMillis() / 1000;// 本地当前时间
        // Jugde Time
        if (currentTime < Utils.getMyActivityEndtime(HomeActivity.this)) {
            // The user has already opened the activity entry
            if (GlobalSettings.getBoolean(HomeActivity.this, "key_click_myactivity")) {
                int lastActivityEndtime = Utils.getMyActivityEndtime(HomeActivity.this);
                int nowActivityEndtime = GlobalSettings.getInteger(HomeActivity.this, "key_activity_endtime");
                // A different end time than the one saved at the last click means a new campaign,
                // so the highlight comes back and the clicked flag is reset; the next click then
                // saves the new end time.
                if (lastActivityEndtime != nowActivityEndtime) {
                    activitysImg.setVisibility(View.VISIBLE);
                    activitysImg.setImageResource(R.mipmap.ic_activity_light_t);
                    GlobalSettings.putBoolean(HomeActivity.this, "key_click_myactivity", false);
                } else {
                    // Re-reads the clock; the result matches the outer check unless the end-time
                    // boundary passes between the two reads.
                    if (System.currentTimeMillis() / 1000 < Utils.getMyActivityEndtime(HomeActivity.this)) {
                        activitysImg.setVisibility(View.VISIBLE);
                        activitysImg.setImageResource(R.mipmap.ic_activity);
                    } else {
                        activitysImg.setVisibility(View.GONE);
                    }
                }
            } else {
                // Not yet clicked for this campaign, so the highlighted icon is shown.
                activitysImg.setVisibility(View.VISIBLE);
                activitysImg.setImageResource(R.mipmap.ic_activity_light_t);
            }
        } else {
            activitysImg.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the salt in hash with the request and caches the raw response body as a string;
     * failures are ignored, which leaves any earlier cached list in place.
     */
    private void getSourceList() {
        HttpRequestHelper.getInstance(this).getSourceList(this, hash, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                // No charset is passed, so the body is decoded with the platform default charset.
                String content = new String(arg2);
                LogUtils.d("sourceList", content);
                GlobalSettings.saveSourceList(HomeActivity.this, content);
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }
        });
    }

    /**
     * Get Tui Article Bridge
     */
    private void getBridgeTuijian() {
        // Fetches the bridge message for the given id and caches the body under
        // key_bridge_tuijian; a null body is skipped, so the cache is not overwritten with
        // nothing. On failure the body is only logged.
        HttpRequestHelper.getInstance(this).getBridgeMessage(this, 10000361, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (arg2 != null) {
                    String str = new String(arg2);
                    LogUtils.d("bridge success", str);
                    GlobalSettings.putString(getApplicationContext(), "key_bridge_tuijian", str);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 != null) {
                    String str = new String(arg2);
                    LogUtils.d("bridge failure", str);
                }
            }
        });

    }

    /**
     * Same pattern as getBridgeTuijian with another id and the key key_bridge_zhongbang; the two
     * requests are independent and can finish in either order.
     */
    private void getBridgeZhongbang() {
        HttpRequestHelper.getInstance(this).getBridgeMessage(this, 10000360, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (arg2 != null) {
                    String str = new String(arg2);
                    LogUtils.d("bridge success", str);
                    GlobalSettings.putString(getApplicationContext(), "key_bridge_zhongbang", str);
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (arg2 != null) {
                    String str = new String(arg2);
                    LogUtils.d("bridge failure", str);
                }
            }
        });

    }

    /**
     * Adds the important fragment and marks it current, then binds the bottom-bar and promotional
     * views and sets this activity as click listener on the pumpkin, close and activity images.
     * The isAdded check keeps a repeated call from adding the fragment twice.
     */
    protected void initViews() {
        if (null == importantFragment) {
            importantFragment = ImportantFragment.newInstance(getSupportFragmentManager());
        }

        if (!importantFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, importantFragment).commit();
            currentFragment = importantFragment;
        }

        imgImportant = (ImageView) findViewById(R.id.img_important);
        imgVedio = (ImageView) findViewById(R.id.img_video);
        imgPaper = (ImageView) findViewById(R.id.img_paper);
        imgMe = (ImageView) findViewById(R.id.img_me);

        tvImportant = (TextView) findViewById(R.id.tv_important);
        tvVedio = (TextView) findViewById(R.id.tv_vedio);
        tvPaper = (TextView) findViewById(R.id.tv_paper);
        tvMe = (TextView) findViewById(R.id.tv_me);
        robPumpkinLayout = (RelativeLayout) findViewById(R.id.rob_pumpkin_layout);
        robPumpkin = (ImageView) findViewById(R.id.rob_pumpkin);
        robPumpkin.setOnClickListener(this);
        closeRobPumpkin = (ImageView) findViewById(R.id.close_rob_pumpkin);
        closeRobPumpkin.setOnClickListener(this);
        activitysImg = (ImageView) findViewById(R.id.img_activity);
        activitysImg.setOnClickListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom_tab);
    }

    /**
     * Switches tabs in one transaction: hides the current fragment, then adds the target on its
     * first showing or shows it if already added, and commits. Returning early for the same
     * fragment avoids hiding and re-showing it, and also skips the event below.
     */
    private void addOrShowFragment(FragmentTransaction transaction, Fragment fragment) {
        if (currentFragment == fragment)
            return;
        if (!fragment.isAdded()) { // 如果当前fragment未被添加，则添加到Fragment管理器中
            transaction.hide(currentFragment).add(R.id.layout_content, fragment).commit();
        } else {
            transaction.hide(currentFragment).show(fragment).commit();
        }
        currentFragment = fragment;
        // Posted on every switch to a tab other than important, including between two such tabs.
        if (currentFragment != importantFragment) {
            EventBus.getDefault().post(new PlistaVedioStop());
        }
    }

    /**
     * Dispatches by view id: search and the promotional images open other screens, and each tab
     * case builds its fragment if needed, switches to it, sets top-bar visibility and recolours
     * the bottom bar.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_search:
                MobclickAgent.onEvent(this, "search");
                Intent intent = new Intent(this, KeyWordSearchListActivity.class);
                startActivity(intent);
                break;
            case R.id.img_activity:
                // 改变SharedPreference的值，通知刷新积分数据
                GlobalSettings.putBoolean(this, "key_refresh_point", true);
                // Opens the activity list URL taken from Utils in the web activity.
                Intent it = new Intent(this, ActivitysActivity.class);
                String cmsLink1 = Utils.getActivitysListUrl(this);
                it.putExtra("url", cmsLink1);
                startActivity(it);
                // Saving the end time seen at click lets judgeShowActivity tell a new campaign
                // from this one and keep the plain icon until then.
                GlobalSettings.putBoolean(this, "key_click_myactivity", true);
                GlobalSettings.putInteger(this, "key_activity_endtime", Utils.getMyActivityEndtime(this));
                break;

            case R.id.layout_important:
                if (null == importantFragment) {
                    importantFragment = ImportantFragment.newInstance(getSupportFragmentManager());
                }

                addOrShowFragment(getSupportFragmentManager().beginTransaction(), importantFragment);
                // The top bar is shown on the first three tabs and hidden only on the me tab.
                findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                setImportantUI();
                break;
            case R.id.layout_video:
                if (null == vedioFragment) {
                    vedioFragment = ArticleListFragment.newInstance();
                    Bundle bundle = new Bundle();
                    // The channel number is set as a string argument only when the fragment is
                    // created, before it is added.
                    bundle.putString("ChannelsNO", "5281");
                    vedioFragment.setArguments(bundle);
                }

                addOrShowFragment(getSupportFragmentManager().beginTransaction(), vedioFragment);
                findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                setVedioUI();
                break;
            case R.id.layout_paper:
                if (null == paperFragment) {
                    paperFragment = new PaperFragment();
                }

                addOrShowFragment(getSupportFragmentManager().beginTransaction(), paperFragment);
                findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                setPaperUI();
                break;
            case R.id.layout_me:
                if (null == meFragment) {
                    meFragment = new MyFragment();
                }

                addOrShowFragment(getSupportFragmentManager().beginTransaction(), meFragment);
                findViewById(R.id.layout_top).setVisibility(View.GONE);

                setUserUI();
                break;
            case R.id.rob_pumpkin:
                /**
                 * 活动更改页面链接
                 */
                GlobalSettings.putBoolean(this, "key_refresh_point", true);
                // Like the activity icon, this sets the refresh flag first so onResume re-fetches
                // points when the user returns from the page.
                Intent cmsIntent = new Intent(this, ActivitysActivity.class);
                String cmsLink = Utils.getPumpkinActivityUrl(this);
                cmsIntent.putExtra("url", cmsLink);
                startActivity(cmsIntent);
                break;
            case R.id.close_rob_pumpkin:
                // Only hides the banner; the next onResume or app-config response re-runs
                // judgeShowRobPumpkin and may show it again.
                robPumpkinLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Not calling super means the fragment manager's state is not written to the bundle, so
     * onCreate and initViews build the tabs afresh when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Intentionally does not save state
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate; the application's shared image loader is destroyed
        // along with this activity.
        EventBus.getDefault().unregister(this);
        CynerelReaderApplication.imageLoader.destroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String type = intent.getStringExtra("come_tohomeactivity_type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("come_from_pumpkin_work_details")) {// 南瓜比赛作品详情
                    findViewById(R.id.layout_important).performClick();
                    EventBus.getDefault().post(new RecomendIndictor());
                }
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Double press to exit: a back press more than 2000 ms after the recorded one shows a toast
     * and records its time, and a press within that window finishes and ends the process. Example:
     * presses at 10000 and 11500 exit; at 10000 and 12500 the second only shows the toast again.
     * Back is always consumed, and other keys get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean actionCompleted = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - exitTime > 2000) {
                ToastUtils.showShort(getApplicationContext(), getString(R.string.press_again_to_exit));
                exitTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            actionCompleted = true;
        } else {
            actionCompleted = super.onKeyDown(keyCode, event);
        }

        return actionCompleted;
    }

    /**
     * Each set*UI method reads the reading mode and sets all four icons and labels: red icon and
     * selected colour for its own tab, and night or day unselected styles for the rest. They only
     * recolour; the fragment switch happens in addOrShowFragment.
     */
    public void setImportantUI() {
        boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        if (isNightMode) {
            imgImportant.setImageResource(R.mipmap.ic_news_red);
            imgVedio.setImageResource(R.mipmap.ic_video_night);
            imgPaper.setImageResource(R.mipmap.ic_paper_night);
            imgMe.setImageResource(R.mipmap.ic_user_night);
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvVedio.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvPaper.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvMe.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
        } else {
            imgImportant.setImageResource(R.mipmap.ic_news_red);
            imgVedio.setImageResource(R.mipmap.ic_video);
            imgPaper.setImageResource(R.mipmap.ic_paper);
            imgMe.setImageResource(R.mipmap.ic_user);
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
        }
    }

    /**
     * Same scheme as setImportantUI with the video tab selected.
     */
    public void setVedioUI() {
        boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        if (isNightMode) {
            imgImportant.setImageResource(R.mipmap.ic_news_night);
            imgVedio.setImageResource(R.mipmap.ic_video_red);
            imgPaper.setImageResource(R.mipmap.ic_paper_night);
            imgMe.setImageResource(R.mipmap.ic_user_night);
            tvImportant.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvPaper.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvMe.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
        } else {
            imgImportant.setImageResource(R.mipmap.ic_news);
            imgVedio.setImageResource(R.mipmap.ic_video_red);
            imgPaper.setImageResource(R.mipmap.ic_paper);
            imgMe.setImageResource(R.mipmap.ic_user);
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
        }
    }

    /**
     * Same scheme with the paper tab selected.
     */
    public void setPaperUI() {
        boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        if (isNightMode) {
            imgImportant.setImageResource(R.mipmap.ic_news_night);
            imgVedio.setImageResource(R.mipmap.ic_video_night);
            imgPaper.setImageResource(R.mipmap.ic_paper_red);
            imgMe.setImageResource(R.mipmap.ic_user_night);
            tvImportant.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvVedio.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvMe.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
        } else {
            imgImportant.setImageResource(R.mipmap.ic_news);
            imgVedio.setImageResource(R.mipmap.ic_video);
            imgPaper.setImageResource(R.mipmap.ic_paper_red);
            imgMe.setImageResource(R.mipmap.ic_user);
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
        }
    }

    /**
     * Same scheme with the me tab selected.
     */
    public void setUserUI() {
        boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
        if (isNightMode) {
            imgImportant.setImageResource(R.mipmap.ic_news_night);
            imgVedio.setImageResource(R.mipmap.ic_video_night);
            imgPaper.setImageResource(R.mipmap.ic_paper_night);
            imgMe.setImageResource(R.mipmap.ic_user_red);
            tvImportant.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvVedio.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvPaper.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
        } else {
            imgImportant.setImageResource(R.mipmap.ic_news);
            imgVedio.setImageResource(R.mipmap.ic_video);
            imgPaper.setImageResource(R.mipmap.ic_paper);
            imgMe.setImageResource(R.mipmap.ic_user_red);
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_unselected_color));
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
        }
    }

    /**
     * EventBus calls methods of this name on the main thread, so the view changes in
     * changeReadMode run on the UI thread.
     */
    public void onEventMainThread(ReadMode readMode) {
        changeReadMode(readMode.isNightMode);
    }

    /**
     * Layout params of the night overlay window, created in addNightLayer.
     */
    private WindowManager.LayoutParams mNightViewParam;

    /**
     * Adds a full-window view coloured night_mask above the activity through the window manager.
     * NOT_TOUCHABLE and NOT_FOCUSABLE let touches and focus reach the content below, and the
     * TRANSPARENT pixel format lets the layer blend over it.
     */
    private void addNightLayer() {
        mNightViewParam = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mNightView = new View(this);
        mNightView.setBackgroundResource(R.color.night_mask);
        mWindowManager.addView(mNightView, mNightViewParam);
    }

    /**
     * Removes the overlay when one is attached and clears the reference, so a second call does
     * nothing.
     */
    private void removeNightLayer() {
        if (mNightView != null) {
            mWindowManager.removeView(mNightView);
            mNightView = null;
        }
    }

    /**
     * Styles the bar in two passes: first every tab gets the mode's unselected look along with the
     * bar background, divider and overlay, then the tab matching currentFragment is overwritten
     * with its red icon and selected colour. When currentFragment matches none of the first three
     * fragments, the me tab is highlighted.
     */
    public void changeReadMode(boolean isNightMode) {
        if (isNightMode) {
            addNightLayer();
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
            tvImportant.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvVedio.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvPaper.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            tvMe.setTextColor(getResources().getColor(R.color.night_home_bottom_text));
            imgImportant.setImageResource(R.mipmap.ic_news_night);
            imgVedio.setImageResource(R.mipmap.ic_video_night);
            imgPaper.setImageResource(R.mipmap.ic_paper_night);
            imgMe.setImageResource(R.mipmap.ic_user_night);
            findViewById(R.id.line_bottom).setBackgroundColor(getResources().getColor(R.color.color_5a5a5a));
        } else {
            removeNightLayer();
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.day_home_bottom_layout));
            tvImportant.setTextColor(getResources().getColor(R.color.day_home_bottom_text));
            tvVedio.setTextColor(getResources().getColor(R.color.day_home_bottom_text));
            tvPaper.setTextColor(getResources().getColor(R.color.day_home_bottom_text));
            tvMe.setTextColor(getResources().getColor(R.color.day_home_bottom_text));
            imgImportant.setImageResource(R.mipmap.ic_news);
            imgVedio.setImageResource(R.mipmap.ic_video);
            imgPaper.setImageResource(R.mipmap.ic_paper);
            imgMe.setImageResource(R.mipmap.ic_user);
            findViewById(R.id.line_bottom).setBackgroundColor(getResources().getColor(R.color.line));
        }
        if (currentFragment == importantFragment) {
            tvImportant.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            imgImportant.setImageResource(R.mipmap.ic_news_red);
        } else if (currentFragment == vedioFragment) {
            tvVedio.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            imgVedio.setImageResource(R.mipmap.ic_video_red);
        } else if (currentFragment == paperFragment) {
            tvPaper.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            imgPaper.setImageResource(R.mipmap.ic_paper_red);
        } else {
            tvMe.setTextColor(getResources().getColor(R.color.bottom_text_selected_color));
            imgMe.setImageResource(R.mipmap.ic_user_red);
        }
    }

    // Get PointTask;
    class GetPointHandle extends AsyncHttpResponseHandler {
        /**
         * Only code 1000 counts as success. Then the points total, sign streak, last sign and the
         * task counts from task_data are cached, and the refresh flag is cleared so onResume stops
         * re-fetching. optInt gives 0 for missing fields, so absent values are stored as 0;
         * malformed JSON is printed and nothing is stored.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String s = new String(arg2);
            LogUtils.d("GetPoint", s);
            try {
                JSONObject json = new JSONObject(s);
                // Get Code
                int code = json.optInt("code");
                // Success
                if (code == 1000) {
                    int lastSign = json.optInt("last_sign");
                    // Pumpkin AllPoint
                    int pumpkinAll = json.optInt("pumpkin_point");
                    int signKeep = json.optInt("sign_keep");

                    JSONObject taskObject = json.optJSONObject("task_data");
                    int todayCount = taskObject.optInt("today_count");
                    int readArticle = taskObject.optInt("read_content");
                    int commentArticle = taskObject.optInt("comment_content");
                    int shareArticle = taskObject.optInt("share_content");
                    // Cleared only here, after a successful parse, so a failed or rejected request
                    // leaves any pending refresh in place for the next onResume.
                    GlobalSettings.putBoolean(HomeActivity.this, "key_refresh_point", false);
                    GlobalSettings.putInteger(HomeActivity.this, "key_read_article_point", readArticle);
                    GlobalSettings.putInteger(HomeActivity.this, "key_share_article_point", shareArticle);
                    GlobalSettings.putInteger(HomeActivity.this, "key_comment_article_point", commentArticle);
                    GlobalSettings.putInteger(HomeActivity.this, "key_today_point", todayCount);
                    GlobalSettings.putInteger(HomeActivity.this, "key_all_point", pumpkinAll);
                    GlobalSettings.putInteger(HomeActivity.this, "key_sign_keep", signKeep);
                    GlobalSettings.putInteger(HomeActivity.this, "key_last_sign", lastSign);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Failures are ignored; the refresh flag stays as it was, so a pending refresh is tried
         * again on the next onResume.
         */
        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }
    }

    // Stores the app config and refreshes the activity entries
    class GetAppConfig extends AsyncHttpResponseHandler {
        /**
         * Caches the raw config body and then re-runs both visibility checks, since the response
         * can arrive after the checks in onResume have already run.
         */
        @Override
        public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            String s = new String(arg2);
            GlobalSettings.putString(HomeActivity.this, "key_app_config", s);
            judgeShowActivity();
            judgeShowRobPumpkin();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

        }
    }

}
