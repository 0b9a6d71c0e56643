/*
 * A full-width popup, 200 pixels tall, showing remaining route figures and a control that starts
 * navigation through the AMap SDK. The constructor inflates pop_down_nav, makes the popup
 * focusable with a transparent background and binds the views. UpdateInfo and UpdateState then
 * write NaviInfo or AMapNaviPath values into them, each first showing the control panel and hiding
 * the info panel.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.jaltato.hbcar.R;

public class NavDownWindow extends PopupWindow implements
		PopupWindow.OnDismissListener {
	private Context mContext;
	private final View mPopView;
	private TextView all_mil,all_time,over_time,navi_contr_btn,navi_contr_msg;
	private RelativeLayout relat_navi_info;
	private LinearLayout lin_navi_contr;
	
	public NavDownWindow(Context context) {
		// The height of 200 is in raw pixels, not dp, so its visible size depends on screen
		// density.
		super(WindowManager.LayoutParams.MATCH_PARENT,200);
		this.mContext = context;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		mPopView = inflater.inflate(R.layout.pop_down_nav, null);

		this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置PopupWindow显示的背景。
		this.setOutsideTouchable(false);

		this.setContentView(mPopView); // 设置View
		this.setFocusable(true); // 设置是否可以获取焦点.
		this.setAnimationStyle(R.style.pop_animation); // 设置PopupWindow的退出和进入动画
		
		initView();
		initEvent();
	}

	private void initView() {
		all_mil   			= (TextView) mPopView.findViewById(R.id.all_mil);
		all_time   			= (TextView) mPopView.findViewById(R.id.all_time);
		over_time			= (TextView) mPopView.findViewById(R.id.over_time);
		lin_navi_contr      = (LinearLayout) mPopView.findViewById(R.id.lin_navi_contr); 
		relat_navi_info   	= (RelativeLayout) mPopView.findViewById(R.id.relat_navi_info);
		navi_contr_btn   	= (TextView) mPopView.findViewById(R.id.navi_contr_btn);
		navi_contr_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // 以导航类型2启动导航
				// the SDK declares AMapException
				try {
					// Uses the SDK's shared instance for this context; an exception is only
					// printed, so a failed start leaves the popup unchanged.
					AMapNavi.getInstance(mContext).startNavi(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		navi_contr_msg 	  = (TextView) mPopView.findViewById(R.id.navi_contr_msg);
	}
	
	/**
	 * Writes the remaining time and distance as bare numbers, with no unit text added.
	 */
	public void UpdateInfo(NaviInfo naviInfo) {
		lin_navi_contr.setVisibility(View.VISIBLE);
		relat_navi_info.setVisibility(View.GONE);

		// Appending an empty string turns the numbers into text; setText with an int alone would
		// be read as a resource id.
		all_time.setText(naviInfo.getPathRetainTime()+"");
		all_mil.setText(naviInfo.getPathRetainDistance()+"");
	}
	
	/**
	 * Expects a non-null path. Example: a length of 12000 and a time of 900 give "12000,900", a
	 * line break, then the fixed label.
	 */
	public void UpdateState(AMapNaviPath naviInfo) {
		lin_navi_contr.setVisibility(View.VISIBLE);
		relat_navi_info.setVisibility(View.GONE);

		String msg = naviInfo.getAllLength()+","+naviInfo.getAllTime()+"\n"+"预计到达时间";
		
		navi_contr_msg.setText(msg);
	}

	
	/**
	 * Runs last in the constructor, after initView has bound the views.
	 */
	private void initEvent() {
	}

	
	@Override
	public void onDismiss() {
	}
}
