package com.jaltato.hbcar.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeTool {

	/**
	 * 日志文件名用的日期 "yyyy-MM-dd"（没有 / 和 :），按天换文件
	 */
	public static String timestampTormat5(long time) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. Uses the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 时间字符串转毫秒时间戳，解析失败返回 -1
	 */
	public static long convertTimeStrToTimestamp(String time, String pattern) {
		try {
			// Only ParseException maps to -1. An invalid pattern throws IllegalArgumentException.
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/**
	 * 当前时间 {年, 月(1-12), 日, 时, 分, 秒}
	 */
	public static int[] getTimeYMR() {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, hence the +1.
		return new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
	}

	public static String SYtimestampTormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time);
	}
}
