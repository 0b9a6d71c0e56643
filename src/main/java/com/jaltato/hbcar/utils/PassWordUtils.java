/*
 * Hashes the string's UTF-8 bytes with MD5 and formats the digest through bytesToHexString.
 */
package com.jaltato.hbcar.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PassWordUtils {

	/**
	 * MD5，32 位小写十六进制
	 */
	public static String toMd5(String str) {
		try {
			return ByteTools.bytesToHexString(MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
