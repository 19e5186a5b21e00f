/*
 * Shows the user's point totals and per-task progress, reading them from GlobalSettings each time
 * the page resumes. Tapping the sign-in row or one of the three task rows opens its detail page.
 * This activity only reads these values; nothing here writes them. The saved reader mode at
 * startup and later ReadMode events from EventBus switch the backgrounds, text colors and divider
 * lines between day and night.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.ReadMode;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;

import de.greenrobot.event.EventBus;

public class MyPumpkinActivity extends TitleBarActivity implements View.OnClickListener{
	/**
	 * Text views that setMessage fills or that changeReadMode recolors.
	 */
	private TextView tvTodayCount,tvAll,tvSignStatu,tvRead,tvComment,tvShare,tvToday,tvPumpkin,tvReadArticle,tvCommentArticle,tvShareArticle,tvSign,tvPumpkinWork;
	private LinearLayout layoutRoot;
	private RelativeLayout layoutSign,layoutRead,layoutComment,layoutShare,layoutTop;
	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so EventBus drops this activity when it is
		// destroyed.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEventMainThread receive ReadMode changes while the activity lives.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.layout_my_pumpkin);
		setDefaultTitleBar(getString(R.string.my_pumpkin));
	}

	@Override
	protected void initViews() {
		tvTodayCount=(TextView) findViewById(R.id.tv_today_pumpkin_number);
		tvAll=(TextView) findViewById(R.id.tv_allpumpkin_number);
		tvSignStatu=(TextView) findViewById(R.id.tv_sign_statu);
		tvRead=(TextView) findViewById(R.id.tv_reader_pumpkin);
		tvComment=(TextView) findViewById(R.id.tv_comment_pumpkin);
		tvShare=(TextView) findViewById(R.id.tv_share_pumpkin);
		layoutRoot=(LinearLayout) findViewById(R.id.layout_bg);
		layoutSign=(RelativeLayout) findViewById(R.id.layout_sign);
		layoutRead=(RelativeLayout) findViewById(R.id.layout_read);
		layoutComment=(RelativeLayout) findViewById(R.id.layout_comment);
		layoutShare=(RelativeLayout) findViewById(R.id.layout_share);
		layoutTop=(RelativeLayout) findViewById(R.id.layout_top);
		tvSign=(TextView) findViewById(R.id.tv_sign);
		tvPumpkinWork=(TextView) findViewById(R.id.tv_pumpkin_work);
		tvReadArticle=(TextView) findViewById(R.id.tv_read_article);
		tvCommentArticle=(TextView) findViewById(R.id.tv_comment_article);
		tvShareArticle=(TextView) findViewById(R.id.tv_share_article);
		tvToday=(TextView) findViewById(R.id.tv_today);
		tvPumpkin=(TextView) findViewById(R.id.tv_pumpkin);
		// Only these four rows react to taps, and onClick tells them apart by view id.
		layoutSign.setOnClickListener(this);
		layoutRead.setOnClickListener(this);
		layoutComment.setOnClickListener(this);
		layoutShare.setOnClickListener(this);
	}

	private void setMessage(){
		// Each value is read fresh from GlobalSettings, so returning from a detail page shows the
		// current numbers.
		int todayCount=GlobalSettings.getInteger(this, "key_today_point");
		int signCount=GlobalSettings.getInteger(this, "key_last_sign");
		int all=GlobalSettings.getInteger(this, "key_all_point");
		int read=GlobalSettings.getInteger(this, "key_read_article_point");
		int comment=GlobalSettings.getInteger(this, "key_comment_article_point");
		int share=GlobalSettings.getInteger(this, "key_share_article_point");
		tvTodayCount.setText(""+todayCount);
		tvAll.setText(""+all);
		// Read progress is capped at 3: 5 reads shows "3/3" and 2 reads shows "2/3".
		tvRead.setText(""+(read>3?3:read)+"/3");
		// Comment progress is capped at 5, so 7 comments show "5/5".
		tvComment.setText(""+(comment>5?5:comment)+"/5");
		// Shares are capped at 5 and doubled against a total of 10: 3 shares show "6/10" and 7
		// shares show "10/10".
		tvShare.setText(""+2*(share>5?5:share)+"/10");
		// The sign status comes from judgeTodaySigned applied to the stored last-sign value, shown
		// in amber when signed and in grey when not.
		if(Utils.judgeTodaySigned(signCount)){
			tvSignStatu.setText("已签到");
			tvSignStatu.setTextColor(Color.parseColor("#efad50"));
		}else{
			tvSignStatu.setText("未签到");
			tvSignStatu.setTextColor(Color.parseColor("#bbbbbb"));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here rather than in initData keeps the numbers current on every return to
		// this page.
		setMessage();
	}
	
	@Override
	protected void initData() {
		// Applies the saved reader mode once at startup; later changes arrive as ReadMode events.
		boolean nightMode = GlobalSettings.getBoolean(this, "key_reader_mode");
		changeReadMode(nightMode);
	}

	@Override
	public void onClick(View v) {
		Intent mIntent;
		switch (v.getId()) {
		// Sign-in opens SignDetailsActivity; the read, comment and share rows open
		// PumpkinWorkDetailsActivity with type 1, 2 and 3.
		case R.id.layout_sign:
			mIntent=new Intent(this,SignDetailsActivity.class);
			startActivity(mIntent);
			break;
		case R.id.layout_read:
			mIntent=new Intent(this,PumpkinWorkDetailsActivity.class);
			mIntent.putExtra("type", 1);
			startActivity(mIntent);
			break;
		case R.id.layout_comment:
			mIntent=new Intent(this,PumpkinWorkDetailsActivity.class);
			mIntent.putExtra("type", 2);
			startActivity(mIntent);
			break;
			
		case R.id.layout_share:
			mIntent=new Intent(this,PumpkinWorkDetailsActivity.class);
			mIntent.putExtra("type", 3);
			startActivity(mIntent);
			break;

		default:
			break;
		}
		
	}

	/**
	 * EventBus calls this on the main thread for each posted ReadMode.
	 */
	public void onEventMainThread(ReadMode readMode) {
        changeReadMode(readMode.isNightMode);
	}
	/**
	 * Uses the views bound in initViews, so it must run after them.
	 */
	private void changeReadMode(boolean nightMode) {
		// Night mode sets night backgrounds and title colors and hides the four divider lines; day
		// mode restores the day colors and shows the lines. The sign status and count views are
		// not recolored here.
		if (nightMode) {
            layoutRoot.setBackgroundColor(getResources().getColor(R.color.night_root_bg));
            layoutSign.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutRead.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutComment.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutShare.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            layoutTop.setBackgroundColor(getResources().getColor(R.color.night_layout_bg));
            tvToday.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvPumpkin.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvAll.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvPumpkinWork.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvSign.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvReadArticle.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvCommentArticle.setTextColor(getResources().getColor(R.color.night_list_article_title));
            tvShareArticle.setTextColor(getResources().getColor(R.color.night_list_article_title));
            findViewById(R.id.line).setVisibility(View.GONE);
            findViewById(R.id.line1).setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
            findViewById(R.id.line3).setVisibility(View.GONE);

 		} else {
			layoutRoot.setBackgroundColor(getResources().getColor(R.color.day_root_bg));
            layoutSign.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutRead.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutComment.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutShare.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            layoutTop.setBackgroundColor(getResources().getColor(R.color.day_layout_bg));
            tvToday.setTextColor(getResources().getColor(R.color.text_333333));
            tvPumpkin.setTextColor(getResources().getColor(R.color.text_333333));
            tvAll.setTextColor(getResources().getColor(R.color.text_333333));
            tvPumpkinWork.setTextColor(getResources().getColor(R.color.text_333333));
            tvSign.setTextColor(getResources().getColor(R.color.text_333333));
            tvReadArticle.setTextColor(getResources().getColor(R.color.text_333333));
            tvCommentArticle.setTextColor(getResources().getColor(R.color.text_333333));
            tvShareArticle.setTextColor(getResources().getColor(R.color.text_333333));
            findViewById(R.id.line).setVisibility(View.VISIBLE);
            findViewById(R.id.line1).setVisibility(View.VISIBLE);
            findViewById(R.id.line2).setVisibility(View.VISIBLE);
            findViewById(R.id.line3).setVisibility(View.VISIBLE);
		}

	}
}
