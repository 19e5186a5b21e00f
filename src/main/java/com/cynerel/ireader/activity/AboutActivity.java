/*
 * Shows the about screen, with the app version label and night-mode colours. initData depends on
 * initViews having run first, because changeReadMode writes to the two TextViews that initViews
 * looks up.
 */
package com.cynerel.ireader.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.util.Utils;

public class AboutActivity extends TitleBarActivity {

	private TextView tvAbout;

	private TextView tvVersionCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setActivityContentView() {
		setContentView(R.layout.activity_about);
		setDefaultTitleBar(getString(R.string.about_us));
	}

	@Override
	protected void initViews() {
		tvVersionCode = (TextView) findViewById(R.id.tv_about_version);
		tvAbout = (TextView) findViewById(R.id.tv_about);
		String appver = Utils.getAppVersionName(this);
		// The version name gets a "v" prefix, so a version name of 1.2 is shown as v1.2.
		tvVersionCode.setText("v" + appver);
	}

	@Override
	protected void initData() {
		changeReadMode(GlobalSettings.getBoolean(this,
				"key_reader_mode"));
	}

	/**
	 * Only applies night colours; there is no day branch, so in day mode the layout's own colours
	 * stay unchanged.
	 */
	private void changeReadMode(boolean isNightMode) {
		if (isNightMode) {
			findViewById(R.id.line).setVisibility(View.GONE);
			findViewById(R.id.scrollview)
					.setBackgroundColor(
							getResources().getColor(R.color.night_root_bg));
			findViewById(R.id.line_one).setBackgroundColor(
					getResources().getColor(R.color.night_line));
			findViewById(R.id.line_two).setBackgroundColor(
					getResources().getColor(R.color.night_line));
			tvAbout.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
			tvVersionCode.setTextColor(getResources().getColor(
					R.color.night_list_article_title));
		}
	}

}
