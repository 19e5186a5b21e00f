/*
 * Base for list screens that load content over HTTP into a pull-to-refresh list. Subclasses assign
 * the views and implement the abstract hooks. Requests use the callback from getContentCallback,
 * which hands each non-null response body to handleResponse and restores the views when the
 * request ends. The shared handler turns message codes into calls to the matching hook.
 * isLoadDoneData is set to true whenever the views are reset.
 */
package com.cynerel.ireader.fragment;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 基类
 */
public abstract class BaseRefreshFragment extends Fragment {

    /**
     * Message codes for handler; each what value maps to one abstract hook below.
     */
    protected static final int NO_MORE_DATA = 0;

    protected static final int NETWORK_ERROR = 1;

    protected static final int NOTIFI_CHANGED = 2;

    protected static final int REFRESH_DATA = 3;
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView mRefreshListView;
    protected View headerView;
    protected View footerView;
    protected View emptyView;
    protected LoadingView loadingView;
    protected LoadingView footLoadingView;
    protected TextView emptyText;

    protected boolean isLoadMore;
    protected boolean isLoadDoneData;

    /**
     * Shows the loading view in place of the list; the subclass must have assigned loadingView and
     * mPullToRefreshListView before this runs.
     */
    public void setLoadingLayoutVisible() {
        loadingView.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
    }

    /**
     * The swap back is posted with a 500 ms delay, so the loading view stays up for that long
     * after each reset, even after a fast request.
     */
    public void setLoadingLayoutGone() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    /**
     * Detaches footerView from the ListView inside the pull-to-refresh wrapper, so the load-more
     * footer disappears after each request.
     */
    public void resetFootView() {
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);

    }

    protected abstract void refreshData();

    protected abstract void loadMoreData();

    protected abstract void handleResponse(String response);

    protected abstract void handleNoMore();

    protected abstract void handleNetworkError();

    protected abstract void handleDataChange(Object data);

    protected abstract void handleRefreshData();

    /**
     * Marks loading done, stops the pull-to-refresh animation, drops the footer and schedules the
     * loading view to hide; it runs from onFinish, onFailure and the third retry.
     */
    public void resetViewStatus() {
        isLoadDoneData = true;
        mPullToRefreshListView.onRefreshComplete();
        resetFootView();
        setLoadingLayoutGone();
    }

    /**
     * Returns a new callback object on each call, so each request gets its own handler instance.
     */
    public GetContentsAsync getContentCallback() {
        return new GetContentsAsync();
    }

    protected class GetContentsAsync extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                // The body is decoded with the platform default charset; a null body skips
                // handleResponse entirely.
                String response = new String(responseBody);
                handleResponse(response);
                LogUtils.d("content-->", response);
            }
        }

        /**
         * The library calls onFinish once a request ends, whether it succeeded or failed, so the
         * views are reset in either case.
         */
        @Override
        public void onFinish() {
            resetViewStatus();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            resetViewStatus();
            LogUtils.d("GetContentsAsync", headers + "");
        }

        @Override
        public void onRetry(int retryNo) {
            super.onRetry(retryNo);
            // On the third retry the views are reset early, so the spinner stops while that retry
            // is still running.
            if (retryNo == 3) {
                resetViewStatus();
            }
        }
    }

    /**
     * NOTIFI_CHANGED passes msg.obj on to handleDataChange; the other three codes call their hooks
     * with no payload, and any other what value is ignored.
     */
    protected Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NO_MORE_DATA:
                    handleNoMore();
                    break;
                case NETWORK_ERROR:
                    handleNetworkError();
                    break;
                case NOTIFI_CHANGED:
                    handleDataChange(msg.obj);
                    break;
                case REFRESH_DATA:
                    handleRefreshData();
                    break;
            }
        }
    };
}
