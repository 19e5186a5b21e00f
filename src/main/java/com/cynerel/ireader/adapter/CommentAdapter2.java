/*
 * Binds a list of Comment objects to reusable list rows, each showing the commenter's name in a
 * shared typeface, the comment body rendered from HTML, an optional time and an avatar loaded
 * asynchronously into a CircleImageView through Universal Image Loader. A row is inflated only
 * when no recycled view is offered. Its child views are cached in a CommentHolder stored as the
 * view's tag, so a recycled row only gets its data rebound.
 */
package com.cynerel.ireader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.model.Comment;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter2 extends BaseAdapter {

	/**
	 * Held by reference rather than copied, so a caller that changes this list must call
	 * notifyDataSetChanged to keep getCount in step with it.
	 */
	public List<Comment> mComments;
	private LayoutInflater mInflater;
	/**
	 * The holder of the row being bound; it is overwritten on every getView call and means nothing
	 * outside that call.
	 */
	private CommentHolder mViewHolder;
	private Context mContext = null;
	private Typeface mTypeface;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions;

	public CommentAdapter2(Context context, List<Comment> comments) {
		mComments = comments;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mTypeface = TypefaceLoader.getInstance(context).getTypeFace(context);
		// Built once around the default head-photo drawable and reused for every avatar request.
		mOptions = ImageDisplayOptions.getImageOptions(R.mipmap.ic_headphoto_normal);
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
		// The position doubles as the id, so an id changes whenever items are inserted or removed
		// before it.
		return Long.valueOf(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment mComment = mComments.get(position);
		if (convertView == null) {
			// Inflated with a null parent, so the root layout parameters declared in item_comment2
			// are not applied.
			convertView = mInflater.inflate(R.layout.item_comment2, null);
			mViewHolder = new CommentHolder();
			mViewHolder.itemHead = (CircleImageView) convertView.findViewById(R.id.iv_head);
			mViewHolder.itemContent = (TextView) convertView.findViewById(R.id.item_content);
			mViewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
			mViewHolder.itemTime = (TextView) convertView.findViewById(R.id.item_time);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (CommentHolder) convertView.getTag();
		}
		mViewHolder.itemName.setText(mComment.user_name);
		mViewHolder.itemName.setTypeface(mTypeface);
		// The body is parsed as HTML, so markup in comment_content is rendered as styled text.
		mViewHolder.itemContent.setText(Html.fromHtml(mComment.comment_content));

		if (mComment.comment_time != null)
			mViewHolder.itemTime.setText(mComment.comment_time);

		imageLoader.displayImage(mComment.img, mViewHolder.itemHead, mOptions);
		return convertView;
	}

	/**
	 * Holds one row's four child views, so findViewById runs only when the row is first created.
	 */
	public class CommentHolder {

		private CircleImageView itemHead;
		private TextView itemName;
		private TextView itemContent;
		private TextView itemTime;
	}

}
