/*
 * Writes debug-level log lines only when BuildConfig.DEBUG is true, tagged with the caller class's
 * simple name or with one fixed tag.
 */
package com.obvanex.panxiaofen.utils;

import android.util.Log;

import com.obvanex.panxiaofen.BuildConfig;

/**
 * 调试日志，仅DEBUG版本输出
 */
public class Logger {

	private static final String TAG = "panxiaofen";

	public static void dout(Class<?> cls, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(cls.getSimpleName(), msg);
		}
	}

	public static void dout(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
