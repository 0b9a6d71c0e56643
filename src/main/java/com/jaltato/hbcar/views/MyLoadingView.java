/*
 * Shows a small cancelable progress dialog with either a caller-supplied view or the loading
 * layout, plus an optional text line. setLoadingText may be called before or after creation: it
 * stores the text, and init, run from onCreate, applies it once the TextView exists.
 */
package com.jaltato.hbcar.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;

public class MyLoadingView extends ProgressDialog {
	private View myloading = null;
	private TextView loading_txt= null;
	/**
	 * Holds text set before creation so init can apply it.
	 */
	private String  text_hini = null;
	
	public MyLoadingView(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * If loading text is set, this view needs a TextView with id tv_load_txt, since init looks it
	 * up by that id.
	 */
	public MyLoadingView(Context context, int theme,View myloading) {
		super(context, theme);
		this.myloading = myloading;
	}
	
	public MyLoadingView(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(getContext());
	}
	
	public void setLoadingText(String txt){
		text_hini = txt;
		// Before onCreate the TextView is still null, so the text is only stored.
		if (loading_txt!=null) {
			loading_txt.setText(txt);
		}
	}

	private void init(Context context) {
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		if (myloading != null) {
			setContentView(myloading);
		} else {
			setContentView(R.layout.loading);
		}
		
		loading_txt = (TextView) findViewById(R.id.tv_load_txt);
		if (text_hini != null) {
			loading_txt.setText(text_hini);
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();

		// Both sides use the same converted value, so the window is square.
		lp.width = DisplayUtil.dip2px(context, 120);
		lp.height = DisplayUtil.dip2px(context, 120);

		getWindow().setAttributes(lp);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
