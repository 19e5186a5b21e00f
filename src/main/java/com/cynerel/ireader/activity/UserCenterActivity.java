/*
 * Shows the signed-in user's profile screen, with name, avatar and rows that lead to favorites,
 * comments and password change. initViews binds the views, and onResume refills name, avatar and
 * the password row from GlobalSettings each time the screen comes to the front. getUserInfo
 * fetches user properties over HTTP, stores the raw JSON in GlobalSettings and copies its fields
 * into the in-memory user. onClick routes taps and logs an analytics event before opening any
 * other screen.
 */
package com.cynerel.ireader.activity;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.fragment.LogOutDialogFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.User;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.ImageDisplayOptions;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.view.CircleImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页面。
 */
public class UserCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The shared loader instance handles avatar download and caching.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private CircleImageView avatarImg;
    private TextView nickNameText;
    /**
     * Filled only by getUserInfo; until that succeeds its fields keep the defaults of a new User.
     */
    private User user = new User();
    private RelativeLayout myFavLaylout;
    private RelativeLayout myCommentLayout;
    private RelativeLayout changePwdLayout;

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.activity_user_center);
        setTitleBarGone();
    }

    @Override
    protected void initViews() {
        // Only the three rows get a click listener here, so they are the taps this code itself
        // wires to onClick.
        myFavLaylout = (RelativeLayout) getView(R.id.rl_myfav);
        myFavLaylout.setOnClickListener(this);

        myCommentLayout = (RelativeLayout) getView(R.id.rl_myComment);
        myCommentLayout.setOnClickListener(this);

        /* 修改密码布局 */
        changePwdLayout = (RelativeLayout) getView(R.id.rl_changepwd);
        changePwdLayout.setOnClickListener(this);

        /* 我的信息页面的项 */
        nickNameText = (TextView) getView(R.id.tv_nickname);
        avatarImg = (CircleImageView) getView(R.id.iv_head);
    }

    @Override
    protected void initData() {
    }

    /**
     * 初始化个人中心页面的信息，主要是头像
     */
    private void initInfo(){
        // Runs from onResume rather than initViews so that changes saved on screens opened from
        // here show up on return.
        nickNameText.setText(GlobalSettings.getUserName(this));
        String avatar = GlobalSettings.getAvatar(this);
        // The default head photo is passed to the display options and shown when the stored avatar
        // cannot be loaded.
        imageLoader.displayImage(avatar,avatarImg,ImageDisplayOptions.getImageOptions(R.mipmap.pic_headphoto_normal));

        // Users who signed in through a third-party platform do not see the password row.
        if(GlobalSettings.getIsThirdPlatformLogin(this)){
            changePwdLayout.setVisibility(View.GONE);
        }
        else{
            changePwdLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInfo();
    }

    /**
     * 调取网络，并更新信息。
     */
    public void getUserInfo() {
    	HttpRequestHelper.getInstance(this).getUserProperties(this, new AsyncHttpResponseHandler() {
    		@Override
    		public void onStart() {
    			super.onStart();
    			// A shared progress dialog stays up from the request start until onFinish or
    			// onFailure dismisses it.
    			ProgressDialogUtils.getInstance().show(UserCenterActivity.this, R.string.tip_requesting);
    		}

    		@Override
    		public void onSuccess(int statusCode, Header[] headers, byte[] resContent) {
    			String response = new String(resContent);
    			LogUtils.d("userInfo", response);
    			try {
    				JSONObject jsonObject = new JSONObject(response);
    				if (!TextUtils.isEmpty(response)) {
    					// The full response string is saved so other screens can read the same
    					// user info from GlobalSettings.
    					GlobalSettings.saveUserInfo(UserCenterActivity.this, response);
    				}
    				// optString returns an empty string and optInt returns 0 for a missing key, so
    				// absent fields do not throw; for example a response without sex sets it to 0.
    				user.setUsername(jsonObject.optString("username"));
    				user.setLocation(jsonObject.optString("location"));
    				user.setSex(jsonObject.optInt("sex"));
    				user.setIntro(jsonObject.optString("intro"));
    				user.setHabit(jsonObject.optString("habit"));
    				user.setSubscription(jsonObject.optString("subscription"));
    				user.setAvatar_url(jsonObject.optString("avatar_url"));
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
    		public void onFailure(int statusCode, Header[] headers, byte[] resContent, Throwable error) {
    			// The dialog is dismissed here as well as in onFinish, and no error is shown to
    			// the user.
    			ProgressDialogUtils.getInstance().dismiss();
    		}
    	});
    }

    /* 退出该帐号的登录 */
    public void logout(View v){
    	FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        DialogFragment newFragment = LogOutDialogFragment.newInstance();
        // The tag logoutDialog identifies the dialog in the fragment manager, and the dialog
        // fragment decides what logging out does.
        newFragment.show(fm, "logoutDialog");
        ft.commit();
    }

    /**
     * 点击事件响应。
     */
    @Override
    public void onClick(View view) {
        // The avatar, nickname and edit button share one branch, so all three open the same user
        // info screen.
        switch (view.getId()) {
            case R.id.iv_head:
            case R.id.tv_nickname:
            case R.id.imgBtn_edit:
                MobclickAgent.onEvent(this, "click_my_info");
                Intent intent = new Intent(this, UserInfoActivity.class);
                // The bundle attached to the intent is empty, so UserInfoActivity receives no
                // extras from here.
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                ActivityUtils.enterActivity(this, intent);
                break;
            case R.id.imgBtn_back:
                /** 点击回退 */
                finish();
                break;
            case R.id.rl_myfav:
                MobclickAgent.onEvent(this,"click_my_favorites");
                /** 跳转至“我的收藏” */
                ActivityUtils.enterActivity(this, MyFavoriteActivity.class);
                break;
            case R.id.rl_myComment:
                /** 跳转至“我的评论” */
                MobclickAgent.onEvent(this,"click_my_comments");
                ActivityUtils.enterActivity(this, MyCommentActivity.class);
                break;
            case R.id.rl_changepwd:
                MobclickAgent.onEvent(this,"change_password_click");
                ActivityUtils.enterActivity(this, MotifyPwdActivity.class);
                break;
            // Both the confirm button and the back button just close this screen.
            case R.id.btn_confirm:
            	finish();
            	break;
            default:
                break;
        }
    }
}
