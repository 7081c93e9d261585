/*
 * Keeps a list of Alipay name and account pairs in the local SQLite table "alipayaccount" and lets
 * the user add, pick or delete entries. Saving goes through LocalDB, while reading and deleting go
 * straight to the table through MyDatabaseHelper; both are opened on LocalDB.DB_NAME and
 * LocalDB.VERSION. After each add or successful delete, Query rereads the whole table and sets a
 * fresh adapter, so listItems and the list view match the last read. Tapping an entry returns it
 * to the caller with result code 123, and a long press asks for confirmation before deleting.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.beibeistudent.adapter.AlipayAccountItemsAdapter;
import com.example.beibeistudent.entity.AlipayAccount;
import com.example.beibeistudent.util.LocalDB;
import com.example.beibeistudent.util.MyDatabaseHelper;
import com.example.beibeistudent.util.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class AlipayAccountActivity extends Activity {
	private ImageView backImageView;
	private EditText nameEditText,accounText;
	private Button addButton;
	/**
	 * Rebuilt by every Query call; the click listeners index into it by list position, so it must
	 * be the same list the current adapter shows.
	 */
	private List<AlipayAccount> listItems;
	private ListView listView;
	private String name,account;
	private AlipayAccountItemsAdapter adapter;
	private LocalDB localDB;
	private MyDatabaseHelper helper;
	private AlertDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_alipayaccount);
		localDB = LocalDB.getInstance(this);
		// Both handles use the same database name and version, so rows saved through localDB are
		// seen by the queries made through helper.
		helper = new MyDatabaseHelper(this, LocalDB.DB_NAME, LocalDB.VERSION);
		init();
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.activity_alipayaccount_back);
		nameEditText = (EditText) findViewById(R.id.activity_alipayaccount_nameEdit);
		accounText = (EditText) findViewById(R.id.activity_alipayaccount_accountEdit);
		addButton = (Button) findViewById(R.id.activity_alipayaccount_addBtn);
		listView = (ListView) findViewById(R.id.activity_alipayaccount_listview);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addDataToLocalDB();
			}
		});
		// Fills listItems before the click listeners are attached, since those listeners read it
		// by position.
		Query();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Hands the tapped entry's name and account back as extras under result code 123,
				// for the caller to read in its onActivityResult.
				setResult(123, new Intent(AlipayAccountActivity.this, TiXianActivity.class).putExtra("name", listItems.get(arg2).getUsername()).putExtra("account", listItems.get(arg2).getAccount()));
				finish();
			}
			
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				DeleteDialog(listItems.get(arg2).getId());
				// Returning true consumes the long press, so the short-click listener does not
				// also fire and close the screen.
				return true;
			}
		});
	}

	private void addDataToLocalDB() {
		name = nameEditText.getText().toString();
		account = accounText.getText().toString();
		// Name is checked before account, so only the first empty field is reported; both fields
		// keep their text until a save goes through.
		if(TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请填写支付宝名字", Toast.LENGTH_SHORT).show();
		} else if(TextUtils.isEmpty(account)) {
			Toast.makeText(this, "请填写支付宝账号", Toast.LENGTH_SHORT).show();
		} else {
			AlipayAccount temp = new AlipayAccount();
			temp.setUsername(name);
			temp.setAccount(account);
			localDB.saveAlipayAccount(temp);
			// Reload before clearing the inputs so the new row appears at once.
			Query();
			nameEditText.setText("");
			accounText.setText("");
		}
	}
	/**
	 * 查询数据
	 */
	private void Query() {
		listItems = new ArrayList<AlipayAccount>();
		SQLiteDatabase db = helper.getReadableDatabase();
		// The three column names go in as one projection entry; SQLite places it verbatim in the
		// select list, so it reads as three columns.
		String sql="id,name,account";
		Cursor cursor = db.query("alipayaccount",new String[] { sql },
		        null, null, null, null, null);
		while(cursor.moveToNext()) {
			AlipayAccount bean=new AlipayAccount();
			// Ids are read as strings and later passed unchanged to Delete as its where argument.
			bean.setId(cursor.getString(cursor.getColumnIndex("id")));
			bean.setUsername(cursor.getString(cursor.getColumnIndex("name")));
			bean.setAccount(cursor.getString(cursor.getColumnIndex("account")));
			listItems.add(bean);
		}
		cursor.close();
		adapter = new AlipayAccountItemsAdapter(this, listItems);
		listView.setAdapter(adapter);
	}
	/**
	 * 删除数据
	 */
	public int Delete(String id){
	    SQLiteDatabase db = helper.getReadableDatabase();
	    // Returns the number of rows removed: 1 when the id matched a row, 0 when none had it.
	    return db.delete("alipayaccount","id =?", new String[] { id });
	}
	/**
	 * dialog弹框
	 */
	public void DeleteDialog(final String id){
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(MyUtils.keylistener);
		// The custom layout is set on the window after show(), so it replaces the content the
		// dialog installs when shown.
		dialog.show();
		Window window = dialog.getWindow();

		window.setContentView(R.layout.my_dialog);
		TextView myTilt = (TextView) window.findViewById(R.id.dialog_title);
		myTilt.setText("确认删除该支付宝账户?");
		TextView myMsg = (TextView) window.findViewById(R.id.dialog_content);
		myMsg.setVisibility(View.GONE);
		final TextView butok = (TextView) window.findViewById(R.id.tv_confirm);
		final TextView butcancel = (TextView) window.findViewById(R.id.tv_cancel);
		butok.setText("确定");
		butcancel.setText("取消");
		butok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				// Only a delete that removed exactly one row triggers a reload; otherwise the list
				// stays as it is.
				if(Delete(id)==1){//删除成功
					Query();
				}
			}
		});

		butcancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Set after the content so the custom view spans the screen width and sits centred.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
	}
}
