/*
 * Shows a paged, pull-to-refresh list of articles for one category id or source, both taken from
 * the intent. initData first posts cached rows from the local database, then requests the first
 * page when the network is up; if the stored public salt is empty it is fetched first, and its
 * callback resumes either refresh or load-more according to isLoadMore. handleResponse parses the
 * reply on a worker thread and posts it to the handler. handleDataChange replaces the list on
 * refresh or appends only new ids on load-more. onRefresh and onLastItemVisible start work only
 * while isLoadDoneData is true and clear it, so a second pull or scroll is ignored until a request
 * finishes or fails. Night mode, read from settings or from ReadMode events, recolors the screen
 * and rows, and a touch listener posts BackTopObj events by swipe direction.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.BackTopObj;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.UIManager;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for item clicks, pull refresh, reaching the last row and taps on the
 * empty view; the list, footer, loading and empty views and the isLoadMore/isLoadDoneData flags
 * come from BaseRefreshActivity.
 */
public class ArticleListActivity extends BaseRefreshActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener<ListView>,
		View.OnClickListener {

	/**
	 * Category id of this instance, read from the intent in initViews.
	 */
	protected String mCatID = null;
	/**
	 * Public salt sent with every list request; loaded from settings in initData, and when empty a
	 * freshly fetched value is passed straight to the request instead.
	 */
	private String hash;
	protected Context mContext;;

	/**
	 * Paging window: refresh asks for offset 0 and 10 rows, while load-more uses the current list
	 * size as offset, e.g. 20 rows shown gives offset 20.
	 */
	private final static int START = 0;
	private final static int COUNT = 10;
	/**
	 * content_type value that routes a tapped row to the special-article screen instead of the
	 * detail screen.
	 */
	private final static String SPECIAL_ARTICLE = "4";
	/**
	 * Chooses the source list request over the channel list request; read from the intent extra
	 * comeFromSource.
	 */
	private boolean isComeFromSource;
	/**
	 * Rows bound by the adapter; its size is also the load-more offset and the bound for click
	 * positions.
	 */
	private List<SimplifyContent> refreshList = new ArrayList<SimplifyContent>();
	private BaseAdapter mAdapter;
	public boolean isNightMode;
	/**
	 * Replaced in initData by 90% of the scaled double-tap slop.
	 */
	private int touchSlop = 10;
	/**
	 * Only the first channel request passes true for its flag; later ones pass false.
	 */
	private boolean isFirstLoad = true;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_article_list_layout);
		// Registers for ReadMode events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		
		setLeftTitleBar(getIntent().getStringExtra("source"), View.NO_ID, R.mipmap.ic_back_white, getResources()
				.getColor(R.color.main_color));
	}

	@Override
	protected void initViews() {
		isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		footerView = LayoutInflater.from(this).inflate(R.layout.item_footview_grey, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setVisibility(View.INVISIBLE);
		mRefreshListView = mPullToRefreshListView.getRefreshableView();
		emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_layout, null);
		emptyView.setOnClickListener(this);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
		emptyText.setText(R.string.tip_no_rative_article);
		mPullToRefreshListView.setEmptyView(emptyView);
		mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
		footLoadingView = (LoadingView) footerView.findViewById(R.id.foot_loading_view);
		// Footer height scales with the screen: a 1920 px tall screen gives 1920 * 100 / 1280 =
		// 150 px.
		footLoadingView.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ScreenUtils.getScreenHeight(this) * 100 / 1280);

		// Read before any database or network call, since both query by this id.
		mCatID = getIntent().getStringExtra("cat_id");
		setBaseAdapter();
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnTouchListener(onTouchListener);

		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.startLoadingAnim(this);
		
		// Must come after setBaseAdapter, because changeReadMode calls notifyDataSetChanged on
		// mAdapter.
		changeReadMode(isNightMode);
	}

	/**
	 * EventBus calls this on the main thread, so views can be changed directly.
	 */
	public void onEventMainThread(ReadMode readMode) {
		changeReadMode(readMode.isNightMode);
	}

	public void changeReadMode(boolean isNightMode) {
		this.isNightMode = isNightMode;
		if (isNightMode) {
			((View) findViewById(R.id.night_layer)).setVisibility(View.VISIBLE);
			((View) findViewById(R.id.line)).setVisibility(View.GONE);
			((View) findViewById(R.id.layout_bg)).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			((View) emptyView.findViewById(R.id.no_data_layout)).setBackgroundColor(getResources().getColor(
					R.color.night_home_bottom_layout));
		} else {
			((View) findViewById(R.id.night_layer)).setVisibility(View.GONE);
			((View) findViewById(R.id.line)).setVisibility(View.VISIBLE);
			((View) findViewById(R.id.layout_bg)).setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
			((View) emptyView.findViewById(R.id.no_data_layout)).setBackgroundColor(getResources().getColor(
					R.color.white));
		}

		// Rebinds visible rows so covert reapplies colors from the updated isNightMode.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置管理器
	 */
	private void setBaseAdapter() {
		mAdapter = new AdapterBase<SimplifyContent>(this, new int[] { R.layout.item_three_normal_layout }, refreshList) {

			@Override
			protected void covert(ViewHolderHelper helper, SimplifyContent item) {
				// An empty media string hides the thumbnail; otherwise the image URL is built from
				// media plus a size suffix.
				if ("".equals(item.media)) {
					helper.setViewVisiblity(R.id.iv_search_img, View.GONE);
				} else {
					helper.setViewVisiblity(R.id.iv_search_img, View.VISIBLE);
				}

				// Zero or negative counts hide their labels rather than showing 0.
				if (item.comment_count <= 0) {
					helper.setViewVisiblity(R.id.tv_comment_count, View.GONE);
				} else {
					helper.setViewVisiblity(R.id.tv_comment_count, View.VISIBLE);
				}

				if (item.share_count <= 0) {
					helper.setViewVisiblity(R.id.tv_share_count, View.GONE);
				} else {
					helper.setViewVisiblity(R.id.tv_share_count, View.VISIBLE);
				}

				// The source label falls back to a fixed string when item.source is empty.
				helper
						.setImageFromUrl(R.id.iv_search_img, "http://images.newsreader.example/medias/" + item.media + "@250x167",
								ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3))
						.setText(R.id.tv_title, item.short_subject)
						.setText(R.id.tv_source, !TextUtils.isEmpty(item.source) ? item.source : "\u65b0\u95fb\u65e5\u62a5")
						.setText(R.id.tv_date, DateHelper.articleTimeLogic(item.modified))
						.setText(R.id.tv_comment_count, Utils.getCountFormatString(item.comment_count))
						.setText(R.id.tv_share_count, Utils.getCountFormatString(item.share_count));

				// Colors are chosen at bind time from isNightMode, which is why changeReadMode
				// only needs to rebind.
				if (isNightMode) {
					helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.night_list_article_title));
					helper.setTextColor(R.id.tv_source, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setTextColor(R.id.tv_comment_count, getResources()
							.getColor(R.color.night_list_timesharecomment));
					helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setBackgroundColor(R.id.item_line, getResources().getColor(R.color.night_line));
				} else {
					helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.text_333333));
					helper.setTextColor(R.id.tv_source, getResources().getColor(R.color.text_aaaaaa));
					helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.text_aaaaaa));
					helper.setTextColor(R.id.tv_comment_count, getResources().getColor(R.color.text_aaaaaa));
					helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.text_aaaaaa));
					helper.setBackgroundColor(R.id.item_line, getResources().getColor(R.color.line));
				}

			}

			@Override
			protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
				return ViewHolderHelper.get(mContext, convertView, parent, R.layout.item_three_normal_layout, position);
			}

		};

		mPullToRefreshListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		mContext = this;
		// For example, a scaled double-tap slop of 100 px gives a touch threshold of 90 px.
		touchSlop = (int) (ViewConfiguration.get(this).getScaledDoubleTapSlop() * 0.9);
		isComeFromSource = getIntent().getBooleanExtra("comeFromSource", false);
		hash = GlobalSettings.getPublicSalt(ArticleListActivity.this);

		loadingView.startLoadingAnim(this);
		loadingView.setVisibility(View.VISIBLE);
		// Cached rows are shown before any network reply arrives.
		loadDataFromDatabase();

		// Offline: no request is made; the loading layout is hidden and the empty view shows the
		// network error tip.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			setLoadingLayoutGone();
			emptyText.setText(R.string.tip_network_error);
		} else {
			refreshData();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulls during a running load are ignored; clearing isLoadDoneData marks this refresh as
		// in progress.
		if (isLoadDoneData) {
			isLoadMore = false;
			isLoadDoneData = false;
			refreshData();
		}
	}

	/**
	 * 继续加载
	 */
	@Override
	public void onLastItemVisible() {
		if (isLoadDoneData) {
			isLoadMore = true;
			isLoadDoneData = false;
			// Shows the footer with its loading animation while the next page is requested.
			mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
			footLoadingView.startLoadingAnim(this);
			loadMoreData();
		}
	}

	@Override
	public void refreshData() {
		// Offline: ends the pull state and reopens the gate so the user can pull again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
			mPullToRefreshListView.onRefreshComplete();
			isLoadDoneData = true;
		} else if (checkHashIsEmpty()) {
			getPublicSalt();
		} else {
			refreshListData(hash);
		}
	}

	/**
	 * 判断hash是否为空
	 */
	private boolean checkHashIsEmpty() {
		return hash == null || "".equals(hash);
	}

	/**
	 * 获取Hash
	 */
	private void getPublicSalt() {
		HttpRequestHelper.getInstance(this).getPublicSaltAsync(this,
				new GetPublicSaltAsync(this, new GetPublicSaltAsync.GetPublicSaltCallBack() {
					@Override
					public void onComplete(String data) {
						// isLoadMore, set before this request began, decides whether the fetched
						// salt continues a refresh or a load-more.
						if (!isLoadMore) {
							refreshListData(data);
						} else {
							loadmoreListData(data);
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						ToastUtils.showShort(ArticleListActivity.this, R.string.tip_network_not_avaliable);
						// Reopens the gate and stops whichever indicator is active: the footer for
						// load-more, the pull header otherwise.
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
		// The wrapped ListView counts the pull header as position 0, so position 1 maps to index
		// 0.
		int index = position - 1;
		// A tap on the footer gives index equal to the list size and is skipped.
		if (index < refreshList.size()) {
			SimplifyContent simplifyContent = refreshList.get(index);
			if (SPECIAL_ARTICLE.equals(simplifyContent.content_type)) {
				UIManager.enterSpecialArticleActivity(this, simplifyContent);
			} else {
				UIManager.enterArticleDetailActivity(this, simplifyContent);
			}
		}
	}

	/**
	 * 读取数据库
	 */
	private void loadDataFromDatabase() {
		List<SimplifyContent> dataBaseList = new ArrayList<SimplifyContent>();
		if (!isLoadMore) {
			dataBaseList = ContentHelper.getContentList(mCatID, START, COUNT, getHelper());
		} else {
			// An empty page from the database during load-more sends message 1 when offline and 0
			// otherwise, and posts no list.
			dataBaseList = ContentHelper.getContentList(mCatID, refreshList.size(), COUNT, getHelper());
			if (dataBaseList != null && dataBaseList.size() == 0) {
				if (!NetworkUtils.isNetworkAvailable(this)) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
				return;
			}
		}
		Message message = new Message();
		message.obj = dataBaseList;
		// Code 2 carries a list to the handler, the same code handleResponse uses for parsed
		// network data.
		message.what = 2;
		handler.sendMessage(message);
	}

	public void notifyDataChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setLoadingLayoutGone();
		finish();
	}

	/**
	 * 下拉刷新获取网络数据
	 * 
	 * @param hash
	 */
	private void refreshListData(String hash) {
		if (isComeFromSource) {
			getSourceArticleList(hash, START, COUNT);
		} else {
			getChannelArticleList(hash, START, COUNT);
		}
	}

	/**
	 * 获取来源文章列表
	 * 
	 * @param hash
	 * @param start
	 * @param count
	 */
	private void getSourceArticleList(String hash, int start, int count) {
		HttpRequestHelper.getInstance(this).getSourceListAsync(this, mCatID, start, count, hash, getContentCallback());
	}

	/**
	 * 获取频道列表
	 * 
	 * @param hash
	 * @param start
	 * @param count
	 */
	private void getChannelArticleList(String hash, int start, int count) {
		if (isFirstLoad) {
			isFirstLoad = false;
			HttpRequestHelper.getInstance(this).getChannelListAsync(this, mCatID, start, count, hash, true,
					getContentCallback());
		} else {
			HttpRequestHelper.getInstance(this).getChannelListAsync(this, mCatID, start, count, hash, false,
					getContentCallback());
		}
	}

	/**
	 * 加载更多网络数据
	 * 
	 * @param hash
	 */
	private void loadmoreListData(String hash) {
		if (isComeFromSource) {
			// Next page starts after the rows already shown, e.g. 10 rows gives start 10.
			getSourceArticleList(hash, refreshList.size(), COUNT);
		} else {
			getChannelArticleList(hash, refreshList.size(), COUNT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Tracks vertical finger movement once the list is scrolled past its first two positions;
	 * returns false so the list still scrolls and handles clicks.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		float mDownY = 0, mMoveY = 0, mUpY = 0;
		int oldDy = 0, newDy = 0;
		BackTopObj backTopObj = new BackTopObj();

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mMoveY = event.getY();
				// Each gesture measures from its own down point.
				newDy = oldDy = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mRefreshListView.getFirstVisiblePosition() > 1) {
					mUpY = event.getY();
					// Movements within touchSlop of the down point post nothing.
					if(Math.abs(mUpY - mDownY) > touchSlop ){
						mMoveY = mUpY;
						newDy = (int) (mMoveY - mDownY);
						// show the back-to-top button while scrolling up, hide it while scrolling down
						if(oldDy != newDy) {
							// Negative means the finger is above its down point, e.g. down at 500
							// and now at 460 gives -40, which shows the button.
							if (newDy < 0) {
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
				newDy = oldDy = 0;
				break;
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_data_layout:
			// Tapping the empty view starts a pull refresh, which reaches onRefresh.
			mPullToRefreshListView.setRefreshing();
			break;

		default:
			break;
		}

	}

	@Override
	protected void loadMoreData() {
		// Same branching as refreshData, but failure restores the footer instead of the pull
		// header.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
			isLoadDoneData = true;
			resetFootView();
		} else if (checkHashIsEmpty()) {
			getPublicSalt();
		} else {
			loadmoreListData(hash);
		}
	}

	@Override
	protected void handleResponse(final String response) {
		// Parsing runs off the main thread and hands its result to the handler; a null or empty
		// response posts nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (response != null && !"".equals(response)) {
					ArrayList<SimplifyContent> data = Converter.convertXMLStringToArticleList(mCatID, response, true,
							false, getHelper());
					Message message = new Message();
					message.obj = data;
					message.what = 2;
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	protected void handleRefreshData() {

	}

	@Override
	protected void handleNoMore() {
		ToastUtils.showShort(mContext, getString(R.string.main_nomore_content));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void handleDataChange(Object object) {
		List<SimplifyContent> data = (List<SimplifyContent>) object;
		// A refresh replaces all rows with the new first page.
		if (!isLoadMore) {
			refreshList.clear();
			refreshList.addAll(data);
			notifyDataChanged();
		} else {
			// An empty load-more page keeps the rows and shows the no-more toast.
			if (data.size() > 0) {
				refreshList.addAll(removeRepeatData(refreshList, data));
				notifyDataChanged();
			} else {
				ToastUtils.showShort(mContext, getString(R.string.main_nomore_content));
			}
		}
	}

	/**
	 * 将重复元素移除
	 * 
	 * @param listData
	 * @param newData
	 * @return
	 */
	public List<SimplifyContent> removeRepeatData(List<SimplifyContent> listData, List<SimplifyContent> newData) {
		// Collects each new item whose id matches an existing row, then removes them from newData,
		// which is modified and returned; e.g. existing ids 1,2,3 and new 3,4 leave only 4. An
		// empty listData returns newData unchanged.
		List<SimplifyContent> data = new ArrayList<SimplifyContent>();
		if (listData.size() == 0)
			return newData;
		for (SimplifyContent simplifyContent : listData) {
			for (SimplifyContent simplifyContent1 : newData)
				if (simplifyContent.id == simplifyContent1.id) {
					data.add(simplifyContent1);
					break;
				}
		}
		newData.removeAll(data);
		return newData;
	}

	@Override
	protected void handleNetworkError() {
		ToastUtils.showShort(mContext, R.string.tip_network_not_avaliable);
	}
}
