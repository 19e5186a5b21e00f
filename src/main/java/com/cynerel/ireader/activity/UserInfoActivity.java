/*
 * Shows the user's profile (avatar, nickname, sex, city, signature and preferences) and lets each
 * part be changed. On every resume it fetches the profile through HttpRequestHelper, caches the
 * raw JSON in GlobalSettings and fills the labels through setUserInfo, unless a child screen was
 * canceled earlier. Taps on the rows and on the popup buttons all pass through onClick. It either
 * posts a change at once (sex) or opens a camera, gallery, city or editing screen whose reply
 * comes back in onActivityResult. Each network call shows the shared progress dialog in onStart
 * and dismisses it in onFinish.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.User;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.TakePhotoUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.view.CircleImageView;
import com.cynerel.ireader.view.SelectPicPopupWindow;
import com.cynerel.ireader.view.SelectSexWindow;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * Labels written into sexText for the sex codes below; the same codes are compared against the
	 * profile's "sex" field and sent by motifySex.
	 */
	private static final String WOMAN = "女";
	private static final String MAN = "男";
	private static final int MALE = 1;
	private static final int FEMALE = 2;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Request codes 4 to 7 stay clear of 1, 2 and 3, which onActivityResult uses for the camera,
	 * gallery and photo zoom replies.
	 */
	private static final int REQUESTCODE_CITY = 5;
	private CircleImageView avatarImage;
	private TextView nicknameText;
	private TextView sexText;
	private TextView cityText;
	private TextView signText;
	private TextView enjoyText;
	private static final int REQUESTCODE_NICKNAME = 4;
	private static final int REQUESTCODE_SIGN = 6;
	private static final int REQUESTCODE_ENJOY = 7;
	/**
	 * Set to true by any RESULT_CANCELED reply; nothing in this class sets it back, so after one
	 * canceled child screen later resumes skip the profile refetch.
	 */
	private boolean isResultCanceled = false;
	
	/**
	 * Both popups are built on first use in onClick and reused afterwards; they get this activity
	 * as their click listener, so their buttons are handled in the same switch.
	 */
	SelectPicPopupWindow picPopupWindow = null;
	SelectSexWindow sexPopWindow = null;
	/**
	 * Path of the image to upload, copied from TakePhotoUtils.fileName when the zoom step returns.
	 */
	private String mTakePhotoFilePath;
	
	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_user_info);
		setDefaultTitleBar(getString(R.string.personal_info));
	}

	@Override
	protected void initViews() {
		avatarImage = (CircleImageView) getView(R.id.ci_avatar);
		nicknameText = (TextView) getView(R.id.tv_nickname);
		sexText = (TextView) getView(R.id.tv_sex);
		cityText = (TextView) getView(R.id.tv_city);
		signText = (TextView) getView(R.id.tv_sign);
		enjoyText = (TextView) getView(R.id.tv_enjoy);
	}

	@Override
	protected void initData() {
		// Only the night branch of changeReadMode changes anything; day mode keeps the layout's
		// own colors.
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after the first start as well as after returning from a child screen, so edits made
		// elsewhere are reloaded from the server.
		if (!isResultCanceled) {
			getUserInfo();
		}
	}

	public void getUserInfo() {
		HttpRequestHelper.getInstance(this).getUserProperties(this, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtils.getInstance().show(UserInfoActivity.this, R.string.tip_requesting);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String responseText = new String(responseBody);
				LogUtils.d("userInfo", responseText);
				try {
					// Parsing comes first, so a body that is not a JSON object throws before
					// anything is cached or shown.
					JSONObject jsonObject = new JSONObject(responseText);
					if (!TextUtils.isEmpty(responseText)) {
						GlobalSettings.saveUserInfo(UserInfoActivity.this, responseText);
					}
					// optString and optInt give "" and 0 for missing keys, so the labels never
					// receive null from a partial profile.
					User user = new User();
					user.setUsername(jsonObject.optString("username"));
					user.setLocation(jsonObject.optString("location"));
					user.setSex(jsonObject.optInt("sex"));
					user.setIntro(jsonObject.optString("intro"));
					user.setHabit(jsonObject.optString("habit"));
					user.setSubscription(jsonObject.optString("subscription"));
					user.setAvatar_url(jsonObject.optString("avatar_url"));
					setUserInfo(user);
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// onFinish also dismisses the dialog; dismissing here as well keeps the failure
				// path from leaving it on screen.
				ProgressDialogUtils.getInstance().dismiss();
			}
		});
	}

	 public void onClick(View v) {
        // Each row tap logs an analytics event before acting, with one event name per row.
        switch (v.getId()) {
			case R.id.rl_avatar:
				MobclickAgent.onEvent(this, "change_avatar_click");
				if (picPopupWindow == null) {
					picPopupWindow = new SelectPicPopupWindow(this, this);
				}
                picPopupWindow.show(findViewById(R.id.layout_root));
                break;
			case R.id.rl_nickname:
				MobclickAgent.onEvent(this, "change_nickname_click");
				enterMotifyNicknameActivity();
				break;
			case R.id.rl_sex:
				MobclickAgent.onEvent(this, "change_sex_click");
				if (sexPopWindow == null) {
					sexPopWindow = new SelectSexWindow(this, this);
				}
				sexPopWindow.show(findViewById(R.id.layout_root));
				
				break;
			case R.id.rl_city:
				MobclickAgent.onEvent(this, "change_city_click");
				ActivityUtils.enterActivityForResult(this, SelectCityActivity.class, REQUESTCODE_CITY);
				break;
			case R.id.rl_sign:
				MobclickAgent.onEvent(this, "change_signature_click");
				enterMotifySignActivity();
				break;
			case R.id.rl_enjoy:
				MobclickAgent.onEvent(this, "change_preference_click");
				enterMotifyEnjoyActivity();
				break;
			case R.id.btn_take_photo:
				// The picker is dismissed before launching; the number passed is the request code,
				// which comes back as case 1 or 2 in onActivityResult.
				picPopupWindow.dismiss();
				// 1 = camera
				TakePhotoUtils.startCameraOrGallery(this, 1);
				break;
			case R.id.btn_pick_photo:
				picPopupWindow.dismiss();
				// 2 = gallery
				TakePhotoUtils.startCameraOrGallery(this, 2);
				break;
			case R.id.btn_male:
				sexPopWindow.dismiss();
				motifySex(MALE);
				break;
			case R.id.btn_famale:
				sexPopWindow.dismiss();
				motifySex(FEMALE);
				break;
			default :
				break;
		}
	}
	
	private void motifySex(final int sex) {
		HttpRequestHelper.getInstance(this).motifySex(this, sex, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				ProgressDialogUtils.getInstance().show(UserInfoActivity.this, R.string.tip_motifing);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				LogUtils.d("motifySex", response);
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.optBoolean("status")) {
						MobclickAgent.onEvent(UserInfoActivity.this, "change_sex_sucess");
						// The label is only changed once the server reports "status" true; any
						// other value leaves the old label and shows a failure toast.
						if (sex == MALE) {
							sexText.setText(MAN);
						} else {
							sexText.setText(WOMAN);
						}
					} else {
						ToastUtils.showShort(UserInfoActivity.this, R.string.motify_fail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(UserInfoActivity.this, R.string.tip_network_not_avaliable);
				ProgressDialogUtils.getInstance().dismiss();
			}
		});
	}

	private void enterMotifyEnjoyActivity() {
		Intent intent = new Intent(this, MotifyEnjoyActivity.class);
		// The current label text is passed so the editing screen starts from it; the edited value
		// returns under the same extra key in onActivityResult.
		intent.putExtra("enjoy", enjoyText.getText().toString());
		startActivityForResult(intent, REQUESTCODE_ENJOY);
	}

	private void enterMotifySignActivity() {
		Intent intent = new Intent(this, MotifySignActivity.class);
		intent.putExtra("sign", signText.getText().toString());
		startActivityForResult(intent, REQUESTCODE_SIGN);
	}

	private void enterMotifyNicknameActivity() {
		Intent intent = new Intent(this, MotifyNickNameActivity.class);
		intent.putExtra("nickname", nicknameText.getText().toString());
		startActivityForResult(intent, REQUESTCODE_NICKNAME);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户取消，会触发resultCode == 0
		if (resultCode == RESULT_CANCELED) {
			ProgressDialogUtils.getInstance().dismiss();
			isResultCanceled = true;
			return;
		}
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					// The camera writes to TakePhotoUtils.fileName, so the zoom step is fed that
					// file rather than the result intent, which may be null for camera captures;
					// both zoom calls ask for a 200 by 200 image.
					TakePhotoUtils.startPhotoZoom(this, Uri.fromFile(new File(TakePhotoUtils.fileName)), 200, 200);
				}
				break;
			case 2:
				// The gallery reply carries the chosen image as data.getData(), so a missing
				// intent stops here before the zoom step.
				if (resultCode != RESULT_OK || data == null) {
					break;
				}
				TakePhotoUtils.startPhotoZoom(this, data.getData(), 200, 200);
				break;
			case 3:
				if (resultCode == RESULT_OK) {
					// The zoomed image is read from the shared TakePhotoUtils.fileName and stored
					// in the field that uploadAvatar and its callback read.
					mTakePhotoFilePath = TakePhotoUtils.fileName;
					LogUtils.d("imagePath", mTakePhotoFilePath);
					uploadAvatar(mTakePhotoFilePath);
				}
				break;
			case REQUESTCODE_NICKNAME:
				if (resultCode == RESULT_OK) {
					nicknameText.setText(data.getStringExtra("nickname"));
					// The nickname is also saved locally, while the signature and preference below
					// only update their labels here.
					GlobalSettings.saveUserName(this, data.getStringExtra("nickname"));
				}
				break;
			case REQUESTCODE_CITY:
				if (resultCode == RESULT_OK) {
					// The city screen returns its choice under "address"; the label is set only
					// after the server accepts it in motifyLocation.
					motifyLocation(data.getStringExtra("address"));
				}
				break;
			case REQUESTCODE_SIGN:
				if (resultCode == RESULT_OK) {
					signText.setText(data.getStringExtra("sign"));
				}
				break;
			case REQUESTCODE_ENJOY:
				if (resultCode == RESULT_OK) {
					enjoyText.setText(data.getStringExtra("enjoy"));
				}
				break;
			default :
				break;
		}
	};

	private void uploadAvatar(final String photoFilePath) {
		HttpRequestHelper.getInstance(this).changeAvatar(this, mTakePhotoFilePath, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				ProgressDialogUtils.getInstance().show(UserInfoActivity.this, R.string.tip_motifing);
			}
			
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				LogUtils.d("change avatar", response);
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.optBoolean("status")) {
						MobclickAgent.onEvent(UserInfoActivity.this, "change_avatar_sucess");
						Bitmap bitmap = TakePhotoUtils.getPhoto(UserInfoActivity.this, null);
						avatarImage.setImageBitmap(bitmap);
						GlobalSettings.saveAvatar(UserInfoActivity.this, "file://" + mTakePhotoFilePath);
						// Clearing the application loader's disk cache keeps a previously cached
						// avatar image from being shown again.
						CynerelReaderApplication.imageLoader.clearDiskCache();
						ToastUtils.showShort(UserInfoActivity.this, R.string.motify_success);
					} else {
						ToastUtils.showShort(UserInfoActivity.this, R.string.motify_fail);
					}
				} catch (JSONException e) {
					ToastUtils.showShort(UserInfoActivity.this, R.string.motify_fail);
					e.printStackTrace();
				}
			};
			
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				ToastUtils.showShort(UserInfoActivity.this, R.string.tip_network_not_avaliable);
				ProgressDialogUtils.getInstance().dismiss();
			}
			
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}
			
		});
		
	}

	private void motifyLocation(final String location) {
		HttpRequestHelper.getInstance(this).motifyLocation(this, location, new AsyncHttpResponseHandler() {
			public void onStart() {
				super.onStart();
				ProgressDialogUtils.getInstance().show(UserInfoActivity.this, R.string.tip_motifing);
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = new String(responseBody);
				LogUtils.d("motifyLocation", response);
				try {
					JSONObject jsonobj = new JSONObject(response);
					if (jsonobj.optBoolean("status")) {
						MobclickAgent.onEvent(UserInfoActivity.this, "change_city_sucess");
						// The server value may hold "#" separators that are stripped for display,
						// e.g. "Guangdong#Shenzhen" becomes "GuangdongShenzhen".
						cityText.setText(location.replace("#", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				ProgressDialogUtils.getInstance().dismiss();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only a toast is shown here; the progress dialog is dismissed by onFinish.
				ToastUtils.showShort(UserInfoActivity.this, R.string.tip_network_not_avaliable);
			}
		});
	}

	private void setUserInfo(User user) {
		// The avatar comes from the value stored in GlobalSettings, not from the avatar_url field
		// parsed into user; the default picture is used as the display option's placeholder.
		imageLoader.displayImage(GlobalSettings.getAvatar(this), avatarImage, ImageDisplayOptions.getImageOptions(R.mipmap.pic_headphoto_normal));
		nicknameText.setText(user.getUsername());
		// Codes other than MALE and FEMALE, such as the 0 that optInt gives when "sex" is missing,
		// leave the sex label as it was.
		if (user.getSex() == MALE) {
			sexText.setText(MAN);
		} else if (user.getSex() == FEMALE) {
			sexText.setText(WOMAN);
		}
		// Same "#" stripping as motifyLocation, so a fetched city and a newly chosen one display
		// alike.
		cityText.setText(user.getLocation().replace("#", ""));
		signText.setText(user.getIntro());
		enjoyText.setText(user.getHabit());
	}

	private void changeReadMode(boolean isNightMdoe) {
		// Night mode darkens the root and each row, recolors the row captions and hides the
		// divider lines.
		if (isNightMdoe) {
			findViewById(R.id.layout_root).setBackgroundColor(getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.rl_avatar).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.rl_nickname).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.rl_sex).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.rl_city).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.rl_sign).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			findViewById(R.id.rl_enjoy).setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
			((TextView) findViewById(R.id.tv1)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			((TextView) findViewById(R.id.tv2)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			((TextView) findViewById(R.id.tv_nickname_text)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			((TextView) findViewById(R.id.tv_city_text)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			((TextView) findViewById(R.id.tv_sign_text)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			((TextView) findViewById(R.id.tv_enjoy_text)).setTextColor(getResources().getColor(R.color.night_list_article_title));
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.line1).setVisibility(View.GONE);
			findViewById(R.id.line2).setVisibility(View.GONE);
			findViewById(R.id.line3).setVisibility(View.GONE);
			findViewById(R.id.line4).setVisibility(View.GONE);
		}
	}
}
