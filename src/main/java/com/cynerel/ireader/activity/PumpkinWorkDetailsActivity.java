/*
 * Shows the detail page for one pumpkin-reward task (read, comment or share), picked by the int
 * "type" extra. initViews binds the views, then fills the title, the reward badge, an
 * HTML-highlighted explanation and today's status from an integer stored in GlobalSettings.
 * initData then applies night colors to those views, so it needs initViews to have run. The button
 * opens HomeActivity tagged with where the user came from.
 */
package com.cynerel.ireader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;

/**
 * 南瓜任务详情
 *
 */
public class PumpkinWorkDetailsActivity extends TitleBarActivity implements View.OnClickListener{

	/**
	 * Values of the "type" extra; any other value falls to the default branch and leaves the
	 * layout's own texts in place.
	 */
	public static final int TYPE_READ = 1;
	public static final int TYPE_COMMENT = 2;
	public static final int TYPE_SHARE = 3;
	
	private LinearLayout layoutRoot;
	
	private TextView tvTitle;
	private TextView tvStatus;
	private TextView tvEncourage;
	private TextView tvExplaine;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	
	private int type ;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	 
	 @Override
	protected void onDestroy() {
		 super.onDestroy();
	}
	
	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.layout_pumpkin_work_details);
		setDefaultTitleBar(getString(R.string.pumpkin_work_details));
	}
	
	@Override
	protected void initViews() {
		
		// A missing extra falls back to TYPE_READ.
		type = getIntent().getIntExtra("type", TYPE_READ);
		
		tvTitle = (TextView) findViewById(R.id.tv_work_title);
		tvStatus = (TextView) findViewById(R.id.tv_work_statu);
		tvEncourage = (TextView) findViewById(R.id.tv_encourage);
		tvExplaine = (TextView) findViewById(R.id.tv_work_explain);
		
		findViewById(R.id.btn_go).setOnClickListener(this);
		
		layoutRoot = (LinearLayout) findViewById(R.id.layout_bg);
		
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		
		switch (type) {
		case TYPE_READ:
			tvTitle.setText("阅读文章");
			tvEncourage.setText("+3");
			tvExplaine.setText("阅读文章奖励1南瓜，每天通过此项任务可以最多获取3南瓜");
			
			// Html.fromHtml turns the font tags into colored spans so the two numbers stand out in
			// the text.
			tvExplaine.setText(Html.fromHtml("阅读文章奖励<font color=#efad50>1</font>南瓜，每天通过此项任务可以最多获取<font color=#efad50>3</font>南瓜"));
			
			// The stored count is shown as is; zero or a negative value selects the "not earned
			// yet" message.
			int pointRead = GlobalSettings.getInteger(this, "key_read_article_point");
			if(pointRead > 0){
				tvStatus.setText("你今天已领取到该任务奖励的"+pointRead+"个南瓜啦");
			}else{
				tvStatus.setText("今天还没有挣到这个任务南瓜哦");
			}
			break;
		case TYPE_COMMENT:
			tvTitle.setText("评论文章");
			tvEncourage.setText("+5");
			tvExplaine.setText(Html.fromHtml("评论文章奖励<font color=#efad50>1</font>南瓜，每天通过此项任务可以最多获取<font color=#efad50>5</font>南瓜"));
			
			int pointComment = GlobalSettings.getInteger(this, "key_comment_article_point");
			if(pointComment > 0){
				tvStatus.setText("你今天已领取到该任务奖励的"+pointComment+"个南瓜啦");
			}else{
				tvStatus.setText("今天还没有挣到这个任务南瓜哦");
			}
			break;
		case TYPE_SHARE:
			tvTitle.setText("分享文章");
			tvEncourage.setText("+10");
			tvExplaine.setText(Html.fromHtml("分享文章奖励<font color=#efad50>2</font>南瓜，每天通过此项任务可以最多获取<font color=#efad50>10</font>南瓜"));
			
			// Unlike read and comment, the stored share value is doubled before display, so a
			// stored 3 shows as 6 pumpkins, matching the 2-per-share rate in the text.
			int pointShare = GlobalSettings.getInteger(this, "key_share_article_point");
			if(pointShare > 0){
				tvStatus.setText("你今天已领取到该任务奖励的"+pointShare*2+"个南瓜啦");
			}else{
				tvStatus.setText("今天还没有挣到这个任务南瓜哦");
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * changeReadMode dereferences fields assigned in initViews; if it ran first it would throw a
	 * NullPointerException.
	 */
	@Override
	protected void initData() {
		changeReadMode(GlobalSettings.getBoolean(this, "key_reader_mode"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go:

			Intent intent = new Intent(this, HomeActivity.class);
			// The extra value lets HomeActivity recognise this page as the source.
			intent.putExtra("come_tohomeactivity_type","come_from_pumpkin_work_details");
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only the night case is handled: with flag false nothing changes and the colors from the
	 * layout stay.
	 */
	private void changeReadMode(boolean flag) {
		if (flag) {
			layoutRoot.setBackgroundColor(getResources().getColor(
					R.color.night_root_bg));
			tvTitle.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvStatus.setTextColor(getResources().getColor(
					R.color.night_list_article_intro));
			tvExplaine.setTextColor(getResources().getColor(
					R.color.night_list_article_intro));
			
			tv1.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tv2.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tv3.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tv4.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			
			// The divider line is hidden in night mode.
			findViewById(R.id.line).setVisibility(View.GONE);
			
		}
	}
}
