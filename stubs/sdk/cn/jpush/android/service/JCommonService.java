// Stand-in for the JPush Android SDK's service base (cn.jpush.android.service.JCommonService), which no package
// registry serves. jgpush/JGServer.java extends it with no body; the stand-in service does nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
