/*
 * Renders an AMap navigation view on a second display through a Presentation, and starts walking
 * or riding route calculation towards a destination held by DisplayControl. onCreate inflates
 * layout_display and configures the view options. Only after that does it forward the saved state
 * to the navigation view, so the view starts with those options applied. Route calculation goes
 * through AmapUtils with the shared AMapNavi instance, and automatic route drawing is switched on
 * in the options.
 */
package com.jaltato.hbcar.views;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.DisplayControl;

public class DifferentDislay extends Presentation {

    /**
     * Assigned only in onCreate, so it is null until the presentation has been created.
     */
    public AMapNaviView mAMapNaviView;
    private Context mContext;

    private static String TAG = DifferentDislay.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_display);
        mAMapNaviView = findViewById(R.id.mapNaviView);
        initNavi();
        mAMapNaviView.onCreate(savedInstanceState);
    }

    public DifferentDislay(Context context, Display display) {
        super(context, display);
        mContext = context;
    }

    /**
     * 设置窗口大小为 800x480
     */
    private void setAttributes() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = 800;
        params.height = 480;
        window.setAttributes(params);
    }


    @Override
    public void show() {
        super.show();
    }

    /**
     * 开始路线规划
     *
     * @param slected 1 为步行路线，否则为骑行路线
     */
    public void startCalculateRideRoute(int slected) {
        // Does nothing when no destination tip is stored. A null is passed as the first argument
        // of the calculation. Any exception from getting the navigator or calculating is printed
        // and swallowed, so a failed request leaves nothing visible.
        Tip end = DisplayControl.getIntance().getEndTip();
        if (end != null) {
            // AMapNavi.getInstance declares AMapException
            try {
                if (slected == 1) {
                    AmapUtils.getIntence(mContext).calculateWalkRoute(null,
                            end.getPoint().getLatitude(), end.getPoint().getLongitude(), AMapNavi.getInstance(mContext));
                } else {
                    AmapUtils.getIntence(mContext).calculateRideRoute(null,
                            end.getPoint().getLatitude(), end.getPoint().getLongitude(), AMapNavi.getInstance(mContext));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void initNavi() {
        // The options object is changed in place and takes effect only when passed back through
        // setViewOptions below.
        AMapNaviViewOptions options = mAMapNaviView.getViewOptions();
        // 是否绘制路线
        options.setAutoDrawRoute(true);
        // 走过的路线是否置灰
        options.setAfterRouteAutoGray(true);
        // 是否自动显示全览
        options.setAutoDisplayOverview(false);
        // 是否自动切换白天/黑夜模式
        options.setAutoNaviViewNightMode(true);
        //是否使用感应器
        options.setSensorEnable(true);
        // 设置是否使用路线切换按钮
        options.setRouteListButtonShow(false);
        // 是否自动锁车
        options.setAutoLockCar(true);
        options.setSettingMenuEnabled(false);//设置是否进入设置界面
        options.setLaneInfoShow(true);//设置导航车道信息
        options.setLayoutVisible(false);
        options.setTrafficLine(true);
        mAMapNaviView.setViewOptions(options);
        mAMapNaviView.setNaviMode(0);
    }

}
