/*
 * Holds a process-wide static list of Activity references that any code may share.
 */
package com.example.beibeistudent.util;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

public class CloseActivityClass {
	// 打开过的主界面
	public static List<Activity> activityList = new ArrayList<Activity>();
}
