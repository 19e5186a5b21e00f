/*
 * Renders a comment list in which each Comment's type marks a section start: 1 begins the hot
 * section, 2 begins the latest section, and 0 shows no header. addReviewedComment and
 * addRewardComment can give the type 2 marker to the comment they insert, taking it from the old
 * holder. getView binds the name, time, avatar, like state, an optional quoted parent and
 * truncated text. The expand flags are stored on the Comment objects themselves, so they survive
 * row recycling. Clicks are passed out through CommentClickListener and PraiseClickListener, and
 * either may be left unset.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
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
import com.cynerel.ireader.model.Comment;
import com.cynerel.ireader.util.DateHelper;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter  {
	private Context mContext = null;
	/**
	 * Public and shared with the caller; the helper methods below change it in place.
	 */
	public List<Comment> mComments = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned on every getView call, so it only refers to the row being bound during that call.
	 */
	private CommentHolder mViewHolder = null;
	private LayoutInflater mInflater = null;
	private boolean isNightMode;//是否是夜间模式
	private Typeface mTypeface;
	
	private DisplayImageOptions mOptions;
	
	public void changeReadMode(boolean isNight){
		this.isNightMode = isNight;
		notifyDataSetChanged();
	}
	
	public CommentAdapter(Context mContext, List<Comment> mComments) {
		super();
		this.mComments = mComments;
		this.mContext = mContext;
		mInflater = LayoutInflater.from(this.mContext);
		mTypeface = TypefaceLoader.getInstance(mContext).getTypeFace(mContext);
		mOptions = ImageDisplayOptions.getImageOptions(R.mipmap.ic_headphoto_normal);
	}
	/**
	 * Counts from the first type 1 item up to and including the first type 2 item. For example,
	 * types 1,0,0,2,0 give 4. A type 2 item reached before any type 1 gives 0.
	 */
	public int getHotcount() {
		boolean haveHot = false;
		int hotcount = 0;
		for (Comment c : mComments) {
			if (c.type == 1) {
				haveHot = true;
			}
			if (haveHot) 
				hotcount++;

			if (c.type == 2)
				break;
		}	
		return hotcount;
	}
	
	/**
	 * The scan stops at the first type 2 item, clears its marker and does not count it. Types
	 * 1,0,0,2,0 give 3, so the new comment lands at index 3 as the new latest header. With no hot
	 * items it goes to index 0. With no type 2 item at all it is appended.
	 */
	public void addReviewedComment(Comment comment) {
		boolean haveHot = false;
		int hotcount = 0;
		for (Comment c : mComments) {
			if (c.type == 1) {
				haveHot = true;
			}
			if (c.type == 2) {
				c.type = 0;
				break;
			}
			if (haveHot) 
				hotcount++;
		}	
		comment.type = 2;
		mComments.add(hotcount, comment);
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles isDigg and moves ding_count by one: "5" with isDigg 0 becomes "6" with isDigg 1. Any
	 * non-zero isDigg counts as liked. ding_count must parse as an integer.
	 */
	public void addOrSubPraise(int position){
		Comment comment = mComments.get(position);
		if (comment.isDigg == 0) {
			mComments.get(position).isDigg = 1;
			mComments.get(position).ding_count = ""
					+ (Integer.parseInt(comment.ding_count) + 1);
		} else {
			mComments.get(position).isDigg = 0;
			mComments.get(position).ding_count = ""
					+ (Integer.parseInt(comment.ding_count) - 1);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Read directly from the list, so the position must be within its bounds.
		final Comment mComment = mComments.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_comment,null);
			mViewHolder = new CommentHolder();
			mViewHolder.shang = (ImageView) convertView.findViewById(R.id.shang);
			mViewHolder.layoutPraiseAll = (LinearLayout) convertView.findViewById(R.id.layout_praise_all);
			mViewHolder.layoutTitle = (LinearLayout) convertView.findViewById(R.id.comment_type_title);
			mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_type_title);
			mViewHolder.itemHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
			mViewHolder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
			mViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			mViewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			mViewHolder.itemSelfShowAll = (RelativeLayout) convertView.findViewById(R.id.layout_self_showall);
			mViewHolder.otherItemContent = (TextView) convertView.findViewById(R.id.other_item_content);
			mViewHolder.otherCommentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_other_comment_content);
			mViewHolder.itemOtherShowAll = (RelativeLayout) convertView.findViewById(R.id.layout_other_showall);
			mViewHolder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
			mViewHolder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
			mViewHolder.layoutPraise = (RelativeLayout) convertView.findViewById(R.id.layout_praise);
			mViewHolder.itemLine = convertView.findViewById(R.id.item_line);
			convertView.setTag(mViewHolder);
		}else {
			mViewHolder = (CommentHolder) convertView.getTag();
		}
		//设置自定义字体
		mViewHolder.itemName.setText(mComment.user_name);
		mViewHolder.itemName.setTypeface(mTypeface);
		// The fallback name overrides the empty text set just above.
		if(TextUtils.isEmpty(mComment.user_name)){
			mViewHolder.itemName.setText("南周用户");
		}
		if (mComment.comment_date != null)
			mViewHolder.itemTime.setText(DateHelper.timeLogic(mComment.comment_date));
		imageLoader.displayImage(mComment.user_avatar, mViewHolder.itemHead, mOptions);
		// Reward entries show the shang icon instead of the like block. Other entries show the
		// count, hidden at zero, and an icon chosen by isDigg and night mode.
		if (mComment.isReward) {
			mViewHolder.layoutPraiseAll.setVisibility(View.GONE);
			mViewHolder.shang.setVisibility(View.VISIBLE);
		}else {
			mViewHolder.layoutPraiseAll.setVisibility(View.VISIBLE);
			mViewHolder.shang.setVisibility(View.GONE);
			if (Integer.parseInt(mComment.ding_count) == 0) {
				mViewHolder.tvPraise.setVisibility(View.GONE);
				mViewHolder.tvPraise.setText(mComment.ding_count);
			}else {
				mViewHolder.tvPraise.setVisibility(View.VISIBLE);
				mViewHolder.tvPraise.setText(mComment.ding_count);
			}
			if (mComment.isDigg == 0) {
				if(isNightMode){
					mViewHolder.ivPraise.setImageResource(R.mipmap.ic_comment_like_night);
				}else{
					mViewHolder.ivPraise.setImageResource(R.mipmap.ic_commen_like_normal);
				}
			}else {
				mViewHolder.ivPraise.setImageResource(R.mipmap.ic_comment_like_on);
			}	
		}

		
		// Any non-zero type shows the header, and only 1 gets the hot label, so 2 or any other
		// value shows the latest label.
		if (mComment.type == 0) {
			mViewHolder.layoutTitle.setVisibility(View.GONE);
		}else {
			mViewHolder.layoutTitle.setVisibility(View.VISIBLE);
			if (mComment.type == 1) 
				mViewHolder.tvTitle.setText("热门评论");
			else 
				mViewHolder.tvTitle.setText("最新评论");
		}

		// The listener is rebuilt on each bind to capture this row's comment and position. The
		// adapter does not change the like itself; the listener can call addOrSubPraise.
		mViewHolder.layoutPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(praiseClickListener != null)
					praiseClickListener.praiseClick(mComment.id,position);
			}
		});

		
		// Html.fromHtml turns the stored HTML into plain text for the length check and display.
		String content = new StringBuffer(Html.fromHtml(mComment.comment_content)).toString();
		// The text is cut only while selfShowAllLayout is true. A 200-character comment with the
		// flag true shows 150 characters plus "..." and the expand bar. Tapping the bar clears the
		// flag, so all 200 show and the comment never collapses again. Short text also clears the
		// flag.
		if (content.length() > 150 && mComment.selfShowAllLayout) {
			mViewHolder.itemContent.setText(content.substring(0, 150) + "...");
			mComment.selfShowAllLayout = true;
		}else {
			mViewHolder.itemContent.setText(content);
			mComment.selfShowAllLayout = false;
		}
		
		if (mComment.selfShowAllLayout) 
			mViewHolder.itemSelfShowAll.setVisibility(View.VISIBLE);
		else 
			mViewHolder.itemSelfShowAll.setVisibility(View.GONE);
	
		// Expanding changes only the Comment's flag and redraws; the next bind takes the else
		// branch.
		mViewHolder.itemSelfShowAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mComment.selfShowAllLayout = false;
				notifyDataSetChanged();
			}
		});
		
		// Tapping the text of a reward entry does nothing; other entries report their id, user
		// name and raw HTML content.
		mViewHolder.itemContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (commentClickListener != null && !mComment.isReward){
					commentClickListener.commentClick(v,mComment.id,mComment.user_name,
							mComment.comment_content);
				}
			}
		});
		

		// A parent_id equal to "0" means there is no quoted parent. Any other value, including
		// null, shows the quote block, which needs parent_comment to be set.
		if (!"0".equals(mComment.parent_id)) {
			mViewHolder.otherCommentLayout.setVisibility(View.VISIBLE);
			
			String user = mComment.parent_comment.user;
			if(TextUtils.isEmpty(user)){
				user = "南周用户";
			}
			String userContent = mComment.parent_comment.comment_content;
			
			// Works like the main text, but cuts the raw parent content at 50 characters before it
			// is wrapped in HTML.
			if (userContent != null && userContent.length() > 50 && mComment.otherShowAllLayout) {
		
				mComment.otherShowAllLayout = true; 
				userContent = userContent.substring(0, 50) + "...";
			}else {
				mComment.otherShowAllLayout = false;
			}
			
			//[评论者]:评论的内容
			StringBuffer sb = new StringBuffer();
			// The name and the content go into two font tags with different colours, and
			// Html.fromHtml below renders them.
			sb.append("<font color='#bbbbbb'>")
			  .append(user)
			  .append(":")
			  .append("</font>")
			  .append("<font color='#737373'>")
			  .append(userContent)
			  .append("</font>");
			String otherComment = sb.toString();
			mViewHolder.otherItemContent.setText(Html.fromHtml(otherComment));
			
			if (mComment.otherShowAllLayout) 
				mViewHolder.itemOtherShowAll.setVisibility(View.VISIBLE);
			else 
				mViewHolder.itemOtherShowAll.setVisibility(View.GONE);
			
			mViewHolder.itemOtherShowAll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mComment.otherShowAllLayout = false;
					notifyDataSetChanged();
				}
			});
			
			// Tapping the quote reports the parent's id, user and content, so the reply goes to
			// the parent comment.
			mViewHolder.otherItemContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commentClickListener != null) {
						commentClickListener.commentClick(v, mComment.parent_id,
								mComment.parent_comment.user, mComment.parent_comment.comment_content);
					}
				}
			});
		} else {
			// Hiding the block keeps a recycled row from showing another comment's quote.
			mViewHolder.otherCommentLayout.setVisibility(View.GONE);
		}
		
		// Each coloured view is set in both modes, so recycled rows follow the current mode.
		if(isNightMode){
			mViewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
			mViewHolder.itemTime.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
			mViewHolder.tvPraise.setTextColor(mContext.getResources().getColor(R.color.night_list_timesharecomment));
			mViewHolder.itemContent.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title));
			mViewHolder.otherItemContent.setTextColor(mContext.getResources().getColor(R.color.night_list_article_title_read));

			
			mViewHolder.otherCommentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.night_layout_bg));
			
			mViewHolder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.color_5a5a5a));

		}else{
			mViewHolder.itemName.setTextColor(mContext.getResources().getColor(R.color.text_5c5c5c));
			mViewHolder.itemTime.setTextColor(mContext.getResources().getColor(R.color.text_aaaaaa));
			mViewHolder.tvPraise.setTextColor(mContext.getResources().getColor(R.color.text_5c5c5c));
			mViewHolder.itemContent.setTextColor(mContext.getResources().getColor(R.color.text_333333));
			mViewHolder.otherItemContent.setTextColor(mContext.getResources().getColor(R.color.text_333333));
			mViewHolder.otherCommentLayout.setBackgroundColor(mContext.getResources().getColor(R.color.color_f5f5f5));
			mViewHolder.itemLine.setBackgroundColor(mContext.getResources().getColor(R.color.line));
		}
		return convertView;
	}
	
	/**
	 * One instance per inflated row, stored in its tag; the fields are private, so only this
	 * adapter reaches them.
	 */
	public class CommentHolder  {
		private CircleImageView itemHead;
		private TextView itemName;
		private TextView itemTime;
		private TextView itemContent;
		private TextView otherItemContent;
		private TextView tvPraise;
		private TextView tvTitle;
		private RelativeLayout otherCommentLayout;
		private RelativeLayout itemSelfShowAll;
		private RelativeLayout itemOtherShowAll;
		private RelativeLayout layoutPraise;
		private LinearLayout layoutTitle;
		private LinearLayout layoutPraiseAll;
		private ImageView shang;
		private ImageView ivPraise;
		private View itemLine;
	}
	
	/**
	 * Matches are collected first and then removed together, so the list is not changed during the
	 * index scan. removeAll matches by equals, and the view is not notified here.
	 */
	public void deleteAllRewardComments()
	{
		List<Comment> delete = new ArrayList<Comment>();
		for (int i = 0;i < mComments.size();i++)
		{
			Comment comment = mComments.get(i);
			if (comment.isReward)
				delete.add(comment);
		}
		mComments.removeAll(delete);
	}
	
	/**
	 * 日期添加打赏
	 * @param reward
	 */
	public void addRewardComment(Comment reward)
	{
		// An empty list makes the reward the sole item and the latest header. Otherwise the reward
		// goes in before the first isNew comment whose comment_date is not later than its own, and
		// takes type 2 if that comment held it. With no such comment it is appended, and becomes
		// type 2 only when the last item is not new. Dates must parse as long values, and the
		// caller must notify the view.
		if (mComments.size() == 0)
		{
			reward.type = 2;
			mComments.add(reward);
		}else {
			for (int i = 0;i < mComments.size();i++)
			{
				if(mComments.get(i).isNew)
				{
					if (Long.parseLong(reward.comment_date) >= Long.parseLong(mComments.get(i).comment_date))
					{
						if (mComments.get(i).type == 2)
						{
							mComments.get(i).type = 0;
							reward.type = 2;
						}
						mComments.add(i, reward);
						break;
					}
				}
				if (i == mComments.size() - 1) {
					if (!mComments.get(i).isNew) {
						reward.type = 2;
					}
					mComments.add(reward);
					break;
				}
			}
		}
	}
	
	/**
	 * Receives the tapped view and raw strings taken from the comment or from its parent_comment.
	 */
	public interface CommentClickListener{
		void commentClick(View view,String id,String name,String content);
	}
	
	private CommentClickListener commentClickListener;
	public void setCommentClickListener(CommentClickListener commentClickListener) {
		this.commentClickListener = commentClickListener;
	}
	
	public interface PraiseClickListener{
		void praiseClick(String id,int position);
	}
	/**
	 * Unset by default; the praise click handler checks for null before calling it.
	 */
	private PraiseClickListener praiseClickListener;
	public void setPraiseClickListener(PraiseClickListener praiseClickListener) {
		this.praiseClickListener = praiseClickListener;
	}
}
