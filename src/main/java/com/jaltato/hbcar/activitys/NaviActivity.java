/*
 * Runs a walking or riding navigation session on the AMap navigation view and forwards each
 * guidance update over whichever Bluetooth link is connected. onCreate reads the destination tip
 * and route mode from the launching intent. The SDK then calls onInitNaviSuccess, which computes a
 * route; onCalculateRouteSuccess starts guidance, and onNaviInfoUpdate streams the turn icon,
 * distance and time. The shared AmapUtils IsNavi flag marks an active session: it decides whether
 * pausing or Back closes the screen, finish and onDestroy clear it, and onDestroy sends the -2 end
 * code. When casting is enabled, a Wi-Fi callback moves the cast label through connecting,
 * connected and failed states.
 */
package com.jaltato.hbcar.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Polyline;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.HbWifiInfo;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.BleCToolsTFT;
import com.jaltato.hbcar.fragments.NavigationFragment;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.utils.WifiConnectionHelper;
import com.jaltato.hbcar.views.CustomDeviceDialog;
import com.jaltato.hbcar.views.DisPlayDialogView;
import com.jaltato.hbcar.views.MyAmapView;

import java.util.concurrent.atomic.AtomicBoolean;

public class NaviActivity extends BaseNaviActivity implements AMap.OnPolylineClickListener {
private static final String TAG = "NaviActivity";
    private MediaPlayer mp;
    private LinearLayout window_layout;
    private ImageView bt_hud, bt_hud_cap, bt_display;
    private AMap aMap;
    public static int navi_mode = 1;
    private Context mContext;
    //end point arg
    private Tip endTip;
    /**
     * Route mode: 1 makes onInitNaviSuccess compute a walking route, and any other value a riding
     * route. It comes from the intent, or from the stored preference when the intent has none.
     */
    private int mode;
    private final boolean IsAutoDraw = true;
    TextView tft_wifi_device;
    CustomDeviceDialog mCustomDeviceDialog;
    PhoneApplication mApp;
    private SpHelper mSpHelper;
    private DisPlayDialogView mDisplayDialogView;
    private CaptureThread mCaptureThread;
    private PowerManager.WakeLock mWakeLock;
    private WindowManager mWindowManager;
    /**
     * Keep-alive tick that reschedules itself every 5 s while navigation runs in the background;
     * onResume and onDestroy remove it.
     */
    private static final int MSG_SHOW_NOTIF = 16;
    /**
     * Delayed exit, sent 10 s after arrival or after simulated navigation ends.
     */
    private static final int MSG_EXIT_NAVI = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navi);
        mContext = this;
        mApp = (PhoneApplication) getApplicationContext();
        mSpHelper = new SpHelper(this);
        // Starts location updates on the application-scoped helper; onDestroy stops them with
        // startLocation(false).
        AmapUtils.getIntence(mContext.getApplicationContext()).startLocation(true);
        initView();
        // initView must run first, because it is what assigns mAMapNaviView.
        mAMapNaviView.onCreate(savedInstanceState);
        // The view's options exist only after its onCreate, so the navi setup runs here.
        initNavi();
        aMap = mAMapNaviView.getMap();
        Intent intent = getIntent();
        boolean isRoute = intent.getBooleanExtra("isRoute", true);
        LogUtils.i("navi","--onCreate---isRoute = "+isRoute);
        if (intent != null){
            double lat = intent.getDoubleExtra("lat", -1);
            double lont = intent.getDoubleExtra("longt", -1);
            // A missing extra gives -1, which falls back to the saved preference. For example, an
            // extra of 1 selects walking, and no extra uses whatever "sp_navigation_mode" holds.
            int mode_tmp = intent.getIntExtra("mode", -1);
            if(mode_tmp == -1)
                this.mode = this.mSpHelper.getIntParameter("sp_navigation_mode");
            else
                this.mode = mode_tmp;
            // The destination arrives as a Parcelable "tip" inside the "bund" bundle. Without it
            // endTip stays null, and onInitNaviSuccess computes no route.
            Bundle bundle = intent.getBundleExtra("bund");
                if(bundle!= null){
                    endTip = bundle.getParcelable("tip");
                }
        }
        acquireWakeLock();
        // Switches the Bluetooth audio stream to 1 for the session; onDestroy switches it back
        // with 0 on the same link.
        if (BleCTools.getIntence(mContext).isBleConnect()) {
            BleCTools.getIntence(mContext).BTAudioStremSwitch(1);
        }
        initDispaly();
    }

    /**
     * Sets up the cast label when casting is enabled for the app, and hides both the label and the
     * display button when it is not.
     */
    private void initDispaly(){
        if (mApp.IsDisPaly()) {
            tft_wifi_device.setVisibility(View.VISIBLE);

            if(DisplayControl.getIntance().IsDisplaying())
                tft_wifi_device.setText( mApp.mUserInfo.toup_wifi_name+"正在投屏中");
            else
                tft_wifi_device.setText("开始投屏");


            // On API 29 and above, a saved network name triggers an automatic connection. The
            // callback is registered first so connection results reach hebuWifiCallback, and the
            // connect runs 500 ms later on mHandler.
            if(android.os.Build.VERSION.SDK_INT >= 29) {
                if(!TextUtils.isEmpty(mApp.mUserInfo.toup_wifi_name)) {
                    tft_wifi_device.setText(mApp.mUserInfo.toup_wifi_name + "连接中...");
                    DisplayControl.getIntance().init(mContext);
                    DisplayControl.getIntance().displaySetWifiCallback(hebuWifiCallback);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayControl.getIntance().displayConnetTowifi(mApp.mUserInfo.toup_wifi_name,"12345678");
                        }
                    },500);
                }
            }

            // A tap tears down an active cast. Otherwise, on API 29 and above, it first requires
            // location services and permission, then connects and returns, leaving later label
            // changes to hebuWifiCallback.
            tft_wifi_device.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(DisplayControl.getIntance().IsDisplaying()) {
                        DisplayControl.getIntance().uninit();
                    }else {
                        if(android.os.Build.VERSION.SDK_INT >= 29) {
                            if (!WifiConnectionHelper.isLocationEnabled(mContext)) {
                                openGPS();
                                return;
                            }
                            if (!WifiConnectionHelper.checkAndRequestPermissions(mContext)) {
                                ToastUtils.Companion.showMsg(mContext, "投屏需要允许定位权限", 17);
                                return;
                            }
                            DisplayControl.getIntance().init(mContext);
                            DisplayControl.getIntance().displaySetWifiCallback(hebuWifiCallback);
                            tft_wifi_device.setText(mApp.mUserInfo.toup_wifi_name + "连接中...");
                            DisplayControl.getIntance().displayConnetTowifi(mApp.mUserInfo.toup_wifi_name, "12345678");
                            return;
                        }
                    }
                    // Reached after a teardown or below API 29; it only refreshes the label to
                    // match the current casting state.
                    if(DisplayControl.getIntance().IsDisplaying()) {
                        tft_wifi_device.setText( mApp.mUserInfo.toup_wifi_name+"正在投屏中");
                    }else {
                        tft_wifi_device.setText("开始投屏");
                    }
                }
            });
        }else {
            bt_display.setVisibility(View.GONE);
            tft_wifi_device.setVisibility(View.GONE);
        }
    }

    /**
     * Updates mode and endTip only when isRoute is true, which is also its default. It starts no
     * route calculation itself; onInitNaviSuccess is the only reader of these values.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        boolean isRoute = intent.getBooleanExtra("isRoute", true);
        LogUtils.i("navi","--onNewIntent---isRoute = "+isRoute);
        if (intent != null && isRoute){
            double lat = intent.getDoubleExtra("lat", -1);
            double lont = intent.getDoubleExtra("longt", -1);
            int mode_tmp = intent.getIntExtra("mode", -1);
            if(mode_tmp == -1)
                this.mode = this.mSpHelper.getIntParameter("sp_navigation_mode");
            else
                this.mode = mode_tmp;
            Bundle bundle = intent.getBundleExtra("bund");
            if(bundle!= null){
                endTip = bundle.getParcelable("tip");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(bt_hud!= null)
            bt_hud.setVisibility(View.VISIBLE);
        // Undoes the background measures that onPause takes: it stops the looping silent audio and
        // the keep-alive tick.
        stopMuic();
        mHandler.removeMessages(MSG_SHOW_NOTIF);
        mApp.stopRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bt_hud!= null)
            bt_hud.setVisibility(View.INVISIBLE);
        LogUtils.i(TAG,"------onPause--------");
        // Leaving the foreground without an active session closes the screen. With a session,
        // guidance keeps running: silent audio loops, and a spoken reminder plays at most once per
        // 300000 ms (5*60*1000). Because navittsTime starts at 0, the first background pause
        // always speaks. The keep-alive tick is then scheduled 5 s out.
        if(!AmapUtils.getIntence(mContext).IsNavi) {
            finish();
        }else {
            startMusic();
            if(System.currentTimeMillis() - navittsTime>=5*60*1000) {
                navittsTime = System.currentTimeMillis();
                String strspeak = mContext.getResources().getString(R.string.app_name) + "导航助手持续为您导航";
                mAMapNavi.playTTS(strspeak, true);
            }
            mHandler.removeMessages(MSG_SHOW_NOTIF);
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIF, 5 * 1000);
        }
    }

    /**
     * Pins the font scale to 1.0 so the system font-size setting does not enlarge the navigation
     * layout. The configuration is rewritten only when the scale differs.
     */
    @Override
    public Resources getResources() {

        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1.0f) {//非默认值
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG,"------onDestroy--------");
        // Ends the session state and stops location. The -2 end code goes to the TFT link when it
        // is connected, and otherwise to the other link, the same choice used for every code sent.
        AmapUtils.getIntence(mContext).IsNavi = false;
        AmapUtils.getIntence(mContext.getApplicationContext()).startLocation(false);
        if (BleCToolsTFT.getIntence(mContext).isBleConnect()) {
            BleCToolsTFT.getIntence(mContext).sendNaviInfo(-2, 0, 0, null);
        } else {
            BleCTools.getIntence(mContext).sendNaviInfo(-2, 0, 0);
        }
        releaseWakeLock();
        // Drops all pending messages and posted runnables, so no delayed exit or delayed cast
        // connect runs on a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        mApp.stopRecord();
        stopMuic();
        if (mApp.IsDisPaly()) {
            DisplayControl.getIntance().uninit();
        }
        if (BleCTools.getIntence(mContext).isBleConnect()) {
            BleCTools.getIntence(mContext).BTAudioStremSwitch(0);
        }
    }

    /**
     * Releases only a lock that is still held, then drops the reference.
     */
    private void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    private void acquireWakeLock() {
       return;
    }

    private void initView() {
        mAMapNaviView = (MyAmapView) findViewById(R.id.mapnaviview);
        bt_hud = (ImageView) findViewById(R.id.bt_hud);
        tft_wifi_device = (TextView) findViewById(R.id.tft_wifi_device);
        bt_display = (ImageView) findViewById(R.id.bt_display);
    }
    /**
     * Explains that location must be on, and sends the user to the system location settings with
     * request code 888.
     */
    private void openGPS() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("GPS定位未打开")
                .setMessage("绑定需要打开定位,请开启定位功能")
                .setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 888);
                        dialog.dismiss();
                    }
                }).show();
    }
    /**
     * 初始化导航模式
     */
    private void initNavi() {
        AMapNaviViewOptions viewOptions = mAMapNaviView.getViewOptions();
        //是否自动绘制路线
        viewOptions.setAutoDrawRoute(true);
        //走过的路线是否置灰
        viewOptions.setAfterRouteAutoGray(true);
        //是否自动显示路线全览
        viewOptions.setAutoDisplayOverview(false);
        //是否自动切换夜间模式
        viewOptions.setAutoNaviViewNightMode(true);
        //设置导航界面的方向传感器是否开启
        viewOptions.setSensorEnable(true);
        //是否显示菜单按钮。
        viewOptions.setSettingMenuEnabled(false);
        //是否显示车道信息
        viewOptions.setLaneInfoShow(true);
        //是否显示导航界面布局
        viewOptions.setLayoutVisible(true);
        //是否显示路况线
        viewOptions.setTrafficLine(true);
        //是否自动锁车
        viewOptions.setAutoLockCar(true);
        // The options object is applied only after every flag above is set.
        mAMapNaviView.setViewOptions(viewOptions);
        //设置导航视角为车头朝上
        mAMapNaviView.setNaviMode(0);
        //开启多路线导航模式
        mAMapNavi.setMultipleRouteNaviMode(true);
        //注册监听
        mAMapNaviView.setAMapNaviViewListener(this);
        //开始GPS定位
        mAMapNavi.startGPS(1, 0);
    }

    /**
     * 导航初始化成功回调
     */
    @Override
    public void onInitNaviSuccess() {
        // Called by the SDK once navigation is ready, so route calculation waits for this point.
        // With no endTip, nothing is computed and guidance never starts.
        if(endTip!=null) {
            if (mApp.IsDisPaly()) {
                DisplayControl.getIntance().setEndTip(endTip);
            }

            LogUtils.i("navi","--onInitNaviSuccess---lat = "+endTip.getPoint().getLatitude()+",lont = "+endTip.getPoint().getLongitude());
            // Mode 1 computes a walking route and any other mode a riding route; both target the
            // tip's coordinates.
            if (mode == 1) {
                AmapUtils.getIntence(mContext).calculateWalkRoute(null, endTip.getPoint().getLatitude(),  endTip.getPoint().getLongitude(), mAMapNavi);
            } else {
                AmapUtils.getIntence(mContext).calculateRideRoute(null, endTip.getPoint().getLatitude(), endTip.getPoint().getLongitude(), mAMapNavi);
            }
        }
    }

    /**
     * 开始导航回调
     */
    @Override
    public void onStartNavi(int i) {
        // Marks the session active, which changes how onPause and onBackPressed behave, and sends
        // the -1 start code to the connected link.
        AmapUtils.getIntence(mContext).IsNavi = true;
        if (BleCToolsTFT.getIntence(mContext).isBleConnect()) {
            BleCToolsTFT.getIntence(mContext).sendNaviInfo(-1, 0, 0, null);
        } else {
            BleCTools.getIntence(mContext).sendNaviInfo(-1, 0, 0);
        }
        mApp.IsDisPaly();
    }

    /**
     * 导航结束回调
     */
    @Override
    public void onNaviCancel() {
        // User cancellation ends the session right away with the -2 code, unlike arrival, which
        // waits 10 s.
        AmapUtils.getIntence(mContext).IsNavi = false;
        if (BleCToolsTFT.getIntence(mContext).isBleConnect()) {
            BleCToolsTFT.getIntence(mContext).sendNaviInfo(-2, 0, 0, null);
        } else {
            BleCTools.getIntence(mContext).sendNaviInfo(-2, 0, 0);
        }
        LogUtils.i(TAG,"------onNaviCancel--------");
        finish();
    }

    /**
     * 模拟导航停止回调
     */
    @Override
    public void onEndEmulatorNavi() {
        // Removing first means a repeated call restarts the 10 s timer instead of queuing a second
        // exit.
        mHandler.removeMessages(MSG_EXIT_NAVI);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_NAVI,10*1000);
    }
    /**
     * GPS信号弱时回调
     */
    @Override
    public void onGpsSignalWeak(boolean b) {

    }

    /**
     * 导航到达目的地时的回调
     */
    @Override
    public void onArriveDestination() {
        LogUtils.i(TAG,"------onArriveDestination--------");
        mApp.IsDisPaly();
        // Gives the rider 10 s at the destination before the exit message clears the session and
        // closes the screen.
        mHandler.removeMessages(MSG_EXIT_NAVI);
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_NAVI,10*1000);
    }

    /**
     * Only logs the fix; roadbearing is a fixed 0.0 here.
     */
    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
        AMapNaviLocation location = aMapNaviLocation;
        double mAltitude = location.getAltitude();
        double mLat = location.getCoord().getLatitude();
        double mLon = location.getCoord().getLongitude();
        float bearing = location.getBearing();
        float roadbearing = 0.0f;
        Log.i("navi","--onLocationChange---altitude = "+mAltitude+",brearing = "+bearing+",roadbearing = "+roadbearing);

    }

    /**
     * 导航过程中的信息更新，请看NaviInfo的具体说明
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        LogUtils.i("navi","--onNaviInfoUpdate---dis = "+naviInfo.getCurStepRetainDistance()+","
                +naviInfo.getPathRetainTime()+",mcur:"+naviInfo.getCurrentRoadName()+",next:"+naviInfo.getNextRoadName());
        Bitmap bitmap = naviInfo.getIconBitmap();
        String bitmapstr = bitmap==null?"bitmap = null":bitmap.toString();
        LogUtils.i("navi","--onNaviInfoUpdate---IconType = "+naviInfo.getIconType()+",bitmap = "+bitmapstr);
        // While the classic link is connected, bt_hud toggles visibility at most once every 1000
        // ms. For example, updates at t=0, 400 and 1100 ms toggle only at 0 and 1100, so the icon
        // blinks during guidance.
        if (BleCTools.getIntence(mContext).isBleConnect()) {
            if (System.currentTimeMillis() - updatebt_hud >= 1000) {
                updatebt_hud = System.currentTimeMillis();

                if (bt_hud != null) {
                    if (bt_hud.getVisibility() == View.VISIBLE) {
                        bt_hud.setVisibility(View.INVISIBLE);
                    } else {
                        bt_hud.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Forwards the turn icon type, the remaining distance of the current step and the
        // remaining route time. Only the TFT link also receives the next road name.
        if (BleCToolsTFT.getIntence(mContext).isBleConnect()) {
            BleCToolsTFT.getIntence(mContext).sendNaviInfo(naviInfo.getIconType(),
                    naviInfo.getCurStepRetainDistance(), naviInfo.getPathRetainTime(), naviInfo.getNextRoadName());
        } else {
            BleCTools.getIntence(mContext).sendNaviInfo(naviInfo.getIconType(),
                    naviInfo.getCurStepRetainDistance(), naviInfo.getPathRetainTime());
        }
    }

    /**
     * 路线计算成功回调
     */
    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {
        int errcode = aMapCalcRouteResult.getErrorCode();
        int rotype = aMapCalcRouteResult.getCalcRouteType();
        LogUtils.i("navi", "errorcode = " + errcode+"--routetype--"+rotype+",---"+aMapCalcRouteResult.getErrorDetail());
        // Reads navi_mode from NavigationFragment, not from this class's own field. A value of 0
        // starts navigation with 2, and anything else with 1; both route types take the same path,
        // and the type is only logged.
        if (rotype == 0) {
            if (NavigationFragment.navi_mode == 0)
                mAMapNavi.startNavi(2);
            else
                mAMapNavi.startNavi(1);
        } else {
            if (NavigationFragment.navi_mode == 0)
                mAMapNavi.startNavi(2);
            else
                mAMapNavi.startNavi(1);
        }
    }

    /**
     * 导航初始化失败回调
     */
    @Override
    public void onInitNaviFailure() {
    }


    /**
     * Time of the previous Back press during a session, used for the 2000 ms double-press window.
     */
    private long backtime = 0;

    @Override
    public void onBackPressed() {
        // During a session, exiting takes two presses within 2000 ms. Presses at t=0 and t=1500 ms
        // exit; a second press at t=2500 only shows the hint again. backtime is updated on every
        // press, so each hint restarts the window.
        if (!AmapUtils.getIntence(mContext).IsNavi) {
            super.onBackPressed();
        } else {
            if (Math.abs(System.currentTimeMillis() - backtime) >= 2000) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.back_text_hini), Toast.LENGTH_SHORT).show();
            } else {
                super.onBackPressed();
            }
            backtime = System.currentTimeMillis();
        }

    }

    @Override
    public void finish() {
        // Clearing the flag here covers every path that finishes the screen, including cancel, the
        // exit message and pausing without a session.
        AmapUtils.getIntence(mContext).IsNavi = false;
        super.finish();
    }

    /**
     * Loops the raw "mute" clip at 0.1 volume while guidance runs in the background. The player is
     * created lazily and started only when not already playing, so repeated pauses do not restart
     * it.
     */
    private void startMusic() {
        if (mp == null) {
            mp = MediaPlayer.create(this, R.raw.mute);
            mp.setLooping(true);
        }
        if (!mp.isPlaying()) {
            mp.setVolume(0.1f, 0.1f);
            mp.start();
        }
    }

    /**
     * Releases and nulls the player, so the next startMusic builds a new one; with no player it
     * only sets null.
     */
    private void stopMuic() {
        if (mp != null) {
            mp.stop();
            mp.release();
        }
        mp = null;
    }
    /**
     * Time of the last bt_hud blink toggle in onNaviInfoUpdate.
     */
    private long updatebt_hud = 0;
    /**
     * Runs on the main looper and handles codes after super.dispatchMessage. The keep-alive case
     * reschedules itself every 5 s until it is removed. The exit case clears the session, sends
     * -2, makes bt_hud visible again and finishes.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_NOTIF:
                    acquireWakeLock();
                    mHandler.removeMessages(MSG_SHOW_NOTIF);
                    mHandler.sendEmptyMessageDelayed(MSG_SHOW_NOTIF, 5 * 1000);
                    break;
                case MSG_EXIT_NAVI:
                    AmapUtils.getIntence(mContext).IsNavi = false;
                    if (BleCToolsTFT.getIntence(mContext).isBleConnect()) {
                        BleCToolsTFT.getIntence(mContext).sendNaviInfo(-2, 0, 0, null);
                    } else {
                        BleCTools.getIntence(mContext).sendNaviInfo(-2, 0, 0);
                    }
                    if (bt_hud != null) {
                        if (bt_hud.getVisibility() != View.VISIBLE) {
                            bt_hud.setVisibility(View.VISIBLE);
                        }
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Time of the last background reminder spoken in onPause; 0 until the first one.
     */
    private long navittsTime = 0;

    @Override
    public void onPolylineClick(Polyline polyline) {
    }

    /**
     * Each connection callback switches to the UI thread before it touches the label. Success
     * waits 500 ms before DisplayControl opens its screen; disconnect also tears casting down, and
     * a hint resets the label to its start text.
     */
    private WifiConnectionHelper.WifiCallback hebuWifiCallback = new WifiConnectionHelper.WifiCallback(){
        @Override
        public void onConnectSuccess(String devName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tft_wifi_device.setText(mApp.mUserInfo.toup_wifi_name+"连接成功");
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayControl.getIntance().ShowActivity(NaviActivity.this);
                        }
                    },500);
                }
            });
        }

        @Override
        public void onConnectFailed(String devName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tft_wifi_device.setText( mApp.mUserInfo.toup_wifi_name+"连接失败");
                }
            });
        }

        @Override
        public void onDisconnected(String devName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tft_wifi_device.setText("断开连接");
                    DisplayControl.getIntance().uninit();
                }
            });
        }

        @Override
        public void onConnectHini(String hini) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.Companion.showMsg(mContext,hini,17);
                    tft_wifi_device.setText("开始投屏");
                }
            });
        }

        @Override
        public void onScanResults(String action, ScanResult result) {
            // Scan results are dropped while no device dialog is held.
            if(mCustomDeviceDialog!=null)
                mCustomDeviceDialog.addWifiInfo(new HbWifiInfo(action, result));
        }
    };

    private WindowManager.LayoutParams wmParams = null;
    /**
     * While mIsRunnig is true, posts a capture into bt_hud_cap on the UI thread every 2000 ms. An
     * interrupted sleep is logged and the loop continues, so only clearing the flag ends it.
     */
    class CaptureThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (mIsRunnig.get()) {
                if (mAMapNaviView != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DisplayControl.getIntance().ImageReaderCapture(bt_hud_cap);
                        }
                    });
                } else {
                    LogUtils.e("xhd", "is captuer null");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public AtomicBoolean mIsRunnig = new AtomicBoolean(false);
    /**
     * Runs only below API 23 or with overlay permission. It inflates a new layout and adds it as a
     * 600x400 overlay, anchored at the top right and offset 20,400, that neither takes focus nor
     * receives touches. The window type is chosen by API 26.
     */
    private void addWindow() {
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || Settings.canDrawOverlays(this)) {//低于6.0或已授予悬浮窗权限
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
            }
            if (wmParams == null) {
                wmParams = new WindowManager.LayoutParams();
            }
            LayoutInflater inflater = LayoutInflater.from(this);
            window_layout = (LinearLayout) inflater.inflate(R.layout.layout_window, null);
            bt_hud_cap = (ImageView) window_layout.findViewById(R.id.bt_hud);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 8.0新特性
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            wmParams.x = 20;
            wmParams.y = 400;
            wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
            wmParams.width = 600;
            wmParams.height = 400;
            LogUtils.e("xhd", "add window");
            mWindowManager.addView(window_layout, wmParams);
        }
    }
    /**
     * Removes the window_layout most recently added; a removal error is logged, not thrown.
     */
    private void reWindow() {
        try {
            if (mWindowManager != null && window_layout != null)
                mWindowManager.removeView(window_layout);
        } catch (Exception e) {
            LogUtils.e("xhd--windor err--" + e.getMessage());
        }
    }
    /**
     * A Thread object can be started only once, so this relies on mCaptureThread not having been
     * started before.
     */
    private void startCaptureThread() {
        if (mCaptureThread == null)
            mCaptureThread = new CaptureThread();
        mIsRunnig.set(true);
        mCaptureThread.start();
    }
    /**
     * Needs a prior startCaptureThread, which creates the thread. join blocks the caller until the
     * loop sees the cleared flag, which can take up to one 2000 ms sleep.
     */
    private void stopCaptureThread() {
        mIsRunnig.set(false);
        try {
            mCaptureThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
