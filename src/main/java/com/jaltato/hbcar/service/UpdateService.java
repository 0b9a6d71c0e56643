/*
 * Runs a background check for new logo images. Each start asks the application for its device
 * string. While that string is "default" and the user is bound, the main-thread handler retries
 * every 3 seconds; otherwise an AsyncTask fetches the update JSON from the FTP path built by
 * UpdateManage. If logo_version differs from the stored "sp_update_app_logo" value, the task
 * downloads the welcome, bind background, icon and car images into logo_dir, and it saves the new
 * version only when every attempted download reports code 4. The isRunning flag is set in
 * onPreExecute and cleared in onPostExecute, and ChekLogo reads it before deciding whether to
 * start a task.
 */
package com.jaltato.hbcar.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.activitys.LogoActivity;
import com.jaltato.hbcar.ftp.FTP;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.update.UpdateManage;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.hbcar.utils.NetUtils;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.views.LogoDialogView;

import java.io.File;

import org.json.JSONObject;

public class UpdateService extends Service {

    private static final String TAG = "update";
    private static final int MSG_DISS_DIALOG = 1;
    private static final int HANDLER_MSG_CHECK = 10;
    private Context mContext;
    private MYBuild mMyBuild;
    private PhoneApplication mApp;
    private ChekUpdateThread mChekUpdateThread;
    /**
     * Set in onCreate to a folder beside the external cache directory, ending in "/" so that file
     * names can be appended directly.
     */
    private String logo_dir = "";
    private boolean isRunning = false;
    /**
     * Written by the download listener callbacks and read right after each downloadFile call
     * returns. It is reset to false before every download so that each result is judged on its
     * own.
     */
    private boolean isUpdatelogoOk = false;
    private FTP mFTP;
    private SpHelper mSpHelper;
    private JSONObject updateJson;
    private LogoDialogView mLogoDialogView;
    /**
     * Captured when the service object is built; onPostExecute only dismisses the dialog once at
     * least 1000 ms have passed since then.
     */
    private long showDialogTime = System.currentTimeMillis();

    /**
     * Handler:检查 logo 更新 / 关闭 logo 对话框
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Repeats the activation test from onStartCommand. While the device string is
                // "default" and the user is bound, the check reschedules itself every 3000 ms. If
                // the user is not bound, polling stops. Once the string changes, ChekLogo runs.
                case HANDLER_MSG_CHECK:
                    String devices = mApp.GetDevices();
                    if (devices.equals("default")) {  //没有激活
                        if (mApp.mUserInfo.isBind) {
                            // Clearing pending checks before posting a new one keeps a single
                            // delayed check queued, even when checks are triggered repeatedly.
                            mHandler.removeMessages(HANDLER_MSG_CHECK);
                            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_CHECK, 3000);
                        }
                    } else {
                        ChekLogo();
                    }
                    break;
                case MSG_DISS_DIALOG:
                    if (mLogoDialogView != null && mLogoDialogView.isShowing()) {
                        mLogoDialogView.dismiss();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        logo_dir = mContext.getExternalCacheDir().getParent() + "/" + FTPContants.Logo_dir + "/";
        mApp = (PhoneApplication) getApplication();
        mSpHelper = new SpHelper(mContext);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and returned for every later bind.
        if (mMyBuild == null)
            mMyBuild = new MYBuild();
        return mMyBuild;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String devices = mApp.GetDevices();
        if (devices.equals("default")) {  //没有激活
            if (mApp.mUserInfo.isBind) {
                mHandler.removeMessages(HANDLER_MSG_CHECK);
                mHandler.sendEmptyMessageDelayed(HANDLER_MSG_CHECK, 3000);
            }
        } else {
            ChekLogo();
        }
        // With START_NOT_STICKY the system does not restart the service after killing it, so the
        // next check waits for another startService call, such as the one in
        // UpdateManage.updateCheck.
        return Service.START_NOT_STICKY;
    }

    public void ChekLogo() {
        LogUtils.i(TAG, "---ChekLogo = " + mApp.isBinding(mApp.mUserInfo.loginId));
        // A call made while a task is running does not start a second task; it only clears the
        // flag, so the following call starts a new task.
        if (isRunning) {
            isRunning = false;
        } else {
            mChekUpdateThread = new ChekUpdateThread();
            mChekUpdateThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /* ----------------------------------注册BC----------------------------------- */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            LogUtils.i(TAG, "---broadcast---action = " + action);
            // On any connectivity change this only calls NetUtils.isConnected.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetUtils.isConnected(mContext);
            }
        }
    };
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Raw AsyncTask. doInBackground returns 1 when new logos were saved, 0 when there was nothing
     * to do or a download missed, and -1 when an exception was caught.
     */
    class ChekUpdateThread extends AsyncTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LogUtils.i(TAG, "---ChekUpdateThread-----" + "onPreExecute---");
            isRunning = true;
        }

        @Override
        protected Integer doInBackground(Object[] objects) {
            LogUtils.i(TAG, "---ChekUpdateThread-----" + "doInBackground---");
            mApp.GetDevices();
            try {
                if (mFTP == null) {
                    mFTP = new FTP();
                }
                // Uses the same device-specific FTP folder that UpdateManage uses for the OTA
                // checks.
                updateJson = mFTP.updatechek(UpdateManage.getInstence(mContext).getFTPServicePath(mContext, null), mContext);
                LogUtils.i(TAG, "---doInBackground--" + (updateJson == null ? "--chek is null--" : updateJson.toString()));
                if (updateJson != null) {
                    // The JSON is cached under "sp_json_type" before the version test, so it is
                    // stored even when no logo download follows.
                    mApp.getSpHelper().setParameter("sp_json_type", updateJson.toString());
                    String appLogoVersion = updateJson.optString("logo_version");  // App logo 版本
                    String welcome = updateJson.optString("logo_welcome");            // welcome
                    String logo_bind_bg = updateJson.optString("logo_bind_bg");          //绑定界面背景
                    String logo_icon = updateJson.optString("logo_icon");           // icon
                    String logo_car = updateJson.optString("logo_car");           // 车
                    String appLogoVersionLocal = mSpHelper.getStringParameter("sp_update_app_logo", "default");
                    // Example: server "3" and stored "3" returns 0, and an empty logo_version also
                    // returns 0. On the first run the stored value is "default", so any non-empty
                    // server version triggers the downloads.
                    if (TextUtils.isEmpty(appLogoVersion) || appLogoVersionLocal.equals(appLogoVersion)) {
                        return 0;
                    }
                    // The old logos are removed before the downloads start; if any download then
                    // misses, the version is not saved, so the next run tries again.
                    mApp.clearAllLogo(); //清除所有logo
                    boolean downloadFailed = false;
                    mApp.getSpHelper().setParameter("sp_json_type", updateJson.toString());
                    if (!TextUtils.isEmpty(welcome)) {
                        isUpdatelogoOk = false;
                        // isUpdatelogoOk is read as soon as downloadFile returns, so only a code 4
                        // reported before that return counts as success.
                        mFTP.downloadFile(UpdateManage.getInstence(mContext).getFTPServicePath(mContext, null), welcome, logo_dir, null,
                                new FTP.DownLoadProgressListener() {
                                    @Override
                                    public void onDownLoadProgress(int code, String currentStep, long downProcess, File file) {
                                        if (code == 4) {
                                            // Value 1 makes onProgressUpdate open LogoActivity on
                                            // the UI thread.
                                            publishProgress(1);
                                            isUpdatelogoOk = true;
                                        }
                                    }

                                });
                        // The |= keeps downloadFailed true once any attempted download misses code
                        // 4.
                        downloadFailed |= !isUpdatelogoOk;

                    }
                    if (!TextUtils.isEmpty(logo_bind_bg)) {
                        isUpdatelogoOk = false;
                        mFTP.downloadFile(UpdateManage.getInstence(mContext).getFTPServicePath(mContext, null), logo_bind_bg, logo_dir, null,
                                new FTP.DownLoadProgressListener() {

                                    @Override
                                    public void onDownLoadProgress(int code, String currentStep, long downProcess, File file) {
                                        if (code == 4) {
                                            publishProgress(2);
                                            isUpdatelogoOk = true;
                                        }
                                    }
                                });
                        downloadFailed |= !isUpdatelogoOk;
                    }
                    if (!TextUtils.isEmpty(logo_icon)) {
                        isUpdatelogoOk = false;
                        mFTP.downloadFile(UpdateManage.getInstence(mContext).getFTPServicePath(mContext, null), logo_icon, logo_dir, null,
                                new FTP.DownLoadProgressListener() {

                                    @Override
                                    public void onDownLoadProgress(int code, String currentStep, long downProcess, File file) {
                                        if (code == 4) {
                                            publishProgress(3);
                                            isUpdatelogoOk = true;
                                        }
                                    }
                                });
                        downloadFailed |= !isUpdatelogoOk;
                    }
                    if (!TextUtils.isEmpty(logo_car)) {
                        isUpdatelogoOk = false;
                        mFTP.downloadFile(UpdateManage.getInstence(mContext).getFTPServicePath(mContext, null), logo_car, logo_dir, null,
                                new FTP.DownLoadProgressListener() {

                                    @Override
                                    public void onDownLoadProgress(int code, String currentStep, long downProcess, File file) {
                                        if (code == 4) {
                                            // Publishes 3 like the icon download; onProgressUpdate
                                            // only acts on 1, so this has no visible effect there.
                                            publishProgress(3);
                                            isUpdatelogoOk = true;
                                        }
                                    }
                                });
                        downloadFailed |= !isUpdatelogoOk;
                    }
                    // Example: if the welcome image succeeds and the icon fails, downloadFailed is
                    // true and 0 is returned without saving. If all four fields are empty,
                    // isUpdatelogoOk stays false and 0 is returned as well.
                    if (isUpdatelogoOk && !downloadFailed) {  //更新成功
                        isUpdatelogoOk = false;
                        mSpHelper.setParameter("sp_update_app_logo", appLogoVersion);
                        return 1;
                    }
                    return 0;
                }
            } catch (Exception e) {
                // Any exception from the FTP calls or the JSON handling ends the task with -1 and
                // leaves the stored version unchanged.
                LogUtils.e(TAG, "---ChekUpdateThread-----" + "doInBackground--eorr-" + e.getMessage());
                return -1;
            }
            // Reached when updateJson is null.
            return 0;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            super.onProgressUpdate(values);
            LogUtils.i(TAG, "---ChekUpdateThread-----" + "onProgressUpdate---values = " + values[0]);
            // Runs on the UI thread. Because the service is not an activity, the activity is
            // started in a new task. The path uses FileUtils.welcome_bg_name, not the file name
            // taken from the JSON.
            int type = (int) values[0];
            if (type == 1) {
                Intent intent = new Intent(mContext, LogoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("path", logo_dir + FileUtils.welcome_bg_name);
                mContext.startActivity(intent);
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            LogUtils.i(TAG, "---ChekUpdateThread-----" + "onPostExecute---resulte = " + o);
            // Clearing the flag lets the next ChekLogo call start a fresh task.
            isRunning = false;
            // Measured from service construction, not from when a dialog was shown.
            long delayTime = System.currentTimeMillis() - showDialogTime;
            if (delayTime >= 1000)
                if (mLogoDialogView != null && mLogoDialogView.isShowing()) {
                    mLogoDialogView.dismiss();
                }
        }

    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class MYBuild extends Binder {
        public UpdateService getService() {
            return UpdateService.this;
        }
    }

}
