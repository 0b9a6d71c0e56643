/*
 * Process-wide singleton that holds one FTP client and the last update JSON it fetched.
 * updateCheck fetches that JSON on a new thread and decides whether a newer app (type 0) or OTA
 * package (types 1 and 2) exists. It reports the outcome through UPdateChekLissenner and starts
 * UpdateService when nothing new is found. updateApk reads the JSON kept by the last updateCheck
 * to pick the FTP path and file name, downloads into updateDir, then installs the file for type 0
 * or reports its path. While updateApk runs, isupdate is true and updateCheck answers with code 2.
 * All listener callbacks are called off the main thread.
 */
package com.jaltato.hbcar.update;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.ftp.FTP;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.service.UpdateService;
import com.jaltato.hbcar.utils.SDCardUtils;

import java.io.File;

import org.json.JSONObject;

public class UpdateManage {
    private static final String TAG = "update";
    private Context mContext;
    /**
     * Created lazily without synchronization. The context from the first getInstence call is kept,
     * and contexts passed later are ignored.
     */
    private static UpdateManage instence;
    private FTP mFtp;
    /**
     * Replaced by every updateCheck run and read by updateApk, so updateApk acts on whatever the
     * most recent check fetched.
     */
    public JSONObject jsonObject;
    private PhoneApplication mApp;
    /**
     * A folder beside the external cache directory, ending in "/".
     */
    private String updateDir = "";

    private UpdateManage(Context context) {
        if (mFtp == null) {
            mFtp = new FTP();
        }
        mContext = context;
        mApp = (PhoneApplication) mContext.getApplicationContext();
        updateDir = mContext.getExternalCacheDir().getParent() + "/" + FTPContants.Updata_dir + "/";
    }

    public static UpdateManage getInstence(Context context) {
        if (instence == null) {
            instence = new UpdateManage(context);
        }
        return instence;
    }

    /**
     * Splits both strings on dots, treats a missing part as "0", and compares part by part as
     * numbers. If either part is not a number, it falls back to a string comparison. Examples:
     * "1.10" vs "1.9" gives 10 > 9, so the result is positive. "1.2" vs "1.2.0" gives 0. "" vs "1"
     * fails to parse, and the string comparison gives a negative result.
     */
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try {
                c = Long.valueOf(x.trim()).compareTo(Long.valueOf(y.trim()));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * 更新通知
     */
    public interface UPdateChekLissenner {
        /**
         * @param code 0 没有新版本
         *             1 有新版本
         *             2 正在更新
         *             6 有新版本 (apk_version_hini 为 0)
         *             100 有新版本 (apk_version_hini 为 2)
         * @param msg 新版本信息 可为null
         */
        void updateChekResult(int code, String msg);
    }

    /**
     * True only while an updateApk thread is downloading.
     */
    boolean isupdate = false;

    /**
     * 检查更新
     */
    public void updateCheck(final UPdateChekLissenner mListener, final int type) {
        if (isupdate) {
            if (mListener != null)
                mListener.updateChekResult(2, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mFtp == null) {
                    mFtp = new FTP();
                }
                // Type 0 reads the JSON from the base server path; any other type reads it from
                // the device-specific folder built by getFTPServicePath.
                if (type == 0) {
                    jsonObject = mFtp.updatechek(FTPContants.FTPServerPath, mContext);
                } else if (type == 2) {
                    jsonObject = mFtp.updatechek(getFTPServicePath(mContext, null), mContext);
                } else {
                    jsonObject = mFtp.updatechek(getFTPServicePath(mContext, null), mContext);
                }
                LogUtils.i(TAG, "---updateChek--" + (jsonObject == null ? "--chek is null--" : jsonObject.toString()));
                String result = null;
                if (jsonObject != null) {
                    String versionName = jsonObject.optString("versionName");
                    String ota_version = "";
                    if (type == 2) {
                        ota_version = jsonObject.optString("yunbox_ota_version");
                    } else {
                        ota_version = jsonObject.optString("ota_version");
                    }
                    String ota_castom_cur = jsonObject.optString("ota_castom_cur");
                    String ota_castom_version = jsonObject.optString("ota_castom_version");
                    // optInt yields 0 when the key is missing, so for type 0 a newer version
                    // without this key is reported as code 6, not 1.
                    int isforce_update = jsonObject.optInt("apk_version_hini");
                    result = versionName;
                    if (type == 0) {  //Hbcar
                        // A server version equal to or older than the installed one clears result.
                        // A newer one ends with code 6 when the hint is 0, code 100 when it is 2,
                        // and code 1 for any other hint.
                        if (compareVersion(versionName, SDCardUtils.getVersionName(mContext.getPackageName(), mContext)) <= 0) {
                            result = null;
                        }
                        if (isforce_update == 0 && !TextUtils.isEmpty(result)) {
                            if (mListener != null)
                                mListener.updateChekResult(6, result);
                            return;
                        } else if (isforce_update == 2 && !TextUtils.isEmpty(result)) {
                            if (mListener != null)
                                mListener.updateChekResult(100, result);
                            return;
                        }
                    } else if (type == 2 || type == 1) { //云盒子
                        String locatVersion = ((PhoneApplication) mContext.getApplicationContext()).GetDevices();
                        result = ota_version;
                        // Customer override: the device string from index 12 is matched, ignoring
                        // case, against the "-"-separated codes in ota_castom_cur. Example:
                        // "ABCDEFGHIJKLMN" gives "MN", which matches "XY-MN", so
                        // ota_castom_version is used.
                        if (!TextUtils.isEmpty(ota_castom_cur) && !TextUtils.isEmpty(ota_castom_version) && ota_castom_cur.length() >= 3 && locatVersion.length() >= 14) {
                            String locatOtaVersion = locatVersion.substring(12);
                            String array[] = ota_castom_cur.split("-");
                            for (String code : array) {
                                if (code.equalsIgnoreCase(locatOtaVersion)) {
                                    result = ota_castom_version;
                                    break;
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(result)) {
                            // Drops the last dotted segment before comparing with the device
                            // string. Example: "ABC.zip" becomes "ABC"; if the device string is
                            // "abc", the two match and no update is reported.
                            String temp = result.substring(0, result.lastIndexOf("."));
                            LogUtils.i(TAG, "---updateChek--ota= " + result + ",temp = " + temp + ",loactVersion = " + locatVersion);
                            if (temp.equalsIgnoreCase(locatVersion))
                                result = null;
                        } else {
                            result = null;
                        }
                    }
                }
                if (!TextUtils.isEmpty(result)) {
                    if (mListener != null)
                        mListener.updateChekResult(1, result);
                } else {
                    // When no update is found, UpdateService is started so that the logo check
                    // runs.
                    Intent intent = new Intent(mContext, UpdateService.class);
                    mContext.startService(intent);
                    if (mListener != null)
                        mListener.updateChekResult(0, result);
                }
            }
        }).start();

    }

    /**
     * 更新通知
     */
    public interface UPdateLissenner {
        /**
         * @param state -1 异常 0 更新失败 1 下载完成 3 下载中
         * @param msg   下载进度或文件路径 可为null
         */
        void updateState(int state, String msg);

    }

    /**
     * 获取服务器地址
     */
    public String getFTPServicePath(Context mContext, String msgPah) {
        // Uses the device string unless msgPah is given. For 13 or more characters it takes
        // indexes 0–1 and 3–5, skipping index 2. Example: "ABCDEFGHIJKLM" gives base + "/AB/DEF/".
        // A shorter value gives base + "///".
        String path = FTPContants.FTPServerPath;
        String devices = ((PhoneApplication) mContext.getApplicationContext()).GetDevices();
        String imei;
        if (TextUtils.isEmpty(msgPah)) {
            imei = devices;
        } else {
            imei = msgPah;
        }
        String path1 = "";
        String path2 = "";
        if (imei.length() >= 13) {
            path1 = imei.substring(0, 2);
            path2 = imei.substring(3, 6);
        }
        return path + "/" + path1 + "/" + path2 + "/";
    }

    /**
     * 更新apk
     */
    public void updateApk(final UPdateLissenner mListener, final int type) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Requires an earlier updateCheck; without its JSON the listener gets state 0.
                if (jsonObject == null) {
                    if (mListener != null)
                        mListener.updateState(0, null);
                    return;
                }
                try {
                    // Set before the download starts so that concurrent updateCheck calls answer
                    // with code 2.
                    isupdate = true;
                    if (mFtp == null) {
                        mFtp = new FTP();
                    }
                    String path = "";
                    String apkName = jsonObject.optString("apkName");
                    if (type == 0) {   // hbcar 更新
                        path = FTPContants.FTPServerPath;
                        apkName = jsonObject.optString("apkName");
                    } else if (type == 1) {
                        path = getFTPServicePath(mContext, null);
                        String ota_castom_cur = jsonObject.optString("ota_castom_cur");               //客户定制编码
                        String ota_castom_version = jsonObject.optString("ota_castom_version");     //客户定制更新版本
                        String localOtaVersion = mApp.GetDevices();//本地版本信息
                        boolean isOtaCastum = false;
                        if (!TextUtils.isEmpty(ota_castom_cur) && !TextUtils.isEmpty(ota_castom_version) && ota_castom_cur.length() >= 3) {
                            // Uses the same customer-code match as updateCheck to choose between
                            // the customized and the standard OTA file name.
                            String locatOtaVersion = localOtaVersion.substring(12);
                            String array[] = ota_castom_cur.split("-");
                            for (String code : array) {
                                if (code.equalsIgnoreCase(locatOtaVersion)) {
                                    isOtaCastum = true;
                                    break;
                                }
                            }
                        }
                        // getString throws when the key is missing; the catch below turns that
                        // into state -1.
                        apkName = isOtaCastum ? jsonObject.getString("ota_castom_version") : jsonObject.getString("ota_version");
                    } else if (type == 2) {  //云盒子更新
                        path = getFTPServicePath(mContext, null);
                        apkName = jsonObject.getString("yunbox_ota_version");
                    }
                    // Listener codes map as follows: 2 becomes state 0, 3 becomes state 3 with
                    // downProcess as text, and 4 installs the APK for type 0 or reports the file
                    // path as state 1 for types 1 and 2.
                    mFtp.downloadFile(path, apkName, updateDir, null, new FTP.DownLoadProgressListener() {

                        @Override
                        public void onDownLoadProgress(int code,
                                                       String currentStep, long downProcess, File file) {
                            LogUtils.i(TAG, "--code--*=" + code + ",currentStep = " + currentStep + ",file = " + (file == null ? "" : file.getAbsolutePath()) + ",downProcess = " + downProcess + "");
                            if (code == 2) {
                                if (mListener != null)
                                    mListener.updateState(0, null);
                            } else if (code == 3) { // 下载中
                                if (mListener != null)
                                    mListener.updateState(3, downProcess + "");
                            } else if (code == 4) { // 下载完成
                                if (type == 0) {
                                    SDCardUtils.updateAPK(file.getAbsolutePath(), mContext);
                                } else if (type == 1 || type == 2) {
                                    if (mListener != null)
                                        mListener.updateState(1, file.getAbsolutePath());
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtils.i(TAG, "--erorr---" + e.getMessage());
                    if (mListener != null)
                        mListener.updateState(-1, null);
                }
                // Reached after downloadFile returns or after an exception, which lets later
                // checks run again.
                isupdate = false;
            }
        }).start();
    }

}
