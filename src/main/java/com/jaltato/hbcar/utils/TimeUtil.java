/*
 * Converts between millisecond epoch timestamps and date or time strings, with each pattern held
 * in its own static formatter that is created on first use and reused by later calls. The parse
 * methods return 0 when the text does not match their pattern, and timeStamp2HourAndMinute turns a
 * duration into decimal hours.
 */
package com.jaltato.hbcar.utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	private static SimpleDateFormat sDate;
	private static SimpleDateFormat sDateTime;
	private static SimpleDateFormat sTime;
	private static SimpleDateFormat sTime2;
	private static SimpleDateFormat sHHmm;

	public static String timeStamp2Date(long timeStamp){

		if(sDate==null){
			sDate = new SimpleDateFormat("yyyy-MM-dd");
		}
		return sDate.format(timeStamp);
	}

	public static String timeStamp3Date(long timeStamp){

		if(sDateTime==null){
			sDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		}
		return sDateTime.format(timeStamp);
	}

	/**
	 * 格式时分
	 *
	 * @param timeStamp 毫秒时间戳
	 */
	public static String timeStamp2Time(long timeStamp) {
		if (sHHmm == null) {
			sHHmm = new SimpleDateFormat("HH:mm");
		}
		return sHHmm.format(timeStamp);
	}

	public static long date2TimeStamp(String date){

		if(sTime==null){
			sTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		Date d = null;
		try {
			d = sTime.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// A failed parse leaves d null, so text that does not match the pattern yields 0 instead
		// of an exception.
		return d==null? 0 : d.getTime();
	}

	public static long dateToTimeStamp(String date){

		if(sTime2==null){
			// Single-letter fields accept both unpadded and zero-padded month, day, hour and
			// minute values.
			sTime2 = new SimpleDateFormat("yyyy-M-d H:m");
		}
		Date d = null;
		try {
			d = sTime2.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return d==null? 0 : d.getTime();
	}

	public static String timeStamp2HourAndMinute(long time) {
		// Zero or negative input returns "0.0" with one decimal, while normal results carry two.
		if (time <= 0) {
			return "0.0";
		}
		try {
			// Divides by 3,600,000 ms per hour, so 5,400,000 ms gives 1.5.
			double hour = time / (60.0 * 60 * 1000);
			// Going through Double.toString rounds the printed decimal value, so 1.5 becomes
			// "1.50" and 1.005 rounds up to "1.01".
			return new BigDecimal(Double.toString(hour)).setScale(2, BigDecimal.ROUND_HALF_UP) + "";
		} catch (Exception e) {
			e.printStackTrace();
			return "0.0";
		}
	}

}
