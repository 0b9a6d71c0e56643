// Stand-in for the JPush Android SDK's receiver base (cn.jpush.android.service.JPushMessageReceiver), which no
// package registry serves. onReceive turns a broadcast into the callbacks jgpush/JGReceiver.java overrides:
// the event kind is the intent's JPushInterface.EXTRA_EVENT (or its action), one of JPushInterface.ACTION_*
// (register, connection change, notification arrived/opened); the values come from the matching EXTRA_*
// extras. The other callbacks exist so JGReceiver's overrides have a base; they do nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(JPushInterface.EXTRA_EVENT);
        if (event == null) {
            event = intent.getAction();
        }
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(event)) {
            String id = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            context.getSharedPreferences(JPushInterface.PREFS, Context.MODE_PRIVATE).edit()
                    .putString(JPushInterface.KEY_REGISTRATION_ID, id == null ? "" : id).apply();
            onRegister(context, id);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(event)) {
            onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(event)) {
            onNotifyMessageArrived(context, notification(intent));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(event)) {
            onNotifyMessageOpened(context, notification(intent));
        }
    }

    private static NotificationMessage notification(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
        return message;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onCommandResult(Context context, CmdMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}
