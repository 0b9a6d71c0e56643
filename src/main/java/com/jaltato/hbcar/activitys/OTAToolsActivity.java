/*
 * Hosts the firmware-update screen, where a radio group swaps between a connect page and an update
 * page. The activity drives an OTAManager, which it creates only while BleCTools reports a live
 * BLE link. starOta gives the manager the firmware path and then starts the upgrade with
 * mIUpgradeCallback. The callback posts each stage and its progress to one shared
 * ProgressDialogView. After a stop or an error the manager is released and set to null, so the
 * next starOta rebuilds it through init_ota. Files opened with or shared to this activity are
 * offered for saving when their resolved path ends in .ufw.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.fragments.OTAConnectFragment;
import com.jaltato.hbcar.fragments.OTAUpdateFragment;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.update.OTAManager;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomDialog;
import com.jaltato.hbcar.views.ProgressDialogView;
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback;
import com.jieli.jl_bt_ota.model.base.BaseError;

public class OTAToolsActivity extends AppCompatActivity {
    /**
     * Static, so other classes can read it; onCreate overwrites the default with "GPS_" and
     * nothing in this class sets it back.
     */
    public static String ble_starmark = "HB-X";
    /**
     * Static flag that is true from onCreate until onDestroy.
     */
    public static boolean isOtaConnect = false;
    /**
     * Set to true only when the save dialog's confirm step gets a non-empty path back; nothing
     * here resets it.
     */
    public boolean isupdate_file = false;
    public static final String ota_dir = "/otaupdate/";

    private Context mContext;
    private CustomDialog mDialogFileSave;
    /**
     * Null until init_ota sees a connected BLE link; onStopOTA, onError and OTA_release set it
     * back to null.
     */
    private OTAManager mOTAManager;
    private OTAConnectFragment mOTAConnectFragment;
    private OTAUpdateFragment mOTAUpdateFragment;
    private RadioGroup switch_pager;
    //升级
    private ProgressDialogView mProgressDialogView = null;
    /**
     * Each handler wraps its dialog work in runOnUiThread, so the views are touched on the main
     * thread whichever thread delivers the event; the dialog is created lazily by whichever
     * handler runs first.
     */
    private IUpgradeCallback mIUpgradeCallback = new IUpgradeCallback() {
        @Override
        public void onStartOTA() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this path and starOta make the dialog non-cancelable; a dialog first
                    // built in onProgress or onStopOTA keeps the default.
                    if (mProgressDialogView == null){
                        mProgressDialogView = new ProgressDialogView(mContext);
                        mProgressDialogView.setCancelable(false);
                        mProgressDialogView.setClicklistener(mProgressliseer);
                    }
                    mProgressDialogView.setTitile("开始固件更新");
                    mProgressDialogView.setBtn(null);
                    if (!mProgressDialogView.isShowing()){
                        mProgressDialogView.show();
                    }

                }
            });
        }

        @Override
        public void onNeedReconnect(String address, boolean toUpdate) {

        }

        @Override
        public void onProgress(int type, float progress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialogView == null){
                        mProgressDialogView = new ProgressDialogView(mContext);
                        mProgressDialogView.setClicklistener(mProgressliseer);
                    }
                    // Type 0 shows the file-check title and any other type shows the upgrade
                    // title; the float is truncated, so 42.9 is shown as 42.
                    if (type == 0){
                        mProgressDialogView.setTitile("文件校验中");
                        mProgressDialogView.setBtn(null);
                        mProgressDialogView.setProgress(((int)progress),null);
                        if (!mProgressDialogView.isShowing()){
                            mProgressDialogView.show();
                        }
                    }else {

                        mProgressDialogView.setTitile("固件升级中");
                        mProgressDialogView.setBtn(null);
                        mProgressDialogView.setProgress(((int)progress),null);
                        if (!mProgressDialogView.isShowing()){
                            mProgressDialogView.show();
                        }
                    }

                }
            });
        }

        @Override
        public void onStopOTA() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialogView == null){
                        mProgressDialogView = new ProgressDialogView(mContext);
                        mProgressDialogView.setClicklistener(mProgressliseer);
                    }
                    mProgressDialogView.setTitile("更新完成");
                    // Clik_OK is a static field on ProgressDialogView; this success path uses 1
                    // with progress code -3, and the error path uses 2 with -4.
                    ProgressDialogView.Clik_OK =1;
                    mProgressDialogView.setProgress(-3,null);
                    mProgressDialogView.setBtn("确定");
                    if (!mProgressDialogView.isShowing()){
                        mProgressDialogView.show();
                    }
                    ToastUtils.Companion.showMsg(mContext, "更新完成", Gravity.CENTER);
                    // Dropping the manager here makes init_ota build a fresh one the next time
                    // starOta runs.
                    mOTAManager.release();
                    mOTAManager = null;
                    System.gc();
                }
            });
        }

        @Override
        public void onError(BaseError baseError) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only this block is posted to the UI thread; the toast, log, release and
                    // Bluetooth close below run directly on whichever thread calls onError.
                    mProgressDialogView.setTitile("");
                    ProgressDialogView.Clik_OK =2;
                    mProgressDialogView.setBtn("确定");
                    mProgressDialogView.setProgress(-4,"升级出错,请检查车辆是否点火，重新升级。\n "+baseError.getMessage());
                    if (!mProgressDialogView.isShowing()){
                        mProgressDialogView.show();
                    }
                }
            });

            Toast.makeText(mContext, "更新出错：" + baseError.getMessage(), Toast.LENGTH_LONG).show();
            LogUtils.i("ota", "更新出错：" + baseError.getMessage());
            mOTAManager.release();
            mOTAManager = null;
            //升级出错后关闭蓝牙
            try {
                // Blocks the calling thread for two seconds before BleCTools is asked to close the
                // connection.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            BleCTools.getIntence(mContext).close(false);

        }

        @Override
        public void onCancelOTA() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBar.with(this).init();
        setContentView(R.layout.activity_ota);
        mContext = this;
        // The flag and the device-name prefix are set before the pages are built and before the
        // launching intent is read.
        isOtaConnect = true;
        ble_starmark = "GPS_";
        init();
        // A file that came with the launching intent is handled before the manager exists, so
        // saving it does not depend on BLE.
        receiveActionSend(getIntent());//判断是够有更新文件需要处理、

        init_ota();
    }

    public void init_ota(){
        // Both conditions must hold: repeated calls never replace a live manager, and with no BLE
        // link the field stays null.
        if (mOTAManager == null && BleCTools.getIntence(mContext).isBleConnect()){
            mOTAManager = new OTAManager(mContext);
            mOTAManager.init();
        }
    }

    /**
     * The dialog is shown before any BLE work. If init_ota still leaves mOTAManager null, the call
     * on the null reference throws, and the catch block only logs it.
     */
    public void starOta(String path){
        if (mProgressDialogView == null){
            mProgressDialogView = new ProgressDialogView(mContext);
            mProgressDialogView.setCancelable(false);
            mProgressDialogView.setClicklistener(mProgressliseer);
        }
        mProgressDialogView.setTitile("开始升级");
        mProgressDialogView.setBtn(null);
        if (!mProgressDialogView.isShowing()){
            mProgressDialogView.show();
        }
        if (mOTAManager == null){init_ota();}
        try {
            mOTAManager.getBluetoothOTAConfigure().setFirmwareFilePath(path);
            Thread.sleep(1000);
            mOTAManager.startOTA(mIUpgradeCallback);
        }catch (Exception e){
            e.printStackTrace();
            LogUtils.e("ota","-----starOta ---- erorr------"+e.getMessage());
        }

    }

    private ProgressDialogView.ClickListenerInterface mProgressliseer = new ProgressDialogView.ClickListenerInterface() {
        @Override
        public void onclik(int code, String s) {

        }
    };



    /**
     * Forces fontScale back to 1 on every lookup, so a system font size of 1.3 is reset to 1 and
     * the screen's layouts keep their designed size.
     */
    @Override
    public Resources getResources() {//还原字体大小
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {//非默认值
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    /**
     * Null-checked, so it can be called again after a stop or an error has already released the
     * manager.
     */
    public void OTA_release(){
        if (mOTAManager!= null) {
            mOTAManager.release();
            mOTAManager= null;
        }
    }

    /**
     * A reused activity checks the new intent for an update file, then returns to the connect page
     * and checks its radio button.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        receiveActionSend(intent);
        if (mOTAConnectFragment == null) {
            mOTAConnectFragment = new OTAConnectFragment();
        }
        switchPage(mOTAConnectFragment);
        switch_pager.check(R.id.ota_connect);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static flag and frees the manager so that no upgrade session outlives the
        // screen.
        isOtaConnect = false;
        OTA_release();
    }

    /**
     * commitNow applies the replace before it returns, so the chosen fragment is attached when
     * switchPage returns.
     */
    private void switchPage(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.ota_content_fragment, fragment)
                .commitNow();
    }

    private void init() {
        switch_pager = findViewById(R.id.switch_pager);
        switch_pager.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each fragment is created once and then reused whenever its button is checked
                // again.
                if (checkedId == R.id.ota_connect) {
                    if (mOTAConnectFragment == null) {
                        mOTAConnectFragment = new OTAConnectFragment();
                    }
                    switchPage(mOTAConnectFragment);
                } else if (checkedId == R.id.ota_update) {
                    if (mOTAUpdateFragment == null) {
                        mOTAUpdateFragment = new OTAUpdateFragment();
                    }
                    switchPage(mOTAUpdateFragment);
                }
            }
        } );
        if (mOTAConnectFragment == null) {
            mOTAConnectFragment = new OTAConnectFragment();
        }
        switchPage(mOTAConnectFragment);
        switch_pager.check(R.id.ota_connect);
    }

    //-----------------处理打开升级文件

    Uri file_uri = null;
    /**
     * Acts only on VIEW or SEND intents that carry a MIME type. The URI comes from the data field,
     * or else from EXTRA_STREAM, and is kept in file_uri for the save step. FileUtils mode 0
     * resolves it to a path, and only a path ending in ".ufw" opens the dialog; for example,
     * "x.bin" is ignored.
     */
    public void receiveActionSend(Intent intent) {
        String action = intent.getAction();
        String type = intent.getType();
        if (type != null && (Intent.ACTION_VIEW.equals(action) || Intent.ACTION_SEND.equals(action))) {
            file_uri = intent.getData();
            if (file_uri == null) {
                file_uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            String res_path = FileUtils.getFileFromUri(mContext, file_uri, 0);
            if (!TextUtils.isEmpty(res_path) && res_path.endsWith(".ufw")) {
                showUserdialog(res_path);
            }
        }
    }

    /**
     * The dialog is built once, but its content is reset on every call. Confirm resolves file_uri
     * in mode 1, so it always acts on the most recent URI. An empty result leaves isupdate_file
     * unchanged and shows no toast.
     */
    private void showUserdialog(String path) {
        if (mDialogFileSave == null) {
            mDialogFileSave = new CustomDialog(mContext);
            mDialogFileSave.setDialogTitle("保存升级文件");
            mDialogFileSave.setDialogTitleColor(Color.BLUE, Gravity.NO_GRAVITY);
            mDialogFileSave.setDialogContent(path);
            mDialogFileSave.setDialogconfirmbtn("保存");
            mDialogFileSave.setDialogcancel("取消");
            mDialogFileSave.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onTextTitleClick() {
                }

                @Override
                public void onConfirmClick() {
                    String f_p = FileUtils.getFileFromUri(mContext, file_uri, 1);
                    if (!TextUtils.isEmpty(f_p)) {
                        ToastUtils.Companion.showMsg(mContext, "保存成功", Gravity.CENTER);
                        isupdate_file = true;
                    }

                }

                @Override
                public void onCancelClick() {
                }

            });
        }
        mDialogFileSave.setDialogContent(path);
        // A failure while showing the dialog is caught and logged, not thrown.
        try {
            if (!mDialogFileSave.isShowing()) {
                mDialogFileSave.show();
            }
        } catch (Exception e) {
            LogUtils.e("mDialogFileSave", "---bt mDialogFileSave erorr---" + e.getMessage());
        }

    }

}
