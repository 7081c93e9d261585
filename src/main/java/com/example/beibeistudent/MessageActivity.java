/*
 * Shows the signed-in user's messages in a pull-to-refresh, load-more list and lets the user mark
 * messages read or delete them. Each action builds a JSON body from stored preferences, wraps it
 * with RequestData.getBase64ZipXml and posts it on a new thread. Replies come back to the UI
 * thread through runOnUiThread or through mHandler. pageStartRow and listmap are shared between
 * the paging callbacks and the fetch thread. onResume, marking all read and deleting all end in
 * onRefresh, which reloads the list from the first row.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.MessageAdapter;
import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.parseJsonUtils;
import com.example.beibeistudent.view.XListView;
import com.example.beibeistudent.view.XListView.IXListViewListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jdom2.Element;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity implements IXListViewListener{
	
	private MessageAdapter adapter;
	private XListView xListView;
	private SharedPreferences preferences;
	private String userid;
	private List<Map<String, String>> list;
	private Map<String, String> map;
	private ImageView backImageView;
	private AlertDialog dialog;//dialog
	//分页加载相关
	private int pageStartRow=0;
	  private int pageSize=15;
	  //每页返回的数据
	private List<Map<String, String>> listmap;
	private String accout;
	private String latitude;// 纬度
	private String longitude;// 经度
	private String location;// 地址
	private TextView msgTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		// The preference values are read once here and may be null if never stored. They are sent
		// as they are in every request this screen makes.
		preferences=getSharedPreferences("localusers", MODE_PRIVATE);
		userid=preferences.getString("userid", null);
		accout=preferences.getString("account", null);
		latitude=preferences.getString("latitude", null);
		longitude=preferences.getString("longitude", null);
		location=preferences.getString("location", null);
		
		init();
		// Registered after init() because init() is what looks up xListView.
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		
		
	}
	
	private void init()
	{
		list=new ArrayList<Map<String,String>>();
		listmap=new ArrayList<Map<String,String>>();
		
		backImageView=(ImageView)findViewById(R.id.activity_msg_back);
		xListView=(XListView)findViewById(R.id.msg_listview);
		msgTextView=(TextView)findViewById(R.id.activity_msg_all);
		backImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		msgTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAllRead();
			}
		});
		
		adapter=new MessageAdapter(this, list);
		xListView.setAdapter(adapter);
		xListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one higher than indexes into list, so arg2-1 picks the tapped
				// row. The row's "id" is marked read and its "content" value is passed on as the
				// order id.
				getSingleRead(list.get(arg2-1).get("id"));
				
				startActivity(new Intent(MessageActivity.this, OrderDetailActivity.class).putExtra("orderid", list.get(arg2-1).get("content")));
			}
		});
		xListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Uses the same one-row offset as the click handler. Returning true consumes the
				// long press so the click listener does not also fire.
				DeleteDialog(list.get(arg2-1).get("id"));
				return true;
			}
		});
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads from the first row. For example, coming back from
		// the order detail shows the read state just sent.
		onRefresh();
	}
	@Override
	public void onRefresh() {
		// The page is reset and the old rows cleared before fetching, so the first page is not
		// appended after stale rows.
		pageStartRow = 0;
		if(list!=null){
			list.clear();
			adapter.notifyDataSetChanged();
		}
		GetAllMessage();
		
		// The refresh indicator stops after a fixed 2 s delay, whether or not the fetch thread has
		// finished by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
				
			}
		}, 2000);
	}
	
	@Override
	public void onLoadMore() {
		  // The offset moves past the rows already requested; with pageSize 15, a second load-more
		  // asks from row 30.
		  pageStartRow = pageStartRow + pageSize;
		   //继续添加
		  GetAllMessage();		  
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//服务器已经没有更多数据时提示
				if(listmap.size()==0){
					Toast.makeText(MessageActivity.this, "没有更多的消息", Toast.LENGTH_SHORT).show();
				}
				onLoad();
			}
		}, 2000);
	}
	
	/**
	 * Fetches one page (request code 10077) starting at pageStartRow on a background thread and
	 * appends it to list on the UI thread. An empty reply or an IOException posts what=2, which
	 * shows a toast.
	 */
	private void GetAllMessage(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("longitude",longitude);	
					jsonObject.put("latitude",latitude);	
					// pageStartRow and pageSize are sent as strings, not JSON numbers.
					jsonObject.put("pageStartRow",pageStartRow+"");
					jsonObject.put("pageSize",pageSize+"");
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData=jsonObject.toString();
				String s;
				try {
					s = RequestData.getBase64ZipXml(MyUtils.getIMET(MessageActivity.this), "10077", "1", accout, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if(TextUtils.isEmpty(result)){
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						listmap=parseJsonUtils.getMyMessageHistory(response);
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The append happens on the UI thread because list is the
								// adapter's backing data.
								list.addAll(listmap);
								adapter.notifyDataSetChanged();
								
							}
						});
						
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}).start();
		
	}
	
	/**
	 * 完成刷新操作，重置状态
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		xListView.setRefreshTime(getLastUpdateTime());
	}
	//时间设置格式
	private String getLastUpdateTime() {
		// Produces text such as year 年 month 月 day 日 followed by HH:mm:ss, which is shown as the
		// last refresh time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
	
	/**
	 * Sends request code 10078 with one message id on a worker thread. An empty reply posts what=2
	 * for a toast; an IOException is only printed.
	 */
	private void getSingleRead(final String id)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("id", id);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData=jsonObject.toString();
				String s;
				try {
					s = RequestData.getBase64ZipXml(MyUtils.getIMET(MessageActivity.this), "10078", "1", accout, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if(TextUtils.isEmpty(result)){
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						element.getText();
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}
		}).start();
		
	}
	
	/**
	 * Sends request code 10079 with userid. A reply is parsed into map and posts what=3, which
	 * reloads the list so every message shows as read. An empty reply posts what=2.
	 */
	private void getAllRead()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("longitude", longitude);
					jsonObject.put("latitude", latitude);
					jsonObject.put("userid", userid);
					jsonObject.put("location", location);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String InputData=jsonObject.toString();
				String s;
				try {
					s = RequestData.getBase64ZipXml(MyUtils.getIMET(MessageActivity.this), "10079", "1", accout, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if(TextUtils.isEmpty(result)){
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map=parseJsonUtils.QueryPhone(response);
						Message msg=new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					}
					
				} catch (IOException e1) {
					e1.printStackTrace();
				} 
			}
		}).start();
		
	}
	
	/**
	 * Created as a field on the main thread, so handleMessage runs there: what=3 reloads the list
	 * and what=2 shows the server-busy toast.
	 */
	Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				onRefresh();
				break;
				
			case 2:
				Toast.makeText(MessageActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
				
			}
		};
	};
	
	
	/**
	 * The custom layout is set on the window after show(), so it replaces the content the dialog
	 * installs when shown. Confirming passes the message id to Delete.
	 */
	public void DeleteDialog(final String id) {

		dialog = new AlertDialog.Builder(this).create();
		// Touching outside cannot close the dialog; key handling is left to MyUtils.keylistener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.my_dialog);

		TextView dialog_title = (TextView) window
				.findViewById(R.id.dialog_title);
		dialog_title.setText("确认删除该消息?");

		TextView dialog_content = (TextView) window
				.findViewById(R.id.dialog_content);
		// Only the title is shown, so the content text is hidden.
		dialog_content.setVisibility(View.GONE);

		TextView tv_confirm = (TextView) window.findViewById(R.id.tv_confirm);
		TextView tv_cancel = (TextView) window.findViewById(R.id.tv_cancel);
		tv_confirm.setText("确定");
		tv_cancel.setText("取消");

		tv_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Delete(id);					
			}
		});
		tv_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();

			}
		});

		// The size and gravity are set after setContentView so they apply to the custom layout.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * Sends request code 10080 with the message id. Any non-empty reply posts what=3, which
	 * reloads the list from row 0; the parsed map is not consulted. An empty reply posts what=2,
	 * and exceptions are only printed.
	 */
	private void Delete(final String id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("id",id);
					String InputData = jsonObject.toString();
					String s = RequestData.getBase64ZipXml(MyUtils.getIMET(MessageActivity.this), "10080",
							"1", accout, InputData);
					String result = CustomerHttpClient.sendPost(s);
					if(TextUtils.isEmpty(result)){
						Message msg=new Message();
						msg.what=2;
						mHandler.sendMessage(msg);
					}else{
						MsgUnit info = new MsgUnit(result);
						Element element = info.getOutputDataNode();
						String response = element.getText();
						map=parseJsonUtils.Register(response);
						Message msg=new Message();
						msg.what=3;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		}).start();

	}
	
}
