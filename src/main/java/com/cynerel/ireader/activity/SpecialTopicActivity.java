/*
 * Shows one special-topic article. It looks the article up in the local database by the id passed
 * in the intent, renders it at once when full text is cached, and fetches it from the server when
 * nothing is cached or the network is up. Server replies reach the inner GetFetchContent handler,
 * which parses the XML, replaces mContent and mLinkId, updates the comment and share counts, and
 * renders again. Each request sends the public salt stored in settings, and that salt is fetched
 * first when it is empty. The activity registers on EventBus, so the ReadMode event it posts when
 * toggling night mode comes back to restyle the bar and render again.
 */
package com.cynerel.ireader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.HaveRead;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.ShareDomain;
import com.cynerel.ireader.model.Submodule;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ShareUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.LoadingView;
import com.cynerel.ireader.view.SelectShareWindow;
import com.cynerel.ireader.view.TopicContentLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.apache.http.Header;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class SpecialTopicActivity extends BaseActivity implements View.OnClickListener {
	private TextView mCommentCountText;
	private TextView mShareCountText;

	private ScrollView scrollView;
	/**
	 * Article id from the intent extra "ID"; it is 0 when the extra is absent.
	 */
	private int mContentId;
	private TopicContentLayout contentLayout;
	private Content mContent;
	/**
	 * Submodule list handed to contentLayout together with mContent. It is taken from the cached
	 * XML first, then from the server's item element.
	 */
	private List<Submodule> mSubmodules;
	/**
	 * Starts as the intent's "linkId" extra and is overwritten by link_id from each parsed server
	 * response. The share buttons in onClick send this value.
	 */
	private String mLinkId;
	private SelectShareWindow shareWindow;
	private LinearLayout noDataTipLayout;
	private TextView tvTip;
	private LoadingView loadingView;
	private String mCatID;

	/**
	 * Mirrors the "key_reader_mode" preference; switchReadMode flips both together.
	 */
	private boolean isNightMode;
	private String mImageUrl;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in setActivityContentView, so ReadMode events stop reaching
		// a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_special_topic);
		setTitleBarGone();
		// Registration is needed for onEventMainThread to receive the ReadMode event that
		// switchReadMode posts.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initViews() {
		scrollView = (ScrollView) findViewById(R.id.topic_scrollview);
		contentLayout = (TopicContentLayout) findViewById(R.id.content_layout);

		mCommentCountText = (TextView) getView(R.id.tv_comment_num);
		mShareCountText = (TextView) getView(R.id.tv_share_num);
		noDataTipLayout = (LinearLayout) getView(R.id.no_data_layout);
		noDataTipLayout.setVisibility(View.GONE);
		tvTip = (TextView) getView(R.id.tv_no_data_tip);
		loadingView = (LoadingView) getView(R.id.loading_view);
		// The loading view stays up until setContent hides it 500 ms after rendering, or a failure
		// path hides it.
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoadingAnim(this);
		scrollView.fullScroll(ScrollView.FOCUS_UP);
	}

	@Override
	protected void initData() {
		// The views found in initViews must already exist, because downloadContent and
		// changeReadMode write to them.
		mContentId = getIntent().getIntExtra("ID", 0);
		mImageUrl = getIntent().getStringExtra("imageUrl");
		mLinkId = getIntent().getStringExtra("linkId");
		mCatID = getIntent().getStringExtra("catid");
		downloadContent(mContentId);
		isNightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		changeReadMode(isNightMode);
	}

	/**
	 * Cache-first load. A cached article with non-empty fulltext is shown immediately and
	 * refreshed in the background only when the network is available. A missing or empty one goes
	 * straight to the server, and the loading view stays until the reply.
	 */
	public void downloadContent(int mContentId) {
		mContent = ContentHelper.getContentFromDatabaseById(mContentId, getHelper());

		if (mContent == null || mContent.fulltext == null
				|| "".equals(mContent.fulltext)) {
			fetchArticleContentData(mContentId);
		} else {
			mSubmodules = Converter.getSubmodulesFromParseXml(mContent.submodules);
			// The count label is shown only for a non-empty value other than "0"; otherwise it
			// keeps its layout visibility.
			if (!TextUtils.isEmpty(mContent.comment_count) && !"0".equals(mContent.comment_count)) {
				mCommentCountText.setVisibility(View.VISIBLE);
				mCommentCountText.setText(Utils.getArticleCountFormatString(Integer.valueOf(mContent.comment_count)));
			} 
			if (!TextUtils.isEmpty(mContent.share_count) && !"0".equals(mContent.share_count)) {
				mShareCountText.setVisibility(View.VISIBLE);
				mShareCountText.setText(Utils.getArticleCountFormatString(Integer.valueOf(mContent.share_count)));
			}
			setContent();
			if (NetworkUtils.isNetworkAvailable(this)) {
				fetchArticleContentData(mContentId);
			} 
		}
	}

	/**
	 * The parameter shadows the field of the same name, so the id passed in is the one requested.
	 */
	private void fetchArticleContentData(int mContentId) {
		// get salt
		String hash = GlobalSettings.getPublicSalt(this);
		// An empty stored salt means the salt is fetched first and the article is requested with
		// the returned hash. If the salt request fails, the loading view is hidden, and the "try
		// again" tip shows when nothing was cached.
		if ("".equals(hash)) {
			HttpRequestHelper.getInstance(this).getPublicSaltAsync(this,
					new GetPublicSaltAsync(this, new GetPublicSaltAsync.GetPublicSaltCallBack() {

						@Override
						public void onFailure(Throwable throwable, String result) {
							ToastUtils.showShort(SpecialTopicActivity.this,
									R.string.tip_network_not_avaliable);
							if (mContent == null) {
								noDataTipLayout.setVisibility(View.VISIBLE);
								tvTip.setText(R.string.tip_network_error_try_again);
							}
							loadingView.setVisibility(View.GONE);
						}

						@Override
						public void onComplete(String hash) {
							HttpRequestHelper.getInstance(
									SpecialTopicActivity.this)
									.getContentByIdAsync(SpecialTopicActivity.this,
											String.valueOf(mContentId), hash,
											new GetFetchContent());
						}
					}));
		} else {
			HttpRequestHelper.getInstance(this).getContentByIdAsync(this,
					String.valueOf(mContentId), hash, new GetFetchContent());
		}
	}

	public void setShareContent() {
		if (mContent != null) {
			// The share thumbnail is read from the image loader's own cache directory. The file
			// name is the decimal hashCode of the 543x362 image URL: a URL whose hashCode is
			// -12345 is read from the file named "-12345".
			Bitmap bitmap = BitmapFactory.decodeFile(StorageUtils.getOwnCacheDirectory(SpecialTopicActivity.this, "/CynerelCach").getAbsolutePath() + "/"	+ String.valueOf(ImageUrlUtils.getImageUrl(mContent.media, "@543x362").hashCode()));
			// When that cached file is missing or cannot be decoded, the launcher icon bitmap is
			// shared instead.
			if (bitmap == null) {
				BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.ic_launcher);
				bitmap = drawable.getBitmap();
			}
			ShareDomain shareDomain = new ShareDomain();
			shareDomain.setShareTitle(mContent.short_subject);
			shareDomain.setShareContent(mContent.introtext);
			if (!TextUtils.isEmpty(mImageUrl)) {
				// The image URL prefixes the intent's "imageUrl" extra with a fixed media path. It
				// is an empty string when the extra was absent.
				shareDomain.setImgUrl("http://images.reader.example/medias/" + mImageUrl);
			} else {
				shareDomain.setImgUrl("");
			}
			shareDomain.setBitmap(bitmap);
			shareDomain.setTargetUrl(mContent.url);
			ShareUtils.setShareContent(this, shareDomain);
		}
	}

	/**
	 * Gives feedback only while the stored read-article counter is below 3 and the user is logged
	 * in. At counts 0, 1 and 2 it shows the toast and sets "key_refresh_point"; at 3 or more it
	 * does nothing. The counter itself is not changed here.
	 */
	private void readArticleAddPoint() {
		if (GlobalSettings.getInteger(this, "key_read_article_point") < 3 &&
				GlobalSettings.getLoginStatus(this)) {
			ToastUtils.makePumpkinToast("阅读文章南瓜", "+1", this);
			GlobalSettings.putBoolean(this, "key_refresh_point", true);
		}
	}

	/**
	 * Reads the share count from the response's item element. Unlike the cached path in
	 * downloadContent, it hides the label when the count is empty or "0".
	 */
	public void setShareCount(Element rootElt) {
		String shareCount = Converter.getShareNum(rootElt.element("item"));
		if (!TextUtils.isEmpty(shareCount) && !"0".equals(shareCount)) {
			mShareCountText.setVisibility(View.VISIBLE);
			mShareCountText.setText(Utils.getArticleCountFormatString(Integer.valueOf(shareCount)));
		} else {
			mShareCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Renders mContent with mSubmodules, so both must be set before the call. The loading view is
	 * hidden after a 500 ms delay through a Handler on the calling thread's looper.
	 */
	public void setContent() {
		contentLayout.setText(mContent, mSubmodules);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		}, 500);
	}

	/**
	 * Same rule as setShareCount, applied to the comment count label.
	 */
	public void setCommentCount(Element rootElt) {
		String commentCount = Converter.getCommentNum(rootElt.element("item"));
		if (!TextUtils.isEmpty(commentCount) && !"0".equals(commentCount)) {
			mCommentCountText.setVisibility(View.VISIBLE);
			mCommentCountText.setText(Utils.getArticleCountFormatString(Integer.valueOf(commentCount)));
		} else {
			mCommentCountText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.no_data_layout:
			this.finish();
			break;
		case R.id.layout_back:
			this.finish();
			break;
		case R.id.layout_comment:
			MobclickAgent.onEvent(this, "comment", "click");
			clickCommentLayout();
			break;
		case R.id.layout_share:
			// The share payload is rebuilt before the window opens, so it reflects the latest
			// mContent.
			setShareContent();
			clickShare();
			break;
		// Each share target closes the window first. The WeChat and QQ targets return early with a
		// toast when the client app is missing; Sina has no such check.
		case R.id.layout_r_chat: {
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(this)) {
				ToastUtils.showShort(getApplicationContext(), "微信未安装");
				return;
			}
			ShareUtils.shareWechat(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		}
		case R.id.layout_r_circle:
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(this)) {
				ToastUtils.showShort(getApplicationContext(), "微信未安装");
				return;
			}
			ShareUtils.shareWCircle(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_sina:
			shareWindow.dismiss();
			ShareUtils.shareSina(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_qzone:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				return;
			}
			ShareUtils.shareQzone(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_qq:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				return;
			}
			ShareUtils.shareQQ(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_copy: {
			// With no article loaded there is no URL to copy, so the window just closes.
			if (mContent == null) {
				shareWindow.dismiss();
				break;
			}
			// The share counter is reported with the "link" type before the URL is placed on the
			// clipboard.
			ShareUtils.UpdateShareCount(this, mLinkId,
					GlobalSettings.getPublicSalt(this), "link");
			shareWindow.dismiss();
			String link = mContent.url;
			ClipData clipData = ClipData.newPlainText("text", link);
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(android.content.Context.CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(clipData);
			ToastUtils.showShort(this, R.string.tip_copy_link_success);
			break;
		}
		case R.id.layout_r_more:
			shareWindow.dismiss();
			MobclickAgent.onEvent(this, "click_share", "system");
			clickOther();
			break;
		case R.id.layout_read_mode:
			switchReadMode();
			break;
		default:
			break;
		}
	}

	/**
	 * Persists the toggled mode, then posts ReadMode. This activity receives that event itself in
	 * onEventMainThread and restyles there, so no view is changed directly here.
	 */
	public void switchReadMode() {
		if (isNightMode) {
			GlobalSettings.putBoolean(this, "key_reader_mode", false);
			isNightMode = false;
		} else {
			GlobalSettings.putBoolean(this, "key_reader_mode", true);
			isNightMode = true;
		}
		EventBus.getDefault().post(new ReadMode(isNightMode));
	}

	/**
	 * Builds the system share text as the short subject in 【】 brackets followed by the URL, then
	 * reports the share counter with the "other" type.
	 */
	public void clickOther() {
		if (mContent == null) {
			return;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("【").append(mContent.short_subject).append("】")
				.append(mContent.url);

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		intent.putExtra(Intent.EXTRA_TITLE, mContent.short_subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, mContent.short_subject);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "选择分享"));

		ShareUtils.UpdateShareCount(this, mLinkId,
				GlobalSettings.getPublicSalt(this), "other");
	}

	private void clickShare() {
		// The share window is created once and reused. It is given this activity as its click
		// listener, so its buttons arrive in onClick.
		if (shareWindow == null) {
			shareWindow = new SelectShareWindow(this, this);
		}
		shareWindow.showAtLocation((View) findViewById(R.id.layout_root),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void clickCommentLayout() {
		if (mContent != null) {
			Intent intent = new Intent(this, ArticleCommentActivity.class);
			// The link id is put in the intent only when it is non-empty, while the content id is
			// always sent.
			if (mContent.link_id != null && !"".equals(mContent.link_id)) {
				intent.putExtra("linkId", mContent.link_id);
			}
			intent.putExtra("contentId", mContent.id);
			startActivity(intent);
		}
	}

	/**
	 * Response handler shared by every article request. Its fields are written from these
	 * callbacks, and setContent and the count setters run from them.
	 */
	class GetFetchContent extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Toast.makeText(getApplicationContext(),
					R.string.tip_network_not_avaliable, Toast.LENGTH_SHORT)
					.show();
			// With a cached article already on screen, a failed refresh only shows the toast; the
			// retry tip appears only when nothing was loaded.
			if (null == mContent) {
				noDataTipLayout.setVisibility(View.VISIBLE);
				tvTip.setText(R.string.tip_network_error_try_again);
			} else {
				noDataTipLayout.setVisibility(View.GONE);
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String response = new String(responseBody);
			LogUtils.d("response", response);
			if (null != response) {
				try {
					// An empty body returns before the HaveRead event below, so no read event is
					// posted for it.
					if (response.equals("")) {
						return;
					} else if (response.equals("www.reader.example")) {
						HttpRequestHelper
								.getInstance(SpecialTopicActivity.this)
								.getPublicSaltAsync(
										SpecialTopicActivity.this,
										new GetPublicSaltAsync(
												getApplicationContext()));
						if (null == mContent) {
							noDataTipLayout.setVisibility(View.VISIBLE);
							tvTip.setText(R.string.tip_network_error_try_again);
						}
						loadingView.setVisibility(View.GONE);
					} else {
						Document doc = DocumentHelper.parseText(response);
						Element rootElt = doc.getRootElement();
						Content newContent = Converter
								.convertDetailToContent(rootElt.element("item"),getHelper(),
										false);
						
						// The parsed article replaces the cached one entirely, and the link id
						// used for sharing follows it.
						mContent = newContent;
						mLinkId = newContent.link_id;

						setCommentCount(rootElt);
						setShareCount(rootElt);
						setShareContent();
						mSubmodules = Converter.getSubmodulesFromParseXml(rootElt.element("item"));
						setContent();
						
						readArticleAddPoint(); // 阅读文章积分
					}
				} catch (DocumentException e) {
					// On a parse error the screen keeps whatever was shown before, and HaveRead is
					// still posted below.
					e.printStackTrace();
				}
				// Posted for every non-empty reply, whether it parsed or not, carrying the
				// category id from the intent.
				EventBus.getDefault().post(new HaveRead(mCatID));
			}
		}
	}

	/**
	 * Runs on the main thread for each ReadMode post, including this activity's own. It restyles
	 * the bar and renders the content again so contentLayout can pick up the new mode.
	 */
	public void onEventMainThread(ReadMode readMode) {
		changeReadMode(readMode.isNightMode);
		setContent();
	}

	/**
	 * Swaps the bottom-bar icons, count text colours, tab and root backgrounds, and shows
	 * night_layer only in night mode.
	 */
	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			((ImageView) findViewById(R.id.iv_comment))
					.setImageResource(R.mipmap.ic_compose_night);
			((ImageView) findViewById(R.id.iv_share))
					.setImageResource(R.mipmap.ic_share_night);
			((ImageView) findViewById(R.id.iv_read_mode))
					.setImageResource(R.mipmap.ic_day_bottom);
			mCommentCountText.setTextColor(getResources().getColor(
					R.color.night_list_timesharecomment));
			mShareCountText.setTextColor(getResources().getColor(
					R.color.night_list_timesharecomment));
			findViewById(R.id.layout_tab).setBackgroundColor(
					getResources().getColor(R.color.night_home_bottom_layout));
			findViewById(R.id.layout_root).setBackgroundColor(
					getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.night_layer).setVisibility(View.VISIBLE);
		} else {
			((ImageView) findViewById(R.id.iv_comment))
					.setImageResource(R.mipmap.ic_compose_normal);
			((ImageView) findViewById(R.id.iv_share))
					.setImageResource(R.mipmap.ic_share);
			((ImageView) findViewById(R.id.iv_read_mode))
					.setImageResource(R.mipmap.ic_night_gray);
			mCommentCountText.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			mShareCountText.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			findViewById(R.id.layout_tab).setBackgroundColor(
					getResources().getColor(R.color.color_f7f7f7));
			findViewById(R.id.layout_root).setBackgroundColor(
					getResources().getColor(R.color.color_f7f7f7));
			findViewById(R.id.night_layer).setVisibility(View.GONE);
		}
	}
}
