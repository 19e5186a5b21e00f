/*
 * Feeds a ListView in which each row shows one or two article summaries side by side, plus an
 * optional full-width ad row. The data is a list of lists, and each inner list is one row.
 * addFirst replaces the rows, addFooter appends rows, and insertAdToList splices an ad row in at
 * index 2 and sets isHasAd, which getItemViewType reads to give position 2 the ad layout. getView
 * inflates or reuses a row view, keeps its holder in the view tag, and binds data through
 * ViewHolder.setNormalItemData or AdViewHolder.setAdImg. Taps are reported to
 * OnListItemClickListener with the item, the row position and whether the left slot was tapped.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleListTwoItemAdapter extends BaseAdapter {

	private Context mContext;
	/** 每一条item对应的是两个小item的集合 */
	private List<List<SimplifyContent>> mTwoItemContents;
	private LayoutInflater inflater;
	/**
	 * These statics are reassigned by every constructor call, so all instances share the typeface
	 * and screen size of the adapter built last.
	 */
	private static Typeface mTypeface;
	private static int SCREEN_WIDTH;
	private static int SCREEN_HEIGHT;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/** 普通item */
	public static final int NOMAL_ITEM = 0;
	/** 广告item */
	public static final int AD_ITEM = 1;
	/** 带图片item */
	public static final int IMAGE_ITEM = 2;
	
	/**
	 * True only after insertAdToList has put an ad row at index 2; addFirst clears it because the
	 * old rows, ad included, are discarded.
	 */
	private boolean isHasAd = false;
	/**
	 * Only stored and returned through isListBusy(); getView does not read it.
	 */
	private boolean isListBusy;

	private OnListItemClickListener listener;

	public ArticleListTwoItemAdapter(Context context, List<List<SimplifyContent>> contents,
			OnListItemClickListener listener) {
		this.mContext = context;
		this.mTwoItemContents = contents;
		this.listener = listener;
		mTypeface = TypefaceLoader.getInstance(mContext).getTypeFace(mContext);
		SCREEN_WIDTH = ScreenUtils.getScreenWidth(mContext);
		SCREEN_HEIGHT = ScreenUtils.getScreenHeight(mContext);
		inflater = LayoutInflater.from(context);
	}
	
	public boolean isListBusy() {
		return isListBusy;
	}


	public void setListBusy(boolean isListBusy) {
		this.isListBusy = isListBusy;
	}
	
	public List<List<SimplifyContent>> getTwoItemContents() {
		return mTwoItemContents;
	}
	/**
	 * 获取所有的内容,去除item
	 * @return
	 */
	public List<SimplifyContent> getContents() {
		List<SimplifyContent> allContents = new ArrayList<SimplifyContent>();
		// Flattens rows in order, ad rows included, e.g. [[a,b],[ad],[c]] gives [a,b,ad,c].
		for(List<SimplifyContent> cs : mTwoItemContents) {
			allContents.addAll(cs);
		}
		return allContents;
	}

	public void setTwoItemContents(List<List<SimplifyContent>> mContents) {
		this.mTwoItemContents = mContents;
	}

	/**
	 * 下拉获取文章后刷新adapter
	 * @param mContents
	 */
	public void addFirst(List<List<SimplifyContent>> mContents) {
		// Clears the existing list object in place instead of swapping the reference, so a caller
		// holding the list passed to the constructor sees the new rows too.
		mTwoItemContents.clear();
		isHasAd = false;
		mTwoItemContents.addAll(mContents);
		notifyDataSetChanged();
	}
	/**
	 * 上拉获取文章后追加到列表末尾并刷新adapter
	 * @param mContents
	 */
	public void addFooter(List<List<SimplifyContent>> mContents) {
		mTwoItemContents.addAll(mContents);
		notifyDataSetChanged();
	}
	
	/**
	 * 插入广告
	 * @param adContents
	 */
	public void insertAdToList(List<SimplifyContent> adContents) {
		// Inserts only when both lists are non-empty and more than two rows exist: with 3 rows the
		// ad becomes row 2 and the old row 2 moves to 3; with exactly 2 rows nothing is inserted
		// and isHasAd stays false.
		if(adContents.size() != 0 && mTwoItemContents.size() != 0) {
			if(mTwoItemContents.size() > 2) {
				mTwoItemContents.add(2, adContents);
				isHasAd = true;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		// A null row list is treated as empty, so the ListView shows nothing instead of failing.
		return mTwoItemContents == null ? 0 : mTwoItemContents.size();
	}

	@Override
	public List<SimplifyContent> getItem(int position) {
		return mTwoItemContents == null ? null : mTwoItemContents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// 整个list的类型总数
		return 2; 
	}

	@Override
	public int getItemViewType(int position) {
		// 广告插在第3行
		if (isHasAd && position == 2){
			return 1;
		} 
		return 0;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// Each position maps to a whole inner list, not a single article.
		final List<SimplifyContent> mContents = getItem(position);
		ViewHolder viewHolder = null;
		AdViewHolder adViewHolder = null;
		int type = getItemViewType(position);
		// The ListView only hands back a convertView of the same view type, so the tag read in the
		// else branch holds the holder class created for that type.
		if (convertView == null) {
			switch (type) {
			case 0:
				convertView = inflater.inflate(R.layout.item_image_text_layout2, parent, false);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_img_ad, parent, false);
				adViewHolder = new AdViewHolder(convertView);
				convertView.setTag(adViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 0:
				viewHolder = (ViewHolder) convertView.getTag();
				break;
			case 1:
				adViewHolder = (AdViewHolder) convertView.getTag();
				break;
			default:
				break;
			}
		}
		// An empty inner list skips binding, so a recycled view keeps whatever it showed before.
		if (mContents.size() > 0) {
			switch (type) {
			case NOMAL_ITEM:
				viewHolder.setNormalItemData(mContents, position);
				break;
			case AD_ITEM:
				adViewHolder.setAdImg(mContents.get(0), position);
				break;
			default:
				break;
			}
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout listItemLayout;
		RelativeLayout itemLeftLayout;
		ImageView itemImgLeft;
		ImageView itemGridientLeft;
		ImageView itemMediaTypeLeft;
		TextView itemTitleLeft;
		TextView itemSourceLeft;
		TextView itemDateLeft;
		RelativeLayout itemRightLayout;
		ImageView itemImgRight;
		ImageView itemMediaTypeRight;
		ImageView itemGridientRight;
		TextView itemTitleRight;
		TextView itemSourceRight;
		TextView itemDateRight;
		RelativeLayout itemLeftContent;
		TextView itemCommentNumLeft;
		TextView itemShareNumLeft;
		TextView itemCommentNumRight;
		TextView itemShareNumRight;

		public ViewHolder(View convertView) {
			listItemLayout = (LinearLayout) convertView.findViewById(R.id.list_item);
			itemLeftLayout = (RelativeLayout) convertView.findViewById(R.id.item_left_layout);
			itemLeftContent = (RelativeLayout) convertView.findViewById(R.id.rl_content_left);
			itemRightLayout = (RelativeLayout) convertView.findViewById(R.id.item_right_layout);

			itemGridientLeft = (ImageView) convertView.findViewById(R.id.item_gridient_left);
			itemMediaTypeLeft = (ImageView) convertView.findViewById(R.id.item_media_type_left);
			itemImgLeft = (ImageView) convertView.findViewById(R.id.iv_image_left);
			itemTitleLeft = (TextView) convertView.findViewById(R.id.tv_title_left);
			itemSourceLeft = (TextView) convertView.findViewById(R.id.tv_source_left);
			itemDateLeft = (TextView) convertView.findViewById(R.id.tv_date_left);
			itemCommentNumLeft = (TextView) convertView.findViewById(R.id.tv_comment_count_left);
			itemShareNumLeft = (TextView) convertView.findViewById(R.id.tv_share_count_left);

			itemImgRight = (ImageView) convertView.findViewById(R.id.iv_image_right);
			itemMediaTypeRight = (ImageView) convertView.findViewById(R.id.item_media_type_right);
			itemGridientRight = (ImageView) convertView.findViewById(R.id.item_gridient_right);
			itemTitleRight = (TextView) convertView.findViewById(R.id.tv_title_right);
			itemSourceRight = (TextView) convertView.findViewById(R.id.tv_source_right);
			itemDateRight = (TextView) convertView.findViewById(R.id.tv_date_right);
			itemCommentNumRight = (TextView) convertView.findViewById(R.id.tv_comment_count_right);
			itemShareNumRight = (TextView) convertView.findViewById(R.id.tv_share_count_right);
		}

		public void setNormalItemData(List<SimplifyContent> mContents,  final int position) {
			
			SimplifyContent leftItemContent;
			SimplifyContent rightItemContent = null;
			// The right slot is filled only when the row has exactly two items; a row of one, or
			// of more than two, shows only its first item.
			if(mContents.size() == 2) {
				leftItemContent = mContents.get(0);
				rightItemContent = mContents.get(1);
			} else {
				leftItemContent = mContents.get(0);
			}
			if(leftItemContent != null) {
				itemTitleLeft.setText(leftItemContent.short_subject);
				itemTitleLeft.setTypeface(mTypeface);
				itemSourceLeft.setText(leftItemContent.source);
				// An empty or null source falls back to the string resource R.string.nfzm.
				if(TextUtils.isEmpty(leftItemContent.source)) {
					itemSourceLeft.setText(mContext.getString(R.string.nfzm));
				}
				itemSourceLeft.setTypeface(mTypeface);
				itemDateLeft.setText(DateHelper.articleTimeLogic(leftItemContent.modified));
				itemDateLeft.setTypeface(mTypeface);
				// Zero or negative counts hide their view with INVISIBLE rather than GONE, so the
				// row layout keeps its spacing.
				if (leftItemContent.comment_count  <= 0) {
					itemCommentNumLeft.setVisibility(View.INVISIBLE);
				} else {
					itemCommentNumLeft.setVisibility(View.VISIBLE);
				}
				if(leftItemContent.share_count  <= 0) {
					itemShareNumLeft.setVisibility(View.INVISIBLE);
				}else
				{
					itemShareNumLeft.setVisibility(View.VISIBLE);
				}
				itemCommentNumLeft.setText(Utils.getCountFormatString(leftItemContent.comment_count));
				itemShareNumLeft.setText(Utils.getCountFormatString(leftItemContent.share_count));
				final String leftMedia = leftItemContent.media;
				// The tag is set to the same value it is then compared with, so the branch below
				// always runs; a non-empty media URL is loaded with the "@543x362" suffix added by
				// ImageUrlUtils, otherwise the empty-URI placeholder is shown.
				itemImgLeft.setTag(leftMedia);
				if (TextUtils.equals((String) itemImgLeft.getTag(), leftMedia)) {
					if(leftMedia != null && !"".equals(leftMedia)) {
						imageLoader.displayImage(ImageUrlUtils.getImageUrl(leftItemContent.media , "@543x362"), itemImgLeft, ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2), new AnimateFirstDisplayListener());
					}else {
						itemImgLeft.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2).getImageForEmptyUri(mContext.getResources()));
					}
				}
				// content_type must be a decimal string; a null or non-numeric value makes
				// Integer.parseInt throw NumberFormatException while the row is bound.
				int mediaTypeLeft = Integer.parseInt(leftItemContent.content_type);
				LogUtils.e("content_type_left", mediaTypeLeft+"");
				itemMediaTypeLeft.setTag(leftItemContent);
				// Resets the icon to the photo image before the switch, because a recycled view
				// may still show the play icon from another article.
				itemMediaTypeLeft.setImageResource(R.mipmap.ic_vision_photo);
				if (itemMediaTypeLeft.getTag() != null) {
					if (itemMediaTypeLeft.getTag().equals(leftItemContent)) {
						// Type 0 shows the icon only for the "bigpicture" template and hides it
						// for "default"; any other template leaves the recycled visibility as it
						// was. Type 1 shows the photo icon, types 2 and 3 the play icon, and
						// anything else hides it.
						switch (mediaTypeLeft) {
						case 0:
							if("bigpicture".equals(leftItemContent.template)){
								itemMediaTypeLeft.setVisibility(View.VISIBLE);
							}else if ("default".equals(leftItemContent.template)){
								itemMediaTypeLeft.setVisibility(View.INVISIBLE);
							}
							break;
						case 1:
							itemMediaTypeLeft.setVisibility(View.VISIBLE);
							itemMediaTypeLeft.setImageResource(R.mipmap.ic_vision_photo);
							break;
						case 2:
							itemMediaTypeLeft.setVisibility(View.VISIBLE);
							itemMediaTypeLeft.setImageResource(R.mipmap.ic_vision_play);
							break;
						case 3:
							itemMediaTypeLeft.setVisibility(View.VISIBLE);
							itemMediaTypeLeft.setImageResource(R.mipmap.ic_vision_play);
							break;
						default:
							itemMediaTypeLeft.setVisibility(View.INVISIBLE);
							break;
						}
					}
				}
			}
			if(rightItemContent != null) {
				
				// Re-enables the right slot, because a recycled view may have been hidden by the
				// single-item branch below.
				itemRightLayout.setVisibility(View.VISIBLE);
				itemRightLayout.setClickable(true);
				itemRightLayout.setEnabled(true);
				if (itemRightLayout.getVisibility() == View.VISIBLE) {
					itemTitleRight.setText(rightItemContent.short_subject);
					itemTitleRight.setTypeface(mTypeface);
					itemSourceRight.setText(rightItemContent.source);
					itemSourceRight.setTypeface(mTypeface);
					if(TextUtils.isEmpty(rightItemContent.source)) {
						itemSourceRight.setText(mContext.getString(R.string.nfzm));
					}
					itemDateRight.setText(DateHelper.articleTimeLogic(rightItemContent.modified));
					itemDateRight.setTypeface(mTypeface);
					if (rightItemContent.comment_count  <= 0) {
						itemCommentNumRight.setVisibility(View.INVISIBLE);
					} else {
						itemCommentNumRight.setVisibility(View.VISIBLE);
					}
					if(rightItemContent.share_count  <= 0) {
						itemShareNumRight.setVisibility(View.INVISIBLE);
					}else {
						itemShareNumRight.setVisibility(View.VISIBLE);
					}
					itemCommentNumRight.setText(Utils.getCountFormatString(rightItemContent.comment_count));
					itemShareNumRight.setText(Utils.getCountFormatString(rightItemContent.share_count));
					String rightMedia = rightItemContent.media;
					itemImgRight.setTag(rightMedia);
					if (TextUtils.equals((String) itemImgRight.getTag(), rightMedia)) {
						if(rightMedia != null && !"".equals(rightMedia)) {
							imageLoader.displayImage(ImageUrlUtils.getImageUrl(rightItemContent.media , "@543x362"), itemImgRight, ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2), new AnimateFirstDisplayListener());
						}else {
							itemImgRight.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2).getImageForEmptyUri(mContext.getResources()));
						}
					}
				}
				int mediaTypeRight = Integer.parseInt(rightItemContent.content_type);
				LogUtils.e("content_type_right", mediaTypeRight+"");
				itemMediaTypeRight.setTag(rightItemContent);
				itemMediaTypeRight.setImageResource(R.mipmap.ic_vision_photo);
				if (itemMediaTypeRight.getTag() != null) {
					if (itemMediaTypeRight.getTag().equals(rightItemContent)) {
						// Same mapping as the left side, plus type 4, which replaces the source
						// text and leaves the icon's image and visibility untouched.
						switch (mediaTypeRight) {
						case 0:
							if ("bigpicture".equals(rightItemContent.template)) {
								itemMediaTypeRight.setVisibility(View.VISIBLE);
							} else {
								if ("default".equals(rightItemContent.template)) {
									itemMediaTypeRight.setVisibility(View.INVISIBLE);
								}
							}
							break;
						case 1:
							itemMediaTypeRight.setVisibility(View.VISIBLE);
							itemMediaTypeRight.setImageResource(R.mipmap.ic_vision_photo);
							break;
						case 2:
							itemMediaTypeRight.setVisibility(View.VISIBLE);
							itemMediaTypeRight.setImageResource(R.mipmap.ic_vision_play);
							break;
						case 3:
							itemMediaTypeRight.setVisibility(View.VISIBLE);
							itemMediaTypeRight.setImageResource(R.mipmap.ic_vision_play);
							break;
						case 4:
							itemSourceRight.setText("\u4e13\u9898");
							break;
						default:
							itemMediaTypeRight.setVisibility(View.INVISIBLE);
							break;
						}
					}
				}
			} else {
				// With no right item, the slot is hidden and its image reset to the placeholder so
				// a recycled view does not keep the previous article's picture.
				itemRightLayout.setVisibility(View.INVISIBLE);
				itemRightLayout.setClickable(false);
				itemRightLayout.setEnabled(false);
				itemImgRight.setImageDrawable(ImageDisplayOptions.getImageOptions(R.mipmap.pic_unload_2).getImageForEmptyUri(mContext.getResources()));
			}
			// Listeners are re-registered on every bind so that a recycled view reports the
			// article and position it currently shows, not the ones from its earlier use.
			final SimplifyContent clickLeftItem = leftItemContent;
			 itemLeftLayout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 listener.onItemClick(clickLeftItem ,position,true);
				 }
			 });
			final SimplifyContent clickRightItem = rightItemContent;
			itemRightLayout.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // clickRightItem is null for single-item rows; the slot was disabled above
					 // for that case.
					 listener.onItemClick(clickRightItem ,position,false);
				 }
			 });
		}
	}

	/**
	 * 广告viewHolder
	 */
	class AdViewHolder {

		ImageView adImage;

		public AdViewHolder(View convertView) {
			adImage = (ImageView) convertView.findViewById(R.id.iv_ad);
		}

		public void setAdImg(final SimplifyContent adContent, final int position) {
			// The ad image uses the raw media URL without the size suffix added for articles, and
			// its placeholder is pic_unload_1.
			imageLoader.displayImage(adContent.media, adImage, ImageDisplayOptions.getImageOptions(R.drawable.pic_unload_1));
			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ad taps always report isLeft as false.
					listener.onItemClick(adContent ,position,false);
				}
			});
		}
	}

	/**
	 * item宽度为（SCREEN_WIDTH - 52）/ 2，高度按屏幕高度等比计算
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	private LinearLayout.LayoutParams getItemLayoutParams(int width, int height) {
		// Width is the screen width minus 52, halved; height scales the given value from a
		// 1280-pixel-tall base. Example: a 1080x1920 screen and height 362 give width (1080-52)/2
		// = 514 and height 1920*362/1280 = 543. Multiplication comes before division so integer
		// truncation happens only once.
		LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams( (SCREEN_WIDTH -52) / 2, SCREEN_HEIGHT * height / 1280);
		return leftlayoutParams;
	}

	private LinearLayout.LayoutParams getItemAdLayoutParams() {
		// Full width, with 446 scaled from the 1280 base; on a 1920-pixel-tall screen this is
		// 1920*446/1280 = 669.
		LinearLayout.LayoutParams leftlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, SCREEN_HEIGHT * 446 / 1280);
		return leftlayoutParams;
	}



	/**
	 * item 点击接口
	 */
	public interface OnListItemClickListener {
		/**
		 * mContents is the single tapped article or ad, position is the row index in the adapter,
		 * and isLeft is true only for the left slot of a normal row.
		 */
		void onItemClick(SimplifyContent mContents, int position ,boolean isLeft);

	}
}
