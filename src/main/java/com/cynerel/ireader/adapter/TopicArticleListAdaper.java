/*
 * Feeds a list of Content articles into a list widget using two row layouts. The normal row has
 * one optional thumbnail. The three-picture row is used when the content type is "1" and at least
 * three media URLs exist. getView asks getItemViewType for the layout, inflates or reuses the
 * matching row and passes the Content to that holder's binding method. That method fills the
 * title, source, formatted date, comment and share counts, and applies night colours when night
 * mode is on. Images load asynchronously through Universal Image Loader, with "@250x167" appended
 * to each URL.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopicArticleListAdaper extends BaseAdapter {
	private Context mContext;
	/**
	 * May be null, in which case getCount reports 0 rows.
	 */
	private List<Content> mContents;
	private LayoutInflater inflater;
	/**
	 * Fixed for the adapter's life, so every row uses the same mode and day colours come from the
	 * layouts themselves.
	 */
	private boolean isNightMode;
	ImageLoader imageLoader;

	/**
	 * The type values must run from 0 to getViewTypeCount() - 1, because the list keeps a separate
	 * recycle pool per type.
	 */
	public static final int NOMAL_ITEM = 0;
	public static final int THREE_PIC_ITEM = 1;

	public TopicArticleListAdaper(Context context, List<Content> contents, boolean isNightMode) {
		this.mContext = context;
		this.mContents = contents;
		this.isNightMode = isNightMode;
		inflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mContents != null ? mContents.size() : 0;
	}

	@Override
	public Content getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out first so that a recycled view's tag is cast to the right holder;
		// the list only offers a convertView from the pool of the same type.
		int type = getItemViewType(position);
		ViewHolder viewHolder = null;
		ViewHolder2 viewHolder2 = null;
		if (convertView == null) {
			switch (type) {
			case NOMAL_ITEM:
				convertView = inflater.inflate(R.layout.item_topic_normal, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			case THREE_PIC_ITEM:
				convertView = inflater.inflate(R.layout.item_three_pic_layout, parent, false);
				viewHolder2 = new ViewHolder2(convertView);
				convertView.setTag(viewHolder2);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case NOMAL_ITEM:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case THREE_PIC_ITEM:
				viewHolder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}
		Content mContent = getItem(position);
		if (mContent == null) {
			return convertView;
		}
		switch (type) {
		case NOMAL_ITEM:
			// Only the holder matching the type is non-null at this point, so each branch uses the
			// holder it created or fetched above.
			viewHolder.setNormalItemData(mContent, position);
			break;
		case THREE_PIC_ITEM:
			viewHolder2.setItemData(mContent, position);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Caches the views of the normal layout, including the divider line, which only this layout
	 * tints for night mode.
	 */
	class ViewHolder {

		public ImageView itemMediaType;

		public ImageView itemHead;
		public TextView itemTitle;
		public TextView itemSource;
		public TextView itemDate;
		public TextView itemCommentCount;
		public TextView itemShareCount;
		public LinearLayout itemCountLayout;
		public View itemLine;

		public ViewHolder(View convertView) {
			super();
			itemHead = (ImageView) convertView.findViewById(R.id.iv_search_img);
			itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
			itemSource = (TextView) convertView.findViewById(R.id.tv_source);
			itemDate = (TextView) convertView.findViewById(R.id.tv_date);
			itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
			itemCountLayout = (LinearLayout) convertView.findViewById(R.id.count_layout);
			itemLine = convertView.findViewById(R.id.item_line);
		}

		public void setNormalItemData(Content mContent, int position) {
			// A row without media hides its thumbnail with GONE so the text takes the space.
			// Visibility is set on every bind because the row may be reused from an item that had
			// an image.
			if (TextUtils.isEmpty(mContent.getMedia())) {
				itemHead.setVisibility(View.GONE);
			} else {
				itemHead.setVisibility(View.VISIBLE);
				// The suffix is appended to the URL unchanged; for example "a.jpg" is requested as
				// "a.jpg@250x167".
				imageLoader.displayImage(mContent.getMedia() + "@250x167", itemHead,
						ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_3, true));
			}
			itemTitle.setText(mContent.getShort_subject());
			itemSource.setText(mContent.getSource());
			itemDate.setText(DateHelper.articleTimeLogic(mContent.modified, "yyyy-MM-dd HH:mm:ss"));
			// Counts arrive as strings, and null, empty or "0" hide the label. The shown text
			// comes from getCommentCount, a different getter from the one tested here.
			if ("0".equals(mContent.getComment_count()) || mContent.getComment_count() == null
					|| "".equals(mContent.getComment_count())) {
				itemCommentCount.setVisibility(View.GONE);
			} else {
				itemCommentCount.setVisibility(View.VISIBLE);
				itemCommentCount.setText(mContent.getCommentCount());
			}
			if ("0".equals(mContent.getShare_count()) || mContent.getShare_count() == null
					|| "".equals(mContent.getShare_count())) {
				itemShareCount.setVisibility(View.GONE);
			} else {
				itemShareCount.setVisibility(View.VISIBLE);
				itemShareCount.setText(mContent.getShare_count());
			}

			// Colours are only set in night mode; a reused row never needs resetting because the
			// mode cannot change for this adapter.
			if (isNightMode) {
				itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
				itemSource.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
			}
		}

	}

	/**
	 * Caches the views of the three-picture layout, which has no divider line.
	 */
	class ViewHolder2 {

		public ImageView itemMediaType;

		public ImageView itemImg1;
		public ImageView itemImg2;
		public ImageView itemImg3;
		public TextView itemTitle;
		public TextView itemSource;
		public TextView itemDate;
		public TextView itemCommentCount;
		public TextView itemShareCount;

		public ViewHolder2(View convertView) {
			super();
			itemImg1 = (ImageView) convertView.findViewById(R.id.iv1);
			itemImg2 = (ImageView) convertView.findViewById(R.id.iv2);
			itemImg3 = (ImageView) convertView.findViewById(R.id.iv3);
			itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
			itemSource = (TextView) convertView.findViewById(R.id.tv_source);
			itemDate = (TextView) convertView.findViewById(R.id.tv_date);
			itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
		}

		public void setItemData(Content mContent, int position) {
			// Indexes 0 to 2 exist because getItemViewType picks this layout only when getMedias()
			// has at least three entries; any further entries are ignored.
			imageLoader.displayImage(mContent.getMedias().get(0) + "@250x167", itemImg1,
					ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2, true));
			imageLoader.displayImage(mContent.getMedias().get(1) + "@250x167", itemImg2,
					ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2, true));
			imageLoader.displayImage(mContent.getMedias().get(2) + "@250x167", itemImg3,
					ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2, true));

			itemTitle.setText(mContent.getShort_subject());
			itemSource.setText(mContent.getSource());
			itemDate.setText(DateHelper.articleTimeLogic(mContent.modified, "yyyy-MM-dd HH:mm:ss"));
			if ("0".equals(mContent.getComment_count()) || mContent.getComment_count() == null
					|| "".equals(mContent.getComment_count())) {
				itemCommentCount.setVisibility(View.GONE);
			} else {
				itemCommentCount.setVisibility(View.VISIBLE);
				itemCommentCount.setText(mContent.getCommentCount());
			}
			if ("0".equals(mContent.getShare_count()) || mContent.getShare_count() == null
					|| "".equals(mContent.getShare_count())) {
				itemShareCount.setVisibility(View.GONE);
			} else {
				itemShareCount.setVisibility(View.VISIBLE);
				itemShareCount.setText(mContent.getShare_count());
			}
			if (isNightMode) {
				itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
				itemSource.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
			}
		}

	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, here NOMAL_ITEM and
		// THREE_PIC_ITEM.
		return 2;
	}

	/**
	 * For example, type "1" with three medias gives THREE_PIC_ITEM, type "1" with two gives
	 * NOMAL_ITEM, and type "2" with five gives NOMAL_ITEM. getMedias() is dereferenced for every
	 * item, so it must be non-null.
	 */
	@Override
	public int getItemViewType(int position) {
		// content type "1" with at least three images uses the three-picture layout
		return getItem(position).getMedias().size() >= 3
				&& "1".equals(getItem(position).getContent_type()) ? THREE_PIC_ITEM
				: NOMAL_ITEM;
	}

}
