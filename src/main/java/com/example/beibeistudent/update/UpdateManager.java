/*
 * Checks the server for a newer build and can download and install it. check() reads
 * update/version.json, which sits beside Data.URL, and compares its versionCode with the installed
 * one. All UI goes through mHandler on the main looper, so network work can run on any background
 * thread. The description and apkUrl found by check() are used later by the notice dialog and the
 * download. The download writes to apkFile, reports progress as a percentage and hands the file to
 * the system installer.
 */
package com.example.beibeistudent.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.beibeistudent.R;
import com.example.beibeistudent.data.Data;

/**
 * 检查更新：从服务器取版本记录 update/version.json，比自己的 versionCode 新就提示下载安装。
 * 两个检查方法都在子线程里调用，界面都经过主线程的 mHandler。
 */
public class UpdateManager {
	/**
	 * Message codes for mHandler. Checks send NO_UPDATE, HAS_UPDATE or CHECK_FAILED. Downloads
	 * send DOWNLOADING, DOWNLOAD_FINISH or DOWNLOAD_FAILED.
	 */
	private static final int NO_UPDATE = 0; // 已是最新版本
	private static final int HAS_UPDATE = 1; // 有新版本
	private static final int CHECK_FAILED = 2; // 取不到版本记录
	private static final int DOWNLOADING = 3; // 下载中，arg1 是百分比
	private static final int DOWNLOAD_FINISH = 4; // 下载完成
	private static final int DOWNLOAD_FAILED = 5; // 下载失败

	private Context mContext;
	private Handler mHandler;
	/**
	 * Set just before each check. A background check (false) hides "no update" and failure toasts,
	 * but HAS_UPDATE always shows the dialog.
	 */
	private boolean showResult; // 用户自己点的检查才提示结果
	private String description; // 新版本说明
	private String apkUrl; // 安装包地址
	private File apkFile; // 下载到的文件
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;

	public UpdateManager(Context context) {
		this.mContext = context;
		// Bound to the main looper, so messages sent from the check and download threads touch
		// views only on the UI thread.
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NO_UPDATE:
					if (showResult) {
						Toast.makeText(mContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
					}
					break;
				case HAS_UPDATE:
					showNoticeDialog();
					break;
				case CHECK_FAILED:
					if (showResult) {
						Toast.makeText(mContext, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
					}
					break;
				case DOWNLOADING:
					// mProgress exists here because showDownloadDialog creates it before it starts
					// the download thread.
					mProgress.setProgress(msg.arg1);
					break;
				case DOWNLOAD_FINISH:
					mDownloadDialog.dismiss();
					installApk();
					break;
				case DOWNLOAD_FAILED:
					mDownloadDialog.dismiss();
					Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	/** 启动时检查，已是最新版本或网络不通时不提示 */
	public void MaincheckUpdate() {
		showResult = false;
		check();
	}

	/** 关于我们里的检查新版本 */
	public void checkUpdate() {
		showResult = true;
		check();
	}

	// 服务器文件的根地址：Data.URL 最后一个 / 之前
	private static String base() {
		// Keeps everything up to and including the last slash of Data.URL; a value ending in
		// "/svc" loses only "svc". With no slash, lastIndexOf gives -1 and the base is empty.
		return Data.URL.substring(0, Data.URL.lastIndexOf('/') + 1);
	}

	/**
	 * Runs its network request on the calling thread, so it must not run on the main thread. Any
	 * bad response, JSON or number counts as CHECK_FAILED.
	 */
	private void check() {
		try {
			JSONObject version = new JSONObject(new String(get(base() + "update/version.json", null), "UTF-8"));
			// The version code is read as a string and trimmed, so a value such as " 12" still
			// parses.
			int serverCode = Integer.parseInt(version.getString("versionCode").trim());
			description = version.optString("description");
			apkUrl = base() + version.getString("url");
			// Only a strictly greater server code counts as new. Because getVersionCode returns 0
			// on failure, any positive server code then counts as new.
			mHandler.sendEmptyMessage(serverCode > getVersionCode() ? HAS_UPDATE : NO_UPDATE);
		} catch (IOException | JSONException | NumberFormatException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(CHECK_FAILED);
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	// GET 一个文件；out 不为空时写入文件并报告进度，否则返回内容
	private byte[] get(String url, File out) throws IOException {
		// Ten-second connect and read timeouts. Any status other than 200 becomes an IOException,
		// and the connection is always disconnected.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			// Length is -1 when the server does not send it. In that case no progress messages are
			// sent.
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			FileOutputStream fos = out == null ? null : new FileOutputStream(out);
			byte[] buf = new byte[1024];
			int count = 0;
			int numread;
			try {
				while ((numread = is.read(buf)) != -1) {
					count += numread;
					if (fos == null) {
						bytes.write(buf, 0, numread);
					} else {
						fos.write(buf, 0, numread);
						if (length > 0) {
							Message msg = mHandler.obtainMessage(DOWNLOADING);
							// Multiplying as long keeps count * 100 from overflowing int. For
							// example, 512000 of 1024000 bytes gives 50.
							msg.arg1 = (int) (count * 100L / length);
							mHandler.sendMessage(msg);
						}
					}
				}
			} finally {
				is.close();
				if (fos != null) {
					fos.close();
				}
			}
			// When writing to a file the buffer stays unused, so the result is an empty array.
			return bytes.toByteArray();
		} finally {
			conn.disconnect();
		}
	}

	// 发现新版本，问是否更新
	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle("发现新版本").setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	// 下载进度框，并开始下载
	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		// Not cancelable, so the dialog stays up until the handler dismisses it on finish or
		// failure.
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle("正在更新").setView(v).setCancelable(false).create();
		mDownloadDialog.show();

		// External app storage can be unavailable (null), so internal cache is used instead. The
		// file takes the last path segment of apkUrl as its name.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		apkFile = new File(dir, Uri.parse(apkUrl).getLastPathSegment());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					get(apkUrl, apkFile);
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}).start();
	}

	// 交给系统安装
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the installer start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
