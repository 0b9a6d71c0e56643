/*
 * Formats byte arrays as hex text for logs; both formats mask each byte with 0xff so negatives
 * print as two digits, e.g. -1 becomes FF, and null gives the text "null".
 */
package com.jaltato.hbcar.utils;

/**
 * 字节数组转日志文本（只用于打印，null 也可以）
 */
public class ByteTools {

	/**
	 * 大写十六进制，空格分隔，例如 "AA 7D 01"
	 */
	public static String logBytes(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(b.length * 3);
		for (int i = 0; i < b.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(String.format("%02X", b[i] & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 连续的十六进制，例如 "aa7d01"
	 */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte v : b) {
			sb.append(String.format("%02x", v & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Same output as logBytes.
	 */
	public static String ByteToStr(byte[] b) {
		return logBytes(b);
	}
}
