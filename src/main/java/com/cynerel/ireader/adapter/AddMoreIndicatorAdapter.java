/*
 * Grid adapter over a caller-owned Indicator list: addData and removeData change that list and
 * refresh the grid, and changeReadMode restyles every cell. getView reuses recycled cells and sets
 * both background and text color on every bind, so a reused cell does not keep the other mode's
 * look.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Indicator;

import java.util.List;

/**
 * 可添加栏目的网格.
 */
public class AddMoreIndicatorAdapter extends BaseAdapter {
    private Context context;
    private List<Indicator> list;
    /**
     * Starts false, so the day style is used until changeReadMode is called.
     */
    private boolean isNightMode;

    public AddMoreIndicatorAdapter(Context context, List<Indicator> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Returns the live list, not a copy, so changes made through it show only after
     * notifyDataSetChanged.
     */
    public List<Indicator> getList() {
        return list;
    }

    public void addData(Indicator indicator) {
        list.add(indicator);
        notifyDataSetChanged();
    }

    /**
     * position must be a valid index; otherwise List.remove throws IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        list.remove(position);
        notifyDataSetChanged();
    }

    public void changeReadMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.add_more_indicator_item, parent, false);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.add_more_item_tv);
        tv.setText(list.get(position).getTitle());
        if (isNightMode) {
            tv.setBackgroundResource(R.mipmap.btn_menu_night);
            tv.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            tv.setBackgroundResource(R.mipmap.btn_menu);
            tv.setTextColor(context.getResources().getColor(R.color.text_5c5c5c));
        }
        return convertView;
    }
}
