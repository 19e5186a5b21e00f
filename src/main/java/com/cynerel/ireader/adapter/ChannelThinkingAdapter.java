/*
 * Shows channel items from a SimplifyContent list in rows of item_thinking_layout, leaving all
 * binding to Utils.setListItemData with the shared ViewHolder model class. addFirst replaces the
 * content and addFooter appends a page. Both change the list passed to the constructor in place
 * and then notify the view.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.model.ViewHolder;
import com.cynerel.ireader.util.Utils;

import java.util.List;

/**
 * 想法切片
 * 
 */
public class ChannelThinkingAdapter extends BaseAdapter {

	private Context mContext;
	private List<SimplifyContent> mContents;
	
	public ChannelThinkingAdapter(Context context,
			List<SimplifyContent> list) {
		this.mContext = context;
		this.mContents = list;
	}

	public List<SimplifyContent> getContents() {
		return mContents;
	}

	public void setContents(List<SimplifyContent> mContents) {
		this.mContents = mContents;
	}
	
	/**
	 * Clears and refills the same list object instead of swapping it, so the caller's reference
	 * sees the new content too.
	 */
	public void addFirst(List<SimplifyContent> contents){
		mContents.clear();
		mContents.addAll(contents);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the existing rows; for example, 20 rows plus a page of 10 gives 30 rows.
	 */
	public void addFooter(List<SimplifyContent> contents){
		mContents.addAll(contents);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContents.size();
	}

	@Override
	public SimplifyContent getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SimplifyContent mContent = getItem(position);
		// Views are found once per inflated row; itemHead takes the place of an image slot, and
		// this layout has no divider line.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_thinking_layout, parent, false);
			viewHolder.itemHead = (ImageView) convertView.findViewById(R.id.iv_head);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.itemSource = (TextView) convertView.findViewById(R.id.tv_source);
			viewHolder.itemDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			viewHolder.itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(mContent != null){
			// The shared helper fills in all text, images and counts for the row, so null items
			// are skipped here.
			Utils.setListItemData(mContext, mContent, viewHolder);
		}
		return convertView;
	}

}
