// Stands in for the Alipay SDK's payment task: a billing stand-in that answers unpaid (user cancelled) unless a test sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	public PayTask(Activity activity) {
	}

	/** Only tests call this; nothing in the app does. A test that sets it paid sets it back. */
	public static void setPaid(boolean value) {
		paid = value;
	}

	/** Answers in the SDK's result form: resultStatus 9000 when paid, 6001 (cancelled) otherwise. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Returns at once, unlike the real pay, which blocks while the user pays.
		if (paid)
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
