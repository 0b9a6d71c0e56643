// Stand-in for the JPush Android SDK's tag/alias operation result (cn.jpush.android.api.JPushMessage), which no
// package registry serves. jgpush/JGReceiver.java only passes it on to the base class.
package cn.jpush.android.api;

public class JPushMessage {
}
