/*
 * A test screen for the AMap navigation SDK. onCreate gets the shared navigation instance, creates
 * the AMapNaviView with the saved state and registers the activity as a listener. When the SDK
 * reports it is initialized, onInitNaviSuccess asks AmapUtils for a riding route to fixed
 * coordinates, and onCalculateRouteSuccess starts navigation. onDestroy tears down the view and
 * removes the listener. Most callbacks are empty; onNaviInfoUpdate only logs.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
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
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.AmapUtils;

public class TestNaviActivity extends AppCompatActivity implements  AMapNaviListener {

    protected AMapNaviView mAMapNaviView;
    protected AMapNavi mAMapNavi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_navi);
        // The navigation object is a shared instance, and this activity registers itself as a
        // listener on it.
        // the SDK declares AMapException
        try {
            mAMapNavi = AMapNavi.getInstance(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAMapNaviView = (AMapNaviView) findViewById(R.id.mapnaviview);
        // The map view needs the activity's lifecycle calls forwarded to it; here only onCreate
        // and onDestroy are passed on.
        mAMapNaviView.onCreate(savedInstanceState);
        // Registering here is what lets onInitNaviSuccess and the route callbacks below reach this
        // activity.
        mAMapNavi.addAMapNaviListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAMapNaviView.onDestroy();
        // The listener is removed on destroy so the shared instance stops calling into this
        // activity once it is gone.
        mAMapNavi.removeAMapNaviListener(this);
    }

    /**初始化AMapNaviView*/
    private void initNavi() {
        // The current options are read, changed and then written back with setViewOptions; the
        // changes take effect only through that call.
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        viewOptions.setAutoDrawRoute(true);
        // Grays out the part of the route already driven; the settings below also turn on auto
        // night mode, the sensor, lane info, the traffic line and car locking, and turn off auto
        // overview and the settings menu.
        viewOptions.setAfterRouteAutoGray(true);
        viewOptions.setAutoDisplayOverview(false);
        viewOptions.setAutoNaviViewNightMode(true);
        viewOptions.setSensorEnable(true);
        viewOptions.setSettingMenuEnabled(false);
        viewOptions.setLaneInfoShow(true);
        viewOptions.setLayoutVisible(true);
        viewOptions.setTrafficLine(true);
        viewOptions.setAutoLockCar(true);
        mAMapNaviView.setViewOptions(viewOptions);
        mAMapNaviView.setNaviMode(0);
        // Multiple-route mode is switched on for the shared navigation instance.
        mAMapNavi.setMultipleRouteNaviMode(true);

    }
/**导航接口类*/


    @Override
    public void onInitNaviSuccess() {
        // Route calculation is requested only once the SDK reports it is initialized, using fixed
        // coordinates and the shared navigation instance. The result comes back through this
        // listener's route callbacks.
        AmapUtils.getIntence(this).calculateRideRoute(null,22.565034d,113.865113d,mAMapNavi);
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        // Navigation starts as soon as a route calculation succeeds. The failure callbacks are
        // empty, so a failed calculation leaves the view idle.
        mAMapNavi.startNavi(2);
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Logs the current turn icon type under the tag "navi" on each navigation update.
        Log.i("navi","onNaviInfoUpdate------icon = " + naviInfo.getIconType());
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }
}
