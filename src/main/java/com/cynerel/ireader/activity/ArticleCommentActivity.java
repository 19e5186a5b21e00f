/*
 * Shows and posts comments for one article, using the link id, content id and reward JSON passed
 * in the intent. Loads go through loadComment into GetCommentAsync, which rebuilds the shared
 * mComments list (hot rows first, then latest rows, then reward rows through the adapter) and
 * refreshes the adapter. The bottom hint bar opens a write panel through clickCommentEdit, and
 * send posts through commitComment, which then reloads the first page. The flags isLoadDoneData
 * and isLoadMore let only one load run at a time and decide between replacing and appending.
 * replyId, lastReplyId and lastContent keep one draft per reply target.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.CommentAdapter;
import com.cynerel.ireader.event.LoginSuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.http.RequestParamsHelper;
import com.cynerel.ireader.model.Comment;
import com.cynerel.ireader.util.KeyboardUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCommentActivity extends TitleBarActivity implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, PullToRefreshBase.OnLastItemVisibleListener,
		CommentAdapter.CommentClickListener, CommentAdapter.PraiseClickListener {

	private PullToRefreshListView mListView;
	private CommentAdapter mAdapter;
	/**
	 * Both ids come from intent extras in initData and go into every load and post request.
	 */
	private String mLinkID = "";
	private String mContentId = "";
	/**
	 * This same instance is handed to CommentAdapter, so clearing or adding here followed by
	 * notifyDataSetChanged is what updates the list.
	 */
	private ArrayList<Comment> mComments = new ArrayList<Comment>();
	/**
	 * Decides in GetCommentAsync.onSuccess whether the page replaces mComments or is appended to
	 * it.
	 */
	private boolean isLoadMore = false;
	/**
	 * True while no load is in flight; onRefresh and onLastItemVisible check it and clear it, and
	 * the response handler sets it again.
	 */
	private boolean isLoadDoneData = true;
	/**
	 * Running count of rows from the server's "comments" arrays, used as the offset for the next
	 * page.
	 */
	private int mLatestCount;
	private final static int START = 0;
	private final static int COUNT = 20;
	private View footView;
	/**
	 * Local copy of the comment being posted, built by storeCommentMessage; only the code 3317
	 * branch puts it into the list.
	 */
	private Comment comment;
	private TextView tvSend;
	private TextView tvCacle;
	private EditText etComment;
	private EditText etHintComment;
	private RelativeLayout layoutHintComment;
	private LinearLayout layoutWriteComment;
	private LoadingView footLoadingView;
	private LoadingView loadingView;
	private boolean isKeyboardShow;
	/**
	 * Row that the list scrolls to after a full reload or a held comment.
	 */
	private int selectPosition;
	private TextView tvReplyTitle;
	/**
	 * Current reply target id; an empty string means a top-level comment.
	 */
	private String replyId = "";
	private String lastReplyId = "";
	/**
	 * Draft text saved when the write panel closes with text still in it.
	 */
	private String lastContent = "";

	private String replyCommentContent;
	/**
	 * Empty for a top-level comment; commitComment checks this to decide whether to award the
	 * comment point.
	 */
	private String replyUsername;
	private boolean isNightMode;
	/**
	 * Raw JSON string from the intent, parsed by handleRewardComment on every page load.
	 */
	private String rewards = "";
	private boolean isFirstLoad = true;
	private RelativeLayout rootLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy; while registered, onEventMainThread receives
		// LoginSuccess.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_comment);
		setTitleBarGone();
	}

	@Override
	protected void initViews() {
		isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		layoutHintComment = (RelativeLayout) getView(R.id.layout_hint_comment);
		layoutWriteComment = (LinearLayout) getView(R.id.layout_write_comment);
		tvReplyTitle = (TextView) getView(R.id.tv_title);
		rootLayout = (RelativeLayout) getView(R.id.layout_root);
		// The root stays hidden behind the spinning loadingView until the first load response,
		// success or failure, reveals it.
		rootLayout.setVisibility(View.INVISIBLE);
		mListView = (PullToRefreshListView) getView(R.id.comment_listview);
		footView = LayoutInflater.from(this).inflate(R.layout.item_footview_grey, null);
		footLoadingView = (LoadingView) footView.findViewById(R.id.foot_loading_view);
		// The footer height scales with the screen. For example, a 1920 px tall screen gives 1920
		// * 100 / 1280 = 150 px.
		footLoadingView.setLayoutParams(-1, ScreenUtils.getScreenHeight(this) * 100 / 1280);
		View emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_layout, null);
		TextView tvTip = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
		tvTip.setText(R.string.tip_no_comment);
		if (isNightMode) {
			emptyView.findViewById(R.id.no_data_layout).setBackgroundColor(
					getResources().getColor(R.color.night_home_bottom_layout));
		}
		mListView.setEmptyView(emptyView);
		// The footer is added up front, removed on each successful load, and added again in
		// onLastItemVisible.
		mListView.getRefreshableView().addFooterView(footView);
		mListView.getLoadingLayoutProxy().setLoadingImageBackgroundResource(R.drawable.grey_circle);
		etComment = (EditText) getView(R.id.edit_comment);
		etHintComment = (EditText) getView(R.id.hint_comment);
		loadingView = (LoadingView) getView(R.id.loading_view);
		loadingView.startLoadingAnim(this);
		tvCacle = (TextView) getView(R.id.tv_cancle);
		tvSend = (TextView) getView(R.id.tv_send);
		etComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send label turns grey when the box is empty; clickSend also ignores empty
				// text.
				if (TextUtils.isEmpty(etComment.getText().toString())) {
					tvSend.setTextColor(getResources().getColor(R.color.text_bebebe));
				} else {
					tvSend.setTextColor(getResources().getColor(R.color.main_color));
				}
			}
		});
	}

	@Override
	protected void initData() {
		rewards = getIntent().getStringExtra("rewards");
		mLinkID = getIntent().getStringExtra("linkId");
		// Read as an int with default 0 and turned into a string, so 42 becomes "42" and a missing
		// extra becomes "0".
		mContentId = getIntent().getIntExtra("contentId", 0) + "";
		mAdapter = new CommentAdapter(this, mComments);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnLastItemVisibleListener(this);
		mAdapter.setCommentClickListener(this);
		mAdapter.setPraiseClickListener(this);
		loadCommentData();
		// Must run after the adapter exists, because it ends by calling mAdapter.changeReadMode.
		changeReadMode(isNightMode);
	}

	private void loadCommentData() {
		// Always requests offset 0. The first load, pull-to-refresh, a successful post and a login
		// all use this path.
		loadComment(mLinkID, 0, COUNT);
	}

	private void showKeyboardAndReplyContent(String commetId, String username, String commentContent) {
		replyCommentContent = commentContent;
		replyUsername = username;
		// The previous target is saved before replyId is overwritten, so the draft can be
		// restored. Example: type "hi" as a reply to id 7 and cancel, leaving lastContent "hi".
		// Reopening a reply to 7 makes lastReplyId and replyId both "7" and restores "hi", while a
		// reply to id 9 clears the box.
		lastReplyId = replyId;
		replyId = commetId;
		layoutHintComment.setVisibility(View.GONE);
		layoutWriteComment.setVisibility(View.VISIBLE);
		isKeyboardShow = true;
		etComment.setFocusable(true);
		etComment.setFocusableInTouchMode(true);
		etComment.requestFocus();
		etComment.performClick();
		// An empty username means a top-level comment, so the title shows the plain write label
		// instead of the reply label plus the name.
		if (!TextUtils.isEmpty(username)) {
			tvReplyTitle.setText(getResources().getString(R.string.reply) + username);
		} else {
			tvReplyTitle.setText(getResources().getString(R.string.comment_write));
		}
		if (lastReplyId.equals(replyId)) {
			etComment.setText(lastContent);
			etComment.setSelection(etComment.getText().length());
		} else {
			etComment.setText("");
		}

	}

	private void hideKeyboardAndBackHint() {
		KeyboardUtils.hideSoftKeyboard(ArticleCommentActivity.this, etComment);
		isKeyboardShow = false;
		layoutWriteComment.setVisibility(View.GONE);
		layoutHintComment.setVisibility(View.VISIBLE);
		etHintComment.setFocusable(true);
		etHintComment.setFocusableInTouchMode(true);
		etHintComment.requestFocus();
		// A non-empty draft is kept for the same target. An empty one rolls replyId back to the
		// previous target.
		if (!TextUtils.isEmpty(etComment.getText().toString())) {
			lastContent = etComment.getText().toString();
		} else {
			replyId = lastReplyId;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.hint_comment:
			// The fast-double-click check keeps a double tap from opening the panel twice.
			if (Utils.isFastDoubleClick()) {
				return;
			}
			// Empty strings open a top-level comment: storeCommentMessage then sets parent_id to
			// "0".
			clickCommentEdit("", "", "");
			break;
		case R.id.view_shadow:
			hideKeyboardAndBackHint();
			break;
		case R.id.tv_cancle:
			hideKeyboardAndBackHint();
			break;
		case R.id.tv_send:
			clickSend();
			break;
		}
	}

	public void clickCommentEdit(final String commentId, final String username, final String commentContent) {
		// Logged-out users go to login. Otherwise the panel opens after a 500 ms delay on a new
		// Handler.
		if (!GlobalSettings.getLoginStatus(this)) {
			enterLoginActivity();
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					showKeyboardAndReplyContent(commentId, username, commentContent);
				}
			}, 500);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open write panel first and leaves the screen only when no panel is open.
		if (isKeyboardShow) {
			hideKeyboardAndBackHint();
		} else {
			super.onBackPressed();
		}
	}

	public void enterLoginActivity() {
		ToastUtils.showShort(this, R.string.tip_please_login_first);
		Intent intent = new Intent(ArticleCommentActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	private void clickSend() {
		// Only the raw text is checked here. commitComment trims it again, so whitespace-only text
		// reaches the failure toast there.
		if (!TextUtils.isEmpty(etComment.getText().toString())) {
			if (GlobalSettings.getLoginStatus(ArticleCommentActivity.this)) {
				commitComment();
			} else {
				enterLoginActivity();
			}
		}
	}

	private void storeCommentMessage(String commentContent) {
		comment = new Comment();
		comment.user_id = GlobalSettings.getUserID(this);
		comment.user_name = GlobalSettings.getUserName(this);
		comment.user_avatar = GlobalSettings.getAvatar(this);
		comment.link_id = mLinkID;
		comment.comment_content = commentContent;
		comment.ding_count = "0";
		comment.comment_time = "刚刚";
		// Milliseconds are divided by 1000, so the date is stored as whole seconds in a string.
		comment.comment_date = System.currentTimeMillis() / 1000 + "";
		// The reply fields are attached only when a reply target is set; without one the comment
		// is marked top-level with parent id "0".
		if (TextUtils.isEmpty(replyId)) {
			comment.parent_id = "0";
		} else {
			comment.parent_id = replyId;
			comment.parent_comment = new Comment.Parent_comment();
			comment.parent_comment.user = replyUsername;
			comment.parent_comment.comment_content = replyCommentContent;
		}
	}

	private void commitComment() {
		// The trimmed text is what gets stored locally and sent to the server.
		final String content = etComment.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtils.showShort(this, R.string.tip_comment_fail);
		} else {
			storeCommentMessage(content);
			HttpRequestHelper.getInstance(this).postHttpRequestAsync("https://www.reader.example/mobile/send_comment",
					RequestParamsHelper.getCommentParams(this, mLinkID, mContentId, replyId, content),
					new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							super.onStart();
							ProgressDialogUtils.getInstance().show(ArticleCommentActivity.this,
									getString(R.string.tip_commit_commenting));
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The box is cleared before the panel hides. Because the text is
							// empty, hideKeyboardAndBackHint keeps no draft and rolls replyId back
							// to lastReplyId.
							etComment.setText("");
							isLoadMore = false;
							hideKeyboardAndBackHint();
							try {
								String response = new String(responseBody);
								LogUtils.e("onsuccess", response);
								JSONObject jsonObject = new JSONObject(response);
								boolean status = jsonObject.optBoolean("status");
								int code = jsonObject.optInt("code");
								String message = jsonObject.optString("message");
								// A post counts as accepted only when status is false, code is 0
								// and message is empty. Then the first page reloads, and the list
								// scrolls to the row the adapter reports as its hot count.
								if (!status && code == 0 && TextUtils.isEmpty(message)) {
									ToastUtils.showShort(ArticleCommentActivity.this, R.string.tip_comment_success);
									selectPosition = mAdapter.getHotcount();
									loadCommentData();
									MobclickAgent.onEvent(ArticleCommentActivity.this, "comment", "success");
									// The point counter only advances for top-level comments,
									// because a reply leaves replyUsername set.
									if (TextUtils.isEmpty(replyUsername)) {
										commitCommentAddPoint();
									}
								} else if (code == 3317) {
									ToastUtils.showShort(ArticleCommentActivity.this,
											R.string.tip_waiting_for_the_audit);
									mAdapter.addReviewedComment(comment);
									selectPosition = mAdapter.getHotcount();
									((ListView) mListView.getRefreshableView()).setSelection(selectPosition);
								} else {
									// Any other outcome shows the server's message text.
									ToastUtils.showShort(ArticleCommentActivity.this, message);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Runs after success or failure, so the progress dialog shown in
							// onStart is always dismissed.
							ProgressDialogUtils.getInstance().dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							ToastUtils.showShort(ArticleCommentActivity.this, R.string.tip_comment_fail);
							ProgressDialogUtils.getInstance().dismiss();
						}

					});
		}
	}

	public void loadComment(String linkId, final int start, int count) {
		// Each load gets a new handler; start is the row offset and count the page size.
		HttpRequestHelper.getInstance(this).getCommentAsync(this, linkId, start, count, new GetCommentAsync());
	}

	protected class GetCommentAsync extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// onFinish runs after both success and failure, so the pull indicator always closes
			// after the one-second delay in hideRefreshProgress.
			hideRefreshProgress();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// On a first load that fails, the screen is still revealed, with the empty view
			// showing.
			if (isFirstLoad) {
				loadingView.setVisibility(View.GONE);
				rootLayout.setVisibility(View.VISIBLE);
				isFirstLoad = false;
			}
			resetFootView();
			// Reopens the gate so a later pull or scroll can retry.
			isLoadDoneData = true;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			if (null != responseBody) {
				if (isFirstLoad) {
					loadingView.setVisibility(View.GONE);
					rootLayout.setVisibility(View.VISIBLE);
					isFirstLoad = false;
				}
				if (isLoadMore) {
					resetFootView();
				}
				String response = new String(responseBody);
				isLoadDoneData = true;
				((ListView) mListView.getRefreshableView()).removeFooterView(footView);
				LogUtils.i("comments", response.toString());
				try {
					JSONObject jsonObject = new JSONObject(response);
					JSONArray ja = jsonObject.optJSONArray("comments");
					JSONArray hots = jsonObject.optJSONArray("hot_comments");
					// A full reload clears the list. A load-more with no new rows shows a toast
					// and returns before the adapter or mLatestCount change, so the next scroll
					// asks for the same offset.
					if (!isLoadMore) {
						mComments.clear();
					} else {
						if (ja.length() == 0) {
							ToastUtils.showShort(ArticleCommentActivity.this, R.string.tip_no_more_comment);
							return;
						}
						// Reward rows are removed before appending and added again by
						// handleRewardComment below.
						mAdapter.deleteAllRewardComments();
					}
					Gson gson = new Gson();
					Type type = new TypeToken<List<Comment>>() {
					}.getType();
					List<Comment> subComments = gson.fromJson(ja.toString(), type);
					// Example: the first page of 20 sets the count to 20. A load-more returning 15
					// makes it 35, so the next request starts at 35.
					mLatestCount = (isLoadMore ? mLatestCount : 0) + subComments.size();
					for (Comment commentModel : subComments) {
						commentModel.isNew = true;
					}
					if (!isLoadMore && subComments != null && subComments.size() > 0) {
						// On a full reload, the first latest row is marked type 2 and, below, the
						// first hot row type 1. Rows from a load-more carry no marker.
						subComments.get(0).type = 2;
					}
					mComments.addAll(subComments);
					if (hots != null && hots.length() > 0) {
						List<Comment> hotComments = gson.fromJson(hots.toString(), type);
						hotComments.get(0).type = 1;
						// Hot rows go in front of everything already in mComments.
						mComments.addAll(0, hotComments);
					}
					// Reward rows are added only when Utils.judgeCloseRewardComment returns false.
					if (!Utils.judgeCloseRewardComment(ArticleCommentActivity.this)) {
						handleRewardComment();
					}
					mAdapter.notifyDataSetChanged();
					if (!isLoadMore) {
						// Only a full reload scrolls, after a 500 ms delay, to selectPosition.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								((ListView) mListView.getRefreshableView()).setSelection(selectPosition);
							}
						}, 500);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void handleRewardComment() {
		// The rewards extra is read as an object whose "rewards" array holds one entry per reward.
		// Entries with user_id "-1" or an unlisted pay_type are skipped.
		if (!TextUtils.isEmpty(rewards)) {
			try {
				JSONObject rewardJSON = new JSONObject(rewards);
				JSONArray rewardArray = rewardJSON.optJSONArray("rewards");
				for (int i = 0; i < rewardArray.length(); i++) {
					JSONObject rewardItem = rewardArray.getJSONObject(i);
					String userId = rewardItem.optString("user_id");
					if ("-1".equals(userId)) {
						continue;
					}
					String type = rewardItem.optString("pay_type");
					String amount = rewardItem.optString("amount");
					String userAvatar = rewardItem.optString("avatar");
					String userName = rewardItem.optString("username");
					String commentDate = rewardItem.optString("created_at");
					String commentContent = "打赏";
					if ("wechat".equals(type) || "alipay".equals(type) || "apple".equals(type)) {
						// Example: a wechat amount of "3000" is at most 5000, so the text gets
						// 3000 / 100 = 30 with the first template. An amount of "8000" uses the
						// second template with 80.
						if (Integer.parseInt(amount) <= 5000) {
							commentContent += Integer.parseInt(amount) / 100 + "元，多了怕你骄傲";
						} else {
							commentContent = "我不说话，静静地打赏" + Integer.parseInt(amount) / 100 + "元";
						}
					} else if ("pumpkin".equals(type)) {
						// Pumpkin amounts are shown as given, with no division. Example: "30" uses
						// the first template and "60" the second.
						if (Integer.parseInt(amount) <= 50) {
							commentContent += amount + "个南瓜，多了怕你骄傲";
						} else {
							commentContent = "我不说话，静静地打赏" + amount + "个南瓜";
						}
					} else {
						continue;
					}
					Comment comment = new Comment();
					comment.isReward = true;
					comment.comment_date = commentDate;
					comment.user_name = userName;
					comment.user_avatar = userAvatar;
					comment.comment_content = commentContent;
					// Each reward row is a top-level row marked isReward and handed to the adapter
					// instead of mComments.
					comment.parent_id = "0";
					comment.isNew = true;
					mAdapter.addRewardComment(comment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only one refresh or load-more runs at a time. The flag is cleared here and set again
		// when a page arrives or the request fails.
		if (isLoadDoneData) {
			isLoadDoneData = false;
			refreshData();
		}
	}

	private void loadMoreData() {
		// Replace-or-append is decided in onSuccess, so this flag must be set before the request
		// goes out.
		isLoadMore = true;
		// The offset counts only the rows that came from the server's latest list, not the hot,
		// reward or held ones that mComments also holds.
		loadComment(mLinkID, mLatestCount, COUNT);
	}

	private void refreshData() {
		// A pull-to-refresh goes back to the top and replaces the list.
		selectPosition = 0;
		isLoadMore = false;
		loadCommentData();
	}

	public void hideRefreshProgress() {
		// The one-second delay keeps the pull indicator visible briefly even for fast responses.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onLastItemVisible() {
		// The footer is removed before it is added, so only one copy sits at the end of the list
		// while the next page loads.
		if (isLoadDoneData) {
			isLoadDoneData = false;
			isLoadMore = true;
			mListView.getRefreshableView().removeFooterView(footView);
			mListView.getRefreshableView().addFooterView(footView);
			footLoadingView.startLoadingAnim(this);
			loadMoreData();
		}
	}

	public void resetFootView() {
		mListView.getRefreshableView().removeFooterView(footView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * After a login, the first page reloads in replace mode.
	 */
	public void onEventMainThread(LoginSuccess loginSuccess) {
		isLoadMore = false;
		loadCommentData();
	}

	@Override
	public void praiseClick(String commentId, final int position) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		if (!GlobalSettings.getLoginStatus(this)) {
			enterLoginActivity();
		} else {
			final Comment comment = (Comment) mAdapter.getItem(position);
			// Toggles the praise: a comment with isDigg 1 sends 0, any other value sends 1. On
			// success the adapter adjusts the row at that position; a failure is only logged.
			HttpRequestHelper.getInstance(this).praiseComment(this, commentId, comment.isDigg == 1 ? 0 : 1,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
							String response = new String(bytes);
							LogUtils.d("onSuccess praiseComment", response);
							mAdapter.addOrSubPraise(position);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
							String response = bytes == null ? "" : new String(bytes);
							LogUtils.d("onFailure praiseComment", response);
						}
					});
		}
	}

	@Override
	public void commentClick(View v, final String commentId, final String username, final String commentContent) {
		// Tapping a comment opens a reply/report menu above it.
		showPopupWindow(v, commentId, username, commentContent);
	}

	private void showPopupWindow(View view, final String commentId, final String username, final String commentContent) {
		MobclickAgent.onEvent(this, "click_comment_show_menu");
		final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_comment_reply_report, null);
		// The menu is 140 by 44 dp and created focusable.
		final PopupWindow popupWindow = new PopupWindow(contentView, Utils.dip2px(this, 140), Utils.dip2px(this, 44),
				true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// x is (view width - popup width / 2) / 2 and y is the view's screen top minus the popup
		// height, so the menu sits just above the row. Example: widths 1080 and 420 give x = (1080
		// - 210) / 2 = 435.
		popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
				(view.getWidth() - popupWindow.getWidth() / 2) / (2),
				location[1] - popupWindow.getHeight());
		contentView.findViewById(R.id.tv_reply).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "click_comment_menu_reply");
				popupWindow.dismiss();
				// Reply goes through the same login check and delayed panel opening as the hint
				// bar.
				clickCommentEdit(commentId, username, commentContent);
			}
		});
		contentView.findViewById(R.id.tv_report).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(), "click_comment_menu_report");
				popupWindow.dismiss();
				if (!GlobalSettings.getLoginStatus(getApplicationContext())) {
					enterLoginActivity();
				} else {
					HttpRequestHelper.getInstance(ArticleCommentActivity.this).reportComment(
							ArticleCommentActivity.this, commentId, new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
									MobclickAgent.onEvent(getApplicationContext(),
											"click_comment_menu_report_success");
									String response = new String(bytes);
									LogUtils.d("success report", response);
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
									String response = bytes == null ? "" : new String(bytes);
									LogUtils.d("failure report", response);
								}
							});
					// The success tip is shown as soon as the report request is sent, whatever the
					// response.
					ToastUtils.makeShortText(getResources().getString(R.string.tip_report_success),
							getApplicationContext());
				}

			}
		});
	}

	private void commitCommentAddPoint() {
		// The counter is stored in settings and grows by one on each call. The toast and refresh
		// flag fire only while the stored value is below 5, so a stored 4 shows the toast and
		// becomes 5, and later calls stay silent.
		int commitCommentNumber = GlobalSettings.getInteger(this, "key_comment_article_point");
		if (commitCommentNumber < 5) {
			ToastUtils.makePumpkinToast("评论成功南瓜", "+1", this);
			GlobalSettings.putBoolean(this, "key_refresh_point", true);
		}
		commitCommentNumber += 1;
		GlobalSettings.putInteger(this, "key_comment_article_point", commitCommentNumber);
	}

	private void changeReadMode(boolean isNightMode) {
		// Only night mode changes views here; in day mode just the adapter call below runs.
		if (isNightMode) {
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
			findViewById(R.id.layout_comment_write_top).setBackgroundColor(
					getResources().getColor(R.color.night_home_bottom_layout));
			findViewById(R.id.layout_editcomment).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.bottom_line).setBackgroundColor(getResources().getColor(R.color.color_5a5a5a));
			layoutHintComment.setBackgroundColor(getResources().getColor(R.color.night_home_bottom_layout));
			tvReplyTitle.setTextColor(getResources().getColor(R.color.white));
			tvCacle.setTextColor(getResources().getColor(R.color.white));
			tvSend.setTextColor(getResources().getColor(R.color.white));
			etComment.setTextColor(getResources().getColor(R.color.white));
			etHintComment.setBackgroundResource(R.mipmap.comment_gray);
			// Swap the cursor drawable through reflection for night mode
			try {
				// The cursor drawable is set through the private TextView field
				// mCursorDrawableRes. Any exception is swallowed, so the default cursor stays if
				// the field cannot be set.
				Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
				mCursorDrawableRes.setAccessible(true);
				mCursorDrawableRes.set(etComment, R.drawable.night_search_edit);
				mCursorDrawableRes.set(etHintComment, R.drawable.night_search_edit);
			} catch (Exception e) {
			}
		}
		mAdapter.changeReadMode(isNightMode);
	}

}
