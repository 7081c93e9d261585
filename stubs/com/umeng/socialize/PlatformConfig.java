// Stand-in for the Umeng share SDK's PlatformConfig: it keeps the keys it is given.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
	public static final Map<String, String[]> configs = new HashMap<String, String[]>();

	public static void setWeixin(String appId, String secret) {
		configs.put("WEIXIN", new String[] { appId, secret });
	}

	public static void setSinaWeibo(String key, String secret) {
		configs.put("SINA", new String[] { key, secret });
	}

	public static void setQQZone(String appId, String appKey) {
		configs.put("QQ", new String[] { appId, appKey });
	}
}
