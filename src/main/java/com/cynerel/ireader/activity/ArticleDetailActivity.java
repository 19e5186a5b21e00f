/*
 * Shows one article. The intent's ID is looked up in the local database and any cached copy is
 * rendered at once. The server's XML detail then replaces it and refreshes the comment, share,
 * like and favourite bar; that request uses a public salt, which is fetched first if none is
 * stored. Ads from the database, Plista recommendations and reward data are fed into the
 * VerticalViewNew content view, and setContent rebuilds all of them while keeping the scroll
 * position. Read mode is stored in settings and applied when this activity receives its own
 * ReadMode event over EventBus. Like and favourite changes need network and login, a successful
 * login refetches the article, and sharing goes through a popup whose targets are handled in
 * onClick.
 */
package com.cynerel.ireader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.dao.ContentHelper;
import com.cynerel.ireader.dao.Converter;
import com.cynerel.ireader.event.HaveRead;
import com.cynerel.ireader.event.PaySuccess;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.GetPublicSaltAsync;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.AdConfig;
import com.cynerel.ireader.model.ArticleRelative;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.PlayArticleMessage;
import com.cynerel.ireader.model.Plista;
import com.cynerel.ireader.model.ShareDomain;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.AdActionUtil;
import com.cynerel.ireader.util.FontUtils;
import com.cynerel.ireader.util.HeaderHttpRequestHelper;
import com.cynerel.ireader.util.ImageUrlUtils;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.NetworkUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ScreenUtils;
import com.cynerel.ireader.util.ShareUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.view.ADView;
import com.cynerel.ireader.view.LoadingView;
import com.cynerel.ireader.view.SelectFontSizeWindow;
import com.cynerel.ireader.view.SelectShareWindow;
import com.cynerel.ireader.view.VerticalViewNew;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import de.greenrobot.event.EventBus;

import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener{

	static PopupWindow window = null;
	/**
	 * Local database id of the article, read from the ID intent extra with 0 when absent; it keys
	 * both the cache lookup and the server content request.
	 */
	private int mContentId;
	/**
	 * Link id used by the rewards, like, favourite and share requests; it starts as the linkId
	 * extra and is replaced by the server's link_id once a content response is parsed.
	 */
	private String mLinkId;
	/**
	 * Current article, from the database cache or the latest server response; it stays null until
	 * one of them succeeds, and several click handlers check for that before acting.
	 */
	private Content mContent;
	/**
	 * First related-article entry, taken from content_relations for a cached article or from the
	 * server's item element; it is passed to the content view on every setContent.
	 */
	private ArticleRelative mArticleRelative;
	private TextView mCommentCountText;
	private TextView mShareCountText;
	private VerticalViewNew mVerticalView;
	private LoadingView loadingView;
	/**
	 * Category id from the intent, only sent back in the HaveRead event after a content response.
	 */
	private String mCatID;
	/**
	 * Image name from the intent, appended to a fixed media base URL when share content is built.
	 */
	private String mImageUrl;
	private ImageView readerModeImg, diggImg, shareImg, favImg, fontImg,
			commentImg;

	private TextView mLikeCountText,tvTip;
	/**
	 * Mirrors the key_reader_mode setting; switchReadMode flips both together, and the favourite
	 * and like icon choices read it.
	 */
	private boolean isNightMode;
	/**
	 * Whether the user has liked the article; it decides whether handleDiggStatus asks to add or
	 * to cancel the like.
	 */
	private boolean isDigg;
	private boolean isFav;
	private LinearLayout noDataTipLayout;
	private RelativeLayout layoutTab;
	private SelectShareWindow shareWindow;
	private SelectFontSizeWindow fontWindow;
	/**
	 * Social SDK service whose SSO handler is given activity results in onActivityResult.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private View nightLayer;
	/**
	 * Scroll offset saved by setContent before re-rendering and restored by a delayed runnable.
	 */
	int verticalPosition;
	/**
	 * Recommendation items from the Plista request, kept so that every setContent can add them
	 * again after the content view is rebuilt.
	 */
	List<Plista> plistas = new ArrayList<Plista>();
	/**
	 * Reward summary, replaced by handleArticleRewards and re-added on every setContent; it stays
	 * empty until the rewards response arrives.
	 */
	PlayArticleMessage payArticleMessage = new PlayArticleMessage();
	/**
	 * Any message sent here scrolls the content view back to the top; handleArticleRewards uses
	 * this, and setContent posts its scroll restore through the same handler.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mVerticalView.scrollTo(0, 0);
		}
	};
	/**
	 * Raw rewards JSON, empty until a response arrives; while it is empty, a content response
	 * requests rewards again.
	 */
	private String rewards = "";
	/**
	 * Like count shown beside the like icon; digg and cancelDigg change it locally by one after
	 * the server accepts the change.
	 */
	private int dingCount;
	/**
	 * Request code for the login screen; a RESULT_OK with this code refetches the article.
	 */
	public static int REQUESTCODE_TO_LOGIN = 0;
	/**
	 * Substring that an ad config's adID must contain for the ad to be shown at the top of this
	 * screen.
	 */
	private static final String AD_DETAIL_TOP = "detail_top1";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pairs with the unregister in onDestroy; the onEventMainThread methods receive PaySuccess
		// and ReadMode events only while registered.
		de.greenrobot.event.EventBus.getDefault().register(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_article_detail);
		setTitleBarGone();
	}

	@Override
	protected void initViews() {
		// isNightMode is read first because the loading view background at the end depends on it;
		// the loading animation runs until handleVerticalView or a failure hides the view.
		isNightMode = GlobalSettings.getBoolean(this,
				"key_reader_mode");
		FontUtils.setFontSize(this, ScreenUtils.getScreenWidth(this));
		nightLayer = getView(R.id.night_layer);
		layoutTab = (RelativeLayout)getView(R.id.layout_tab);
		mVerticalView = (VerticalViewNew) getView(R.id.detail_content);
		// The activity becomes the content view's listener, so clicks the view passes on land in
		// onClick below.
		mVerticalView.setMyListener(this);
		mCommentCountText = (TextView) getView(R.id.tv_comment_num);
		mShareCountText = (TextView) getView(R.id.tv_share_num);
		favImg = (ImageView) getView(R.id.iv_fav);
		mLikeCountText = (TextView) getView(R.id.tv_like_num);
		diggImg = (ImageView) getView(R.id.iv_like);
		fontImg = (ImageView) getView(R.id.iv_font);
		commentImg = (ImageView) getView(R.id.iv_comment);
		shareImg = (ImageView) getView(R.id.iv_share);
		readerModeImg = (ImageView) getView(R.id.iv_read_mode);
		noDataTipLayout = (LinearLayout) getView(R.id.no_data_layout);
		noDataTipLayout.setOnClickListener(this);
		// The retry layout stays hidden until a load fails with no article to show; tapping it
		// calls downloadContent again.
		noDataTipLayout.setVisibility(View.GONE);
		tvTip = (TextView)getView(R.id.tv_no_data_tip);
		loadingView = (LoadingView) getView(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoadingAnim(this);
		if (isNightMode) {
			loadingView.setBackgroundColor(getResources().getColor(
					R.color.night_root_bg));
		}
	}
	
	/**
	 * Collects every stored ad config whose adID contains AD_DETAIL_TOP and that AdActionUtil
	 * reports as available, then adds them all to the content view as a single ADView. When none
	 * match, no view is added; a database error is only printed.
	 */
	public void checkADFromDB()
	{
		try {
			
			Dao<AdConfig,Integer>dao = getHelper().getAdConfigDao(); 
			QueryBuilder<AdConfig, Integer> queryBuilder = dao.queryBuilder();
			List<AdConfig>mAdSrcConfigs = queryBuilder.query();
			ArrayList<AdConfig>mAdDstConfigs = new ArrayList<AdConfig>();
			for(AdConfig mADCF : mAdSrcConfigs)
			{
				if(mADCF.adID.contains(AD_DETAIL_TOP) && AdActionUtil.isAvailable(mADCF))
				{
					mAdDstConfigs.add(mADCF);
				}
			}
			if(mAdDstConfigs.size() > 0)
			{
				ADView mAdView = new ADView(this);
				mAdView.setAdConfigs(mAdDstConfigs,this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Sets 15 dp on the left, right and bottom and none on top, converted to pixels
				// for the current screen density.
				params.setMargins(Utils.dip2px(this, 15), 0, Utils.dip2px(this, 15), Utils.dip2px(this, 15));
				mAdView.setLayoutParams(params);
				mVerticalView.addAdView(mAdView);
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Relies on the views set in initViews. It reads the intent extras, adds ads, starts the
	 * content load, optionally requests recommendations, requests rewards and applies the stored
	 * read mode.
	 */
	@Override
	protected void initData() {
		mContentId = getIntent().getIntExtra("ID", 0);
		mImageUrl = getIntent().getStringExtra("imageUrl");
		mLinkId = getIntent().getStringExtra("linkId");
		mCatID = getIntent().getStringExtra("catid");
		checkADFromDB();
		// Ads are added to the content view before downloadContent, which may render a cached
		// article right away.
		downloadContent(mContentId);
		if (Utils.isPlistaOpen(this)) {
			HeaderHttpRequestHelper.getInstance(this).getPlistaMessage(this,
					"app_android", 5, 2, "" + mContentId,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								String response = new String(responseBody);
								try {
									// Each array element becomes one Plista; optString turns
									// missing keys into empty strings, and the brand key fills the
									// text field.
									JSONArray array = new JSONArray(response);
									for (int i = 0; i < array.length(); i++) {
										JSONObject jsonObject = array
												.getJSONObject(i);
										Plista plista = new Plista();
										plista.setObjectid(jsonObject
												.optString("objectid"));
										plista.setType(jsonObject
												.optString("type"));
										plista.setText(jsonObject
												.optString("brand"));
										plista.setUrl(jsonObject
												.optString("url"));
										plista.setImg(jsonObject
												.optString("img"));
										plista.setTitle(jsonObject
												.optString("title"));
										JSONArray imptrackers = jsonObject
												.optJSONArray("imptrackers");
										// Only the first impression tracker URL is kept; an absent
										// or empty array leaves imptrackerUrl unset.
										if (imptrackers != null
												&& imptrackers.length() > 0) {
											plista.imptrackerUrl = imptrackers
													.optString(0);
										}
										plistas.add(plista);
									}
									// Items are added here only when the recommendation layout
									// exists and has no children yet; otherwise they stay in
									// plistas and the next setContent adds them.
									if (mVerticalView.getLayoutPlistaAdRecommed() != null
											&& mVerticalView
													.getLayoutPlistaAdRecommed()
													.getChildCount() == 0) {
										mVerticalView.addPlistas(plistas);
										mVerticalView
												.changePlistaReadMode(isNightMode);
									}
								} catch (org.json.JSONException e) {
									// On malformed JSON, any items parsed before the error remain
									// in plistas without being shown here.
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							if (responseBody != null) {
								String response = new String(responseBody);
							}
						}
					});
		}
		getRewards();
		changeReadMode(isNightMode);
	}

	/**
	 * Requests reward data only when a link id is known; with none it does nothing, and the
	 * content response calls it again after mLinkId is set from the server.
	 */
	private void getRewards() {
		if (!TextUtils.isEmpty(mLinkId)) {
			HttpRequestHelper.getInstance(this).getArticleRewardsMessage(this,
					mLinkId, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								String response = new String(responseBody);
								LogUtils.e("getArticleRewardsMessage success",
										response);
								try {
									// handleArticleRewards stores the raw text before parsing, so
									// a JSON error leaves rewards set while the reward view is not
									// updated.
									handleArticleRewards(response);
								} catch (org.json.JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							LogUtils.e("getArticleRewardsMessage failure",
									"code == " + statusCode);
						}
					});
		}
	}

	/**
	 * Keeps the raw reward JSON in rewards, which is later handed to the comment screen. Each
	 * response fills a fresh payArticleMessage, so a second answer (the article can land before
	 * the first) does not add its rewarders twice; user_avatar is keyed by user_id, so a
	 * repeated id keeps the last avatar.
	 */
	private void handleArticleRewards(String response)
			throws org.json.JSONException {
		rewards = response;
		payArticleMessage = new PlayArticleMessage();
		JSONObject object = new JSONObject(response);
		String total = object.optString("reward_total");
		// reward_total is read as an integer string; for example "12" gives a playManCount of 12.
		payArticleMessage.playManCount = Integer.parseInt(total);
		JSONArray rewards = object.optJSONArray("rewards");
		for (int i = 0; i < rewards.length(); i++) {
			JSONObject item = rewards.optJSONObject(i);
			payArticleMessage.urls.add(item.optString("avatar"));
			payArticleMessage.userids.add(item.optString("user_id"));
			payArticleMessage.user_avatar.put(item.optString("user_id"),
					item.optString("avatar"));
		}
		// The reward block is added to the view, and 500 ms later the handler scrolls the content
		// back to the top.
		mVerticalView.addPlayArticleMessasge(payArticleMessage);
		handler.sendEmptyMessageDelayed(0, 500);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The call goes on to the content view; the null check skips it when initViews never
		// assigned the field.
		if (mVerticalView != null) {
			mVerticalView.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		if (mVerticalView != null) {
			mVerticalView.onDestroy();
		}
		// Clears the shared image loader's in-memory cache, which affects every screen that uses
		// CynerelReaderApplication.imageLoader.
		CynerelReaderApplication.imageLoader.clearMemoryCache();
	}

	/**
	 * Runs on the main thread for each PaySuccess event while registered; the content view handles
	 * the payment result.
	 */
	public void onEventMainThread(PaySuccess paySuccess) {
		mVerticalView.paySuccess(paySuccess);
		if (paySuccess.type == 1) {
		}
	}

	/**
	 * switchReadMode posts this event, so this screen recolours itself here too: first the bar
	 * icons, then a full re-render that reads the mode setting.
	 */
	public void onEventMainThread(ReadMode readmode) {
		changeReadMode(readmode.isNightMode);
		setContent();
	}

	/**
	 * Handles clicks from the content view, the retry layout and the share and font popups.
	 * Share-target cases dismiss the share popup first, and the targets that need a client app
	 * stop after a toast when the app check fails.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_comment:
			MobclickAgent.onEvent(ArticleDetailActivity.this, "comment",
					"click");
			clickCommentLayout();
			break;
		case R.id.layout_font:
			clickFontLayout();
			break;
		case R.id.layout_read_mode:
			switchReadMode();
			break;
		case R.id.layout_fav:
			handleFavStatus();
			break;
		case R.id.layout_like:
			handleDiggStatus();
			break;
		case R.id.layout_share:
			// Share content is refreshed from the current article before the popup opens.
			setShareContent();
			clickShare();
			break;
		case R.id.font_small:
			MobclickAgent.onEvent(ArticleDetailActivity.this, "font_size",
					"small");
			// After the font popup stores the new size, setContent re-renders the article and
			// keeps the scroll position.
			fontWindow.clickSmallFont();
			setContent();
			break;
		case R.id.font_normal:
			MobclickAgent.onEvent(ArticleDetailActivity.this, "font_size",
					"normal");
			fontWindow.clickNormalFont();
			setContent();
			break;
		case R.id.font_large:
			MobclickAgent.onEvent(ArticleDetailActivity.this, "font_size",
					"big");
			fontWindow.clickLargeFont();
			setContent();
			break;
		case R.id.font_largelarge:
			fontWindow.clickLargeLargeFont();
			setContent();
			break;
		case R.id.btn_play:
			mVerticalView.showPayThreeBtns();
			break;
		case R.id.btn_play_one:
			// The play extra is 1 here and 3 for btn_play_three; both pass the current link id.
			Intent one = new Intent(this, PlayActivity.class);
			one.putExtra("play", 1);
			one.putExtra("linkid", mLinkId);
			this.startActivity(one);
			break;
		case R.id.btn_play_three:
			Intent ten = new Intent(this, PlayActivity.class);
			ten.putExtra("play", 3);
			ten.putExtra("linkid", mLinkId);
			this.startActivity(ten);
			break;
		case R.id.btn_play_other:
			Intent intent = new Intent(this, PlayOtherActivity.class);
			intent.putExtra("linkid", mLinkId);
			intent.putExtra("contentid", mContentId + "");
			this.startActivity(intent);
			break;
		case R.id.no_data_layout:
			// Retry: shows the loading view again and reruns the cache-then-network load.
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startLoadingAnim(this);
			noDataTipLayout.setVisibility(View.GONE);
			downloadContent(mContentId);
			break;
		case R.id.layout_r_chat:
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(this)) {
				ToastUtils
						.showShort(getApplicationContext(), "微信未安装");
				break;
			}
			// The stored public salt is passed with each share and can be empty if it has not been
			// fetched yet.
			ShareUtils.shareWechat(this, mLinkId,
					GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_circle:
			shareWindow.dismiss();
			if (!Utils.isWeixinAvilible(this)) {
				ToastUtils
						.showShort(getApplicationContext(), "微信未安装");
				break;
			}
			ShareUtils.shareWCircle(this, mLinkId,
					GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_sina:
			shareWindow.dismiss();
			ShareUtils.shareSina(this, mLinkId,
					GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_qq:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				break;
			}
			ShareUtils
					.shareQQ(this, mLinkId, GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_qzone:
			shareWindow.dismiss();
			if (!Utils.isQQClientAvailable(this)) {
				ToastUtils.showShort(getApplicationContext(), "QQ未安装");
				break;
			}
			ShareUtils.shareQzone(this, mLinkId,
					GlobalSettings.getPublicSalt(this));
			break;
		case R.id.layout_r_copy:
			// Without an article there is no URL to copy, so the popup just closes.
			if (mContent == null) {
				shareWindow.dismiss();
				break;
			}
			MobclickAgent.onEvent(ArticleDetailActivity.this,
					"copy_link_share", "copy_link");
			// The server share count is updated with the type link before the URL goes to the
			// clipboard.
			ShareUtils.UpdateShareCount(this, mLinkId,
					GlobalSettings.getPublicSalt(this), "link");
			shareWindow.dismiss();
			String link = mContent.url;
			ClipData clipData = ClipData.newPlainText("text", link);

			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			clipboardManager.setPrimaryClip(clipData);
			ToastUtils.showShort(this, R.string.tip_copy_link_success);
			break;
		case R.id.layout_r_more:
			shareWindow.dismiss();
			MobclickAgent.onEvent(ArticleDetailActivity.this, "click_share",
					"system");
			clickOther();
			break;
		default:
			break;
		}
	}

	/**
	 * Flips the stored mode and the field together, then posts ReadMode. The UI changes happen in
	 * onEventMainThread, which this activity and any other registered subscriber receive.
	 */
	public void switchReadMode() {
		if (isNightMode) {
			GlobalSettings.putBoolean(this,
					"key_reader_mode", false);
			isNightMode = false;
		} else {
			GlobalSettings.putBoolean(this,
					"key_reader_mode", true);
			isNightMode = true;
		}
		de.greenrobot.event.EventBus.getDefault().post(
				new ReadMode(isNightMode));
	}

	/**
	 * Opens the system chooser with text in the form 【short_subject】url; for example, subject Rain
	 * and url u give 【Rain】u. It then reports a share of type other, and does nothing until an
	 * article is loaded.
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
		startActivity(Intent.createChooser(intent,
				getString(R.string.select_share)));
		ShareUtils.UpdateShareCount(this, mLinkId,
				GlobalSettings.getPublicSalt(this), "other");
	}

	/**
	 * The popup is created once and reused, and changeReadMode recolours it only after it exists.
	 */
	private void clickShare() {
		if (shareWindow == null) {
			shareWindow = new SelectShareWindow(this, this);
		}
		shareWindow.showAtLocation((View) this.findViewById(R.id.layout_root),
				Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Requires network and login, and sends no request without a link id. While the request runs,
	 * a progress dialog shows and the like icon is disabled. A status of true in the JSON reply
	 * flips the local state through digg or cancelDigg; any other status shows a failure toast.
	 */
	private void handleDiggStatus() {
		if (checkLoginStatusAndNetwork()) {
			if (!TextUtils.isEmpty(mLinkId)) {
				final int incr = isDigg ? 0 : 1; // flag:1点，0取消
				HttpRequestHelper.getInstance(this).changeDiggStatus(this,
						mLinkId, incr, new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								ProgressDialogUtils.getInstance().show(
										ArticleDetailActivity.this,
										R.string.tip_requesting);
								diggImg.setEnabled(false);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								ProgressDialogUtils.getInstance().dismiss();
								diggImg.setEnabled(true);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] responseBody) {

								if (responseBody != null) {
									try {
										String response = new String(responseBody);
										LogUtils.e("response", response);
										JSONObject jo = new JSONObject(response);
										String status = jo.optString("status");
										if ("true".equals(status)) {
											// isDigg still holds the state from before the
											// request, so an existing like is cancelled and
											// otherwise one is added.
											if (isDigg) {
												cancelDigg();
											} else {
												digg();
											}
										} else {
											ToastUtils.showShort(
													ArticleDetailActivity.this,
													R.string.tip_operate_fail);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] responseBody, Throwable error) {
								ProgressDialogUtils.getInstance().dismiss();
								diggImg.setEnabled(true);
								ToastUtils.showShort(ArticleDetailActivity.this,
										R.string.tip_operate_fail);
							}
						});
			}
		}
	}

	/**
	 * Sends the opposite of isFav with the current link id. On a true status, the field, the icon
	 * and a toast follow the new state; a removed favourite gets the night or day outline icon to
	 * match the mode.
	 */
	private void handleFavStatus() {
		if (checkLoginStatusAndNetwork()) {
			HttpRequestHelper.getInstance(this).setCollectionsStatus(this,
					mLinkId, !isFav, new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
							ProgressDialogUtils.getInstance().show(
									ArticleDetailActivity.this,
									R.string.tip_requesting);
							favImg.setEnabled(false);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							ProgressDialogUtils.getInstance().dismiss();
							favImg.setEnabled(true);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								try {
									String response = new String(responseBody);
									LogUtils.e("response", response);
									JSONObject jo = new JSONObject(response);
									String status = jo.optString("status");
									if ("true".equals(status)) {
										if (isFav) {
											MobclickAgent
													.onEvent(
															ArticleDetailActivity.this,
															"click_unfavorite_article");
											ToastUtils
													.showShort(
															ArticleDetailActivity.this,
															R.string.tip_cancel_fav_success);
											isFav = false;
											if (isNightMode) {
												favImg.setImageResource(R.mipmap.ic_nav_collect_night);
											} else {
												favImg.setImageResource(R.mipmap.ic_nav_collect_normal);
											}
										} else {
											MobclickAgent
													.onEvent(
															ArticleDetailActivity.this,
															"click_favorite_article");
											ToastUtils.showShort(
													ArticleDetailActivity.this,
													R.string.tip_fav_success);
											isFav = true;
											favImg.setImageResource(R.mipmap.ic_nav_collect_on);
										}
									} else {
										ToastUtils.showShort(
												ArticleDetailActivity.this,
												R.string.tip_operate_fail);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtils.showShort(ArticleDetailActivity.this,
									R.string.tip_operate_fail);
							ProgressDialogUtils.getInstance().dismiss();
							favImg.setEnabled(true);
						}
					});
		}
	}

	/**
	 * Returns true only when the device is online and the user is logged in. Offline shows a
	 * toast; logged out opens LoginActivity for a result, and on success onActivityResult
	 * refetches the article, but the action that was clicked is not repeated.
	 */
	private boolean checkLoginStatusAndNetwork() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.showShort(this, R.string.tip_network_not_avaliable);
			return false;
		}
		if (!GlobalSettings.getLoginStatus(this)) {
			ActivityUtils.enterActivityForResult(this, LoginActivity.class,
					REQUESTCODE_TO_LOGIN);
			return false;
		}
		return true;
	}

	/**
	 * Re-renders the whole article: text and relation, then recommendations, rewards and the read
	 * mode from settings, because setText rebuilds the view. The scroll offset taken first is
	 * restored 100 ms later through handler; for example, a reader at 800 px who changes font size
	 * returns to 800 px, though different text may sit there.
	 */
	public void setContent() {
		verticalPosition = mVerticalView.getScrollY();
		mVerticalView.setText(mContent, mArticleRelative);
		mVerticalView.addPlistas(plistas);
		mVerticalView.addPlayArticleMessasge(payArticleMessage);
		mVerticalView.changeReadMode(GlobalSettings.getBoolean(this,
				"key_reader_mode"));
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mVerticalView.scrollTo(0, verticalPosition);
			}
		}, 100);
	}

	/**
	 * Passes the raw rewards JSON, which may be empty, and adds the link id only when it is
	 * non-empty.
	 */
	private void clickCommentLayout() {
		if (mContent != null) {
			Intent intent = new Intent(this, ArticleCommentActivity.class);
			if (mContent.link_id != null && !"".equals(mContent.link_id)) {
				intent.putExtra("linkId", mContent.link_id);
			}
			intent.putExtra("contentId", mContent.id);
			intent.putExtra("rewards", rewards);
			this.startActivity(intent);
		}
	}

	private void clickFontLayout() {
		if (fontWindow == null) {
			fontWindow = new SelectFontSizeWindow(this, this);
		}
		fontWindow.showAtLocation((View) this.findViewById(R.id.layout_root),
				Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO results go to the social SDK first; a successful login then refetches the article so
		// its status fields reflect the user.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_TO_LOGIN) {
			fetchArticleContentData(mContentId);
		}
	}

	/**
	 * Tries the database copy first. A cached article with non-empty fulltext is shown at once and
	 * refreshed from the server when online; without one, it fetches when online and otherwise
	 * shows the retry tip.
	 */
	public void downloadContent(int contentId) {
		mContent = ContentHelper.getContentFromDatabaseById(contentId,
				getHelper());
		if (mContent != null && mContent.fulltext != null
				&& !"".equals(mContent.fulltext)) {
			// Related articles for the cached copy come from its stored content_relations XML.
			mArticleRelative = Converter.getArtcleFromParseXMl(mContent.content_relations);
			// Empty or "0" counts are not shown here; for example, a comment_count of 0 sets no
			// text.
			if (!TextUtils.isEmpty(mContent.comment_count)
					&& !"0".equals(mContent.comment_count)) {
				mCommentCountText.setVisibility(View.VISIBLE);
				mCommentCountText
						.setText(Utils.getArticleCountFormatString(Integer.valueOf(mContent.comment_count)));
			}
			if (!TextUtils.isEmpty(mContent.share_count)
					&& !"0".equals(mContent.share_count)) {
				mShareCountText.setVisibility(View.VISIBLE);
				mShareCountText
						.setText(Utils.getArticleCountFormatString(Integer.valueOf(mContent.share_count)));
			}
			if ("1".equals(mContent.isFav)) {
				favImg.setImageResource(R.mipmap.ic_nav_collect_on);
				isFav = true;
			} else {
				if (isNightMode) {
					favImg.setImageResource(R.mipmap.ic_nav_collect_night);
				} else {
					favImg.setImageResource(R.mipmap.ic_nav_collect_normal);
				}
				isFav = false;
			}
			
			if (mContent.isDigg == 0) {
				if (isNightMode) {
					diggImg.setImageResource(R.mipmap.ic_like_night);
				} else {
					diggImg.setImageResource(R.mipmap.ic_like_normal);
				}
				isDigg = false;
			} else {
				diggImg.setImageResource(R.mipmap.ic_like_on);
				isDigg = true;
			}
			if (!TextUtils.isEmpty(mContent.ding_count)
					&& !"0".equals(mContent.ding_count)) {
				mLikeCountText.setVisibility(View.VISIBLE);
				mLikeCountText.setText(Utils
						.getArticleCountFormatString(Integer.valueOf(mContent.ding_count)));
				// dingCount is seeded only from a non-zero cached count.
				dingCount = Integer.valueOf(mContent.ding_count);
			}
			handleVerticalView();
			if (NetworkUtils.isNetworkAvailable(this)) {
				
				// The cached copy is already visible; this refresh replaces it when the server
				// answers.
				fetchArticleContentData(contentId);
			}
		} else {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				noDataTipLayout.setVisibility(View.VISIBLE);
				tvTip.setText("点击屏幕重新加载");
				loadingView.setVisibility(View.GONE);
			} else {
				fetchArticleContentData(contentId);
			}
		}
	}

	/**
	 * Content requests carry the public salt. With no stored salt, the salt is fetched first and
	 * its result passed straight to the content request. If the salt fetch fails, a network toast
	 * appears, the retry tip shows when no article is displayed, and loading is hidden.
	 */
	private void fetchArticleContentData(final int contentId) {
		String hash = GlobalSettings.getPublicSalt(this);
		if ("".equals(hash)) {
			HttpRequestHelper.getInstance(this).getPublicSaltAsync(this,
					new GetPublicSaltAsync(this,
							new GetPublicSaltAsync.GetPublicSaltCallBack() {

								@Override
								public void onFailure(Throwable throwable,
										String result) {
									ToastUtils
											.showShort(
													ArticleDetailActivity.this,
													R.string.tip_network_not_avaliable);
									if (mContent == null) {
										noDataTipLayout.setVisibility(View.VISIBLE);
										tvTip.setText("点击屏幕重新加载");
									}
									loadingView.setVisibility(View.GONE);
								}

								@Override
								public void onComplete(String hash) {
									HttpRequestHelper
											.getInstance(
													ArticleDetailActivity.this)
											.getContentByIdAsync(
													ArticleDetailActivity.this,
													String.valueOf(contentId),
													hash,
													new GetFetchContent());
								}
							}));
		} else {
			HttpRequestHelper.getInstance(this).getContentByIdAsync(this,
					String.valueOf(contentId), hash, new GetFetchContent());
		}
	}

	/**
	 * Renders immediately, then hides the loading view one second later through a separate
	 * Handler. It runs for both cached and fetched content, so a refresh renders twice.
	 */
	public void handleVerticalView() {
		setContent();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadingView.setVisibility(View.GONE);
			}
		}, 1000);
	}

	/**
	 * Looks for a cached bitmap in the CynerelCach directory, named by the hashCode of the 543x362
	 * image URL. When no such file is found, the launcher icon is used instead. The image URL is
	 * built only from the imageUrl intent extra and is empty otherwise.
	 */
	public void setShareContent() {
		// 设置分享内容
		if (mContent != null) {
			// The file name is the decimal hashCode of the sized image URL, which can be negative,
			// for example -123456.
			Bitmap bitmap = BitmapFactory.decodeFile(StorageUtils
					.getOwnCacheDirectory(this, "/CynerelCach")
					.getAbsolutePath()
					+ "/"
					+ String.valueOf(ImageUrlUtils
							.getImageUrl(mContent.media, "@543x362").hashCode()));
			if (bitmap == null) {
				BitmapDrawable drawable = (BitmapDrawable) getResources()
						.getDrawable(R.mipmap.ic_launcher);
				bitmap = drawable.getBitmap();
			}
			ShareDomain sd = new ShareDomain();

			sd.setShareTitle(mContent.short_subject);
			sd.setShareContent(mContent.introtext);
			// mImageUrl is appended to a fixed base URL; without it the image URL is empty and
			// only the bitmap is set.
			if (!TextUtils.isEmpty(mImageUrl)) {
				sd.setImgUrl("http://images.news.example/medias/" + mImageUrl);
			} else {
				sd.setImgUrl("");
			}
			sd.setBitmap(bitmap);
			sd.setTargetUrl(mContent.url);
			ShareUtils.setShareContent(this, sd);
		}
	}

	/**
	 * A fav status of 1 in the item element means favourited; anything else, including empty,
	 * clears the status and picks the outline icon for the mode.
	 */
	public void setFavStatus(Element rootElt) {
		String status = Converter.getFavStatus(rootElt.element("item"));
		if (!TextUtils.isEmpty(status) && "1".equals(status)) {
			isFav = true;
			favImg.setImageResource(R.mipmap.ic_nav_collect_on);
		} else {
			isFav = false;
			if (isNightMode) {
				favImg.setImageResource(R.mipmap.ic_nav_collect_night);
			} else {
				favImg.setImageResource(R.mipmap.ic_nav_collect_normal);
			}
		}
	}

	/**
	 * Unlike downloadContent, this hides the text for a zero or empty count, so a count that drops
	 * to 0 disappears.
	 */
	public void setShareCount(Element rootElt) {
		String shareCount = Converter.getShareNum(rootElt.element("item"));
		if (!TextUtils.isEmpty(shareCount) && !"0".equals(shareCount)) {
			mShareCountText.setVisibility(View.VISIBLE);
			mShareCountText.setText(Utils
					.getArticleCountFormatString(Integer.valueOf(shareCount)));
		} else {
			mShareCountText.setVisibility(View.GONE);
		}
	}

	public void setCommentCount(Element rootElt) {
		String commentCount = Converter.getCommentNum(rootElt.element("item"));
		if (!TextUtils.isEmpty(commentCount) && !"0".equals(commentCount)) {
			mCommentCountText.setVisibility(View.VISIBLE);
			mCommentCountText.setText(Utils
					.getArticleCountFormatString(Integer.valueOf(commentCount)));
		} else {
			mCommentCountText.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the like count and icon from the response; dingCount changes only for a non-zero
	 * count.
	 */
	public void setDiggStatus(Element rootElt) {
		int diggStatus = Converter.getDiggStatus(rootElt.element("item"));
		String diggCount = Converter.getDiggNum(rootElt.element("item"));
		if (!TextUtils.isEmpty(diggCount) && !"0".equals(diggCount)) {
			mLikeCountText.setVisibility(View.VISIBLE);
			mLikeCountText.setText(Utils
					.getArticleCountFormatString(Integer.valueOf(diggCount)));
			dingCount = Integer.valueOf(diggCount);
		} else {
			mLikeCountText.setVisibility(View.GONE);
		}
		if (diggStatus == 0) {
			if (isNightMode) {
				diggImg.setImageResource(R.mipmap.ic_like_night);
			} else {
				diggImg.setImageResource(R.mipmap.ic_like_normal);
			}
			isDigg = false;
		} else {
			diggImg.setImageResource(R.mipmap.ic_like_on);
			isDigg = true;
		}
	}

	/**
	 * For example, dingCount 1 becomes 0 and the count is hidden, while 5 becomes 4 and stays
	 * shown.
	 */
	public void cancelDigg() {
		isDigg = false;
		if (isNightMode) {
			diggImg.setImageResource(R.mipmap.ic_like_night);
		} else {
			diggImg.setImageResource(R.mipmap.ic_like_normal);
		}
		dingCount--;
		if (dingCount == 0) {
			mLikeCountText.setVisibility(View.GONE);
		} else {
			mLikeCountText.setVisibility(View.VISIBLE);
			mLikeCountText.setText(Utils.getArticleCountFormatString(dingCount));
		}
	}

	/**
	 * For example, dingCount 4 becomes 5; the count is always shown after a like.
	 */
	public void digg() {
		isDigg = true;
		diggImg.setImageResource(R.mipmap.ic_like_on);
		mLikeCountText.setVisibility(View.VISIBLE);
		dingCount++;
		mLikeCountText.setText(Utils.getArticleCountFormatString(dingCount));
	}

	/**
	 * Handles the content response. Failure shows a toast, and shows the retry tip only when no
	 * article is displayed. Success parses the XML item, replaces mContent and mLinkId, refreshes
	 * the bar, renders, credits a read, loads rewards if still missing and posts HaveRead.
	 */
	class GetFetchContent extends AsyncHttpResponseHandler {
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			Toast.makeText(getApplicationContext(),
					R.string.tip_network_not_avaliable, Toast.LENGTH_SHORT)
					.show();
			if (mContent == null) {
				noDataTipLayout.setVisibility(View.VISIBLE);
				tvTip.setText("点击屏幕重新加载");
			} else {
				noDataTipLayout.setVisibility(View.GONE);
			}
			loadingView.setVisibility(View.GONE);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			// A null body becomes an empty string, which returns at once without posting HaveRead.
			String response = new String(responseBody == null ? new byte[0] : responseBody);
			LogUtils.d("response", response);
			if (response != null) {
				Document doc;
				try {
					if (response.equals("")) {
						return ;
					}
					// This exact response text makes the screen fetch the salt again without
					// retrying the content; the retry tip appears when nothing is shown yet.
					if (response.equals("www.news.example")) {
						HttpRequestHelper.getInstance(ArticleDetailActivity.this).getPublicSaltAsync(ArticleDetailActivity.this, new GetPublicSaltAsync(getApplicationContext()));
						if (mContent == null) {
							noDataTipLayout.setVisibility(View.VISIBLE);
							tvTip.setText("点击屏幕重新加载");
						}
						loadingView.setVisibility(View.GONE);
					}else{
						
						SAXReader reader = new SAXReader();
						// external entities in the response are never loaded
						reader.setEntityResolver(new EntityResolver() {
							@Override
							public InputSource resolveEntity(String publicId, String systemId) {
								return new InputSource(new StringReader(""));
							}
						});
						// External entities resolve to empty input. Parse errors are printed and
						// skip the updates, but HaveRead is still posted below.
						doc = reader.read(new StringReader(response));
						Element rootElt = doc.getRootElement();
						Content newContent = Converter.convertDetailToContent(
								rootElt.element("item"), getHelper(), false);
						mContent = newContent;
						// Later rewards, like, favourite and share requests use the server's link
						// id.
						mLinkId = newContent.link_id;
						setCommentCount(rootElt);
						setShareCount(rootElt);
						setFavStatus(rootElt);
						// Share content is built here from the fresh mContent, before the like
						// status is set and the article is rendered.
						setShareContent();
						setDiggStatus(rootElt);
						List<ArticleRelative> list = Converter.getRelationOfArticle(
								rootElt.element("item"), getHelper());
						// Only the first related entry is kept; an empty list leaves the previous
						// mArticleRelative in place.
						if (list != null && list.size() > 0) {
							mArticleRelative = Converter.getRelationOfArticle(
									rootElt.element("item"), getHelper()).get(0);
						}
						handleVerticalView();
						readArticleAddPoint();
						// Rewards are requested again only if none have arrived, for example when
						// the intent had no linkId.
						if (TextUtils.isEmpty(rewards)) {
							getRewards();
						}
					}
					
				} catch (DocumentException e) {
					e.printStackTrace();
				}
				// Posted for every non-empty response, whether it parsed or not.
				de.greenrobot.event.EventBus.getDefault().post(
						new HaveRead(mCatID));
			}
		}
	}

	/**
	 * Keeps a read counter in settings. While the counter is below 3 and the user is logged in,
	 * each read shows a +1 toast and sets key_refresh_point. The counter goes up on every call,
	 * logged in or not; for example, a stored 2 gives a toast and stores 3, and no toast follows
	 * after that.
	 */
	private void readArticleAddPoint() {
		int readerPoint = GlobalSettings.getInteger(this,
				"key_read_article_point");
		if (readerPoint < 3 && GlobalSettings.getLoginStatus(this)) {
			ToastUtils.makePumpkinToast("阅读文章南瓜", "+1", this);
			GlobalSettings.putBoolean(this,
					"key_refresh_point", true);
		}
		GlobalSettings.putInteger(this,
				"key_read_article_point", ++readerPoint);
	}
	
	/**
	 * Recolours the bottom bar, the overlay and the backgrounds for the given mode without
	 * changing the isNightMode field. Liked and favourited items use the same on icons in both
	 * modes, and the popups are recoloured only if they have been created.
	 */
	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			fontImg.setImageResource(R.mipmap.ic_fontsize_night);
			commentImg.setImageResource(R.mipmap.ic_compose_night);
			if (isDigg) {
				diggImg.setImageResource(R.mipmap.ic_like_on);
			} else {
				diggImg.setImageResource(R.mipmap.ic_like_night);
			}
			if (isFav) {
				favImg.setImageResource(R.mipmap.ic_nav_collect_on);
			} else {
				favImg.setImageResource(R.mipmap.ic_nav_collect_night);
			}
			shareImg.setImageResource(R.mipmap.ic_share_night);
			readerModeImg.setImageResource(R.mipmap.ic_day_bottom);
			mLikeCountText.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
			mCommentCountText.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
			mShareCountText.setTextColor(getResources().getColor(R.color.night_list_timesharecomment));
			
			layoutTab.setBackgroundColor(getResources().getColor(
					R.color.night_home_bottom_layout));
			// The overlay layer is visible only in night mode and is hidden in the other branch.
			nightLayer.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_line).setBackgroundColor(getResources().getColor(R.color.night_line));
			findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
		} else {
			fontImg.setImageResource(R.mipmap.ic_fontsize_normal);
			commentImg.setImageResource(R.mipmap.ic_compose_normal);
			if (isDigg) {
				diggImg.setImageResource(R.mipmap.ic_like_on);
			} else {
				diggImg.setImageResource(R.mipmap.ic_like_normal);
			}
			if (isFav) {
				favImg.setImageResource(R.mipmap.ic_nav_collect_on);
			} else {
				favImg.setImageResource(R.mipmap.ic_nav_collect_normal);
			}
			shareImg.setImageResource(R.mipmap.ic_share);
			readerModeImg.setImageResource(R.mipmap.ic_night_gray);
			mLikeCountText.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			mCommentCountText.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			mShareCountText.setTextColor(getResources().getColor(R.color.text_5c5c5c));
			
			layoutTab.setBackgroundColor(getResources().getColor(R.color.white));
			nightLayer.setVisibility(View.GONE);
			findViewById(R.id.bottom_line).setBackgroundColor(getResources().getColor(R.color.line));
			findViewById(R.id.layout_bg).setBackgroundColor(getResources().getColor(R.color.white));
		}
		
		if (fontWindow != null) {
			fontWindow.changeReadMode(isNightMode);
		}
		if (shareWindow != null) {
			shareWindow.changeReadMode(isNightMode);
		}
	}
}
