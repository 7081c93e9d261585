/*
 * Order screen for one chosen teacher, built on MatchActivity's order flow. initView binds this
 * layout's views and click actions into the parent's fields. PutOrder lets the parent fill the
 * JSON first, then adds the teacher id. Ordered closes the screen with result 122 once the order
 * is placed.
 */
package com.example.beibeistudent;

import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定老师下单: 和个人定制一样, 但不选老师性别和学校, 订单直接等这位老师接单
 */
public class SpecifiedMatchActivity extends MatchActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.activity_specifiedmatch);
		subjectTextView = (TextView) findViewById(R.id.specified_subject_tv);
		locationTextView = (TextView) findViewById(R.id.specified_location_tv);
		startTimeTextView = (TextView) findViewById(R.id.specified_starttime_tv);
		hoursTextView = (TextView) findViewById(R.id.specified_time_tv);
		moneyTextView = (TextView) findViewById(R.id.specified_money_tv);
		click(R.id.specifiedmatch_back, BACK);
		click(R.id.specifiedmatch_subject_ll, SUBJECT);
		click(R.id.specifiedmatch_location_ll, ADDRESS);
		click(R.id.specifiedmatch_starttime_ll, START_TIME);
		click(R.id.specified_addtime_tv, ADD_HOUR);
		click(R.id.specified_deltime_iv, DEL_HOUR);
		click(R.id.specifiedmatch_order, ORDER);
		// Sex and school are blanked rather than chosen here, so the order the parent builds
		// carries empty values for them.
		sex = "";
		school = "";
	}

	@Override
	protected int flag() {
		return 2;
	}

	@Override
	protected void PutOrder(JSONObject jsonObject) throws JSONException {
		super.PutOrder(jsonObject);
		// The teacher id comes from the launching intent's "teacherid" extra; getStringExtra gives
		// null when the extra is missing.
		jsonObject.put("teacherid", getIntent().getStringExtra("teacherid"));
	}

	@Override
	protected void Ordered() {
		// TeacherDetailActivity把122转给主界面, 主界面提示预约成功
		setResult(122);
		finish();
	}
}
