/*
 * Returns the MD5 digest of a string as 32 lowercase hex digits, or "" when MD5 is unavailable.
 */
package com.dratavik.parkingwe.util;

import java.security.MessageDigest;

public class Md5Util {

	public static String md5(String str) {
		MessageDigest msgDigest = null;

		try {
			msgDigest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = str.toCharArray();
		byte[] byteArray = new byte[charArray.length];
		for (int i = 0; i < charArray.length; i++) {
			// Each char is cut to its low 8 bits, so only characters up to 0xFF map one-to-one to
			// bytes.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = msgDigest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads single digits, so 0x0a is written "0a", not "a".
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
