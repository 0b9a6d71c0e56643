// Stand-in for the JPush Android SDK's notification (cn.jpush.android.api.NotificationMessage), which no
// package registry serves. jgpush/JGReceiver.java reads notificationContent and logs toString().
package cn.jpush.android.api;

public class NotificationMessage {
    public String msgId;
    public String notificationTitle;
    public String notificationContent;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationTitle='" + notificationTitle
                + "', notificationContent='" + notificationContent + "'}";
    }
}
