/*
 * Provides the shared machinery for pull-to-refresh list screens. A main-thread handler turns
 * message codes into calls on the abstract hooks. An HTTP response handler passes the body text to
 * handleResponse and resets the views when a request ends. Subclasses implement the hooks and
 * drive isLoadMore and isLoadDoneData, while resetViewStatus sets isLoadDoneData back to true
 * after each request.
 */
package com.cynerel.ireader.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.view.LoadingView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

public abstract class BaseRefreshActivity extends TitleBarActivity {

    /**
     * 请求错误时进行的标识
     */
    protected static final int NETWORK_ERROR = 1;
    /**
     * 没有更多的数据
     */
    protected static final int NO_MORE_DATA = 0;
    /**
     * 通知界面进行刷新
     */
    protected static final int NOTIFI_CHANGED = 2;
    /**
     * 数据初始化
     */
    protected static final int REFRESH_DATA = 3;

    /**
     * Created with the activity, so it runs on the main thread; background work posts here to
     * reach hooks that touch views.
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

                default:
                    break;
            }
        };
    };

    protected PullToRefreshListView mPullToRefreshListView;
    /**
     * 下拉刷新Listview
     */
    protected ListView mRefreshListView;
    /**
     * 加载数据时候显示的布局
     */
    protected LoadingView loadingView;
    /**
     * 加载更多的脚标布局
     */
    protected View footerView;

    protected View headerView;

    /**
     * 没有数据时显示的布局
     */
    protected View emptyView;
    /**
     * 没有数据时 显示的文字
     */
    protected TextView emptyText;
    /**
     * 底部动画
     */
    protected LoadingView footLoadingView;

    /**
     * 判断数据是否加载完成
     */
    protected boolean isLoadDoneData;
    /**
     * 判断是刷新还是加载更多
     */
    protected boolean isLoadMore;

    /**
     * 获取到内容之后对数据进行处理
     * 
     */
    protected class GetContentsAsync extends AsyncHttpResponseHandler {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                // Decoded with the platform default charset; a null body skips handleResponse.
                String response = new String(responseBody);
                handleResponse(response);
                LogUtils.d("content-->", response);
            }
        }

        @Override
        public void onFinish() {
            // onFinish follows both success and failure, so the busy flag is cleared and the pull,
            // footer and loading views are reset after every request.
            resetViewStatus();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            resetViewStatus();
            LogUtils.d("GetContentsAsync", headers + "");
        }

        @Override
        public void onRetry(int retryNo) {
            super.onRetry(retryNo);
            // On the third retry the views are reset early instead of waiting for onFinish.
            if (retryNo == 3) {
                resetViewStatus();
            }
        }

    }

    public void setLoadingLayoutVisible() {
        loadingView.setVisibility(View.VISIBLE);
        mPullToRefreshListView.setVisibility(View.GONE);
    }

    public void setLoadingLayoutGone() {
        // Swaps the views after 500 ms on a new Handler, which needs a thread with a Looper, such
        // as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    public void resetFootView() {
        mPullToRefreshListView.getRefreshableView().removeFooterView(footerView);
    }

    public void resetViewStatus() {
        isLoadDoneData = true;
        mPullToRefreshListView.onRefreshComplete();
        resetFootView();
        setLoadingLayoutGone();

    }

    public GetContentsAsync getContentCallback() {
        // A new handler object is built for each request.
        return new GetContentsAsync();
    }

    protected abstract void handleResponse(String response);

    protected abstract void handleNoMore();

    protected abstract void handleDataChange(Object object);

    protected abstract void handleRefreshData();

    protected abstract void handleNetworkError();

    protected abstract void loadMoreData();

    protected abstract void refreshData();

}
