/*
 * Static helpers for the device id, dialog back-key blocking, saving the user to preferences,
 * cache size and clearing, durations between times, round avatars and image download.
 */
package com.example.beibeistudent.util;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.view.KeyEvent;

import com.example.beibeistudent.base64.StringUtil;

public class MyUtils {

	/**
	 * 设备唯一标识(ANDROID_ID, 不需要特殊权限)
	 */
	public static String getIMET(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	/**
	 * 屏蔽返回键, 对话框只能用按钮关闭
	 */
	public static DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Consuming BACK (returning true) keeps the dialog open. Other keys return false and
			// are handled as usual.
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	};

	/**
	 * 登录成功后把用户信息保存到本地
	 */
	public static void SaveUserToLocal(Map<String, String> map, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"localusers", Context.MODE_PRIVATE).edit();
		String[] keys = { "userid", "account", "url", "headPicture", "code",
				"payPd", "balance" };
		// Copies exactly these seven keys. A key missing from the map gives null, and putString
		// with null removes that preference.
		for (String key : keys) {
			editor.putString(key, map.get(key));
		}
		// commit writes synchronously, so the saved values are on disk when this returns.
		editor.commit();
	}

	/**
	 * 缓存大小, 没有缓存时为"0K"
	 */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		// External cache counts only when storage is mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	private static long getFolderSize(File file) {
		long size = 0;
		// listFiles returns null for a missing, unreadable or non-directory path, and that counts
		// as 0 bytes.
		File[] files = file == null ? null : file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? getFolderSize(f) : f.length();
			}
		}
		return size;
	}

	// 清空目录里的内容, 目录本身保留
	private static void deleteDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// Children are emptied first because File.delete fails on a non-empty directory.
				deleteDir(f);
				f.delete();
			}
		}
	}

	private static String getFormatSize(long size) {
		double kiloByte = size / 1024.0;
		// Zero returns "0K". Otherwise the unit steps up by 1024, so 3145728 bytes gives kiloByte
		// 3072, then megaByte 3, which takes the MB branch.
		if (size == 0) {
			return "0K";
		}
		if (kiloByte < 1024) {
			return StringUtil.double2String(kiloByte, 2) + "KB";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1024) {
			return StringUtil.double2String(megaByte, 2) + "MB";
		}
		return StringUtil.double2String(megaByte / 1024, 2) + "GB";
	}

	/**
	 * 两个时间(yyyy-MM-dd HH:mm:ss)之间的时长, 如"2小时30分钟"
	 */
	public static String getTime(String startTime, String endTime) {
		long minutes = StringUtil.getMinutes(startTime, endTime);
		if (minutes < 60) {
			return minutes + "分钟";
		}
		// 150 minutes gives "2小时30分钟". 120 minutes gives "2小时" with no minutes part. Under 60,
		// such as 45, gives "45分钟".
		return minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分钟");
	}

	/**
	 * n位随机字母和数字
	 */
	public static String randomCharsAndDigits(int n) {
		return StringUtil.getCharAndNumr(n);
	}

	/**
	 * 日历点击的日期(yyyy-MM-dd)转成按日期查询订单用的日期
	 */
	public static String ChangeDateToSign(String date) {
		Date day = StringUtil.StringToDate(date, StringUtil.SHORT_DATE_FMT);
		// Parses and formats with the same SHORT_DATE_FMT pattern, so the output follows that
		// pattern exactly.
		return new SimpleDateFormat(StringUtil.SHORT_DATE_FMT).format(day);
	}

	/**
	 * 把头像裁成圆形
	 */
	public static Bitmap toRoundBitmap(Context context, Bitmap bitmap) {
		// Center-crops to a square of the shorter side. A 200x100 image gives side 100, left 50
		// and top 0.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		// SRC_IN keeps the bitmap's pixels only where the circle was drawn.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * 下载网络图片, 失败时返回null
	 */
	public static Bitmap getInternetPicture(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream returns null when the data is not an image. Any exception and any
			// status other than 200 also give null.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
