// Stand-in for the customised handmark pull-to-refresh library: a vertical layout with the
// CustomLoadingLayout header above the refreshable view. Pulling down past the header's height
// and releasing refreshes; onRefreshComplete hides the header again.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.CustomLoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * This stub has only PULL_FROM_START; the handmark library's Mode also has DISABLED,
     * PULL_FROM_END, BOTH and MANUAL_REFRESH_ONLY.
     */
    public enum Mode { PULL_FROM_START }

    /**
     * This stub has only VERTICAL; the handmark library also supports HORIZONTAL.
     */
    public enum Orientation { VERTICAL }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final CustomLoadingLayout mHeader;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing, mBeingDragged, mPastHeader;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new CustomLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        addView(mHeader, LayoutParams.MATCH_PARENT, 0);
        FrameLayout wrapper = new FrameLayout(context);
        mRefreshableView = createRefreshableView(context, attrs);
        wrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(wrapper, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether a downward pull should pull the header out (the view is at its top). */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return mHeader;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setOnRefreshListener(final OnRefreshListener2<T> listener) {
        setOnRefreshListener(new OnRefreshListener<T>() {
            @Override
            public void onRefresh(PullToRefreshBase<T> refreshView) {
                listener.onPullDownToRefresh(refreshView);
            }
        });
    }

    /** Shows the header and calls the refresh listener, unless already refreshing. */
    public final void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        setHeaderHeight(mHeader.getContentSize());
        mHeader.refreshing();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.stopFootViewAnim();
            hideHeader();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mInitialY = ev.getY();
            mBeingDragged = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            checkDragStart(ev);
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = ev.getY();
                return !mRefreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mBeingDragged) {
                    // The raw pull distance becomes the header height here, while the handmark
                    // library divides the pull by a friction factor and scrolls the layout.
                    int pulled = Math.max(0, (int) (ev.getY() - mInitialY));
                    int size = mHeader.getContentSize();
                    setHeaderHeight(pulled);
                    mHeader.onPull(pulled / (float) size);
                    if (mPastHeader != pulled >= size) {
                        mPastHeader = pulled >= size;
                        if (mPastHeader) {
                            mHeader.releaseToRefresh();
                        } else {
                            mHeader.pullToRefresh();
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (mPastHeader) {
                        setRefreshing();
                    } else {
                        hideHeader();
                    }
                }
                return true;
        }
        return false;
    }

    private void checkDragStart(MotionEvent ev) {
        if (!mBeingDragged && !mRefreshing && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
            mBeingDragged = true;
            mPastHeader = false;
            mHeader.pullToRefresh();
        }
    }

    /**
     * In this stub the header is hidden at once by setting its height to zero, while the handmark
     * library scrolls it back with an animation.
     */
    private void hideHeader() {
        setHeaderHeight(0);
        mHeader.reset();
    }

    private void setHeaderHeight(int height) {
        mHeader.getLayoutParams().height = height;
        mHeader.requestLayout();
    }
}
