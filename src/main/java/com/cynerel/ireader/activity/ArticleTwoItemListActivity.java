/*
 * Shows a category's articles as a list: the first item of each refresh becomes a headline header,
 * and the remaining items are paired into rows of two. On start it posts cached items from the
 * database. Then, when a network is present, it requests the first page. Pulling down repeats that
 * request, and reaching the last row requests the next page. Every request needs the public salt,
 * which is fetched first when none is stored. Responses are parsed off the main thread and posted
 * as NOTIFI_CHANGED to the inherited handler. isLoadMore selects refresh or append at each step,
 * and pull and end-of-list triggers are ignored while isLoadDoneData is false.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.ArticleListTwoItemAdapter;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.BackTopObj;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.AdActionUtil;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.UIManager;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表
 */
public class ArticleTwoItemListActivity extends BaseRefreshActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnLastItemVisibleListener,
        ArticleListTwoItemAdapter.OnListItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Items whose content_type equals this value open the special-article screen instead of the
     * detail screen, both from the header and from rows.
     */
    private static final String SPECIAL_ARTICLE = "4";
    /**
     * Category of this instance, read from the intent in initData.
     */
    protected String mCatID = null;

    /**
     * Offset of the first page.
     */
    private static final int START = 0;
    /**
     * Page size for load-more requests.
     */
    private static final int GET_LIST_NUM = 10;
    /**
     * Page size for the first page: with a full page of 11, one item goes to the header and the
     * other ten make five rows.
     */
    private static final int REFRESH_NUM = 11;

    private Context mContext;

    private ArticleListTwoItemAdapter listTwoItemAdapter;
    /**
     * Row data handed to the adapter at construction; each inner list is one row of up to two
     * items, and its size drives the load-more offset in getTwoItemListSize.
     */
    private List<List<SimplifyContent>> mTwoItemContents = new ArrayList<List<SimplifyContent>>();
    /**
     * Item shown in the list header; taken from index 0 of each non-empty refresh result and
     * opened by taps on list positions 0 and 1.
     */
    private SimplifyContent headlineContent = null;
    private LinearLayout listViewHeaderLayout;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_article_list_layout);
        String title = getIntent().getStringExtra("source");
        setLeftTitleBar(title, -1, R.mipmap.ic_back_white, getResources().getColor(R.color.main_color));
    }

    @Override
    protected void initViews() {

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        // Kept invisible until setLoadingLayoutGone shows it, so the loading view covers the list
        // during the first load.
        mPullToRefreshListView.setVisibility(View.INVISIBLE);
        mRefreshListView = mPullToRefreshListView.getRefreshableView();
        listViewHeaderLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_top_header_layout, null);
        mPullToRefreshListView.getRefreshableView().addHeaderView(listViewHeaderLayout);
        emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_layout, null);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);

        emptyText.setText(R.string.tip_no_rative_article);
        mPullToRefreshListView.setEmptyView(emptyView);
        // The footer is added at setup, so it shows during the first load; resetViewStatus removes
        // it when a request ends, and onLastItemVisible adds it back for each load-more.
        footerView = LayoutInflater.from(this).inflate(R.layout.item_footview_grey, null);
        // 添加底部加载Footview
        mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
        footLoadingView = (LoadingView) footerView.findViewById(R.id.foot_loading_view);
        // Footer loading height scales with screen height at 100 px per 1280 px, so a 1920 px
        // screen gives 150 px.
        footLoadingView.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (ScreenUtils.getScreenHeight(this) * 100 / 1280));
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnLastItemVisibleListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        // The touch listener only watches movement for the back-to-top control and never consumes
        // events.
        mPullToRefreshListView.setOnTouchListener(onTouchListener);

        // The adapter reports row taps back through this activity's onItemClick(SimplifyContent,
        // int, boolean).
        listTwoItemAdapter = new ArticleListTwoItemAdapter(this, mTwoItemContents, this);
        mPullToRefreshListView.setAdapter(listTwoItemAdapter);

        loadingView = (LoadingView) findViewById(R.id.loading_view);

    }

    /**
     * Salt read once in initData; loadMoreData uses this copy, while refreshData reads the stored
     * salt again on each call.
     */
    private String hash;

    private void getIntentData() {
        mCatID = getIntent().getStringExtra("cat_id");
    }

    @Override
    protected void initData() {
        mContext = ArticleTwoItemListActivity.this;
        hash = GlobalSettings.getPublicSalt(ArticleTwoItemListActivity.this);
        getIntentData();
        mContext = this;
        // Slop for the back-to-top gesture: 90% of the system double-tap slop, replacing the
        // default of 10.
        touchSlop = (int) (ViewConfiguration.get(this).getScaledDoubleTapSlop() * 0.9);
        /**
         * 先加载数据库数据
         */
        loadTwoItemListFromDatabase();
        /**
         * 判断是否有网络
         */
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network only cached items are shown: the loading view is hidden and the
            // empty view reports the network error.
            setLoadingLayoutGone();
            emptyText.setText(R.string.tip_network_error);
        } else {
            // The animation stays until resetViewStatus hides it when the HTTP request ends.
            loadingView.startLoadingAnim(ArticleTwoItemListActivity.this);
            loadingView.setVisibility(View.VISIBLE);
            refreshData();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Ignored while a request runs; the flag returns to true in resetViewStatus or in the
        // failure paths.
        if (isLoadDoneData) {
            isLoadMore = false;
            isLoadDoneData = false;
            refreshData();
        }
    }

    @Override
    public void onLastItemVisible() {
        if (isLoadDoneData) {
            isLoadMore = true;
            isLoadDoneData = false;
            // The footer is re-added for this load; resetViewStatus or resetFootView removes it
            // again.
            mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
            footLoadingView.startLoadingAnim(ArticleTwoItemListActivity.this);
            loadMoreData();
        }
    }

    /**
     * True until the first network refresh is sent; refreshListData passes it on as the request's
     * boolean flag, so only that first request sends true.
     */
    private boolean isFirstLoad = true;

    @Override
    public void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(ArticleTwoItemListActivity.this)) {
            ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
            isLoadDoneData = true;
            // Ending the refresh state here lets the next pull through, since no request was sent.
            mPullToRefreshListView.onRefreshComplete();
        } else {
            String hash = GlobalSettings.getPublicSalt(this);
            if (hash == null || "".equals(hash)) {
                // When no salt is stored, it is fetched first, and the callback continues with
                // refreshListData because isLoadMore is false.
                getPullSalt(isFirstLoad);
            } else {
                refreshListData(hash);
            }
        }

    }

    /**
     * Fetches the salt and then resumes whichever request isLoadMore names; on failure it clears
     * the busy flag and either removes the footer or ends the pull, to match that request.
     */
    private void getPullSalt(boolean isClick) {
        HttpRequestHelper.getInstance(ArticleTwoItemListActivity.this).getPublicSaltAsync(
                ArticleTwoItemListActivity.this,
                new GetPublicSaltAsync(ArticleTwoItemListActivity.this, new GetPublicSaltAsync.GetPublicSaltCallBack() {

                    @Override
                    public void onComplete(String hash) {
                        if (!isLoadMore) {
                            refreshListData(hash);
                        } else {
                            loadMoreChannelData(hash);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable, String error) {
                        ToastUtils.showShort(ArticleTwoItemListActivity.this, R.string.tip_network_not_avaliable);
                        isLoadDoneData = true;
                        if (isLoadMore) {
                            resetFootView();
                        } else {
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    }
                }));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on list positions 0 and 1 open the headline; taps on rows reach the adapter
        // callback further down instead.
        if (position <= 1 && headlineContent != null) {
            if (SPECIAL_ARTICLE.equals(headlineContent.content_type)) {
                UIManager.enterSpecialArticleActivity(this, headlineContent);
            } else {
                UIManager.enterArticleDetailActivity(this, headlineContent);
            }
        }
    }

    /**
     * Pairs items into rows of two, skipping index 0 on refresh because it is the header. Refresh
     * with 11 items: indices 1 to 10 make five rows. Refresh with 10: indices 1 to 8 make four
     * rows and index 9 is not added. Load-more with 9 items: four full rows plus a one-item row.
     */
    private List<List<SimplifyContent>> getTwoItemList(ArrayList<SimplifyContent> contentList) {
        List<List<SimplifyContent>> mContents = new ArrayList<List<SimplifyContent>>();
        List<SimplifyContent> tContents = new ArrayList<SimplifyContent>();
        int i = 0;
        if (!isLoadMore) {
            // 刷新时第一条作为头部内容
            i = 1;
        }

        int len = contentList.size();
        for (; i < len; i++) {
            tContents.add(contentList.get(i));
            if (tContents.size() == 2) {
                mContents.add(tContents);
                tContents = new ArrayList<SimplifyContent>();
            }
            // A trailing single item is kept only in load-more mode, added once at the last index
            // when the total is odd.
            if (isLoadMore) {
                if (len % 2 != 0) {
                    if (i == len - 1) {
                        mContents.add(tContents);
                    }
                }
            }
        }
        return mContents;
    }

    /**
     * An empty result becomes a NETWORK_ERROR or NO_MORE_DATA message, depending on connectivity.
     * Otherwise refresh hands the paired rows to addFirst, and load-more fills the open slot of
     * the last row and appends the rest.
     */
    private void handleChannelData(List<SimplifyContent> contentList) {
        if (contentList != null && contentList.size() == 0) {
            if (!NetworkUtils.isNetworkAvailable(ArticleTwoItemListActivity.this)) {
                handler.sendEmptyMessage(NETWORK_ERROR);
            } else {
                handler.sendEmptyMessage(NO_MORE_DATA);
            }
        } else {
            // 加载更多时先补齐最后一行的内容
            if (isLoadMore) {
                // With no row in the adapter yet, all new items are paired. New items are first filtered
                // against what is already shown. If the last row holds only one item, the first
                // new item fills it before the rest are paired.
                int startLine = listTwoItemAdapter.getCount() - 1;
                int lastRowSize = startLine < 0 ? 2 : listTwoItemAdapter.getTwoItemContents().get(startLine).size();
                ArrayList<SimplifyContent> list = (ArrayList<SimplifyContent>) Utils.removeRepeatData(
                        listTwoItemAdapter.getContents(), contentList);
                if (lastRowSize < 2) {// 有个空位
                    if (list.size() != 0) {

                        // The item goes into the adapter's row list in place, so
                        // notifyDataSetChanged redraws that row before the rest are paired. With
                        // 10 new items, one fills the row and the other 9 make four rows plus a
                        // single. If filtering left nothing, nothing is added.
                        listTwoItemAdapter.getTwoItemContents().get(startLine).add(list.get(0));
                        listTwoItemAdapter.notifyDataSetChanged();
                        list.remove(0);
                        listTwoItemAdapter.addFooter(getTwoItemList(list));
                    }
                } else {// 没空位了
                    listTwoItemAdapter.addFooter(getTwoItemList(list));
                }
            } else {
                // contentList still holds the header at index 0, which getTwoItemList skips
                // because isLoadMore is false.
                listTwoItemAdapter.addFirst(getTwoItemList((ArrayList<SimplifyContent>) contentList));
            }

        }
    }

    @Override
    public void resetFootView() {
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setLoadingLayoutGone();
        finish();
    }

    /**
     * Gesture state for the back-to-top control; lastY is set only on touch down, so each move is
     * measured from where the finger landed.
     */
    private float lastY = 0;
    private float currentY = 0;
    private int lastDirection = 0;
    private int currentDirection = 0;
    private int touchSlop = 10;
    BackTopObj backTopObj = new BackTopObj();
    /**
     * Once the list's first visible position is past 1, a move farther than touchSlop posts a
     * BackTopObj on the default EventBus: showBackTop is true when the finger moves up and false
     * when it moves down. backTop is always false here.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    currentY = ev.getY();
                    currentDirection = 0;
                    lastDirection = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mRefreshListView.getFirstVisiblePosition() > 1) {
                        float tmpCurrentY = ev.getY();
                        if (Math.abs(tmpCurrentY - lastY) > touchSlop) {
                            currentY = tmpCurrentY;
                            // Negative when the finger is above the touch-down point.
                            currentDirection = (int) (currentY - lastY);
                            if (lastDirection != currentDirection) {
                                if (currentDirection < 0) {
                                    backTopObj.setBackTop(false);
                                    backTopObj.setShowBackTop(true);
                                    EventBus.getDefault().post(backTopObj);
                                } else {
                                    backTopObj.setBackTop(false);
                                    backTopObj.setShowBackTop(false);
                                    EventBus.getDefault().post(backTopObj);
                                }
                            }

                        }
                    }

                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currentDirection = 0;
                    lastDirection = 0;
                    break;
                default:
                    break;
            }
            // Returning false leaves scrolling and pull-to-refresh handling to the list.
            return false;
        }
    };

    /**
     * Always requests the first page, from offset START with REFRESH_NUM items; only the boolean
     * argument differs between the first call and later ones.
     */
    private void refreshListData(String hash) {
        if (isFirstLoad) {
            isFirstLoad = false;
            HttpRequestHelper.getInstance(ArticleTwoItemListActivity.this).getChannelListAsync(this, mCatID, START,
                    REFRESH_NUM, hash, true, getContentCallback());
        } else {
            HttpRequestHelper.getInstance(ArticleTwoItemListActivity.this).getChannelListAsync(this, mCatID, START,
                    REFRESH_NUM, hash, false, getContentCallback());
        }

    }

    private void loadMoreChannelData(String hash) {
        HttpRequestHelper.getInstance(ArticleTwoItemListActivity.this).getChannelListAsync(this, mCatID,
                getTwoItemListSize(), GET_LIST_NUM, hash, false, getContentCallback());
    }

    /**
     * Offset of the next page: two items per row plus one for the header. With five rows, 5*2+1 =
     * 11, the end of the first 11-item page.
     */
    private int getTwoItemListSize() {
        int size = 0;
        size = mTwoItemContents.size() * 2 + 1;
        return size;
    }

    @Override
    public void onItemClick(SimplifyContent simplifyContent, int position, boolean isLeftItem) {
        LogUtils.i("click_id", simplifyContent.id + "");
        // Ads are counted in analytics and handed to AdActionUtil; other items open by
        // content_type, as the header does.
        if (simplifyContent.isAd == 1) {
            MobclickAgent.onEvent(mContext, "list_ads", "click");
            AdActionUtil.clickAd(mContext, simplifyContent);
        } else {
            if (simplifyContent != null) {
                if (SPECIAL_ARTICLE.equals(simplifyContent.content_type)) {
                    UIManager.enterSpecialArticleActivity(this, simplifyContent);
                } else {
                    UIManager.enterArticleDetailActivity(this, simplifyContent);
                }
            }
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The empty view is the only view given this listener; tapping it starts a
            // pull-to-refresh.
            case R.id.no_data_layout:
                mPullToRefreshListView.setRefreshing();
                break;

            default:
                break;
        }
    }

    @Override
    protected void loadMoreData() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
            isLoadDoneData = true;
            resetFootView();
        } else {
            // Uses the salt cached in initData; if there is none, getPullSalt runs and, with
            // isLoadMore true, continues with loadMoreChannelData.
            if (hash == null || "".equals(hash)) {
                getPullSalt(false);
            } else {
                loadMoreChannelData(hash);
            }
        }

    }

    @Override
    protected void handleResponse(final String response) {
        // Parsing runs on a new thread, and the result returns through the handler so that view
        // changes happen on the main thread. An empty response posts nothing, so the load is ended
        // only by the HTTP callback's resetViewStatus.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (response == null || "".equals(response)) {
                    return;
                }

                ArrayList<SimplifyContent> contentList = Converter.convertXMLStringToArticleList(mCatID, response,
                        true, false, getHelper());// 加载到数据库中

                Message msg = new Message();
                msg.obj = contentList;
                msg.what = NOTIFI_CHANGED;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void handleNoMore() {
        ToastUtils.showShort(mContext, getString(R.string.main_nomore_content));
    }

    @Override
    protected void handleDataChange(Object object) {
        // On refresh an empty result changes nothing, so the old header and rows stay; otherwise
        // the first item becomes the header before the rest are paired.
        ArrayList<SimplifyContent> contentList = (ArrayList<SimplifyContent>) object;
        if (!isLoadMore) {
            if (contentList.size() > 0) {
                headlineContent = contentList.get(0);
                Utils.setListViewHeaderContent(mContext, listViewHeaderLayout, headlineContent);
                handleChannelData(contentList);
            }
        } else {
            handleChannelData(contentList);
        }

    }

    @Override
    protected void handleRefreshData() {

    }

    @Override
    protected void handleNetworkError() {
        ToastUtils.showShort(mContext, getString(R.string.tip_network_not_avaliable));
    }

    /**
     * Posts cached items as NOTIFI_CHANGED, so they take the same handleDataChange path as network
     * results. Refresh reads the first REFRESH_NUM items. Load-more reads from the
     * getTwoItemListSize offset and posts NETWORK_ERROR or NO_MORE_DATA instead when nothing is
     * found.
     */
    private void loadTwoItemListFromDatabase() {
        ArrayList<SimplifyContent> contentList = new ArrayList<SimplifyContent>();
        List<SimplifyContent> mSimplifyContents = null;
        if (isLoadMore) {
            mSimplifyContents = ContentHelper.getContentList(mCatID, getTwoItemListSize(), GET_LIST_NUM, getHelper());
            if (mSimplifyContents != null && mSimplifyContents.size() == 0) {
                if (!NetworkUtils.isNetworkAvailable(mContext)) {
                    handler.sendEmptyMessage(NETWORK_ERROR);
                } else {
                    handler.sendEmptyMessage(NO_MORE_DATA);
                }
                return;
            }

        } else {

            mSimplifyContents = ContentHelper.getContentList(mCatID, START, REFRESH_NUM, getHelper());
        }
        Message msg = new Message();
        msg.obj = mSimplifyContents;
        msg.what = NOTIFI_CHANGED;
        handler.sendMessage(msg);
    }

}
