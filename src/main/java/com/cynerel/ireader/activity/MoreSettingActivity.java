/*
 * Builds the settings screen: the push toggle, cache size and cleaning, recommended apps, account
 * entries, store rating and about, all drawn in day or night colours. The base class calls
 * setActivityContentView, initViews and initData; initViews binds the views, then initData reads
 * the stored flags and fills the cache size, the recommendation list and the colours. onClick
 * sends each row id to its action. onResume re-checks the login state to show or hide the account
 * rows, and onResume/onPause tell the update manager whether the screen is in the foreground.
 */
package com.cynerel.ireader.activity;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.cynerel.ireader.CynerelReaderApplication;
import com.cynerel.ireader.R;
import com.cynerel.ireader.adapter.AdapterBase;
import com.cynerel.ireader.adapter.ViewHolderHelper;
import com.cynerel.ireader.fragment.LogOutDialogFragment;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.model.AppRecommend;
import com.cynerel.ireader.update.AppUpdateManager;
import com.cynerel.ireader.util.ActivityUtils;
import com.cynerel.ireader.util.DataCleanManager;
import com.cynerel.ireader.util.FileUtils;
import com.cynerel.ireader.util.ImageFileCache;
import com.cynerel.ireader.util.ImageLoader;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人设置
 */
public class MoreSettingActivity extends TitleBarActivity implements View.OnClickListener{

    /**
     * Its icon is set in initViews from the stored push flag, and switchNotication keeps it
     * matching switchOn.
     */
    private ImageButton switchNotifyButton;
    private TextView mCacheSizeText;
    /**
     * Read in initData before setRecommentList, because the list adapter reads this field each
     * time it binds a row.
     */
    private boolean isNightMode;
    /**
     * Mirrors the stored push setting; switchNotication flips it together with the icon, the
     * stored value and the push SDK.
     */
    private boolean switchOn;

    private ListView recommentListView;

    private TextView tvLogout;
    /**
     * Created in initData; onResume and onPause check it for null before use.
     */
    private AppUpdateManager updateManager;

    private TextView tvRecommend;
    private TextView tvNotify;
    private TextView tvChangePassword;
    private TextView tvCleanCache;
    private TextView tvPraiseUs;
    private TextView tvAboutUs;
    private ScrollView layoutRoot;
    private RelativeLayout layoutNotify;
    private RelativeLayout layoutUserInfo;
    private RelativeLayout layoutChangePassword;
    private RelativeLayout layoutCleanCache;
    private RelativeLayout layoutPraiseUs;
    private RelativeLayout layoutAboutUs;
    private TextView tvUserInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_more_setting);
		setDefaultTitleBar(getString(R.string.setting));
	}

	@Override
	protected void initViews() {
	    // Every view used later by changeReadMode, onResume and the cache display must be bound
	    // here, because initData runs after this and uses them straight away.
	    recommentListView = (ListView) getView(R.id.recomment_listview);
	    tvRecommend = (TextView) getView(R.id.tv_recomment);
	    layoutRoot = (ScrollView) getView(R.id.layout_bg);
		layoutNotify = (RelativeLayout) getView(R.id.rl_notification);
        tvNotify = (TextView) getView(R.id.tv_notify);
		layoutUserInfo = (RelativeLayout) getView(R.id.layout_user_info);
        tvUserInfo = (TextView) getView(R.id.tv_user_info);
        layoutChangePassword = (RelativeLayout) getView(R.id.layout_change_password);
        tvChangePassword = (TextView) getView(R.id.tv_change_password);
		layoutCleanCache = (RelativeLayout) getView(R.id.rl_clean_cache);
        tvCleanCache = (TextView) getView(R.id.tv_clean_cache);
        layoutPraiseUs = (RelativeLayout) getView(R.id.layout_praise_us);
        tvPraiseUs = (TextView) getView(R.id.tv_praise_us);
        layoutAboutUs = (RelativeLayout) getView(R.id.layout_about_us);
        tvAboutUs = (TextView) getView(R.id.tv_about_us);
		tvLogout = (TextView) getView(R.id.tv_logout);

		mCacheSizeText =  (TextView) getView(R.id.tv_cache_size);

		switchNotifyButton = (ImageButton) getView(R.id.imgBtn_switch_notification);
		// The push flag is read again in initData into switchOn, so the icon and the toggle state
		// both start from the same stored value.
		boolean isCanPush = GlobalSettings.isPushNotify(this);
		if(isCanPush){
		    switchNotifyButton.setBackgroundResource(R.mipmap.ic_on);
        }else
        {
            switchNotifyButton.setBackgroundResource(R.mipmap.ic_off);
        }
	}

	@Override
	protected void initData() {
        // Must be set before setRecommentList so the adapter's rows get night colours from their
        // first bind.
        isNightMode = GlobalSettings.getBoolean(MoreSettingActivity.this, "key_reader_mode");
		switchOn = GlobalSettings.isPushNotify(this);
        updateManager = new AppUpdateManager(this);
		// Starts a background size count; the label fills in later, after the list and colours are
		// already set up.
		setCacheSize();
		setRecommentList();
        changeReadMode(isNightMode);
	}

    /**
     * Rows of the recommendation list, read by both the adapter and the click listener, so both
     * see the same positions.
     */
    List<AppRecommend> data = new ArrayList<>();
    /**
     * Reads the stored app config JSON and keeps only the "app_recommend" entries whose
     * "android_display" is 1. For example, with three entries of which one has android_display 1,
     * the list shows one row. A missing array counts as empty. If the JSON is malformed, the
     * exception is printed and no adapter is set.
     */
    private void setRecommentList() {

        String json = GlobalSettings.getString(this,"key_app_config");
        try{
            JSONObject jsonObject = new JSONObject(json);
            JSONArray appRecommendList = jsonObject.optJSONArray("app_recommend");
            if (appRecommendList == null) {
                appRecommendList = new JSONArray();
            }
            for(int i = 0 ;i < appRecommendList.length();i++){
                AppRecommend appRecommend = new AppRecommend();
                appRecommend.setAppName(appRecommendList.getJSONObject(i).optString("title"));
                appRecommend.setAppDescription(appRecommendList.getJSONObject(i).optString("subtitle"));
                appRecommend.setImgUrl(appRecommendList.getJSONObject(i).optString("imageUrl"));
                appRecommend.setLinkUrl(appRecommendList.getJSONObject(i).optString("appUrl_android"));
                // optInt gives 0 when the key is missing, so entries without the flag are skipped.
                if(appRecommendList.getJSONObject(i).optInt("android_display") == 1) {
                    data.add(appRecommend);
                }
            }
            // With no rows the "recommend" heading is hidden, leaving no empty section.
            if(data.size() == 0){
                tvRecommend.setVisibility(View.GONE);
            }

            BaseAdapter adapter = new AdapterBase<AppRecommend>(MoreSettingActivity.this, new int[] { R.layout.item_recomment }, data) {
                @Override
                protected void covert(ViewHolderHelper helper, AppRecommend item) {
                    helper.setText(R.id.tv_app_name, item.getAppName())
                            .setText(R.id.tv_app_desc,item.getAppDescription())
                            .setImageFromUrl(R.id.iv_app,item.getImgUrl(),
                                    ImageLoader.getImageOptions(R.drawable.pic_unload_3));
                    // Night colours only; in day mode the row keeps its layout defaults.
                    if (isNightMode ) {
                        helper.setTextColor(R.id.tv_app_name, getResources().getColor(R.color.night_list_article_title));
                        helper.setTextColor(R.id.tv_app_desc, getResources().getColor(R.color.night_list_article_title));
                        helper.setBackgroundColor(R.id.item_line1,getResources().getColor(R.color.color_5a5a5a));
                        helper.setBackgroundColor(R.id.item_line2,getResources().getColor(R.color.color_5a5a5a));
                        helper.setBackgroundColor(R.id.item_bg, getResources().getColor(R.color.night_layout_bg));
                    }
                }

                @Override
                protected ViewHolderHelper getAdapterHelper(int position, View convertView, ViewGroup parent) {
                    // Each row is built from item_recomment, the same layout given to the
                    // constructor.
                    ViewHolderHelper holderHelper = ViewHolderHelper.get(mContext, convertView, parent, R.layout.item_recomment, position);
                    return holderHelper;
                }
            };
            recommentListView.setAdapter(adapter);
            recommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The position maps straight into data because the adapter was built on this
                    // same list and no header rows are added.
                    AppRecommend appRecommend = data.get(position);
                    Uri uri = Uri.parse(appRecommend.getLinkUrl());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                }
            });
            // Called after setAdapter so the height is worked out from the rows that are now
            // attached.
            Utils.setListViewHeightBasedOnChildren(recommentListView);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			finish();
			break;
		case R.id.imgBtn_switch_notification:
			switchNotication();
			break;
		case R.id.layout_user_info:
			// Logged-out users are sent to the login screen instead of the user-info screen.
			if(!GlobalSettings.getLoginStatus(MoreSettingActivity.this)){
				startActivity(new Intent(MoreSettingActivity.this, LoginActivity.class));
			}else {
				MobclickAgent.onEvent(MoreSettingActivity.this, "click_my_info");
				startActivity(new Intent(MoreSettingActivity.this, UserInfoActivity.class));
			}
			break;
		case R.id.layout_change_password:
			MobclickAgent.onEvent(MoreSettingActivity.this, "change_password_click");
			ActivityUtils.enterActivity(this, MotifyPwdActivity.class);
			break;
		case R.id.rl_clean_cache:
			cleanCache();
			break;
		case R.id.rl_update:
			updateManager.clickUpdate();
			break;
		case R.id.layout_praise_us:
            MobclickAgent.onEvent(MoreSettingActivity.this,"comment_us");
			// Opening a market link fails when no app can handle it, so the failure is caught and
			// shown as a toast.
			try {
		         String url = "market://details?id=" + getPackageName();
		         final Intent intent = new Intent(Intent.ACTION_VIEW);
		         intent.setData(Uri.parse(url));
		         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		         startActivity(intent);

		       } catch ( final Exception e ) {
		           e.printStackTrace();
		           Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
		       }
			break;
		case R.id.layout_about_us:
            MobclickAgent.onEvent(MoreSettingActivity.this,"about_us");
			startActivity(new Intent(this, AboutActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Same body as the private logout(); both show the logout dialog under the tag "logoutDialog".
	 */
	public void logout(View v)
	{
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        DialogFragment newFragment = LogOutDialogFragment.newInstance();
        newFragment.show(getFragmentManager(), "logoutDialog");
        ft.commit();
	}

	private void logout()
	{
		FragmentTransaction ft = getFragmentManager().beginTransaction();
	    DialogFragment newFragment = LogOutDialogFragment.newInstance();
	    newFragment.show(getFragmentManager(), "logoutDialog");
	    ft.commit();
	}

	/**
	 * 打开或者关闭推送通知
	 */
	public void switchNotication(){
		// Each branch updates four things in one step: the icon, the stored flag, switchOn and the
		// push SDK, so all stay in agreement.
		if(switchOn){
			switchNotifyButton.setBackgroundResource(R.mipmap.ic_off);
			GlobalSettings.savePushNotifyStatus(MoreSettingActivity.this, false);
			switchOn = false;
			PushManager.getInstance().turnOffPush(this);
		}else{
			switchNotifyButton.setBackgroundResource(R.mipmap.ic_on);
			GlobalSettings.savePushNotifyStatus(MoreSettingActivity.this, true);
			switchOn = true;
			PushManager.getInstance().turnOnPush(this);
		}
	}


	/**
	 * Clears the image loader's disk cache and the image file cache directory, then recounts so
	 * the label shows the new total.
	 */
	private void cleanCache(){
	    MobclickAgent.onEvent(MoreSettingActivity.this, "clean_cache");
	    CynerelReaderApplication.imageLoader.clearDiskCache();
        DataCleanManager.cleanApplicationData(this, ImageFileCache.getDirectory());
        ToastUtils.showShort(this,"清除缓存成功");
        setCacheSize();
	}
	
	/**
	 * Adds up the size of the loader cache directory and the image file cache on a worker thread,
	 * because walking directories can be slow. It converts bytes to megabytes and formats to two
	 * decimals. For example, 3670016 bytes becomes 3.5 and shows "3.50M", and 0.5 MB shows
	 * "0.50M".
	 */
	private void setCacheSize(){
		new Thread(){
			@Override
			public void run() {
				float size = FileUtils.getDirSize(StorageUtils.getCacheDirectory(MoreSettingActivity.this).getAbsolutePath())+
						FileUtils.getDirSize(ImageFileCache.getDirectory());
				size = size / 1024/1024 ;
				DecimalFormat df = new DecimalFormat("#.00");
				final String s=df.format(size);
				final String cache;
				if(size>1){
					cache = s;
				}else{
					// "#.00" drops the leading zero below 1
					cache = "0"+s;
				}
				// The TextView may only be changed on the UI thread, so the text is posted back
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mCacheSizeText.setText(cache+"M");
					}
				});
				
			}
		}.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(updateManager!=null){
			updateManager.appForeground();
		}
		// Checked on every resume, so coming back from LoginActivity or a logout shows or hides
		// the password and logout rows without restarting the screen.
		if(!GlobalSettings.getLoginStatus(this))
		{
			findViewById(R.id.layout_change_password).setVisibility(View.GONE);
			findViewById(R.id.tv_logout).setVisibility(View.GONE);
		}else
		{
			findViewById(R.id.layout_change_password).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_logout).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(updateManager!=null){
			updateManager.appBackground();
		}
	}

    /**
     * Each branch sets the same views, so whichever mode is chosen fully replaces the colours from
     * the other. The parameter hides the field of the same name.
     */
    private void changeReadMode(boolean isNightMode){
        if (isNightMode ) {
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            layoutNotify.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutUserInfo.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutChangePassword.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutCleanCache.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutPraiseUs.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutAboutUs.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));

            tvNotify.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvUserInfo.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvChangePassword.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvCleanCache.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvPraiseUs.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvAboutUs.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvLogout.setTextColor(getResources().getColor(R.color.night_list_article_title));

            tvLogout.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            // In night mode the divider is hidden; the day branch makes it visible again.
            findViewById(R.id.line).setVisibility(View.GONE);
        }else{
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.day_root_bg));
            layoutNotify.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutUserInfo.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutChangePassword.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutCleanCache.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutPraiseUs.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutAboutUs.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));

            tvNotify.setTextColor(getResources().getColor(R.color.text_333333));
            tvUserInfo.setTextColor(getResources().getColor(R.color.text_333333));
            tvChangePassword.setTextColor(getResources().getColor(R.color.text_333333));
            tvCleanCache.setTextColor(getResources().getColor(R.color.text_333333));
            tvPraiseUs.setTextColor(getResources().getColor(R.color.text_333333));
            tvAboutUs.setTextColor(getResources().getColor(R.color.text_333333));
            tvLogout.setTextColor(getResources().getColor(R.color.text_333333));

            tvLogout.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            findViewById(R.id.line).setVisibility(View.VISIBLE);
        }
    }
}
