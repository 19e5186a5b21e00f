/*
 * Takes a tip payment by WeChat or Alipay for the amount and link id passed in the launching
 * Intent. Two check boxes keep one payment choice in isCheckWX, and the pay button asks
 * HttpRequestHelper for order data, handing the reply to one of two response handlers. The Alipay
 * path runs payRunnable on a worker thread and returns its result to mHandler on the main thread.
 * The WeChat path sends a PayReq and closes this screen only when a PaySuccess event with type 1
 * arrives on EventBus.
 */
package com.cynerel.ireader.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cynerel.ireader.R;
import com.cynerel.ireader.event.PaySuccess;
import com.cynerel.ireader.global.GlobalSettings;
import com.cynerel.ireader.http.HttpRequestHelper;
import com.cynerel.ireader.model.PayResult;
import com.cynerel.ireader.util.LogUtils;
import com.cynerel.ireader.util.ProgressDialogUtils;
import com.cynerel.ireader.util.ToastUtils;
import com.cynerel.ireader.util.Utils;
import com.cynerel.ireader.wxapi.WXPayEntryActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends Activity { 
	CheckBox checkWX, checkZhifubao;
	Button playBtn;
	/**
	 * Starts true, so WeChat is used until a check box listener fires, whatever the layout's
	 * initial check states are.
	 */
	boolean isCheckWX = true;
	RelativeLayout back;
	private int play;
	private String linkId;
	private IWXAPI msgApi;
	TextView tvMoney;
	/**
	 * Written on the main thread by GetZhifubaoOrderInfor before the pay thread starts, then read
	 * by payRunnable; Thread.start makes that write visible to the new thread.
	 */
	private String orderInfo = "";

	private static final int PAY_ZHIFUBAO_FLAG = 1;



	/**
	 * Runs off the main thread because payV2 blocks until the Alipay flow ends; the result map
	 * goes to mHandler, which does the UI work on the main thread.
	 */
	Runnable payRunnable = new Runnable() {
		@Override
		public void run() {
			// 构造PayTask 对象
			PayTask alipay = new PayTask(PlayActivity.this);
			// 调用支付接口，获取支付结果
			Map<String, String> result = alipay.payV2(orderInfo, true);
			LogUtils.i("msp", result.toString());

			Message msg = new Message();
			msg.what = PAY_ZHIFUBAO_FLAG;
			msg.obj = result;
			mHandler.sendMessage(msg);

		}
	};

	/**
	 * The no-argument Handler binds to the thread that creates the activity, the main thread, so
	 * handleMessage may show toasts and call finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case PAY_ZHIFUBAO_FLAG: {

					// Only payRunnable sends PAY_ZHIFUBAO_FLAG, and it always sets obj to the
					// payV2 result map, so this unchecked cast holds.
					PayResult payResult = new PayResult((Map<String, String>) msg.obj);

					String resultInfo = payResult.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultInfo, "9000")) {
						Toast.makeText(PlayActivity.this, "打赏成功", Toast.LENGTH_SHORT).show();
						// The event reaches every registered subscriber, including this activity's
						// own onEventMainThread; money is the amount as text, so play 5 gives "5".
						PaySuccess pay=new PaySuccess();
						pay.type=1;
						pay.money=""+play;
						pay.linkId=linkId;
						EventBus.getDefault().post(pay);
						finish();
					} else {
						Toast.makeText(PlayActivity.this, "打赏失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			}
		}

		;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_activity);
		// Subscribing here and unsubscribing in onDestroy ties event delivery to the activity's
		// lifetime; EventBus finds onEventMainThread by its name and calls it on the main thread.
		EventBus.getDefault().register(this);
		msgApi = WXAPIFactory.createWXAPI(PlayActivity.this, null);
		// A missing "play" extra gives 0, and that 0 is both shown and sent in the order request.
		play=getIntent().getIntExtra("play",0);
		linkId=getIntent().getStringExtra("linkid");
		findView();
		tvMoney.setText(play+"");
		playBtn.setText("确认支付 ￥" + play);
		WXPayEntryActivity.money=play+"";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Any PaySuccess with type 1 closes the screen, whoever posted it; other types are ignored.
	 */
	public void onEventMainThread(PaySuccess pay)
	{
		if (pay.type==1)
		{
			finish();
		}
	}
	
	private void findView(){
		tvMoney=(TextView) findViewById(R.id.tv3);
		checkWX = (CheckBox) findViewById(R.id.check_weixin);
		checkZhifubao = (CheckBox) findViewById(R.id.check_zhifubao);
		playBtn = (Button) findViewById(R.id.btn_play);
		back = (RelativeLayout) findViewById(R.id.layout_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each listener sets the other box to the opposite state, firing that box's listener once;
		// it then sets the first box to the state it already has, so the chain stops and exactly
		// one box ends up checked.
		checkWX.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isCheckWX = b;
				checkZhifubao.setChecked(!b);
			}
		});
		checkZhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				isCheckWX = !b;
				checkWX.setChecked(!b);
			}
		});
		playBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling blocks duplicate order requests; every response callback and the
				// missing-Alipay return enable it again.
				playBtn.setEnabled(false);
				ProgressDialogUtils.getInstance().show(PlayActivity.this, R.string.tip_requesting);
				LogUtils.e("pay pay", "pay click");
				if (isCheckWX) {
					LogUtils.d("pay", "微信支付 "+play+"元");
					HttpRequestHelper.getInstance(PlayActivity.this).getWeixinOrderInfo
							(PlayActivity.this, linkId, GlobalSettings.getUserID(PlayActivity.this),
                                    play, new GetWeiXinInfor());

				} else {
					// Checked before any request, so no Alipay order is created when the app
					// cannot be opened.
					boolean install = Utils.checkAliPayInstalled(PlayActivity.this);
					if (!install){
						ProgressDialogUtils.getInstance().dismiss();
						playBtn.setEnabled(true);
						ToastUtils.makeShortText("支付宝未安装", PlayActivity.this);
						return;
					}
					LogUtils.d("pay", "支付宝支付 "+play+"元");
					HttpRequestHelper.getInstance(PlayActivity.this).getZhifubaoOrderInfo
							(PlayActivity.this, linkId, GlobalSettings.getUserID(PlayActivity.this),
                                    play, new GetZhifubaoOrderInfor());
				}
			}
		});
	}

	class GetZhifubaoOrderInfor extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			playBtn.setEnabled(true);
			ProgressDialogUtils.getInstance().dismiss();
			if (bytes != null) {
				String string = new String(bytes);
				LogUtils.d("GetZhifubaoOrderInfor success", string);
				try {
					JSONObject orderinfor = new JSONObject(string);
					// A missing orderStr gives an empty string, which is still passed to payV2.
					orderInfo=orderinfor.optString("orderStr");
					Thread payThread = new Thread(payRunnable);
					payThread.start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			playBtn.setEnabled(true);
			ProgressDialogUtils.getInstance().dismiss();
			if (bytes != null) {
				String string = new String(bytes);
				LogUtils.d("GetZhifubaoOrderInfor onFailure", string);
			}
		}
	}

	/**
	 * 获取微信支付订单信息
	 */
	class GetWeiXinInfor extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int i, Header[] headers, byte[] bytes) {
			playBtn.setEnabled(true);
			ProgressDialogUtils.getInstance().dismiss();
			if (bytes != null) {
				String string = new String(bytes);
				LogUtils.d("GetWeiXinInfor success", string);
				try {
					JSONObject orderinfor = new JSONObject(string);
					// A non-null "code" field marks a server error whose "message" is shown; only
					// a reply without it becomes a PayReq.
					if (!orderinfor.isNull("code")){
						ToastUtils.makeShortText(orderinfor.optString("message"),PlayActivity.this);
					}else {
						msgApi.registerApp("YOUR_WX_APP_ID");
						PayReq req = new PayReq();
						req.appId = "YOUR_WX_APP_ID";
						req.partnerId = "YOUR_WX_PARTNER_ID";
						// The prepay id, nonce, timestamp and signature are copied unchanged from
						// the server reply; only appId, partnerId and packageValue are fixed here.
						req.prepayId = orderinfor.optString("prepayid");
						req.packageValue = "Sign=WXPay";
						req.nonceStr = orderinfor.optString("noncestr");
						req.timeStamp = orderinfor.optString("timestamp");
						req.sign = orderinfor.optString("sign");
						// No result comes back here; this screen closes only through a PaySuccess
						// event of type 1.
						msgApi.sendReq(req);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
			// A failed request only re-enables the button and logs any body; the user sees no
			// message.
			playBtn.setEnabled(true);
			ProgressDialogUtils.getInstance().dismiss();
			if (bytes != null) {
				String string = new String(bytes);
				LogUtils.d("GetWeiXinInfor onFailure", string);
			}
		}
	}
}
