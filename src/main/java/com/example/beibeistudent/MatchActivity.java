/*
 * Builds a tutoring order from choices made on this screen and on child screens, then sends it to
 * the server. Subject, address and teacher sex come back through onActivityResult. The school list
 * and hourly price are fetched with request, and the start time comes from date and time dialogs.
 * Each choice lands in a field that Missing checks before Order sends the order. request runs on a
 * worker thread, leaves its parsed reply in map or schools, and posts a message numbered by what,
 * which mHandler handles on the UI thread. flag, Missing, PutOrder, Ordered and initView are
 * protected and overridable.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.example.beibeistudent.base64.MsgUnit;
import com.example.beibeistudent.base64.StringUtil;
import com.example.beibeistudent.entity.School;
import com.example.beibeistudent.util.CustomerHttpClient;
import com.example.beibeistudent.util.MyUtils;
import com.example.beibeistudent.util.RequestData;
import com.example.beibeistudent.util.TransCode;
import com.example.beibeistudent.util.parseJsonUtils;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人定制: 选科目、地址、老师性别、学校、上课时间和时长后下单, 等老师接单
 */
public class MatchActivity extends Activity {
	// ChooseSubject和MyAdress都返回111, 所以各用自己的请求码
	private static final int REQUEST_SUBJECT = 1, REQUEST_ADDRESS = 2, REQUEST_SEX = 3;
	/**
	 * Action codes passed to click. Each listener switches on its own fixed code rather than on
	 * the view id.
	 */
	protected static final int SUBJECT = 1, ADDRESS = 2, SEX = 3, SCHOOL = 4, START_TIME = 5, ADD_HOUR = 6,
			DEL_HOUR = 7, ORDER = 8, BACK = 9;
	protected TextView subjectTextView, locationTextView, sexTextView, schoolTextView, startTimeTextView,
			hoursTextView, moneyTextView;
	/**
	 * Each stays null until chosen, and Missing treats null as not chosen. latitude1 and
	 * longitude1 hold the lesson address, separate from the user's stored latitude and longitude.
	 */
	protected String grade, subject, sex, school, place, house, latitude1, longitude1, startTime, price;
	/**
	 * Lesson length in whole hours. It never drops below 1, because DEL_HOUR stops at 1.
	 */
	private int hours = 1;
	private String userid, account, latitude, longitude, location;
	private ProgressDialog pd;
	private Map<String, String> map;
	/**
	 * Replaced on each school-list reply. It can be null afterwards, and the handler reports that
	 * as a failed list.
	 */
	private List<School> schools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences preferences = getSharedPreferences("localusers", MODE_PRIVATE);
		userid = preferences.getString("userid", "");
		account = preferences.getString("account", "");
		latitude = preferences.getString("latitude", "");
		longitude = preferences.getString("longitude", "");
		location = preferences.getString("location", "");
		pd = new ProgressDialog(this);
		pd.setCancelable(true);
		initView();
	}

	protected void initView() {
		setContentView(R.layout.activity_match);
		subjectTextView = (TextView) findViewById(R.id.tv_subject);
		locationTextView = (TextView) findViewById(R.id.tv_location);
		sexTextView = (TextView) findViewById(R.id.tv_sex);
		schoolTextView = (TextView) findViewById(R.id.tv_school);
		startTimeTextView = (TextView) findViewById(R.id.tv_start_time);
		hoursTextView = (TextView) findViewById(R.id.tv_time);
		moneyTextView = (TextView) findViewById(R.id.tv_money);
		click(R.id.match_back, BACK);
		click(R.id.ll_match_subject, SUBJECT);
		click(R.id.ll_match_location, ADDRESS);
		click(R.id.ll_match_sex, SEX);
		click(R.id.ll_match_school, SCHOOL);
		click(R.id.ll_start_time, START_TIME);
		click(R.id.tv_addtime, ADD_HOUR);
		click(R.id.tv_deltime, DEL_HOUR);
		click(R.id.match_order, ORDER);
	}

	/**
	 * 给子界面的flag: 1个人定制, 2指定匹配
	 */
	protected int flag() {
		return 1;
	}

	/**
	 * Binds the view with the given id to one action, and the action is captured by each listener.
	 */
	protected void click(int id, final int action) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (action) {
				case BACK:
					finish();
					break;
				case SUBJECT:
					startActivityForResult(new Intent(MatchActivity.this, ChooseSubjectActivity.class)
							.putExtra("flag", flag()), REQUEST_SUBJECT);
					break;
				case ADDRESS:
					startActivityForResult(new Intent(MatchActivity.this, MyAdressActivity.class)
							.putExtra("flag", flag()), REQUEST_ADDRESS);
					break;
				case SEX:
					startActivityForResult(new Intent(MatchActivity.this, UpdateSexActivity.class)
							.putExtra("match", "match").putExtra("sex", sex), REQUEST_SEX);
					break;
				case SCHOOL:
					pd.setMessage("正在获取学校…");
					pd.show();
					// An empty body, so request adds userid and the user's stored location.
					request(TransCode.ALL_SCHOOL, new JSONObject(), 3);
					break;
				case START_TIME:
					ChooseStartTime();
					break;
				case ADD_HOUR:
					hours++;
					// Redraws the count and total at once. With no price yet, only the hour count
					// changes.
					ShowMoney();
					break;
				case DEL_HOUR:
					if (hours > 1) {
						hours--;
						ShowMoney();
					}
					break;
				case ORDER:
					Order();
					break;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A new subject makes the old price invalid. Clearing it blanks the total, and Missing
		// blocks ordering until GetPrice's reply sets a new price.
		if (requestCode == REQUEST_SUBJECT && resultCode == 111) {
			grade = data.getStringExtra("grade");
			subject = data.getStringExtra("subject");
			subjectTextView.setText(grade + " " + subject);
			price = null;
			ShowMoney();
			GetPrice();
		} else if (requestCode == REQUEST_ADDRESS && resultCode == 111) {
			place = data.getStringExtra("filed3");
			house = data.getStringExtra("address");
			// field1 is read as the longitude and field2 as the latitude of the lesson address.
			longitude1 = data.getStringExtra("field1");
			latitude1 = data.getStringExtra("field2");
			locationTextView.setText(place + house);
		} else if (requestCode == REQUEST_SEX && resultCode == 2) {
			sex = data.getStringExtra("sex");
			sexTextView.setText(sex);
		}
	}

	private void ChooseStartTime() {
		final Calendar c = Calendar.getInstance();
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, final int year, final int month, final int day) {
				// The time dialog opens only after a date is set. It starts at the current hour
				// and minute 0, on a 24-hour clock.
				new TimePickerDialog(MatchActivity.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						// DatePicker months count from 0, hence month + 1. Month 0, day 5 and 9:00
						// become -01-05 09:00.
						startTime = String.format("%d-%02d-%02d %02d:%02d", year, month + 1, day, hour, minute);
						startTimeTextView.setText(startTime);
					}
				}, c.get(Calendar.HOUR_OF_DAY), 0, true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	// 每小时价格乘以时长
	private void ShowMoney() {
		hoursTextView.setText(String.valueOf(hours));
		moneyTextView.setText(price == null ? "" : "￥" + total());
	}

	private String total() {
		// A price that cannot be parsed counts as 0. For example, price "80" and 3 hours multiply
		// to 240.0, which double2String formats with the argument 2.
		return StringUtil.double2String(StringUtil.parseDouble(price, 0) * hours, 2);
	}

	/**
	 * 没选的项要提示; 指定老师时不选性别和学校
	 */
	protected String Missing() {
		// Checks fields in a fixed order and returns the prompt for the first unset one, or null
		// when all are set.
		if (subject == null)
			return "请选择科目";
		if (place == null)
			return "请选择上课地址";
		if (sex == null)
			return "请选择老师性别";
		if (school == null)
			return "请选择学校";
		if (startTime == null)
			return "请选择上课时间";
		if (price == null)
			return "未获取到课程价格";
		return null;
	}

	/**
	 * 下单时多传的字段
	 */
	protected void PutOrder(JSONObject jsonObject) throws JSONException {
		jsonObject.put("sex", sex);
		jsonObject.put("university", school);
	}

	/**
	 * 下单成功
	 */
	protected void Ordered() {
		finish();
	}

	private void GetPrice() {
		try {
			// The answer arrives as message 1, which stores the price and redraws the total.
			request(TransCode.PRICE_BY_GRADE, new JSONObject().put("grade", grade).put("subject", subject), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void Order() {
		String missing = Missing();
		if (missing != null) {
			Toast.makeText(this, missing, Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("grade", grade);
			jsonObject.put("subject", subject);
			jsonObject.put("location", place);
			jsonObject.put("address", house);
			jsonObject.put("latitude", latitude1);
			jsonObject.put("longitude", longitude1);
			jsonObject.put("predictStartTime", startTime);
			jsonObject.put("duration", String.valueOf(hours));
			jsonObject.put("totalMoney", total());
			// Hook for extra order fields. Here it adds sex and university.
			PutOrder(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pd.setMessage("正在下单…");
		pd.show();
		// jsonObject already holds location, so request leaves the lesson address and coordinates
		// alone instead of adding the user's own.
		request(TransCode.RESERVATION, jsonObject, 2);
	}

	/**
	 * 10042 课程价格(1), 10006 下单(2), 10067 学校列表(3)
	 */
	private void request(final String code, final JSONObject jsonObject, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					jsonObject.put("userid", userid);
					// 下单时经纬度和地址是上课地点的
					if (!jsonObject.has("location")) {
						jsonObject.put("latitude", latitude);
						jsonObject.put("longitude", longitude);
						jsonObject.put("location", location);
					}
					String param = RequestData.getBase64ZipXml(MyUtils.getIMET(MatchActivity.this), code, "1",
							account, jsonObject.toString());
					String result = CustomerHttpClient.sendPost(param);
					Message msg = new Message();
					if (TextUtils.isEmpty(result)) {
						msg.what = 0;
					} else {
						String response = new MsgUnit(result).getOutputDataNode().getText();
						// what selects the parser: 1 for the price, 2 for the order reply, and 3
						// for the school list taken from the "0" entry.
						if (what == 1) {
							map = parseJsonUtils.QuerySubjectPrice(response);
						} else if (what == 2) {
							map = parseJsonUtils.Register(response);
						} else {
							schools = parseJsonUtils.getSchoolName(response).get("0");
						}
						msg.what = what;
					}
					mHandler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void ChooseSchool() {
		// names is parallel to schools, so the dialog's which index matches both.
		final String[] names = new String[schools.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = schools.get(i).getSchoolName();
		}
		new AlertDialog.Builder(this).setTitle("选择学校").setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				school = names[which];
				schoolTextView.setText(school);
			}
		}).show();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			switch (msg.what) {
			case 0:
				Toast.makeText(MatchActivity.this, "服务器好像不给力，请稍等", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				if (map.containsKey("0")) {
					price = map.get("price");
					ShowMoney();
				} else {
					Toast.makeText(MatchActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (map.containsKey("0")) {
					Toast.makeText(MatchActivity.this, map.get("0"), Toast.LENGTH_SHORT).show();
					Ordered();
				} else {
					Toast.makeText(MatchActivity.this, map.get("-1"), Toast.LENGTH_SHORT).show();
				}
				break;
			case 3:
				// A null list covers any reply that had no usable school entry.
				if (schools == null) {
					Toast.makeText(MatchActivity.this, "获取学校列表失败", Toast.LENGTH_SHORT).show();
				} else {
					ChooseSchool();
				}
				break;
			}
		}
	};
}
