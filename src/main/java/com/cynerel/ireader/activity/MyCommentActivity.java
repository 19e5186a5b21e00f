/*
 * Shows the user's own comments in a pull-to-refresh list, fetching pages of up to 15 through
 * HttpRequestHelper and parsing the response's "comments" array with Gson into commentList, which
 * backs the adapter. The initial load and pull-to-refresh request from offset 0 and replace the
 * list, while scrolling to the last row requests from the current list size and appends.
 * isLoadDoneData lets only one request run at a time, and isLoadMore tells the response handler
 * whether to replace or append. Night mode is read from settings at start and changed by ReadMode
 * events over EventBus, restyling both the page and every row.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.Comment;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyCommentActivity extends TitleBarActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnLastItemVisibleListener, View.OnClickListener {
	/**
	 * Page size sent with every request, both refresh and load-more.
	 */
	private static final int COUNT = 15;
	/**
	 * Offset used by refreshData, so a refresh always starts again from the first comment.
	 */
	private static final int START = 0;
	private LoadingView loadingView;
	/**
	 * Starts false and is set true only by a response or resetState, so pull-to-refresh and
	 * load-more are both ignored until the first request started by initData has ended.
	 */
	private boolean isLoadDoneData;
	/**
	 * Set by the caller before each request; onSuccess reads it to choose between clearing the
	 * list and appending to it.
	 */
	private boolean isLoadMore;

	private BaseAdapter adapter;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * The same list object is handed to the adapter, so every change here must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private View footView;
	private TextView emptyText;
	private LoadingView footLoadingView;
	/**
	 * Read by covert each time a row is bound, so a change only shows after the adapter is
	 * notified.
	 */
	private boolean isNightMode;
	private View emptyView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in setActivityContentView so the destroyed activity stops
		// getting ReadMode events.
		EventBus.getDefault().unregister(this);

	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_mycomment);
		setLeftTitleBar(getString(R.string.my_comment), -1,
				R.mipmap.ic_back_white,
				getResources().getColor(R.color.main_color));

		// Registration lets onEventMainThread receive ReadMode events while the activity lives.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		footView = LayoutInflater.from(this).inflate(
				R.layout.item_footview_grey, null);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
		// Stays hidden behind loadingView until setLoadingLayoutGone reveals it after a response
		// or an offline check.
		mPullToRefreshListView.setVisibility(View.INVISIBLE);
		emptyView = LayoutInflater.from(this).inflate(
				R.layout.item_no_data_layout, null);
		emptyView.setOnClickListener(this);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
		emptyText.setText(R.string.tip_no_comments);
		// The empty view has this activity as its click listener; onClick starts a refresh when
		// the clicked id is no_data_layout.
		mPullToRefreshListView.setEmptyView(emptyView);
		// The footer is added once here, removed whenever a response arrives, and added back by
		// onLastItemVisible for each load-more.
		mPullToRefreshListView.getRefreshableView().addFooterView(footView);

		footLoadingView = (LoadingView) footView
				.findViewById(R.id.foot_loading_view);
		footLoadingView.setLayoutParams(-1,
				ScreenUtils.getScreenHeight(this) * 100 / 1280);
		initListView();
		loadingView = (LoadingView) findViewById(R.id.loading_view);
	}

	private void initListView() {
		isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.comment_listview);
		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnLastItemVisibleListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		adapter = new AdapterBase<Comment>(this,
				new int[] { R.layout.item_mycomment }, commentList) {
			@Override
			protected void covert(ViewHolderHelper helper, Comment item) {
				// Long comments are cut for the row: a 200-character comment shows its first 150
				// characters plus "...".
				if (item.comment_content.length() > 150) {
					helper.setText(R.id.item_comment_text, item.comment_content
							.substring(0, 150) + "...");
				} else {
					helper.setText(R.id.item_comment_text,
							item.comment_content);
				}
				helper.setText(R.id.item_time,
						DateHelper.articleTimeLogic(item.comment_time));
				// link_url_title holds HTML, so Html.fromHtml turns it into plain text before it
				// is shown after the prefix.
				helper.setText(R.id.item_content,
						"原文:" + Html.fromHtml(item.link_url_title).toString());

				// ding_count arrives as a string; when it parses to zero, both the praise icon and
				// the count are hidden.
				if (Integer.parseInt(item.ding_count) == 0) {
					helper.setViewVisiblity(R.id.tv_praise, View.GONE);
					helper.setViewVisiblity(R.id.iv_praise, View.GONE);
					helper.setText(R.id.tv_praise, item.ding_count);
				} else {
					helper.setViewVisiblity(R.id.iv_praise, View.VISIBLE);
					helper.setViewVisiblity(R.id.tv_praise, View.VISIBLE);
					helper.setText(R.id.tv_praise, item.ding_count);
				}

				// Any parent_id other than "0" marks a reply, so the replied-to comment is shown
				// in its own block; an empty author name falls back to a fixed label.
				if (!"0".equals(item.parent_id)) {
					String user = item.parent_comment.user;
					if (TextUtils.isEmpty(user)) {
						user = "南周用户";
					}
					String otherComment = item.parent_comment.comment_content;
					// The quoted parent comment is cut shorter than the main text: 80 characters
					// become the first 50 plus "...".
					if (otherComment.length() > 50) {
						otherComment = otherComment.substring(0, 50) + "...";
					}
					StringBuffer sb = new StringBuffer();
					// Author and text are joined as HTML with two font colours and rendered
					// through setTextHtml.
					sb.append("<font color='#bbbbbb'>").append(user)
							.append(":").append("</font>")
							.append("<font color='#737373'>")
							.append(otherComment).append("</font>");
					helper.setTextHtml(R.id.other_item_content, sb.toString());
					helper.setViewVisiblity(R.id.layout_other_comment_content,
							View.VISIBLE);
				} else {
					helper.setViewVisiblity(R.id.layout_other_comment_content,
							View.GONE);
				}

				// The unliked icon depends on night mode, while the liked icon is the same in both
				// modes.
				if (item.isDigg == 0) {
					if (isNightMode) {
						helper.setImageResource(R.id.iv_praise,
								R.mipmap.ic_comment_like_night);
					} else {
						helper.setImageResource(R.id.iv_praise,
								R.mipmap.ic_commen_like_normal);
					}
				} else {
					helper.setImageResource(R.id.iv_praise,
							R.mipmap.ic_comment_like_on);
				}
				// Both branches set every text and background colour, because rows are reused and
				// a recycled row would otherwise keep the other mode's colours.
				if (isNightMode) {
					helper.setTextColor(R.id.item_comment_text,
							getResources().getColor(R.color.white));
					helper.setTextColor(R.id.item_time,
							getResources().getColor(R.color.white));
					helper.setTextColor(R.id.item_content, getResources()
							.getColor(R.color.white));

					helper.setTextColor(R.id.tv_praise,
							getResources().getColor(R.color.white));
					helper.setTextColor(R.id.other_item_content,
							getResources().getColor(R.color.white));
					helper.setBackgroundColor(
							R.id.layout_other_comment_content,
							Color.parseColor("#636363"));

					helper.setBackgroundColor(R.id.item_line, getResources()
							.getColor(R.color.color_5a5a5a));
					helper.setBackgroundColor(R.id.item_root, getResources()
							.getColor(R.color.night_layout_bg));

				} else {
					helper.setTextColor(R.id.item_comment_text, getResources()
							.getColor(R.color.text_333333));
					helper.setTextColor(R.id.item_time, getResources()
							.getColor(R.color.text_99999));
					helper.setTextColor(R.id.item_content, getResources()
							.getColor(R.color.text_bbbbbb));
					helper.setTextColor(R.id.tv_praise, getResources()
							.getColor(R.color.text_5c5c5c));
					helper.setTextColor(R.id.other_item_content, getResources()
							.getColor(R.color.text_bbbbbb));
					helper.setBackgroundColor(
							R.id.layout_other_comment_content,
							Color.parseColor("#faf9f9"));
					helper.setBackgroundColor(R.id.item_line,
							getResources().getColor(R.color.line));
					helper.setBackgroundColor(R.id.item_root, getResources()
							.getColor(R.color.white));
				}
			}

			@Override
			protected ViewHolderHelper getAdapterHelper(int position,
					View convertView, ViewGroup parent) {
				// ViewHolderHelper.get receives convertView so an existing row view can be reused
				// instead of inflated again.
				ViewHolderHelper holderHelper = ViewHolderHelper.get(mContext,
						convertView, parent, R.layout.item_mycomment, position);

				return holderHelper;
			}
		};

		mPullToRefreshListView.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		// The full-screen loading animation runs until setLoadingLayoutGone hides it.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoadingAnim(this);

		refreshData();

		// The request is asynchronous, so the mode is applied at once, before any data arrives.
		changeReadMode(isNightMode);
	}

	private void refreshData() {
		// When offline, resetState reopens the request guard and the list is revealed, showing the
		// empty view if nothing has loaded yet.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils
					.showShort(this, R.string.tip_network_not_avaliable);
			resetState();
			setLoadingLayoutGone();
		} else {
			loadData(START, COUNT);
		}
	}

	private void loadData(int start, int count) {
		// A new GetContentsAsync handles each request, and every one of them updates the shared
		// fields of this activity.
		HttpRequestHelper.getInstance(this).getUserComments(this, start, count,
				new GetContentsAsync());
	}

	/**
	 * greenrobot EventBus delivers this method on the main thread, so views can be changed here
	 * directly.
	 */
	public void onEventMainThread(ReadMode readMode) {
		changeReadMode(readMode.isNightMode);
	}

	@Override
	public void onLastItemVisible() {
		// isLoadDoneData is the single-request guard: cleared before a request starts, set back by
		// onSuccess, onFailure or resetState, so scrolling cannot stack requests.
		if (isLoadDoneData) {
			isLoadMore = true;
			isLoadDoneData = false;
			// The footer has to be added again because every response removed it through
			// resetFootView.
			mPullToRefreshListView.getRefreshableView().addFooterView(footView);
			footLoadingView.startLoadingAnim(this);

			loadMoreData();
		}

	}

	private void loadMoreData() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils
					.showShort(this, R.string.tip_network_not_avaliable);
			resetState();
		} else {
			// The offset is the number already loaded: with 30 comments shown, the next request
			// asks for 15 starting at 30.
			loadData(commentList.size(), COUNT);
		}
	}

	/**
	 * Stops the pull-to-refresh animation and reopens the request guard when no request is made.
	 */
	private void resetState() {
		mPullToRefreshListView.onRefreshComplete();
		isLoadDoneData = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the pull-to-refresh header row, so the first comment arrives as
		// position 1.
		Comment comment = commentList.get(position - 1);
		// Comments without an article id do nothing when clicked.
		if (!TextUtils.isEmpty(comment.getArticleId())) {
			MobclickAgent.onEvent(this, "click_my_comments_to_articles");
			// content_type "4" opens SpecialTopicActivity and any other value opens
			// ArticleDetailActivity; both receive the id as an Integer and the linkId.
			if ("4".equals(comment.content_type)) {
				Intent mIntent = new Intent(this, SpecialTopicActivity.class);
				mIntent.putExtra("ID", Integer.valueOf(comment.getArticleId()));
				mIntent.putExtra("linkId", comment.link_id);
				startActivity(mIntent);
			} else {
				Intent mIntent = new Intent(this, ArticleDetailActivity.class);
				mIntent.putExtra("ID", Integer.valueOf(comment.getArticleId()));
				mIntent.putExtra("linkId", comment.link_id);
				startActivity(mIntent);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Guarded like load-more; clearing isLoadMore makes onSuccess replace the list rather than
		// append.
		if (isLoadDoneData) {
			isLoadMore = false;
			isLoadDoneData = false;
			refreshData();
		}
	}

	// 点击无数据提示时刷新
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_data_layout:
			// setRefreshing shows the refresh header and calls onRefresh, which goes through the
			// same guarded refresh path.
			mPullToRefreshListView.setRefreshing();
			break;

		default:
			break;
		}
	}

	public void resetFootView() {
		mPullToRefreshListView.getRefreshableView().removeFooterView(footView);
	}

	private void setLoadingLayoutGone() {
		// Hides the loading view and shows the list after 500 ms; it runs on every response and
		// offline path, including ones where they are already in that state.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			}
		}, 500);

	}

	private void changeReadMode(boolean isNightMode) {
		// Stores the mode so rows bound later use it; notifyDataSetChanged rebinds the rows
		// already on screen.
		this.isNightMode = isNightMode;
		if (isNightMode) {
			findViewById(R.id.layout_bg).setBackgroundColor(
					getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.layout_bg).setBackgroundColor(
					getResources().getColor(R.color.color_f7f7f7));
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			findViewById(R.id.night_layer).setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 获取我的评论
	 */
	protected class GetContentsAsync extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			// The guard is reopened and the footer removed before parsing, so an empty body or a
			// parse error still leaves loading enabled.
			isLoadDoneData = true;
			resetFootView();

			String response = new String(responseBody);
			LogUtils.d("my comments--->", response);
			if (response == null || "".equals(response)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(response);

				JSONArray jsonArray = jsonObject.getJSONArray("comments");

				// A refresh clears old rows first; a load-more that returns no comments shows a
				// no-more-data toast and leaves the list unchanged.
				if (!isLoadMore) {
					commentList.clear();
				} else if (jsonArray.length() == 0) {
					ToastUtils.showShort(MyCommentActivity.this,
							R.string.nomore_data);
					return;
				}
				Gson gson = new Gson();
				// TypeToken keeps the generic List<Comment> type that Gson needs, because a plain
				// List class would lose the element type.
				Type type = new TypeToken<List<Comment>>() {
				}.getType();
				List<Comment> subComments = gson.fromJson(
						jsonArray.toString(), type);
				commentList.addAll(subComments);
				adapter.notifyDataSetChanged();

			} catch (Exception e) {
				// Parse errors are only printed; the user sees no message.
				e.printStackTrace();
			}

		}

		/**
		 * AsyncHttpResponseHandler calls onFinish after both success and failure, so the footer,
		 * refresh animation and loading view are always cleaned up here, though the guard is not
		 * reset here.
		 */
		@Override
		public void onFinish() {
			resetFootView();
			mPullToRefreshListView.onRefreshComplete();
			setLoadingLayoutGone();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Reopens the guard so the user can try the refresh or load-more again.
			isLoadDoneData = true;
			resetFootView();
			mPullToRefreshListView.onRefreshComplete();
			LogUtils.d("GetContentsAsync", "" + headers);
			setLoadingLayoutGone();
		}

		@Override
		public void onRetry(int retryNo) {
			super.onRetry(retryNo);

			// At the third retry the loading UI is dismissed without waiting for the final
			// outcome; isLoadDoneData stays false until onSuccess or onFailure runs.
			if (retryNo == 3) {
				setLoadingLayoutGone();
				resetFootView();
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}

}
