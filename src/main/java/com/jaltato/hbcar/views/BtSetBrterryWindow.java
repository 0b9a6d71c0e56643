/*
 * Small 300 by 300 popup with two labels, each opening its own drop-down menu of three battery
 * choices. A tap on a label records which label was used in onClikType. A menu choice combines
 * that with the chosen item to write an index from 0 to 5 into beterry_number on the object
 * returned by BleCTools.getIntence. It then shows a success toast and passes the new value to the
 * registered PopWindowClikeLisenner. Each menu is built on the first tap of its label and reused
 * afterwards.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.utils.ToastUtils;

import java.lang.reflect.Field;

/**
 * @Describe 蓝牙电池编号页面
 */

public class BtSetBrterryWindow extends PopupWindow implements PopupWindow.OnDismissListener {
    private final View mPopView;
    private Context mContext;
    private PopupMenu mDistancePop;
    private PopupMenu mDistancePop1;
    /**
     * 0 for the first label, 1 for the second; set before a menu is shown and read by
     * menuItemClickListener to choose the index range.
     */
    private int onClikType=0;
    private TextView beterry_0;
    private TextView beterry_1;

    private  PopWindowClikeLisenner lisenner;

    public BtSetBrterryWindow(Context context) {
        // Fixed size in pixels, passed as width and height.
        super(300, 300);//PopupWindow的大小
        mContext = context;
        mPopView = LayoutInflater.from(context).inflate(R.layout.beterry_popwindow_layout, null);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popwindow_bg));//设置PopupWindow背景
        setOutsideTouchable(false);//点击除了弹窗以外不让窗口消失
        setContentView(mPopView);//设置PopupWindow里面的布局
        setFocusable(true);//可以获取焦点
        initView();
        initEvent();
    }
    public  void SetOnClikLisennr(PopWindowClikeLisenner lisenner){
        this.lisenner=lisenner;
    }

    private void initView() {
        beterry_0=mPopView.findViewById(R.id.beterry_0);
        beterry_1=mPopView.findViewById(R.id.beterry_1);
        beterry_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDistancePopWindow0(view);
            }
        });
        beterry_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDistancePopWindow1(view);
            }
        });
    }


    /**
     * 菜单监听
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Example: after tapping the second label (onClikType 1), choosing beterry_menu_60
                // stores 4; the same item reached from the first label stores 1. Each label thus
                // owns three consecutive indexes, 0 to 2 and 3 to 5.
                case R.id.beterry_menu_48:
                    ToastUtils.Companion.showMsg( mContext, "设置成功", Gravity.CENTER);
                    if (onClikType==0){
                        BleCTools.getIntence(mContext).beterry_number=0;
                    }else if (onClikType==1){
                        BleCTools.getIntence(mContext).beterry_number=3;
                    }

                    break;
                case R.id.beterry_menu_60:
                    ToastUtils.Companion.showMsg( mContext,  "设置成功", Gravity.CENTER);
                    if (onClikType==0){
                        BleCTools.getIntence(mContext).beterry_number=1;
                    }else if (onClikType==1){
                        BleCTools.getIntence(mContext).beterry_number=4;
                    }
                    break;
                case R.id.beterry_menu_72:
                    ToastUtils.Companion.showMsg( mContext,  "设置成功", Gravity.CENTER);
                    if (onClikType==0){
                        BleCTools.getIntence(mContext).beterry_number=2;
                    }else if (onClikType==1){
                        BleCTools.getIntence(mContext).beterry_number=5;
                    }
                    break;
            }
            // Runs for every item click, even one not matched above, in which case the listener
            // gets the number left over from an earlier choice.
            if (lisenner!=null){
                lisenner.onWindowClike(BleCTools.getIntence(mContext).beterry_number);
            }
            // Returning false reports the click to PopupMenu as not handled.
            return false;
        }
    };
    private void showDistancePopWindow0(View view) {
        BleCTools.getIntence(mContext).isBleConnect();
        onClikType=0;
        // Built lazily and kept, so later taps reuse the same menu, anchored to the view passed on
        // the first tap.
        if (mDistancePop == null) {
            mDistancePop = new PopupMenu(mContext, view);
            MenuInflater inflater = mDistancePop.getMenuInflater();
            inflater.inflate(R.menu.beterry_menu,mDistancePop.getMenu());
            mDistancePop.setOnMenuItemClickListener(menuItemClickListener);
            // Reflection reaches the popup helper inside PopupMenu to force a content width of
            // 100. Any failure, such as a missing field or class, is caught and printed, and the
            // menu is still shown with its default width.
            try {
                Field field = mDistancePop.getClass().getDeclaredField("mPopup");
                field.setAccessible(true);
                MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mDistancePop);
                Class<?> classPopupHelper = Class.forName(
                        "android.support.v7.view.menu.StandardMenuPopup");
                Field mPopup = classPopupHelper.getDeclaredField("mHasContentWidth");
                mPopup.setAccessible(true);
                /**
                 * 设置是否需要处理宽度
                 */
                mPopup.setBoolean(mHelper.getPopup(), true);
                Field mContentWidth1 = classPopupHelper.getDeclaredField("mContentWidth");
                mContentWidth1.setAccessible(true);
                /**
                 * 设置处理后的宽度值，可以自己够修改
                 */
                mContentWidth1.setInt(mHelper.getPopup(), 100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mDistancePop.show();
    }
    private void showDistancePopWindow1(View view) {
        BleCTools.getIntence(mContext).isBleConnect();
        // Same flow as the first label but with onClikType 1 and no width change, so this menu
        // keeps its default width.
        onClikType=1;
        if (mDistancePop1 == null) {
            mDistancePop1 = new PopupMenu(mContext, view);
            MenuInflater inflater = mDistancePop1.getMenuInflater();
            inflater.inflate(R.menu.beterry_menu,mDistancePop1.getMenu());
            mDistancePop1.setOnMenuItemClickListener(menuItemClickListener);
        }
        mDistancePop1.show();
    }
    private void initEvent() {

    }

    @Override
    public void onDismiss() {

    }
    /**
     * Receives the index just written to beterry_number, in the range 0 to 5 when a known item was
     * chosen.
     */
    public interface  PopWindowClikeLisenner{
        public  void  onWindowClike(int beterry);
    }
}
