/*
 * Holds app-wide state for the whole process. On creation it restores preferences, gets the
 * database and BLE helper singletons, and can switch logging to a file; screens then read and
 * write its public fields and call its helpers. Most device decisions combine two sources: the
 * device string stored under "sp_t_version" in SpHelper, parsed by prefix or character position,
 * and the bytes BleCTools keeps in read_BleEBA2_date and read_BleEBA3_date. Login and binding
 * state is loaded lazily from DBManager into the shared UserInfo by userIsLogin and isBinding, and
 * helpers that read btSn or device_type only give meaningful answers after those have run.
 */
package com.jaltato.hbcar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioRecord;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.jaltato.hbcar.bean.CyclingStatisticsBean;
import com.jaltato.hbcar.bean.ItineraryDetailData;
import com.jaltato.hbcar.bean.ShopInfo;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.common.UserInfo;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.http.HttpLink;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.log.SystemCrashLog;
import com.jaltato.hbcar.utils.BLEFileTools;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.hbcar.utils.SpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class PhoneApplication extends Application {
    private static final String TAG = "PhoneApplication";
    public static final int MAIN_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    public static final int NAVI_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 2;
    public static final int WINDOW_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 3;
    public static final int RECORD_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 4;
    public static final int BLUETOOTH_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 5;
    public static boolean IsTestUser = false;
    public static final String TAG_navi = "navi";
    public static final boolean IsAndroid12 = true;//是否是android12
    public static final boolean hb_permiss_mode = false;
    private AudioRecord mAudioRecord;
    public static final int BLUETOOTH_ACtivity_REQUEST_OOPEN = 161;
    public static final boolean Is_User_support =true;//用户权限是否开启

    public BLEFileTools mBLEFileTools;

    @Override
    public void onCreate() {
        // SystemCrashLog is set up before anything else, so it is already in place while the rest
        // of onCreate runs.
        super.onCreate();
        SystemCrashLog.init(this);
        mSpHelper = new SpHelper(this);
        // The privacy consent is passed to AMap again only when the stored flag equals 1; with the
        // default 0, no consent is set at startup.
        if (mSpHelper.getIntParameter("sp_user_firast_protatol", 0) == 1) {
            agreeMapPrivacy(this);
        }
        mBleCTools = BleCTools.getIntence(this);
        mManager = DBManager.getIntence(this);
        mUserInfo = new UserInfo();
        mDetailData = new ItineraryDetailData();
        cyclingStatistics = new CyclingStatisticsBean();

        // The battery type index defaults to 0 and is stored on BleCTools, where getVotageNumber
        // uses it to pick its voltage table.
        mBleCTools.beterry_number = mSpHelper.getIntParameter("sp_beterry_type", 0);

        mBleCTools.BT_voice_loack_switch = mSpHelper.getIntParameter("sp_jingyingshefang_switch", 1);
        // File logging is one-shot. A stored 1 turns it on for this launch and is immediately
        // reset to 0, so the next start logs normally unless the flag is set again; the default -1
        // also means off.
        boolean IsLog = mSpHelper.getIntParameter("hebu_app_log", -1) == 1;
        if (IsLog) {
            LogUtils.initFileLog(this);//用文件显示log
            mSpHelper.setParameter("hebu_app_log", 0);
        }
    }


    /**
     * The AMap SDK (maps, search, location) refuses every call until the user's privacy consent is
     * passed to it.
     */
    public static void agreeMapPrivacy(Context context) {
        // Each of the three AMap modules gets both the shown flag and the agreed flag, and none of
        // them is skipped.
        com.amap.api.maps.MapsInitializer.updatePrivacyShow(context, true, true);
        com.amap.api.maps.MapsInitializer.updatePrivacyAgree(context, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyShow(context, true, true);
        com.amap.api.services.core.ServiceSettings.updatePrivacyAgree(context, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyShow(context, true, true);
        com.amap.api.location.AMapLocationClient.updatePrivacyAgree(context, true);
    }

    @Override
    public Resources getResources() {
        // Forcing fontScale back to 1 makes text sizes ignore the system font-size setting. The
        // Resources are updated only when the scale differs, so later calls find it already at 1
        // and skip the update.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1) {
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    private DBManager mManager;
    private SpHelper mSpHelper;
    public UserInfo mUserInfo;

    private BleCTools mBleCTools;
    public ItineraryDetailData mDetailData = null;
    public CyclingStatisticsBean cyclingStatistics = null;
    public boolean IsYiBiaoShow = false;//仪表是否显示

    public boolean IsSendBleFlie = false;//是否在发送文件
    public boolean isGetNetTime = false;

    public ArrayList<ShopInfo> shopdata_top = new ArrayList<>();
    public ArrayList<ShopInfo> shopdata_peijian = new ArrayList<>();
    public ArrayList<ShopInfo> shopdata_car = new ArrayList<>();
    public ArrayList<ShopInfo> shopdata_adv = new ArrayList<>();
    public ArrayList<ShopInfo> shopdata_carType = new ArrayList<>();

    public int chongzhi_number = 0;//点击车上设备恢复出厂设置次数用
    public int card_jsonversion = 0;
    public int card_autoFlame = 1;
    public int card_warnType = 1;
    public int card_carFindType = 1;
    public int card_carKeyStarType = 0;
    public int card_carBarrellock = 0;
    public int card_startType = 1;
    public int card_carbtConnect = 0;

    public int card_carspeedWarnSwitch = 1;
    public int BT_system_reset = 1;

    public int yb_card_autoFlame = 0;
    public int yb_card_warnType = 1;
    public int yb_card_carFindType = 0;
    public int yb_card_carKeyStarType = 0;
    public int yb_card_startType = 0;
    public int yb_card_carbtConnect = 0;
    public int yb_card_DCFState = 0;
    public int device_web_lock_switch = 0;
    public int yb_card_Isheardcat1 = 0;
    public int yb_card_carbtConnectState = 0;
    public int yb_card_carspeedWarnSwitch = 1;
    public int yb_card_cartimeSwitch = 1;
    public int yb_card_carnaviSwitch = 1;
    public int yb_card_cardaymodeSwitch = 1;


    public int yb_card_oneKeyState = 0;//一键启动
    public int yb_card_carSpk_box = 0;//喇叭开关
    public int yb_card_beenp = 0;
    public int yb_card_car_hid_swit = 0;//EMHID

    public int zk_card_sos_swit = 0;
    public int zk_card_zuodian_swit = 0;


    public boolean IsbindBox = false;

    public boolean iswuganViewHini = false;//是否打开了 不隐藏仪表
    public int yb_isSouupot_display = 0;//是否显示了 下发升级选择
    public int HB_Device_Mode = 0;

    public boolean Is_User_bind = false;
    public double query_gpsData_Lat = 0;
    public double query_gpsData_Lont = 0;
    public String query_addressName = null;
    public boolean IsshowBtHinidialog = false;

    public int isBinding_number = 0;

    public DBManager getDBManager() {
        return mManager;
    }

    public SpHelper getSpHelper() {
        return mSpHelper;
    }

    /**
     * These five methods return fixed values (false or 0), whatever their input.
     */
    public boolean IsDisPaly() {
        return false;
    }

    public boolean IsOnelyBle() {
        return false;
    }

    public boolean IsOnelyNavi() {
        return false;
    }

    public int getTCPServer() {
        return 0;
    }

    public boolean hasTerminal(String ied) {
        return false;
    }

    /**
     * Filled lazily by GetVersionISBT from the "sp_t_version" preference on the first call that
     * finds it null or empty.
     */
    String my_app_version = null;

    /**
     * Reads bit Bit of byte cnum in the EBA2 buffer through getBit. There is no bounds check, so a
     * bad cnum throws ArrayIndexOutOfBoundsException. The sign extension of the byte does not
     * affect bits 0 to 7; for example, byte 0x12 with Bit 4 gives 1.
     */
    public int getYiBiaoDeviceMsg(int cnum, int Bit) {
        return getBit(mBleCTools.read_BleEBA2_date[cnum], Bit);
    }

    /**
     * Same bit read as getYiBiaoDeviceMsg, but on the EBA3 buffer.
     */
    public int getEBA3Msg(int cnum, int Bit) {
        return getBit(mBleCTools.read_BleEBA3_date[cnum], Bit);
    }

    /**
     * Validates the index, a bit position of 0 to 7 and a value of 0 or 1. On bad input it only
     * logs and leaves the buffer unchanged. For example, byte 0x00 with Bit 3 and value 1 becomes
     * 0x08, and value 0 turns it back to 0x00. ~(1<<3) cast to byte is 0xF7, and the compound &=
     * narrows the result back to byte.
     */
    public void setEBA3Msg(int cnum, int Bit, int bietvessd) {
        if (cnum < 0 || cnum >= mBleCTools.read_BleEBA3_date.length) {
            LogUtils.e("xhd", "Bit00 越界");
            return;
        }

        if (Bit < 0 || Bit > 7) {
            LogUtils.e("xhd", "Bit11 越界");
            return;
        }

        if (bietvessd != 0 && bietvessd != 1) {
            LogUtils.e("xhd", "Bit11 错误");
            return;
        }

        if (bietvessd == 1) {
            // 设置第bit位为1
            mBleCTools.read_BleEBA3_date[cnum] |= (byte) (1 << Bit);
        } else {
            // 设置第bit位为0
            mBleCTools.read_BleEBA3_date[cnum] &= (byte) ~(1 << Bit);
        }

    }

    /**
     * Same validation and set/clear logic as setEBA3Msg, but on any caller-supplied array, which
     * is changed in place; a null array throws at the length check.
     */
    public void setCustomBit(byte[] targetArray, int cnum, int Bit, int bietvessd) {
        if (cnum < 0 || cnum >= targetArray.length) {
            LogUtils.e("xhd", "Bit00 越界");
            return;
        }

        if (Bit < 0 || Bit > 7) {
            LogUtils.e("xhd", "Bit11 越界");
            return;
        }

        if (bietvessd != 0 && bietvessd != 1) {
            LogUtils.e("xhd", "Bit11 错误");
            return;
        }

        if (bietvessd == 1) {
            // 设置第bit位为1
            targetArray[cnum] |= (byte) (1 << Bit);
        } else {
            // 设置第bit位为0
            targetArray[cnum] &= (byte) ~(1 << Bit);
        }
    }

    /**
     * Returns false only for the eight listed model prefixes. Each prefix test re-reads the stored
     * device string, and the default "default" yields true.
     */
    public boolean isSupportOneKey() {
        return !(GetDevices().startsWith("A1-002") || GetDevices().startsWith("A2-002") || GetDevices().startsWith("A2-005") || GetDevices().startsWith("A5-001") || GetDevices().startsWith("A8-001") || GetDevices().startsWith("HB-513") || GetDevices().startsWith("B2-001") || GetDevices().startsWith("AA-001"));
    }

    // 逆地理编码查询，结果通过listener异步返回
    public String qureyLocationNameAsyn(Context context, double lat, double lon, GeocodeSearch.OnGeocodeSearchListener listener) {
        // The reverse lookup uses a radius of 500 with GPS coordinates. The returned string is
        // always the literal "null", so the address reaches the caller only through the listener;
        // with a null listener, the result is not delivered anywhere here. Exceptions while
        // building the search are logged and swallowed.
        String addressName = "null";
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lon), 500.0F, "gps");
        try {
            GeocodeSearch geocodeSearch = new GeocodeSearch(context);
            if (listener != null) {
                geocodeSearch.setOnGeocodeSearchListener(listener);
            }
            geocodeSearch.getFromLocationAsyn(query);
        } catch (Exception e) {
            LogUtils.e("xhd", "--qureyLocation-erorr---" + e.getMessage());
        }
        return addressName;
    }

    /**
     * Refreshes card_carKeyStarType from bit 0 of EBA2 byte 10 and card_carBarrellock from bit 4
     * of byte 11. It keeps the lock state persisted under the btSn key, syncs device_type from
     * byte 0, and returns 0 in every case.
     */
    public int updateYiBiaoDeviceMsg() {
        card_carKeyStarType = getYiBiaoDeviceMsg(10, 0);
        card_carBarrellock = getYiBiaoDeviceMsg(11, 4);
        int saveBarrellock;
        // Only a btSn of at least 10 characters is used to look up the saved lock state; otherwise
        // the saved state counts as 0.
        if (!TextUtils.isEmpty(mUserInfo.btSn) && mUserInfo.btSn.length() >= 10) {
            saveBarrellock = getSpHelper().getIntParameter(mUserInfo.btSn, 0);
        } else {
            saveBarrellock = 0;
        }
        //车锁状态变化时才保存
        if (card_carBarrellock == 1) {
            // The lock state is written only on a change: live 1 with saved 0 stores 1, and live 0
            // with saved 1 stores 0. Matching states cause no preference write.
            if (saveBarrellock == 0) {
                getSpHelper().setParameter(mUserInfo.btSn, card_carBarrellock);
            }
        } else if (saveBarrellock == 1) {
            getSpHelper().setParameter(mUserInfo.btSn, card_carBarrellock);
        }
        // Masking with 0xff reads byte 0 as unsigned 0 to 255 (a byte of -10, 0xF6, becomes 246)
        // before comparing it with device_type. On a mismatch, memory is updated, and for a bound
        // user the database row gets the new type string.
        if ((mBleCTools.read_BleEBA2_date[0] & 0xff) != mUserInfo.device_type) {
            mUserInfo.device_type = mBleCTools.read_BleEBA2_date[0] & 0xff;
            if (mUserInfo.isBind) {
                DBManager.getIntence(this).UpdateUser(mUserInfo.userName, mUserInfo.loginId, null, null, null, null, false, 0, mUserInfo.btSn, 10000, null, null, null, String.valueOf(mUserInfo.device_type), null, null, -1);
            }
        }
        return 0;
    }


    /**
     * Works for any x, but callers pass bits 0 to 7 of a byte, so the result is 0 or 1. For
     * example, value 10 (0b1010) gives 1 for x=1 ((10&2)>>1) and 0 for x=2.
     */
    public int getBit(int value, int x) {
        // 左移1到x位，再与value进行与操作
        int bit = (value & (1 << x)) >> x;
        return bit;
    }


    public boolean IsNeedBind(String virId) {
        // True only for these two server message strings; the first is matched exactly, the second
        // ignoring case. A null virId throws a NullPointerException.
        if (virId.equals("设备串号不存在")) {
            return true;
        }

        if (virId.equalsIgnoreCase("设备号或者分享码不存在")) {
            return true;
        }

        return false;
    }

    public boolean IsLocationBind() {
        // Auto-added devices (HID, or type 1 from GetVersionNewstype) and an empty device string
        // are never bound locally. Otherwise the result needs SJ-760 or type 0 or 2, and a model
        // that is not 4G.
        if (IsAutoADDNetDevice()) {
            //只要是自动添加 设备
            return false;
        }
        String De_vice = GetDevices();
        if (TextUtils.isEmpty(De_vice)) {
            return false;
        }

        boolean IsLimeSJ760 = De_vice.startsWith("SJ-760");
        // GetVersionNewstype can read or update the database, and it is called up to twice here.
        boolean IsSendDD = !IsLimeSJ760 && GetVersionNewstype() == 0;
        boolean IsZk = !IsLimeSJ760 && !IsSendDD && GetVersionNewstype() == 2;//设备是中控
        return (IsLimeSJ760 || IsSendDD || IsZk) && !GetVersionIS4G();
    }

    public BleCTools getBleCTools() {
        return mBleCTools;
    }

    public boolean IsBTScan(Context context) {
        // From Android 12 (API 31), scanning needs all three runtime Bluetooth permissions;
        // earlier versions have no such runtime permissions, so this returns true there.
        // IsBtLocation instead checks location on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Android 12+
            return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        } else {//Android 12以下
            return true;
        }
    }

    public boolean userIsLogin() {
        // Fast path: the in-memory flag. Otherwise the logged-in row is restored from the
        // database; a missing row or an empty login_id gives false.
        if (mUserInfo.isLogin) {
            return true;
        } else {
            HashMap<String, String> loginUser = mManager.GetIsLoginUser();
            if (loginUser == null) {
                return false;
            }
            mUserInfo.loginId = loginUser.get("login_id");
            if (TextUtils.isEmpty(mUserInfo.loginId)) {
                return false;
            }
            mUserInfo.token = loginUser.get("token");
            mUserInfo.userName = loginUser.get("user_name");
            mUserInfo.password = loginUser.get("user_password");
            // A missing "time" throws from requireNonNull, and a non-numeric one throws from
            // parseLong. In both cases loginId and token are already set, but isLogin stays false.
            mUserInfo.loginTime = Long.parseLong(Objects.requireNonNull(loginUser.get("time")));
            mUserInfo.isLogin = true;
            // Pushes the restored token into HttpLink's headers so later requests carry it.
            HttpLink.getInstance(this).setHeaders(mUserInfo.token, 0);
            return true;
        }
    }


    public String getUserId_2() {
        return mUserInfo.loginId;
    }


    public boolean isBinding(String loginId) {
        // Once isBind is set, it returns at once without recounting isBinding_number.
        if (mUserInfo.isBind) {
            return true;
        }
        // Counts the rows with a non-empty device number, remembers the first such row as a
        // fallback, and takes the first row whose device_selector is 1. For example, rows ["", A
        // sel 0, B sel 1] give a count of 2, a fallback of A at index 1, and the choice B. A
        // non-numeric selector throws NumberFormatException.
        isBinding_number = 0;
        ArrayList<HashMap<String, String>> hashList = DBManager.getIntence(this).QueryDBValue("user_message", "login_id", loginId, "bind_device_number", null);
        LogUtils.i(TAG, "hashList = " + hashList.size() + ",loginId = " + loginId);
        String btSnCurendata = null;
        int CurendatabtSn_number = 0;
        String btSn = null;
        for (int i = 0; i < hashList.size(); i++) {
            btSn = hashList.get(i).get("bind_device_number");
            String my_selector = hashList.get(i).get("device_selector");

            LogUtils.i(TAG, "my_device = " + btSn + ",my_selector = " + my_selector);

            if (!TextUtils.isEmpty(btSn)) {
                isBinding_number++;
            }
            if (TextUtils.isEmpty(btSnCurendata) && !TextUtils.isEmpty(btSn)) {
                btSnCurendata = btSn;
                CurendatabtSn_number = i;
            }
            if (!TextUtils.isEmpty(btSn) && !TextUtils.isEmpty(my_selector) && Integer.valueOf(my_selector) == 1) {
                mUserInfo.isBind = true;
                mUserInfo.btSn = btSn;
                mUserInfo.imei = hashList.get(i).get("bt_imei");
                mUserInfo.mac = hashList.get(i).get("bt_mac");
                mUserInfo.binduserType = 0;
                mUserInfo.device_nike = hashList.get(i).get("device_nike");
                mUserInfo.device_car_sn = hashList.get(i).get("car_sn");
                if (!TextUtils.isEmpty(hashList.get(i).get("device_type"))) {
                    mUserInfo.device_type = Integer.valueOf(hashList.get(i).get("device_type"));
                } else {
                    // An empty device_type falls back to isbindDefdevice_type.
                    mUserInfo.device_type = mUserInfo.isbindDefdevice_type;
                }
                mUserInfo.device_version = hashList.get(i).get("device_version");
                String isBinding_device_type = hashList.get(i).get("device_type");
                if (!TextUtils.isEmpty(isBinding_device_type)) {
                    mUserInfo.device_type = Integer.valueOf(isBinding_device_type);
                }
                mUserInfo.device_imei = hashList.get(i).get("device_imei");
                mUserInfo.device_iccid = hashList.get(i).get("device_iccid");
                mUserInfo.carxh_name = hashList.get(i).get("car_type_name");
                break;
            }
        }
        //没有选中的设备时，改用第一个有设备号的记录
        if (!mUserInfo.isBind) {
            // After the loop, btSn still holds the last row's value even when no row was selected,
            // so it is cleared for the fallback check below.
            btSn = null;
        }
        if (TextUtils.isEmpty(btSn)) {
            if (!TextUtils.isEmpty(btSnCurendata)) {
                mUserInfo.isBind = true;
                mUserInfo.btSn = btSnCurendata;
                mUserInfo.imei = hashList.get(CurendatabtSn_number).get("bt_imei");
                mUserInfo.mac = hashList.get(CurendatabtSn_number).get("bt_mac");
                mUserInfo.binduserType = 0;
                mUserInfo.device_nike = hashList.get(CurendatabtSn_number).get("device_nike");
                mUserInfo.device_car_sn = hashList.get(CurendatabtSn_number).get("car_sn");

                mUserInfo.device_version = hashList.get(CurendatabtSn_number).get("device_version");
                if (!TextUtils.isEmpty(hashList.get(CurendatabtSn_number).get("device_type"))) {
                    mUserInfo.device_type = Integer.valueOf(hashList.get(CurendatabtSn_number).get("device_type"));
                } else {
                    mUserInfo.device_type = mUserInfo.isbindDefdevice_type;
                }

                String btSn_choose_type = hashList.get(CurendatabtSn_number).get("device_type");
                if (!TextUtils.isEmpty(btSn_choose_type)) {
                    mUserInfo.device_type = Integer.valueOf(btSn_choose_type);
                }
                mUserInfo.device_imei = hashList.get(CurendatabtSn_number).get("device_imei");
                mUserInfo.device_iccid = hashList.get(CurendatabtSn_number).get("device_iccid");
                mUserInfo.carxh_name = hashList.get(CurendatabtSn_number).get("car_type_name");
                btSn = btSnCurendata;
            }
        }
        LogUtils.i(TAG, "isBinding:" + "device_type = " + mUserInfo.device_type + ",device_car_sn = " + mUserInfo.device_car_sn + ",nike:" + mUserInfo.device_nike);
        // No row had a device number, so the user counts as unbound.
        if (TextUtils.isEmpty(btSn)) {
            mUserInfo.isBind = false;
            return false;
        }
        //存上次用户设备版本
        String version = mUserInfo.device_version;
        // Stores the version under "sp_t_version", which GetDevices and every model parser read,
        // so binding decides later model checks.
        if (!TextUtils.isEmpty(version)) {
            getSpHelper().setParameter("sp_t_version", version);
        }
        return mUserInfo.isBind;
    }


    private void initAudioRecord() {

    }


    public void startRecord() {
        // Without RECORD_AUDIO permission it returns silently; recording starts only from the
        // stopped state.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        initAudioRecord();
        if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
            mAudioRecord.startRecording();
        }
    }

    public void stopRecord() {
        // It stops only while recording, then releases and nulls the recorder, so calling it twice
        // is harmless.
        if (mAudioRecord != null) {
            if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * Builds "EM-BT2-" plus part of the connected device name. An 8-character name gives its first
     * 4 characters ("ABCD1234" gives "EM-BT2-ABCD"); a longer name gives characters 8 to length-4
     * ("XXXXXXXX1234WXYZ" gives "EM-BT2-1234"). With no device it uses btSn from index 8. Any
     * exception, such as a name of 9 to 11 characters, leaves the default "EM-BT".
     */
    public String GetBtName() {
        String ble_name = "EM-BT";
        try {
            if (mBleCTools.mCureentdevice != null && mBleCTools.mCureentdevice.getName() != null && !TextUtils.isEmpty(mBleCTools.mCureentdevice.getName()) && mBleCTools.mCureentdevice.getName() != null) {
                if (mBleCTools.mCureentdevice.getName().length() == 8) {
                    ble_name = "EM-BT2-" + mBleCTools.mCureentdevice.getName().substring(0, 4);
                } else {
                    ble_name = "EM-BT2-" + mBleCTools.mCureentdevice.getName().substring(8, mBleCTools.mCureentdevice.getName().length() - 4);
                }
            } else {
                if (!TextUtils.isEmpty(mUserInfo.btSn)) {
                    ble_name = "EM-BT2-" + mUserInfo.btSn.substring(8);
                }
            }
        } catch (Exception e) {

        }
        return ble_name;
    }

    /**
     * A connected name of 8 or more characters is used whole. A shorter name, or no device, gives
     * btSn from index 8 plus "-ble". An empty btSn or any exception keeps "xxxx-ble".
     */
    public String GetHIDName() {
        String ble_name = "xxxx-ble";
        try {
            if (mBleCTools.mCureentdevice != null && mBleCTools.mCureentdevice.getName() != null && !TextUtils.isEmpty(mBleCTools.mCureentdevice.getName())) {
                if (mBleCTools.mCureentdevice.getName().length() < 8) {
                    if (!TextUtils.isEmpty(mUserInfo.btSn)) {
                        ble_name = mUserInfo.btSn.substring(8) + "-ble";
                    }
                } else {
                    ble_name = mBleCTools.mCureentdevice.getName();
                }
            } else {
                if (!TextUtils.isEmpty(mUserInfo.btSn)) {
                    ble_name = mUserInfo.btSn.substring(8) + "-ble";
                }
            }
        } catch (Exception e) {

        }
        return ble_name;
    }


    public String GetAutoOtaPath() {
        // The stored path must be longer than 8 characters; the default "0" or an empty value
        // gives null.
        String logopath = mSpHelper.getStringParameter("sp_location_ota_path", "0");
        if (TextUtils.isEmpty(logopath)
                || logopath.length() <= 8) {
            return null;
        } else {
            return logopath;
        }
    }

    /**
     * Caches the device string for IsHIDDevice. It is re-read only while empty or shorter than 8,
     * so later changes to "sp_t_version" are not seen once it is set.
     */
    private String bt_device_vvice = "";
    /**
     * Device type last loaded from the database by GetVersionNewstype; -1 means none loaded yet.
     */
    private int DB_de_type = -1;

    public boolean IsHIDDevice() {
        if (TextUtils.isEmpty(bt_device_vvice)
                || bt_device_vvice.length() < 8) {
            bt_device_vvice = GetDevices();
        }
        // HID when the high nibble of EBA2 byte 9 is 5 (0x5A & 0xf0 = 0x50), when device_type is
        // 30, or when the device string starts with "BT-HID".
        boolean IsHID = (mBleCTools.read_BleEBA2_date[9] & 0xf0) == 0x50 || mUserInfo.device_type == 30 || bt_device_vvice.startsWith("BT-HID");
        return IsHID;
    }

    public boolean IsAutoADDNetDevice() {
        return IsHIDDevice() || GetVersionNewstype() == 1;
    }


    public String GetDevices() {
        // Returns "default" when nothing has been stored; several methods below read the same key
        // directly.
        String de_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        return de_vice;
    }


    public boolean IsSupportYunBoxVersion() {
        //支持就返回true
        String De_vice = GetDevices();
        // The default "default" has only 7 characters, so it fails the length check and gives
        // false.
        if (TextUtils.isEmpty(De_vice)) {
            return false;
        }
        // Character index 7 is the one after the second dash, for example 'Y' in HB-591-Y002.
        if (De_vice.length() < 8 || De_vice.charAt(7) != 'Y') {//HB-591-Y002
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns 0 whatever the stored device string is.
     */
    public int GetVersionUItype() {
        int uitype = 0;
        String De_vice = GetDevices();
        return uitype;
    }

    public String getWebPath() {
        String De_vice = GetDevices();
        // Needs at least 13 characters; it joins the lowercased first two characters and
        // characters 3 to 5 with "_". For example, "HB-516-H001AB" gives "hb_516"; shorter strings
        // give "".
        if (De_vice.length() >= 13) {
            //HB-516-H001
            String interfaceRemote = De_vice.substring(0, 2);//厂商
            String deviceModel = De_vice.substring(3, 6);//型号
            deviceModel = interfaceRemote.toLowerCase() + "_" + deviceModel;
            return deviceModel;
        } else {
            return "";
        }
    }


    /**
     * Maps a voltage to a level from 0 to 5 using the table for the battery type 0 to 5. Each
     * bound is an inclusive upper limit, so type 0 at 45.5 passes 45 and stops at 46, giving 2.
     * Type 2 at 58.0 gives 3. Unknown types give 5.
     */
    public int getVotageNumber(float vitdata) {
        if (mBleCTools.beterry_number == 0) {
            if (vitdata <= 43.5) {
                return 0;
            } else if (vitdata <= 45) {
                return 1;
            } else if (vitdata <= 46) {
                return 2;
            } else if (vitdata <= 47) {
                return 3;
            } else if (vitdata <= 48) {
                return 4;
            } else {
                return 5;
            }
        } else if (mBleCTools.beterry_number == 1) {

            if (vitdata <= 44) {
                return 0;
            } else if (vitdata <= 47) {
                return 1;
            } else if (vitdata <= 48) {
                return 2;
            } else if (vitdata <= 49) {
                return 3;
            } else if (vitdata <= 50.5) {
                return 4;
            } else {
                return 5;
            }

        } else if (mBleCTools.beterry_number == 2) {
            if (vitdata <= 53.5) {
                return 0;
            } else if (vitdata <= 55.5) {
                return 1;
            } else if (vitdata <= 57.5) {
                return 2;
            } else if (vitdata <= 58.5) {
                return 3;
            } else if (vitdata <= 61) {
                return 4;
            } else {
                return 5;
            }

        } else if (mBleCTools.beterry_number == 3) {

            if (vitdata <= 54.5) {
                return 0;
            } else if (vitdata <= 57) {
                return 1;
            } else if (vitdata <= 59.5) {
                return 2;
            } else if (vitdata <= 62) {
                return 3;
            } else if (vitdata <= 65) {
                return 4;
            } else {
                return 5;
            }

        } else if (mBleCTools.beterry_number == 4) {

            if (vitdata <= 64) {
                return 0;
            } else if (vitdata <= 66) {
                return 1;
            } else if (vitdata <= 68) {
                return 2;
            } else if (vitdata <= 70) {
                return 3;
            } else if (vitdata <= 73) {
                return 4;
            } else {
                return 5;
            }

        } else if (mBleCTools.beterry_number == 5) {

            if (vitdata <= 66.5) {
                return 0;
            } else if (vitdata <= 69) {
                return 1;
            } else if (vitdata <= 72) {
                return 2;
            } else if (vitdata <= 74) {
                return 3;
            } else if (vitdata <= 76) {
                return 4;
            } else {
                return 5;
            }
        }

        return 5;
    }

    /**
     * Returns 0, 1 or 2, which the inline comments label phone, Bluetooth and central control.
     */
    public int GetVersionNewstype() {
        if (GetVersionISBT()) {
            return 0;
        }
        //本地设备底盘型号
        int cat_1__type = mBleCTools.read_BleEBA2_date[0] & 0xff;

        // Without a live connection or EBA2 data, a bound user's type comes from the database. It
        // is re-read only when device_type differs from the DB_de_type cache; types 20 to 22 give
        // 1, 30 gives 2, and other types fall through to the 4G check at the end.
        if (!mBleCTools.isBleConnect() || !mBleCTools.read_BleEBA2_date_ok) {//蓝牙未连接 或者没有读取过eba2的数据
            if (mUserInfo.isBind) {//读取上次绑定设备的底盘型号
                if (DB_de_type != mUserInfo.device_type) {
                    String vitDe = (String) mManager.getDBValue("user_message", "login_id", mUserInfo.loginId, "device_type", mUserInfo.btSn);
                    if (!TextUtils.isEmpty(vitDe)) {
                        mUserInfo.device_type = Integer.valueOf(vitDe);//改设备型号
                        DB_de_type = mUserInfo.device_type;
                    }
                }
                if (mUserInfo.device_type == 20 || mUserInfo.device_type == 21 || mUserInfo.device_type == 22) {
                    return 1;//01.蓝牙
                } else if (mUserInfo.device_type == 30) {
                    return 2;//03.中控
                }
            }
        } else {//有连接蓝牙
            //连接了蓝牙走数据库更新 逻辑
            if (mUserInfo.isBind && mUserInfo.device_type != cat_1__type) {

                mUserInfo.device_type = cat_1__type;//改设备型号
                String vitDe = (String) mManager.getDBValue("user_message", "login_id", mUserInfo.loginId, "device_type", mUserInfo.btSn);
                if (TextUtils.isEmpty(vitDe) || (!TextUtils.isEmpty(vitDe) && (Integer.valueOf(vitDe) != mUserInfo.device_type))) {
                    DBManager.getIntence(this).UpdateUser(mUserInfo.userName, mUserInfo.loginId, null, null, null, null, false, 0, mUserInfo.btSn, 10000, null, null, null, String.valueOf(mUserInfo.device_type), null, null, -1);
                }
            }
            // A bound 4G model overrides to 1. For example, byte 0 = 10 with model "HB-521..."
            // gives 1 when bound and 2 when not.
            if (cat_1__type == 0 || cat_1__type == 1) {
                if (GetVersionIS4G() && mUserInfo.isBind) {
                    return 1;//01.蓝牙
                }
                return 0;//01.手机
            } else if (cat_1__type == 10 || cat_1__type == 30) {
                if (GetVersionIS4G() && mUserInfo.isBind) {
                    return 1;//01.蓝牙
                }
                return 2;//03.中控
            } else if (cat_1__type == 20 || cat_1__type == 21 || cat_1__type == 22) {
                return 1;//01.蓝牙
            }
        }
        // Types not matched above reach here and give 1 for a bound 4G model, otherwise 0.
        if (GetVersionIS4G() && mUserInfo.isBind) {
            return 1;//01.蓝牙
        }
        return 0;
    }

    public boolean IsBTota() {
        String De_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        try {
            char isBTota = De_vice.charAt(10);
            if (isBTota == '3') {
                return true;
            }
        } catch (Exception e) {

        }
        return true;
    }

    public boolean IsHouZhuang() {
        // True only when index 10 is '2', as in "HB-516-H002". Strings of 10 or fewer characters,
        // including "default", throw inside the try and give false.
        String De_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        try {
            char isBTota = De_vice.charAt(10);
            if (isBTota == '2') {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }


    public int GetVersionNuber() {
        // Parses the last three characters, so "HB-516-H001" gives 1. For "default", "ult" fails
        // to parse and gives -1, as does any string shorter than 3.
        String De_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        int number_logo = -1;
        try {
            String logonumber = De_vice.substring(De_vice.length() - 3);
            number_logo = Integer.valueOf(logonumber);
        } catch (Exception e) {
            LogUtils.e(TAG, "--GetVersionChar---" + e.getMessage());
        }
        return number_logo;
    }


    public boolean GetVersionIS4G() {
        // True only for the five listed 4G model prefixes.
        String De_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        boolean is4g = false;
        try {
            is4g = De_vice.startsWith("HB-509") || De_vice.startsWith("HB-521") || De_vice.startsWith("HB-522") || De_vice.startsWith("HB-52S") || De_vice.startsWith("HB-53S");
        } catch (Exception e) {
            LogUtils.e(TAG, "--GetVersionIS4G---" + e.getMessage());
        }
        return is4g;
    }


    public boolean GetVersionISBT() {
        try {
            if (my_app_version == null || TextUtils.isEmpty(my_app_version)) {
                my_app_version = mSpHelper.getStringParameter("sp_t_version", "default");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "--GetVersionISBT---" + e.getMessage());
        }
        return false;
    }


    public int GetVersionChar(int type) {
        // Reads the single character at index type as a digit, so "HB-516-H001" with type 3 gives
        // 5. A non-digit or an index out of range gives -1.
        String De_vice = mSpHelper.getStringParameter("sp_t_version", "default");
        int max_number;
        try {
            char isBTota = De_vice.charAt(type);
            String logonumber = "" + isBTota;
            max_number = Integer.valueOf(logonumber);
        } catch (Exception e) {
            max_number = -1;
            LogUtils.e(TAG, "--GetVersionChar---" + e.getMessage());
        }

        return max_number;
    }

    public void clearAllLogo() {
        // Removes the logo directory beside the external cache directory, then resets both
        // logo-related preferences to "default".
        String path = getExternalCacheDir().getParent() + "/" + FTPContants.Logo_dir + "/";
        deleteDir(new File(path));
        mSpHelper.setParameter("sp_update_app_logo", "default");
        mSpHelper.setParameter("sp_json_type", "default");
    }

    // 递归删除目录内的所有文件
    private static boolean deleteDir(File dir) {
        // Depth-first deletion in which a null or missing path counts as success. The first
        // failure returns false at once and leaves the remaining entries in place; a plain file is
        // deleted directly.
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            // 目录此时为空，可以删除
            return dir.delete();
        } else {
            return true;
        }
    }

    public boolean setLogo(String key, ImageView img, Context context) {
        // Sets the image only when FileUtils returns a bitmap for the key. Otherwise the ImageView
        // is left unchanged and false lets the caller show its own default.
        Bitmap bmpDefault = FileUtils.getFileBitMap(key, context);
        if (bmpDefault != null) {
            img.setImageBitmap(bmpDefault);
            return true;
        } else {
            return false;
        }
    }

    public void appUnbind(int type) {
        // Type 0 clears only the sub-user id. Any other type resets the device selection, and
        // because that key is built from the current btSn, this must run before btSn changes.
        if (type == 0) {
            mSpHelper.setParameter("sp_phone_sub_user_id", "null");
        } else {
            mUserInfo.user_sel_device_type = -1;
            mUserInfo.device_type = 0;
            mSpHelper.setParameter("sp_location_carbt_bind", 0);
            mSpHelper.setParameter("user_sel_device_type_" + mUserInfo.btSn, -1);
            mSpHelper.setParameter("sp_hb_cat1_version", "null");
        }
    }

    public void getSaveConfig() {
        // Counterpart of appUnbind: it reads the per-device selection keyed by the current btSn,
        // giving -1 when absent.
        mUserInfo.user_sel_device_type = mSpHelper.getIntParameter("user_sel_device_type_" + mUserInfo.btSn, -1);
    }


    //判断连接是否有权限
    public boolean IsBtLocation(Activity mActivity) {
        // Android 12+ needs all three Bluetooth permissions. Earlier versions instead need both
        // fine and coarse location, which BLE scanning required there; any missing permission
        // gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //Android 12+
            int status = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN);
            int status1 = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADVERTISE);
            int status2 = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT);
            if ((status == PackageManager.PERMISSION_GRANTED) && (status1 == PackageManager.PERMISSION_GRANTED) && (status2 == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        } else {//Android 12以下
            int status = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);//有精确定位权限
            int status1 = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION);//有大概定位权限
            if ((status == PackageManager.PERMISSION_GRANTED) && (status1 == PackageManager.PERMISSION_GRANTED)) {
                return true;
            }
        }
        return false;
    }
}
