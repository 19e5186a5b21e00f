/*
 * Shows a paged list of comments for the item named by the "linkId" extra and lets a logged-in
 * user post a new one. initViews hides the root layout behind a loading view and sets up the
 * pull-to-refresh list with its footer and empty view. initData reads the extras and asks for the
 * first page. Every list request goes through loadComment with a GetCommentAsync handler, whose
 * callbacks reveal the layout once, replace or extend mComments depending on isLoadMore, and
 * release the isLoadDoneData guard. Pulling down reloads from the start, reaching the last row
 * asks for the next page, and an accepted post also reloads the first page.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.CommentAdapter2;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//添加评论的内容页
public class ArticleCommentActivity2 extends TitleBarActivity implements
        View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Page size for every list request; a refresh asks for COUNT rows starting at START, so rows 0
     * to 19.
     */
    private static final int COUNT = 20;
    private static final int START = 0;

    /**
     * Both ids are replaced from the launching Intent in initData, and getStringExtra gives null
     * when an extra is absent.
     */
    private String mLinkID = "";
    private String mContentId = "";
    private EditText etComment;
    private PullToRefreshListView mListView;
    private CommentAdapter2 mAdapter;
    private View footView;
    private RelativeLayout rootLayout;
    /**
     * Passed to CommentAdapter2 in initData; GetCommentAsync clears or appends to it and then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Comment> mComments = new ArrayList<Comment>();
    /**
     * Tells GetCommentAsync whether a response extends the list (true) or replaces it (false); set
     * by onLastItemVisible and loadMoreData, cleared by refreshData and after a post.
     */
    private boolean isLoadMore = false;
    private LoadingView loadingView;
    private LoadingView footLoadingView;
    /**
     * Guard against overlapping list loads: refresh and load-more start only while it is true, set
     * it false, and both response callbacks set it back to true.
     */
    private boolean isLoadDoneData = true;
    /**
     * True until the first list response, success or failure, swaps the loading view for the root
     * layout.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_comment2);
        setLeftTitleBar(getString(R.string.comment), -1, R.mipmap.ic_back_white, getResources().getColor(R.color.main_color));
    }

    @Override
    protected void initViews() {
        rootLayout = (RelativeLayout) getView(R.id.layout_root);
        rootLayout.setVisibility(View.INVISIBLE);
        mListView = (PullToRefreshListView) getView(R.id.comment_listview);

        footView = LayoutInflater.from(this).inflate(R.layout.item_footview_grey, null);
        footLoadingView = (LoadingView) footView.findViewById(R.id.foot_loading_view);
        // Footer spinner height scales with screen height: on a 1920 px tall screen it is
        // 1920*100/1280 = 150 px.
        footLoadingView.setLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(this) * 100 / 1280);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.item_no_data_layout, null);
        TextView tipNoComment = (TextView) emptyView.findViewById(R.id.tv_no_data_tip);
        tipNoComment.setText(R.string.tip_no_comment);
        // Shown by the list whenever the adapter holds no rows.
        mListView.setEmptyView(emptyView);
        // The footer is added now, but every successful response removes it; onLastItemVisible
        // adds it again for each page load.
        mListView.getRefreshableView().addFooterView(footView);

        mListView.getLoadingLayoutProxy().setLoadingImageBackgroundResource(R.drawable.grey_circle);

        etComment = (EditText) getView(R.id.edit_comment);

        //加载条
        loadingView = (LoadingView) getView(R.id.loading_view);
        // Runs until the first list response hides this view.
        loadingView.startLoadingAnim(this);
    }

    @Override
    protected void initData() {
        mLinkID = getIntent().getStringExtra("linkId");
        mContentId = getIntent().getStringExtra("conentId");

        mAdapter = new CommentAdapter2(this, mComments);
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnLastItemVisibleListener(this);

        loadCommentData();
    }

    //加载评论内容
    private void loadCommentData() {
        // Always asks for the first page, so the result replaces the list unless isLoadMore is
        // still set when the response arrives.
        loadComment(mLinkID, START, COUNT);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_send:
                clickSend();
                break;
            case R.id.edit_comment:
                // Taps for which Utils.isFastDoubleClick returns true are ignored.
                if (!Utils.isFastDoubleClick()) {
                    clickCommentEdit();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Acts only for a logged-out user: the keyboard is hidden before the login screen opens, while
     * a logged-in user just keeps typing.
     */
    public void clickCommentEdit() {
        boolean isLogin = GlobalSettings.getLoginStatus(ArticleCommentActivity2.this);
        if (!isLogin) {
            KeyboardUtils.hideSoftKeyboard(ArticleCommentActivity2.this, etComment);
            //跳转到登录界面
            enterLoginActivity();
        }
    }

    public void enterLoginActivity() {
        ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_please_login_first);
        Intent intent = new Intent(ArticleCommentActivity2.this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Posting needs a login; otherwise the same toast-and-login path as tapping the input field is
     * taken.
     */
    private void clickSend() {
        boolean isLogin = GlobalSettings.getLoginStatus(ArticleCommentActivity2.this);
        if (isLogin) {
            commitComment();
        } else {
            enterLoginActivity();
        }
    }

    //提交评论
    private void commitComment() {
        // Trimmed, so a comment of only spaces counts as empty and is refused with the failure
        // toast without any request.
        String content = etComment.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_comment_fail);
        } else {
            String url = "https://www.newsreader.example/mobile/send_comment";
            HttpRequestHelper.getInstance(this).postHttpRequestAsync(url,
                    RequestParamsHelper.getCommentParams(this, mLinkID, mContentId, "", content),
                    new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Runs on any HTTP success before the body is parsed, so the keyboard closes
                    // even when the server turns the comment down.
                    KeyboardUtils.hideSoftKeyboard(ArticleCommentActivity2.this, etComment);
                    try {
                        String s = new String(responseBody);
                        LogUtils.e("onsuccess", s);
                        JSONObject jsonObject = new JSONObject(s);
                        boolean status = jsonObject.optBoolean("status");
                        int code = jsonObject.optInt("code");
                        String message = jsonObject.optString("message");

                        // The success path runs only when status is false, code is 0 and message
                        // is empty; any other combination shows a toast, code 1 with a fixed
                        // string and all others with the server's message.
                        if (status || code != 0 || !TextUtils.isEmpty(message)) {
                            // code 1: the comment is waiting for review
                            if (code == 1) {
                                ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_waiting_for_the_audit);
                            } else {
                                ToastUtils.showShort(ArticleCommentActivity2.this, message);
                            }
                        } else {
                            ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_comment_success);
                            // The reload is asynchronous, so its handler reads isLoadMore after
                            // the assignment below has cleared it, and the new first page replaces
                            // the list.
                            loadCommentData();
                            MobclickAgent.onEvent(ArticleCommentActivity2.this, "comment", "success");
                        }
                        // The input is cleared and isLoadMore reset after every parsed response,
                        // accepted or not; a body that is not valid JSON skips both.
                        etComment.setText("");
                        isLoadMore = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Closes the progress dialog opened in onStart.
                    ProgressDialogUtils.getInstance().dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_comment_fail);
                    ProgressDialogUtils.getInstance().dismiss();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog stays up until onFinish or onFailure dismisses it.
                    ProgressDialogUtils.getInstance().show(ArticleCommentActivity2.this, getString(R.string.tip_commit_commenting));
                }

            });
        }
    }

    //获取评论列表
    public void loadComment(String linkId, int start, int count) {
        // Every page request, whether first, refresh or more, goes through here with a new
        // GetCommentAsync; start is a row offset and count the page size.
        HttpRequestHelper.getInstance(this).getCommentAsync(this, linkId, start, count,
                new GetCommentAsync());
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        // A pull while another guarded load is running is ignored; that load's onFinish still
        // closes the header through hideRefreshProgress.
        if (isLoadDoneData) {
            isLoadDoneData = false;
            refreshData();
        }
    }

    private void loadMoreData() {
        isLoadMore = true;
        // The offset is the number of rows already held: with 20 loaded it asks for 20 rows
        // starting at row 20.
        loadComment(mLinkID, mComments.size(), COUNT);
    }

    private void refreshData() {
        isLoadMore = false;
        loadCommentData();
    }

    public void hideRefreshProgress() {
        // Waits one second before closing the pull-to-refresh header, using a Handler created on
        // the thread running the callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.onRefreshComplete();
            }
        }, 1000);

    }

    @Override
    public void onLastItemVisible() {
        if (isLoadDoneData) {
            isLoadDoneData = false;
            isLoadMore = true;

            // Removing before adding keeps a single footer at the bottom even if it is still
            // attached.
            mListView.getRefreshableView().removeFooterView(footView);
            mListView.getRefreshableView().addFooterView(footView);
            footLoadingView.startLoadingAnim(this);
            loadMoreData();
        }
    }

    public void resetFootView() {
        mListView.getRefreshableView().removeFooterView(footView);
    }

    /**
     * Handles every list response; its callbacks read and change the activity's fields directly.
     */
    protected class GetCommentAsync extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after both success and failure, so the refresh header closes one second after
            // every list request ends.
            hideRefreshProgress();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            // A failed first load also reveals the layout, so the empty view shows instead of a
            // spinner that never ends.
            if (isFirstLoad) {
                loadingView.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                isFirstLoad = false;
            }
            // Releases the load guard and drops the footer spinner so the next pull or scroll can
            // try again.
            isLoadDoneData = true;
            resetFootView();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                if (isFirstLoad) {
                    loadingView.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.VISIBLE);
                    isFirstLoad = false;
                }
                if (isLoadMore) {
                    resetFootView();
                }
                String s = new String(responseBody);
                isLoadDoneData = true;
                // Removed on every successful response, refresh included, so the footer shows only
                // while a load-more request runs.
                mListView.getRefreshableView().removeFooterView(footView);
                LogUtils.i("comments", s.toString());
                try {
                    JSONObject jo = new JSONObject(s);
                    JSONArray ja = jo.getJSONArray("comments");
                    // A refresh replaces the list: rows are cleared before the new page is added.
                    if (!isLoadMore) {
                        mComments.clear();
                    } else {
                        // An empty next page ends load-more with a toast; returning here skips the
                        // adapter update because the list is unchanged.
                        if (ja.length() == 0) {
                            ToastUtils.showShort(ArticleCommentActivity2.this, R.string.tip_no_more_comment);
                            return;
                        }
                    }

                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Comment>>() {
                    }.getType();
                    // The TypeToken carries the generic List<Comment> type, which a plain Class
                    // object cannot express, so Gson builds Comment objects.
                    List<Comment> subComments = gson.fromJson(ja.toString(), type);
                    mComments.addAll(subComments);
                    mAdapter.notifyDataSetChanged();
                    // After a refresh the list scrolls back to the first row half a second later.
                    if (!isLoadMore) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mListView.getRefreshableView().setSelection(0);
                            }
                        }, 500);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
