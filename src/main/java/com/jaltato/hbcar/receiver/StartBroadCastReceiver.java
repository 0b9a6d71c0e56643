/*
 * Listens for broadcasts and logs each action. On boot completion it reads the stored login flag
 * to decide whether to start BleService.
 */
package com.jaltato.hbcar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.service.BleService;
import com.jaltato.hbcar.utils.SpHelper;

public class StartBroadCastReceiver  extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        LogUtils.i("xhd", "action = " + action);
        // After boot, restart the BLE service only for a logged-in user
        if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            SpHelper sp = new SpHelper(context);
            // The false default means that when no login flag has been stored, the service is
            // never started.
            boolean is_login = sp.getBooleanParameter("key_is_login", false);
            if (is_login) {
                Intent bleIntent = new Intent(context, BleService.class);
                // Started as a plain service with no extras added to the intent, so BleService
                // receives no parameters from here.
                context.startService(bleIntent);
            }
        }
    }
}
