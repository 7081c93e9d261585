/*
 * Starts an Alipay payment and acts on the result. pay() builds the order string and runs PayTask
 * on a new thread. The raw result comes back through mHandler on the main thread. There,
 * resultStatus 9000 means success, and the mode picks the follow-up: closing with result 333 or
 * 113, or calling ChargeActivity.Recharge. Any other status shows a failure toast.
 */
package com.example.beibeistudent.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.example.beibeistudent.ChargeActivity;

/**
 * 支付宝支付
 * mode 1：订单支付（PayActivity）；2：钱包充值（ChargeActivity）；3：主界面选课进的订单支付（PayActivity）
 */
public class AliPay {
	private static final int SDK_PAY_FLAG = 1;
	private Activity activity;
	private String orderid;
	private String money;
	private int mode;

	/**
	 * Main-looper handler, so the result is handled and the activity is touched only on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String resultStatus = getResultStatus((String) msg.obj);
				// 9000表示支付成功，其余都按失败处理
				if (TextUtils.equals(resultStatus, "9000")) {
					// Mode 2 casts the activity to ChargeActivity, so that mode must be built with
					// a ChargeActivity.
					switch (mode) {
					case 1:
						activity.setResult(333);
						activity.finish();
						break;
					case 2:
						((ChargeActivity) activity).Recharge();
						break;
					case 3:
						activity.setResult(113);
						activity.finish();
						break;
					default:
						break;
					}
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	public AliPay(Activity activity, String orderid, String money, int mode) {
		this.activity = activity;
		this.orderid = orderid;
		this.money = money;
		this.mode = mode;
	}

	/**
	 * 调起支付宝支付，支付在子线程进行，结果回到主线程
	 */
	public void pay(View v) {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks while the payment is in progress, so it runs here off the
				// main thread.
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 订单信息
	 */
	private String getOrderInfo() {
		// Builds key="value" pairs joined by &. With mode 2, orderid A1 and money 0.01, this gives
		// out_trade_no="A1"&subject="钱包充值"&body="钱包充值"&total_fee="0.01".
		String subject = mode == 2 ? "钱包充值" : "家教课程费用";
		String orderInfo = "out_trade_no=" + "\"" + orderid + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";
		orderInfo += "&body=" + "\"" + subject + "\"";
		orderInfo += "&total_fee=" + "\"" + money + "\"";
		return orderInfo;
	}

	/**
	 * 取出resultStatus={...}中的值
	 */
	private String getResultStatus(String result) {
		// Splits the result on ";" and returns the text between the braces of the first
		// resultStatus part, so "resultStatus={9000};memo={}" yields 9000. It returns null when no
		// such part exists, and null then counts as a failure.
		for (String resultParam : result.split(";")) {
			if (resultParam.startsWith("resultStatus"))
				return resultParam.substring(resultParam.indexOf("{") + 1, resultParam.lastIndexOf("}"));
		}
		return null;
	}
}
