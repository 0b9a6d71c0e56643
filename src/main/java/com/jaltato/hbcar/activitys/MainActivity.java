/*
 * Runs the app's main tabbed screen, where a RadioGroup swaps one fragment at a time into
 * R.id.content_fragment. It also drives login-token refresh, app update checks, runtime permission
 * prompts and the Bluetooth and LinkService connections. onCreate reads the stored user state from
 * the application object, builds the views and listeners, and picks the first page. It then asks
 * the user to enable Bluetooth, or reads the connected classic Bluetooth devices to start a BLE
 * connect or scan. A main-looper Handler carries the delayed work, chiefly a loop that re-shows
 * the car condition page once binduserType becomes 1. onResume re-checks login, applies an index
 * passed through onNewIntent and limits update checks by a timestamp in SpHelper, and onDestroy
 * releases connections and resets shared flags.
 */
package com.jaltato.hbcar.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.ShopInfo;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.fragments.CarConditionFragment;
import com.jaltato.hbcar.fragments.FuWuFragment;
import com.jaltato.hbcar.fragments.GuideBindingFragment;
import com.jaltato.hbcar.fragments.LocusFragment;
import com.jaltato.hbcar.fragments.MineFragment;
import com.jaltato.hbcar.fragments.NavigationFragment;
import com.jaltato.hbcar.fragments.ShoppingFragment;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.ILoginPagerCallback;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.presenters.LoginPagerPresenter;
import com.jaltato.hbcar.service.BleService;
import com.jaltato.hbcar.update.UpdateManage;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.TimeTool;
import com.jaltato.hbcar.views.BackDialog;
import com.jaltato.hbcar.views.CustomADVDialog;
import com.jaltato.hbcar.views.CustomDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;
import com.jaltato.hbcar.views.ProgressDialogView;
import com.jaltato.hbcar.views.UpdateDialog;
import com.jaltato.unistepnet.main.LinkService;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for three callbacks: BackDialog (confirm finishes the activity, cancel
 * dismisses the dialog), UpdateManage's check result, and UpdateDialog's choice. Tab fragments are
 * created lazily and then kept in fields, so switching tabs reuses the same instance instead of
 * building a new one.
 */
public class MainActivity extends BaseActivity implements BackDialog.OnDialogActionClickListener , UpdateManage.UPdateChekLissenner, UpdateDialog.onUpdateListener {
    private static final boolean IsCarState = true;
    private RadioGroup mSwitchPage;
    private TextView mTitle;
    private RadioButton mCarCondition;
    private ImageView mSetting;
    private LocusFragment mLocusFragment;
    private CarConditionFragment mCarConditionFragment;
    private MineFragment mMineFragment;
    private BackDialog mDialogBack;
    private UpdateDialog mUpdateDialog;
    private View mView;
    private UpdateManage mUpdateManage;
    private SpHelper mSpHelper;
    private ProgressDialogView mProgressDialogView;
    private LoginPagerPresenter mLoginPagerPresenter;
    private CustomDialog mDialogBT;
    private CustomDialog mDialogprimiss;
    private ShoppingFragment mShoppingFragment;
    private CustomADVDialog mCustomADVDialog1;
    private CustomADVDialog mCustomADVDialog2;
    private CustomADVDialog mCustomADVDialog3;
    /**
     * Holds the LinkService instance only while bound through mLinkconn; several start paths test
     * it for null to skip a second bindService, and onDestroy uses it to decide whether to unbind.
     */
    private LinkService mLinkService;
    private NavigationFragment mNavigationFragment;
    private FuWuFragment mFuWuFragment;
    private CarConditionFragment mCarConditionFragment_new;
    private GuideBindingFragment mGuideBindingFragment;
    /**
     * Entry point that fragments can call with an action id; only id 1 is handled, swapping the
     * content area to a lazily created NavigationFragment, and every other id is ignored.
     */
    public void onFragmentOnclik(int id){
        if(id==1){
            if( mNavigationFragment ==null) mNavigationFragment = new NavigationFragment();
            switchPage(mNavigationFragment);
        }
    }

    /**
     * Permission list dialog: filled by initPermission, refreshed in onResume while showing, and
     * updated row by row from onRequestPermissionsResult using the request codes 32, 33, 34 and 35
     * that identify its rows.
     */
    private CustomPromissDialog mCustomPromissDialog;

    //用于链接后台服务
    ServiceConnection mLinkconn = new ServiceConnection() {
        // On connect the service reference is kept and the application object is registered for
        // GPS updates; each reconnection registers again, while a disconnect only clears the
        // reference.
        public void onServiceConnected(ComponentName name, IBinder service) {
            //回调融合通信服务的IBinder对象
            LinkService.LinkBinder binder = (LinkService.LinkBinder) service;
            mLinkService = binder.getService();
             mLinkService.regisGpsListenr(mApplication);
        }

        public void onServiceDisconnected(ComponentName name) {
            mLinkService = null;

        }
    };
    /**
     * Used only to bind BleService with BIND_AUTO_CREATE; its callbacks keep no reference to the
     * binder.
     */
    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {

        }

        public void onServiceDisconnected(ComponentName componentName) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Login and bind state are refreshed from the application object first; isBinding is only
        // queried here when the cached user is not yet marked bound.
        mApplication.userIsLogin();
       if(!mApplication.mUserInfo.isBind) mApplication.isBinding(mApplication.mUserInfo.loginId);
       mApplication.getSaveConfig();
        // initView must run before initEvent and setDefaultPager, since both use mSwitchPage and
        // mCarCondition, which stay null until findViewById fills them. initEvent in turn must
        // come before setDefaultPager so that setChecked there reaches the tab listener.
        initView();
        initEvent();
        checkToken();
        // mUpdateManage and mSpHelper are assigned only here; onResume, which always follows
        // onCreate, relies on both being set.
        mUpdateManage = UpdateManage.getInstence(getApplicationContext());
        mSpHelper=mApplication.getSpHelper();
        // The car type is stored per device serial, e.g. btSn "A1" reads key "sp_car_type_A1",
        // falling back to 0 when nothing is saved.
        mApplication.mUserInfo.car_type=mApplication.getSpHelper().getIntParameter("sp_car_type_"+mApplication.mUserInfo.btSn,0);
       // Index 1 in the launch intent opens the message log page; a missing extra reads as -1 and
       // gives the normal first page.
       if(getIntent().getIntExtra("index",-1)==1) setDefaultPager(true);
       else setDefaultPager(false);
        // The string round trip yields the same number as SDK_INT; the permission prompts only run
        // from API 23 on, where runtime permissions exist.
        final String sdkInt = Build.VERSION.SDK_INT + "";
        if (Integer.valueOf(sdkInt) >= 23) {
            initPermission();
        }
        // LinkService is started and bound only when IsBtLocation allows it; the null test skips
        // binding again once the service has been delivered. initPermission and the permission
        // results may start and bind it as well.
        if(mApplication.IsBtLocation(this)) {
            Intent intestLink = new Intent(this, LinkService.class);
            startService(intestLink);
            if (mLinkService == null)
                bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
        }
        // If the adapter is off and scanning is allowed, the user is asked to enable Bluetooth
        // (unless GetVersionNewstype returns 1) and nothing is connected yet. Otherwise, unless
        // IsOnelyBle, the connected classic devices decide the BLE action, and in the BLE-only
        // case the stored mac is connected directly. An adapter that is off while IsBTScan is
        // false falls through to the later branches.
        if(!BluetoothAdapter.getDefaultAdapter().isEnabled()&&mApplication.IsBTScan(this)) {
            if(mApplication.GetVersionNewstype()!=1) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 161);
            }
        }else  if(!mApplication.IsOnelyBle()){
            // The classic check only runs for a bound user with scanning allowed; the listener
            // receives a profile proxy whose connected device list chooses between connecting and
            // scanning.
            if(mApplication.mUserInfo.isBind&&mApplication.IsBTScan(this))    mApplication.getBleCTools().getConnectBt(new BluetoothProfile.ServiceListener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {

                   List<BluetoothDevice> devicesEms = proxy.getConnectedDevices();
                    if (devicesEms != null && devicesEms.size() > 0) {
                        // An existing BLE link ends the work here, and no delayed handler check is
                        // queued.
                        if(mApplication.getBleCTools().isBleConnect()) return;
                        for (BluetoothDevice device : devicesEms) {
                            // The first connected device whose name starts with the
                            // BT_NAME_Mark_EM prefix wins. Writing through the instance sets the
                            // static field, so later checks compare against the full name: prefix
                            // "AB" with device "AB1234" leaves the field as "AB1234".
                            if (!TextUtils.isEmpty(device.getName()) && device.getName().startsWith(BleCTools.BT_NAME_Mark_EM)) {
                                mApplication.getBleCTools().BT_NAME_Mark_EM = device.getName();
                                    if(mApplication.mUserInfo.isBind) {
                                        // A bound user with no stored mac gets a fresh scan, and
                                        // one with a mac connects straight to that address; both
                                        // only run when IsBTScan still allows it.
                                        if (TextUtils.isEmpty(mApplication.mUserInfo.mac)) {
                                            if(mApplication.IsBTScan(mApplication))   mApplication.getBleCTools().StartScanLeDevice(true, null);
                                        } else {
                                            if(mApplication.IsBTScan(mApplication)) mApplication.getBleCTools().connect(mApplication.mUserInfo.mac);
                                        }
                                    }
                                // Removing before sending keeps at most one pending check; 2 s
                                // later the handler starts polling binduserType. The return stops
                                // the loop over the remaining devices.
                                mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
                                mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEBLE, 2000);
                                return;
                            }
                        }
                        // No device matched the prefix: the stored mac is still tried if present,
                        // and the same delayed check is queued.
                        if(!TextUtils.isEmpty(mApplication.mUserInfo.mac)) mApplication.getBleCTools().connect(mApplication.mUserInfo.mac);
                        mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
                        mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEBLE, 2000);
                    } else {
                        // 经典蓝牙提示已关闭
                        if(false) {
                            if (mDialogBT == null) {
                                mDialogBT = new CustomDialog(MainActivity.this);
                                mDialogBT.setDialogTitle("提示");
                                if (mApplication.BT_system_reset == 1)
                                    mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                                else
                                    mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                                mDialogBT.setDialogconfirmbtn("确定");
                                mDialogBT.setDialogcancel("取消");
                                mDialogBT.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                                    @Override
                                    public void onTextTitleClick() {

                                    }

                                    @Override
                                    public void onConfirmClick() {
                                        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onCancelClick() {

                                    }
                                });

                            } else {
                                if (mApplication.BT_system_reset == 1)
                                    mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                                else
                                    mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                            }
                            try {
                                if (!mDialogBT.isShowing()) {
                                    mDialogBT.show();
                                }
                            } catch (Exception mE) {
                                LogUtils.e("dialog", "---bt dialog erorr---" + mE.getMessage());
                            }
                        }
                        // No classic device is connected. With BLE already linked nothing else
                        // happens; otherwise a bound user connects by mac, or scans when no mac is
                        // stored and the name mark has at least 8 characters.
                        if(mApplication.getBleCTools().isBleConnect()) return;
                        if(mApplication.mUserInfo.isBind) {
                            if (TextUtils.isEmpty(mApplication.mUserInfo.mac)) {
                                if (BleCTools.BT_NAME_Mark_EM.length() >= 8) mApplication.getBleCTools().StartScanLeDevice(true, null);
                            } else {
                                    mApplication.getBleCTools().connect(mApplication.mUserInfo.mac);
                            }
                        }
                        mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
                        mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEBLE, 2000);
                    }
                }

                @Override
                public void onServiceDisconnected(int profile) {
                    // 经典蓝牙提示已关闭
                    if(false) {
                        if (mDialogBT == null) {
                            mDialogBT = new CustomDialog(MainActivity.this);
                            mDialogBT.setDialogTitle("提示");
                            if (mApplication.BT_system_reset == 1)
                                mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                            else
                                mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                            mDialogBT.setDialogconfirmbtn("确定");
                            mDialogBT.setDialogcancel("取消");
                            mDialogBT.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                                @Override
                                public void onTextTitleClick() {

                                }

                                @Override
                                public void onConfirmClick() {
                                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }

                                @Override
                                public void onCancelClick() {

                                }
                            });
                        } else {
                            if (mApplication.BT_system_reset == 1)
                                mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                            else
                                mDialogBT.setDialogContent("经典蓝牙未连接，为保证部分功能正常，请连接经典蓝牙");
                        }
                        try {
                            if (!mDialogBT.isShowing()) {
                                mDialogBT.show();
                            }
                        } catch (Exception mE) {
                            LogUtils.e("dialog", "---bt dialog erorr---" + mE.getMessage());
                        }
                    }
                }
            });
        } else {
            // BLE-only path: a bound user with a stored mac connects to it, then the handler check
            // is queued with a 3 s delay instead of 2 s.
            if(mApplication.mUserInfo.isBind&&!TextUtils.isEmpty(mApplication.mUserInfo.mac)){
                mApplication.getBleCTools().connect(mApplication.mUserInfo.mac);
            }
            mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
            mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEBLE, 3000);
        }
    }
    /**
     * Reuses one dialog: the first call builds it with its buttons, later calls only swap the
     * message. Confirm opens this app's details page in system settings; if that launch throws, a
     * long toast asks the user to grant the permissions by hand.
     */
    private void showPermissDialog(String message){
        if(mDialogprimiss==null){
            mDialogprimiss = new CustomDialog(this);
            mDialogprimiss.setDialogTitle("权限提示");
            mDialogprimiss.setDialogContent(message);
            mDialogprimiss.setDialogconfirmbtn("授权");
            mDialogprimiss.setDialogcancel("取消");
            mDialogprimiss.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onTextTitleClick() {

                }

                @Override
                public void onConfirmClick() {
                    try {
                        Intent localIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // The explicit component pins the stock Settings activity, so on devices
                        // where it is absent startActivity throws and the catch shows the toast.
                        localIntent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.applications.InstalledAppDetails"));
                        localIntent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(localIntent);
                    } catch (Exception e) {
                        Toast.makeText(mApplication, "授权失败，请到手机应用管理，允许"+getResources().getString(R.string.app_name)+"相关权限", Toast.LENGTH_LONG).show();
                    }

                }

                @Override
                public void onCancelClick() {

                }
            });
        }else{
            mDialogprimiss.setDialogContent(message);
        }
        // show() is only called when the dialog is not already showing, and a failure is logged
        // instead of crashing.
        try {
            if (!mDialogprimiss.isShowing()) {
                mDialogprimiss.show();
            }
        }catch (Exception mE){
            LogUtils.e("showPermissDialog","---bt dialog erorr---"+mE.getMessage());
        }
    }
    /**
     * A test user always lands on the car condition page (CarConditionFragment), whatever the bind state is.
     */
    private void setDefaultPager(boolean isShowLastRed) {
        if(PhoneApplication.IsTestUser){
            if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();
            switchPage(mCarConditionFragment_new);
            return;
        }
        // A user that isBinding reports as unbound gets the guide binding page.
        if(!mApplication.isBinding(mApplication.mUserInfo.loginId)) {
            if( mGuideBindingFragment ==null) mGuideBindingFragment = new GuideBindingFragment();
            switchPage(mGuideBindingFragment);
        }else {
            // A notification tap (index 1) opens the message log page (LocusFragment type 1).
            if (isShowLastRed) {
                // The message log fragment is created once with type 1; its selected button is
                // reset to car_msg_btn on every call.
                if( mLocusFragment ==null)  mLocusFragment = new LocusFragment(1);
                mLocusFragment.mCurrenID = R.id.car_msg_btn;
                switchPage(mLocusFragment);
            } else {
                if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();
                switchPage(mCarConditionFragment_new);
                // Checking the car condition button fires the RadioGroup listener only if it was
                // not already checked; that listener switches to the same fragment again and hides
                // the title and settings icon.
                mCarCondition.setChecked(true);
            }
        }
    }
    private void initKeepLive(){
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Index from the latest onNewIntent, consumed once by onResume and reset to -1: 1 opens the
     * message page, 2 checks the car condition tab.
     */
    int rcv_index=-1;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so getIntent keeps the launch intent; the new index travels
        // only through rcv_index.
        rcv_index=intent.getIntExtra("index",-1);
        if(!mApplication.mUserInfo.isBind) mApplication.isBinding(mApplication.mUserInfo.loginId);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // A logged-out user who is not the test user is sent to GuideLoginActivity; the early
        // return skips all further resume work for this finishing activity.
        if(!mApplication.mUserInfo.isLogin&&!PhoneApplication.IsTestUser) {//离线状态
            startActivity(new Intent(this,GuideLoginActivity.class));
            finish();
            return;
        }
        // Started on every resume; a repeated startService reaches the running service through
        // onStartCommand rather than creating a second instance.
        startService(new Intent(this, BleService.class));
        // Refreshes the rows while the dialog is up, so grants made in system settings while
        // paused appear when the user comes back.
        if(mCustomPromissDialog!=null&&mCustomPromissDialog.isShowing()){
            mCustomPromissDialog.updateState();
        }
        if (rcv_index == 1) {
             setDefaultPager(true);
             rcv_index=-1;
        } else {
            // A stored sub-user id equal to the current user name marks the user as a sub user
            // (binduserType 1) and loads the mac saved for that case.
            if(mApplication.getSpHelper().getStringParameter("sp_phone_sub_user_id","null").equals(mApplication.mUserInfo.userName)){
                mApplication.mUserInfo.binduserType=1;
                mApplication.mUserInfo.mac=mApplication.getSpHelper().getStringParameter("sp_phone_sub_user_mac","null");
            }
             // check() on a button that is not yet checked fires the tab listener, which switches
             // the page.
             if (rcv_index == 2) {
                 mSwitchPage.check(R.id.car_condition);
             }
             rcv_index = -1;
             // Re-shows the car condition fragment on each resume while that tab is checked, for
             // bound users and sub users alike.
             if (mCarCondition.isChecked()&&(mApplication.mUserInfo.isBind||mApplication.mUserInfo.binduserType==1)) {
                 if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();
                 switchPage(mCarConditionFragment_new);
             }
         }
        // Reads the time of the last finished check. Once updateChekResult has stored 100,
        // automatic checks stop for the rest of this activity's life, whatever the timestamp says.
        long current_time=mSpHelper.getLongParameter("sp_update_app_time");
        // 距上次检查超过3天时检查更新
        if(System.currentTimeMillis() - current_time > 259200000L && apk_updataCode != 100)
            mUpdateManage.updateCheck(this, 0);
        // Overlay resize messages are dropped. The network check is queued 2 s later, with at most
        // one pending copy, when the adapter is on or the user is bound.
        mHandler.removeMessages(MSG_HHANDLER_UPDATEWindow);
        if(BluetoothAdapter.getDefaultAdapter().isEnabled()||mApplication.mUserInfo.isBind) {
            mHandler.removeMessages(MSG_HAND_NET_CHEK);
            mHandler.sendEmptyMessageDelayed(MSG_HAND_NET_CHEK, 2000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the binduserType polling while paused; onResume does not queue it again.
        mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Static flags shared with other screens are cleared when this screen goes away.
        PhoneApplication.IsTestUser=false;
        BindingDeviceActivity.Is_binded_finsh =false;
        AmapUtils.getIntence(getApplicationContext()).stopLocation();
        // The BLE link is closed unless ble_accState equals 1, in which case it is left open.
        if(mApplication.getBleCTools().ble_accState!=1) mApplication.getBleCTools().close(false);
        // Clears every pending message and Runnable so no delayed page switch reaches a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        // Socket 0 is closed only when its map entry exists, is non-null and has linkState 1.
        if(LinkService.connectStateMap!=null&&LinkService.connectStateMap.containsKey(0)&&
                LinkService.connectStateMap.get(0)!=null&&LinkService.connectStateMap.get(0).linkState== 1){
            LinkService.platformLinkManage.closeSocket(0);
        }
        // Unbinds only when a service was delivered, and clears the reference so the null tests
        // elsewhere stay accurate.
        if (mLinkService != null) {
            unbindService(mLinkconn);
            mLinkService = null;
        }
        // Session fields on the application and user are reset, and a running scan is stopped.
        mApplication.Is_User_bind=false;
        mApplication.mUserInfo.is_mac_reset=0;
        mApplication.mUserInfo.device_mac_temp=null;
        if(mApplication.getBleCTools().getScanning()) mApplication.getBleCTools().scanLeDevice(false);
    }

    /**
     * When a FuWuFragment exists it is asked to handle back first; in every branch the exit dialog
     * is then shown unless already visible, and its confirm finishes the activity.
     */
    @Override
    public void onBackPressed() {
            if (mFuWuFragment != null) {
                if (!mFuWuFragment.handleBackPressed()) {
                    if (!mDialogBack.isShowing()) mDialogBack.show();
                } else if (!mDialogBack.isShowing()) mDialogBack.show();
            } else if (!mDialogBack.isShowing()) mDialogBack.show();
    }

    /**
     * 申请权限
     */
    public void askForPermission(){
        //判断当前Android版本是否大于等于23
            boolean isallGranted = true;
            // From API 23 on, the overlay permission is checked; when missing, a new BackDialog
            // offers to open this package's overlay settings page with request code 3. Cancel does
            // nothing, a failing show() is ignored, and below API 23 nothing happens.
            if(Build.VERSION.SDK_INT >= 23){
                isallGranted = Settings.canDrawOverlays(MainActivity.this);
                if(!isallGranted) {
                    BackDialog dialog = new BackDialog(MainActivity.this);
                    dialog.setDialogTitle("权限申请");
                    dialog.setDialogContent("保证部分功能正常，请授予浮窗权限");
                    dialog.setDialogconfirmbtn("允许");
                    dialog.setDialogcancel("拒绝");
                    dialog.setOnDialogActionClickListener(new BackDialog.OnDialogActionClickListener() {
                        @Override
                        public void onConfirmClick() {
                            //若没有授权，则请求授权
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mApplication.getPackageName()));
                            startActivityForResult(intent, 3);
                        }
                        @Override
                        public void onCancelClick() {

                        }
                    });
                    try {
                        dialog.show();
                    }catch (Exception e){}
                }

            }


    }
    /**
     * Collects the missing permissions as rows of the permission dialog, starts services where
     * permissions already allow it, and shows the dialog to bound users. Row state 0 means not
     * granted and -2 means the system would show a rationale; codes 32 and 35 come back through
     * onRequestPermissionsResult.
     */
    @TargetApi(23)
    private void initPermission() {
            if(mCustomPromissDialog==null){
                mCustomPromissDialog =new CustomPromissDialog(this);
            }
            mCustomPromissDialog.setTitle("权限申请");
            mCustomPromissDialog.setDialogContent(getResources().getString(R.string.app_name)+"需要允许以下权限才能正常使用部分功能");

            // The location row is added as not granted only when fine and coarse are both missing;
            // with either one granted, the rationale check for fine location decides.
            if(ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED&&
                    ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                mCustomPromissDialog.addPermiss("位置权限","用于扫描和连接(位置信息--始终允许)",Manifest.permission.ACCESS_FINE_LOCATION, 32, 0);
            }else if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.ACCESS_FINE_LOCATION)){
                mCustomPromissDialog.addPermiss("位置权限","用于扫描和连接(位置信息--始终允许)",Manifest.permission.ACCESS_FINE_LOCATION, 32, -2);
            }
            // BLUETOOTH_SCAN is a runtime permission only from API 31 on, so older devices never
            // get this row.
            if (Build.VERSION.SDK_INT >= 31) {
                if(ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                    mCustomPromissDialog.addPermiss("蓝牙扫描和连接","用于连接和扫描设备蓝牙(获取附近设备--允许)",Manifest.permission.BLUETOOTH_SCAN, 35, 0);
                }else if(ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                        Manifest.permission.BLUETOOTH_SCAN)){
                    mCustomPromissDialog.addPermiss("蓝牙扫描和连接","用于连接和扫描设备蓝牙(获取附近设备--允许)",Manifest.permission.BLUETOOTH_SCAN, 35, -2);
                }
            }
            // Services start when scanning is granted on API 31+, or else when both location
            // permissions are granted; so on API 31+ with scanning denied but location granted,
            // they still start.
            if (Build.VERSION.SDK_INT>=31&&ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                Intent intestLink = new Intent(MainActivity.this, LinkService.class);
                startService(intestLink);
                if (mLinkService == null)
                    bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
                bindService(new Intent(this, BleService.class), connection,
                        Context.BIND_AUTO_CREATE);
            }else if(ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this,Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                Intent intestLink = new Intent(MainActivity.this, LinkService.class);
                startService(intestLink);
                if (mLinkService == null)
                    bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
                bindService(new Intent(this, BleService.class), connection,
                        Context.BIND_AUTO_CREATE);
            }

            // Only bound users see the dialog; for others the rows are collected but not shown.
            if(mApplication.mUserInfo.isBind){
                mCustomPromissDialog.showDialog();
            }
    }

    /**
     * Asks for RECORD_AUDIO with request code 20 when not granted; that code has no branch of its
     * own in onRequestPermissionsResult and goes to the super call.
     */
    public void verifyAudioPermissions() {
        int permission = ActivityCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // 没有录音权限，再次请求
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 20);
        }
    }

    /**
     * Dispatches on request code and reads only grantResults[0]. Codes 1, 32 and 35 start and bind
     * LinkService and BleService on a grant; 32, 33, 34 and 35 also write the outcome (1 granted,
     * 0 not) into their dialog row; a code 1 denial opens the settings dialog; any other code goes
     * to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intestLink = new Intent(MainActivity.this, LinkService.class);
                startService(intestLink);
                if (mLinkService == null)
                    bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
                bindService(new Intent(this, BleService.class), connection,
                        Context.BIND_AUTO_CREATE);
            } else {
                showPermissDialog("位置相关权限未授予，可能会影响相关功能，请允许相关权限");
            }
            return;

        }else if (requestCode == 32) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intestLink = new Intent(MainActivity.this, LinkService.class);
                    startService(intestLink);
                    if (mLinkService == null)
                        bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
                    bindService(new Intent(this, BleService.class), connection,
                            Context.BIND_AUTO_CREATE);
                }
                mCustomPromissDialog.setPermissState(32, 1);
            } else {
                mCustomPromissDialog.setPermissState(32, 0);
            }
            return;
        } else if (requestCode == 35) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intestLink = new Intent(MainActivity.this, LinkService.class);
                startService(intestLink);
                if (mLinkService == null)
                    bindService(intestLink, mLinkconn, Context.BIND_AUTO_CREATE);
                bindService(new Intent(this, BleService.class), connection,
                        Context.BIND_AUTO_CREATE);

                mCustomPromissDialog.setPermissState(35, 1);
            } else {
                mCustomPromissDialog.setPermissState(35, 0);
            }
            return;
        } else if (requestCode == 34) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(34, 1);
            } else {
                mCustomPromissDialog.setPermissState(34, 0);
            }
        } else if (requestCode == 33) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(33, 1);
            } else {
                mCustomPromissDialog.setPermissState(33, 0);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Installs the tab listener and the settings button. Every case hides title_mai, so it stays
     * visible only for an unknown id; only the mine tab shows the title text and the settings
     * icon.
     */
    private void initEvent() {
        mSwitchPage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mView.setVisibility(View.VISIBLE);
                switch (checkedId) {
                    case R.id.car_condition:{
                        mView.setVisibility(View.GONE);
                        // Bind state is refreshed before choosing: unbound users who are not sub
                        // users get the guide page, while sub users (binduserType 1) and bound
                        // users get the car condition page.
                        if(!mApplication.mUserInfo.isBind) mApplication.isBinding(mApplication.mUserInfo.loginId);
                        if(!mApplication.mUserInfo.isBind){
                            if(mApplication.mUserInfo.binduserType!=1) {
                                if (mGuideBindingFragment == null)
                                    mGuideBindingFragment = new GuideBindingFragment();
                                mView.setVisibility(View.GONE);
                                switchPage(mGuideBindingFragment);
                            }else {
                                if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();
                                switchPage(mCarConditionFragment_new);
                            }
                        }else{
                            if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();
                            switchPage(mCarConditionFragment_new);
                        }
                        mSetting.setVisibility(View.GONE);
                        mTitle.setVisibility(View.GONE);
                    }
                    break;
                    // The locus button shows ShoppingFragment.
                    case R.id.locus:{
                        mView.setVisibility(View.GONE);
                        if( mShoppingFragment ==null)
                        mShoppingFragment = new ShoppingFragment();
                        switchPage(mShoppingFragment);
                        mTitle.setVisibility(View.GONE);
                        mSetting.setVisibility(View.GONE);
                        }
                        break;
                    case R.id.mine:{
                        mView.setVisibility(View.GONE);
                        // The title text is set before the page swap; title and settings icon are
                        // made visible after it.
                        mTitle.setText("我的");
                        if( mMineFragment ==null)
                        mMineFragment = new MineFragment();
                        switchPage(mMineFragment);
                        mTitle.setVisibility(View.VISIBLE);
                        mSetting.setVisibility(View.VISIBLE);
                        }
                        break;
                    // The navigation button shows FuWuFragment, the instance onBackPressed
                    // consults first.
                    case R.id.navigation: {
                        mView.setVisibility(View.GONE);
                        if(mFuWuFragment==null)mFuWuFragment=new FuWuFragment();
                        switchPage(mFuWuFragment);

                        mTitle.setVisibility(View.GONE);

                        mSetting.setVisibility(View.GONE);

                    }
                    break;
                }
            }
        });
        mSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,SettingActivity.class));
            }
        });
    }

    /**
     * Replaces whatever fragment sits in content_fragment. commitNow runs the transaction before
     * returning, so the new fragment is attached at once; it throws if called after the activity's
     * state has been saved.
     */
    private void switchPage(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment,fragment).commitNow();

    }
    /**
     * Shows up to three ad dialogs, one per item of shopdata_adv, and only for bound users. With 1
     * to 3 items each gets its own dialog; with 4 or more only the first is shown, e.g. 5 items
     * open mCustomADVDialog1 with item 0. With no ads but another shop list filled nothing
     * happens; with every list empty the shop types are fetched first.
     */
    private void showADVWindow() {
        if (!mApplication.mUserInfo.isBind) return;
        if (mApplication.shopdata_adv.size() > 0) {
            if (mApplication.shopdata_adv.size() == 1) {
                if (mCustomADVDialog1 == null) mCustomADVDialog1 = new CustomADVDialog(this);
                mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
            } else if (mApplication.shopdata_adv.size() == 2) {
                if (mCustomADVDialog1 == null) mCustomADVDialog1 = new CustomADVDialog(this);
                mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                if (mCustomADVDialog2 == null) mCustomADVDialog2 = new CustomADVDialog(this);
                mCustomADVDialog2.showDialog(mApplication.shopdata_adv.get(1).img_url);
            } else if (mApplication.shopdata_adv.size() == 3) {
                if (mCustomADVDialog1 == null) mCustomADVDialog1 = new CustomADVDialog(this);
                mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                if (mCustomADVDialog2 == null) mCustomADVDialog2 = new CustomADVDialog(this);
                mCustomADVDialog2.showDialog(mApplication.shopdata_adv.get(1).img_url);
                if (mCustomADVDialog3 == null) mCustomADVDialog3 = new CustomADVDialog(this);
                mCustomADVDialog3.showDialog(mApplication.shopdata_adv.get(2).img_url);
            } else {
                if (mCustomADVDialog1 == null) mCustomADVDialog1 = new CustomADVDialog(this);
                mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
            }
        } else if (mApplication.shopdata_top.size() > 0 || mApplication.shopdata_peijian.size() > 0 || mApplication.shopdata_car.size() > 0) {

        } else {//请求获得类型
            // Fetches shop type 1; on success with request id 1 the same one, two, three or other
            // rule applies to the refreshed ad list, and an empty list shows nothing. The info,
            // list and fail callbacks do nothing.
            HttpManage.getInstance(mApplication).shop_getShopType(1, new HttpResultListener.HttpShoppingListener() {
                @Override
                public void success(int requestID) {
                    if (requestID == 1) {
                        if (mApplication.shopdata_adv.size() == 1) {
                            if (mCustomADVDialog1 == null)
                                mCustomADVDialog1 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                        } else if (mApplication.shopdata_adv.size() == 2) {
                            if (mCustomADVDialog1 == null)
                                mCustomADVDialog1 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                            if (mCustomADVDialog2 == null)
                                mCustomADVDialog2 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog2.showDialog(mApplication.shopdata_adv.get(1).img_url);
                        } else if (mApplication.shopdata_adv.size() == 3) {
                            if (mCustomADVDialog1 == null)
                                mCustomADVDialog1 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                            if (mCustomADVDialog2 == null)
                                mCustomADVDialog2 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog2.showDialog(mApplication.shopdata_adv.get(1).img_url);
                            if (mCustomADVDialog3 == null)
                                mCustomADVDialog3 = new CustomADVDialog(MainActivity.this);
                            mCustomADVDialog3.showDialog(mApplication.shopdata_adv.get(2).img_url);
                        } else {
                            if (mApplication.shopdata_adv.size() > 0) {
                                if (mCustomADVDialog1 == null)
                                    mCustomADVDialog1 = new CustomADVDialog(MainActivity.this);
                                mCustomADVDialog1.showDialog(mApplication.shopdata_adv.get(0).img_url);
                            }
                        }
                    }
                }
                @Override
                public void successInfo(ShopInfo shopInfos) {

                }
                @Override
                public void successList(ArrayList<Object> shopInfos) {

                }
                @Override
                public void fail(String message) {

                }
            });
        }
    }

    /**
     * Looks up the views used by the tab listener and the handler, hides the close icon (INVISIBLE
     * keeps its space in the layout), and builds the exit and update dialogs once with this
     * activity as their listener.
     */
    private void initView() {
        mView=findViewById(R.id.title_mai);
        mSwitchPage = (RadioGroup) findViewById(R.id.switch_pager);
        mTitle = (TextView)findViewById( R.id.title_white_bar);
        mSetting = (ImageView) findViewById(R.id.setting);
        mCarCondition = (RadioButton)findViewById( R.id.car_condition);
        ImageView mickView = findViewById(R.id.close);
        mickView.setVisibility(View.INVISIBLE);
        if(mDialogBack==null){
            mDialogBack = new BackDialog(this);
            mDialogBack.setOnDialogActionClickListener(this);
            // The exit text is a formatted string resource with the app name filled in.
            mDialogBack.setDialogContent(getResources().getString(R.string.dialog_back_content,getResources().getString(R.string.app_name)));
        }
        if(mUpdateDialog==null){
            mUpdateDialog=new UpdateDialog();
            mUpdateDialog.setOnUpdateListener(this);
        }
    }
    /**
     * Password login callback: success shows the ad dialogs through runOnUiThread, and failure is
     * ignored.
     */
    private ILoginPagerCallback mIloginCallback = new ILoginPagerCallback() {
        @Override
        public void passwordLoginSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showADVWindow();
                }
            });
        }

        @Override
        public void passwordLoginFail(String message) {

        }
    };
    /**
     * Without a stored user name and password nothing happens. Otherwise login is redone when it
     * is older than 8 hours (28,800,000 ms) or the token is null or shorter than 15 characters;
     * e.g. a login 9 hours ago gives 32,400,000 ms and logs in again. Math.abs makes a login time
     * in the future count by its distance too.
     */
    private void checkToken() {
        if(TextUtils.isEmpty(mApplication.mUserInfo.userName)||TextUtils.isEmpty(mApplication.mUserInfo.password)){
            return;
        }
        long cjzTime = Math.abs(System.currentTimeMillis()-mApplication.mUserInfo.loginTime);
        if(cjzTime>28800000L||mApplication.mUserInfo.token==null||mApplication.mUserInfo.token.length()<15){
            if(mLoginPagerPresenter==null) mLoginPagerPresenter=new LoginPagerPresenter(mApplication,mIloginCallback);
            mLoginPagerPresenter.loginPassword(mApplication.mUserInfo.userName,mApplication.mUserInfo.password,1);
        }else {
            // The login also counts as fresh only when the stored fxft token for this user is
            // longer than 15 characters; then isNetLogin is set and ads are shown, otherwise the
            // password login runs again. A token of exactly 15 characters passes the first check
            // but fails this one.
            String fxft_token = mApplication.getSpHelper().getStringParameter("fxft_token_hebu" + mApplication.mUserInfo.userName, null);
            if (!TextUtils.isEmpty(fxft_token) && fxft_token.length() > 15) {//登录成功
                mApplication.mUserInfo.isNetLogin= true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showADVWindow();
                    }
                });

            } else {
                if(mLoginPagerPresenter==null) mLoginPagerPresenter=new LoginPagerPresenter(mApplication,mIloginCallback);
                mLoginPagerPresenter.loginPassword(mApplication.mUserInfo.userName,mApplication.mUserInfo.password,1);
            }
        }
    }

    @Override
    public void onCancelClick() {
        mDialogBack.dismiss();
    }

    @Override
    public void onConfirmClick() {
      finish();
    }
//更新回调
    @Override
    public void updateChekResult(int isUpdate, final String newVersion) {
        // The result code is kept for onResume and onCancel. Codes 1 and 100 show the update
        // dialog with the new version on the UI thread; codes 0 and 6 record the check time, which
        // holds the next automatic check off for three days; any other code records nothing, so
        // the next resume checks again.
        apk_updataCode=isUpdate;
        if(isUpdate==1||isUpdate==100){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mUpdateDialog.setDialogContent("版本号："+newVersion);
                    // isAdded keeps the same dialog fragment from being shown twice, which would
                    // throw.
                    if(!mUpdateDialog.isAdded())
                    mUpdateDialog.show(getSupportFragmentManager(),"updateDialog");
                }
            });
        }else if(isUpdate==0||isUpdate==6){
            mSpHelper.setParameter("sp_update_app_time",System.currentTimeMillis());
        }
    }
    /**
     * Dismisses the update dialog and, unless the result was 100, stamps the time so the three-day
     * wait starts over.
     */
    @Override
    public void onCancel() {
        mUpdateDialog.dismiss();
        if(apk_updataCode!=100){
            mSpHelper.setParameter("sp_update_app_time",System.currentTimeMillis());
        }
    }
    @Override
    public void onConfirm() {
        // Storage permission is requested with request code 1, while the download below is started
        // right away rather than from the permission result.
        if (Build.VERSION.SDK_INT >= 23 && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        // Download progress arrives as codes: -1 shows a failure toast, 1 stamps the check time
        // (unless the result was 100) and shows a success toast, 3 updates a progress dialog
        // created once. UI work goes through runOnUiThread, so the listener does not have to run
        // on the main thread.
        mUpdateManage.updateApk(new UpdateManage.UPdateLissenner() {
            @Override
            public void updateState(int code, final String data) {
                if(code==-1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(code==1){
                    if(apk_updataCode!=100) {
                        mSpHelper.setParameter("sp_update_app_time", System.currentTimeMillis());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                        }
                    });
                }else if(code==3){//进度
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialogView==null) {
                                mProgressDialogView=new ProgressDialogView(MainActivity.this);
                                mProgressDialogView.setTitile("下载更新中");
                                mProgressDialogView.setBtn(null);
                            }
                            // data must hold an integer string, e.g. "42"; anything else makes
                            // Integer.valueOf throw on the UI thread.
                            mProgressDialogView.setProgress(Integer.valueOf(data),"apk");
                            if(!mProgressDialogView.isShowing()){
                                mProgressDialogView.show();
                            }
                        }
                    });

                }
            }
        },0);
    }

    /**
     * Last update-check result; -1 until the first answer arrives.
     */
    private int apk_updataCode=-1;
    private WindowManager mWindowManager;
    private LinearLayout window_layout;
    private WindowManager.LayoutParams wmParams=null;
    /**
     * Overlay size in pixels, toggled between 1 and 2 by the handler.
     */
    private int window_w=1;
    private int window_h=1;
    private final static int MSG_HHANDLER_UPDATEWindow=200;
    private final static int MSG_HHANDLER_UPDATEBLE=201;
    private final static int MSG_HAND_NET_CHEK=203;
    private final static int REQUEST_CODE = 100;
    /**
     * Runs on the main looper, so page switches and view updates here happen on the UI thread.
     * dispatchMessage calls super first, so posted Runnables still run before the message codes
     * are checked.
     */
    private Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if(msg.what==MSG_HHANDLER_UPDATEWindow){
                LogUtils.i("xhd","--Main update window---"+ TimeTool.SYtimestampTormat(System.currentTimeMillis()));
                // Each pass flips the overlay between 1x1 and 2x2 pixels and queues itself again
                // for 20 s later.
                if (window_h == 1)   window_h = 2;else  window_h = 1;
                if (window_w == 1)   window_w = 2;else window_w = 1;
                updateWindow(true);
                mHandler.removeMessages(MSG_HHANDLER_UPDATEWindow);
                mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEWindow, 20000);
            }else  if (msg.what == MSG_HHANDLER_UPDATEBLE){
                // Polling loop: once binduserType is 1 the car condition page is re-shown if its
                // tab is checked, and the loop ends; until then it queues itself every 1 s. E.g. a
                // value set 3.5 s after onCreate is seen at the 4 s check (checks at 2, 3 and 4
                // s).
                if(mApplication.mUserInfo.binduserType==1){
                    if (mCarCondition.isChecked()) {

                            if( mCarConditionFragment_new ==null) mCarConditionFragment_new = new CarConditionFragment();

                       switchPage( mCarConditionFragment_new);
                    }
                }else {
                    mHandler.removeMessages(MSG_HHANDLER_UPDATEBLE);
                    mHandler.sendEmptyMessageDelayed(MSG_HHANDLER_UPDATEBLE, 1000);
                }
            }else if(msg.what == MSG_HAND_NET_CHEK){

            }
        }
    };

    /**
     * 添加小窗口
     */
    private void addWindow()
    {
        if (!(Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this))) {
            if (mWindowManager == null)
                mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            if (wmParams == null)
                wmParams = new WindowManager.LayoutParams();
            window_layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_window, null);
            if (Build.VERSION.SDK_INT >= 26) {
                wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            wmParams.format = PixelFormat.RGBA_8888;
            wmParams.x = 20;
            wmParams.y = 600;
            // 调整悬浮窗口至左上角
            wmParams.gravity = Gravity.LEFT | Gravity.TOP;
            // 设置悬浮窗口长宽数据
            wmParams.width = window_w;
            wmParams.height = window_h;
            wmParams.alpha = 0.f;
            mWindowManager.addView(window_layout, wmParams);
        }
    }

    /**
     * Resizes the overlay to window_w by window_h when shown, or to 1 by 1 otherwise; it does
     * nothing until both the window manager and the layout exist, and errors are only logged.
     */
    private void updateWindow(boolean is_show)
    {
        try {
            if (mWindowManager != null && window_layout != null) {
                if (is_show) {
                    wmParams.width = window_w;
                    wmParams.height = window_h;
                    mWindowManager.updateViewLayout(window_layout, wmParams);
                } else {
                    wmParams.width = 1;
                    wmParams.height = 1;
                    mWindowManager.updateViewLayout(window_layout, wmParams);
                }
            }
        }catch (Exception mE){
            LogUtils.e("xhd","updateWindow--eorr-"+mE.getMessage());
        }
    }
    private void reWindow() {
        try {
            if (mWindowManager != null && window_layout != null) {
                mWindowManager.removeView(window_layout);
            }
        }catch (Exception mE){
            LogUtils.e("xhd--windor err--"+mE.getMessage());
        }
    }
}
