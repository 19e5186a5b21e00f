/*
 * Shows the user's favorited articles in a pull-to-refresh list filled from the local database,
 * and lets a long press remove one. On resume the list is first read from the database; then, when
 * auto update is on, the server list is fetched, written into the database on a background thread
 * and read back on the UI thread. Unfavoriting goes to the server first, and only a response whose
 * status is "true" clears the local flag and starts a refetch. A loading view covers the list
 * until setLoadingLayoutGone reveals it. ReadMode events from EventBus switch the day and night
 * colors of the page and its rows.
 */
package com.cynerel.ireader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageLoader;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFavoriteActivity extends TitleBarActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	protected Context mContext;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	/**
	 * Rows behind the adapter; loadDataFormDB replaces this reference, and the click and
	 * context-menu handlers index into it, so it has to stay in step with the adapter's data.
	 */
	private List<Content> mContents = new ArrayList<Content>();
	private View footView;
	private AdapterBase<Content> baseAdapter;
	protected static String mCatID = "4612";
	private LoadingView loadingView;
	private RelativeLayout layoutRoot;
	/**
	 * Read by the row binder to pick colors; set only by changeReadMode, which then rebinds the
	 * rows.
	 */
	private boolean isNightMode;
	protected String mLinkId;
	/**
	 * Passed as the start argument of every collections request, so each fetch asks for the list
	 * from offset 0.
	 */
	private static final int START = 0;
	/**
	 * Guards pull-to-refresh: onRefresh starts a fetch only while this is true and clears it, and
	 * the fetch callbacks set it back, so overlapping pulls don't start a second request.
	 */
	private boolean isLoadDoneData = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so ReadMode events reach
		// onEventMainThread for the activity's whole life.
		EventBus.getDefault().register(this);

	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_myfavorite);
		setLeftTitleBar("我的收藏", Color.WHITE, R.mipmap.ic_back_white, getResources().getColor(R.color.main_color));

	}

	@Override
	protected void initViews() {
		layoutRoot=(RelativeLayout) findViewById(R.id.layout_bg);
		loadingView=(LoadingView) findViewById(R.id.loading_view);
		loadingView.startLoadingAnim(this);
		footView = LayoutInflater.from(this).inflate(
				R.layout.item_footview_white, null);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Kept invisible until setLoadingLayoutGone swaps it in for the loading view.
		mPullToRefreshListView.setVisibility(View.INVISIBLE);

		mListView = mPullToRefreshListView.getRefreshableView();
		View emptyView = LayoutInflater.from(this).inflate(
				R.layout.item_no_data_layout, null);
		TextView mTextView = (TextView) emptyView
				.findViewById(R.id.tv_no_data_tip);
		mTextView.setText(R.string.tip_no_fav_article);
		// Shown by the list when the adapter has no rows, carrying the no-favorites tip.
		mPullToRefreshListView.setEmptyView(emptyView);

		mPullToRefreshListView.setOnRefreshListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		setBaseAdapter();
		registerForContextMenu(mPullToRefreshListView.getRefreshableView());

	}

	protected static final int MENU_DELETE = 0;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_DELETE, 0, "删除");
		// Saved so onContextItemSelected can fall back to it when the chosen menu item carries no
		// menu info.
		selectedInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public void setItemLongClick() {
		mPullToRefreshListView.getRefreshableView()
				.setOnCreateContextMenuListener(
						new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(
									ContextMenu menu,
									View v,
									android.view.ContextMenu.ContextMenuInfo menuInfo) {
								// 创建长按列表（Context Menu）
								menu.add(0, 0, 0, "删除");
							}
						});
	}

	AdapterView.AdapterContextMenuInfo selectedInfo = null;

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (info == null) {
			info = selectedInfo;
		}
		// The position is reduced by one to index mContents, so the first list position is treated
		// as a row ahead of the data; a long press at position 3 unfavorites the item at index 2.
		mLinkId = mContents.get(info.position - 1).getLink_id();
		switch (item.getItemId()) {

		case MENU_DELETE:
			cancelFavStatus(String.valueOf(mLinkId));

			break;

		default:
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 取消收藏
	 * 
	 * @param mContentId
	 */
	private void cancelFavStatus(final String mContentId) {

		// Without a network only a toast is shown and no request is sent.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
		} else {
			// Asks the server to set this id's favorite status to false; the page changes only
			// from the callbacks below.
			HttpRequestHelper.getInstance(this).setCollectionsStatus(this,
					mContentId, false, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// A null body leaves the page unchanged, with no toast.
							if (responseBody != null) {
								try {
									String response = new String(responseBody);
									LogUtils.e("response", response);
									JSONObject json = new JSONObject(response);
									String status = json.optString("status");
									// The status field is compared as the string "true"; a missing
									// field gives an empty string and takes the failure toast
									// branch.
									if ("true".equals(status)) {
										MobclickAgent
												.onEvent(MyFavoriteActivity.this,
														"my_favorites_unfavorite");
										ToastUtils.showShort(
												MyFavoriteActivity.this, "操作成功");
										// Clears the favorite flag in the local database before
										// refreshing; Integer.valueOf requires the id to be a
										// decimal integer string.
										ContentHelper.updateContentFavStatus(
                                                Integer.valueOf(mContentId), 0,
												getHelper());
										fetchMyFavArticleList();

									} else {
										ToastUtils.showShort(
												MyFavoriteActivity.this,
												"操作失败，请重试");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Failures are told apart only by the current network state, not by
							// the status code.
							if (!NetworkUtils
									.isNetworkAvailable(MyFavoriteActivity.this)) {
								ToastUtils.showShort(MyFavoriteActivity.this,
										R.string.tip_network_not_avaliable);
							} else {
								ToastUtils.showShort(MyFavoriteActivity.this,
										"操作失败，请重试");
							}
						}

					});
		}
	}

	@Override
	protected void initData() {
		// getAdapterHelper passes mContext to the row holder, so rows must not be bound before
		// this runs.
		mContext = this;
		loadingView.startLoadingAnim(this);
		// A local variable; the field of the same name is set inside changeReadMode.
		boolean isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		changeReadMode(isNightMode);
	}

	public void loadDataFormDB() {

		// Replaces the list reference rather than refilling the old one; the adapter receives the
		// new rows through setData, and the cast requires the helper to return an ArrayList.
		mContents = ContentHelper.getFavoriteList(getHelper());
		baseAdapter.clear();
		// An empty result leaves the loading view unchanged.
		if (!mContents.isEmpty()) {
			baseAdapter.setData((ArrayList<Content>) mContents);
			setLoadingLayoutGone();
		}

	}

	public void fetchMyFavArticleList() {
		// With auto update off, no request is made and the loading view is simply hidden, leaving
		// the rows the database gave.
		if (GlobalSettings.isAutoUpdate(this)) {
			HttpRequestHelper.getInstance(this).getCollectionsList(mContext,START,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								final String response = new String(responseBody);
								LogUtils.d("content-->", response);
								// Parsing and database writes run off the UI thread; only the
								// reload and the view updates are posted back with runOnUiThread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Converter.convertMyFavoriteArticleList(
												response, getHelper());
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// Reading the database after the conversion has
												// finished makes the list show what the server
												// returned.
												loadDataFormDB();
												mPullToRefreshListView
														.onRefreshComplete();
												setLoadingLayoutGone();
												isLoadDoneData = true;
											}
										});
									}
								}).start();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // On failure the list keeps its current rows, the refresh indicator
                            // stops, and another pull is allowed.
                            mPullToRefreshListView.onRefreshComplete();
                            setLoadingLayoutGone();
                            isLoadDoneData=true;

						}

					});

		} else {
			setLoadingLayoutGone();
		}
	}

	private void setBaseAdapter() {
		baseAdapter = new AdapterBase<Content>(this,
				new int[] { R.layout.item_normal_layout }, mContents) {

			@Override
			protected void covert(ViewHolderHelper helper, Content item) {

				String imgUrl = "";
				// The image is hidden only when both media and avatar are empty strings; otherwise
				// a non-empty media, given the "@250x167" suffix through ImageUrlUtils, is used
				// before the avatar.
				if ("".equals(item.media) && "".equals(item.author_avatar)) {
					helper.setViewVisiblity(R.id.iv_search_img, View.GONE);
				} else {
					if (!"".equals(item.media) && item.media != null) {

						if (item.media.contains("@")) {
							imgUrl = item.media.substring(0, item.media
									.lastIndexOf('@'));
							LogUtils.e("imgurl", imgUrl);
						}
						imgUrl = ImageUrlUtils.getImageUrl(item.media,
								"@250x167");
					} else if (!"".equals(item.author_avatar)) {
						imgUrl = item.author_avatar;
					}

					helper.setViewVisiblity(R.id.iv_search_img, View.VISIBLE);
				}
				// A count label is hidden for the exact string "0"; any other value goes through
				// Integer.valueOf below, so counts must be decimal strings.
				if ("0".equals(item.comment_count)) {
					helper.setViewVisiblity(R.id.tv_comment_count, View.GONE);

				} else {
					helper.setViewVisiblity(R.id.tv_comment_count,
							View.VISIBLE);
				}

				if ("0".equals(item.share_count)) {
					helper.setViewVisiblity(R.id.tv_share_count, View.GONE);

				} else {
					helper.setViewVisiblity(R.id.tv_share_count,
							View.VISIBLE);
				}
				helper.setImageFromUrl(R.id.iv_search_img,
						imgUrl,
                                               ImageLoader.getImageOptions(R.drawable.pic_unload_3))
						.setText(R.id.tv_title, item.short_subject) // 置标题
						.setText(R.id.tv_source, item.source)
						.setText(R.id.tv_date,
								DateHelper.articleTimeLogic(item.modified))
						.setText(
								R.id.tv_comment_count,
								Utils.getCountFormatString(Integer
										.valueOf(item.comment_count)))
						.setText(
								R.id.tv_share_count,
								Utils.getCountFormatString(Integer
										.valueOf(item.share_count)));

                // Colors follow the isNightMode field, which changeReadMode updates before calling
                // notifyDataSetChanged.
                if (isNightMode) {
					helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.night_list_article_title));
					helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setTextColor(R.id.tv_comment_count, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.night_list_timesharecomment));
					helper.setBackgroundColor(R.id.item_line,getResources().getColor(R.color.night_line));
				} else {
                    helper.setTextColor(R.id.tv_title, getResources().getColor(R.color.text_333333));
					helper.setTextColor(R.id.tv_date, getResources().getColor(R.color.text_aaaaaa));
					helper.setTextColor(R.id.tv_comment_count, getResources().getColor(R.color.text_aaaaaa));
					helper.setTextColor(R.id.tv_share_count, getResources().getColor(R.color.text_aaaaaa));
					helper.setBackgroundColor(R.id.item_line,getResources().getColor(R.color.line));
				}

			}

			@Override
			protected ViewHolderHelper getAdapterHelper(int position,
					View convertView, ViewGroup parentView) {
                ViewHolderHelper holderHelper = ViewHolderHelper.get(mContext,
						convertView, parentView, R.layout.item_normal_layout,
						position);
				return holderHelper;
			}

		};
		mPullToRefreshListView.setAdapter(baseAdapter);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (isLoadDoneData) {
			isLoadDoneData = false;
			fetchMyFavArticleList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Content mContent=mContents.get(position-1);
		// Content type "4" opens SpecialTopicActivity and any other type opens
		// ArticleDetailActivity; both get the same id, image URL and link id extras, and position
		// - 1 maps the list position to mContents as in onContextItemSelected.
		if("4".equals(mContent.content_type)){
			Intent mIntent=new Intent(this,SpecialTopicActivity.class);
			mIntent.putExtra("ID", mContent.id);
			mIntent.putExtra("imageUrl", mContent.media);
			mIntent.putExtra("linkId", mContent.link_id);
			startActivity(mIntent);
		}else{
			Intent mIntent=new Intent(this,ArticleDetailActivity.class);
			mIntent.putExtra("ID", mContent.id);
			mIntent.putExtra("imageUrl", mContent.media);
			mIntent.putExtra("linkId", mContent.link_id);
			startActivity(mIntent);
		}
		
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The database list appears first, then the network fetch may replace it; an exception
			// from either step hides only the loading view.
			loadDataFormDB();
			fetchMyFavArticleList();
		} catch (Exception e) {
			e.printStackTrace();
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setLoadingLayoutGone();
		finish();
	}

	private void setLoadingLayoutGone() {
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the UI thread; the swap of views runs 500 ms later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.VISIBLE);
			}
		}, 500);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this on the main thread for each posted ReadMode, so views can be changed
	 * directly.
	 */
	public void onEventMainThread(ReadMode readMode) {
        changeReadMode(readMode.isNightMode);
	}

	/**
	 * Uses layoutRoot and baseAdapter from initViews, so it can only run after initViews; night
	 * mode shows the night layer over the page and hides the divider line.
	 */
	private void changeReadMode(boolean nightMode) {
		if (nightMode) {
			layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
            findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
		} else {
			layoutRoot.setBackgroundColor(getResources().getColor(R.color.bg_color));
			findViewById(R.id.line).setVisibility(View.VISIBLE);
			findViewById(R.id.night_layer).setVisibility(View.GONE);
		}
		isNightMode = nightMode;
		// Rebinds the visible rows so covert picks up the new colors.
		baseAdapter.notifyDataSetChanged();
	}
}
