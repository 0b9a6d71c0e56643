/*
 * A popup that spans the width and wraps the height of the pop_up_nav layout, with a transparent
 * background and the pop_animation style. The constructor inflates the layout and binds the
 * distance, next-road-name and icon views. It is not focusable, so input keeps going to the screen
 * beneath it.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.navi.model.NaviInfo;
import com.jaltato.hbcar.R;

public class NaviUPInfoWindow extends PopupWindow implements
		PopupWindow.OnDismissListener {
	private Context mContext;
	private final View mPopView;
	private TextView distance, next_roadName;
	private ImageView icon;

	public NaviUPInfoWindow(Context context) {
		// Height wraps the inflated layout, unlike NavDownWindow's fixed 200 pixels.
		super(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mPopView = inflater.inflate(R.layout.pop_up_nav, null);

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置PopupWindow显示的背景。
		this.setOutsideTouchable(false);

		this.setContentView(mPopView); // 设置View
		// Non-focusable, so key events, including back, go to the window underneath instead of to
		// this popup.
		this.setFocusable(false); // 设置是否可以获取焦点.
		this.setAnimationStyle(R.style.pop_animation); // 设置PopupWindow的退出和进入动画

		initView();
	}

	private void initView() {
		// The field named distance is bound to the view with id dimensions.
		distance   				= (TextView) mPopView.findViewById(R.id.dimensions);
		next_roadName   		= (TextView) mPopView.findViewById(R.id.next_roadName);
		icon   					= (ImageView) mPopView.findViewById(R.id.icon);
	}

	public void UpdateInfo(NaviInfo naviInfo) {}

	@Override
	public void onDismiss() {}
}
