/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits, or an empty
 * string when the algorithm or the charset is unavailable.
 */
package com.obvanex.panxiaofen.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class MD5Util {

	/**
	 * @return 32位小写十六进制MD5(UTF-8)
	 */
	public static String getMD5Str(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// The mask turns the signed byte into 0..255, so -1 prints as ff, always two
				// digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
}
