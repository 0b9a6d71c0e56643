// Stand-in for the JPush Android SDK's entry point (cn.jpush.android.api.JPushInterface), which no package
// registry serves. getRegistrationID returns the id last delivered to a JPushMessageReceiver by a register
// broadcast (kept by that receiver in the stand-in's own SharedPreferences, PREFS), or "" before any. The
// ACTION_/EXTRA_ names are the event kinds and extras the stand-in JPushMessageReceiver reads from a broadcast.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** broadcast action the app's receiver is declared for; the event kind is in EXTRA_EVENT */
    public static final String ACTION_RECEIVER_MESSAGE = "cn.jpush.android.intent.RECEIVER_MESSAGE";
    public static final String EXTRA_EVENT = "cn.jpush.android.EVENT";

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    public static final String PREFS = "jpush_standin";
    public static final String KEY_REGISTRATION_ID = "registration_id";

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }
}
