// Stand-in for the JPush push SDK: the init calls only.
package cn.jpush.android.api;

import android.content.Context;

/**
 * Both calls do nothing here, unlike JPush, whose init starts its push service.
 */
public class JPushInterface {
	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
