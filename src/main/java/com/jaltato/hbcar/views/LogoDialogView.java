/*
 * Shows a dialog holding the logo_dialog layout in a system-alert window sized to the whole
 * display. The constructor inflates and sets the content, makes the dialog cancelable and sizes
 * the window; dismiss also recycles image_bitmap when one is held.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jaltato.hbcar.R;

public class LogoDialogView extends Dialog {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View view;
	private ImageView image_bg;
	/**
	 * Recycled and cleared in dismiss, so it must not be used after the dialog closes.
	 */
	private Bitmap image_bitmap = null;

	public LogoDialogView(Context context) {
		super(context);
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);

		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		initView();
		setCancelable(true);
		// Factors of 1 make the window span the full display width and height.
		setAttributes(1f, 1f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sizes the window as fractions of the display; a factor of zero or less falls back to the
	 * defaults. Example: on a 1080×2340 display, (0.9, 0) gives 972×1170.
	 */
	public void setAttributes(float w, float h) {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = mContext.getResources().getDisplayMetrics(); // 获取屏幕尺寸
		if (w <= 0) {
			lp.width = (int) (d.widthPixels * 0.8); // 宽度默认为屏幕的0.8
		} else {
			lp.width = (int) (d.widthPixels * w);
		}
		if (h <= 0) {
			lp.height = (int) (d.heightPixels * 0.5); // 高度默认为屏幕的0.5
		} else {
			lp.height = (int) (d.heightPixels * h);
		}
		dialogWindow.setAttributes(lp);
	}

	private void initView() {
		// 获取Dialog布局
		view = layoutInflater.inflate(R.layout.logo_dialog, null);

		// 去掉Dialog标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Content is set only after the no-title request, since window features cannot be
		// requested once content exists.
		setContentView(view);
		image_bg = (ImageView) view.findViewById(R.id.image_bg);
	}

	/**
	 * 回收资源
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// The isRecycled check keeps a second dismiss from recycling the same bitmap again.
		if (image_bitmap != null && !image_bitmap.isRecycled()) {
			image_bitmap.recycle();
			image_bitmap = null;
		}
	}

	@Override
	public void setCancelable(boolean cancel) {
		super.setCancelable(cancel);
	}
}
