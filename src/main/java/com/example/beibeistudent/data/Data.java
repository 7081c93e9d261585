/*
 * Holds app-wide static settings: a service endpoint string and screen width and height, both
 * starting at zero.
 */
package com.example.beibeistudent.data;

public class Data {
	
	public static String URL = "http://203.0.113.10:8888/ZJJ/callServiceAndroid.do";
	
	public static int SCREENWIDTH = 0;//屏幕宽度
	public static int SCREENHEIGHT = 0;//屏幕高度

	public Data() {
		super();
	}
	
}
