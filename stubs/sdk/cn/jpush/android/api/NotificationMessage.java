// Stand-in for the JPush Android SDK's notification (cn.jpush.android.api.NotificationMessage), which no
// package registry serves. jgpush/JGReceiver.java reads notificationContent.
package cn.jpush.android.api;

public class NotificationMessage {
    public String notificationContent;
}
