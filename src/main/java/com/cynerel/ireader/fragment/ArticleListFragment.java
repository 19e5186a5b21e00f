/*
 * Shows one channel's articles in a pull-to-refresh list, filled first from the local database and
 * then from the network, with ad entries mixed in for certain channels. Database reads and XML
 * parsing run on worker threads and pass their lists to handler as messages, and the lists come
 * back through handleDataChange to the adapter. Each network request needs a public salt, and a
 * new one is fetched first when none is cached. EventBus events drive the back-to-top button, read
 * mode, read marks and an inline video ad with its tracking calls. Every path shares the flags
 * isLoadMore and isLoadDoneData, which choose between refresh and append and stop a second request
 * from starting while one is running.
 */
package com.cynerel.ireader.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.activity.FullScreenVedioActivity;
import com.cynerel.ireader.activity.SpecialTopicActivity;
import com.cynerel.ireader.adapter.ArticleImageListAdapter2;
import com.cynerel.ireader.adapter.ArticleListTwoItemAdapter;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.dao.DBHelper;
import com.cynerel.ireader.event.BackTopObj;
import com.cynerel.ireader.event.ClickDetails;
import com.cynerel.ireader.event.FullScreen;
import com.cynerel.ireader.event.HaveRead;
import com.cynerel.ireader.event.PlistaVedioEvent;
import com.cynerel.ireader.event.PlistaVedioPosition;
import com.cynerel.ireader.event.PlistaVedioStop;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.AdActionUtil;
import com.cynerel.ireader.util.LocalJsonAndXMLUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NativeBridgeADSendHandle;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.PlistaADSendHandle;
import com.cynerel.ireader.util.PlistaVedioADSendHandle;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.vedio.VideoPlayView;
import com.cynerel.ireader.view.LoadingView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ArticleListFragment extends BaseRefreshFragment implements
        AdapterView.OnItemClickListener, ArticleListTwoItemAdapter.OnListItemClickListener,
        PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener2, View.OnClickListener {

    /**
     * handleResponse treats a response body equal to this string as a stale salt: it fetches a new
     * salt and sends the request again instead of parsing.
     */
    private static final String SALT_OUTDATE_STR = "www.newsreader.example";

    /**
     * Channel id read from the "ChannelsNO" argument in initArgument. It selects which ads load,
     * keys the last-refresh time and filters HaveRead events. It stays null until onCreateView
     * runs, and setUserVisibleHint waits for that.
     */
    protected String mCatID;

    /**
     * A refresh always requests from offset 0; later pages start at getStartOffset.
     */
    private static final int START = 0;

    /**
     * Page size for every database and network request.
     */
    private static final int COUNT = 10;

    protected DBHelper mHelper;

    /**
     * The list handed to the adapter when it is built; getStartOffset and onItemClick read its
     * size and items.
     */
    private List<SimplifyContent> mContents = new ArrayList<SimplifyContent>();

    private ArticleImageListAdapter2 listImgItemAdapter; // 图片显示

    private Context mContext;

    private View emptyView;

    /**
     * List-page ad built from the database by getAdContent; while it is set, getStartOffset counts
     * one row less.
     */
    private SimplifyContent adContent = null;

    /**
     * Each ad field is loaded in initData for one channel id only and stays null for other
     * channels. Non-null ones have impressions reported in setUserVisibleHint and are inserted on
     * refresh in handleDataChange.
     */
    private SimplifyContent adPlistaToutiao1 = null;

    private SimplifyContent adPlistaToutiao5 = null;

    private SimplifyContent adPlistaDiaocha2 = null;

    private SimplifyContent adPlistaVedio = null;

    private SimplifyContent adBridgeTuijian = null;

    private SimplifyContent adBridgeZhongbang = null;

    public ImageView backTopImg;

    /**
     * Set in onCreate to 90% of the scaled double-tap slop, truncated; for example, a slop of 100
     * px gives 90.
     */
    private int touchSlop = 10;

    /**
     * Public salt read from settings when initData ran. An empty value makes fetchArticleList
     * fetch a new salt before asking for articles.
     */
    private String hash;

    // 视频处理
    private boolean plistaVedioComplete;

    /**
     * Player of the row whose video ad was last started. It is found in onItemClick and stays null
     * until the first video-ad click.
     */
    VideoPlayView vedioPlayView;

    RelativeLayout itemImgLayout;

    /**
     * Video ad whose URLs the PlistaVedioEvent, ClickDetails and FullScreen handlers use; those
     * handlers do nothing while it is null.
     */
    SimplifyContent plistaVedioContent;

    /**
     * Position of that row as onItemClick received it, which uses the same counting as
     * getFirstVisiblePosition, so the idle-scroll check compares like with like.
     */
    int plistaVedioPosition;

    private RelativeLayout layoutRoot;

    /**
     * Wrapped by PauseOnScrollListener in initViews, which forwards each scroll callback here.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        int state = 0;

        // A single BackTopObj is reused for every post; its two flags are overwritten before each
        // post.
        BackTopObj backTopObj = new BackTopObj();

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            state = scrollState;
            switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //休闲状态
                int startPosition = mRefreshListView
                .getFirstVisiblePosition();
                int endPosition = mRefreshListView
                .getLastVisiblePosition();
                // When scrolling stops, the video keeps playing only if its row lies in the
                // visible range. For example, visible rows 3..9 with the video at 12 pause it.
                // Before any video has started, vedioPlayView is null and nothing happens.
                if (!(startPosition <= plistaVedioPosition && endPosition >= plistaVedioPosition)) {
                    if (vedioPlayView != null) {
                        vedioPlayView.pause();
                    }
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // At the top the back-to-top button is hidden, and past the second row it is shown. At
            // firstVisibleItem 1 nothing is posted, so the button keeps its last state. These
            // posts reach onEventMainThread(BackTopObj) on every scroll callback.
            if (firstVisibleItem == 0) {
                backTopObj.setBackTop(false);
                backTopObj.setShowBackTop(false);
                EventBus.getDefault().post(backTopObj);
            }
            if (firstVisibleItem > 1) {
                backTopObj.setBackTop(false);
                backTopObj.setShowBackTop(true);
                EventBus.getDefault().post(backTopObj);
            }
        }
    };

    /**
     * Returns a fragment without arguments. initArgument reads "ChannelsNO" from getArguments, so
     * the caller must set arguments with that key before the view is created.
     */
    public static ArticleListFragment newInstance() {

        ArticleListFragment channelFragment = new ArticleListFragment();
        return channelFragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the onEventMainThread handlers receive
        // events for the fragment's whole lifetime.
        EventBus.getDefault().register(this);
        touchSlop = (int) (ViewConfiguration.get(getActivity())
                .getScaledDoubleTapSlop() * 0.9);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Order matters. initViews inflates with mContext, which initArgument sets. initData needs
        // mHelper for getAdContent, and it needs layoutRoot and the adapter for changeReadMode.
        initArgument();
        View view = initViews(inflater);
        initData();
        return view;
    }

    /**
     * Loads the channel-specific ads and starts the database load. It then hides the loading
     * layout when offline, or applies the saved read mode when online.
     */
    public void initData() {
        hash = GlobalSettings.getPublicSalt(getActivity());

        // Ad setup depends on the channel id; any other channel keeps every ad field null.
        if ("5282".equals(mCatID)) {
            adContent = getAdContent();
            adPlistaToutiao1 = LocalJsonAndXMLUtils
                    .getAdPlistaToutiao1(getActivity());
            adPlistaToutiao5 = LocalJsonAndXMLUtils
                    .getAdPlistaToutiao5(getActivity());
            adBridgeTuijian = LocalJsonAndXMLUtils
                    .getAdBridgeTuijian(getActivity());
        }

        if ("5268".equals(mCatID)) {
            adPlistaDiaocha2 = LocalJsonAndXMLUtils
                    .getAdPlistaDiaocha2(getActivity());
            adBridgeZhongbang = LocalJsonAndXMLUtils
                    .getAdBridgeZhongbang(getActivity());
        }
        // Runs on a worker thread and reports through handler later, so the steps below do not
        // wait for it.
        loadDataFromDatabase();
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            setLoadingLayoutGone();
        }else{
            changeReadMode(GlobalSettings.getBoolean(getActivity(), "key_reader_mode"));
        }
    }

    /**
     * Updates the adapter's read marks only for events aimed at this channel.
     */
    public void onEventMainThread(HaveRead haveRead) {
        if (mCatID.equals(haveRead.catId)) {
            listImgItemAdapter.changeIsread();
        }
    }

    /**
     * Each time the page becomes visible it may refresh and re-sends impression reports for every
     * loaded ad. When hidden, it pauses the video.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            new AsyncTask<String, Integer, String>() {

                @Override
                protected String doInBackground(String... strings) {

                    // The hint can arrive before onCreateView sets mCatID, so the background
                    // thread polls every 200 ms until the id is set. onPostExecute then runs on
                    // the main thread.
                    while (mCatID == null) {
                        SystemClock.sleep(200);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    // Skips everything if the fragment was detached while waiting.
                    if (getActivity() != null) {

                        long lasttime = GlobalSettings.getLong(
                                getActivity(), "key_refresh_catid_time"
                                        + mCatID);
                        long current = System.currentTimeMillis();
                        // Refreshes when the last refresh time, saved by handleResponse, is more
                        // than ten minutes (600000 ms) old. For example, a refresh 11 minutes ago
                        // gives 660000 ms, which triggers setRefreshing after 1200 ms.
                        if (current - lasttime > 10 * 60 * 1000) {
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mPullToRefreshListView.setRefreshing();
                                }
                            }, 1000 + 200);
                        }

                        // Impressions are posted on every change to visible, so one ad can be
                        // reported many times in a session.
                        if (adBridgeZhongbang != null) {
                            HttpRequestHelper.getInstance(getActivity())
                                    .postHttpRequestAsync(
                                            adBridgeZhongbang.impreportSendUrl,
                                            null,
                                            new NativeBridgeADSendHandle());
                        }
                        if (adBridgeTuijian != null) {
                            HttpRequestHelper.getInstance(getActivity())
                                    .postHttpRequestAsync(
                                            adBridgeTuijian.impreportSendUrl,
                                            null,
                                            new NativeBridgeADSendHandle());
                        }
                        if (adPlistaToutiao1 != null) {
                            HttpRequestHelper.getInstance(getActivity())
                                    .postHttpRequestAsync(
                                            adPlistaToutiao1.imptrackerUrl,
                                            null, new PlistaADSendHandle());
                        }
                        if (adPlistaToutiao5 != null) {
                            HttpRequestHelper.getInstance(getActivity())
                                    .postHttpRequestAsync(
                                            adPlistaToutiao5.imptrackerUrl,
                                            null, new PlistaADSendHandle());
                        }
                        if (adPlistaDiaocha2 != null) {
                            HttpRequestHelper.getInstance(getActivity())
                                    .postHttpRequestAsync(
                                            adPlistaDiaocha2.imptrackerUrl,
                                            null, new PlistaADSendHandle());
                        }
                    }
                }

            }.execute("");

        } else {
            if (vedioPlayView != null) {
                vedioPlayView.pause();
            }
        }
    }

    /**
     * Builds the list-page ad from the AdConfig row whose adID is "listpage_new". Returns null
     * when no row exists, when AdActionUtil.isAvailable rejects the row, or when the query throws
     * SQLException. The result is flagged isAd 1 with content_type "5", so both click handlers
     * send it to AdActionUtil.clickAd. Only SQLException is caught, so a non-empty articleId has
     * to parse as an int.
     */
    public SimplifyContent getAdContent() {
        SimplifyContent adContent = null;
        try {
            Dao<AdConfig, Integer> dao = mHelper.getAdConfigDao();
            QueryBuilder<AdConfig, Integer> queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq("adID", "listpage_new");
            AdConfig mAdConfig = dao.queryForFirst(queryBuilder.prepare());
            // 判断广告是否显示
            if (mAdConfig != null && AdActionUtil.isAvailable(mAdConfig)) {
                adContent = new SimplifyContent();
                adContent.adId = mAdConfig.adID;
                adContent.media = mAdConfig.url;
                adContent.short_subject = mAdConfig.title;
                adContent.publish_time = mAdConfig.timestart;
                adContent.url = mAdConfig.link;
                adContent.isAd = 1;
                adContent.content_type = "5";
                adContent.short_subject = mAdConfig.title;
                adContent.adtype = mAdConfig.type;
                // id keeps its default unless the config names an article.
                if (!TextUtils.isEmpty(mAdConfig.articleId)) {
                    adContent.id = Integer.parseInt(mAdConfig.articleId);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return adContent;
    }

    /**
     * Called from handleRefreshData, and does nothing when auto-update is off in settings. Without
     * a cached salt it fetches one, stores it, then requests the first page. Otherwise it requests
     * the first page with the cached salt. In both cases the results go to the new
     * GetContentsAsync.
     */
    public void fetchArticleList() {
        GetContentsAsync mGetContentsAsync = new GetContentsAsync();
        if (GlobalSettings.isAutoUpdate(mContext)) {
            if (TextUtils.isEmpty(hash)) {
                HttpRequestHelper.getInstance(mContext).getPublicSaltAsync(
                        mContext,
                        new GetPublicSaltAsync(mContext,
                                new GetPublicSaltAsync.GetPublicSaltCallBack() {

                                    @Override
                                    public void onFailure(Throwable throwable,
                                            String result) {
                                        ToastUtils.showShort(mContext,
                                                R.string.tip_network_not_avaliable);
                                    }

                                    @Override
                                    public void onComplete(String hash) {
                                        // Saved so later refreshData and loadMoreData calls find a
                                        // cached salt; the field hash keeps its old value.
                                        GlobalSettings.savePublicSalt(
                                                mContext, hash);
                                        HttpRequestHelper
                                                .getInstance(mContext)
                                                .getChannelListAsync(mContext,
                                                        mCatID, START, COUNT,
                                                        hash, false,
                                                        mGetContentsAsync);
                                    }
                                }));
            } else {
                HttpRequestHelper.getInstance(mContext).getChannelListAsync(
                        mContext, mCatID, START, COUNT, hash, false,
                        mGetContentsAsync);
            }
        }
    }

    public void initArgument() {
        // getString gives null when the key is missing, leaving mCatID null.
        mCatID = getArguments().getString("ChannelsNO");
        mContext = getActivity();
        mHelper = DBHelper.getHelper(getActivity());
    }

    /**
     * Builds the list, footer, empty view and back-to-top button, and registers this fragment as
     * each listener. Inflating with a null parent drops the root's XML layout params, so
     * MATCH_PARENT params are set on it at the end.
     */
    public View initViews(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_layout, null);
        layoutRoot = (RelativeLayout) view.findViewById(R.id.layout_bg);
        footerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_footview_grey, null);
        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.listview);
        mRefreshListView = mPullToRefreshListView.getRefreshableView();
        emptyView = LayoutInflater.from(mContext).inflate(
                R.layout.item_no_data_layout, null);
        emptyView.setOnClickListener(this);
        ((TextView) emptyView.findViewById(R.id.tv_no_data_tip))
                .setText(R.string.tip_network_error);
        // The footer is added before setAdapter because older Android versions require
        // addFooterView to come first.
        mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
        footLoadingView = (LoadingView) footerView
                .findViewById(R.id.foot_loading_view);
        // Height scales with screen height against 1280; for example, a 1920 px screen gives
        // 1920*100/1280 = 150. The -1 width is the value of MATCH_PARENT.
        footLoadingView.setLayoutParams(-1, ScreenUtils
                .getScreenHeight(getActivity()) * 100 / 1280);
        listImgItemAdapter = new ArticleImageListAdapter2(mContext, mContents);
        mPullToRefreshListView.setAdapter(listImgItemAdapter);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        // Image loading pauses during a fling but not during a slow scroll, and every scroll event
        // is passed on to onScrollListener.
        mPullToRefreshListView.setOnScrollListener(new PauseOnScrollListener(
                CynerelReaderApplication.imageLoader, false, true,
                onScrollListener));
        loadingView = (LoadingView) view.findViewById(R.id.loading_view);
        backTopImg = (ImageView) view.findViewById(R.id.iv_backtop);
        backTopImg.setOnClickListener(this);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Shows the full-page loading view; the animation starts only while the fragment is attached.
     */
    public void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                loadingView.startLoadingAnim(getActivity());
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops and releases the inline player, if one was ever started, when the fragment goes
        // away.
        if (vedioPlayView != null) {
            vedioPlayView.stop();
            vedioPlayView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (vedioPlayView != null)
            vedioPlayView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onEventMainThread(PlistaVedioStop stop) {
        if (vedioPlayView != null) {
            vedioPlayView.pause();
        }
    }

    /**
     * Handles posts from onScrollListener and from the back-to-top click. backTop jumps to the
     * first row, and showBackTop sets the button's visibility.
     */
    public void onEventMainThread(BackTopObj object) {
        if (object.isBackTop()) {
            mRefreshListView.setSelection(0);
        }
        if (object.isShowBackTop()) {
            backTopImg.setVisibility(View.VISIBLE);
        } else {
            backTopImg.setVisibility(View.GONE);
        }
    }

    /**
     * Positions run one ahead of mContents, so index is position minus one; for example, position
     * 1 is mContents[0]. A footer click gives an index equal to the size, fails the check and does
     * nothing. Checks run in order: ads first, then topics (type "4" in content_type or
     * originalType). Types "7" and "8" open the URL in a browser, and "8" also posts a click
     * report. Type "9" plays the inline video, and any other type opens the article detail.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        int index = position - 1;
        if (index < mContents.size()) {
            SimplifyContent simplifyContent = mContents.get(index);
            if (simplifyContent.isAd == 1) {
                AdActionUtil.clickAd(mContext, simplifyContent);
                MobclickAgent.onEvent(mContext, "list_ads", "click");

            } else if ("4".equals(simplifyContent.content_type)
                    || "4".equals(simplifyContent.originalType)) {
                // 专题
                Intent mIntent = new Intent(mContext,
                        SpecialTopicActivity.class);
                mIntent.putExtra("ID",
                        simplifyContent.id);
                mIntent.putExtra("imageUrl",
                        simplifyContent.media);
                mIntent.putExtra("linkId",
                        simplifyContent.link_id);
                mIntent.putExtra("catid", mCatID);
                startActivity(mIntent);

                // Topics and articles are marked read after opening; ads, links and videos are
                // not.
                Utils.saveHaveReadArticleId(getActivity(),
                        simplifyContent.id + "");
            } else if ("7".equals(simplifyContent.content_type)) {
                Uri u = Uri.parse(simplifyContent.url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivity(i);

            } else if ("8".equals(simplifyContent.content_type)) {
                Uri u = Uri.parse(simplifyContent.url);
                Intent i = new Intent(Intent.ACTION_VIEW, u);
                startActivity(i);
                //点击地址
                HttpRequestHelper.getInstance(getActivity()).postHttpRequestAsync(
                        simplifyContent.clickSendUrl, null, new NativeBridgeADSendHandle());
            } else if ("9".equals(simplifyContent.content_type)) {
                // plista vedio ad
                if (plistaVedioComplete) {
                    // After a finished play the same row is reused: the player is shown over the
                    // thumbnail again and restarted without looking views up.
                    vedioPlayView.setVisibility(View.VISIBLE);
                    itemImgLayout.setVisibility(View.GONE);
                    vedioPlayView.getCustomMediaContoller().reStart();
                    plistaVedioComplete = false;
                } else {
                    // First play: finds the player inside the clicked row and keeps the content
                    // and position for the event handlers and the scroll check.
                    itemImgLayout = (RelativeLayout) view
                            .findViewById(R.id.layout_img);
                    vedioPlayView = (VideoPlayView) view
                            .findViewById(R.id.vedio);
                    vedioPlayView.setVisibility(View.VISIBLE);
                    itemImgLayout.setVisibility(View.GONE);
                    vedioPlayView.setShowContoller(true);
                    vedioPlayView.start(simplifyContent.url);
                    plistaVedioContent = simplifyContent;
                    plistaVedioPosition = position;
                }
            } else {
                enterArticleDetailActivity(simplifyContent);
                Utils.saveHaveReadArticleId(getActivity(),
                        simplifyContent.id + "");
            }
        }
    }

    /**
     * Does nothing on null; passes id, image, link id and channel to the detail screen.
     */
    private void enterArticleDetailActivity(SimplifyContent simplifyContent) {
        if (simplifyContent != null) {
            Intent mIntent = new Intent(mContext, ArticleDetailActivity.class);
            mIntent.putExtra("ID",
                    simplifyContent.id);
            mIntent.putExtra("imageUrl",
                    simplifyContent.media);
            mIntent.putExtra("linkId",
                    simplifyContent.link_id);
            mIntent.putExtra("catid", mCatID);
            startActivity(mIntent);
        }
    }

    /**
     * Runs on the worker thread started by loadDataFromDatabase. For load-more it reads from
     * getStartOffset; an empty page sends message 1 when offline or 0 when online, then returns.
     * For a refresh it reads the first page. Other outcomes send message 2 with the list as obj.
     */
    private void loadOneItemListFromDatabase() {
        List<SimplifyContent> mContentDB = new ArrayList<SimplifyContent>();
        if (isLoadMore) {
            mContentDB = ContentHelper.getContentList(mCatID, getStartOffset(),
                    COUNT, mHelper);
            if (mContentDB != null && mContentDB.size() == 0) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    handler.sendEmptyMessage(1);
                    return;
                } else {
                    handler.sendEmptyMessage(0);
                    return;
                }
            }
        } else {
            mContentDB = ContentHelper
                    .getContentList(mCatID, START, COUNT, mHelper);
            // An empty first page sends message 3 and then still sends message 2 carrying the
            // empty list.
            if (mContentDB.size() == 0) {
                handler.sendEmptyMessage(3);
            }
        }
        Message msg = new Message();
        msg.obj = mContentDB;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Called from onPullDownToRefresh after that method clears isLoadDoneData. Offline, it ends
     * the refresh at once and sets the flag back. Online, it requests the first page with the
     * cached salt, or lets getPublicSalt fetch one first.
     */
    @Override
    public void refreshData() {
        if (getActivity() != null && !NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShort(getActivity(),
                    R.string.tip_network_not_avaliable);
            isLoadDoneData = true;
            mPullToRefreshListView.onRefreshComplete();
        } else {
            // Reads settings again instead of the field, so it sees a salt saved by
            // fetchArticleList after initData.
            String hash = GlobalSettings.getPublicSalt(mContext);
            if (TextUtils.isEmpty(hash)) {
                getPublicSalt();
            } else {
                HttpRequestHelper.getInstance(mContext).getChannelListAsync(
                        mContext, mCatID, START, COUNT, hash, false,
                        getContentCallback());
            }
        }
    }

    /**
     * Fetches a new salt and then asks for a page with it. The offset is fixed when this method is
     * called, not when the salt arrives: 0 for a refresh, getStartOffset for load-more. On failure
     * it ends both the pull refresh and the load-more footer and sets isLoadDoneData, so another
     * request can start.
     */
    private void getPublicSalt() {
        int startOffset = !isLoadMore ? START
                : getStartOffset();
        HttpRequestHelper.getInstance(mContext).getPublicSaltAsync(mContext,
                new GetPublicSaltAsync(mContext, new GetPublicSaltAsync.GetPublicSaltCallBack() {

                    @Override
                    public void onComplete(String hash) {
                        HttpRequestHelper.getInstance(mContext)
                                .getChannelListAsync(
                                        mContext,
                                        mCatID,
                                        startOffset,
                                        COUNT,
                                        hash,
                                        false,
                                        getContentCallback());
                    }

                    @Override
                    public void onFailure(Throwable throwable, String result) {
                        isLoadDoneData = true;
                        mPullToRefreshListView.onRefreshComplete();
                        resetFootView();
                        ToastUtils.showShort(mContext,
                                R.string.tip_network_not_avaliable);
                    }
                }));
    }

    /**
     * Click path for ArticleListTwoItemAdapter items: ads go to AdActionUtil after the analytics
     * event, and everything else goes to the detail screen.
     */
    @Override
    public void onItemClick(SimplifyContent simplifyContent, int position,
            boolean isLeftItem) {
        LogUtils.i("click_id", simplifyContent.id + "");
        if (simplifyContent.isAd == 1) {
            MobclickAgent.onEvent(mContext, "list_ads", "click");
            AdActionUtil.clickAd(mContext, simplifyContent);
        } else {
            enterArticleDetailActivity(simplifyContent);
        }
    }

    /**
     * Keeps database reads off the main thread; loadOneItemListFromDatabase reports back only
     * through handler messages.
     */
    public void loadDataFromDatabase() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                loadOneItemListFromDatabase();
            }
        }).start();

    }

    @Override
    public void resetFootView() {
        // Paired with onLastItemVisible, which adds the footer again before each load-more.
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
    }

    /**
     * Parses non-empty bodies on a new thread. The refresh and load-more calls differ only in
     * their third argument.
     */
    private void handArticleListResponse(final String response) {
        if (response != null && !"".equals(response)) {
            try {

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        List<SimplifyContent> contentList = new ArrayList<SimplifyContent>();
                        if (!isLoadMore) {
                            contentList = Converter
                                    .convertXMLStringToArticleList(mCatID,
                                            response, true, true, mHelper);
                        } else {
                            contentList = Converter
                                    .convertXMLStringToArticleList(mCatID,
                                            response, false, true, mHelper);
                        }
                        handleChannelData(contentList);
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                isLoadDoneData = true;
            }
        }
    }

    /**
     * Uses the same message codes as the database load. An empty list sends 1 when offline or 0
     * when online; any other result, including null, sends 2 with the list.
     */
    private void handleChannelData(List<SimplifyContent> contentList) {
        if (contentList != null && contentList.size() == 0) {

            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                handler.sendEmptyMessage(1);
                return;
            } else {
                handler.sendEmptyMessage(0);
                return;
            }
        } else {
            Message msg = new Message();
            msg.obj = contentList;
            msg.what = 2;
            handler.sendMessage(msg);
        }
    }

    /**
     * Ends every loading indicator and sets isLoadDoneData, so the next pull or load-more can
     * start; handleDataChange calls it after every update.
     */
    private void resetViews() {
        mPullToRefreshListView.onRefreshComplete();
        isLoadDoneData = true;
        resetFootView();
        setLoadingLayoutGone();
    }

    /**
     * The back-to-top click posts both flags true, which onEventMainThread(BackTopObj) turns into
     * a jump to the top and a visible button. The scroll listener then hides the button once row 0
     * is first. A click on a view with the no_data_layout id starts a pull refresh through
     * setRefreshing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_backtop:
            MobclickAgent.onEvent(getActivity(), "click_backtop");
            BackTopObj backTopObj = new BackTopObj();
            backTopObj.setShowBackTop(true);
            backTopObj.setBackTop(true);
            EventBus.getDefault().post(backTopObj);
            break;
        case R.id.no_data_layout:
            mPullToRefreshListView.setRefreshing();
            break;
        }
    }

    /**
     * Offset of the next page: the item count, minus one when adContent is set. For example, 21
     * rows with the ad give 20; without it, 21.
     */
    private int getStartOffset() {
        return (adContent != null) ? (mContents.size() - 1) : mContents.size();
    }

    /**
     * Called by onLastItemVisible after it sets isLoadMore. Offline, it shows a toast, sets the
     * flag back and removes the footer. Otherwise it requests from getStartOffset, fetching a salt
     * first if none is cached.
     */
    @Override
    protected void loadMoreData() {
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.showShort(mContext,
                    R.string.tip_network_not_avaliable);
            isLoadDoneData = true;
            resetFootView();
        } else {
            String hash = GlobalSettings.getPublicSalt(mContext);
            if (TextUtils.isEmpty(hash)) {
                getPublicSalt();
            } else {
                HttpRequestHelper.getInstance(mContext).getChannelListAsync(
                        mContext, mCatID, getStartOffset(), COUNT, hash,
                        false, getContentCallback());
            }
        }
    }

    /**
     * The refresh time is stored only for refreshes, under "key_refresh_catid_time" plus the
     * channel id, and setUserVisibleHint compares against it. It is written before parsing on the
     * worker thread has finished.
     */
    @Override
    protected void handleResponse(String response) {
        if(SALT_OUTDATE_STR.equals(response)){
            getPublicSalt();
        }else{
            handArticleListResponse(response);
            if(getActivity() != null && !isLoadMore){
                GlobalSettings.putLong(getActivity(), "key_refresh_catid_time"
                    + mCatID, System.currentTimeMillis());
            }
        }
    }

    /**
     * Sets isLoadDoneData so another load-more can run; the footer is left in place here.
     */
    @Override
    protected void handleNoMore() {
        ToastUtils.showShort(mContext, getString(R.string.main_nomore_content));
        isLoadDoneData = true;
    }

    /**
     * Receives the list from message 2. Load-more appends only items whose id is not already in
     * the adapter. A refresh shows the empty view when offline with an empty page. Otherwise it
     * puts the items first and inserts the ads in a fixed order. Each ad goes in only if it is
     * loaded, the fragment is attached, and its network (plista or native bridge) is enabled in
     * settings. resetViews runs at the end in every case.
     */
    @Override
    protected void handleDataChange(Object object) {
        // The local name shadows the field; it holds only the incoming page.
        List<SimplifyContent> mContents = (List<SimplifyContent>) object;
        if (isLoadMore) {
            listImgItemAdapter.addFooter(removeRepeatData(
                    listImgItemAdapter.getContents(), mContents));
        } else {
            if (!NetworkUtils.isNetworkAvailable(mContext)
                    && mContents.size() == 0) {
                mPullToRefreshListView.setEmptyView(emptyView);
            } else {
                listImgItemAdapter.addFirst(mContents);
                if (adPlistaToutiao1 != null && getActivity() != null
                        && Utils.isPlistaOpen(getActivity())) {
                    listImgItemAdapter.insertPlista1ToList(adPlistaToutiao1);
                }
                if (adContent != null) {
                    listImgItemAdapter.insertAdToList(adContent);
                }
                if (adPlistaToutiao5 != null && getActivity() != null
                        && Utils.isPlistaOpen(getActivity())) {
                    listImgItemAdapter.insertPlista5ToList(adPlistaToutiao5);
                }
                if (adPlistaDiaocha2 != null && getActivity() != null
                        && Utils.isPlistaOpen(getActivity())) {
                    listImgItemAdapter.insertPlista2ToList(adPlistaDiaocha2);
                }
                if (adPlistaVedio != null && getActivity() != null
                        && Utils.isPlistaOpen(getActivity())) {
                    listImgItemAdapter.insertPlistaVedioToList(adPlistaVedio);
                }
                if (adBridgeTuijian != null && getActivity() != null
                        && Utils.isNativebridgeOpen(getActivity())) {
                    listImgItemAdapter
                            .insertBridgeTuijian9ToList(adBridgeTuijian);
                }
                if (adBridgeZhongbang != null && getActivity() != null
                        && Utils.isNativebridgeOpen(getActivity())) {
                    listImgItemAdapter
                            .insertBridgeZhongbang6ToList(adBridgeZhongbang);
                }
            }
        }
        resetViews();
    }

    /**
     * Removes from newData every item whose id matches an item already shown, changes newData in
     * place and returns it. For example, shown ids 1,2,3 and new ids 3,4 return the item with id
     * 4. The break means each shown item collects only the first new item with its id. An empty
     * shown list returns newData unchanged.
     */
    public List<SimplifyContent> removeRepeatData(
            List<SimplifyContent> listData, List<SimplifyContent> newData) {
        List<SimplifyContent> data = new ArrayList<SimplifyContent>();
        if (listData.size() != 0) {
            for (SimplifyContent simplifyContent : listData) {
                for (SimplifyContent simplifyContent2 : newData) {
                    if (simplifyContent.id == simplifyContent2.id) {
                        data.add(simplifyContent2);
                        break;
                    }
                }
            }
            newData.removeAll(data);
        }
        return newData;
    }

    /**
     * Only when getStartOffset is 0 does it hide the loading layout and show the empty view;
     * otherwise the existing rows stay. An offset of 0 also results when a single row is present
     * and adContent is set.
     */
    @Override
    protected void handleNetworkError() {
        ToastUtils.showShort(mContext,
                R.string.tip_network_not_avaliable);
        isLoadDoneData = true;
        if (getStartOffset() == START) {
            setLoadingLayoutGone();
            mPullToRefreshListView.setEmptyView(emptyView);
        }
    }

    /**
     * Shows the loading view, then fetchArticleList, which sends no request while auto-update is
     * off.
     */
    @Override
    protected void handleRefreshData() {
        showLoadingView();
        fetchArticleList();
    }

    /**
     * isLoadDoneData guards against a second request. It is cleared here and set again by
     * resetViews, handleNoMore, and the error and offline paths, so repeated callbacks during a
     * load start nothing.
     */
    @Override
    public void onLastItemVisible() {
        if (getActivity() != null && isLoadDoneData) {
            isLoadMore = true;
            isLoadDoneData = false;
            mPullToRefreshListView.getRefreshableView().addFooterView(
                    footerView);
            footLoadingView.startLoadingAnim(getActivity());
            loadMoreData();
        }
    }

    /**
     * Uses the same guard: a pull while a load is running starts nothing.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (isLoadDoneData) {
            isLoadMore = false;
            isLoadDoneData = false;
            refreshData();
        }
    }

    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * Opens the full-screen player at the inline video's current playback position, with the URL
     * of the ad last started in onItemClick.
     */
    public void onEventMainThread(FullScreen fullScreen) {
        if (plistaVedioContent != null) {
            Intent intent = new Intent(getActivity(),
                    FullScreenVedioActivity.class);
            intent.putExtra("url", plistaVedioContent.url);
            intent.putExtra("position", vedioPlayView.getPalyPostion());
            startActivity(intent);
        }
    }

    /**
     * Moves the inline player to the position carried by the event.
     */
    public void onEventMainThread(PlistaVedioPosition position) {
        if (vedioPlayView != null) {
            vedioPlayView.seekTo((int) position.getPosition());
        }
    }

    /**
     * Opens the video ad's click-through URL in a browser and sends a GET to its click-tracking
     * URL.
     */
    public void onEventMainThread(ClickDetails clickDetails) {
        if (plistaVedioContent != null) {
            Uri u = Uri.parse(plistaVedioContent.clickThroughUrl);
            Intent i = new Intent(Intent.ACTION_VIEW, u);
            mContext.startActivity(i);
            HttpRequestHelper
                    .getInstance(mContext)
                    .getHttpRequestAsync(plistaVedioContent.clickTrackingUrl,
                            new PlistaVedioADSendHandle());
        }
    }

    /**
     * Maps each event type to one tracking URL and sends a GET: 9 impression, 1 creative view, 2
     * start, 3 progress, 4 first quartile, 5 midpoint, 6 third quartile, 7 complete, 8 error. Any
     * other type sends nothing.
     */
    public void onEventMainThread(PlistaVedioEvent plistaVedioEvent) {
        if (plistaVedioContent != null) {
            LogUtils.e("onEventMainThread plistavedioevent",
                    "type == " + plistaVedioEvent.type + ", and url = "
                            + plistaVedioContent.completeUrl);
            switch (plistaVedioEvent.type) {
            case 9:
                // 曝光
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.impressionUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 1:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.creativeViewUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 2:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.startUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 3:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.progressUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 4:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(
                                plistaVedioContent.firstQuartileUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 5:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.midpointUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 6:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(
                                plistaVedioContent.thirdQuartileUrl,
                                new PlistaVedioADSendHandle());
                break;
            case 7:
                HttpRequestHelper
                        .getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.completeUrl,
                                new PlistaVedioADSendHandle());
                // On completion the row goes back to its thumbnail and the player rewinds;
                // plistaVedioComplete makes the next click reuse the player through reStart.
                plistaVedioComplete = true;
                vedioPlayView.setVisibility(View.GONE);
                itemImgLayout.setVisibility(View.VISIBLE);
                vedioPlayView.seekTo(0);
                break;
            case 8:
                HttpRequestHelper.getInstance(getActivity())
                        .getHttpRequestAsync(plistaVedioContent.errorUrl,
                                new PlistaVedioADSendHandle());
                break;
            }
        }
    }

    /**
     * Passes the read-mode event's flag to changeReadMode.
     */
    public void onEventMainThread(ReadMode readMode){
        changeReadMode(readMode.isNightMode);
    }

    /**
     * Needs layoutRoot and the adapter from initViews, so it only works after onCreateView. true
     * applies the night background colour, false the light one, and the adapter switches its own
     * rendering.
     */
    private void changeReadMode(boolean isNightMode) {
        if(isNightMode){
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
        }else{
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        }
        listImgItemAdapter.changeReadMode(isNightMode);
    }
}
