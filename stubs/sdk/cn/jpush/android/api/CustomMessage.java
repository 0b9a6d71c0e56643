// Stand-in for the JPush Android SDK's custom (in-app) message (cn.jpush.android.api.CustomMessage), which no
// package registry serves. jgpush/JGReceiver.java only logs toString().
package cn.jpush.android.api;

public class CustomMessage {
    public String messageId;
    public String title;
    public String message;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message + "'}";
    }
}
