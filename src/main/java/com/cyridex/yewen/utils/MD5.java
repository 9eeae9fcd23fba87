/*
 * Hashes bytes with MD5 and returns 32 lowercase hex digits.
 */
package com.cyridex.yewen.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要, 小写十六进制
 */
public class MD5 {

	public static String toMd5(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// Each byte becomes two digits, high half first. The mask undoes sign extension,
				// so the byte 0xAB (-85) gives "a" then "b".
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The unchecked exception saves callers from handling a case that needs MD5 to be
			// missing.
			throw new IllegalStateException(e);
		}
	}
}
