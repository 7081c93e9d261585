/*
 * Lets the user pick one school level, one grade and one subject by tapping bordered buttons, then
 * returns the choice to the calling activity. Every tap goes through one shared click listener.
 * That listener records the tapped button as the new choice for its category, repaints through
 * ChangeButtonBackground, and only then stores it as the old choice, so the repaint sees both the
 * previous and the current button. The school level also decides which grade rows and subject rows
 * are visible. The confirm tap reads the labels of the chosen buttons, rejects a missing or hidden
 * choice with a toast, and otherwise sets result code 111 and closes, depending on the flag in the
 * starting Intent.
 */
package com.example.beibeistudent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 选择科目
 * 
 */
public class ChooseSubjectActivity extends Activity {
	private ImageView backImageView;
	/**
	 * Row containers: hiding a row with GONE makes isShown false for every button inside it, which
	 * is how the confirm step drops a grade or subject the current school level does not offer.
	 */
	private LinearLayout chooseschool_123grade,chooseschool_456grade;
	private LinearLayout chooseschool_ysw_layout,chooseschool_whs_layout;
	private LinearLayout chooseschool_zsd_layout,chooseschool_aym_layout;

	private Button sschoolBtn,mschoolBtn,hschoolBtn,grade1Btn;
	private Button grade2Btn,grade3Btn,grade4Btn,grade5Btn;
	private Button grade6Btn,yuwenButton,shuxueButton,yingyuButton;
	private Button wuliButton,huaxueButton,shengwuButton,zhengzhiButton;
	private Button lishiButton,diliButton,aoshuButton,yinyueButton;
	private Button meishuButton,newSchoolButton,oldSchoolButton;
	/**
	 * Per category, old holds the button currently selected and new holds the one just tapped;
	 * both stay null until the first tap in that category, and ChangeButtonBackground skips null
	 * entries.
	 */
	private Button newGradeButton,oldGradeButton,newSubjectButton,oldSubjectButton;
	private TextView ensureTextView;
	/**
	 * Filled only on the confirm tap from the selected buttons' text; grade and subject are set
	 * back to null there when their button is unset or hidden.
	 */
	private String typeSchool,grade,subject;
	/**
	 * Read from the "flag" extra: 1 and 2 pick a result branch on confirm, while the default 0 or
	 * any other value matches no case, so confirming sets no result and the screen stays open.
	 */
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choosesubject);
		Intent intent = getIntent();
		flag = intent.getIntExtra("flag", 0);
		// Must run after setContentView, since every findViewById in init looks up views in that
		// layout.
		init();
	}

	private void init() {
		backImageView = (ImageView) findViewById(R.id.choosesubject_back);

		chooseschool_123grade = (LinearLayout) findViewById(R.id.chooseschool_123grade);//123年级
		chooseschool_456grade = (LinearLayout) findViewById(R.id.chooseschool_456grade);//456年级

		chooseschool_ysw_layout = (LinearLayout) findViewById(R.id.chooseschool_ysw_layout);//语数外
		chooseschool_whs_layout = (LinearLayout) findViewById(R.id.chooseschool_whs_layout);//物化生
		chooseschool_zsd_layout = (LinearLayout) findViewById(R.id.chooseschool_zsd_layout);//政史地
		chooseschool_aym_layout = (LinearLayout) findViewById(R.id.chooseschool_aym_layout);//奥音美

		sschoolBtn = (Button) findViewById(R.id.chooseschool_smallschool);
		mschoolBtn = (Button) findViewById(R.id.chooseschool_middleschool);
		hschoolBtn = (Button) findViewById(R.id.chooseschool_highschool);

		grade1Btn = (Button) findViewById(R.id.chooseschool_grade1);
		grade2Btn = (Button) findViewById(R.id.chooseschool_grade2);
		grade3Btn = (Button) findViewById(R.id.chooseschool_grade3);
		grade4Btn = (Button) findViewById(R.id.chooseschool_grade4);
		grade5Btn = (Button) findViewById(R.id.chooseschool_grade5);
		grade6Btn = (Button) findViewById(R.id.chooseschool_grade6);

		yuwenButton = (Button) findViewById(R.id.chooseschool_yuwen);
		shuxueButton = (Button) findViewById(R.id.chooseschool_shuxue);
		yingyuButton = (Button) findViewById(R.id.chooseschool_yinyu);

		wuliButton = (Button) findViewById(R.id.chooseschool_wuli);
		huaxueButton = (Button) findViewById(R.id.chooseschool_huaxue);
		shengwuButton = (Button) findViewById(R.id.chooseschool_shengwu);

		zhengzhiButton = (Button) findViewById(R.id.chooseschool_zhengzhi);
		lishiButton = (Button) findViewById(R.id.chooseschool_lishi);
		diliButton = (Button) findViewById(R.id.chooseschool_dili);

		aoshuButton = (Button) findViewById(R.id.chooseschool_aoshu);
		yinyueButton = (Button) findViewById(R.id.chooseschool_yinyue);
		meishuButton = (Button) findViewById(R.id.chooseschool_meishu);

		ensureTextView = (TextView) findViewById(R.id.choosesubject_ensure);
		// One listener instance serves all 23 clickable views (back image, 3 school, 6 grade and
		// 12 subject buttons, confirm text) and dispatches on the view id.
		MyOnClickListener listener = new MyOnClickListener();
		backImageView.setOnClickListener(listener);
		sschoolBtn.setOnClickListener(listener);
		mschoolBtn.setOnClickListener(listener);
		hschoolBtn.setOnClickListener(listener);
		grade1Btn.setOnClickListener(listener);
		grade2Btn.setOnClickListener(listener);
		grade3Btn.setOnClickListener(listener);
		grade4Btn.setOnClickListener(listener);
		grade5Btn.setOnClickListener(listener);
		grade6Btn.setOnClickListener(listener);
		yuwenButton.setOnClickListener(listener);
		shuxueButton.setOnClickListener(listener);
		yingyuButton.setOnClickListener(listener);
		wuliButton.setOnClickListener(listener);
		huaxueButton.setOnClickListener(listener);
		shengwuButton.setOnClickListener(listener);
		zhengzhiButton.setOnClickListener(listener);
		lishiButton.setOnClickListener(listener);
		diliButton.setOnClickListener(listener);
		aoshuButton.setOnClickListener(listener);
		yinyueButton.setOnClickListener(listener);
		meishuButton.setOnClickListener(listener);
		ensureTextView.setOnClickListener(listener);
	}

	/**
	 * Each selection case keeps the order new, repaint, old: ChangeButtonBackground grays the old
	 * button and reds the new one, so assigning old first would leave the previously selected
	 * button red. Tapping the selected button again makes old and new the same; it is grayed, then
	 * set red, and stays selected.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.choosesubject_back:
					//返回
					finish();
					break;
				case R.id.chooseschool_smallschool:
					//小学
					newSchoolButton=sschoolBtn;
					ChangeButtonBackground();
					oldSchoolButton = sschoolBtn;
					break;
				case R.id.chooseschool_middleschool:
					//初中
					newSchoolButton=mschoolBtn;
					ChangeButtonBackground();
					oldSchoolButton = mschoolBtn;
					break;
				case R.id.chooseschool_highschool:
					//高中
					newSchoolButton=hschoolBtn;
					ChangeButtonBackground();
					oldSchoolButton = hschoolBtn;
					break;
				case R.id.chooseschool_grade1:
					newGradeButton=grade1Btn;
					// Grade and subject taps also run the full repaint, which reapplies the
					// school-level visibility from whatever newSchoolButton currently holds.
					ChangeButtonBackground();
					oldGradeButton =grade1Btn;
					break;
				case R.id.chooseschool_grade2:
					newGradeButton=grade2Btn;
					ChangeButtonBackground();
					oldGradeButton =grade2Btn;
					break;
				case R.id.chooseschool_grade3:
					newGradeButton=grade3Btn;
					ChangeButtonBackground();
					oldGradeButton =grade3Btn;
					break;
				case R.id.chooseschool_grade4:
					newGradeButton=grade4Btn;
					ChangeButtonBackground();
					oldGradeButton =grade4Btn;
					break;
				case R.id.chooseschool_grade5:
					newGradeButton=grade5Btn;
					ChangeButtonBackground();
					oldGradeButton =grade5Btn;
					break;
				case R.id.chooseschool_grade6:
					newGradeButton=grade6Btn;
					ChangeButtonBackground();
					oldGradeButton =grade6Btn;
					break;
				case R.id.chooseschool_yuwen:
					newSubjectButton=yuwenButton;
					ChangeButtonBackground();
					oldSubjectButton =yuwenButton;
					break;
				case R.id.chooseschool_shuxue:
					newSubjectButton=shuxueButton;
					ChangeButtonBackground();
					oldSubjectButton =shuxueButton;
					break;
				case R.id.chooseschool_yinyu:
					newSubjectButton=yingyuButton;
					ChangeButtonBackground();
					oldSubjectButton =yingyuButton;
					break;
				case R.id.chooseschool_wuli:
					newSubjectButton=wuliButton;
					ChangeButtonBackground();
					oldSubjectButton =wuliButton;
					break;
				case R.id.chooseschool_huaxue:
					newSubjectButton=huaxueButton;
					ChangeButtonBackground();
					oldSubjectButton =huaxueButton;
					break;
				case R.id.chooseschool_shengwu:
					newSubjectButton=shengwuButton;
					ChangeButtonBackground();
					oldSubjectButton =shengwuButton;
					break;
				case R.id.chooseschool_zhengzhi:
					newSubjectButton=zhengzhiButton;
					ChangeButtonBackground();
					oldSubjectButton =zhengzhiButton;
					break;
				case R.id.chooseschool_lishi:
					newSubjectButton=lishiButton;
					ChangeButtonBackground();
					oldSubjectButton =lishiButton;
					break;
				case R.id.chooseschool_dili:
					newSubjectButton=diliButton;
					ChangeButtonBackground();
					oldSubjectButton =diliButton;
					break;
				case R.id.chooseschool_aoshu:
					newSubjectButton=aoshuButton;
					ChangeButtonBackground();
					oldSubjectButton =aoshuButton;
					break;
				case R.id.chooseschool_yinyue:
					newSubjectButton=yinyueButton;
					ChangeButtonBackground();
					oldSubjectButton =yinyueButton;
					break;
				case R.id.chooseschool_meishu:
					newSubjectButton=meishuButton;
					ChangeButtonBackground();
					oldSubjectButton =meishuButton;
					break;
				case R.id.choosesubject_ensure:
					// The stored selection is the button's current text, so any change to the
					// layout labels changes the values sent back. A grade or subject that the
					// chosen school level hides counts as not chosen.
					if (oldSchoolButton != null) {
						typeSchool =oldSchoolButton.getText().toString();
					}
					if (oldGradeButton != null && oldGradeButton.isShown()) {
						grade =oldGradeButton.getText().toString();
					} else {
						grade = null;
					}
					if (oldSubjectButton != null && oldSubjectButton.isShown()) {
						subject =oldSubjectButton.getText().toString();
					} else {
						subject = null;
					}
					// Checks run in order: school, then grade, then subject. Only the first empty
					// one is reported. An unselected or hidden category leaves its field null, and
					// isEmpty treats null as empty.
					if(TextUtils.isEmpty(typeSchool)){
						Toast.makeText(ChooseSubjectActivity.this, "请选择年级", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(grade)){
						Toast.makeText(ChooseSubjectActivity.this, "请选择年级", Toast.LENGTH_SHORT).show();
					}else if(TextUtils.isEmpty(subject)){
						Toast.makeText(ChooseSubjectActivity.this, "请选择科目", Toast.LENGTH_SHORT).show();
					}else{
						//根据flag判断传值目的位置
						switch(flag){
							case 1:
								setResult(111, new Intent(ChooseSubjectActivity.this, MatchActivity.class).putExtra("grade",typeSchool+grade).putExtra("subject",subject));
								finish();
								break;
							case 2:
								setResult(111, new Intent(ChooseSubjectActivity.this, SpecifiedMatchActivity.class).putExtra("grade",typeSchool+grade).putExtra("subject",subject));
								finish();
								break;
						}
					}
					break;
			}

		}
	}

	//改变按钮背景，并按学段切换可选的年级和科目
	private void ChangeButtonBackground() {
		// Only the tapped category ends with a changed selection: in the other categories old
		// already equals new from their last tap, so their button is grayed and at once set red
		// again.
		if(oldSchoolButton!=null){
			oldSchoolButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}
		if(newSchoolButton!=null){
			newSchoolButton.setBackgroundResource(R.drawable.bg_red_biankuang);
		}
		if(oldGradeButton!=null){
			oldGradeButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}
		if(newGradeButton!=null){
			newGradeButton.setBackgroundResource(R.drawable.bg_red_biankuang);
		}
		if(oldSubjectButton!=null){
			oldSubjectButton.setBackgroundResource(R.drawable.bg_gray_biankuang);
		}
		if(newSubjectButton!=null){
			newSubjectButton.setBackgroundResource(R.drawable.bg_red_biankuang);
		}
	
		//小学时显示六个年级和音乐、美术，隐藏物化生、政史地
		if(newSchoolButton==sschoolBtn){
			chooseschool_123grade.setVisibility(View.VISIBLE);
			chooseschool_456grade.setVisibility(View.VISIBLE);
			chooseschool_ysw_layout.setVisibility(View.VISIBLE);
			chooseschool_aym_layout.setVisibility(View.VISIBLE);
			chooseschool_whs_layout.setVisibility(View.GONE);
			chooseschool_zsd_layout.setVisibility(View.GONE);
			yinyueButton.setVisibility(View.VISIBLE);
			meishuButton.setVisibility(View.VISIBLE);
		} else {
			chooseschool_123grade.setVisibility(View.VISIBLE);
			chooseschool_456grade.setVisibility(View.GONE);
			chooseschool_ysw_layout.setVisibility(View.VISIBLE);
			chooseschool_aym_layout.setVisibility(View.VISIBLE);
			chooseschool_whs_layout.setVisibility(View.VISIBLE);
			chooseschool_zsd_layout.setVisibility(View.VISIBLE);
			// These two buttons are hidden one by one, so their row stays visible outside primary
			// school while they disappear from it.
			yinyueButton.setVisibility(View.GONE);
			meishuButton.setVisibility(View.GONE);
		}
	}
}
