package com.jaltato.hbcar.utils;

import android.content.Context;

public class SizeUtils {

	public static int dip2px(Context context, float dpValue) {
		return DisplayUtil.dip2px(context, dpValue);
	}

	/**
	 * 获取当前 dpi（densityDpi，例如 480）
	 */
	public static float getScreenDensity(Context context) {
		// This is densityDpi (e.g. 480) widened to float, not the density scale factor.
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
