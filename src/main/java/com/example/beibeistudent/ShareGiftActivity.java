/*
 * Shows the stored user code and, when the share text is tapped, builds a share panel from server
 * data in three chained steps. A worker thread posts the user id, parses the reply into map and
 * signals mHandler. On success the handler copies url, picture and description, then starts a
 * second thread that downloads the picture into bm. When that thread signals, the handler opens
 * the share panel. The worker threads write map and bm before they post their message, and the
 * handler reads them only after it arrives.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.IOException;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareGiftActivity extends Activity {
	
	private SharedPreferences preferences;
	private String account;
	private String code;
	private String userid;
	
	private ImageView backImageView;
	private TextView codeTextView;
	private TextView shareTextView;
	
	private ProgressDialog pd;
	/**
	 * Written by the request thread before it posts what 1. Key "0" marks success, and key "-1"
	 * holds the message to show otherwise.
	 */
	private Map<String , String> map;
	
	private String url;
	private String picture;
	private String description;
	
	/**
	 * Written by the picture thread before it posts what 2, then wrapped in a UMImage by shared().
	 */
	private Bitmap bm;
	
	/**
	 * Runs on the main thread, so the dialog, toasts and the share panel are only touched here.
	 * Worker threads report through what codes: 0 means an empty reply or a failed request, 1 means
	 * the parsed map is ready, and 2 means the bitmap fetch has finished.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
			case 0:
				pd.dismiss();
				Toast.makeText(ShareGiftActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				pd.dismiss();
				// Only a reply containing key "0" starts the picture download, so a failed reply
				// ends the flow at the toast.
				if (map.containsKey("0")) {
					url = map.get("url");
					picture = map.get("picture");
					description = map.get("description");
					getMyBitmap();
				}else {
					Toast.makeText(ShareGiftActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				shared();				
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_gift);
		
		// Each value defaults to an empty string when nothing has been stored under its key.
		preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		account = preferences.getString("account", "");
		code = preferences.getString("code", "");
		userid = preferences.getString("userid", "");
		
		init();
	}
	
	private void init()
	{
		backImageView = (ImageView)findViewById(R.id.share_gift_back);
		codeTextView = (TextView)findViewById(R.id.share_gift_code);
		codeTextView.setText(code);
		shareTextView = (TextView)findViewById(R.id.share_gift_to_other);
		
		backImageView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				ShareGiftActivity.this.finish();
			}
		});
		
		shareTextView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Each tap creates a new dialog and assigns it to pd, so the handler dismisses the
				// one shown most recently.
				pd = new ProgressDialog(ShareGiftActivity.this);
				pd.setMessage("正在获取信息…");
				pd.setCancelable(true);
				pd.show();
				
				getSharedContent();
			}
		});
	}
	
	private void getSharedContent()
	{
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				String InputData;
				
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("userid", userid);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				InputData = jsonObject.toString();
				
				try
				{
					// The device identifier, TransCode.SHARE, "1", the account and the JSON body
					// are packed into the single parameter that sendPost sends.
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(ShareGiftActivity.this), TransCode.SHARE, "1", account, InputData);
					String result = CustomerHttpClient.sendPost(param);
					
					Message msg = new Message();
					// A null or empty reply is reported as what 0, which dismisses the dialog and
					// shows the retry toast.
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
						mHandler.sendMessage(msg);
					}else {
						// The reply is wrapped in MsgUnit, and the text of its output data node is
						// the JSON that getShareContent turns into map.
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						
						map = parseJsonUtils.getShareContent(response);
						
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
					
				} 
				catch (IOException e)
				{
					e.printStackTrace();
					// An IO failure also posts 0, so the progress dialog does not stay on screen.
					mHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	
	private void shared()
	{
		// The share panel offers these five platforms.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
				SHARE_MEDIA.WEIXIN, 
				SHARE_MEDIA.WEIXIN_CIRCLE, 
				SHARE_MEDIA.SINA, 
				SHARE_MEDIA.QQ, 
				SHARE_MEDIA.QZONE, 
		};
		// The description becomes the share text, bm the image and url the link. Each listener
		// callback toasts the platform name with its outcome.
		new ShareAction(this).setDisplayList(displaylist)
		.withText(description)
		.withMedia(new UMImage(this, bm))
		.withTargetUrl(url)
		.setListenerList(new UMShareListener() {
			
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Toast.makeText(ShareGiftActivity.this, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				Toast.makeText(ShareGiftActivity.this, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel(SHARE_MEDIA platform) {
				Toast.makeText(ShareGiftActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
			}
		})
		.open();
	}
	
	private void getMyBitmap()
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// What 2 is posted whatever getInternetPicture returns, so the panel opens with
				// the bm that the call produced.
				bm = MyUtils.getInternetPicture(picture);
				
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
}
