/*
 * Handles JPush callbacks for the app. Most callbacks only log or defer to the base class.
 * onConnected and onRegister share one stored value, the registration ID saved under
 * "sp_jg_registerid" (default "-1"); when the SDK's ID differs from it, the code stores the new ID
 * and, if the user is logged in, runs the password login again. A failed login resets the stored
 * value to "-1", so the next comparison sees a change and retries. Arrived notifications that have
 * text are saved to the database, and tapped notifications open MainActivity.
 */
package com.jaltato.hbcar.jgpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;

/**
 *自定义接收器
 */
public class JGReceiver extends JPushMessageReceiver {
    /**
     * Log tag used by every callback in this receiver.
     */
    private static final String TAG = "JGReceiver";
    
    /**
     * 代码中设置tag或alias的结果监听
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        // Passes the alias result straight to the base class; the app adds no handling.
        super.onAliasOperatorResult(context, jPushMessage);
    }

    /**
     * 代码中查询设置tag结果监听
     */
    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    /**
     * 命令结果回调
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        // Command results are only logged; nothing reacts to them.
        LogUtils.i(TAG, "[onCommandResult] " + cmdMessage);
    }

    /**
     * 连接状态变化，连接成功后如注册ID变化则重新上报
     */
    @Override
    public void onConnected(Context context, boolean connected) {
        LogUtils.i(TAG, "[onConnected] " + connected);

        // A disconnect (false) does nothing past the log line.
        if(connected) {

            // The cast requires the application class to be PhoneApplication; any other class
            // throws ClassCastException.
            final PhoneApplication app = (PhoneApplication) context.getApplicationContext();
            // "-1" comes back when nothing is stored yet. For example, with "-1" stored and the
            // SDK reporting "abc", the IDs differ, so "abc" is saved and the login is run again.
            String oldId = app.getSpHelper().getStringParameter("sp_jg_registerid", "-1");
            // A null or empty ID from the SDK skips the whole check, so an empty value never
            // overwrites a stored one.
            if (!TextUtils.isEmpty(JPushInterface.getRegistrationID(app))) {
                if(!oldId.equals(JPushInterface.getRegistrationID(app))) {
                    // The ID is saved before the login request, so the fail callback below can
                    // undo it by writing "-1".
                    app.getSpHelper().setParameter("sp_jg_registerid", JPushInterface.getRegistrationID(app));
                    // The upload only runs when app.userIsLogin() is true; otherwise the ID is saved but not
                    // sent, and the stored ID now matches, so no later check here will send it.
                    if(app.userIsLogin()){
                        // Runs loginPassword again with the saved user name and password and the
                        // argument 1; the result only matters on failure.
                        com.jaltato.hbcar.http.HttpManage.getInstance(app).loginPassword(app.mUserInfo.userName, app.mUserInfo.password, 1, new HttpResultListener.HttpLoginListener() {
                            @Override
                            public void fail(String msg) {
                                // Writing "-1" makes the stored value differ from any real ID, so
                                // the next onConnected or onRegister repeats the upload.
                                app.getSpHelper().setParameter("sp_jg_registerid", "-1");
                            }

                            @Override
                            public void success() {

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * 接收自定义消息
     */
    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtils.i(TAG, "[onMessage] " + customMessage.toString());
    }

    /**
     * 代码中设置手机号码的结果监听
     */
    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    /**
     * 点击通知栏按钮的回调
     */
    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtils.i(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // Reads which notification button was pressed from the intent extras; a missing value is
        // logged and the method returns.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        //根据用户点击通知的按钮分类进行不同的操作
       if(nActionExtra == null) {
           LogUtils.i(TAG, "ACTION_NOTIFICATION_CLICK_ACTION nActionExtra is null");
           return;
       }

        // The three known values and any other value each write a different log line; no other
        // action is taken.
        if (nActionExtra.equals("my_extra1")) {
            LogUtils.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtils.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtils.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtils.i(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    /**
     * 应用是否有通知权限
     */
    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // The permission state and its source code are only logged.
        LogUtils.i(TAG, "[onNotificationSettingsCheck] isOn:"+isOn+",source:"+source);
    }

    /**
     * 通知到达的监听，通知内容存入数据库
     */
    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        LogUtils.i(TAG, "[onNotifyMessageArrived] " + notificationMessage.toString());
        // Same PhoneApplication cast as in onConnected; the user fields below are read from it.
        PhoneApplication app = (PhoneApplication) context.getApplicationContext();
        // Notifications with null or empty content are not stored.
        if(!TextUtils.isEmpty(notificationMessage.notificationContent)) {
            // The stored message holds the current user name and loginId, the notification text
            // and the arrival time in milliseconds; 1 is passed to addDevMsg as its second
            // argument.
            com.jaltato.hbcar.db.DBManager.getIntence(app).addDevMsg(new CarMsg(app.mUserInfo.userName, app.mUserInfo.loginId, notificationMessage.notificationContent, System.currentTimeMillis()), 1);
        }
    }

    /**
     * 通知被清除的监听
     */
    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        // Dismissals are only logged.
        LogUtils.i(TAG, "[onNotifyMessageDismiss] " + notificationMessage);

    }

    /**
     * 通知被点击的监听
     */
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        PhoneApplication app = (PhoneApplication) context.getApplicationContext();
        LogUtils.i(TAG, "[onNotifyMessageOpened] "+app.userIsLogin()+","+notificationMessage.toString());
        // MainActivity opens only when app.userIsLogin() is true; otherwise the tap is just logged.
        if(app.userIsLogin()){
            Intent intent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an Activity, so
            // startActivity has no task to join.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes "index" = 1 to MainActivity with the launch intent.
            intent.putExtra("index", 1);
            context.startActivity(intent);
        }
    }

    /**
     * 通知未展示的监听
     */
    @Override
    public void onNotifyMessageUnShow(Context context, NotificationMessage notificationMessage) {
        // A notification that is not shown is only logged.
        LogUtils.i(TAG, "[onNotifyMessageOpened] " + notificationMessage);

    }

    /**
     * 获得注册ID监听
     */
    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtils.i(TAG, "[onRegister] " + registrationId);
        // A null or empty ID is ignored.
        if(!TextUtils.isEmpty(registrationId)) {
            final PhoneApplication app = (PhoneApplication) context.getApplicationContext();
            // Unlike onConnected, this stores the ID only when app.userIsLogin() is true, so an ID that
            // arrives while app.userIsLogin() is false is still seen as new on the next call.
            if(!registrationId.equals(app.getSpHelper().getStringParameter("sp_jg_registerid", "-1"))) {
                if(app.userIsLogin()){
                    // The ID is saved before the login request; the fail callback undoes this by
                    // writing "-1".
                    app.getSpHelper().setParameter("sp_jg_registerid", registrationId);
                    com.jaltato.hbcar.http.HttpManage.getInstance(app).loginPassword(app.mUserInfo.userName, app.mUserInfo.password, 1, new HttpResultListener.HttpLoginListener() {
                        @Override
                        public void fail(String msg) {
                            // Resetting to "-1" lets the next registration or connection event try
                            // the upload again.
                            app.getSpHelper().setParameter("sp_jg_registerid", "-1");
                        }

                        @Override
                        public void success() {

                        }
                    });
                }
            }
        }
    }

    /**
     * 代码中设置标签结果监听
     */
    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // Tag results are passed on to the base class unchanged.
        super.onTagOperatorResult(context, jPushMessage);
    }
}
