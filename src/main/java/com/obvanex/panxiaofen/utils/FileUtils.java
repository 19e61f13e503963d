/*
 * Takes the last path segment of a download address as a local file name, and deletes a file by
 * directory and name without checking the result.
 */
package com.obvanex.panxiaofen.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtils {

	/**
	 * 下载文件的本地文件名：地址的最后一段，与 new File(url).getName() 一致
	 */
	public static String getFileNameByUrl(String url) {
		return new File(url).getName();
	}

	public static void delFile(String dir, String fileName) {
		new File(dir, fileName).delete();
	}
}
