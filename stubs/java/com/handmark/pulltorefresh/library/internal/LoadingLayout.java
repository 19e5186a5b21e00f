// Stand-in for the customised handmark pull-to-refresh library: the header with three dots,
// drawn by CustomLoadingLayout.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.R;

public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
    protected final ImageView mPointImgOne;
    protected final ImageView mPointImgTwo;
    protected final ImageView mPointImgThree;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        // The mode, scrollDirection and attrs arguments are ignored and one header layout is
        // always inflated, whereas the handmark library picks a horizontal or vertical layout by
        // direction and styles it from attrs.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_loading, this);
        mPointImgOne = (ImageView) findViewById(R.id.pointImgOne);
        mPointImgTwo = (ImageView) findViewById(R.id.pointImgTwo);
        mPointImgThree = (ImageView) findViewById(R.id.pointImgThree);
        // This always uses the subclass default, whereas the handmark library first takes a
        // drawable set in attrs and falls back to the default only when none is set.
        setLoadingImageBackgroundResource(getDefaultDrawableResId());
        onLoadingDrawableSet(mPointImgOne.getBackground());
    }

    /** Height of the header when fully shown (its layout has a fixed height). */
    public int getContentSize() {
        return getChildAt(0).getLayoutParams().height;
    }

    public final void onPull(float scaleOfLayout) {
        onPullImpl(scaleOfLayout);
    }

    public final void pullToRefresh() {
        pullToRefreshImpl();
    }

    public final void releaseToRefresh() {
        releaseToRefreshImpl();
    }

    public final void refreshing() {
        refreshingImpl();
    }

    public final void reset() {
        resetImpl();
    }

    protected abstract int getDefaultDrawableResId();

    protected abstract void onLoadingDrawableSet(Drawable imageDrawable);

    protected abstract void onPullImpl(float scaleOfLayout);

    protected abstract void pullToRefreshImpl();

    protected abstract void refreshingImpl();

    protected abstract void releaseToRefreshImpl();

    protected abstract void resetImpl();
}
