// Stand-in for the JPush Android SDK's command result (cn.jpush.android.api.CmdMessage), which no package
// registry serves. jgpush/JGReceiver.java only logs it; the stand-in receiver never produces one.
package cn.jpush.android.api;

public class CmdMessage {
}
