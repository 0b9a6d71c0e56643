/*
 * Converts strings to bytes and back for a named charset, falling back to the platform default
 * when the name is unsupported, and packs digit strings into fixed-length BCD.
 */
package com.jaltato.hbcar.utils;

import java.io.UnsupportedEncodingException;

/**
 * 蓝牙协议帧（AA 7D cmd len ...）用到的 BCD 和字符集转换
 */
public class ProtocolTool {

	/**
	 * 字符串按字符集转字节，不会返回 null
	 */
	public static byte[] stringToByte(String s, String charset) {
		try {
			return s.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	/**
	 * 压缩 BCD，固定 byteLen 字节：数字不足时前面补 '0'，超长时取最后 2*byteLen 位，
	 * 例如 ("13812345678",6) -> 01 38 12 34 56 78；非数字字符按 (c-'0')&0x0F 处理
	 */
	public static byte[] str2Bcd(String s, int byteLen) {
		int digits = byteLen * 2;
		StringBuilder sb = new StringBuilder();
		// Pads to at least 2*byteLen digits, e.g. ("123",2) gives "0123" and bytes 01 23; byteLen
		// 0 yields an empty array.
		for (int i = s.length(); i < digits; i++) {
			sb.append('0');
		}
		sb.append(s);
		String str = sb.substring(sb.length() - digits);
		byte[] bcd = new byte[byteLen];
		for (int i = 0; i < byteLen; i++) {
			// A letter such as 'F' maps to ('F'-'0')&0x0F = 22&15 = 6.
			int hi = (str.charAt(2 * i) - '0') & 0x0F;
			int lo = (str.charAt(2 * i + 1) - '0') & 0x0F;
			bcd[i] = (byte) ((hi << 4) | lo);
		}
		return bcd;
	}

	public static String byteToString(byte[] b, String charset) {
		try {
			return new String(b, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}
}
