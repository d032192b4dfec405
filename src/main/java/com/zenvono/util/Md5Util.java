/*
 * Computes uppercase hex MD5 digests of a file, a string or a byte array. Every call uses one
 * shared static MessageDigest, and each call to digest() resets it. When MD5 is unavailable, the
 * file method returns an empty string and the others return null.
 */
package com.zenvono.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	private static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException nsae) {

		}
	}

	public static final String getFileMd5(File file) {
		if (digest == null)
			return "";
		FileInputStream in = null;
		String md5Str = null;
		byte[] buffer = new byte[8192];
		int len;
		try {
			in = new FileInputStream(file);
			// The file is read in 8192-byte chunks until read returns zero or less.
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			byte[] md5Byte = digest.digest();
			// Signum 1 keeps the value positive, but toString(16) drops leading zeros.
			BigInteger bigInt = new BigInteger(1, md5Byte);
			md5Str = bigInt.toString(16);
		} catch (Exception e) {
			e.printStackTrace();
			// Discards any partial update so the next call starts clean.
			digest.reset();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}
		}
		if (md5Str == null)
			return "";
		int length = md5Str.length();
		// 前补零，补足32位
		if (length != 33) {
			String responseStr = "";
			// Left-pads with 32 - length zeros, e.g. one "0" for a 31-digit result.
			for (int i = 1; i < (32 - length + 1); i++)
				responseStr = responseStr + "0";
			responseStr = responseStr + md5Str;
			return responseStr.toUpperCase();
		}
		return md5Str.toUpperCase();
	}

	public static final String getStringMd5(String str) {
		if (digest == null)
			return null;
		digest.update(str.getBytes());
		return byteArrayToHexString(digest.digest());
	}

	private static final String hexDigits[] = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

	private static final String byteArrayToHexString(byte b[]) {
		StringBuffer resultSb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// The high nibble goes first, so byte 0x3C becomes "3C".
			resultSb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
			resultSb.append(hexDigits[b[i] & 0xf]);
		}

		return resultSb.toString();
	}

	public static final String getStringMd5(byte[] bytes) {
		if (digest == null) {
			return null;
		}
		digest.update(bytes);
		return byteArrayToHexString(digest.digest());
	}
}
