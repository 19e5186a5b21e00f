/*
 * Binds a list of SimplifyContent items into rows of item_normal_layout, filling title, source,
 * date, comment and share counts, a thumbnail, and day or night colours. getView reuses rows
 * through the ViewHolder kept in each row's tag. Because rows are recycled, visibility and colour
 * are set on both branches of each check, so a row never keeps the state of the item it showed
 * before. changeReadMode flips the night flag that getView reads and asks the list to redraw.
 * setContents only swaps the list reference, so the caller must call notifyDataSetChanged
 * afterwards.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ArticleTextListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SimplifyContent> mContents;
	
	/** 是否是文章列表   **/
	private boolean isArticleList;
	
	/**
	 * Built once in the constructor with pic_unload_3 as the placeholder, and shared by every
	 * thumbnail and avatar load in this adapter.
	 */
	private DisplayImageOptions mOptions;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Typeface mTypeface;
	
	/**
	 * Read by getView on each bind to choose night or day colours; it is changed only through
	 * changeReadMode.
	 */
	private boolean isNightMode;
	
	/** 夜间模式切换   **/
	public void changeReadMode(boolean isNight){
		this.isNightMode = isNight;
		// notifyDataSetChanged makes the list rebind its visible rows, so the colours switch
		// without reloading any data.
		notifyDataSetChanged();
	}

	public ArticleTextListAdapter(Context context,
			List<SimplifyContent> list,boolean isArticleList) {
		this.mContext = context;
		this.mContents = list;
		this.isArticleList = isArticleList;
		
		this.mOptions = ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_3,false);
		// The typeface is loaded once per adapter and applied to the title, source and date on
		// each bind.
		mTypeface = TypefaceLoader.getInstance(mContext).getTypeFace(mContext);
	}

	public List<SimplifyContent> getContents() {
		return mContents;
	}

	public void setContents(List<SimplifyContent> mContents) {
		// Replaces only the reference and does not notify the view, so pair this call with
		// notifyDataSetChanged.
		this.mContents = mContents;
	}

	@Override
	public int getCount() {
		// Reads straight from the list the adapter holds, so changes made to the caller's list
		// appear after the next notifyDataSetChanged.
		return mContents.size();
	}

	@Override
	public SimplifyContent getItem(int position) {
		return mContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		SimplifyContent mContent = getItem(position);
		// Views are inflated and looked up only for a fresh row; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_normal_layout, parent, false);
			viewHolder.itemImg = (ImageView) convertView.findViewById(R.id.iv_search_img);
			viewHolder.itemTitle = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.itemSource = (TextView) convertView.findViewById(R.id.tv_source);
			viewHolder.itemDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.itemCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			viewHolder.itemShareCount = (TextView) convertView.findViewById(R.id.tv_share_count);
			viewHolder.itemLine = convertView.findViewById(R.id.item_line);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(mContent != null){
			viewHolder.itemTitle.setText(mContent.short_subject);
			viewHolder.itemTitle.setTypeface(mTypeface);
			
			viewHolder.itemSource.setText(mContent.source);
			viewHolder.itemSource.setTypeface(mTypeface);
			// When source is null or empty the nfzm string resource replaces it; the second
			// setText wins.
			if(TextUtils.isEmpty(mContent.source)){
				viewHolder.itemSource.setText(mContext.getString(R.string.nfzm));
			}
		
			// Article lists use the one-argument articleTimeLogic; other lists also pass the
			// pattern yyyy-MM-dd HH:mm:ss.
			if(isArticleList){
				viewHolder.itemDate.setText( 
						DateHelper.articleTimeLogic(mContent.modified));
			}else{
				viewHolder.itemDate.setText(DateHelper.articleTimeLogic(mContent.modified,"yyyy-MM-dd HH:mm:ss"));
			}
			viewHolder.itemDate.setTypeface(mTypeface);
			
			// A zero or negative count hides the view with GONE, so the rest of the row closes the
			// gap.
			if(mContent.comment_count <= 0){
				viewHolder.itemCommentCount.setVisibility(View.GONE);
			}else{
				viewHolder.itemCommentCount.setVisibility(View.VISIBLE);
				viewHolder.itemCommentCount.setText(Utils.getCountFormatString(mContent.comment_count));
			}
			
			if(mContent.share_count <= 0){
				viewHolder.itemShareCount.setVisibility(View.GONE);
			}else{
				viewHolder.itemShareCount.setVisibility(View.VISIBLE);
				viewHolder.itemShareCount.setText(Utils.getCountFormatString(mContent.share_count));
			}
			
			// A non-empty media URL wins; otherwise a non-empty author_avatar is shown; with
			// neither, the image view is hidden. itemImg is null if the layout lacks
			// iv_search_img, hence the check.
			String media = mContent.media;
			if(viewHolder.itemImg != null){
				if (media == null || "".equals(media)) {
					if(mContent.author_avatar != null && !"".equals(mContent.author_avatar)){
						viewHolder.itemImg.setVisibility(View.VISIBLE);
						imageLoader.displayImage(mContent.author_avatar, viewHolder.itemImg, mOptions, animateFirstListener);
					}else{
						viewHolder.itemImg.setVisibility(View.GONE);
					}
				}else {
					LogUtils.e("media", mContent.media);
					viewHolder.itemImg.setVisibility(View.VISIBLE);
					if(mContent.media.contains("@")){
						// strip the size suffix already present in the url
						media = mContent.media.substring(0, mContent.media.lastIndexOf('@'));
					}
					// The bare URL is paired with the fixed @250x167 size, whatever suffix the
					// server sent.
					media = ImageUrlUtils.getImageUrl(media, "@250x167");
					imageLoader.displayImage(media, viewHolder.itemImg, mOptions, animateFirstListener);
				}
				
			}
			
			// Both modes set every coloured view, so a recycled row always matches the current
			// mode.
			if(isNightMode){
				viewHolder.itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				viewHolder.itemDate.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				viewHolder.itemShareCount.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
				viewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
				
				viewHolder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.night_line));
			}else{
				viewHolder.itemCommentCount.setTextColor(mContext.getResources().getColor(R.color.text_aaaaaa));
				viewHolder.itemDate.setTextColor(mContext.getResources().getColor(R.color.text_aaaaaa));
				viewHolder.itemShareCount.setTextColor(mContext.getResources().getColor(R.color.text_aaaaaa));
				viewHolder.itemTitle.setTextColor(mContext.getResources().getColor(R.color.text_333333));
				
				viewHolder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
			}
		}
		return convertView;
	}
	/**
	 * Holds the row's view references so findViewById runs once per inflated row.
	 */
	static class ViewHolder  {
		ImageView itemImg;
		TextView itemTitle;//标题
		TextView itemSource; //来源
		TextView itemDate; //日期
		TextView itemCommentCount; //评论数量
		TextView itemShareCount;//分享数量
		View itemLine;
	}

}
