/*
 * Holds one list row and a cache of its child views, so adapters can bind rows through chained
 * setters. get returns a new helper with a freshly inflated row when no row is recycled; otherwise
 * it returns the helper stored in the recycled row's tag. Each setter finds its view once by id,
 * caches it, applies one change and returns this.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表项的 ViewHolder: inflates the row once, keeps it as the row's tag and caches its views.
 */
public class ViewHolderHelper {
    /**
     * Keyed by view id: a miss is looked up in the row and stored, so a second setter call on the
     * same id skips findViewById.
     */
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;

    private ViewHolderHelper(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * Any recycled row passed in must have been made by this class, since its tag is cast back to
     * ViewHolderHelper; layoutId is used only when convertView is null.
     */
    public static ViewHolderHelper get(Context context, View convertView, ViewGroup parent, int layoutId,
            int position) {
        if (convertView == null) {
            return new ViewHolderHelper(context, parent, layoutId);
        }
        return (ViewHolderHelper) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // Unchecked cast: the type the caller assigns decides V, so using a setter on a view of
        // another type throws ClassCastException.
        return (V) view;
    }

    public ViewHolderHelper setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolderHelper setTextHtml(int viewId, String html) {
        TextView view = getView(viewId);
        // Html.fromHtml turns the markup into styled text before it is set.
        view.setText(Html.fromHtml(html));
        return this;
    }

    public ViewHolderHelper setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public ViewHolderHelper setBackgroundColor(int viewId, int color) {
        getView(viewId).setBackgroundColor(color);
        return this;
    }

    public ViewHolderHelper setViewVisiblity(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolderHelper setImageFromUrl(int viewId, String url, DisplayImageOptions options) {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(url, view, options);
        return this;
    }
}
