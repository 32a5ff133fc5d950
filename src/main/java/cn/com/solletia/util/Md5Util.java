/*
 * Hashes a string with the JDK's MD5 digest; the same text always gives the same 32 characters.
 */
package cn.com.solletia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of the UTF-8 bytes as 32 lower-case hex digits; null counts as "".
 */
public class Md5Util {
	public static String getMD5Str(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0-255 and %02x pads it to two digits, so the
				// byte 0x0a gives "0a", not "a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this only turns a case that is not expected
			// into an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
