/*
 * Checks the subject chooser: which grade and subject buttons each school level shows, that every
 * grade it offers has a price on the server, and what it returns or refuses on ensure. The button
 * id arrays are walked by shown, which joins the visible button words, and by the price check
 * against the backend store.
 */
package com.example.beibeistudent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class ChooseSubjectTest {
	/**
	 * The three school-level buttons, the six grade buttons and the twelve subject buttons, each
	 * in the order their words are expected.
	 */
	private static final int[] LEVELS = { R.id.chooseschool_smallschool, R.id.chooseschool_middleschool,
			R.id.chooseschool_highschool };
	private static final int[] GRADES = { R.id.chooseschool_grade1, R.id.chooseschool_grade2, R.id.chooseschool_grade3,
			R.id.chooseschool_grade4, R.id.chooseschool_grade5, R.id.chooseschool_grade6 };
	private static final int[] SUBJECTS = { R.id.chooseschool_yuwen, R.id.chooseschool_shuxue, R.id.chooseschool_yinyu,
			R.id.chooseschool_wuli, R.id.chooseschool_huaxue, R.id.chooseschool_shengwu, R.id.chooseschool_zhengzhi,
			R.id.chooseschool_lishi, R.id.chooseschool_dili, R.id.chooseschool_aoshu, R.id.chooseschool_yinyue,
			R.id.chooseschool_meishu };
	private ChooseSubjectActivity screen;
	private Store store;

	@Before
	public void setUp() throws Exception {
		store = TestBackend.start().store;
		// The activity is built with a flag extra of 1.
		screen = Robolectric.buildActivity(ChooseSubjectActivity.class, new Intent().putExtra("flag", 1)).setup().get();
	}

	/** The words on the buttons of that group that the user can see. */
	private String shown(int[] ids) {
		StringBuilder words = new StringBuilder();
		for (int id : ids) {
			View b = screen.findViewById(id);
			// Only visible buttons count, so the words show which grades and subjects the current
			// level offers.
			if (b.isShown()) {
				words.append(((Button) b).getText()).append(' ');
			}
		}
		// Trimming removes the trailing space, and a group with nothing visible gives an empty
		// string.
		return words.toString().trim();
	}

	@Test
	public void aLevelShowsItsGradesAndSubjectsAndTheChoiceReturns() throws Exception {
		screen.findViewById(R.id.chooseschool_smallschool).performClick();
		assertEquals("一年级 二年级 三年级 四年级 五年级 六年级", shown(GRADES));
		assertEquals("语文 数学 英语 奥数 音乐 美术", shown(SUBJECTS));
		screen.findViewById(R.id.chooseschool_highschool).performClick();
		assertEquals("一年级 二年级 三年级", shown(GRADES));
		assertEquals("语文 数学 英语 物理 化学 生物 政治 历史 地理 奥数", shown(SUBJECTS));
		// every level and grade the user can pick is a grade of the server's price table
		for (int level : LEVELS) {
			screen.findViewById(level).performClick();
			for (int grade : GRADES) {
				if (screen.findViewById(grade).isShown()) {
					// The level word plus the grade word makes names such as 高中一年级, the form the
					// prices table is keyed by.
					String words = ((Button) screen.findViewById(level)).getText() + "" + ((Button) screen.findViewById(grade)).getText();
					assertNotNull(words, store.find("prices", "grade", words));
				}
			}
		}

		screen.findViewById(R.id.chooseschool_middleschool).performClick();
		screen.findViewById(R.id.chooseschool_grade2).performClick();
		screen.findViewById(R.id.chooseschool_wuli).performClick();
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		// On a full choice the screen finishes with result code 111 and the grade and subject as
		// extras.
		assertEquals(111, shadowOf(screen).getResultCode());
		assertEquals("初中二年级", shadowOf(screen).getResultIntent().getStringExtra("grade"));
		assertEquals("物理", shadowOf(screen).getResultIntent().getStringExtra("subject"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aMissingLevelGradeOrSubjectIsToldAndNothingReturns() {
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.chooseschool_smallschool).performClick();
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		// Both missing-grade taps raised a toast, so a repeated warning is not suppressed.
		assertEquals(2, ShadowToast.shownToastCount());
		screen.findViewById(R.id.chooseschool_grade4).performClick();
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		// a grade and a subject that the next level hides are no longer chosen
		screen.findViewById(R.id.chooseschool_yinyue).performClick();
		screen.findViewById(R.id.chooseschool_middleschool).performClick();
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.chooseschool_grade2).performClick();
		screen.findViewById(R.id.choosesubject_ensure).performClick();
		assertEquals("请选择科目", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		// None of the refused taps set a result.
		assertEquals(null, shadowOf(screen).getResultIntent());
	}
}
