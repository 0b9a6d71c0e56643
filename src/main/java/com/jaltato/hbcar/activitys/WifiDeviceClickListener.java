/*
 * Handles a pick in the device dialog: the chosen network's ssid becomes the saved cast target,
 * and the activity's label shows it as connecting. The dialog then closes, and DisplayControl
 * connects with the same fixed second argument the activity uses; confirm and cancel do nothing.
 */
package com.jaltato.hbcar.activitys;

import com.jaltato.hbcar.bean.HbWifiInfo;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.views.CustomDeviceDialog;

class WifiDeviceClickListener implements CustomDeviceDialog.OnDialogDeviceClickListener {

    private final NaviActivity activity;

    WifiDeviceClickListener(NaviActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmClick() {
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onWifiClick(HbWifiInfo hbWifiInfo) {
        activity.mApp.mUserInfo.toup_wifi_name = hbWifiInfo.ssid;
        activity.tft_wifi_device.setText(activity.mApp.mUserInfo.toup_wifi_name + "连接中...");
        activity.mCustomDeviceDialog.dismiss();
        DisplayControl.getIntance().displayConnetTowifi(activity.mApp.mUserInfo.toup_wifi_name, "12345678");

    }

}
