/*
 * Requests SIM card information for the user's device ICCID through HttpManage, from a singleton
 * bound to the application object. getSimUtils sends the request and delivers the reply to the
 * caller's listener. The class also keeps its own listener, which parses the card's validity dates
 * and logs the end year and month next to the current ones.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 流量卡工具
 */

public class HBSimUtils {
    private Context mContext;
    private PhoneApplication mApp;
    private static HBSimUtils instance;

    /**
     * The first Context passed is stored, and its application context is cast to PhoneApplication;
     * later getIntense calls ignore their argument.
     */
    private HBSimUtils(Context mContext) {
        this.mContext = mContext;
        this.mApp = (PhoneApplication) mContext.getApplicationContext();
    }

    public static HBSimUtils getIntense(Context mContext) {
        if (instance == null) {
            instance = new HBSimUtils(mContext);
        }
        return instance;
    }


    public void getSimUtils(HttpResultListener.HttpSimInfoListener listener) {
        String iccid = "";
        // Only ICCIDs longer than 10 characters are sent, trimmed to at most 20, so a 22-character
        // ICCID becomes 20. Otherwise no request is made and listener is never called.
        if (!TextUtils.isEmpty(mApp.mUserInfo.device_iccid) && mApp.mUserInfo.device_iccid.length() > 10) {
            iccid = mApp.mUserInfo.device_iccid.substring(0, Math.min(20, mApp.mUserInfo.device_iccid.length()));
            HttpManage.getInstance(mApp).get_sim_info("YOUR_SIM_API_KEY", iccid, listener);
        }
    }


    private HttpResultListener.HttpSimInfoListener mHttpSimInfoListener = new HttpResultListener.HttpSimInfoListener() {

        @Override
        public void success_url(String url) {

        }

        @Override
        public void success_Siminfo(HashMap<String, Object> htmlObject) {
            // Both dates must be non-empty dash-separated strings with at least two fields. Only
            // invDate's first two fields are parsed as year and month and logged beside the year
            // and month of TimeUtil's current date string.
            String expire_start = (String) htmlObject.get("aDate");
            String expire_end = (String) htmlObject.get("invDate");
            // Non-numeric fields or an unexpected current-date format throw here and are logged.
            try {
                if (!TextUtils.isEmpty(expire_start) && !TextUtils.isEmpty(expire_end)) {
                    String[] month_start = expire_start.split("-");
                    String[] month_end = expire_end.split("-");
                    if (month_start.length >= 2 && month_end.length >= 2) {
                        int m_s = Integer.valueOf(month_end[0]);
                        int s_e = Integer.valueOf(month_end[1]);
                        String mNow = TimeUtil.timeStamp2Date(System.currentTimeMillis());
                        String[] temp = mNow.split("-");//月份
                        int y_n = Integer.valueOf(temp[0]);
                        int m_n = Integer.valueOf(temp[1]);
                        LogUtils.i("xhd", "---get IsChongzhiDate-------" + m_s + "," + s_e + "   " + y_n + "," + m_n);

                    }
                }

            } catch (Exception e) {
                LogUtils.e("xhd", "---get IsChongzhiDate---erorr-----" + e.getMessage());
            }

        }

        @Override
        public void success(ArrayList<HashMap<String, Object>> listFullCity) {

        }

        @Override
        public void fail(String mess) {

        }
    };





}
