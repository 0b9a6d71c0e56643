// Stand-in for the JPush Android SDK's custom (in-app) message (cn.jpush.android.api.CustomMessage), which no
// package registry serves. jgpush/JGReceiver.java only logs it; the stand-in receiver never produces one.
package cn.jpush.android.api;

public class CustomMessage {
}
