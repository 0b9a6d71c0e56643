/*
 * A cancelable dialog, 0.9 of screen width and 0.4 of height, that keeps the screen on and
 * switches between a spinning LoadingView and two buttons while showing progress text. The
 * constructor inflates progress_dialog and starts in the loading state through setBtn(null).
 * setBtn with text swaps the spinner for the buttons, and setProgress rewrites the text, colour
 * and size from a percentage or from negative codes. Either button dismisses the dialog, and the
 * first also reports Clik_OK to the listener set through setClicklistener.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltato.hbcar.R;

public class ProgressDialogView extends Dialog implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater layoutInflater;
	private View view;
	private TextView dialog_btnoff, dialog_cancel_btn_off, dialog_title,
			txt_progress;

	public static final int Clik_OFF=1;
	/**
	 * Static and mutable, so one value is shared by every instance; setBtn reads it and onClick
	 * sends it to the listener.
	 */
	public static int Clik_OK=0;
	
	private LoadingView load_view;


	public ProgressDialogView(Context context) {
		super(context);
		this.mContext = context;
		layoutInflater = LayoutInflater.from(mContext);
		// Keeps the display awake while the dialog's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		setCancelable(true);
		setAttributes(0.9f, 0.4f);
		initEvent();

	}

	public void setTitile(String msg) {
		if (msg != null) {
			if (dialog_title != null) {
				dialog_title.setText(msg);
			}
		}
	}
	
	
	/**
	 * Non-null text labels and shows the first button, shows the second too, and hides the
	 * spinner; null hides both buttons and shows the spinner.
	 */
	public void setBtn(String msg){
		if (msg != null) {
			dialog_btnoff.setText(msg);
			dialog_btnoff.setVisibility(View.VISIBLE);
			if (Clik_OK == 2) {
				dialog_cancel_btn_off.setVisibility(View.VISIBLE);
			}else{
				dialog_cancel_btn_off.setVisibility(View.VISIBLE);
			}
			load_view.setVisibility(View.GONE);
		}else {
			dialog_btnoff.setVisibility(View.GONE);
			dialog_cancel_btn_off.setVisibility(View.GONE);
			load_view.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Hides the first button at the start, so only code -4 leaves it visible. Example: (45, null)
	 * shows "45%" and four numbered lines at 14sp; (45, "apk") shows "45%" and one line; any other
	 * non-null values text is shown as given in red at 18sp.
	 */
	public void setProgress(int progress ,String values) {
		if (dialog_btnoff.getVisibility() != View.GONE) {
			dialog_btnoff.setVisibility(View.GONE);
		}
		// -4 makes the dialog non-cancelable and hides the second button; every other value makes
		// it cancelable again. -4 also goes on to the text branches below.
		if (progress == -4) {
			this.setCancelable(false);
			dialog_btnoff.setVisibility(View.VISIBLE);
			dialog_cancel_btn_off.setVisibility(View.GONE);
		}else{
			this.setCancelable(true);
		}
		if (!isShowing()) {
			isShowing();
		}
		// Gravity and size are reset on each call, since -2 switches to left alignment and other
		// branches change the size.
		txt_progress.setGravity(Gravity.CENTER);
		txt_progress.setTextSize(18);
		// -1 and -3 clear the text but leave the colour from the previous call.
		if (progress == -1) {
			txt_progress.setText("");
		} else if (progress == -2) {
			txt_progress.setTextSize(18);
			// Shows a fixed multi-line notice in red, left-aligned at 18sp.
			txt_progress.setText("升级过程中需要2分钟,不要退出界面.\n手机不要熄屏或接听电话等操作其它\n不要离开车辆,保证升级完成.\n升级失败请不要解绑车辆,重新升级");
			txt_progress.setTextColor(Color.RED);
			txt_progress.setGravity(Gravity.LEFT);
		} else if (progress == -3) {
			txt_progress.setText("");
		} else if (values != null && values.equalsIgnoreCase("apk")) {
			txt_progress.setTextSize(14);
			txt_progress.setText(progress
					+ "%\n1.请保持网络畅通");
			txt_progress.setTextColor(0xff00a020);
		} else {
			if (values != null) {
				txt_progress.setText(values);
				txt_progress.setTextColor(Color.RED);
			} else {
				txt_progress.setTextSize(14);
				txt_progress.setText(progress
						+ "%\n1.请保持蓝牙设备电源处于连接状态\n2.请保持手机和设备间距小于3米\n3.升级过程中,设备无法正常使用,黑屏和花屏属于正常现象,请勿断开电源\n4.升级过程中请勿切换到其它界面");
				txt_progress.setTextColor(0xff00a020);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Same rule as LogoDialogView: a factor of zero or less falls back to 0.8 of width or 0.5 of
	 * height. The constructor passes 0.9 and 0.4, e.g. 972×936 on a 1080×2340 display.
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
		view = layoutInflater.inflate(R.layout.progress_dialog, null);

		// 去掉Dialog标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set after the no-title request, which must come before content.
		setContentView(view);
		dialog_btnoff = (TextView) view.findViewById(R.id.dialog_cancel_btn);
		dialog_btnoff.setOnClickListener(this);
		
		// Looked up before setBtn(null) at the end of this method, which uses it.
		load_view = (LoadingView) view.findViewById(R.id.load_view);
		dialog_title = (TextView) view.findViewById(R.id.dialog_title);
		txt_progress = (TextView) view.findViewById(R.id.txt_progress);
		dialog_cancel_btn_off = (TextView) view.findViewById(R.id.dialog_cancel_btn_off);
		dialog_cancel_btn_off.setOnClickListener(this);
		dialog_cancel_btn_off.setVisibility(View.VISIBLE);
		txt_progress.setText("");
		// Starts in the loading state: buttons hidden, spinner shown.
		setBtn(null);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Clearing after dismiss means a reused dialog shows no old progress until setProgress
		// runs again.
		txt_progress.setText("");
	}

	/**
	 * Optional; while null, clicks only dismiss.
	 */
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		public void onclik(int type, String msg);
	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_cancel_btn:
			// Dismisses before notifying, so the listener sees the dialog already closed; the
			// second button dismisses without notifying.
			dismiss();
			if (clickListenerInterface != null)
				clickListenerInterface.onclik(Clik_OK,"");
			break;
		case R.id.dialog_cancel_btn_off:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void setCancelable(boolean cancel) {
		super.setCancelable(cancel);
	}
	
	private void initEvent() {
	}
}
