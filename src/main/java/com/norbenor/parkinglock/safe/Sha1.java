/*
 * Hashes a string's UTF-8 bytes with SHA-1 and returns the 20-byte digest as 40 lowercase hex
 * characters. Null or empty input returns null.
 */
package com.norbenor.parkinglock.safe;

import java.security.MessageDigest;

public class Sha1 {
	/** 用来将字节转换成 16 进制表示的字符 */
	private static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String crypt(String str) throws Exception {
		if (null == str || str.length() == 0) {
			return null;
		}

		// 字符串编码为 utf-8
		MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
		messageDigest.update(str.getBytes("UTF-8"));
		byte[] encodeStr = messageDigest.digest();

		// 把密文转换成十六进制的字符串形式
		int j = encodeStr.length;
		char resultStr[] = new char[j * 2];
		int k = 0;
		for (int i = 0; i < j; i++) {
			byte byte0 = encodeStr[i];
			// Example: byte 0xA3 (-93) is promoted to the int 0xFFFFFFA3. Shifting right with >>>
			// 4 and masking with & 0xf leaves 0xA, and the next line takes 0x3, so the output gets
			// 'a' then '3'. The mask drops the sign-extended bits.
			resultStr[k++] = hexDigits[byte0 >>> 4 & 0xf];
			resultStr[k++] = hexDigits[byte0 & 0xf];
		}
		return new String(resultStr);
	}
}
