/*
 * A tipping screen offering two kinds of tip for the item named by the "linkid" and "contentid"
 * extras. A money amount, either a preset of 5, 15 or 50 or a typed value from 1 to 256, is handed
 * to PlayActivity. A pumpkin amount, either a preset of 5, 50 or 100 or a typed value, is paid
 * through HttpRequestHelper, and a successful payment is broadcast on EventBus as a PaySuccess.
 * Both amounts live in the fields playcount and pumpkincount, which preset clicks and the text
 * watchers overwrite. The pumpkin balance allPoint starts from the cached "key_all_point" setting
 * and is refreshed from the server on every onResume. After each change it drives which pumpkin
 * buttons are enabled and how they are drawn.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynerel.ireader.R;
import com.cynerel.ireader.event.PaySuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.RegexUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayOtherActivity extends Activity implements View.OnClickListener{
	private Button btnPlay;
	private Button btn5;
	private Button btn15;
	private EditText editY;
	/**
	 * Money amount sent to PlayActivity; it stays 0 until a preset is clicked or a valid number is
	 * typed.
	 */
	private int playcount;
	private Button btn50;
	/**
	 * Pumpkin amount to pay; it stays 0 until chosen, which playPumpkins rejects.
	 */
	private int pumpkincount;
	private EditText editPumpkin;
	String linkId;
	/**
	 * Pumpkin balance, compared against pumpkincount to enable buttons and to allow payment.
	 */
	int allPoint;
	private LinearLayout btn5Pumpkin;
	private LinearLayout btn50Pumpkin;
	private LinearLayout btn100Pumpkin;
	private TextView tv5Pumpkin;
	private TextView tv50Pumpkin;
	private TextView tv100Pumpkin;
	private Button btnPlayPumpkin;
	/**
	 * Set after the first touch on the pumpkin field while logged out, so that a single gesture
	 * opens LoginActivity only once. onResume clears it.
	 */
	private boolean touch;
	private TextView tv;
	String contentId;
	/**
	 * Filled in by changeReadMode; setBtnStatu and payPumpkinBtnStatu read it to pick the night or
	 * day greyed drawable.
	 */
	private boolean isNight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_play_other);
		linkId = getIntent().getStringExtra("linkid");
		contentId = getIntent().getStringExtra("contentid");
		initViews();
		// The cached balance is read after initViews, which calls changeReadMode and so sets
		// isNight before setBtnStatu uses it. The buttons reflect this stored balance until the
		// server reply in onResume replaces it.
		allPoint = GlobalSettings.getInteger(this, "key_all_point");
		setBtnStatu();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-arms the login redirect on the pumpkin field, for example after the user returns from
		// LoginActivity without logging in.
		touch=false;
		// Asks the server for the current points; GetPointHandle stores the reply and recomputes
		// the button states.
		HttpRequestHelper.getInstance(this).getSignPointMessage(this, new GetPointHandle());
		
	}
	
	/**
	 * Enables the preset pumpkin buttons the balance covers and disables and greys the others:
	 * below 5 all three, 5 to 49 the 50 and 100 buttons, 50 to 99 only the 100 button. It changes
	 * nothing when logged out.
	 */
	private void setBtnStatu() {
		if (GlobalSettings.getLoginStatus(this)) {
			btn5Pumpkin.setEnabled(allPoint >= 5);
			btn50Pumpkin.setEnabled(allPoint >= 50);
			btn100Pumpkin.setEnabled(allPoint >= 100);
			// Only the unaffordable buttons get a greyed background; affordable ones keep whatever
			// changeReadMode or the layout gave them.
			if(allPoint < 5){
				if(isNight){
					btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
					btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
				}else{
					btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
					btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
				}
			}else if(allPoint < 50){
				if(isNight){
					btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
				}else{
					btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
				}
			}else if(allPoint < 100){
				if(isNight){
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.night_play_unable_shape));
				}else{
					btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_unable_shape));
				}
			}
		} 
	}

	protected void initViews() {
		findViewById(R.id.layout_back).setOnClickListener(this);
		btnPlay=(Button) findViewById(R.id.btn_play);
		btnPlayPumpkin=(Button) findViewById(R.id.btn_play_pumpkin);
		btn5 = (Button) findViewById(R.id.btn_play_five);
		btn15 = (Button) findViewById(R.id.btn_play_fifteen);
		btn50 = (Button) findViewById(R.id.btn_play_fifty);
		btn5Pumpkin = (LinearLayout) findViewById(R.id.layout_5pumpkin);
		btn50Pumpkin = (LinearLayout) findViewById(R.id.layout_50pumpkin);
		btn100Pumpkin = (LinearLayout) findViewById(R.id.layout_100pumpkin);
		editY = (EditText) findViewById(R.id.edit_y);
		editPumpkin = (EditText) findViewById(R.id.edit_pumpkin);
		tv5Pumpkin = (TextView) findViewById(R.id.tv5pumpkin);
		tv50Pumpkin = (TextView) findViewById(R.id.tv50pumpkin);
		tv100Pumpkin = (TextView) findViewById(R.id.tv100pumpkin);
		tv = (TextView) findViewById(R.id.tv);
		btnPlay.setOnClickListener(this);
		btnPlayPumpkin.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn15.setOnClickListener(this);
		btn50.setOnClickListener(this);
		btn5Pumpkin.setOnClickListener(this);
		btn50Pumpkin.setOnClickListener(this);
		btn100Pumpkin.setOnClickListener(this);
		// Returning false lets the EditText still take focus and show the keyboard after the login
		// screen has been launched.
		editPumpkin.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(!GlobalSettings.getLoginStatus(PlayOtherActivity.this)){
					if(!touch){
						touch=true;
						startActivity(new Intent(PlayOtherActivity.this, LoginActivity.class));
					}
				}
				return false;
			}
		});
		editY.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String enter = s.toString();
				// Empty text returns at once. This matters because the preset clicks clear the
				// field, and the watcher must then leave the preset's playcount untouched.
				if(!TextUtils.isEmpty(enter)){
					// Text that fails the numeric check only shows a toast, and playcount keeps
					// its previous value.
					if(!RegexUtils.isNumeric(enter)){
						ToastUtils.makeShortText("请输入正确格式", PlayOtherActivity.this);
					}else{
						if(Integer.parseInt(enter)>256){
							// Clamping calls afterTextChanged again with "256", and that pass
							// stores playcount 256. For example, typing "300" ends with 256 in the
							// field and in playcount.
							editY.setText("256");
							// Puts the cursor after the replaced text so that typing continues at
							// the end.
							editY.setSelection(editY.getText().toString().length());
							ToastUtils.makeShortText("金额不能大于256", PlayOtherActivity.this);
						}else if(Integer.parseInt(enter)<=0){
							// Clearing re-enters the watcher with empty text, which returns early,
							// so playcount keeps its last valid value.
							editY.setText("");
							ToastUtils.makeShortText("金额不能小于1", PlayOtherActivity.this);
						}else{
							playcount=Integer.parseInt(enter);
							// A typed amount replaces any preset, so all three preset buttons go
							// back to their unselected look.
							backDefaultMoneyBtnStatue();
						}
					}
				}
			}
		});
		editPumpkin.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String enter = s.toString();
				if(!TextUtils.isEmpty(enter)){
					if(!RegexUtils.isNumeric(enter)){
						ToastUtils.makeShortText("请输入正确格式", PlayOtherActivity.this);
					}else{
						// Ten or more digits are rejected before parsing, which keeps parseInt
						// within int range, since 999999999 fits.
						if(enter.length()>9){
							editPumpkin.setText("");
							ToastUtils.makeShortText("请输入正确格式", PlayOtherActivity.this);
						}else if(Integer.parseInt(enter)<=0){
							editPumpkin.setText("");
							ToastUtils.makeShortText("南瓜数不能小于1", PlayOtherActivity.this);
						}else{
							pumpkincount=Integer.parseInt(enter);
							// A typed count deselects the presets. The pay button is then enabled
							// only if the balance covers the count; for example, typing 40 with a
							// balance of 30 disables it.
							backDefaultPumpkinBtnStatue();
							payPumpkinBtnStatu();
							
						}
					}
				}
			}
		});
		changeReadMode();
	}
	//改变阅读模式
	private void changeReadMode() {
		// Only night mode repaints views here; in day mode the layout's own backgrounds and
		// colours remain.
		isNight = GlobalSettings.getBoolean(this, "key_reader_mode");
		if (isNight) {
			findViewById(R.id.layout_bg).setBackgroundColor(
					getResources().getColor(R.color.night_root_bg));
			btn100Pumpkin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_shape_night));
			btn50Pumpkin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_shape_night));
			btn5Pumpkin
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.play_shape_night));
			btn5
			.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape_night));
			btn50
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape_night));
			btn15
			.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape_night));
			tv.setTextColor(
					getResources().getColor(R.color.text_bbbbbb));
			findViewById(R.id.line).setBackgroundColor(getResources().getColor(
							R.color.night_line));
			
		}
	}

	/**
	 * 打赏南瓜
	 */
	private void playPumpkins() {
		// A zero count means nothing was chosen yet, or every entry so far was rejected by the
		// watcher.
		if (pumpkincount <= 0) {
			ToastUtils.makeShortText("南瓜数不能为空哦", getApplicationContext());
		} else if (pumpkincount > allPoint) {
			ToastUtils.makeShortText("余额不\u2f9c，去做任务赚南\u2f60",
					getApplicationContext());
		} else {
			HttpRequestHelper.getInstance(this).payPumpkins(this, linkId, pumpkincount,new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (responseBody != null) {
								String result = new String(responseBody);
								LogUtils.e("pay pumpkins success", result);

								try {
									JSONObject json = new JSONObject(result);
									// Only a "status" of "true" counts as paid; any other status,
									// or unparsable JSON, shows no message.
									if ("true".equals(json.optString("status"))) {
										ToastUtils.makeShortText("打赏成功", getApplicationContext());
										PaySuccess p= new PaySuccess();
										//0是打赏
										p.type = 0;
										p.pumpkinCount = pumpkincount;
										p.linkId = linkId;
										p.contentId = contentId;
										// Subscribers receive the amount together with linkId and
										// contentId. allPoint is not changed here; the balance
										// only updates on the next server refresh in onResume.
										EventBus.getDefault().post(p);
									 }
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Network or HTTP failures show a toast and leave the chosen amount in
							// place for another attempt.
							LogUtils.e("pay pumpkins failure", "code == "
									+ statusCode);
							ToastUtils.makeShortText("南瓜打赏失败",
									getApplicationContext());
						}
					});
		}
	}
	/**
	 * 初始化btn状态
	 */
	private void backDefaultMoneyBtnStatue(){
		// Called when a valid amount is typed, so that no preset still looks selected while the
		// typed value is in effect.
		btn5.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		btn15.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		btn50.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		btn5.setTextColor(Color.parseColor("#ce1020"));
		btn15.setTextColor(Color.parseColor("#ce1020"));
		btn50.setTextColor(Color.parseColor("#ce1020"));
	}
	/**
	 * 初始化pumpkin按钮状态
	 */
	private void backDefaultPumpkinBtnStatue(){
		// Called when a valid pumpkin count is typed, so that no pumpkin preset still looks
		// selected.
		btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.play_shape));
		tv5Pumpkin.setTextColor(Color.parseColor("#ce1020"));
		tv50Pumpkin.setTextColor(Color.parseColor("#ce1020"));
		tv100Pumpkin.setTextColor(Color.parseColor("#ce1020"));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.btn_play:
			Intent intent=new Intent(this,PlayActivity.class);
			// Passes the current playcount, which may still be 0 if the user never chose an
			// amount.
			intent.putExtra("play", playcount);
			intent.putExtra("linkid", linkId);
			startActivity(intent);
			break;
		case R.id.btn_play_five:
			btn5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_solid_shape));
			btn15.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn50.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn5.setTextColor(getResources().getColor(R.color.white));
			btn15.setTextColor(Color.parseColor("#ce1020"));
			btn50.setTextColor(Color.parseColor("#ce1020"));
			playcount=5;
			// Clearing the field re-enters the watcher with empty text, which returns early, so
			// the preset value of 5 survives.
			editY.setText("");
			break;
		case R.id.btn_play_fifteen:
			btn15.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_solid_shape));
			btn5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn50.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn15.setTextColor(getResources().getColor(R.color.white));
			btn5.setTextColor(Color.parseColor("#ce1020"));
			btn50.setTextColor(Color.parseColor("#ce1020"));
			playcount=15;
			editY.setText("");
			break;
		case R.id.btn_play_fifty:
			btn50.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_solid_shape));
			btn15.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn5.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_shape));
			btn50.setTextColor(getResources().getColor(R.color.white));
			btn15.setTextColor(Color.parseColor("#ce1020"));
			btn5.setTextColor(Color.parseColor("#ce1020"));
			playcount=50;
			editY.setText("");
			break;
		case R.id.layout_5pumpkin:
			// Pumpkin presets need a login; logged-out users are sent to LoginActivity instead.
			// When logged in, presets the balance cannot cover are disabled by setBtnStatu and so
			// do not receive clicks.
			if (!GlobalSettings.getLoginStatus(this)) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_solid_shape));
				btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				tv5Pumpkin.setTextColor(getResources().getColor(R.color.white));
				tv50Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				tv100Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				pumpkincount = 5;
				// The cleared field does not overwrite pumpkincount, for the same early-return
				// reason as the money presets.
				editPumpkin.setText("");
				// Re-checks the pay button against the balance for the newly chosen count.
				payPumpkinBtnStatu();
			}
			break;
		case R.id.layout_50pumpkin:
			if (!GlobalSettings.getLoginStatus(this)) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_solid_shape));
				btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				tv50Pumpkin
						.setTextColor(getResources().getColor(R.color.white));
				tv5Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				tv100Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				pumpkincount = 50;
				editPumpkin.setText("");
				payPumpkinBtnStatu();
			}
			break;
		case R.id.layout_100pumpkin:
			if (!GlobalSettings.getLoginStatus(this)) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				btn100Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_solid_shape));
				btn50Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				btn5Pumpkin.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.play_shape));
				tv100Pumpkin.setTextColor(getResources().getColor(R.color.white));
				tv50Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				tv5Pumpkin.setTextColor(Color.parseColor("#ce1020"));
				pumpkincount = 100;
				editPumpkin.setText("");
				payPumpkinBtnStatu();
			}
			break;
		case R.id.btn_play_pumpkin:
			if (!GlobalSettings.getLoginStatus(this)) {
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
			} else {
				playPumpkins();
			}

			break;
		default:
			break;
		}

	}
	/**
	 * 设置支付南瓜按钮颜色
	 */
	private void payPumpkinBtnStatu(){
		// Example: with a balance of 40, a count of 50 disables the pay button and greys it, while
		// a count of 40 enables it and draws it solid.
		if (pumpkincount > allPoint) {
			btnPlayPumpkin.setEnabled(false);
			if (isNight) {
				btnPlayPumpkin
						.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.night_play_unable_shape));
			} else {
				btnPlayPumpkin.setBackgroundDrawable(getResources()
						.getDrawable(R.drawable.play_unable_shape));
			}
		} else {
			btnPlayPumpkin.setEnabled(true);
			btnPlayPumpkin.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.play_solid_shape));
		}
	}
	/**
	 * Handles the point-summary reply requested in onResume.
	 */
	class GetPointHandle extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			String result = new String(responseBody);
			LogUtils.d("GetPoint", result);
			try {
				JSONObject json = new JSONObject(result);
				int code = json.optInt("code");
				// Only code 1000 is treated as success; any other code leaves both the cached
				// settings and the buttons unchanged.
				if (code == 1000) {
					int signCount = json.optInt("last_sign");
					// This local variable shadows the field, which is why the field is later
					// assigned through PlayOtherActivity.this.
					int allPoint = json.optInt("pumpkin_point");
					int signKeep = json.optInt("sign_keep");
					JSONObject jsonTask = json.optJSONObject("task_data");
					int todayCount = jsonTask.optInt("today_count");
					int readCount = jsonTask.optInt("read_content");
					int commentCount = jsonTask.optInt("comment_content");
					int shareCount = jsonTask.optInt("share_content");
					// Every task counter is stored in GlobalSettings, where other screens can read
					// them, and the key_refresh_point flag is set to false once fresh data has
					// been saved.
					GlobalSettings.putBoolean(PlayOtherActivity.this,
							"key_refresh_point", false);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_read_article_point", readCount);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_share_article_point", shareCount);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_comment_article_point",
							commentCount);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_today_point", todayCount);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_all_point", allPoint);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_sign_keep", signKeep);
					GlobalSettings.putInteger(PlayOtherActivity.this,
							"key_last_sign", signCount);
					PlayOtherActivity.this.allPoint = allPoint;
					// Recomputes the preset states from the fresh balance. Buttons enabled here
					// keep their earlier background, since setBtnStatu only greys the ones that
					// are disabled.
					setBtnStatu();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * A failed refresh is ignored; the screen keeps using the cached balance read in onCreate.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

		}
	}
}
