/*
 * Base list adapter that leaves row creation and binding to subclasses. getView asks
 * getAdapterHelper for a ViewHolderHelper, passes it and the item to covert, and returns the
 * helper's row view. Item ids are positions.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器. It shows the caller's own list, so changes to that list show after
 * notifyDataSetChanged.
 */
public abstract class AdapterBase<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mData;

    public AdapterBase(Context context, int[] layoutIds, List<T> data) {
        mContext = context;
        mData = data;
    }

    /**
     * Empties the caller's list itself, not a copy, so the caller sees it emptied too.
     */
    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, so later clear calls empty this new list instead.
     */
    public void setData(ArrayList<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper helper = getAdapterHelper(position, convertView, parent);
        covert(helper, getItem(position));
        return helper.getConvertView();
    }

    protected abstract void covert(ViewHolderHelper helper, T item);

    protected abstract ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent);
}
