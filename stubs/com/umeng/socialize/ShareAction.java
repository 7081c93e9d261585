// Stand-in for the Umeng share SDK's share board: open() shows a chooser of the display list;
// a pick hands the text and target URL to Android's ACTION_SEND and reports onResult, backing
// out reports onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
	private String text = "";
	private String targetUrl = "";
	private UMShareListener[] listeners = new UMShareListener[0];

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		targetUrl = url;
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		listeners = list;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].toString();
		}
		new AlertDialog.Builder(activity)
				.setItems(names, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						share(displayList[which]);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						for (UMShareListener l : listeners) {
							l.onCancel(null);
						}
					}
				}).show();
	}

	private void share(SHARE_MEDIA platform) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, text + " " + targetUrl);
		try {
			activity.startActivity(send);
		} catch (RuntimeException e) {
			for (UMShareListener l : listeners) {
				l.onError(platform, e);
			}
			return;
		}
		// onResult comes as soon as the send screen starts, not after the platform confirms the
		// share as in the real SDK.
		for (UMShareListener l : listeners) {
			l.onResult(platform);
		}
	}
}
