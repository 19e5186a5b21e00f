/*
 * Shows the user's custom-channel articles in a pull-to-refresh list, with the first article of a
 * refresh in a header view and the rest laid out two per row. initData and onRefresh call
 * refreshData, and onLastItemVisible calls loadMoreData; both go through loadData to
 * HttpRequestHelper.getListBySub with a GetContentsAsync callback. handleResponse parses JSON on a
 * worker thread and posts the list with what = 2, and handleDataChange takes a parsed list, pairs
 * it with getTwoItemList and hands it to the adapter through handleChannelData. The inherited
 * flags isLoadMore and isLoadDoneData are shared by every step: isLoadMore picks refresh or
 * append, and isLoadDoneData blocks a new request until resetViews or an offline branch sets it
 * back to true.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.ArticleListTwoItemAdapter;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.AdActionUtil;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CustomChannelActivity extends BaseRefreshActivity
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener,
		ArticleListTwoItemAdapter.OnListItemClickListener {

	/**
	 * A refresh always requests from offset 0.
	 */
	private final static int START = 0;

	/**
	 * Page size for load-more requests.
	 */
	private final static int GET_LIST_NUM = 10;

	/**
	 * A refresh asks for 11 items because index 0 becomes the headline, leaving 10 that
	 * getTwoItemList pairs into 5 rows.
	 */
	private final static int REFRESH_NUM = 11;

	private ArticleListTwoItemAdapter listTwoItemAdapter;

	/**
	 * Rows of one or two articles; the same list object is passed to the adapter constructor and
	 * is cleared when a refresh returns nothing.
	 */
	private List<List<SimplifyContent>> mTwoItemContents = new ArrayList<List<SimplifyContent>>();

	private Context mContext;

	/**
	 * Set from the first item of each non-empty refresh; stays null until then, which
	 * enterArticleDetailActivity ignores.
	 */
	private SimplifyContent headlineContent = null;

	private LinearLayout listViewHeaderLayout;

	protected void setActivityContentView() {
		setContentView(R.layout.activity_selfcustom);
		initTitle();
		findViewById(R.id.iv_add).setOnClickListener(this);
		findViewById(R.id.layout_back).setOnClickListener(this);
	}

	private void initTitle() {
		ImageView leftView = new ImageView(this);
		leftView.setImageResource(R.mipmap.ic_back_white);
		TextView middleView = new TextView(this);
		middleView.setText(getString(R.string.my_custom));
		middleView.setTextColor(getResources().getColor(R.color.white));
		middleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		ImageView rightView = new ImageView(this);
		rightView.setImageResource(R.mipmap.ic_add);
		setBothTitleBar(leftView, middleView, rightView);
		setTitleBarBackgroundColor(getResources().getColor(R.color.main_color));
	}

	protected void initViews() {
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mRefreshListView = mPullToRefreshListView.getRefreshableView();
		listViewHeaderLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_top_header_layout, null);
		mPullToRefreshListView.getRefreshableView().addHeaderView(
				listViewHeaderLayout);
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.no_selfcustom_layout, null);
		emptyView.setOnClickListener(this);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
		mPullToRefreshListView.setEmptyView(emptyView);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.item_footview_grey, null);
		// The footer is removed by resetFootView once a load finishes and re-added by
		// onLastItemVisible before each load-more.
		mPullToRefreshListView.getRefreshableView().addFooterView(footerView);
		footLoadingView = (LoadingView) footerView
				.findViewById(R.id.foot_loading_view);
		// Width -1 is MATCH_PARENT; height scales 100 px per 1280 px of screen, e.g. a 1920 px
		// tall screen gives 1920 * 100 / 1280 = 150 px.
		footLoadingView.setLayoutParams(-1,
				(ScreenUtils.getScreenHeight(this) * 100) / 1280);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		listTwoItemAdapter = new ArticleListTwoItemAdapter(this,
				mTwoItemContents, this);
		mPullToRefreshListView.setAdapter(listTwoItemAdapter);
		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.startLoadingAnim(this);
	}

	@Override
	protected void initData() {
		mContext = this;
		loadingView.startLoadingAnim(this);
		loadingView.setVisibility(View.VISIBLE);
		refreshData();
	}

	@Override
	public void onClickRight() {
		super.onClickRight();
		MobclickAgent.onEvent(this, "click_manage_customization");
		Intent intent = new Intent(this, ChannelManageActivity.class);
		intent.putExtra("isHasCustomChannel", true);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from ChannelManageActivity triggers a reload; a cancelled return
		// leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startLoadingAnim(mContext);
			mPullToRefreshListView.setRefreshing();
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Ignored while a previous load is still running; the flag is cleared here so a second
		// pull cannot start another request.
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
			mPullToRefreshListView.getRefreshableView()
					.addFooterView(footerView);
			footLoadingView.startLoadingAnim(this);
			loadMoreData();
		}
	}

	@Override
	public void refreshData() {
		// Offline, the guard is reopened and the refresh and loading indicators are stopped so the
		// user can try again.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
			isLoadDoneData = true;
			mPullToRefreshListView.onRefreshComplete();
			setLoadingLayoutGone();
		} else {
			loadData(START, REFRESH_NUM);
		}
	}


	public void loadData(int start, int count) {
		HttpRequestHelper.getInstance(this).getListBySub(this, start, count,
				new GetContentsAsync());
	}
	
	
	/**
	 * Offset of the next page: one headline plus two per row, e.g. 5 rows gives 5 * 2 + 1 = 11,
	 * matching REFRESH_NUM after the first refresh.
	 */
	private int getTwoItemListSize() {
		return (mTwoItemContents.size() * 2 + 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 cover the list's header rows, so both open the headline; taps on
		// article rows arrive through the adapter's two-argument callback.
		if (position <= 1) {
			enterArticleDetailActivity(headlineContent);
		}
	}

	@Override
	public void onItemClick(SimplifyContent simplifyContent, int position,
			boolean isLeftItem) {
		LogUtils.i("click_id", simplifyContent.id + "");
		// Items with isAd == 1 go to the ad click handler and are counted in analytics instead of
		// opening the article view.
		if (simplifyContent.isAd == 1) {
			MobclickAgent.onEvent(this, "list_ads", "click");
			AdActionUtil.clickAd(this, simplifyContent);
		} else {
			enterArticleDetailActivity(simplifyContent);
		}

	}
	
	private void enterArticleDetailActivity(SimplifyContent simplifyContent) {
		if (simplifyContent != null) {
			Intent mIntent = new Intent(this,ArticleDetailActivity.class);
			mIntent.putExtra("ID", simplifyContent.id);
			mIntent.putExtra("imageUrl", simplifyContent.media);
			mIntent.putExtra("linkId", simplifyContent.link_id);
			startActivity(mIntent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.iv_add: {
			MobclickAgent.onEvent(this, "click_manage_customization");
			Intent mIntent = new Intent(this, ChannelManageActivity.class);
			mIntent.putExtra("isHasCustomChannel", true);
			startActivityForResult(mIntent, 0);
		}
			break;
		case R.id.no_data_layout:
			mPullToRefreshListView.setRefreshing();
			break;

		default:
			break;
		}
	}
	
	private List<List<SimplifyContent>> getTwoItemList(
			ArrayList<SimplifyContent> contentList) {
		List<List<SimplifyContent>> mContents = new ArrayList<List<SimplifyContent>>();
		List<SimplifyContent> twoItemContents = new ArrayList<SimplifyContent>();
		int i = 0;
		// on refresh the first item is shown in the header, so skip it
		if (!isLoadMore) {
			i = 1;
		}
		int len = contentList.size();
		for (; i < len; i++) {
			twoItemContents.add(contentList.get(i));
			if (twoItemContents.size() == 2) {
				mContents.add(twoItemContents);
				twoItemContents = new ArrayList<SimplifyContent>();
			}
			// Only a load-more with an odd length keeps the trailing single item; on a refresh an
			// unpaired last item is not added.
			if (isLoadMore && len % 2 != 0 && i == len - 1) {
				mContents.add(twoItemContents);
			}
		}
		return mContents;
	}

	private void handleChannelData(List<List<SimplifyContent>> contentList) {
		// An empty page shows a toast that depends on whether the network is up; the adapter is
		// not touched.
		if (contentList != null && contentList.size() == 0) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.showShort(this,
						getString(R.string.tip_network_not_avaliable));
			} else {
				ToastUtils.showShort(this,
						getString(R.string.main_nomore_content));
			}
		} else {
			// Load-more results go to addFooter, refresh results to addFirst.
			if (isLoadMore) {
				listTwoItemAdapter.addFooter(contentList);
			} else {
				listTwoItemAdapter.addFirst(contentList);
			}
			resetViews();
		}
	}

	/**
	 * Returns the screen to its idle state after a successful load: ends the pull animation,
	 * reopens the load guard, drops the footer and hides the loading view.
	 */
	private void resetViews() {
		mPullToRefreshListView.onRefreshComplete();
		isLoadDoneData = true;
		resetFootView();
		setLoadingLayoutGone();
	}

	@Override
	public void resetFootView() {
		mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
	}
	
	@Override
	protected void loadMoreData() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
			isLoadDoneData = true;
			mPullToRefreshListView.onRefreshComplete();
			resetFootView();
		} else {
			// The offset is derived from the rows already held, so it advances with each appended
			// page.
			loadData(getTwoItemListSize(), GET_LIST_NUM);
		}
	}

	protected void handleResponse(final String response) {

		// Gson parsing runs off the UI thread, and the list is posted to the handler with what =
		// 2. Nothing is posted for a null, empty or non-list response.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (response != null && !"".equals(response)) {
					ArrayList<SimplifyContent> contentList = new ArrayList<SimplifyContent>();
					Gson gson = new Gson();
					Type type = new TypeToken<List<SimplifyContent>>() {
					}.getType();
					try {
						contentList = gson.fromJson(response, type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
					Message msg = new Message();
					msg.obj = contentList;
					msg.what = 2;
					handler.sendMessage(msg);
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

	@Override
	protected void handleDataChange(Object object) {
		// The object is the list handleResponse posts.
		@SuppressWarnings("unchecked")
		final ArrayList<SimplifyContent> contentList = (ArrayList<SimplifyContent>) object;
		if (!isLoadMore) {
			// A non-empty refresh puts item 0 in the header and pairs the rest; an empty one
			// clears all rows and saves that no custom channel exists.
			if (contentList.size() > 0) {
				headlineContent = contentList.get(0);
				Utils.setListViewHeaderContent(mContext, listViewHeaderLayout,
						headlineContent);
				handleChannelData(getTwoItemList(contentList));
			} else {
				mTwoItemContents.clear();
				listTwoItemAdapter.notifyDataSetChanged();
				GlobalSettings.saveIsHasCustomChannel(mContext, false);
			}
		} else {
			handleChannelData(getTwoItemList(contentList));
		}
	}

	@Override
	protected void handleNetworkError() {
		ToastUtils.showShort(mContext,
				getString(R.string.tip_network_not_avaliable));
	}

}
