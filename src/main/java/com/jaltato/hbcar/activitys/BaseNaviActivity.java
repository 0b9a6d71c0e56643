/*
 * Base class for navigation screens built on AMap's navi SDK. onCreate hides the title bar, sets a
 * white status bar with dark text, gets the shared AMapNavi, registers this class for navigation
 * and parallel-road events, and turns on the built-in voice. Most callbacks are empty hooks for
 * subclasses to override. Only init failure, the route-result failure overload and navigation
 * cancel do anything here. Resume, pause and destroy are passed on to mAMapNaviView, which this
 * class never assigns, so a subclass must set it before the first onResume. getResources pins the
 * font scale to 1.
 */
package com.jaltato.hbcar.activitys;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.ParallelRoadListener;
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.views.MyAmapView;

public class BaseNaviActivity extends AppCompatActivity implements AMapNaviListener, AMapNaviViewListener, ParallelRoadListener {
    /**
     * Assigned by the subclass; used by all three lifecycle methods below.
     */
    protected MyAmapView mAMapNaviView;
    protected AMapNavi mAMapNavi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**
         * setFitsSystemWindows 这个属性会为应用布局顶部预留出状态栏的空间
         * statusBarColor 用来设置状态栏颜色
         * autoDarkModeEnable 当状态栏颜色与字体颜色发生冲突的时候，可以通过这个属性来处理
         * 达到的效果：背景为白色，状态栏为白色，状态栏中的字体颜色黑色。
         */
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .autoDarkModeEnable(true)
                .fitsSystemWindows(true)
                .init();
        // AMapNavi is obtained per application context; onDestroy calls destroy() on it, so the
        // next screen gets it again through getInstance.
        // the SDK declares AMapException
        try {
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers after getInstance so this activity gets navigation and parallel-road events;
        // destroy() in onDestroy releases the instance.
        mAMapNavi.addAMapNaviListener(this);
        mAMapNavi.addParallelRoadListener(this);
        //设置是否使用内置TTS
        mAMapNavi.setUseInnerVoice(true, true);
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross cross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    /**
     * 多路径算路成功回调。
     *
     * @param ids
     */
    @Override
    public void onCalculateRouteSuccess(int[] ids) {

    }

    @Override
    public void onInitNaviFailure() {
        Toast.makeText(this, "init navi Failed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
        
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    /**
     * 返回手动计算结果
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
    }

    /**
     * 返回手动计算结果
     */
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {
        // Shows both the error detail and the description for a longer time, so the user can read
        // why route planning failed.
        Toast.makeText(this, "errorInfo：" + aMapCalcRouteResult.getErrorDetail() + ", Message：" + aMapCalcRouteResult.getErrorDescription(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int wayID) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapCameraInfos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    /**
     * 平行路切换通知--平行路已经变为主路
     */
    @Override
    public void notifyParallelRoad(int i) {
    }

    /**
     * 平行路切换通知--平行路已经变为主路
     */
    @Override
    public void notifyParallelRoad(AMapNaviParallelRoadStatus status) {
    }

    @Override
    public void onMapTypeChanged(int type) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle call goes first to the framework and then to the navi view, so the view
        // pauses and resumes with the screen.
        mAMapNaviView.onResume();
        LogUtils.i("navi", "---BaseNaviActivity---onResume---");
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAMapNaviView.onPause();
        LogUtils.i("navi", "---BaseNaviActivity---onPause---");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guidance is stopped before destroy() releases the shared AMapNavi, so no navigation is
        // left running when a later screen gets a new instance.
        mAMapNaviView.onDestroy();
        mAMapNavi.stopNavi();
        mAMapNavi.destroy();
    }

    @Override
    public void onLockMap(boolean b) {
    }

    @Override
    public void onNaviMapMode(int i) {
    }

    @Override
    public void onNaviTurnClick() {
    }

    @Override
    public void onNextRoadClick() {
    }

    @Override
    public void onScanViewButtonClick() {
    }

    @Override
    public void onNaviViewShowMode(int i) {
    }

    @Override
    public void onNaviViewLoaded() {
    }

    @Override
    public void onNaviSetting() {
    }

    @Override
    public void onNaviCancel() {
        // The navi view's cancel button closes the screen, and onDestroy then stops navigation.
        finish();
    }

    @Override
    public boolean onNaviBackClick() {
        return false;
    }

    /**
     * 重写字体缩放的方法，固定字体缩放比例为1
     */
    @Override
    public Resources getResources() {
        // Replaces any system font scale with 1.0 in the shared Configuration. For example, a
        // fontScale of 1.3 is set to 1.0 and pushed with updateConfiguration. When it is already
        // 1.0 the resources are returned unchanged, so repeated calls cost nothing.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void onGpsSignalWeak(boolean b) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
    }
}
