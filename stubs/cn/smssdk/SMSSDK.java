// Stand-in for the SMS verification SDK: getVerificationCode makes a random code for the phone,
// "sends" it to the log and to lastCode(); submitVerificationCode checks it. Results reach the
// registered handlers later, on a worker thread, as the real service's do.
package cn.smssdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Context;
import android.util.Log;

public class SMSSDK {
	public static final int RESULT_COMPLETE = -1;
	public static final int RESULT_ERROR = 0;
	public static final int EVENT_GET_VERIFICATION_CODE = 2;
	public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();

	/**
	 * The app key and secret are ignored in this stub; the real SDK initializes with them before
	 * any code is sent.
	 */
	public static void initSDK(Context context, String appKey, String appSecret) {
	}

	/** The last code sent to this phone, as the user reads it off the SMS. */
	public static String lastCode(String phone) {
		return codes.get(phone);
	}

	public static void getVerificationCode(String country, String phone) {
		String code = String.format("%04d", new Random().nextInt(10000));
		codes.put(phone, code);
		Log.i("SMSSDK", "verification code for +" + country + " " + phone + ": " + code);
		deliver(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean right = code != null && phone != null && code.equals(codes.get(phone));
		if (right) {
			codes.remove(phone);
		}
		deliver(EVENT_SUBMIT_VERIFICATION_CODE, right ? RESULT_COMPLETE : RESULT_ERROR, right);
	}

	public static synchronized void registerEventHandler(EventHandler handler) {
		handlers.add(handler);
	}

	public static synchronized void unregisterAllEventHandler() {
		handlers.clear();
	}

	private static void deliver(final int event, final int result, final boolean ok) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
				List<EventHandler> now;
				synchronized (SMSSDK.class) {
					now = new ArrayList<EventHandler>(handlers);
				}
				Object data = ok ? Boolean.TRUE : new Throwable("verification code is wrong");
				for (EventHandler h : now) {
					h.afterEvent(event, result, data);
				}
			}
		}).start();
	}

	public static synchronized void unregisterEventHandler(EventHandler handler) {
		handlers.remove(handler);
	}
}
