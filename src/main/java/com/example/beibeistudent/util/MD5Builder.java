/*
 * Hashes text with MD5 and returns the digest as hex.
 */
package com.example.beibeistudent.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Builder {

	/**
	 * @return the MD5 of the UTF-8 text as 32 lower-case hex digits
	 */
	public static String getMD5(String text) throws UnsupportedEncodingException {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			// b & 0xff turns the signed byte into 0..255, so -1 prints as "ff". %02x pads, so 10
			// prints as "0a". The result is always 32 characters.
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}
}
