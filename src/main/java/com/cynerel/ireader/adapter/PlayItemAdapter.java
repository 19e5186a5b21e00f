/*
 * Grid of avatar images backed by a caller-owned URL list. addItem appends a URL and refreshes the
 * grid. getView reuses recycled cells and asks the global ImageLoader to load each URL, with the
 * default head photo as the placeholder.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 打赏人头像网格.
 */
public class PlayItemAdapter extends BaseAdapter {
    private Context context;
    private List<String> avatarUrls;

    public PlayItemAdapter(Context context, List<String> avatarUrls) {
        this.context = context;
        this.avatarUrls = avatarUrls;
    }

    /**
     * Appends to the end of the caller's list, so the new avatar becomes the last cell.
     */
    public void addItem(String avatarUrl) {
        avatarUrls.add(avatarUrl);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return avatarUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return avatarUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated against parent without attaching, so the grid adds the cell itself and the item
        // layout's params apply.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_play_man, parent, false);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_image);
        // Runs on every bind, so a recycled cell is pointed at its new position's URL.
        ImageLoader.getInstance().displayImage(avatarUrls.get(position), avatar,
                ImageDisplayOptions.getImageOptions(R.mipmap.pic_headphoto_normal));
        return convertView;
    }
}
