/*
 * Draws a month as a grid of seven rows: weekday labels on top, then six rows of seven day cells,
 * with Sunday in the first column. `month` always holds midnight on the 1st of the shown month.
 * The left and right methods step it one month and redraw, and onDraw, dayOfCell and dateOf all
 * read it. A tap counts only when its down and up land on the same in-month cell. It then stores
 * that date in `selected`, redraws that day inside a red circle and calls the listener.
 */
package com.example.beibeistudent.view;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 月历：第一行是星期，下面六行是当月的日期，每行7天。
 * 点击某一天回调 OnItemClick。
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int ROWS = 7; // 星期一行 + 日期六行

	private Calendar month; // 显示的月份的1号
	private Date selected; // 点中的日期
	private OnDateItemClickListener listener;
	private Paint paint;
	/**
	 * -1 means no press is pending; it is set on ACTION_DOWN and cleared on up or cancel.
	 */
	private int downCell = -1;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		month = Calendar.getInstance();
		// With the time fields zeroed, every Date from dateOf is midnight, so the equals check in
		// onDraw matches `selected` only on the same day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnItemClickListener(OnDateItemClickListener listener) {
		this.listener = listener;
	}

	/** 显示的月份，yyyy-MM */
	public String getYearAndmonth() {
		return new SimpleDateFormat("yyyy-MM").format(month.getTime());
	}

	/** 上一个月 */
	public void clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
	}

	/** 下一个月 */
	public void clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Asks for a height of four fifths of the width unless the parent's spec forces another
		// size. For example, 500 px wide asks for 400 px high, so each of the 7 rows is about 57
		// px.
		setMeasuredDimension(width, resolveSize(width * 4 / 5, heightMeasureSpec));
	}

	// 1号前面空几格（星期日在第一列）
	private int offset() {
		// Calendar.SUNDAY is 1, so a month whose 1st is a Wednesday (DAY_OF_WEEK 4) leaves 3 blank
		// cells.
		return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}

	// 第cell格（星期行之后从0数起）是几号，不在本月返回0
	private int dayOfCell(int cell) {
		// With offset 3, cell 3 is day 1 and cell 2 works out to 0, which the range check turns
		// into 0, meaning blank.
		int day = cell - offset() + 1;
		return day >= 1 && day <= month.getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	// 触点所在的格，星期行或界外返回-1
	private int cellAt(float x, float y) {
		int col = (int) (x * 7 / getWidth());
		// The minus one maps the weekday row to -1. For example, with a height of 700, y = 150
		// gives 150 * 7 / 700 = 1.5, which truncates to 1 and becomes date row 0.
		int row = (int) (y * ROWS / getHeight()) - 1;
		// A touch at or past the right edge gives col 7, and one below the last row gives row 6;
		// both are rejected.
		if (x < 0 || y < 0 || col > 6 || row < 0 || row >= ROWS - 1) {
			return -1;
		}
		return row * 7 + col;
	}

	private Date dateOf(int day) {
		Calendar c = (Calendar) month.clone();
		c.set(Calendar.DAY_OF_MONTH, day);
		return c.getTime();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f;
		float cellH = getHeight() / (float) ROWS;
		// Ascent is negative, so this puts the text baseline where the glyphs sit vertically
		// centred in a cell; the date rows add their cell top to it.
		float textY = (cellH - paint.descent() - paint.ascent()) / 2;
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(WEEK[i], cellW * i + cellW / 2, textY, paint);
		}
		for (int cell = 0; cell < 7 * (ROWS - 1); cell++) {
			int day = dayOfCell(cell);
			if (day == 0) {
				continue;
			}
			float left = cellW * (cell % 7);
			float top = cellH * (cell / 7 + 1);
			// `selected` starts as null, so no day is circled until a tap; a selected day in
			// another month is simply not drawn.
			if (dateOf(day).equals(selected)) {
				paint.setColor(Color.rgb(0xE8, 0x53, 0x4A));
				// The radius is half the smaller cell side minus 2 px, so the circle stays inside
				// its cell.
				canvas.drawCircle(left + cellW / 2, top + cellH / 2, Math.min(cellW, cellH) / 2 - 2, paint);
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.rgb(0x33, 0x33, 0x33));
			}
			canvas.drawText(String.valueOf(day), left + cellW / 2, top + textY, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downCell = cellAt(event.getX(), event.getY());
			return true;
		case MotionEvent.ACTION_UP:
			int cell = cellAt(event.getX(), event.getY());
			// Requiring the same cell on down and up keeps a drag across cells from selecting
			// anything, and dayOfCell > 0 ignores blank cells.
			if (cell >= 0 && cell == downCell && dayOfCell(cell) > 0) {
				selected = dateOf(dayOfCell(cell));
				invalidate();
				if (listener != null) {
					listener.OnItemClick(selected);
				}
			}
			downCell = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			downCell = -1;
			return true;
		}
		// Every action is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}

	/** 点击日期的回调 */
	public interface OnDateItemClickListener {
		public void OnItemClick(Date date);
	}
}
