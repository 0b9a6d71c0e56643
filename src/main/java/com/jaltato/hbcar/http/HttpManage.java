/*
 * Wraps the backend's HTTP endpoints behind a lazily created singleton: login, device binding,
 * positions and tracks, geofences, remote commands, shop items and SIM plans. The request methods
 * build a JSON body or a parameter map and pass it to HttpLink.requestAsyn with a URL, a method
 * code and a server selector. Each reply is parsed as JSON in a callback, mostly by Success or
 * Code plus Message, before the caller's listener is told the result. Many callbacks also update
 * PhoneApplication state, its preference helper and DBManager. Login stores a token on HttpLink,
 * and Code 4 or 5 replies prompt a background re-login with cached credentials.
 */
package com.jaltato.hbcar.http;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.DeviceStatus;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.bean.ItineraryData;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.bean.ShopInfo;
import com.jaltato.hbcar.db.DBInterfaceCallback;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.PassWordUtils;
import com.jaltato.hbcar.utils.TimeTool;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpManage {
    private final static String TAG = "HttpManage";
    /**
     * Gates several debug log calls. Because it is a compile-time constant set to true, those
     * guarded calls run just like the unguarded ones.
     */
    private final static boolean D = true;
    /**
     * The HttpLink fetched once in init. Request methods issue their calls through it, while the
     * login callbacks register tokens through a fresh HttpLink.getInstance call instead.
     */
    private HttpLink mHttpLink;
    Context mContext;
    /**
     * Holds the single instance that getInstance creates. The Context given on that first call is
     * the one every later caller shares, because later Context arguments are ignored once this is
     * set.
     */
    private static HttpManage sHttpManage;
    /**
     * Application context cast to PhoneApplication, so the app's Application class must be a
     * PhoneApplication or construction fails with ClassCastException. Callbacks read and write its
     * mUserInfo, preference helper, BLE tool and shop lists, so changes made here are seen across
     * the app.
     */
    PhoneApplication mApplication;

    /**
     * Private so that instances come only from getInstance. init runs before mApplication is set
     * because it needs nothing but mContext.
     */
    private HttpManage(Context context) {
        mContext = context;
        init();
        mApplication = (PhoneApplication) mContext.getApplicationContext();
    }

    private void init() {
        mHttpLink = HttpLink.getInstance(mContext);
    }

    /**
     * Double-checked locking. The unsynchronized null test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from
     * building two instances. Callbacks below call getInstance(mApplication) to reach this same
     * object.
     */
    public static HttpManage getInstance(Context context) {
        if (sHttpManage == null) {
            synchronized (HttpManage.class) {
                if (sHttpManage == null) {
                    sHttpManage = new HttpManage(context);
                }
            }
        }
        return sHttpManage;
    }

    /**
     * Returns a device identifier chosen by API level: ANDROID_ID from Settings.Secure on API 29
     * and later, the slot-0 device ID on 23 to 28, and the legacy getDeviceId below 23. An
     * exception from the telephony call, such as a SecurityException without phone-state
     * permission, falls back to ANDROID_ID. The result is null when no TelephonyManager is
     * available or the chosen source yields null; getAndriodID is the variant that maps these
     * cases to an empty string.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = null;
        if (tm != null) {
            try {
                if (Build.VERSION.SDK_INT >= 29) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        imei = tm.getDeviceId(0);
                    } else {
                        imei = tm.getDeviceId();
                    }
                }
            } catch (Exception e) {
                // Logged before the fallback runs, so the value shown is whatever was assigned
                // before the throw, normally still null.
                LogUtils.i(TAG, "getIMEI ---> " + imei);
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

        }
        LogUtils.i(TAG, "getIMEI ---> " + imei);
        return imei;
    }

    /**
     * Makes the same level-based choice as getIMEI, but the TelephonyManager null check sits
     * inside the try and the result starts as an empty string. Null and empty results both come
     * back as "", so callers such as loginPassword and bindingDevice can test with
     * TextUtils.isEmpty and call equals without null checks. Example: on API 30 the ANDROID_ID
     * string is returned; on API 26 with the permission denied, getDeviceId(0) throws and
     * ANDROID_ID is used instead.
     */
    public static String getAndriodID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            if (tm != null) {
                if (Build.VERSION.SDK_INT >= 29) {
                    imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } else {
                    if (Build.VERSION.SDK_INT >= 23) {
                        imei = tm.getDeviceId(0);
                    } else {
                        imei = tm.getDeviceId();
                    }
                }
            }
            LogUtils.i("xhd", "getAndriodID ---> " + imei);
        } catch (Exception e) {
            LogUtils.i(TAG, "getAndriodID ---> " + imei);
            // Fallback after any exception from the telephony path. It can itself yield null,
            // which the emptiness check below turns into an empty string.
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (D)
            LogUtils.i(TAG, "getAndriodID ---> " + imei);
        if (!TextUtils.isEmpty(imei))
            return imei;
        else
            return "";
    }


    public void getDeviceInfo() {
    }


    /**
     * Fetches a user's alarm settings from GetAlarmSetting. A reply with Success true and a Result
     * object sends its SettingDtails array to successjson when the array has entries. When the
     * array is absent or empty it calls success() with no data. Success false or a missing Result
     * goes to fail with the server Message, and a reply that is not valid JSON reaches fail
     * through the JSONException handler.
     */
    public void GetnetWarnState(String WxUser, final HttpResultListener.HttpWarnStateListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", WxUser);
            // Media type 0 is selected on HttpLink before the request. Most JSON requests in this
            // class do the same, while the remote-control, settings-file, shop and SIM requests
            // call requestAsyn without it.
            mHttpLink.setMediaType(0);
            // requestAsyn takes the URL, a method code, a body string, a parameter map, a server
            // selector and the callback. JSON calls here use code 1 with a null map, the SIM calls
            // use code 0 with a null body and a map, and the settings-file call uses 3. The
            // selector lines up with setHeaders: loginPassword registers its token under 0 and
            // LogoinPC_fxft under 2.
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxMessageList/GetAlarmSetting", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                LogUtils.i(TAG, "GetnetWarnState  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                // optJSONObject, optString and optBoolean return null, an empty
                                // string or false for absent keys instead of throwing. Only
                                // parsing the raw result string can raise JSONException in this
                                // handler.
                                JSONObject Result = json.optJSONObject("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                // Example: Success true with Result {"SettingDtails":[]} calls
                                // success(). With one entry in the array it calls successjson with
                                // that array.
                                if (success && Result != null) {
                                    JSONArray SettingDtails = Result.optJSONArray("SettingDtails");
                                    if (SettingDtails != null && SettingDtails.length() > 0) {
                                        if (listener != null)
                                            listener.successjson(SettingDtails);
                                    } else {
                                        if (listener != null)
                                            listener.success();
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------GetnetWarnState---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            // Errors while building or issuing the request are only logged. The listener gets no
            // callback in that case.
            LogUtils.e(TAG, "----GetnetWarnState----" + e.getMessage());
        }
    }

    /**
     * Turns one alarm type on or off for a user through AlarmSetting. The outcome rests on the
     * Success flag alone: true calls success(), and false passes the server Message to fail.
     */
    public void SettingnetWarnState(String WxUser, int AlarmType, boolean IsValid, final HttpResultListener.HttpWarnStateListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", WxUser);
            json_obj.putOpt("AlarmType", AlarmType);
            json_obj.putOpt("IsValid", IsValid);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxMessageList/AlarmSetting", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "SettingnetWarnState  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject Result = json.optJSONObject("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                if (success) {
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------SettingnetWarnState---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----GetnetWarnState----" + e.getMessage());
        }
    }

    /**
     * Pages through alarm log entries for one terminal via AlarmlogList, sending TerminalId, Id,
     * Limit and the AlarmType list. This handler differs from GetnetWarnState: a Success of false
     * lands in success(), just like an absent or empty Result array. fail is reached only through
     * a JSON parse error or a transport failure.
     */
    public void GetNetWarnList(String TerminalId, int Id, int Limit, ArrayList AlarmType, boolean IsValid, final HttpResultListener.HttpWarnStateListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("TerminalId", TerminalId);
            json_obj.putOpt("Id", Id);
            json_obj.putOpt("Limit", Limit);
            // JSONArray(Collection) wraps each list element as a JSON value. For example, an
            // ArrayList holding the Integers 1 and 3 becomes [1,3] in the request body.
            JSONArray IDs = new JSONArray(AlarmType);
            json_obj.putOpt("AlarmType", IDs);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/AlarmlogList", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "GetNetWarnList  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONArray Result = json.optJSONArray("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                // Example: a reply of {"Success":false} carries no Result array,
                                // so it reaches success() here rather than fail.
                                if (success && Result != null && Result.length() > 0) {
                                    if (listener != null)
                                        listener.successjson(Result);
                                } else {
                                    if (listener != null)
                                        listener.success();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------GetNetWarnList---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----GetNetWarnList----" + e.getMessage());
        }
    }


    /**
     * Time in milliseconds of the last accepted login attempt, used as a 4-second throttle. It
     * starts at 0 and is reset to 0 after a transport failure or a local exception, so an
     * immediate retry is allowed. A reply that parses, whether it reports success or not, leaves
     * the field set.
     */
    private long statrloginTime = 0;

    /**
     * 密码登录 server 防止卡服务器接口
     *
     * @param username
     * @param password
     */
    public void loginPassword(String username, final String password, int isReset, final HttpResultListener.HttpLoginListener listener) {
        // A call within 4000 ms of the last attempt returns at once with no listener callback, and
        // Math.abs makes a clock set backwards count as recent too. Example: an attempt at 10000
        // ms and another at 12500 ms gives a gap of 2500, under 4000, so the second is dropped. At
        // 14000 ms the gap equals 4000 and the call proceeds. With the field at 0 the gap is the
        // whole epoch time, so the first call goes through.
        if ((Math.abs(System.currentTimeMillis() - statrloginTime)) < 4000)
            return;
        statrloginTime = System.currentTimeMillis();
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", username);
            json_obj.putOpt("Password", password);
            json_obj.putOpt("ApplicationId", 19);
            json_obj.putOpt("Register", isReset);
            // AppId comes from the stored sp_jg_registerid preference. When that is empty the
            // Android ID is tried, then username plus IMEI, then the bare username, and the result
            // is stored so later logins send the same value. Because getAndriodID maps null to "",
            // the IMEI step runs only when no Android ID is available, and a null IMEI leaves just
            // the username. A stored "-1", as written by unBindingDevice, is not empty and is sent
            // as is.
            String appid = mApplication.getSpHelper().getStringParameter("sp_jg_registerid", null);
            if (TextUtils.isEmpty(appid)) {
                appid = getAndriodID(mContext);
                if (TextUtils.isEmpty(appid)) {
                    String imei = getIMEI(mContext);
                    if (TextUtils.isEmpty(imei))
                        appid = username;
                    else
                        appid = username + imei;
                }
                mApplication.getSpHelper().setParameter("sp_jg_registerid", appid);
            }
            LogUtils.i(TAG, "-----loginPassword-----appid = " + appid);
            json_obj.putOpt("AppId", appid);
            json_obj.putOpt("PhoneType", 1);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/AppUserApi/Login", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "loginPassword  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject re = json.optJSONObject("Result");
                                String str = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                // A successful login needs both Success true and a Result object.
                                // Anything else reports the server Message through fail, and the
                                // throttle stays set.
                                if (success && re != null) {
                                    // optString yields "" for a missing Token or Id, and that
                                    // empty value is then stored just like a real one.
                                    String token = re.optString("Token");
                                    String loginid = re.optString("Id");
                                    // Registers the token under selector 0, the same selector that
                                    // most requests in this class pass to requestAsyn.
                                    HttpLink.getInstance(mContext).setHeaders(token, 0);
                                    // The cached credentials written here are what the Code 4/5
                                    // handlers reuse to log in again. Those handlers are in
                                    // bindingDevice, queryCarLastPosition, searchDevice,
                                    // searchDeviceBindUser and shop_getShopType.
                                    mApplication.mUserInfo.token = token;
                                    mApplication.mUserInfo.isLogin = true;
                                    mApplication.mUserInfo.loginId = loginid;
                                    mApplication.mUserInfo.userName = username;
                                    mApplication.mUserInfo.password = password;
                                    mApplication.mUserInfo.isNetLogin = true;
                                    mApplication.mUserInfo.loginTime = System.currentTimeMillis();
                                    // The token is persisted in two places: in the user row and
                                    // under a preference key built by appending the username, so
                                    // each account keeps its own stored token. key_is_login
                                    // records the logged-in state for later launches.
                                    DBManager.getIntence(mContext).UpdateLogIdAndToken(username, loginid, token);
                                    mApplication.getSpHelper().setParameter("key_is_login", true);
                                    mApplication.getSpHelper().setParameter("fxft_token_hebu" + username, token);
                                    // A second login through loginPassword_fxft runs with the same
                                    // credentials and no listener, before the caller is told of
                                    // success.
                                    getInstance(mApplication).loginPassword_fxft(username, password, 1, null);
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (D)
                                    LogUtils.e(TAG, "------loginPassword---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            // A transport failure clears the throttle so the user can retry
                            // immediately.
                            statrloginTime = 0;
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });
        } catch (Exception e) {
            // Failures while building the request also clear the throttle. The listener is not
            // notified here.
            statrloginTime = 0;
            if (D)
                LogUtils.e(TAG, "----loginPassword----" + e.getMessage());
        }
    }

    /**
     * 注册
     *
     * @param username
     * @param password
     */
    public void registerPassword(final String username, final String password,
                                 final HttpResultListener.HttpRegisterListener listener) {
        // Creates an account through AppUserApi/Insert. Once the reply parses, the username and
        // password are written to the local user table through rigsterUserDB, whatever Success
        // says, and that write's outcome is only logged. The listener then gets success() or
        // fail(Message) from the Success flag and must be non-null, since it is called without a
        // check.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", username);
            json_obj.putOpt("Password", password);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/AppUserApi/Insert", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                String str = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                DBManager.getIntence(mContext).rigsterUserDB(username, password, new DBInterfaceCallback.DBCustomBack() {
                                    @Override
                                    public void success() {
                                        LogUtils.i(TAG, "rigsterUserDB success: ");
                                    }

                                    @Override
                                    public void fail(String err) {
                                        LogUtils.e(TAG, "rigsterUserDB fail: ");
                                    }
                                });
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------getQrCode---erorr--" + e.getMessage());
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----registerPassword----" + e.getMessage());
        }
    }

    public void loginChek(String username, String password) {
    }

    public void registerChek(String username, String password) {
    }

    /**
     * Registers a terminal with TerminalApi/Insert under a fixed EnterpriseId. It sends the
     * terminal's ID and type, a camera count of 0, an empty card list and blank owner, vehicle and
     * remark fields. The body is a JSON array holding that one object. The reply is judged by Code
     * rather than Success, and optInt gives 0 for an absent Code, so a reply without that key is
     * reported as success.
     */
    public void deviceTerminalInsert(String terminalId, int type, final HttpResultListener.HttpNetDeviceContorListener listener) {
        JSONArray Bodys = new JSONArray();
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("EnterpriseId", "1008006002");
            json_obj.putOpt("TerminalID", terminalId);
            json_obj.putOpt("TerminalType", type);
            json_obj.putOpt("CameraNum", 0);
            json_obj.putOpt("Imei", "");
            json_obj.putOpt("SimCardSourceName", "");
            json_obj.putOpt("CardList", new JSONArray());
            json_obj.putOpt("VIN", "");  //车架号
            json_obj.putOpt("EngineNumber", "");   //引擎编号
            json_obj.putOpt("VecUserName", "");   //车主
            json_obj.putOpt("VecTel", "");   //车主电话
            json_obj.putOpt("VehicleName", "");   //车牌号
            json_obj.putOpt("VecIdCode", "");  //身份证号码
            json_obj.putOpt("Remark", "");   //备注
            json_obj.putOpt("TerminalName", "");
            json_obj.putOpt("IconType", "");    //图标
            mHttpLink.setMediaType(0);
            Bodys.put(json_obj);
            mHttpLink.requestAsyn("https://www.platform.example/apis/TerminalApi/Insert", 1,
                    Bodys.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                int code = json.optInt("Code");
                                if (code == 0) {
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }

                            } catch (Exception e) {
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----deviceTerminalInsert----" + e.getMessage());
        }
    }

    //车机设置APP上的基本信息
    public void carSetAppTerminalInfo(String TerminalId, String mSim, String iccid, final HttpResultListener.HttpNetDeviceContorListener listener) {
        // Updates a terminal's SIM number through UpdateTerminalSimCard. SimcardNo is included
        // only when mSim is non-empty, so an empty value sends TerminalId alone. Code 0, or an
        // absent Code read as 0, counts as success. Any other code reports a fixed prefix joined
        // to mSim rather than the server Message.
        JSONObject json_obj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(mSim))
                json_obj.putOpt("SimcardNo", mSim);
            json_obj.putOpt("TerminalId", TerminalId);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/UpdateTerminalSimCard", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                int code = json.optInt("Code");
                                if (code == 0) {
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail("失败：" + mSim);
                                }

                            } catch (Exception e) {
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----bindingYunBoxDevice----" + e.getMessage());
        }
    }

    /**
     * Binds a terminal to a user through WxUserApi/BindTerminal without touching local state. Code
     * 0 is success. Code -1 with the exact not-found message compared below is reported as
     * successCode(1), so callers can tell an unknown terminal or share code apart from other
     * errors. Every other reply goes to fail with the server Message.
     */
    public void bindingYunBoxDevice(int wxUser, String TerminalId, final HttpResultListener.HttpNetDeviceContorListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("TerminalId", TerminalId);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxUserApi/BindTerminal", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                int code = json.optInt("Code");
                                if (code == 0) {
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (code == -1 && !TextUtils.isEmpty(str)
                                            && str.equalsIgnoreCase("设备号或者分享码不存在")) {
                                        if (listener != null)
                                            listener.successCode(1);
                                    } else if (listener != null)
                                        listener.fail(str);

                                }
                            } catch (Exception e) {
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----bindingYunBoxDevice----" + e.getMessage());
        }
    }

    //分享骑士码发送信息
    public void ShareDeviceToUserName(String UserName, String TerminalId, final HttpResultListener.HttpNetConfigListener listener) {
        // Shares a terminal with another account by user name through NodeShareApi/ShareUserName.
        // Code is read with getInt, so a reply without it throws and reaches fail through the
        // JSONException handler, instead of counting as success as optInt would make it. Code 0
        // calls success(0). This method also notifies the listener when building the request
        // fails, which most methods here do not do.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", UserName);
            json_obj.putOpt("TerminalId", TerminalId);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/NodeShareApi/ShareUserName", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                int code = json.getInt("Code");
                                String str = json.optString("Message");
                                if (code == 0) {
                                    if (listener != null)
                                        listener.success(0);
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    /////////////绑定操作//////////////
    public void bindingDevice(int wxUser, String terminalId, String terminalName, final HttpResultListener.HttpBindingDeviceListener listener) {
        // Binds the current phone user to a terminal and mirrors the binding locally. TerminalName
        // is picked from the app's version type: 1 gives the -4G name, 2 the -BT name, and
        // anything else the plain name. The reply is checked first for a Code 4/5 re-login, then
        // for Success, and then for specific server messages that still count as a bind.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("TerminalId", terminalId);
            if (mApplication.GetVersionNewstype() == 1) {
                json_obj.putOpt("TerminalName", "电动车-4G");
            } else if (mApplication.GetVersionNewstype() == 2) {
                json_obj.putOpt("TerminalName", "电动车-BT");
            } else {
                json_obj.putOpt("TerminalName", "电动车");
            }

            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxUserApi/BindTerminal", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                int code = json.optInt("Code");
                                // Code 5 or 4 starts a background login with the cached
                                // credentials and no listener, and tells the caller to retry with
                                // a fixed message; the bind is not resent automatically. If the
                                // credentials are empty or the login falls inside its 4-second
                                // throttle, no login happens, but the retry message is still sent.
                                if (code == 5 || code == 4) {
                                    if (!TextUtils.isEmpty(mApplication.mUserInfo.userName) && !TextUtils.isEmpty(mApplication.mUserInfo.password)) {
                                        getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, null);
                                    }
                                    if (listener != null)
                                        listener.fail("再试一次");
                                    return;
                                }
                                // On success the terminal becomes btSn, and mac is filled from the
                                // BLE tool's address only when it is empty. isBind is set and a
                                // user row is stored before the listener runs, and the bind state
                                // is sent over BLE afterwards.
                                if (success) {
                                    mApplication.mUserInfo.btSn = terminalId;
                                    if (TextUtils.isEmpty(mApplication.mUserInfo.mac))
                                        mApplication.mUserInfo.mac = mApplication.getBleCTools().BT_adrees;
                                    mApplication.mUserInfo.isBind = true;
                                    DBManager.getIntence(mContext).rigsteraddUserDB(mApplication.mUserInfo.userName, String.valueOf(wxUser), terminalId,
                                            mApplication.mUserInfo.imei, mApplication.mUserInfo.mac, mApplication.mUserInfo.terminal, false, 0, null, -1, 1);
                                    listener.success();
                                    mApplication.getBleCTools().sendBindSate(mApplication.mUserInfo.userName, 1);
                                    // Resyncs the push id. The stored sp_jg_registerid, defaulting
                                    // to "-1", is compared with the Android ID. When they differ
                                    // and the Android ID is non-empty, the Android ID is stored
                                    // and, for a logged-in user, loginPassword runs again so the
                                    // server receives it as AppId. A failed login puts "-1" back
                                    // so the next bind tries again. Example: after unBindingDevice
                                    // stored "-1", an Android ID "abc" differs, so "abc" is stored
                                    // and sent.
                                    String jpushid = mApplication.getSpHelper().getStringParameter("sp_jg_registerid", "-1");
                                    if (!TextUtils.isEmpty(HttpManage.getAndriodID(mApplication)) && !jpushid.equals(HttpManage.getAndriodID(mApplication))) {
                                        mApplication.getSpHelper().setParameter("sp_jg_registerid", HttpManage.getAndriodID(mApplication));
                                        if (mApplication.userIsLogin())
                                            getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, new HttpResultListener.HttpLoginListener() {
                                                @Override
                                                public void success() {

                                                }

                                                @Override
                                                public void fail(String errorMess) {
                                                    mApplication.getSpHelper().setParameter("sp_jg_registerid", "-1");
                                                }
                                            });
                                    }
                                } else {
                                    // The already-exists message counts as a successful bind. It
                                    // makes the same local updates and sends the same BLE notice,
                                    // but skips the push-id resync.
                                    if (str.equals("该设备已存在")) {
                                        mApplication.mUserInfo.btSn = terminalId;
                                        mApplication.mUserInfo.isBind = true;
                                        if (TextUtils.isEmpty(mApplication.mUserInfo.mac))
                                            mApplication.mUserInfo.mac = mApplication.getBleCTools().BT_adrees;
                                        DBManager.getIntence(mContext).rigsteraddUserDB(mApplication.mUserInfo.userName, String.valueOf(wxUser), terminalId,
                                                mApplication.mUserInfo.imei, mApplication.mUserInfo.mac, mApplication.mUserInfo.terminal, false, 0, null, -1, 1);
                                        listener.success();
                                        mApplication.getBleCTools().sendBindSate(mApplication.mUserInfo.userName, 1);
                                    } else if (str.equalsIgnoreCase("不存在该设备号")
                                            || str.equalsIgnoreCase("设备号或者分享码不存在")) {
                                        // The two not-found messages still count as bound when the
                                        // BLE tool's getIsVersionBind returns true. In that case
                                        // local state is updated as for a bind, but no BLE bind
                                        // notice is sent. Otherwise the message goes to fail.
                                        if (mApplication.getBleCTools().getIsVersionBind()) {
                                            mApplication.mUserInfo.btSn = terminalId;
                                            mApplication.mUserInfo.isBind = true;
                                            if (TextUtils.isEmpty(mApplication.mUserInfo.mac))
                                                mApplication.mUserInfo.mac = mApplication.getBleCTools().BT_adrees;
                                            DBManager.getIntence(mContext).rigsteraddUserDB(mApplication.mUserInfo.userName, String.valueOf(wxUser), terminalId,
                                                    mApplication.mUserInfo.imei, mApplication.mUserInfo.mac, mApplication.mUserInfo.terminal, false, 0, null, -1, 1);
                                            listener.success();
                                        } else {
                                            listener.fail(str);
                                        }
                                    } else
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------getQrCode---erorr--" + e.getMessage());
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----bindingDevice----" + e.getMessage());
        }
    }

    /**
     * Repeats the BindTerminal request on server selector 1 with the same body as bindingDevice,
     * only to record a flag. Code 0 or the already-exists message sets the preference fxft_bind_
     * plus the current btSn to 1. The listener is never called, and transport failures and parse
     * errors are ignored. The key uses mUserInfo.btSn as it is when the reply arrives, not the
     * terminalId argument.
     */
    public void bindingDevice_fxft(int wxUser, String terminalId, String terminalName, final HttpResultListener.HttpBindingDeviceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("TerminalId", terminalId);
            if (mApplication.GetVersionNewstype() == 1) {
                json_obj.putOpt("TerminalName", "电动车-4G");
            } else if (mApplication.GetVersionNewstype() == 2) {
                json_obj.putOpt("TerminalName", "电动车-BT");
            } else {
                json_obj.putOpt("TerminalName", "电动车");
            }

            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxUserApi/BindTerminal", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                String str = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                int code = json.optInt("Code");
                                if (code == 0) {
                                    mApplication.getSpHelper().setParameter("fxft_bind_" + mApplication.mUserInfo.btSn, 1);
                                } else if (!TextUtils.isEmpty(str) && str.equals("该设备已存在")) {
                                    mApplication.getSpHelper().setParameter("fxft_bind_" + mApplication.mUserInfo.btSn, 1);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------bindingDevice_fxft---erorr--" + e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----bindingDevice_fxft----" + e.getMessage());
        }
    }

    /**
     * Changes the password through EditPassWord, sending the new and old values, and Success alone
     * decides the result. Only JSONException is caught around the request, so unchecked errors
     * from requestAsyn reach the caller. The listener must be non-null.
     */
    public void modifyPassword(String userName, String password, String oldPassword,

                               final HttpResultListener.HttpModifyPasswordListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", userName);
            json_obj.putOpt("Password", password);
            json_obj.putOpt("OldPassword", oldPassword);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/AppUserApi/EditPassWord", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same password change on selector 1, but judges it by Code 0 instead of Success, so
     * an absent Code also counts as success. A null listener is allowed here.
     */
    public void modifyPassword_fxft(String userName, String password, String oldPassword,

                                    final HttpResultListener.HttpModifyPasswordListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", userName);
            json_obj.putOpt("Password", password);
            json_obj.putOpt("OldPassword", oldPassword);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/AppUserApi/EditPassWord", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                int code = json.optInt("Code");
                                if (code == 0) {
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets a password through ResetPassWord, sending ValiCode where modifyPassword sends
     * OldPassword. Success decides the result, and the listener must be non-null.
     */
    public void RestPassword(String userName, String password, String ValiCode,

                             final HttpResultListener.HttpModifyPasswordListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("UserName", userName);
            json_obj.putOpt("Password", password);
            json_obj.putOpt("ValiCode", ValiCode);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/AppUserApi/ResetPassWord", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks GenSmsValiCode to send a code to the given mobile number. success() only signals that
     * the server accepted the request; no data from the reply is passed on.
     */
    public void getVerifiCode(String mobile, final HttpResultListener.HttpModifyPasswordListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("mobile", mobile);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/ValiCodeApi/GenSmsValiCode", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.fail(e.getMessage());
                            }

                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {

                            listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the latest position for each terminal from IOTService/Last and maps each Result
     * entry to a GPSData. When the current device type is 22 and device_car_sn has exactly 12
     * characters, that value replaces terminals[0] in the caller's own array, so the caller sees
     * the change too. That override runs outside any try, so the array must have at least one
     * element when the condition holds.
     */
    public void queryCarLastPosition(String[] terminals, final HttpResultListener.HttpQueryCarLastPosition listener) {
        LogUtils.i("xhd", "--queryCarLastPosition--- deviceType:" + mApplication.mUserInfo.device_type + ",car_sn:" + mApplication.mUserInfo.device_car_sn);
        if (mApplication.mUserInfo.device_type == 22
                && !TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && mApplication.mUserInfo.device_car_sn.length() == 12) {
            terminals[0] = mApplication.mUserInfo.device_car_sn;
        }
        JSONObject json_obj = new JSONObject();
        JSONArray numsArray = new JSONArray();
        for (String num : terminals) {
            numsArray.put(num);
        }
        try {
            json_obj.put("nums", numsArray);
            // dataType carries a fixed label. queryVehicleTrack sends the same label to ListPage.
            json_obj.put("dataType", "定位数据");
            mHttpLink.setMediaType(0);
            // Selects server 1 when getTCPServer() returns 1, and 0 otherwise. queryVehicleTrack,
            // searchTripTrack and remoteControl choose their selector the same way.
            int type = mApplication.getTCPServer() == 1 ? 1 : 0;
            mHttpLink.requestAsyn("https://www.platform.example/apis/IOTService/Last", 1,
                    json_obj.toString(), null, type, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray array = json.optJSONArray("Result");
                                int code = json.optInt("Code");
                                // Code 5 or 4 triggers the same background re-login and retry
                                // message as bindingDevice, returning before Result is read.
                                if (code == 5 || code == 4) {
                                    if (!TextUtils.isEmpty(mApplication.mUserInfo.userName) && !TextUtils.isEmpty(mApplication.mUserInfo.password)) {
                                        getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, null);
                                    }
                                    if (listener != null)
                                        listener.fail("再试一次");
                                    return;
                                }
                                // Missing numeric fields come back from optDouble as NaN and
                                // missing flags as false. LocateTime has its T separator replaced
                                // by a space, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm:ss.
                                if (success && array != null) {
                                    List<GPSData> data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject ss = array.getJSONObject(i);
                                        String mileage = ss.optString("Mileage");
                                        String battery = ss.optString("Battery");
                                        double speed = ss.optDouble("Speed");
                                        String locateTime = ss.optString("LocateTime");
                                        if (!TextUtils.isEmpty(locateTime))
                                            locateTime = locateTime.replace("T", " ");
                                        double Lon = ss.optDouble("Lon");
                                        double Lat = ss.optDouble("Lat");
                                        boolean ACC = ss.optBoolean("ACC");
                                        boolean DoorLock = ss.optBoolean("DoorLock");
                                        boolean IsOnline = ss.optBoolean("IsOnline");
                                        GPSData gpsData = new GPSData(mileage, battery, speed, locateTime, Lon, Lat, ACC, DoorLock, IsOnline);
                                        data.add(gpsData);
                                    }

                                    listener.success(data);
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the latest status for several terminals from LbsInfoApiBaseApi/LastBatch, sending
     * the IDs under NUMS together with gpsTransType. Each entry is read with getString, getInt and
     * getDouble, so a missing field throws and sends the whole reply to fail rather than skipping
     * that entry.
     */
    public void getDeviceStatus(String[] terminals, int gpsTransType, final HttpResultListener.HttpGetDeviceStatus listener) {
        JSONObject json_obj = new JSONObject();
        JSONArray numsArray = new JSONArray();
        for (String num : terminals) {
            numsArray.put(num);
        }
        try {
            json_obj.put("NUMS", numsArray);
            json_obj.put("gpsTransType", gpsTransType);
            LogUtils.i(TAG, "getDeviceStatus: " + json_obj.toString());
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/LbsInfoApiBaseApi/LastBatch", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray array = json.optJSONArray("Result");
                                if (success && array != null) {
                                    List<DeviceStatus> data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject ss = array.getJSONObject(i);
                                        String mileage = ss.getString("Mileage");
                                        String battery = ss.getString("Battery");
                                        String locateTime = ss.getString("LocateTime");
                                        // DeviceStatus receives, in argument order, Mileage,
                                        // Battery, the device-status entry from ExtendData,
                                        // SenseSpeed, LocateTime, Lon and Lat.
                                        int Lon = ss.getInt("SenseSpeed");
                                        double Lat = ss.getDouble("Lon");
                                        double type = ss.getDouble("Lat");
                                        JSONObject StatusList = ss.optJSONObject("ExtendData");
                                        String status = StatusList.optString("设备状态");
                                        DeviceStatus deviceStatus = new DeviceStatus(mileage, battery, status, Lon, locateTime, Lat, type);
                                        data.add(deviceStatus);
                                    }
                                    listener.success(data);
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------getQrCode---erorr--" + e.getMessage());
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----VehicleLastPositionQuery----" + e.getMessage());
        }
    }

    //////////解绑操作///////////
    public void unBindingDevice(int wxUser, String Terminal, final HttpResultListener.HttpUnBindingDeviceListener
            listener) {
        // Unbinds a terminal from a user through unBindTerminal, sending it under the key
        // Terminal. On Success the local binding is cleared: mac is emptied, isBind goes false and
        // device_taocan is dropped. The listener hears success before the BLE unbind notice.
        // sp_jg_registerid is then set to "-1", so the next bindingDevice sees a mismatch with the
        // Android ID and sends it again through login.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("Terminal", Terminal);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/unBindTerminal", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                String str = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                if (success) {
                                    mApplication.mUserInfo.mac = "";
                                    mApplication.mUserInfo.isBind = false;
                                    mApplication.mUserInfo.device_taocan = null;
                                    // For device type 22, device_car_sn becomes the four-character
                                    // string "null". That fails the 12-character checks elsewhere
                                    // and so stops the car-SN override in the position, track and
                                    // command calls. The value is saved to the user row and pushed
                                    // to the server through carSetAppTerminalInfo. Because it is
                                    // non-empty it is sent there as SimcardNo, and that call's
                                    // callbacks are empty.
                                    if (mApplication.mUserInfo.device_type == 22) {
                                        mApplication.mUserInfo.device_car_sn = "null";
                                        DBManager.getIntence(mApplication).
                                                UpdateUserInfo(mApplication.mUserInfo.userName, String.valueOf(wxUser), null, null, mApplication.mUserInfo.btSn, mApplication.mUserInfo.device_car_sn);
                                        carSetAppTerminalInfo(mApplication.mUserInfo.btSn, mApplication.mUserInfo.device_car_sn, mApplication.mUserInfo.device_iccid, new HttpResultListener.HttpNetDeviceContorListener() {
                                            @Override
                                            public void success() {

                                            }

                                            @Override
                                            public void fail(String errorMess) {

                                            }

                                            @Override
                                            public void successCode(int mCode) {

                                            }
                                        });
                                    }
                                    listener.success();
                                    if (mApplication.getBleCTools().isBleConnect())
                                        mApplication.getBleCTools().sendUnBindSate(mApplication.mUserInfo.userName, 0);
                                    mApplication.getSpHelper().setParameter("sp_jg_registerid", "-1");
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------unBindingDevice---erorr--" + e.getMessage());
                                listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----unBindingDevice----" + e.getMessage());
        }
    }

    /**
     * Sends the same unbind on selector 1 only to update a flag. Any reply that arrives, whatever
     * its content, sets fxft_bind_ plus the current btSn to 0. Transport failures are ignored and
     * the listener is never called.
     */
    public void unBindingDevice_fxft(int wxUser, String Terminal, final HttpResultListener.HttpUnBindingDeviceListener
            listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("Terminal", Terminal);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/unBindTerminal", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                mApplication.getSpHelper().setParameter("fxft_bind_" + mApplication.mUserInfo.btSn, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------unBindingDevice---erorr--" + e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----unBindingDevice----" + e.getMessage());
        }
    }


    ////////查询设备//////////////

    public void simsearchTcaoCanPC_fxft(final String terminalId, final HttpResultListener.HttpSimInfoListener listener) {
        // Looks up a terminal's package through TerminalApi/Search on selector 2, the selector
        // LogoinPC_fxft registers its token under. The filter matches TerminalID to the given
        // value with action 5, and asks for at most 3 records starting from offset 0.
        JSONObject json_obj = new JSONObject();
        try {
            JSONArray filters = new JSONArray();
            JSONObject ss = new JSONObject();
            ss.put("action", 5);
            ss.put("name", "TerminalID");
            ss.put("value", terminalId);
            filters.put(ss);
            json_obj.putOpt("filters", filters);
            json_obj.putOpt("limit", 3);
            json_obj.putOpt("skip", 0);
            json_obj.putOpt("trigger", "查询");
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/TerminalApi/Search", 1,
                    json_obj.toString(), null, 2, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "simsearchTcaoCanPC_fxft  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject Result = json.optJSONObject("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                // A reply needs Success and a Result object; any other reply goes
                                // to fail. A TotalCount of 0 or less, a missing Items array, or no
                                // usable match all end in success_Siminfo(null). Callers must
                                // therefore treat null as no package found.
                                if (success && Result != null) {
                                    int TotalCount = Result.optInt("TotalCount", 0);
                                    if (TotalCount > 0) {
                                        JSONArray items = Result.optJSONArray("Items");
                                        if (items != null) {
                                            HashMap<String, Object> data = new HashMap<String, Object>();
                                            for (int i = 0; i < items.length(); i++) {
                                                JSONObject object = items.getJSONObject(i);
                                                String TerminalID = object.optString("TerminalID", null);
                                                String PackageName = object.optString("PackageName", null);
                                                LogUtils.i("xhd", "simtaocan:" + TerminalID + "," + PackageName);
                                                // Items whose TerminalID differs, compared
                                                // case-insensitively, are skipped. A match with an
                                                // empty package name or the literal text null moves
                                                // on to the next item. The first match with a real
                                                // name is stored in device_taocan and returned as a
                                                // map of TerminalID and PackageName, which ends the
                                                // scan. Example: item A with PackageName null
                                                // followed by item A with a name yields that second
                                                // name.
                                                if (!TextUtils.isEmpty(TerminalID) && TerminalID.equalsIgnoreCase(terminalId)) {
                                                    if (!TextUtils.isEmpty(PackageName) && !PackageName.equalsIgnoreCase("null")) {
                                                        data.put("TerminalID", TerminalID);
                                                        data.put("PackageName", PackageName);
                                                        mApplication.mUserInfo.device_taocan = PackageName;
                                                        if (listener != null)
                                                            listener.success_Siminfo(data);
                                                        return;
                                                    } else
                                                        continue;
                                                }
                                            }
                                            if (listener != null)
                                                listener.success_Siminfo(null);
                                        } else {
                                            if (listener != null)
                                                listener.success_Siminfo(null);
                                        }
                                    } else {
                                        if (listener != null)
                                            listener.success_Siminfo(null);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------simsearchTcaoCanPC_fxft---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----simsearchTcaoCanPC_fxft----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    /**
     * Sets a terminal's package through TerminalPackageSet on selector 2. The body is an array
     * with one object holding an empty EndTime, the TerminalID, and the given PackageName. A fixed
     * default name is sent in its place when PackageName is null.
     */
    public void simSetTcaoCanPC_fxft(final String TerminalID, String PackageName, final HttpResultListener.HttpSimInfoListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            JSONArray Bodys = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("EndTime", "");
            if (PackageName == null)
                object.put("PackageName", "合步通用");
            else
                object.put("PackageName", PackageName);
            object.put("TerminalID", TerminalID);
            Bodys.put(object);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/TerminalApi/TerminalPackageSet", 1,
                    Bodys.toString(), null, 2, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "simSetTcaoCanPC_fxft  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject Result = json.optJSONObject("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                // Success with a Result whose SuccessNum is above 0 calls
                                // success_Siminfo(null). A SuccessNum of 0 or missing, or no
                                // Result object at all, calls success(null) instead, so callers
                                // tell the two outcomes apart by which callback fires. Example:
                                // Result {"SuccessNum":1} gives success_Siminfo, while
                                // {"SuccessNum":0} gives success.
                                if (success) {
                                    if (Result != null) {
                                        int FaildNum = Result.optInt("SuccessNum", 0);
                                        if (FaildNum > 0) {
                                            if (listener != null) {
                                                listener.success_Siminfo(null);  //判断流量修改是否成功
                                            }
                                        } else {
                                            if (listener != null) {
                                                listener.success(null);
                                            }
                                        }

                                    } else {
                                        if (listener != null) {
                                            listener.success(null);
                                        }
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------simSetTcaoCanPC_fxft---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----simSetTcaoCanPC_fxft----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void LogoinPC_fxft(String username, String password, final HttpResultListener.HttpRemoteControlListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            // Logs in to the service behind selector 2, sending the MD5 string from PassWordUtils
            // in upper case. The returned Result string is registered with setHeaders(token, 2).
            // optString returns an empty string rather than null when Result is absent, so the
            // outcome rests on Success.
            String password_md5 = (PassWordUtils.toMd5(password)).toUpperCase();
            json_obj.putOpt("userName", username);
            json_obj.putOpt("password", password_md5);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/UserDaoApi/ULogin", 1,
                    json_obj.toString(), null, 2, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                if (D)
                                    LogUtils.i(TAG, "LogoinPC_fxft  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                String token = json.optString("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                if (success && token != null) {
                                    HttpLink.getInstance(mContext).setHeaders(token, 2);
                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------SearchTerminals_fxft---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----SearchTerminals_fxft----" + e.getMessage());
        }
    }


    /**
     * Checks one terminal through SearchTerminals on selector 1. Success with a Result whose
     * DeveloperMode is 1 calls success(). Any other DeveloperMode, including an absent one read as
     * 0, fails with a fixed not-activated message, and an unsuccessful reply passes Message to
     * fail.
     */
    public void SearchTerminals_fxft(String fxft_sn, final HttpResultListener.HttpRemoteControlListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("TerminalId", fxft_sn);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/SearchTerminals", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                LogUtils.i(TAG, "SearchTerminals_fxft  onReqSuccess---->" + result);
                                JSONObject json = new JSONObject(result);
                                JSONObject Result = json.optJSONObject("Result");
                                String Message = json.optString("Message");
                                boolean success = json.optBoolean("Success");
                                if (success && Result != null) {
                                    int DeveloperMode = Result.optInt("DeveloperMode");
                                    if (listener != null) {
                                        if (DeveloperMode == 1) {
                                            if (listener != null)
                                                listener.success();
                                        } else {
                                            if (listener != null) {
                                                listener.fail("未激活");
                                            }
                                        }
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "------SearchTerminals_fxft---erorr--" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            LogUtils.e(TAG, "----SearchTerminals_fxft----" + e.getMessage());
        }
    }

    /**
     * Lists the user's terminals on selector 1, ten per page starting at offset Skip. For the
     * entry whose TerminalId equals the current btSn, its Terminal value is stored in the
     * fxft_bind_ preference. That is the same key bindingDevice_fxft sets to 1 and
     * unBindingDevice_fxft sets to 0. getString throws on a missing key, which sends the whole
     * reply to fail.
     */
    public void searchDevice_fxft(int wxUser, int Skip, final HttpResultListener.HttpSearchDeviceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("Skip", Skip);
            json_obj.putOpt("Limit", 10);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/SearchUserTerminals", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray array = json.optJSONArray("Result");
                                if (success && array != null) {
                                    List<DeviceMsg> data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject ss = array.getJSONObject(i);
                                        String terminalId = ss.getString("TerminalId");
                                        String terminalName = ss.getString("TerminalName");
                                        int Terminal = ss.optInt("Terminal");
                                        String terminalType = ss.getString("TerminalType");
                                        String bindTime = ss.getString("BindTime");
                                        if (terminalId.equals(mApplication.mUserInfo.btSn)) {
                                            mApplication.getSpHelper().setParameter("fxft_bind_" + mApplication.mUserInfo.btSn, Terminal);
                                        }
                                    }

                                    if (listener != null)
                                        listener.success(data);
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void searchSharDeviceInfo(int wxUser, int Limit, final HttpResultListener.HttpSearchDeviceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("Skip", 0);
            json_obj.putOpt("Limit", Limit);
            json_obj.putOpt("IsContainShare", true);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/NodeShareApi/SearchUserTerminals", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null) {
                                listener.fail(errorMsg);
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads up to 100 of the user's bound terminals from SearchUserTerminals and reconciles them
     * with local state. Each entry gets a database row, the entry that matches the current btSn
     * refreshes mUserInfo, and the device type is recomputed. A DeviceMsg list is then passed to
     * the listener. A Code 4/5 reply leads to a re-login instead.
     */
    public void searchDevice(int wxUser, int Skip, final HttpResultListener.HttpSearchDeviceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("WxUser", wxUser);
            json_obj.putOpt("Skip", Skip);
            json_obj.putOpt("Limit", 100);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/SearchUserTerminals", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray array = json.optJSONArray("Result");
                                int code = json.optInt("Code");
                                // Code 5 or 4 runs a login with the cached credentials, and its
                                // result reaches this listener. A successful login while the user
                                // is still bound sends the retry message, and a failed login sends
                                // a message asking the user to log out and in again. With no
                                // cached credentials, a throttled login, or a successful login
                                // while unbound, the listener gets no callback.
                                if (code == 5 || code == 4) {
                                    if (!TextUtils.isEmpty(mApplication.mUserInfo.userName) && !TextUtils.isEmpty(mApplication.mUserInfo.password)) {
                                        getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, new HttpResultListener.HttpLoginListener() {
                                            @Override
                                            public void success() {
                                                if (listener != null && mApplication.mUserInfo.isBind) {
                                                    listener.fail("再试一次");
                                                }
                                            }

                                            @Override
                                            public void fail(String errorMess) {
                                                if (listener != null)
                                                    listener.fail("用户错误，请退出登录重新登录");
                                            }
                                        });
                                    }

                                    return;
                                }
                                if (success && array != null) {
                                    List<DeviceMsg> data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject ss = array.getJSONObject(i);
                                        // TerminalId, TerminalName, TerminalType, BindTime and SIM
                                        // are read with getString, so an entry missing any of them
                                        // sends the whole reply to fail. Entries processed before
                                        // it keep their database writes.
                                        String terminalId = ss.getString("TerminalId");
                                        String terminalName = ss.getString("TerminalName");
                                        String Terminal = ss.optString("Terminal");
                                        String terminalType = ss.getString("TerminalType");
                                        String bindTime = ss.getString("BindTime");
                                        String terminalICCID = ss.getString("SIM");
                                        // IsOnline 2 maps to 0 and 1 stays 1. A missing value
                                        // stays -1 and other values pass through unchanged.
                                        int IsOnline = ss.optInt("IsOnline", -1);
                                        if (IsOnline == 2)
                                            IsOnline = 0;
                                        else if (IsOnline == 1)
                                            IsOnline = 1;

                                        // ConnectType, read as -1 when absent, drives both the
                                        // DeviceMsg device type and the local type decisions
                                        // below.
                                        int Gps_type = ss.optInt("ConnectType", -1);
                                        DeviceMsg deviceMsg = new DeviceMsg(terminalId, terminalName, Terminal, terminalType, bindTime);
                                        deviceMsg.setDevice_type(Gps_type);
                                        String CardList = ss.optString("ICCID");
                                        String PackageName = ss.optString("PackageName", null);
                                        // Only the entry equal to the current btSn refreshes the
                                        // cached user fields. Here device_car_sn takes the SIM
                                        // field, which the 12-character checks below and the
                                        // type-22 overrides in other methods depend on.
                                        if (terminalId.equals(mApplication.mUserInfo.btSn)) {
                                            mApplication.mUserInfo.car_sim_kayuan = ss.optString("SimCardSourceName", null);
                                            LogUtils.i("xhd", "---searchDevice  cur---car_sn:" + mApplication.mUserInfo.device_car_sn + ",device_nike:" + mApplication.mUserInfo.device_nike);
                                            mApplication.mUserInfo.terminal = Terminal;
                                            mApplication.mUserInfo.bindTime = bindTime;
                                            mApplication.mUserInfo.device_nike = terminalName;
                                            mApplication.mUserInfo.device_car_sn = terminalICCID;
                                            mApplication.mUserInfo.device_taocan = PackageName;
                                            //sim卡状态
                                            mApplication.mUserInfo.sim_work_state = ss.optInt("SimCardState", 1);

                                            String endTime = ss.optString("EndPeriod"); //套餐有效期
                                            // Timestamps that start with 0001 are skipped, which
                                            // leaves the earlier cached value in place. EndPeriod
                                            // and GpsCreateTime are parsed as yyyy-MM-dd HH:mm:ss,
                                            // and EndTime as yyyy/MM/dd.
                                            if (!TextUtils.isEmpty(endTime) && !endTime.startsWith("0001"))
                                                mApplication.mUserInfo.car_sim_date = TimeTool.convertTimeStrToTimestamp(endTime, "yyyy-MM-dd HH:mm:ss");
                                            String mGpsCreateTime = ss.optString("GpsCreateTime");
                                            if (!TextUtils.isEmpty(mGpsCreateTime) && !mGpsCreateTime.startsWith("0001"))
                                                mApplication.mUserInfo.device_firstoneline_time = TimeTool.convertTimeStrToTimestamp(mGpsCreateTime, "yyyy-MM-dd HH:mm:ss");
                                            String Expired = ss.optString("EndTime");   //卡过期时间
                                            if (!TextUtils.isEmpty(Expired) && !Expired.startsWith("0001"))
                                                mApplication.mUserInfo.device_net_Endtime = TimeTool.convertTimeStrToTimestamp(Expired, "yyyy/MM/dd");
                                            // The ICCID replaces device_iccid only when the cached
                                            // value is empty or at least 25 characters long.
                                            // Example: a cached 20-character ICCID is kept, while
                                            // a cached 25-character one is replaced by the server
                                            // value.
                                            if (!TextUtils.isEmpty(CardList) && (TextUtils.isEmpty(mApplication.mUserInfo.device_iccid)
                                                    || mApplication.mUserInfo.device_iccid.length() >= 25))
                                                mApplication.mUserInfo.device_iccid = CardList;
                                            if (D)
                                                LogUtils.i("xhd", "mcur_sn：" + terminalId + ",mGpsCreateTime:" + mGpsCreateTime);
                                        }
                                        // Every entry, not only the current one, is saved here
                                        // with its mapped IsOnline value.
                                        DBManager.getIntence(mContext).rigsteraddUserDB(mApplication.mUserInfo.userName, String.valueOf(wxUser), terminalId,
                                                null, null, Terminal, false, 0, terminalName, IsOnline, 0);
                                        // CardList is reused here. ConnectType 0 or 2 stores the
                                        // string "20" with UpdateUserInfo, and other types store
                                        // null, alongside the SIM field. 20 is also the device
                                        // type assigned below for those same connect types.
                                        if (Gps_type == 0 || Gps_type == 2) {
                                            CardList = "20";
                                        } else
                                            CardList = null;


                                        DBManager.getIntence(mApplication).UpdateUserInfo(mApplication.mUserInfo.userName, String.valueOf(wxUser),
                                                null, CardList, terminalId, terminalICCID);
                                        // Sets the device type for the current terminal. Type 20
                                        // is set when the app's version type is not 1 and either
                                        // the terminal carries the -4G name while bound or its
                                        // ConnectType is 0 or 2. The 12-character device_car_sn
                                        // check below runs afterwards and can raise the type to
                                        // 22. Each change is also saved as isbindDefdevice_type
                                        // and in the user row.
                                        if (mApplication.mUserInfo.isBind && !TextUtils.isEmpty(mApplication.mUserInfo.btSn) && !TextUtils.isEmpty(terminalId) &&
                                                mApplication.mUserInfo.btSn.equalsIgnoreCase(terminalId)
                                                && !TextUtils.isEmpty(terminalName) && terminalName.equalsIgnoreCase("电动车-4G")
                                                && mApplication.GetVersionNewstype() != 1) {
                                            mApplication.mUserInfo.device_type = 20;
                                            mApplication.mUserInfo.isbindDefdevice_type = mApplication.mUserInfo.device_type;
                                            DBManager.getIntence(mApplication).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, null,
                                                    null, null, null, false, 0, mApplication.mUserInfo.btSn, 10000, null, null, null, String.valueOf(mApplication.mUserInfo.device_type),
                                                    null, null, -1);
                                        } else if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn) && mApplication.mUserInfo.btSn.equalsIgnoreCase(terminalId) && (Gps_type == 0 || Gps_type == 2)
                                                && mApplication.GetVersionNewstype() != 1) {
                                            mApplication.mUserInfo.device_type = 20;
                                            mApplication.mUserInfo.isbindDefdevice_type = mApplication.mUserInfo.device_type;
                                            DBManager.getIntence(mApplication).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, null,
                                                    null, null, null, false, 0, mApplication.mUserInfo.btSn, 10000, null, null, null, String.valueOf(mApplication.mUserInfo.device_type),
                                                    null, null, -1);
                                        }
                                        // Example: ConnectType 2 with a 12-character SIM first
                                        // sets type 20 above, and then this block sets 22. Type 22
                                        // switches the position, track and command calls over to
                                        // device_car_sn.
                                        if (!TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && terminalId.equals(mApplication.mUserInfo.btSn) && mApplication.mUserInfo.device_car_sn.length() == 12
                                                && mApplication.mUserInfo.device_type != 22) {
                                            mApplication.mUserInfo.device_type = 22;
                                            mApplication.mUserInfo.isbindDefdevice_type = mApplication.mUserInfo.device_type;
                                            DBManager.getIntence(mApplication).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, null,
                                                    null, null, null, false, 0, mApplication.mUserInfo.btSn, 10000, null, null, null, String.valueOf(mApplication.mUserInfo.device_type),
                                                    null, null, -1);
                                        }
                                        if (D)
                                            LogUtils.i(TAG, "searchDevice   btSn:" + mApplication.mUserInfo.btSn + ",deviceType:" + mApplication.mUserInfo.device_type);
                                        // When the current device is type 22 but the server gives
                                        // no 12-character SIM, the SIM information is requested
                                        // through the BLE tool's getEventSimInfo.
                                        if (terminalId.equalsIgnoreCase(mApplication.mUserInfo.btSn) && mApplication.mUserInfo.device_type == 22
                                                && (TextUtils.isEmpty(terminalICCID) || terminalICCID.length() != 12)) {
                                            mApplication.getBleCTools().getEventSimInfo();
                                        }
                                        data.add(deviceMsg);

                                    }
                                    // When no terminals are returned and IsLocationBind is false,
                                    // the local records are reset. The device type goes back to 0,
                                    // this user's user_message rows with _id above 1 are deleted,
                                    // and the main row is rewritten with a default vehicle name.
                                    if (data.size() == 0) {
                                        if (!mApplication.IsLocationBind()) {
                                            mApplication.mUserInfo.device_type = 0;
                                            DBManager.getIntence(mApplication).deleteDBKey("user_message", "_id>1 and user_name=?", new String[]{mApplication.mUserInfo.userName});
                                            DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", mApplication.mUserInfo.imei, mApplication.mUserInfo.mac, mApplication.mUserInfo.terminal, true, 2, null, 10000, null, null, "我的爱车", null, null, null, -1);
                                        }
                                    }
                                    if (listener != null)
                                        listener.success(data);
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null) {
                                listener.fail(errorMsg);
                            }
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the users bound to a terminal through BindTerminalUserInfo, returning one DeviceMsg
     * per user with only UserName filled in. Code 5 or 4 leads to a re-login and a request to
     * retry, as in bindingDevice. A missing UserName throws and reaches fail.
     */
    public void searchDeviceBindUser(String TerminalId, final HttpResultListener.HttpSearchDeviceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("TerminalId", TerminalId);

            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxUserApi/BindTerminalUserInfo", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray array = json.optJSONArray("Result");
                                int code = json.optInt("Code");
                                if (code == 5 || code == 4) {
                                    if (!TextUtils.isEmpty(mApplication.mUserInfo.userName) && !TextUtils.isEmpty(mApplication.mUserInfo.password)) {
                                        getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, null);
                                    }
                                    if (listener != null)
                                        listener.fail("再试一次");
                                    return;
                                }
                                if (success && array != null) {
                                    List<DeviceMsg> data = new ArrayList<>();
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject ss = array.getJSONObject(i);
                                        String username = ss.getString("UserName");
                                        DeviceMsg deviceMsg = new DeviceMsg();
                                        deviceMsg.UserName = username;
                                        data.add(deviceMsg);
                                    }

                                    listener.success(data);
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                listener.fail(e.getMessage());
                            }

                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void queryVehicleTrack(String terminals, String beginTime, String endTime, int pageIndex, int pageSize, final HttpResultListener.HttpQueryVehicleTrackListener listener) {
        try {
            // Pages a terminal's location history from IOTService/ListPage between beginTime and
            // endTime. pageIndex is sent unchanged as skip and pageSize as limit. The type-22
            // override swaps in device_car_sn as in queryCarLastPosition, but works on a local
            // copy rather than the caller's argument.
            String mTemiary = terminals;
            if (mApplication.mUserInfo.device_type == 22
                    && !TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && mApplication.mUserInfo.device_car_sn.length() == 12) {
                mTemiary = mApplication.mUserInfo.device_car_sn;
            }
            JSONObject json_obj = new JSONObject();
            json_obj.putOpt("num", mTemiary);
            json_obj.putOpt("begintime", beginTime);
            json_obj.putOpt("endtime", endTime);
            json_obj.putOpt("dataType", "定位数据");
            json_obj.putOpt("skip", pageIndex);
            json_obj.putOpt("limit", pageSize);
            mHttpLink.setMediaType(0);
            int type = mApplication.getTCPServer() == 1 ? 1 : 0;
            mHttpLink.requestAsyn("https://www.platform.example/apis/IOTService/ListPage", 1,
                    json_obj.toString(), null, type, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONObject reault = json.optJSONObject("Result");
                                int totalCount = json.optInt("TotalCount");
                                // Points with Speed 0 or less, or with a missing Speed read as
                                // NaN, are dropped. A page can therefore deliver fewer points than
                                // requested, while totalCount still comes from the top-level
                                // TotalCount. Example: 50 items with 12 at speed 0 deliver 38
                                // points.
                                if (success && reault != null) {
                                    List<GPSData> data = new ArrayList<>();
                                    JSONArray item = reault.optJSONArray("Items");
                                    for (int i = 0; i < item.length(); i++) {
                                        JSONObject msg_object = item.optJSONObject(i);
                                        double lat = msg_object.optDouble("Lat");
                                        double lon = msg_object.optDouble("Lon");
                                        String mLocateTime = msg_object.optString("LocateTime").replace("T", " ");
                                        double speed = msg_object.optDouble("Speed");
                                        if (speed > 0)
                                            data.add(new GPSData(mLocateTime, speed, lon, lat));
                                    }
                                    listener.success(data, totalCount);
                                } else {
                                    LogUtils.e(TAG, "queryVehicleTrack onReqFailed--->" + str);
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            LogUtils.e(TAG, "queryVehicleTrack onReqFailed--->" + errorMsg);
                            listener.fail(errorMsg);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ////////////////电子围栏//////////////////

    public void addFence(FenceData fenceData, final HttpResultListener.HttpAddFenceListener listener) {
        // Creates a geofence through AppInsert. The body holds userType 1, the fence's terminals,
        // and a datas array with one fence object. That object carries the type, name, coordinate
        // type, validity and ID, plus FenceData with adcodes, lng/lat points and radius, and
        // RuleDatas.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("userType", 1);
            JSONArray terminalsArray = new JSONArray();
            String[] terminals = fenceData.getTerminals();
            for (String terminal : terminals)
                terminalsArray.put(terminal);
            json_obj.putOpt("terminals", terminalsArray);

            JSONArray dataArray = new JSONArray();
            JSONObject data = new JSONObject();
            data.putOpt("AlarmType", fenceData.getAlarmType());
            data.putOpt("Type", fenceData.getType());
            data.putOpt("Name", fenceData.getName());
            data.putOpt("CoordinateType", fenceData.getCoordinateType());
            data.putOpt("IsValid", fenceData.isValid());
            data.putOpt("ID", fenceData.getId());

            JSONObject fenceDatas = new JSONObject();
            JSONArray adcodesArray = new JSONArray();
            String[] adcodes = fenceData.getFence().getAdcodes();
            for (String adcode : adcodes)
                adcodesArray.put(adcode);
            fenceDatas.putOpt("adcodes", adcodesArray);

            JSONArray pointsArray = new JSONArray();
            for (FencePoints point : fenceData.getFence().getPoints()) {
                JSONObject itemJson = new JSONObject();
                itemJson.putOpt("lng", point.getLng());
                itemJson.putOpt("lat", point.getLat());
                pointsArray.put(itemJson);
            }
            fenceDatas.putOpt("points", pointsArray);
            fenceDatas.putOpt("radius", fenceData.getFence().getRadius());
            data.putOpt("FenceData", fenceDatas);

            JSONArray RuleDatasArray = new JSONArray();
            // Each rule is sent with its type and condition. Its plates list is filled from the
            // fence's terminal list.
            for (RuleData ruleData : fenceData.getRuleData()) {
                JSONObject ruleDataJson = new JSONObject();
                ruleDataJson.putOpt("type", ruleData.getType());
                ruleDataJson.putOpt("condition", ruleData.getCondition());

                ruleData.getPlates();
                JSONArray platesArray = new JSONArray();
                for (String terminal : terminals)
                    platesArray.put(terminal);
                ruleDataJson.putOpt("plates", platesArray);

                RuleDatasArray.put(ruleDataJson);
            }
            data.putOpt("RuleDatas", RuleDatasArray);

            dataArray.put(data);
            json_obj.putOpt("datas", dataArray);

            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/FenceManagementApi/AppInsert", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                // Parse errors here are only printed, while transport failures
                                // reach fail.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one fence's shape through GetFenceWxUserFence and emits one FenceDetail per point.
     * listener.success runs once for each entry in FenceData.points. Each detail carries the fence
     * radius, that point, and the deleteId and createTime passed in unchanged. Example: a fence
     * with three points triggers three success calls, and zero points triggers none. Transport
     * failures and parse errors notify no one.
     */
    public void getFenceDetails(int id, int deleteId, String createTime, final HttpResultListener.HttpgetFenceDetailsListener
            listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("Fence", id);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/FenceManagementApi/GetFenceWxUserFence", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONObject data = json.optJSONObject("Result");
                                if (success && data != null) {
                                    String type = data.optString("Type");
                                    String Name = data.optString("Name");
                                    int Id = data.optInt("ID");
                                    String AlarmType = data.optString("AlarmType");
                                    boolean valid = data.optBoolean("IsValid");
                                    JSONObject fenceData = data.optJSONObject("FenceData");
                                    JSONArray points = fenceData.optJSONArray("points");
                                    for (int j = 0; j < points.length(); j++) {
                                        JSONObject pointsJson = points.optJSONObject(j);
                                        double lng = pointsJson.optDouble("lng");
                                        double lat = pointsJson.optDouble("lat");
                                        double radius = fenceData.optDouble("radius");
                                        // LatLonPoint takes latitude first, so lat and lng are
                                        // passed in the reverse of the order they are read.
                                        FenceDetail fenceDetail = new FenceDetail(Name, AlarmType, radius, valid, new LatLonPoint(lat, lng), Id, type, deleteId, createTime);
                                        listener.success(fenceDetail);
                                    }

                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();

                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists fences in pages via GetFenceOnwer, sending the enterpriseId argument under the key
     * Terminal. An empty Result calls emptyData. Otherwise Fence, ID and CreateTime are copied
     * into three arrays aligned by index, so element i of each array belongs to the same record.
     * Transport failures are ignored.
     */
    public void searchFence(int Page, int PageSize, int enterpriseId, final HttpResultListener.HttpSearchFenceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("Page", Page);
            json_obj.putOpt("PageSize", PageSize);
            json_obj.putOpt("Terminal", enterpriseId);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/FenceManagementApi/GetFenceOnwer", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray data = json.optJSONArray("Result");
                                if (success && data != null) {
                                    if (data.length() == 0) {
                                        listener.emptyData();
                                    } else {
                                        int[] Fence = new int[data.length()];
                                        int[] ID = new int[data.length()];
                                        String[] CreateTime = new String[data.length()];
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject itemJson = data.optJSONObject(i);
                                            int id = itemJson.optInt("Fence");
                                            int id1 = itemJson.optInt("ID");
                                            String createTime = itemJson.optString("CreateTime");
                                            Fence[i] = id;
                                            ID[i] = id1;
                                            CreateTime[i] = createTime;
                                        }
                                        listener.success(Fence, ID, CreateTime);
                                    }
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a user's fence link by its FenceWxUser ID. Success decides the result, and parse
     * errors are only printed.
     */
    public void deleteFence(final int FenceWxUser, final HttpResultListener.HttpDeleteFenceListener listener) {
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("FenceWxUser", FenceWxUser);
            mHttpLink.setMediaType(0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/FenceManagementApi/DeleteFenceWxUser", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                if (success) {
                                    listener.success();
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void searchTripTrack(String terminalKey, int Skip, int Limit, final HttpResultListener.HttpSearchTripTrackListener
            listener) {
        // Lists trips for a terminal from SearchTripTrack. It applies the type-22 override to
        // terminalKey and picks the selector from getTCPServer, like queryCarLastPosition. An
        // empty Result calls emptyData; otherwise each trip becomes an ItineraryData with the T in
        // both times replaced by a space.
        JSONObject json_obj = new JSONObject();
        try {
            if (mApplication.mUserInfo.device_type == 22
                    && !TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && mApplication.mUserInfo.device_car_sn.length() == 12) {
                terminalKey = mApplication.mUserInfo.device_car_sn;
            }
            json_obj.putOpt("TerminalKey", terminalKey);
            json_obj.putOpt("Skip", Skip);
            json_obj.putOpt("Limit", Limit);
            mHttpLink.setMediaType(0);
            int type = mApplication.getTCPServer() == 1 ? 1 : 0;
            mHttpLink.requestAsyn("https://www.platform.example/apis/WxTerminalApi/SearchTripTrack", 1,
                    json_obj.toString(), null, type, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONArray data = json.optJSONArray("Result");
                                if (success && data != null) {
                                    if (data.length() == 0) {
                                        listener.emptyData();
                                    } else {
                                        List<ItineraryData> itineraryData = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject itemJson = data.optJSONObject(i);
                                            String startAddress = itemJson.optString("Start_Address");
                                            String endAddress = itemJson.optString("End_Address");
                                            String startTime = itemJson.optString("Start_Time").replace("T", " ");
                                            String endTime = itemJson.optString("End_Time").replace("T", " ");
                                            double startLat = itemJson.optDouble("Start_Lat");
                                            double startLon = itemJson.optDouble("Start_Lon");
                                            double endLon = itemJson.optDouble("End_Lon");
                                            double endLat = itemJson.optDouble("End_Lat");
                                            double speed = itemJson.optDouble("Speed");
                                            double mileage = itemJson.optDouble("Mileage");
                                            // ItineraryData takes both the start and end
                                            // coordinates longitude first.
                                            ItineraryData itineraryData1 = new ItineraryData(startAddress, endAddress, startTime, endTime, startLon, startLat, endLon, endLat, speed, mileage);
                                            itineraryData.add(itineraryData1);
                                        }
                                        listener.success(itineraryData);
                                    }
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /////////////远程控制//////////////////////////////

    public void remoteControl(String Key, String CommandType, String Argument, int Name, int Timeout, final
    HttpResultListener.HttpRemoteControlListener listener) {
        // Sends a command through SendDownMessageWithRet and waits for its state. CommandArg is an
        // object with one entry, keyed by Argument and valued by the Name integer: Argument "X"
        // with Name 1 gives {"X":1}. The Key is swapped for device_car_sn under the type-22 rule.
        JSONObject json_obj = new JSONObject();
        try {
            String mTemiary = Key;
            if (mApplication.mUserInfo.device_type == 22
                    && !TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && mApplication.mUserInfo.device_car_sn.length() == 12) {
                mTemiary = mApplication.mUserInfo.device_car_sn;
            }
            json_obj.putOpt("Key", mTemiary);
            json_obj.putOpt("CommandType", CommandType);
            JSONObject argument = new JSONObject();
            argument.putOpt(Argument, Name);
            json_obj.putOpt("CommandArg", argument);
            json_obj.putOpt("Timeout", Timeout);
            int type = mApplication.getTCPServer() == 1 ? 1 : 0;
            mHttpLink.requestAsyn("https://www.platform.example/apis/CommandServer/SendDownMessageWithRet", 1,
                    json_obj.toString(), null, type, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONObject object = json.optJSONObject("Result");
                                // Success needs the Success flag, a Result object, and a
                                // CommandState equal to the fixed executed-successfully text. Any
                                // other state is passed to fail as is, and it is empty when
                                // absent.
                                if (success && object != null) {
                                    String commandState = object.optString("CommandState");
                                    if ("执行成功".equals(commandState)) {
                                        listener.success();
                                    } else {
                                        listener.fail(commandState);
                                    }
                                } else {
                                    listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            listener.fail(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void remoteControlGETSetting(String TerminalId, final HttpResultListener.HttpRemoteControlListener listener) {
        // Reads a terminal's settings from GetSettingParam with terminalType 0. The Result content
        // is not passed on; success() only says that a Result object came back.
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("terminalKey", TerminalId);
            json_obj.putOpt("terminalType", 0);
            mHttpLink.requestAsyn("https://www.platform.example/apis/TerminalApi/GetSettingParam", 1,
                    json_obj.toString(), null, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONObject object = json.optJSONObject("Result");
                                if (success && object != null) {

                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void remoteControlSetting(String[] Key, int type, String content, final HttpResultListener.HttpRemoteControlListener
            listener) {
        // Pushes custom content to one terminal through SettingParam on selector 1. Only Key[0] is
        // sent, after the type-22 rule overwrites it in the caller's array. The log call reads
        // Key[0] before the try, so an empty array throws to the caller. type is sent as
        // RespondImmediate, with SendWay and SendDirectly fixed at 1.
        if (mApplication.mUserInfo.device_type == 22
                && !TextUtils.isEmpty(mApplication.mUserInfo.device_car_sn) && mApplication.mUserInfo.device_car_sn.length() == 12) {
            Key[0] = mApplication.mUserInfo.device_car_sn;
        }
        LogUtils.i(TAG, "---remoteControlSetting----" + Key[0] + "," + content);
        JSONObject json_obj = new JSONObject();
        JSONArray terminalIdList = new JSONArray();
        try {
            terminalIdList.put(Key[0]);
            json_obj.putOpt("TerminalIdList", terminalIdList);
            json_obj.putOpt("SendWay", 1);
            json_obj.putOpt("RespondImmediate", type);
            json_obj.putOpt("SendDirectly", 1);
            // Param is a one-element list holding the name CustomContent and the given content.
            JSONObject param = new JSONObject();
            param.putOpt("name", "CustomContent");
            param.putOpt("value", content);
            JSONArray Param = new JSONArray();
            Param.put(param);
            json_obj.putOpt("Param", Param);
            mHttpLink.requestAsyn("https://www.platform.example/apis/TerminalApi/SettingParam", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                boolean success = json.optBoolean("Success");
                                String str = json.optString("Message");
                                JSONObject object = json.optJSONObject("Result");
                                if (success && object != null) {

                                    if (listener != null)
                                        listener.success();
                                } else {
                                    if (listener != null)
                                        listener.fail(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }

    }

    public void get_setting_password(final HttpResultListener.HttpNetConfigListener listener) {
        // Fetches a remote settings file with method code 3 on selector 1 and reads it as a JSON
        // object. A non-empty value under hebu goes to success_password, and an absent or empty
        // value fails with a fixed text.
        LogUtils.i(TAG, "---get_setting_password----");
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("type", "1");
            mHttpLink.requestAsyn("http://gps.config.example:8099/data-ao/password.txt", 3,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {

                            try {
                                JSONObject json = new JSONObject(result);
                                String str = json.optString("hebu", null);
                                if (!TextUtils.isEmpty(str)) {
                                    if (listener != null)
                                        listener.success_password(str);
                                } else {
                                    if (listener != null)
                                        listener.fail("erorr");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void shop_getShopType(int type, final HttpResultListener.HttpShoppingListener listener) {
        // Loads store items via NodeStoreApi/Search, filtering StatusSearch by type and taking up
        // to 200 items from offset 0. The items are then sorted into four shared PhoneApplication
        // lists.
        LogUtils.i(TAG, "---shop_getShopType----");
        JSONObject json_obj = new JSONObject();
        try {
            JSONObject item = new JSONObject();
            item.putOpt("action", "0");
            item.putOpt("name", "StatusSearch");
            item.putOpt("value", type);
            JSONArray filers = new JSONArray();
            filers.put(item);
            json_obj.putOpt("filters", filers);
            json_obj.putOpt("skip", 0);
            json_obj.putOpt("limit", 200);
            json_obj.putOpt("trigger", "查询");
            mHttpLink.requestAsyn("https://www.platform.example/apis/NodeStoreApi/Search", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                boolean Success = json.optBoolean("Success");
                                String Message = json.optString("Message");
                                JSONObject Result = json.optJSONObject("Result");
                                int Code = json.optInt("Code");
                                if (Code == 0 && Result != null) {
                                    JSONArray array = Result.optJSONArray("Items");
                                    // The four lists are cleared only when Items has entries, so
                                    // an empty reply calls success(0) and keeps the previous
                                    // lists. Commoditytype 2 fills shopdata_car, 3 fills
                                    // shopdata_peijian, 4 fills shopdata_top and 7 fills
                                    // shopdata_adv; other types, and a missing type read as -1,
                                    // are dropped. Example: types 2, 4 and 5 put one item in
                                    // shopdata_car and one in shopdata_top, and discard the third.
                                    if (array != null && array.length() > 0) {
                                        mApplication.shopdata_top.clear();
                                        mApplication.shopdata_car.clear();
                                        mApplication.shopdata_peijian.clear();
                                        mApplication.shopdata_adv.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            ShopInfo shopInfo = new ShopInfo();
                                            shopInfo.shop_type = array.optJSONObject(i).optInt("Commoditytype", -1);
                                            shopInfo.shop_id = array.optJSONObject(i).optInt("Id", -1);
                                            shopInfo.price = array.optJSONObject(i).optString("Present");
                                            shopInfo.name = array.optJSONObject(i).optString("Name");
                                            shopInfo.img_url = array.optJSONObject(i).optString("StoreCover");
                                            String Details_url = array.optJSONObject(i).optString("Details", "");
                                            // An empty Details value is skipped and leaves
                                            // shop_msg unset. Otherwise Uri.parse followed by
                                            // toString gives back the same text.
                                            if (!TextUtils.isEmpty(Details_url))
                                                shopInfo.shop_msg = Uri.parse(Details_url).toString();
                                            shopInfo.web_shop = array.optJSONObject(i).optString("WebAddress", null);
                                            shopInfo.shop_adress = array.optJSONObject(i).optString("StoreAddress", null);
                                            int Hot = array.optJSONObject(i).optInt("Hot", -1);
                                            if (shopInfo.shop_type == 2)
                                                mApplication.shopdata_car.add(shopInfo);
                                            else if (shopInfo.shop_type == 3)
                                                mApplication.shopdata_peijian.add(shopInfo);
                                            else if (shopInfo.shop_type == 4)
                                                mApplication.shopdata_top.add(shopInfo);
                                            else if (shopInfo.shop_type == 7)
                                                mApplication.shopdata_adv.add(shopInfo);
                                        }
                                        if (listener != null)
                                            listener.success(1);
                                    } else {
                                        if (listener != null)
                                            listener.success(0);
                                    }
                                } else {
                                    // This branch is reached by a non-zero Code or by Code 0
                                    // without a Result. Only 5 and 4 trigger the re-login and the
                                    // retry message; the rest fail with Message.
                                    if (Code == 5 || Code == 4) {
                                        if (!TextUtils.isEmpty(mApplication.mUserInfo.userName) && !TextUtils.isEmpty(mApplication.mUserInfo.password)) {
                                            getInstance(mApplication).loginPassword(mApplication.mUserInfo.userName, mApplication.mUserInfo.password, 1, null);
                                        }
                                        if (listener != null)
                                            listener.fail("再试一次");
                                    } else {
                                        if (listener != null)
                                            listener.fail(Message);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void shop_getShopInfo(int shop_id, final HttpResultListener.HttpShoppingListener listener) {
        // Loads one store item's detail via getStoreInfo on selector 1. Here Items is a single
        // object, and when it is absent the callback logs and returns without notifying the
        // listener.
        LogUtils.i(TAG, "---shop_getShopInfo----");
        JSONObject json_obj = new JSONObject();
        try {
            json_obj.putOpt("Id", shop_id);

            mHttpLink.requestAsyn("https://www.platform.example/apis/NodeStoreApi/getStoreInfo", 1,
                    json_obj.toString(), null, 1, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {

                                JSONObject json = new JSONObject(result);
                                boolean Success = json.optBoolean("Success");
                                String Message = json.optString("Message");
                                JSONObject Result = json.optJSONObject("Result");
                                int Code = json.optInt("Code");
                                if (Code == 0 && Result != null) {

                                    JSONObject object_item = Result.optJSONObject("Items");
                                    if (object_item == null) {
                                        LogUtils.e(TAG, "---erorr--object_item is null--");
                                        return;
                                    }
                                    ShopInfo shopInfo = new ShopInfo();
                                    shopInfo.shop_type = object_item.optInt("Commoditytype", -1);
                                    shopInfo.shop_id = object_item.optInt("Id", -1);
                                    shopInfo.price = object_item.optString("Present");
                                    shopInfo.name = object_item.optString("Name");
                                    shopInfo.img_url = object_item.optString("CoverSrc");
                                    String Details_url = object_item.optString("Details");
                                    // The Details URL is percent-decoded as UTF-8. On a decoding
                                    // error shop_msg stays unset and processing continues.
                                    if (!TextUtils.isEmpty(Details_url)) {
                                        try {
                                            shopInfo.shop_msg = URLDecoder.decode(Details_url, "utf-8");
                                        } catch (UnsupportedEncodingException e) {
                                            LogUtils.e(TAG, "---erorr--URLDecoder--" + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                    shopInfo.web_shop = object_item.optString("WebAddress", null);
                                    shopInfo.shop_adress = object_item.optString("StoreAddress", null);
                                    String PhotoV = object_item.optString("Photos");
                                    PhotoV.replace(' ', '\\');
                                    // Photos holds a JSON array as text, and an absent field gives
                                    // an empty string, which throws here and reaches fail. The
                                    // first element's url becomes img_xiangqing_url. successInfo
                                    // is called only when that url is non-empty, so an entry
                                    // without one produces no callback; an empty array calls
                                    // success(0).
                                    JSONArray array = new JSONArray(PhotoV);
                                    if (array != null && array.length() > 0) {
                                        JSONObject objects = array.optJSONObject(0);
                                        if (objects != null)
                                            shopInfo.img_xiangqing_url = objects.optString("url");
                                        if ((listener != null) && !TextUtils.isEmpty(shopInfo.img_xiangqing_url))
                                            listener.successInfo(shopInfo);
                                    } else {
                                        if (listener != null)
                                            listener.success(0);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail(Message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr----" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    /**
     * @param s_name
     * @param cNo
     */

    public void get_sim_taocan(String s_name, String cNo, final HttpResultListener.HttpSimInfoListener listener) {
        try {

            // Lists purchasable SIM plans from the card service with method code 0. There is no
            // body; the parameter map carries cNo, s_name under the token key, and business and
            // current set to false. The plans are read from the array under the key 1 inside
            // result.
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cNo", cNo);
            item.put("token", s_name);
            item.put("business", "false");
            item.put("current", "false");
            mHttpLink.requestAsyn("https://api.simcard.example//v1/purchase", 0,
                    null, item, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                ArrayList<HashMap<String, Object>> data = new ArrayList<>();
                                JSONObject json = new JSONObject(result);
                                // getInt and getJSONObject throw when code or result is missing,
                                // and the broad catch below turns that into fail. Entries with an
                                // empty name are skipped. Each remaining entry becomes a map of
                                // pkgNo, name, pType, price and bType, and an empty plan array
                                // still calls success with an empty list.
                                int code = json.getInt("code");
                                JSONObject object_result = json.getJSONObject("result");
                                JSONArray taocanAry = object_result.optJSONArray("1");
                                if (taocanAry != null && code == 0) {

                                    if (taocanAry.length() == 0) {
                                        if (listener != null)
                                            listener.success(data);
                                    } else {
                                        for (int i = 0; i < taocanAry.length(); i++) {

                                            // Elements that are not JSON objects come back null
                                            // and are skipped.
                                            JSONObject o = taocanAry.optJSONObject(i);
                                            if (o != null) {
                                                long pkgNo = o.optLong("pkgNo");
                                                String name = o.optString("name");
                                                int pType = o.optInt("pType");
                                                int type = o.optInt("bType");
                                                double price = o.optDouble("price");
                                                HashMap<String, Object> item = new HashMap<String, Object>();
                                                if (!TextUtils.isEmpty(name)) {
                                                    item.put("pkgNo", pkgNo);
                                                    item.put("name", name);
                                                    item.put("pType", pType);
                                                    item.put("price", price);
                                                    item.put("bType", type);
                                                    data.add(item);
                                                }

                                            }
                                        }
                                        if (listener != null)
                                            listener.success(data);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail("数据错误 code = " + code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "---erorr---get_sim_taocan---" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr---get_sim_taocan---" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    /**
     * Returns whatever token HttpLink currently reports through its own getCurToken.
     */
    public String getCurToken() {
        return mHttpLink.getCurToken();
    }

    /**
     * @param token
     * @param cNo   卡号
     */
    public void get_sim_info(String token, String cNo, final HttpResultListener.HttpSimInfoListener listener) {
        try {

            // Reads one SIM card's status from the card service, using method code 0 with cNo and
            // token as parameters. opState, aDate, invDate, cState, lPFlow and sdState are passed
            // to success_Siminfo as a map. getJSONObject throws when result is absent, so that
            // case reaches fail through the catch rather than through the code check.
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("cNo", cNo);   //卡号
            item.put("token", token);
            mHttpLink.requestAsyn("https://api.simcard.example//v1/card", 0,
                    null, item, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                JSONObject object = json.getJSONObject("result");
                                if (object != null && code == 0) {
                                    int opState = object.optInt("opState");
                                    String aDate = object.optString("aDate");
                                    String invDate = object.optString("invDate");
                                    String cState = object.optString("cState");
                                    double lPFlow = object.optDouble("lPFlow");
                                    int sdState = object.optInt("sdState");
                                    HashMap<String, Object> data = new HashMap<String, Object>();
                                    data.put("opState", opState);
                                    data.put("aDate", aDate);
                                    data.put("cState", cState);
                                    data.put("sdState", sdState);
                                    data.put("lPFlow", lPFlow);
                                    data.put("invDate", invDate);

                                    if (listener != null)
                                        listener.success_Siminfo(data);

                                } else {
                                    if (listener != null)
                                        listener.fail("数据错误 code = " + code);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "---erorr---get_sim_info---" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr---get_sim_info---" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void get_sim_taocan_xufei(String Id, long pkgNo, int ptype, int effImm, final HttpResultListener.HttpSimInfoListener listener) {

        try {

            // Fetches renewal plans for the order path Id. pkgNo, ptype under the name count, and
            // effImm are sent as string parameters.
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("pkgNo", String.valueOf(pkgNo));
            item.put("count", String.valueOf(ptype));
            item.put("effImm", String.valueOf(effImm));
            String url = "https://m.simcard.example/renew/order/" + Id;
            mHttpLink.requestAsyn(url, 0,
                    null, item, 0, new HttpLink.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            try {
                                ArrayList<HashMap<String, Object>> data = new ArrayList<>();
                                JSONObject json = new JSONObject(result);
                                int code = json.getInt("code");
                                JSONArray taocanAry = json.optJSONArray("result");
                                // result is an array of arrays, flattened here: each inner object
                                // that has entries and a non-empty name becomes one map. Example:
                                // [[p1, p2], [p3]] gives up to three maps in that order. A
                                // non-zero code or a missing result array fails with the code in
                                // the message.
                                if (taocanAry != null && code == 0) {

                                    if (taocanAry.length() == 0) {
                                        if (listener != null)
                                            listener.success(data);
                                    } else {
                                        for (int i = 0; i < taocanAry.length(); i++) {
                                            JSONArray info = taocanAry.optJSONArray(i);
                                            for (int j = 0; j < info.length(); j++) {
                                                JSONObject o = info.optJSONObject(j);
                                                if (o.length() > 0) {
                                                    long pkgNo = o.optLong("pkgNo");
                                                    String name = o.optString("name");
                                                    int pType = o.optInt("pType");
                                                    int type = o.optInt("bType");
                                                    double price = o.optDouble("price");
                                                    HashMap<String, Object> item = new HashMap<String, Object>();
                                                    if (!TextUtils.isEmpty(name)) {
                                                        item.put("pkgNo", pkgNo);
                                                        item.put("name", name);
                                                        item.put("pType", pType);
                                                        item.put("price", price);
                                                        item.put("bType", type);
                                                        data.add(item);
                                                    }
                                                }
                                            }

                                        }
                                        if (listener != null)
                                            listener.success(data);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.fail("数据错误 code = " + code);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtils.e(TAG, "---erorr---get_sim_taocan---" + e.getMessage());
                                if (listener != null)
                                    listener.fail(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg, int status) {
                            if (listener != null)
                                listener.fail(errorMsg);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr---get_sim_taocan_xufei---" + e.getMessage());
            if (listener != null)
                listener.fail(e.getMessage());
        }
    }

    public void deviceCarInsert(String[] terminals, HttpResultListener.HttpQueryCarLastPosition listener) {
    }

    public void loginPassword_fxft(String username, String password, int isReset, HttpResultListener.HttpLoginListener listener) {
    }

}
