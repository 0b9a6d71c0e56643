/*
 * Mutable record of session, account, bound-device, SIM and car display state. All fields are
 * public and are read and written directly, and clear() resets only part of them.
 */
package com.jaltato.hbcar.common;

import com.jaltato.hbcar.bean.GPSData;

import java.util.ArrayList;

public class UserInfo {
    public String token;
    public String userName;
    public String loginId;
    public String password;
    public boolean isLogin;
    public boolean isNetLogin;
    public boolean isBind;//是否有绑定设备
    public String imei;
    public String bindTime;
    public String onLineMsg;
    public String mileage;


    public int binduserType = 0;
    public String car_sim_kayuan = null;
    /**
     * Starts at -1 rather than at the zero default that most other numeric fields here keep.
     */
    public double car_sim_lPFlow = -1;
    public String car_sim_state;
    public long car_sim_date = -1L;
    public int car_sim_opState = -1;
    public int sim_work_state = 1;

    public String device_imei;
    public String device_iccid;
    public String device_version;
    public long device_net_Endtime = -1L;
    public long device_firstoneline_time = -1L;
    public String mac;
    public String auto_ota_path;//云端自动升级路径
    public long fxft_userid_time = 0;
    public long loginTime;

    public int isbindDefdevice_type = 0;//是否是默认的车辆
    public int car_type = 0;
    public int device_type = 0;
    /**
     * Created when the object is built, so it is non-null on a new instance and callers can add to
     * it directly. clear() does not empty it.
     */
    public ArrayList<String> device_mac_temp_list = new ArrayList<String>();
    public int user_sel_device_type = -1;
    public String device_car_sn = null;
    public String device_mac_temp;
    public String device_taocan = null;
    public long GPSData_reshTime = 0L;
    public int CarState = -1;
    public int is_mac_reset = 0;


    public GPSData mGPSData;
    /**
     * Unlike most string fields here, which start null, this one starts with a non-empty default
     * label.
     */
    public String device_nike = "我的爱车";
    public String token_fxft;
    public String btSn;
    public String terminal;
    public String carNumber;
    public String carxh_name = "";
    public String carxh_image_url = null;
    public int carxh_image_id = -1;
    public String toup_wifi_name = null;

    public UserInfo() {
    }

    /**
     * Resets credentials, the login and bind flags, the package string, the login time and the
     * online and mileage text. isNetLogin and the device, SIM, GPS and car fields keep their
     * values, so an instance that has been cleared can still hold data from the previous device.
     */
    public void clear() {
        this.userName = null;
        this.loginId = null;
        this.token = null;
        this.password = null;
        this.isLogin = false;
        this.isBind = false;
        this.binduserType = 0;
        this.device_taocan = null;
        this.loginTime = 0;
        this.onLineMsg = null;
        this.mileage = null;
    }
}
