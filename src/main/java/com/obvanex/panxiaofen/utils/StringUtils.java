/*
 * Formats a millisecond duration as two-digit minutes and seconds.
 */
package com.obvanex.panxiaofen.utils;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 毫秒转为"分:秒"，如 65000 -> "01:05"
	 */
	public static String parseTime(long millis) {
		long sec = millis / 1000;
		// Minutes are not capped at 59: 3,725,000 ms gives "62:05".
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}
}
