/*
 * Builds a vertical topic page in three stacked sections: a header with the subject title and
 * cover image, the HTML full text drawn by a LayoutEngine, and one titled article list per
 * submodule. setText(Content, List) drives the whole build. It first clears all children and
 * applies night or day background colors read from GlobalSettings. It then hands the body to
 * setText(String, List), which feeds parsed HTML and media into the single engine created in init.
 * Article rows open ArticleDetailActivity with the chosen content's id, media and link id.
 */
package com.cynerel.ireader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ArticleDetailActivity;
import com.cynerel.ireader.adapter.TopicArticleListAdaper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.layoutengine.LayoutEngine;
import com.cynerel.ireader.layoutengine.domain.LayoutEngineContent;
import com.cynerel.ireader.layoutengine.parse.Html;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.ContentMedia;
import com.cynerel.ireader.model.Submodule;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.TypefaceLoader;
import com.cynerel.ireader.util.Utils;

import java.util.List;

/**
 * 专题内容布局
 */
public class TopicContentLayout extends LinearLayout {

	private Context mContext;
	private LayoutEngine layoutEngine;
	private LayoutEngineContent layoutEngineContent;
	private Typeface mTypeface;

	public TopicContentLayout(Context context) {
		super(context);
		init(context);
	}

	public TopicContentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TopicContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Shared by all three constructors: loads the typeface from the loader cache by the name in a
	 * string resource, sets vertical stacking and prepares the engine with 20dp side and 15dp
	 * bottom margins.
	 */
	private void init(Context mContext) {
		this.mContext = mContext;

		TypefaceLoader mTFLoader = TypefaceLoader.getInstance(mContext);
		String TYPEFACE_NAME = Utils.getStringResource(mContext, R.string.msyh);
		mTypeface = (Typeface) mTFLoader.getTypefaceCache().get(TYPEFACE_NAME);

		this.setOrientation(LinearLayout.VERTICAL);

		layoutEngine = new LayoutEngine(mContext);
		LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(Utils.dip2px(mContext, 20), 0,
				Utils.dip2px(mContext, 20), Utils.dip2px(mContext, 15));
		layoutEngine.setLayoutParams(params);

		layoutEngineContent = new LayoutEngineContent();
	}

	/**
	 * Parses the HTML source into the engine's content list, attaches the media, applies the
	 * current font size and appends the engine as the next child.
	 */
	public void setText(String mSrc, List<ContentMedia> medias) {
		layoutEngineContent.setList(Html.fromHtml(mSrc));
		layoutEngineContent.setMedias(medias);
		layoutEngine.setContent(layoutEngineContent);

		updateFontSize();

		// The engine must have no parent here; the Content overload ensures this by calling
		// removeAllViews before adding anything.
		addView(layoutEngine);
	}

	/*
	 * 布局引擎更新字号
	 */
	public void updateFontSize() {
		// Invalidating this layout after the engine updates makes the new size redraw.
		layoutEngine.updateFontSize();
		invalidate();
	}

	public void changeReadMode(boolean isNightMode) {

	}

	public void setText(Content mContent, final List<Submodule> submodules) {
		// Clearing first lets this method be called again for a new topic and detaches the reused
		// engine.
		removeAllViews();

		// The mode is read once and reused for the backgrounds, every category header and every
		// list adapter.
		boolean isNightMode = GlobalSettings.getBoolean(mContext,
				"key_reader_mode");
		// 设置背景
		if (isNightMode) {
			setBackgroundColor(getResources().getColor(
					R.color.night_home_bottom_layout));
			layoutEngine.setBackgroundColor(getResources().getColor(
					R.color.night_home_bottom_layout));
		} else {
			setBackgroundColor(getResources().getColor(R.color.white));
			layoutEngine.setBackgroundColor(getResources().getColor(
					R.color.white));
		}

		// The background is set before this check, so a null content still yields an empty,
		// correctly colored layout.
		if (mContent == null) {
			return;
		}

		// 1.专题标题部分
		RelativeLayout topLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.item_topic_top, null);
		TextView title = (TextView) topLayout
				.findViewById(R.id.tv_topic_title);
		title.setText(android.text.Html.fromHtml(mContent.subject));
		ImageView topicImage = (ImageView) topLayout
				.findViewById(R.id.iv_cover);
		// The cover URL is built from the content's media field plus a fixed size suffix.
		CynerelReaderApplication.imageLoader.displayImage("http://images.media.example/medias/" + mContent.media + "@660x440", topicImage, ImageDisplayOptions.getImageOptions(R.color.white));
		LinearLayout.LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 144));
		topParams.setMargins(0, 0, 0, Utils.dip2px(mContext, 10));
		addView(topLayout, topParams);

		// 2.专题内容部分
		List<ContentMedia> medias = Converter.getContentMediaList(mContent.content_medias);
		// Without full text the engine is not added, so the lists follow the header directly.
		if (mContent.fulltext != null) {
			setText(mContent.fulltext, medias);
		}

		// 3.专题文章列表
		if (submodules != null) {
			int length = submodules.size();
			for (int i = 0; i < length; i++) {
				final Submodule submodule = submodules.get(i);
				LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_topic_list, null);
				TextView category = (TextView) layout.findViewById(R.id.tv_topic_category);

				// A submodule without a title keeps a blank 20dp strip as spacing instead of a
				// labelled header.
				if (TextUtils.isEmpty(submodule.getTitle())) {
					category.setText("");
					category.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Utils.dip2px(mContext, 20)));
					category.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					category.setText(submodule.getTitle());
				}

				// Both branches give the drawable explicit bounds from its minimum size, which
				// setCompoundDrawables needs in order to draw it.
				Drawable night;
				if (isNightMode) {
					category.setTextColor(getResources().getColor(R.color.white));
					category.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
					night = getResources().getDrawable(R.mipmap.ic_class_light);
					night.setBounds(0, 0, night.getMinimumWidth(), night.getMinimumHeight());
					category.setCompoundDrawables(night, null, null, null);
				} else {
					category.setTextColor(Color.parseColor("#494746"));
					category.setBackgroundColor(Color.parseColor("#efeee3"));
					night = getResources().getDrawable(R.mipmap.ic_class);
					night.setBounds(0, 0, night.getMinimumWidth(), night.getMinimumHeight());
					category.setCompoundDrawables(night, null, null, null);
				}

				ScrollListView scrollListView = (ScrollListView) layout.findViewById(R.id.inner_listview);
				final List<Content> contents = submodule.getContents();
				TopicArticleListAdaper adapter = new TopicArticleListAdaper(mContext, contents, isNightMode);
				scrollListView.setAdapter(adapter);
				// The listener captures this submodule's own contents, so each list opens articles
				// from its own data, and the position maps straight to a list index.
				scrollListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Content content = contents.get(position);
						Intent mIntent = new Intent(mContext, ArticleDetailActivity.class);
						mIntent.putExtra("ID", content.id);
						mIntent.putExtra("imageUrl", content.media);
						mIntent.putExtra("linkId", content.link_id);
						mContext.startActivity(mIntent);
					}
				});

				// Layout params are read after addView because the row was inflated without a
				// parent and only gets LinearLayout params once added; the first row gets no top
				// margin, and later rows get 10dp.
				addView(layout);
				if (i > 0) {
					LayoutParams params = (LayoutParams) layout.getLayoutParams();
					params.setMargins(0, Utils.dip2px(mContext, 10), 0, 0);
					layout.setLayoutParams(params);
				}

			}
		}
	}

}
