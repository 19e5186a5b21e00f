/*
 * Lists the articles found for a tag keyword passed in the "keyword" extra, fetched from the
 * server ten at a time. The first request and each pull-to-refresh replace the list. Reaching the
 * last item appends the next page, using the current list size. Every response goes to one handler
 * class, which chooses between replacing and appending by isLoadMore, and isLoadDoneData lets only
 * one request run at a time. ReadMode events from EventBus switch night mode live; the activity
 * registers for them when its content view is set and unregisters in onDestroy.
 */
package com.cynerel.ireader.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.ArticleTextListAdapter;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.UIManager;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TagSearchListActivity extends TitleBarActivity implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {

	private PullToRefreshListView pullToRefreshListView;
	private View emptyView;
	private LoadingView loadingView;
	private List<SimplifyContent> mContents = new ArrayList<SimplifyContent>();
	/**
	 * Read in onSuccess: true appends the page, false replaces the list.
	 */
	private boolean isLoadMore = false;
	/**
	 * Allows only one request at a time. It is cleared when a refresh or load-more starts. It is
	 * set again in onFinish after any refresh or load-more, whether it succeeds or fails.
	 */
	private boolean isLoadDoneData = true;
	private ArticleTextListAdapter adapter;
	private boolean isNightMode;
	/**
	 * Spinner inside footView; footView is added only while a load-more runs and is removed in
	 * onFinish.
	 */
	private LoadingView footLoadingView;
	private View footView;
	/**
	 * The first response, success or not, swaps the full-screen loading view for the list.
	 */
	private boolean isFirstLoad = true;
	private String keyword;

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_tag_search);
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullToRefreshListView.setVisibility(View.INVISIBLE);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnLastItemVisibleListener(this);
		pullToRefreshListView.setOnItemClickListener(this);

		emptyView = LayoutInflater.from(this).inflate(
				R.layout.item_no_data_layout, null);
		// The empty view is inflated outside the layout, so changeReadMode recolors it separately.
		pullToRefreshListView.getRefreshableView().setEmptyView(emptyView);

		pullToRefreshListView
				.getLoadingLayoutProxy()
				.setLoadingImageBackgroundResource(R.drawable.grey_circle);

		footView = LayoutInflater.from(this).inflate(
				R.layout.item_footview_grey, null);
		pullToRefreshListView.getRefreshableView().addFooterView(footView);

		loadingView = (LoadingView) findViewById(R.id.loading_view);
		loadingView.startLoadingAnim(this);

		footLoadingView = (LoadingView) footView
				.findViewById(R.id.foot_loading_view);
		// Height scales 100 px per 1280 px of screen height, e.g. a 1920 px screen gives 150 px.
		footLoadingView.setLayoutParams(-1,
				(ScreenUtils.getScreenHeight(this) * 100) / 1280);
	}

	@Override
	protected void initData() {
		isNightMode = GlobalSettings
				.getBoolean(this, "key_reader_mode");
		keyword = getIntent().getStringExtra("keyword");
		setLeftTitleBar(keyword, -1,
				R.mipmap.ic_back_white, this.getResources()
						.getColor(R.color.main_color));
		adapter = new ArticleTextListAdapter(this, mContents, false);
		// The adapter must exist before changeReadMode, which calls adapter.changeReadMode.
		pullToRefreshListView.setAdapter(adapter);
		getTagSearchListContent();
		changeReadMode(isNightMode);
	}

	public void onEventMainThread(ReadMode readMode) {
		changeReadMode(readMode.isNightMode);
	}

	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			this.findViewById(R.id.layout_bg).setBackgroundColor(
					getResources().getColor(R.color.night_root_bg));
			this.findViewById(R.id.line).setVisibility(View.GONE);
			this.findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
			emptyView
					.findViewById(R.id.no_data_layout)
					.setBackgroundColor(
							getResources().getColor(
									R.color.night_home_bottom_layout));
		} else {
			this.findViewById(R.id.layout_bg).setBackgroundColor(
					getResources().getColor(R.color.color_f7f7f7));
			this.findViewById(R.id.line).setVisibility(View.VISIBLE);
			this.findViewById(R.id.night_layer).setVisibility(View.GONE);
			emptyView
					.findViewById(R.id.no_data_layout)
					.setBackgroundColor(
							getResources().getColor(R.color.white));
		}
		adapter.changeReadMode(isNightMode);
	}

	// 获取搜索列表
	private void getTagSearchListContent() {
		HttpRequestHelper.getInstance(this).getTagListAsync(this, keyword,
				0, 10, GlobalSettings.getPublicSalt(this),
				new GetTagSearchListHandler());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MobclickAgent.onEvent(this, "click_tag_list_article");
		// List positions are one ahead of mContents indexes: position 1 maps to index 0, and
		// positions outside the list, such as the footer at size + 1, are ignored.
		if (position - 1 < 0 || position - 1 >= mContents.size()) {
			return;
		}
		SimplifyContent content = mContents.get(position - 1);
		// Items of content_type "4" open the special-article screen; all others open the normal
		// detail screen.
		if ("4".equals(content.content_type)) {
			UIManager.enterSpecialArticleActivity(this, content);
		} else {
			UIManager.enterArticleDetailActivity(this, content);
		}
	}

	@Override
	public void onLastItemVisible() {
		if (isLoadDoneData) {
			isLoadDoneData = false;
			isLoadMore = true;
			// Removing first keeps the footer from being added twice.
			pullToRefreshListView.getRefreshableView().removeFooterView(footView);
			pullToRefreshListView.getRefreshableView().addFooterView(footView);
			footLoadingView.startLoadingAnim(this);				
			loadMoreData();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull made while another request is running starts no request.
		if (isLoadDoneData) {
			isLoadDoneData = false;
			refreshData();
		}

	}

	private void loadMoreData() {
		isLoadMore = true;
		// Passes the current list size where a refresh passes 0, so with 20 items loaded the next
		// request is (20, 10).
		HttpRequestHelper.getInstance(this).getTagListAsync(this, keyword,
				mContents.size(), 10,
				GlobalSettings.getPublicSalt(this),
				new GetTagSearchListHandler());
	}

	private void refreshData() {
		isLoadMore = false;
		getTagSearchListContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private class GetTagSearchListHandler extends AsyncHttpResponseHandler {

		public GetTagSearchListHandler() {
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] resp) {
			if(isFirstLoad) {
				loadingView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
				isFirstLoad = false;
			}
			String result = new String(resp);
			LogUtils.i("info", result);
			// An empty body changes nothing and shows no toast.
			if(result != null && !"".equals(result)) {
				ArrayList<SimplifyContent> list = Converter
						.convertXMLStringToArticleList(null, result, false, false,
								getHelper());
				// A page with items is appended or replaces the list; an empty page shows the
				// no-more-data toast and leaves the list as it was.
				if(list != null && list.size() > 0) {
					if(isLoadMore) {
						isLoadDoneData = true;
						mContents.addAll(list);
						adapter.notifyDataSetChanged();
					} else {
						mContents.clear();
						mContents.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} else {
					isLoadDoneData = true;
					ToastUtils.showShort(TagSearchListActivity.this, R.string.tip_no_more_data);
				}
			}
			
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// The loading view is hidden here only when a body came back; onFinish hides it in
			// every case.
			if(responseBody != null){
				String result = new String(responseBody);
				if (result != null)
					LogUtils.i("info", result);
				
				loadingView.setVisibility(View.GONE);
				pullToRefreshListView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			
			loadingView.setVisibility(View.GONE);
			pullToRefreshListView.setVisibility(View.VISIBLE);
			
			// a finished request allows the next refresh or load-more
			isLoadDoneData = true;
			// Stops the pull spinner and drops the load-more footer after each request.
			pullToRefreshListView.onRefreshComplete();
			((ListView) pullToRefreshListView.getRefreshableView()).removeFooterView(footView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		default:
			break;
		}
	}
}
