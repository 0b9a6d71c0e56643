// Stand-in for the Jieli OTA SDK's upgrade callback (com.jieli.jl_bt_ota.interfaces.IUpgradeCallback), which no
// package registry serves. The methods UpgradeCallback and OTAToolsActivity implement.
package com.jieli.jl_bt_ota.interfaces;

import com.jieli.jl_bt_ota.model.base.BaseError;

public interface IUpgradeCallback {
    void onStartOTA();

    void onNeedReconnect(String address, boolean needReconnect);

    /** type 0: file check, other: sending the firmware; progress in percent. */
    void onProgress(int type, float progress);

    void onStopOTA();

    void onCancelOTA();

    void onError(BaseError error);
}
