/*
 * Turns verification-code results posted as Messages into toasts on the handler's thread. arg1
 * carries the event, arg2 the result and obj the payload. On a successful submission, the context
 * is told to continue if it implements OnVerifyCodeCallback.
 */
package com.cynerel.ireader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class VerificationCodeHandler extends Handler {
	private Context mContext;

	public VerificationCodeHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int event = msg.arg1;
		int result = msg.arg2;
		Object data = msg.obj;
		Log.e("event", "event=" + event);
		// result -1: completed; event 3: code submitted, 2: code sent, 1: country list loaded
		if (result == -1) {
			if (event == 3) {
				ToastUtils.showShort(mContext, "提交验证码成功");
				// The callback fires only when the Context itself implements the interface; any
				// other context just sees the toast.
				if (mContext instanceof OnVerifyCodeCallback) {
					OnVerifyCodeCallback callback = (OnVerifyCodeCallback) mContext;
					callback.submitVerificationCodeCallback();
				}
			} else if (event == 2) {
				ToastUtils.showShort(mContext, "验证码已经发送");
			} else if (event == 1) {
				ToastUtils.showShort(mContext, "获取国家列表成功");
			}
		} else {
			// A failure whose payload is not a Throwable shows nothing. When the message contains
			// the same text used for the toast, only that text is shown rather than the whole
			// message.
			if (data instanceof Throwable) {
				Throwable throwable = (Throwable) data;
				throwable.printStackTrace();
				String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
				ToastUtils.showShort(mContext,
						message.contains("验证码错误") ? "验证码错误"
								: message);
			}
		}
	}

	public interface OnVerifyCodeCallback {
		public void submitVerificationCodeCallback();
	}
}
