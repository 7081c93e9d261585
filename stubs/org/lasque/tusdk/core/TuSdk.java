// Stand-in for the TuSDK image SDK: the init call only.
package org.lasque.tusdk.core;

import android.content.Context;

public class TuSdk {
	public static void init(Context context, String appKey) {
	}
}
