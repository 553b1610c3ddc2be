/*
 * Thin wrappers over android.util.Log that substitute "null" for null messages and "fk_" for empty
 * tags.
 */
package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
	
	/**
	 * Gates every level method except log; while it is false they print nothing.
	 */
	public static boolean isDebug = false;
	private final static String TAG = "fk_";
	
	public static void log(String msg) {
		// Always logs at error level under "fk_", whatever isDebug is set to.
		Log.e(TAG, msg==null?"null":msg);
	}
	
	/**
	 * Treats null and "" alike; both fall back to TAG.
	 */
	private static boolean isStrEmpty(String pTag) {
		return pTag == null || pTag.equals("");
	}
	
	public static void v(String tag, String msg) {
		if (isDebug)
			Log.v((isStrEmpty(tag) ? TAG : tag), msg==null?"null":msg);
	}
	
	public static void v(String msg) {
		v(TAG, msg==null?"null":msg);
	}
	
	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d((isStrEmpty(tag) ? TAG : tag), msg);
	}
	
	public static void d(String msg) {
		d(TAG, msg==null?"null":msg);
	}
	
	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i((isStrEmpty(tag) ? TAG : tag), msg==null?"null":msg);
	}
	
	public static void i(String msg) {
		i(TAG, msg==null?"null":msg);
	}
	
	public static void w(String tag, String msg) {
		if (isDebug)
			Log.w((isStrEmpty(tag) ? TAG : tag), msg==null?"null":msg);
	}
	
	public static void w(String msg) {
		w(TAG, msg==null?"null":msg);
	}
	
	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e((isStrEmpty(tag) ? TAG : tag), msg==null?"null":msg);
	}
	
	public static void e(String msg) {
		e(TAG, msg==null?"null":msg);
	}
}
