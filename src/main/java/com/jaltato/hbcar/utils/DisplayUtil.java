/*
 * Converts dp to pixels and reports the window width through CustomItemDecoration.
 */
package com.jaltato.hbcar.utils;

import android.app.Activity;
import android.content.Context;

import com.jaltato.hbcar.views.CustomItemDecoration;

public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 窗口宽度（px）
	 */
	public static int getWindowsWidth(Activity activity) {
		return CustomItemDecoration.getScreenWidth(activity);
	}
}
