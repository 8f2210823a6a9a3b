/*
 * Wraps android.util.Log with one global switch that is off by default. Each method prefixes the
 * tag with DT_ and logs the text null for a null message. Nothing prints until setPrintLog(true)
 * is called.
 */
package com.obrabex.libs.common.util;

import android.util.Log;

public class SwitchLogger {	
	private static boolean _printLog = false;
	
	public static void d(String tag, String msg) {
		if (!isPrintLog()) {
			return;
		}
		if (null == msg) {
			Log.d("DT_" + tag, "null");
		}
		else {
			Log.d("DT_" + tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (!isPrintLog()) {
			return;
		}
		if (null == msg) {
			Log.i("DT_" + tag, "null");
		}
		else {
			Log.i("DT_" + tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (!isPrintLog()) {
			return;
		}
		if (null == msg) {
			Log.w("DT_" + tag, "null");
		}
		else {
			Log.w("DT_" + tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (!isPrintLog()) {
			return;
		}
		if (null == msg) {
			Log.e("DT_" + tag, "null");
		}
		else {
			Log.e("DT_" + tag, msg);
		}
	}
	
	/**
	 * Logs the exception's toString under DT_Exception, then prints its stack trace; a null
	 * exception is ignored.
	 */
	public static void e(Exception e) {
		if (!isPrintLog() || null == e) {
			return ;
		}
		Log.e("DT_Exception", e.toString());
		e.printStackTrace();
	}
	
	public static void setPrintLog(boolean printLog){
		_printLog 	= printLog;
	}
	
	public static boolean isPrintLog() {
		return _printLog;
	}
}
