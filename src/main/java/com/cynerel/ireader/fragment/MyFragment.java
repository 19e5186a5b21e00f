/*
 * The account tab screen of the app. It shows the user's avatar, name, sign-in streak and pumpkin
 * count, read from GlobalSettings, and routes taps to other screens. Several of those taps first
 * send logged-out users to LoginActivity. It also flips day/night reading mode and calls the
 * server through HttpRequestHelper to sign in or refresh points. The two handler classes write
 * server results into GlobalSettings keys, and setUserInfo reads those keys back to repaint.
 * EventBus carries login, payment and read-mode events into the fragment between onCreate and
 * onDestroy.
 */
package com.cynerel.ireader.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.activity.ActivitysActivity;
import com.cynerel.ireader.activity.FeedbackActivity;
import com.cynerel.ireader.activity.LoginActivity;
import com.cynerel.ireader.activity.MoreSettingActivity;
import com.cynerel.ireader.activity.MyCommentActivity;
import com.cynerel.ireader.activity.MyFavoriteActivity;
import com.cynerel.ireader.activity.MyPumpkinActivity;
import com.cynerel.ireader.activity.UserInfoActivity;
import com.cynerel.ireader.event.LoginSuccess;
import com.cynerel.ireader.event.PaySuccess;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
	private LinearLayout layoutRoot;

	private RelativeLayout layoutMyFav;
	private RelativeLayout layoutMyComment;
	private RelativeLayout layoutMyPumpkin;
	private RelativeLayout layoutMyAcitivity;
	private RelativeLayout layoutReadMode;
	private RelativeLayout layoutFeedBack;

	private TextView tvMyFav;
	private TextView tvMyComment;
	private TextView tvMyPumpkin;
	private TextView tvMyActivity;
	private TextView tvReadMode;
	private TextView tvFeedBack;
	
	private ImageView headImg;
	private TextView userNameTv;
	private Button signBtn;
	/**
	 * True while a sign-in request is pending or once today's sign-in is known, so the sign button
	 * sends no second request; setUserInfo recomputes it from key_last_sign, and SignIn clears it
	 * on error so the user can retry.
	 */
	private boolean signed;
	private TextView pumpkinCountTv;

	private View line1;
	private View line2;
	private View line3;
	private View line4;
	private View line5;
	/**
	 * Mirrors the stored key_reader_mode setting; onClick and setActivitysIcon read it to pick day
	 * or night icon variants.
	 */
	private boolean isNightMode;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; while registered, the three onEventMainThread
		// methods receive LoginSuccess, PaySuccess and ReadMode posts on the main thread.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Repaints on each resume so that changes made in other activities, such as logging in or
		// earning points, show when the user comes back.
		setUserInfo();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A fragment shown or hidden with FragmentTransaction show/hide gets no onResume, so the
		// profile is refreshed here when it becomes visible again.
		if (false == hidden) {
			setUserInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_me, null);

		headImg = (ImageView) view.findViewById(R.id.iv_head);
		userNameTv = (TextView) view.findViewById(R.id.tv_nickname);
		signBtn = (Button) view.findViewById(R.id.btn_sign);
		pumpkinCountTv = (TextView) view.findViewById(R.id.tv_pumpkin_number);

		headImg.setOnClickListener(this);
		signBtn.setOnClickListener(this);
		view.findViewById(R.id.rl_myfav).setOnClickListener(this);
		view.findViewById(R.id.rl_myComment).setOnClickListener(this);
		view.findViewById(R.id.rl_myPumpkin).setOnClickListener(this);
		view.findViewById(R.id.rl_feedback).setOnClickListener(this);
		view.findViewById(R.id.img_setting).setOnClickListener(this);
		view.findViewById(R.id.rl_activities).setOnClickListener(this);
		view.findViewById(R.id.rl_read_mode).setOnClickListener(this);

		layoutRoot = (LinearLayout) view.findViewById(R.id.layout_bg);
		layoutMyFav = (RelativeLayout) view.findViewById(R.id.rl_myfav);
		layoutMyComment = (RelativeLayout) view.findViewById(R.id.rl_myComment);
		layoutMyPumpkin = (RelativeLayout) view.findViewById(R.id.rl_myPumpkin);
		layoutFeedBack = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		layoutMyAcitivity = (RelativeLayout) view
				.findViewById(R.id.rl_activities);
		layoutReadMode = (RelativeLayout) view.findViewById(R.id.rl_read_mode);

		tvMyFav = (TextView) view.findViewById(R.id.tv_myfac);
		tvMyComment = (TextView) view.findViewById(R.id.tv_mycomment);
		tvMyPumpkin = (TextView) view.findViewById(R.id.tv_mypumpkin);
		tvMyActivity = (TextView) view.findViewById(R.id.tv_activity);
		tvReadMode = (TextView) view.findViewById(R.id.tv_read_mode);
		tvFeedBack = (TextView) view.findViewById(R.id.tv_feedback);

		line1 = view.findViewById(R.id.line1);
		line2 = view.findViewById(R.id.line2);
		line3 = view.findViewById(R.id.line3);
		line4 = view.findViewById(R.id.line4);
		line5 = view.findViewById(R.id.line5);
		
		// All view fields must be assigned before this point, because setUserInfo and
		// setActivitysIcon write to headImg, signBtn and tvMyActivity.
		setUserInfo();

		// 初始化切换夜间模式的显示状态
		isNightMode = GlobalSettings.getBoolean(getActivity(),
				"key_reader_mode");
		// The label names the mode a tap will switch to: with night mode stored, it reads day
		// mode.
		tvReadMode.setText(isNightMode ? "日间模式" : "夜间模式");
		// Applies colours and icons for the stored mode; this also sets the isNightMode field and
		// recomputes the activity icon.
		changeReadMode(isNightMode);

		return view;
	}

	@Override
	public void onClick(View view) {
		// The avatar, favorites, comments and pumpkin rows require login: a logged-out user gets
		// LoginActivity, and the early return skips the analytics event. Settings, sign,
		// activities, read mode and feedback have no such check here.
		switch (view.getId()) {

		case R.id.iv_head:// 进入个人信息页面
			if (!GlobalSettings.getLoginStatus(getActivity())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			MobclickAgent.onEvent(getActivity(), "click_my_info");
			Intent intent = new Intent(getActivity(), UserInfoActivity.class);
			ActivityUtils.enterActivity(getActivity(), intent);
			break;

		case R.id.rl_myfav:// 进入我的收藏页面

			if (!GlobalSettings.getLoginStatus(getActivity())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			
			MobclickAgent.onEvent(getActivity(), "click_my_favorites");
			ActivityUtils.enterActivity(getActivity(), MyFavoriteActivity.class);
			break;

		case R.id.rl_myComment:// 进入我的评论页面

			if (!GlobalSettings.getLoginStatus(getActivity())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}
			
			MobclickAgent.onEvent(getActivity(), "click_my_comments");
			ActivityUtils.enterActivity(getActivity(), MyCommentActivity.class);
			break;

		case R.id.img_setting:
			startActivity(new Intent(getActivity(), MoreSettingActivity.class));
			break;

		case R.id.btn_sign:// 签到

			// signed is set before the request goes out, so repeated taps while the request is
			// pending are ignored; the sign button is only visible when logged in.
			if (!signed){
				signed = true;
				HttpRequestHelper.getInstance(getActivity()).signIn(getActivity(), new SignIn());
			}

			break;

		case R.id.rl_myPumpkin:// 进入我的南瓜

			if (!GlobalSettings.getLoginStatus(getActivity())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return;
			}

			ActivityUtils.enterActivity(getActivity(), MyPumpkinActivity.class);
			break;

		case R.id.rl_activities:// 进入我的活动页面

			// Raises the key_refresh_point flag before opening the list; SignIn also raises it and
			// GetPointHandle clears it after a successful refresh.
			GlobalSettings
					.putBoolean(getActivity(),
							"key_refresh_point",
							true);
			Intent it = new Intent(getActivity(), ActivitysActivity.class);
			it.putExtra("url", Utils.getActivitysListUrl(getActivity()));
			startActivity(it);

			// In day mode the highlight is dropped at once; in night mode the icon is left as it
			// is until setActivitysIcon next runs.
			if (!isNightMode) {
				Drawable activitygray = getResources().getDrawable(
						R.mipmap.ic_activity_gray);
				activitygray.setBounds(0, 0, activitygray.getMinimumWidth(),
						activitygray.getMinimumHeight());
				tvMyActivity
						.setCompoundDrawables(activitygray, null, null, null);
			}

			// Records the click together with the current end time; setActivitysIcon compares a
			// later end time with this stored one to tell whether a new activity has appeared
			// since the click.
			GlobalSettings.putBoolean(getActivity(),
					"key_click_myactivity",
					true);
			GlobalSettings.putInteger(getActivity(),
					"key_activity_endtime",
					Utils.getMyActivityEndtime(getActivity()));
			break;

		case R.id.rl_read_mode:// 切换阅读模式
			switchReadMode();
			break;

		case R.id.rl_feedback:

			MobclickAgent.onEvent(getActivity(), "feed_back", "click");

			startActivity(new Intent(getActivity(), FeedbackActivity.class));
			break;

		}
	}

	/**
	 * Logged in, it loads the avatar with a default placeholder and shows the name, sign button
	 * and pumpkin count from GlobalSettings; logged out, it resets all of these and hides the
	 * button. Both branches end by recomputing the activity icon.
	 */
	private void setUserInfo() {

		if (GlobalSettings.getLoginStatus(getActivity())) {

			imageLoader.displayImage(
					GlobalSettings.getAvatar(getActivity()),
					headImg,
					ImageDisplayOptions
							.getImageOptions(R.mipmap.pic_headphoto_normal));

			userNameTv.setText(GlobalSettings.getUserName(getActivity()));
			signBtn.setVisibility(View.VISIBLE);
			// The button state comes from the stored last sign-in value: for example, if it counts
			// as today and key_sign_keep is 5, the button shows "5天" on the on background and taps
			// are ignored.
			if (Utils.judgeTodaySigned((GlobalSettings
					.getInteger(getActivity(),
							"key_last_sign")))) {
				signBtn.setBackgroundResource(R.drawable.shape_sign_on);
				signBtn.setText(GlobalSettings
						.getInteger(getActivity(),
								"key_sign_keep")+"天");
				signed = true;
			} else {
				signBtn.setBackgroundResource(R.drawable.shape_sign_normal);
				signBtn.setText("签到");
				signed = false;
			}
			pumpkinCountTv.setText(GlobalSettings
					.getInteger(getActivity(),
							"key_all_point")
					+ "个");

		} else {
			headImg.setImageResource(R.mipmap.pic_headphoto_normal);
			userNameTv.setText("请登录");
			signBtn.setVisibility(View.GONE);
			pumpkinCountTv.setText("0个");
		}
		
		setActivitysIcon();

	}

	/**
	 * The activity row is lit (light icon, or light_t at night) only while Utils.showStar holds
	 * and the current time in seconds is before the end time. Within that, the user must either
	 * not have clicked the row, or the end time must differ from the one stored at the click.
	 * Every other case gets the grey icon by day or the night icon at night. For example, click at
	 * end time 1000, then the server reports 2000: the row lights again.
	 */
	private void setActivitysIcon() {
		if (Utils.showStar(getActivity())
				&& System.currentTimeMillis() / 1000 < Utils
						.getMyActivityEndtime(getActivity())) {
			// 是否点击过 key_click_myactivity
			// 活动接口是否有更新 key_activity_endtime
			if (GlobalSettings.getBoolean(getActivity(),
					"key_click_myactivity")) {

				// 活动接口有更新
				if (Utils.getMyActivityEndtime(getActivity()) != GlobalSettings
						.getInteger(getActivity(),
								"key_activity_endtime")) {
					// Clearing the click flag sends later calls into the not-clicked branch, so
					// the row stays lit until the user taps it again.
					GlobalSettings.putBoolean(getActivity(),
							"key_click_myactivity",
							false);
					
					if (isNightMode) {
						Drawable activitylight = getResources().getDrawable(
								R.mipmap.ic_activity_light_t);
						activitylight.setBounds(0, 0,
								activitylight.getMinimumWidth(),
								activitylight.getMinimumHeight());
						tvMyActivity.setCompoundDrawables(activitylight, null,
								null, null);
					} else {
						Drawable activitylight = getResources().getDrawable(
								R.mipmap.ic_activity_light);
						activitylight.setBounds(0, 0,
								activitylight.getMinimumWidth(),
								activitylight.getMinimumHeight());
						tvMyActivity.setCompoundDrawables(activitylight, null,
								null, null);
					}
				} else {
					// Clicked and the end time is unchanged, so the user has already seen this
					// activity and the icon is dimmed.
					Drawable activitylight;
					if (isNightMode) {
						activitylight = getResources().getDrawable(
								R.mipmap.ic_activity_night);
					} else {
						activitylight = getResources().getDrawable(
								R.mipmap.ic_activity_gray);
					}
					activitylight.setBounds(0, 0,
							activitylight.getMinimumWidth(),
							activitylight.getMinimumHeight());
					tvMyActivity.setCompoundDrawables(activitylight, null,
							null, null);
				}
			} else {
				if (isNightMode) {
					Drawable activitylight = getResources().getDrawable(
							R.mipmap.ic_activity_light_t);
					activitylight.setBounds(0, 0,
							activitylight.getMinimumWidth(),
							activitylight.getMinimumHeight());
					tvMyActivity.setCompoundDrawables(activitylight, null,
							null, null);
				} else {
					Drawable activitylight = getResources().getDrawable(
							R.mipmap.ic_activity_light);
					activitylight.setBounds(0, 0,
							activitylight.getMinimumWidth(),
							activitylight.getMinimumHeight());
					tvMyActivity.setCompoundDrawables(activitylight, null,
							null, null);
				}
			}

		} else {
			
			// No star is shown, or the current time has passed the end time.
			Drawable activitygray;
			if (isNightMode) {
				activitygray = getResources().getDrawable(
						R.mipmap.ic_activity_night);
			} else {
				activitygray = getResources().getDrawable(
						R.mipmap.ic_activity_gray);
			}
			activitygray.setBounds(0, 0, activitygray.getMinimumWidth(),
					activitygray.getMinimumHeight());
			tvMyActivity
					.setCompoundDrawables(activitygray, null, null, null);
		}
	}
	
	public void onEventMainThread(LoginSuccess loginSuccess) {
		// After login, the server's sign and point data is fetched; GetPointHandle stores it and
		// repaints through setUserInfo.
		HttpRequestHelper.getInstance(getActivity()).getSignPointMessage(
				getActivity(), new GetPointHandle());
	}

	public void onEventMainThread(PaySuccess paySuccess) {
		// Only a PaySuccess with type 0 refreshes points; other types are ignored.
		if (paySuccess.type == 0) {
			HttpRequestHelper.getInstance(getActivity()).getSignPointMessage(
					getActivity(), new GetPointHandle());
		}
	}

	/**
	 * Flips the mode, saves it and posts a ReadMode event. The repaint happens through this
	 * fragment's own ReadMode subscriber, which calls changeReadMode, and any other subscribers
	 * get the same event.
	 */
	public void switchReadMode() {
		if (isNightMode) {
			// 切换为日间模式
			tvReadMode.setText("夜间模式");
			GlobalSettings.putBoolean(getActivity(),
					"key_reader_mode", false);
			isNightMode = false;
		} else {
			// 切换为夜间模式
			tvReadMode.setText("日间模式");
			GlobalSettings.putBoolean(getActivity(),
					"key_reader_mode", true);
			isNightMode = true;
		}

		EventBus.getDefault().post(new ReadMode(isNightMode));
	}

	public void onEventMainThread(ReadMode readMode) {
		changeReadMode(readMode.isNightMode);
	}

	/**
	 * The parameter shadows the field, so the copy below is needed for setActivitysIcon at the end
	 * to see the new mode. Icons are given explicit bounds because setCompoundDrawables draws them
	 * at the bounds as set, and empty bounds would show nothing.
	 */
	private void changeReadMode(boolean isNightMode) {

		this.isNightMode = isNightMode;

		if (isNightMode) {

			layoutRoot.setBackgroundColor(getResources().getColor(
					R.color.night_root_bg));
			layoutMyFav.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));
			layoutMyComment.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));
			layoutMyPumpkin.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));
			layoutMyAcitivity.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));
			layoutReadMode.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));
			layoutFeedBack.setBackgroundColor(getResources().getColor(
					R.color.night_layout_bg));

			tvMyFav.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvMyComment.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvMyPumpkin.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvMyActivity.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvReadMode.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvFeedBack.setTextColor(getResources().getColor(
					R.color.night_list_article_title));

			// Divider lines are hidden in night mode and shown again in day mode.
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);

			Drawable day = getResources().getDrawable(R.mipmap.ic_day);
			day.setBounds(0, 0, day.getMinimumWidth(), day.getMinimumHeight());
			tvReadMode.setCompoundDrawables(day, null, null, null); // 设置左侧图标
			tvReadMode.setText("日间模式"); // 设置文字

			Drawable comment = getResources().getDrawable(
					R.mipmap.ic_comment_night);
			comment.setBounds(0, 0, comment.getMinimumWidth(),
					comment.getMinimumHeight());
			tvMyComment.setCompoundDrawables(comment, null, null, null);

			Drawable pumpkin = getResources().getDrawable(
					R.mipmap.ic_pumpkin_night);
			pumpkin.setBounds(0, 0, pumpkin.getMinimumWidth(),
					pumpkin.getMinimumHeight());
			tvMyPumpkin.setCompoundDrawables(pumpkin, null, null, null);

		} else {

			layoutRoot.setBackgroundColor(getResources().getColor(
					R.color.day_root_bg));
			layoutMyFav.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));
			layoutMyComment.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));
			layoutMyPumpkin.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));
			layoutMyAcitivity.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));
			layoutReadMode.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));
			layoutFeedBack.setBackgroundColor(getResources().getColor(
					R.color.day_layout_bg));

			tvMyFav.setTextColor(getResources().getColor(R.color.text_333333));
			tvMyComment.setTextColor(getResources().getColor(
					R.color.text_333333));
			tvMyPumpkin.setTextColor(getResources().getColor(
					R.color.text_333333));
			tvMyActivity.setTextColor(getResources().getColor(
					R.color.text_333333));
			tvReadMode
					.setTextColor(getResources().getColor(R.color.text_333333));
			tvFeedBack.setTextColor(getResources().getColor(
					R.color.text_333333));

			line1.setVisibility(View.VISIBLE);
			line2.setVisibility(View.VISIBLE);
			line3.setVisibility(View.VISIBLE);
			line4.setVisibility(View.VISIBLE);
			line5.setVisibility(View.VISIBLE);

			Drawable night = getResources().getDrawable(R.mipmap.ic_night);
			night.setBounds(0, 0, night.getMinimumWidth(),
					night.getMinimumHeight());
			tvReadMode.setCompoundDrawables(night, null, null, null); // 设置左侧图标
			tvReadMode.setText("夜间模式"); // 设置文字

			Drawable comment = getResources().getDrawable(R.mipmap.ic_comment);
			comment.setBounds(0, 0, comment.getMinimumWidth(),
					comment.getMinimumHeight());
			tvMyComment.setCompoundDrawables(comment, null, null, null);

			Drawable pumpkin = getResources().getDrawable(R.mipmap.ic_pumpkin);
			pumpkin.setBounds(0, 0, pumpkin.getMinimumWidth(),
					pumpkin.getMinimumHeight());
			tvMyPumpkin.setCompoundDrawables(pumpkin, null, null, null);
		}

		// The activity icon has separate day and night variants, so it is recomputed after every
		// mode change.
		setActivitysIcon();
	}

	/**
	 * Handles the sign/point fetch. It only acts on a response code of 1000, and optInt turns
	 * missing keys into 0. On success it copies the values into GlobalSettings and repaints. Other
	 * codes and network failures change nothing, and malformed JSON is only logged.
	 */
	class GetPointHandle extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decodes the body with the platform default charset.
			String json = new String(responseBody);
			LogUtils.d("GetPoint", json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.optInt("code");
				if (code == 1000) {
					int last_sign = jsonObject.optInt("last_sign");
					// The server's pumpkin_point becomes key_all_point, which setUserInfo shows as
					// the pumpkin count.
					int all_point = jsonObject.optInt(
							"pumpkin_point");
					int sign_keep = jsonObject.optInt(
							"sign_keep");
					JSONObject jsonObject2 = jsonObject.optJSONObject("task_data");
					int today_count = jsonObject2.optInt("today_count");
					int read_point = jsonObject2.optInt("read_content");
					int comment_point = jsonObject2.optInt("comment_content");
					int share_point = jsonObject2.optInt("share_content");
					
					// Lowers the refresh flag once fresh point data is stored.
					GlobalSettings.putBoolean(getActivity(), 
							"key_refresh_point",
							false);
					GlobalSettings.putInteger(getActivity(),
							"key_read_article_point",
							read_point);
					GlobalSettings.putInteger(getActivity(),
							"key_share_article_point",
							share_point);
					GlobalSettings.putInteger(getActivity(),
							"key_comment_article_point",
							comment_point);
					GlobalSettings.putInteger(getActivity(),
							"key_today_point",
							today_count);
					GlobalSettings.putInteger(getActivity(),
							"key_all_point",
							all_point);
					GlobalSettings.putInteger(getActivity(),
							"key_sign_keep",
							sign_keep);
					GlobalSettings.putInteger(getActivity(),
							"key_last_sign", 
							last_sign);
					
					// setUserInfo recomputes the sign button and the signed flag from the new
					// key_last_sign and key_sign_keep.
					setUserInfo();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
		}
	}

	/**
	 * Handles the sign-in request. Code 1000 stores the new streak and points, and code 2030 is
	 * treated as already signed; both leave signed true and raise key_refresh_point. Any other
	 * code or a network failure shows an error toast and clears signed so the button works again.
	 */
	class SignIn extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String json = new String(responseBody);
			LogUtils.d("sign in ", json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.optInt("code");
				if (code == 1000) {
					int last_sign = jsonObject
							.optInt("last_sign");
					int sign_keep = jsonObject.optInt(
							"sign_keep");
					int pumpkin_add = jsonObject.optInt(
							"pumpkin_add");
					int pumpkin_point = jsonObject.optInt(
							"pumpkin_point");
					
					GlobalSettings.putInteger(getActivity(),
							"key_sign_in",
							pumpkin_add);
					GlobalSettings.putInteger(getActivity(),
							"key_all_point",
							pumpkin_point);
					GlobalSettings.putInteger(getActivity(),
							"key_sign_keep",
							sign_keep);
					GlobalSettings.putInteger(getActivity(),
							"key_last_sign",
							last_sign);
					// Read-modify-write of today's total: with key_today_point at 10 and
					// pumpkin_add 5, the stored value becomes 15.
					int today_point = GlobalSettings.getInteger
							(getActivity(),
							"key_today_point");
					GlobalSettings.putInteger(getActivity(),
							"key_today_point",
							today_point + pumpkin_add);
					
					ToastUtils.makePumpkinToast("连续签到南瓜","+"+pumpkin_add, getActivity());
					// The button is updated directly here, without setUserInfo, using the streak
					// just stored.
					signBtn.setBackgroundResource(R.drawable.shape_sign_on);
					signBtn.setText(GlobalSettings
							.getInteger(getActivity(),
									"key_sign_keep")+"天");
					GlobalSettings.putBoolean(getActivity(),
							"key_refresh_point",
							true);
				}else if(code == 2030){
					ToastUtils.makeShortText("你已签到", getActivity());
					// The streak shown here is the one already stored, since this branch reads
					// nothing from the response.
					signBtn.setBackgroundResource(R.drawable.shape_sign_on);
					signBtn.setText(GlobalSettings
							.getInteger(getActivity(),
									"key_sign_keep")+"天");
					GlobalSettings.putBoolean(getActivity(),
							"key_refresh_point",
							true);
				}else{
					ToastUtils.makeShortText("网络异常", getActivity());
					// Resetting the flag lets the next tap send a new request.
					signed = false;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			LogUtils.d("sign in ", "onFailure");
			ToastUtils.makeShortText("网络异常", getActivity());
			// Like an error code, a transport failure clears the flag so the user can retry.
			signed = false;
		}
	}

}
