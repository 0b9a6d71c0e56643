/*
 * Drives the account and device panel: it shows the user name, the user role or vehicle status,
 * the SIM renewal state, the cache size and the app version, and routes taps to other activities
 * or to web pages. Binding state lives in the shared application's user info, and the bind and
 * unbind rows are recomputed from it in onStart, in onResume and after each unbind. Unbinding runs
 * from the confirmation dialog to onConfirmClick and then through the presenter's searchDevice or
 * unBindingDevice, whose results arrive in mCallback, which clears user info, preferences,
 * database rows and the logo, then closes Bluetooth after one second. BLE state reaches the main
 * thread through mHandler, and update checks and APK downloads go through UpdateManage with
 * results moved to the UI thread. onAttach must run before onCreateView, because it sets the
 * application, preference and BLE objects that every later method reads.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.activitys.DeviceMsgActivity;
import com.jaltato.hbcar.activitys.ItineraryReportActivity;
import com.jaltato.hbcar.activitys.PermissActivity;
import com.jaltato.hbcar.activitys.RegisterActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.activitys.WebViewActivity;
import com.jaltato.hbcar.activitys.XufeiActivity;
import com.jaltato.hbcar.activitys.YiBiaoActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.http.HttpLink;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.interfaces.IMineCallback;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.presenters.MinePresenter;
import com.jaltato.hbcar.update.UpdateManage;
import com.jaltato.hbcar.utils.DataCleanManager;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.BackDialog;
import com.jaltato.hbcar.views.ListDialogFragment;
import com.jaltato.hbcar.views.LoadingView;
import com.jaltato.hbcar.views.ProgressDialogView;
import com.jaltato.hbcar.views.UpdateDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click listener for most rows, as the listener for the unbind confirmation dialog
 * (onCancelClick, onConfirmClick) and as the listener for the update dialog (onCancel, onConfirm).
 */
public class MineFragment extends Fragment implements View.OnClickListener, BackDialog.OnDialogActionClickListener, UpdateDialog.onUpdateListener {

    private static final String TAG = "MineFragment";
    /**
     * The only message code mHandler acts on. onBleState removes any pending message with this
     * code before sending a new one, so at most one BLE state waits in the queue.
     */
    private static final int MSG_HANDLER_UPDATE_UI = 1;
    private LinearLayout mDeviceMsgContainer;

    private Button mMsgSetting;
    private Button mDeviceMsg;

    /**
     * Hidden row that turns on file logging after a fast run of taps. See the listener in
     * initEvent for the tap count.
     */
    private RelativeLayout mLogSwitch;

    private RelativeLayout mBindDevice;
    private RelativeLayout mUnBinding;
    private TextView mUserName;
    private TextView mVersionCode;
    private UpdateDialog mDialog;
    private TextView mDeviceState;

    /**
     * Application, preferences and BLE tools are set in onAttach and shared with every other
     * screen that reads the same application object.
     */
    private PhoneApplication mApplication;
    private BleCTools mBleCTools;
    private MinePresenter mPresenter;
    private ListDialogFragment mDialogFragment;
    private Context mContext;
    private BackDialog mBackDialog;

    private TextView xufei_txt;
    private LoadingView mLoadView;
    private ProgressDialogView mProgressDialogView;

    /**
     * Inflated only once per fragment instance, so a second onCreateView returns the same view
     * tree. initView and initEvent still run again and rebind every listener.
     */
    private View mRootView = null;
    private SpHelper mSpHelper = null;
    private UpdateManage mUpdateManage = null;

    private RelativeLayout mClearCache;
    private TextView mCacheSiz;

    private RelativeLayout car_yibiao;
    private RelativeLayout lin_permiss;

    /**
     * Parsed from the "sp_json_type" preference in onCreateView. It stays null when that
     * preference holds the "default" marker or fails to parse.
     */
    private JSONObject mjsonUpdate = null;
    private ImageView ic_logo;

    /**
     * Casts the host to BaseActivity, so any other host activity throws ClassCastException here.
     * The three fields set here are read in onCreateView, so this must come first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mApplication = (PhoneApplication) ((BaseActivity) context).getApplication();
        mSpHelper = mApplication.getSpHelper();
        mBleCTools = mApplication.getBleCTools();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bar styling is set up on every view creation. onDestroy releases it.
        ImmersionBar.with(this).init();
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_mine_new, container, false);
        }

        mUpdateManage = UpdateManage.getInstence(mApplication);
        // "default" is the fallback returned when no JSON was stored, and it skips parsing. Each
        // optInt falls back to 0 for a missing key. If the constructor throws, none of the
        // application card fields are changed.
        String jsonString = mApplication.getSpHelper().getStringParameter("sp_json_type", "default");
        if (!jsonString.equals("default")) {
            try {
                mjsonUpdate = new JSONObject(jsonString);
                mApplication.card_jsonversion = mjsonUpdate.optInt("card_jsonversion", 0);
                mApplication.card_autoFlame = mjsonUpdate.optInt("card_autoFlame", 0);
                mApplication.card_warnType = mjsonUpdate.optInt("card_warnType", 0);
                mApplication.card_carFindType = mjsonUpdate.optInt("card_carFindType", 0);
                mApplication.card_carbtConnect = mjsonUpdate.optInt("card_carbtConnect", 0);
                mApplication.card_startType = mjsonUpdate.optInt("card_startType", 0);
                LogUtils.i("CarSet", "-----mjsonUpdate---- " + mjsonUpdate.toString());
            } catch (Exception exception) {
                LogUtils.e("CarSet", "-----mjsonUpdate----" + exception.getMessage());
            }
        }

        // The presenter reports back through mCallback. It is created before the BLE listener is
        // registered, because a BLE state message can lead mHandler to call mPresenter.
        mPresenter = new MinePresenter(mApplication, mCallback);

        initView();
        initEvent();

        // From here BLE state changes reach mBleLisernner, registered under the host activity's
        // local class name.
        mBleCTools.registBleLissenner(mBleLisernner, getActivity().getLocalClassName());

        return mRootView;
    }

    /**
     * The logo for a bound device is loaded from a file under the external cache directory's
     * parent folder. An unbound device shows the built-in round logo.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (mApplication.mUserInfo.isBind) {
            // Path is <parent of external cache
            // dir>/<FTPContants.Logo_dir>/<FileUtils.logo_icon_name>, the same file that
            // clearAllLogo is expected to remove after an unbind.
            String imagePath = mContext.getExternalCacheDir().getParent() + "/" + FTPContants.Logo_dir + "/" + FileUtils.logo_icon_name;
            mApplication.setLogo(imagePath, ic_logo, mContext);
        } else {
            ic_logo.setImageResource(R.mipmap.ic_logo_round);
        }

        if (!mApplication.mUserInfo.isBind) {
            // 未绑定设备，显示 mBindDevice（绑定设备按钮），隐藏 mUnBinding（解绑设备布局）
            mBindDevice.setVisibility(View.VISIBLE);
            mUnBinding.setVisibility(View.GONE);
        } else {
            // 已绑定设备，隐藏绑定设备按钮，显示解绑设备布局等
            mBindDevice.setVisibility(View.GONE);
            mUnBinding.setVisibility(View.VISIBLE);
        }

        // Sub-users (binduserType 1) always see the unbind row, even when isBind is false. This
        // overrides the branch above.
        if (mApplication.mUserInfo.binduserType == 1) {
            mBindDevice.setVisibility(View.GONE);
            mUnBinding.setVisibility(View.VISIBLE);
        }
    }

    /**
     * SIM state 5 or 7 shows expired in red, -2 shows expiring in yellow, 0 shows normal; any
     * other value leaves the text unchanged. XufeiActivity shows the same state.
     */
    public static void showSimState(TextView xufei_txt, int opState) {
        // Static so that other screens can render the same state. Colours come from resources with
        // a null theme, so this needs Theme-aware getColor from API 23.
        if (opState == 5 || opState == 7) {
            xufei_txt.setText("已到期,请续费");
            xufei_txt.setTextColor(xufei_txt.getResources().getColor(R.color.colorred, null));
        } else if (opState == -2) {
            xufei_txt.setText("即将到期 ");
            xufei_txt.setTextColor(xufei_txt.getResources().getColor(R.color.yellow, null));
        } else if (opState == 0) {
            xufei_txt.setText("正常");
            xufei_txt.setTextColor(xufei_txt.getResources().getColor(R.color.costom_activity_title_bg_bule, null));
        }
    }

    /**
     * Looks up the views and wires their listeners. It must run before onStart and onResume, which
     * read mBindDevice, mUnBinding and mDeviceState.
     */
    private void initView() {
        ic_logo = (ImageView) mRootView.findViewById(R.id.ic_logo);
        FrameLayout headerLayout = mRootView.findViewById(R.id.header_btn);
        mUserName = mRootView.findViewById(R.id.user_name);
        mDeviceState = mRootView.findViewById(R.id.device_state);
        xufei_txt = mRootView.findViewById(R.id.xufei_txt);

        // SIM state is rendered only here, at view creation. onResume does not refresh it.
        showSimState(xufei_txt, mApplication.mUserInfo.car_sim_opState);
        mBindDevice = mRootView.findViewById(R.id.car_bind);
        mDeviceMsgContainer = mRootView.findViewById(R.id.device_msg_container);
        RelativeLayout protectSetting = mRootView.findViewById(R.id.protect_setting);
        RelativeLayout shockSetting = mRootView.findViewById(R.id.shock_setting);
        RelativeLayout electronicFence = mRootView.findViewById(R.id.electronic_fence);
        LinearLayout userGuide = mRootView.findViewById(R.id.user_guide);
        LinearLayout troubleshooting = mRootView.findViewById(R.id.troubleshooting);
        LinearLayout theftReport = mRootView.findViewById(R.id.theft_report);
        RelativeLayout onlineService = mRootView.findViewById(R.id.online_service);
        // The settings icon has its own listener and does not go through the onClick switch.
        mRootView.findViewById(R.id.ic_setting_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        RelativeLayout car_xufei = mRootView.findViewById(R.id.car_xufei);

        // Renewal row is shown and made clickable only when GetVersionNewstype() returns 1.
        // Otherwise it keeps its layout visibility and has no listener.
        if (mApplication.GetVersionNewstype() == 1) {
            car_xufei.setVisibility(View.VISIBLE);
            car_xufei.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renewal needs a bound device. When there is none, a centred toast appears
                    // and nothing opens.
                    if (!mApplication.mUserInfo.isBind) {
                        ToastUtils.Companion.showMsg(mContext, "未绑定设备", Gravity.CENTER);
                        return;
                    }
                    Intent intent = new Intent(mContext, XufeiActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            });
        }

        mDeviceMsg = mRootView.findViewById(R.id.device_msg);
        mUnBinding = mRootView.findViewById(R.id.car_unbind);

        if (!mApplication.mUserInfo.isBind) {
            // 未绑定设备，显示 mBindDevice（绑定设备按钮），隐藏 mUnBinding（解绑设备布局）
            mBindDevice.setVisibility(View.VISIBLE);
            mUnBinding.setVisibility(View.GONE);
        } else {
            // 已绑定设备，隐藏绑定设备按钮，显示解绑设备布局等
            mBindDevice.setVisibility(View.GONE);
            mUnBinding.setVisibility(View.VISIBLE);
        }

        mRootView.findViewById(R.id.car_gyangli).setOnClickListener(this);
        mRootView.findViewById(R.id.car_device_reset).setOnClickListener(this);
        // Reset row is enabled only when the application reports BT_system_reset as 1. onClick
        // checks the same flag again before it sends the command.
        if (mApplication.BT_system_reset == 1) {
            mRootView.findViewById(R.id.car_device_reset).setEnabled(true);
        }

        mRootView.findViewById(R.id.car_wenti).setOnClickListener(this);
        mMsgSetting = mRootView.findViewById(R.id.msg_setting);

        headerLayout.setOnClickListener(this);
        mBindDevice.setOnClickListener(this);
        protectSetting.setOnClickListener(this);
        shockSetting.setOnClickListener(this);
        electronicFence.setOnClickListener(this);
        userGuide.setOnClickListener(this);
        troubleshooting.setOnClickListener(this);
        theftReport.setOnClickListener(this);
        onlineService.setOnClickListener(this);
        mDeviceMsg.setOnClickListener(this);
        mUnBinding.setOnClickListener(this);
        mMsgSetting.setOnClickListener(this);

        // The confirmation dialog is created once and reused. Its content is rebuilt on each
        // initView, so it shows the device_nike value from the last view creation.
        if (mBackDialog == null) {
            mBackDialog = new BackDialog(mContext);
        }
        mBackDialog.setDialogTitle("解绑确认");
        mBackDialog.setDialogContent("确定解绑该设备?\n" + mApplication.mUserInfo.device_nike);
        mBackDialog.setOnDialogActionClickListener(this);

        // Returning true consumes the long press, so a long press on the unbind row does not also
        // fire its click.
        mUnBinding.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        // Clears all caches when getAllSizeMB reports more than 300. A size of 301 clears, 300
        // does not.
        if (DataCleanManager.getAllSizeMB(mContext) > 300) {
            DataCleanManager.clearAllCache(mContext);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this);
        ImmersionBar.destroy(this);
    }

    /**
     * Refreshes the log marker, cache label, user name, status and row visibility each time the
     * fragment comes to the front, so changes made on other screens show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (LogUtils.isSaveFile) {
            mLogTip.setVisibility(View.VISIBLE);
        } else {
            mLogTip.setVisibility(View.GONE);
        }

        // A size string ending in "GB", such as "1.2GB", triggers a full cache clear. The label is
        // then set from the string measured before the clear. Any exception is printed and the
        // label keeps its previous text.
        try {
            String totalCache = DataCleanManager.getTotalCacheSize(getActivity());
            if (totalCache != null) {
                if (totalCache.endsWith("GB")) {
                    DataCleanManager.clearAllCache(getActivity());
                }
            }
            mCacheSiz.setText(totalCache);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (mApplication.mUserInfo.isLogin) {
            mUserName.setText(mApplication.mUserInfo.userName);

            // In the normal mode the status line shows the role (sub-user or main user). In
            // BLE-only mode the label switches to vehicle status and shows onLineMsg, or an
            // unbound note.
            if (!mApplication.IsOnelyBle()) {
                if (mApplication.mUserInfo.binduserType == 1) {
                    mDeviceState.setText("子用户");
                } else {
                    mDeviceState.setText("主用户");
                }
            } else {
                TextView user_type = mRootView.findViewById(R.id.user_type);
                user_type.setText("车辆状态");
                if (mApplication.mUserInfo.isBind) {
                    mDeviceState.setText(mApplication.mUserInfo.onLineMsg);
                } else {
                    mDeviceState.setText("未绑定设备");
                }
            }
        } else {
            mUserName.setText("未登录");
            mDeviceState.setText("未登录");
            mBindDevice.setVisibility(View.GONE);
            mUnBinding.setVisibility(View.GONE);
        }

        // Final word on visibility. A non-sub-user who is bound gets the bind row GONE and the
        // unbind row and device container VISIBLE. One who is unbound gets the bind row VISIBLE,
        // the unbind row GONE and the container INVISIBLE. The first mBindDevice call is
        // overwritten by the if/else just after it.
        if (mApplication.mUserInfo.binduserType != 1) {
            mBindDevice.setVisibility(mApplication.mUserInfo.isBind ? View.INVISIBLE : View.VISIBLE);
            mDeviceMsgContainer.setVisibility(mApplication.mUserInfo.isBind ? View.VISIBLE : View.INVISIBLE);
            if (!mApplication.mUserInfo.isBind) {
                mBindDevice.setVisibility(View.VISIBLE);
                mUnBinding.setVisibility(View.GONE);
            } else {
                mBindDevice.setVisibility(View.GONE);
                mUnBinding.setVisibility(View.VISIBLE);
            }
        } else {
            mBindDevice.setVisibility(View.GONE);
            mUnBinding.setVisibility(View.VISIBLE);
            mDeviceMsgContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dispatches by view id. Some cases stop with a toast and return early. Web rows pass their
     * page address in the "web_url" extra.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bind_device_container:
            case R.id.car_bind:
                startActivity(new Intent(mContext, BindingDeviceActivity.class));
                break;
            case R.id.car_device_reset:
                // Reset first needs a live BLE link, then the device capability flag. The existing
                // note marks 26 as the reset command, sent with argument 0.
                if (!mBleCTools.isBleConnect()) {
                    Toast.makeText(mApplication, "蓝牙未连接", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mApplication.BT_system_reset == 1) {
                    // 发送设备复位指令
                    mBleCTools.sendEventSate(26, 0);
                    Toast.makeText(mApplication, "操作成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.device_msg:
            case R.id.car_gyangli:
                // Sub-users are turned away before the binding check, so an unbound sub-user sees
                // the sub-user message, not the bind prompt.
                if (mApplication.mUserInfo.binduserType == 1) {
                    Toast.makeText(mContext, "子用户不支持", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!mApplication.mUserInfo.isBind) {
                    Toast.makeText(mContext, "请先绑定车辆", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(mContext, DeviceMsgActivity.class);
                startActivity(intent);
                break;
            case R.id.car_unbind:
            case R.id.un_Binding:
                // Both roles see the same confirmation. The role decides what happens only later,
                // in onConfirmClick.
                if (mApplication.mUserInfo.binduserType == 1) {
                    if (!mBackDialog.isShowing()) {
                        mBackDialog.show();
                    }

                } else {
                    if (!mBackDialog.isShowing()) {
                        mBackDialog.show();
                    }
                }

                break;
            case R.id.protect_setting:
                Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
                break;
            case R.id.shock_setting:
                // Checks run in order: BLE connection, then binding, then role. Only a connected,
                // bound, non-sub-user reaches CarSetActivity.
                if (!mBleCTools.isBleConnect()) {
                    Toast.makeText(mContext, "请先连接蓝牙设备", Toast.LENGTH_SHORT).show();
                } else if (mApplication.mUserInfo.isBind) {
                    // 只有绑定设备（已绑定设备）才能访问这些功能
                    if (mApplication.mUserInfo.binduserType == 1) {
                        Toast.makeText(mContext, "子用户不支持设置", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intentCar = new Intent(mContext, CarSetActivity.class);
                    startActivity(intentCar);
                } else {
                    Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.electronic_fence:
                Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
                break;
            case R.id.user_guide:
            case R.id.car_wenti:

                // Opens the fixed user guide page in WebViewActivity through the "web_url" extra.
                Intent intentHelp = new Intent(mContext, WebViewActivity.class);
                intentHelp.putExtra("web_url", "http://gps.vendor.example:8099/userBook.html");
                startActivity(intentHelp);
                break;

            case R.id.msg_setting:
                // Itinerary reports open only in BLE-only mode. Other modes get a not-supported
                // toast.
                if (mApplication.IsOnelyBle()) {
                    Intent intentMessage = new Intent(mContext, ItineraryReportActivity.class);
                    startActivity(intentMessage);
                } else {
                    Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.troubleshooting:
                // Troubleshooting address is built from a fixed host, the application's
                // getWebPath() segment and "/fault_index.html", so the page depends on the current
                // web path.
                String top_version = "http://gps.vendor.example:8099/" + mApplication.getWebPath() + "/fault_index.html";
                Intent intentqueShi = new Intent(mContext, WebViewActivity.class);
                intentqueShi.putExtra("web_url", top_version);
                startActivity(intentqueShi);
                break;

            case R.id.theft_report:
                Intent intentCom = new Intent(mContext, WebViewActivity.class);
                intentCom.putExtra("web_url", "http://gps.vendor.example:8099/common_problem_index.html");
                startActivity(intentCom);
                break;

            case R.id.online_service:
                Intent intent7 = new Intent(mContext, WebViewActivity.class);
                intent7.putExtra("web_url", "http://gps.vendor.example:8099/online_server.html");
                startActivity(intent7);
                break;
        }
    }

    @Override
    public void onCancelClick() {
        mBackDialog.dismiss();
    }

    @Override
    public void onConfirmClick() {
        if (!TextUtils.isEmpty(mApplication.mUserInfo.loginId)) {
            // The extra call needs both a user id under "fxft_login_<userName>" and a device id
            // under "fxft_bind_<btSn>". A stored 0, also the default, means absent and skips the
            // call. Its callback is null, so the result does not affect the rest of this method.
            if (mApplication.getTCPServer() == 1) {
                int fxftUserId = mApplication.getSpHelper().getIntParameter("fxft_login_" + mApplication.mUserInfo.userName, 0);
                if (fxftUserId != 0) {
                    int fxftDeviceId = mApplication.getSpHelper().getIntParameter("fxft_bind_" + mApplication.mUserInfo.btSn, 0);
                    if (fxftDeviceId != 0) {
                        HttpManage.getInstance(mApplication).unBindingDevice_fxft(fxftUserId, String.valueOf(fxftDeviceId), null);
                    }
                }
            }

            // A sub-user is unbound entirely on the phone: appUnbind(0), the password flag
            // "set_psw_<btSn>" reset to "0", and the user info fields cleared. No presenter
            // request is made.
            if (mApplication.mUserInfo.binduserType == 1) {
                // 子用户解绑设备需要进行的一系列操作，包括清除数据、更新界面、关闭蓝牙等
                Toast.makeText(mContext, "子用户解绑设备成功", Toast.LENGTH_SHORT).show();
                mBindDevice.setVisibility(View.VISIBLE);
                mDeviceMsgContainer.setVisibility(View.GONE);
                mApplication.mUserInfo.onLineMsg = "未绑定设备";
                mDeviceState.setText(mApplication.mUserInfo.onLineMsg);
                mApplication.appUnbind(0);
                if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                    mSpHelper.setParameter("set_psw_" + mApplication.mUserInfo.btSn, "0");
                }
                mApplication.mUserInfo.isBind = false;
                mApplication.mUserInfo.onLineMsg = "";
                mApplication.mUserInfo.binduserType = 0;
                // isBind was just set false, so the first branch runs and shows the bind row.
                if (!mApplication.mUserInfo.isBind) {
                    mBindDevice.setVisibility(View.VISIBLE);
                    mUnBinding.setVisibility(View.GONE);
                } else {
                    mBindDevice.setVisibility(View.GONE);
                    mUnBinding.setVisibility(View.VISIBLE);
                }
                // Closing is delayed by one second on the main-looper handler, and only when a
                // link is open at the time of the check.
                if (mBleCTools.isBleConnect()) {
                    mHandler.postDelayed(() -> mBleCTools.close(true), 1000);
                }
            } else {
                mApplication.IsLocationBind();

                // 当前用户
                if (!TextUtils.isEmpty(mApplication.mUserInfo.loginId)) {
                    // Without a stored terminal, searchDevice runs first, and searchDeviceSuccess
                    // fills in the terminal and then unbinds. getUserId_2() must be a numeric
                    // string, or parseInt throws NumberFormatException.
                    if (!mApplication.hasTerminal(mApplication.mUserInfo.loginId)) {
                        // 没有terminal，发送获取terminal的请求
                        mPresenter.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0);
                    } else {
                        // 当前终端
                        mPresenter.unBindingDevice(Integer.parseInt(mApplication.getUserId_2()), mApplication.mUserInfo.terminal);
                    }
                }
            }
        }
    }

    /**
     * Tap counter and time of the last tap for the hidden log switch. Both persist between taps
     * and are reset only by a slow tap.
     */
    private int clickCounts = 0;
    private long time = 0;

    private String getAppVersionName() {
        // Returns the installed versionName, or null when the package lookup throws
        // NameNotFoundException, which leaves the version label blank.
        String versionName = null;
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private TextView mLogTip;

    private void initEvent() {
        // Wires the cache, log, permission, dashboard, account and update controls. It relies on
        // mRootView, mApplication and mUpdateManage, which onCreateView set beforehand.
        mLoadView = mRootView.findViewById(R.id.load_view);


        mCacheSiz = mRootView.findViewById(R.id.cache_file_size);
        mClearCache = mRootView.findViewById(R.id.clear_cache);
        mLogTip = mRootView.findViewById(R.id.log);
        mLogSwitch = mRootView.findViewById(R.id.log_switch);
        lin_permiss = mRootView.findViewById(R.id.lin_permiss);

        lin_permiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PermissActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        car_yibiao = mRootView.findViewById(R.id.car_yibiao);

        // A device name starting with "YB-518" sets the application's display flag. The flag stays
        // on the application and is never cleared here, so the dashboard row stays visible once
        // set.
        if (mApplication.GetDevices().startsWith("YB-518")) {
            mApplication.yb_isSouupot_display = 1;
        }

        if (mApplication.yb_isSouupot_display == 1) {
            car_yibiao.setVisibility(View.VISIBLE);
        }

        car_yibiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mApplication.mUserInfo.isBind) {
                    Toast.makeText(mContext, "请先绑定设备", Toast.LENGTH_LONG).show();
                    return;
                }

                // A missing BLE link only warns. The dashboard screen still opens for any bound
                // device.
                if (!mApplication.getBleCTools().isBleConnect()) {
                    Toast.makeText(mContext, "蓝牙未连接", Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent(getActivity(), YiBiaoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mVersionCode = mRootView.findViewById(R.id.version_code);

        mVersionCode.setText(getAppVersionName());
        // Update dialog is created once. Its title and listener are reset each time, and its
        // content is filled per check with the new version string.
        if (mDialog == null) {
            mDialog = new UpdateDialog();
        }
        mDialog.setDialogTitle("版本升级确认");
        mDialog.setOnUpdateListener(this);




        // 退出登录
        mRootView.findViewById(R.id.un_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout writes a logout record to the message table, stores false under
                // "key_is_login", clears the stored key for this user, clears user info and resets
                // the HTTP headers. The panel text changes on the next onResume.
                if (mApplication.mUserInfo.isLogin) {
                    DBManager.getIntence(getActivity()).addDevMsg(new CarMsg(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "退出登录", System.currentTimeMillis()), 1);
                    Toast.makeText(getActivity(), "退出登录", Toast.LENGTH_SHORT).show();
                    mApplication.getSpHelper().setParameter("key_is_login", false);
                    DBManager.getIntence(getActivity()).updateKey(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", null);
                    mApplication.mUserInfo.clear();
                    HttpLink.getInstance(getActivity()).setHeaders("", 0);
                } else {
                    Toast.makeText(getActivity(), "当前没有登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 修改密码
        mRootView.findViewById(R.id.modify_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mApplication.mUserInfo.isLogin) {
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    // The "modify" extra asks RegisterActivity for its password-change mode
                    // instead of registration.
                    intent.putExtra("modify", "modify");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), "您当前还没有登录账号", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // 版本检测
        mRootView.findViewById(R.id.online_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view stays up until the check reports back. jsonObject is cleared
                // first so that earlier results are not reused. The callback may run off the main
                // thread, so each branch posts to the UI thread and returns early when the
                // fragment is detached.
                mLoadView.setVisibility(View.VISIBLE);
                mUpdateManage.jsonObject = null;
                mUpdateManage.updateCheck(new UpdateManage.UPdateChekLissenner() {
                    @Override
                    public void updateChekResult(int result, String newVersion) {
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        // Result 1 opens the update dialog, 0 and 6 mean already current, and 2
                        // means an update is running. Any other code leaves the loading view
                        // visible.
                        switch (result) {
                            case 1:
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        mDialog.setDialogContent("版本号：" + newVersion);
                                        // The isAdded check keeps a second quick tap from adding
                                        // the dialog fragment twice.
                                        if (!mDialog.isAdded()) {
                                            mDialog.show(activity.getSupportFragmentManager(), "update_dialog");
                                        }
                                    }
                                });
                                break;
                            case 0:
                            case 6:
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication, "已是最新版本", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 2:
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication, "正在更新中", Toast.LENGTH_SHORT).show();
                                    }
                                });

                                break;
                        }
                    }
                }, 0);
            }
        });

        // 清除缓存
        mClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the "navi_message" table, clears caches, toasts whether clearAllCache
                // reported success, then re-measures the label. A measuring error is only printed.
                DBManager.getIntence(mApplication).deleteDB("navi_message");
                if (DataCleanManager.clearAllCache(getActivity())) {
                    Toast.makeText(getActivity(), "清除成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "清除失败", Toast.LENGTH_SHORT).show();
                }

                try {
                    mCacheSiz.setText(DataCleanManager.getTotalCacheSize(getActivity()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        mLogSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once logging is on, the switch only reports that and stops.
                if (LogUtils.isSaveFile) {
                    Toast.makeText(getActivity(), "日志已开启", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every tap within 500 ms of the previous one adds one, and a slower tap resets
                // the count to 0. Example: the first tap sets time with count 0, then ten more
                // taps each under 500 ms apart bring the count to 10 and turn on file logging, so
                // eleven fast taps are needed.
                if (time == 0L) {
                    time = System.currentTimeMillis();
                    clickCounts = 0;
                } else {
                    if ((System.currentTimeMillis() - time) < 500) {
                        clickCounts++;
                        if (clickCounts >= 10) {
                            mLogTip.setVisibility(View.VISIBLE);
                            LogUtils.initFileLog(getActivity());
                        }
                        time = System.currentTimeMillis();
                    } else {
                        time = System.currentTimeMillis();
                        clickCounts = 0;
                    }
                }
            }
        });
    }

    @Override
    public void onCancel() {
        mDialog.dismiss();
        mSpHelper.setParameter("sp_update_app_time", System.currentTimeMillis());
    }

    @Override
    public void onConfirm() {
        Toast.makeText(getActivity(), "开始更新", Toast.LENGTH_SHORT).show();
        mUpdateManage.updateApk(new UpdateManage.UPdateLissenner() {
            @Override
            public void updateState(int state, String info) {
                switch (state) {
                    case -1:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "更新失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 1:
                        mSpHelper.setParameter("sp_update_app_time", System.currentTimeMillis());
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "更新成功", Toast.LENGTH_SHORT).show();
                                mVersionCode.setText(getAppVersionName());
                            }
                        });
                        break;
                    case 3:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialogView == null) {
                                    mProgressDialogView = new ProgressDialogView(getActivity());
                                    mProgressDialogView.setTitile("下载更新中");
                                    mProgressDialogView.setBtn(null);
                                }
                                mProgressDialogView.setProgress(Integer.valueOf(info), "apk");
                                if (!mProgressDialogView.isShowing()) {
                                    mProgressDialogView.show();
                                }
                            }
                        });
                        break;
                }
            }
        }, 0);
    }

    /**
     * Runs on the main looper, so BLE callbacks from any thread can update views here. It also
     * runs the delayed Bluetooth close after an unbind.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_HANDLER_UPDATE_UI) {
                int msgState = msg.arg1;
                int bleState = msg.arg2;

                // Only msg 7 is handled. With state 1 and a bound device it asks the server to
                // unbind, through a search when no terminal is stored, and deletes the
                // "user_sub_message" table. Any other state shows an unbind failure toast. Other
                // msg values are ignored.
                if (msgState == 7) {
                    if (bleState == 1) {
                        if (mApplication.mUserInfo.isBind) {
                            if (!mApplication.hasTerminal(mApplication.mUserInfo.loginId)) {
                                mPresenter.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0);
                            } else {
                                mPresenter.unBindingDevice(Integer.parseInt(mApplication.getUserId_2()), mApplication.mUserInfo.terminal);
                            }
                            DBManager.getIntence(mApplication).deleteDB("user_sub_message");
                        }
                    } else {
                        Toast.makeText(mContext, "解绑设备失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };
    /**
     * Receives the presenter's results on the unbind path, both direct and through a device
     * search.
     */
    private IMineCallback mCallback = new IMineCallback() {
        @Override
        public void unBindingDeviceSuccess() {
            Toast.makeText(mContext, "解绑设备成功", Toast.LENGTH_SHORT).show();
            mBleCTools.removePairDevice();
            mBindDevice.setVisibility(View.VISIBLE);
            mDeviceMsgContainer.setVisibility(View.GONE);
            mApplication.mUserInfo.onLineMsg = "未绑定设备";
            mDeviceState.setText(mApplication.mUserInfo.onLineMsg);
            mApplication.appUnbind(1);

            mSpHelper.setParameter("yunbox_name_" + mApplication.mUserInfo.btSn, "null");
            if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                mSpHelper.setParameter("set_psw_" + mApplication.mUserInfo.btSn, "0");
            }
            mApplication.mUserInfo.device_iccid = "";
            mApplication.mUserInfo.mac = "";
            mApplication.mUserInfo.device_imei = "";
            if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                // mac, imei and iccid were just cleared, so empty strings are written. btSn is
                // kept when present and written as null otherwise.
                DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", "", mApplication.mUserInfo.mac, "", true, 0, mApplication.mUserInfo.btSn, 10000, mApplication.mUserInfo.device_imei, mApplication.mUserInfo.device_iccid, "我的爱车", "", "", "0", -1);
            } else {
                DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", "", mApplication.mUserInfo.mac, "", true, 0, null, 10000, mApplication.mUserInfo.device_imei, mApplication.mUserInfo.device_iccid, "我的爱车", "", "", "0", -1);
            }
            mApplication.mUserInfo.isBind = false;
            mApplication.mUserInfo.device_version = null;
            mApplication.mUserInfo.onLineMsg = "";
            mApplication.mUserInfo.binduserType = 0;
            mSpHelper.setParameter("sp_t_version", "default");
            mApplication.mUserInfo.device_version = null;

            DBManager.getIntence(mApplication).deleteDB("user_sub_message");

            mApplication.clearAllLogo();
            ic_logo.setImageResource(R.mipmap.ic_logo_round);

            if (!mApplication.mUserInfo.isBind) {
                // 未绑定设备，显示 mBindDevice（绑定设备按钮），隐藏 mUnBinding（解绑设备布局）
                mBindDevice.setVisibility(View.VISIBLE);
                mUnBinding.setVisibility(View.GONE);
            } else {
                // 已绑定设备，隐藏绑定设备按钮，显示解绑设备布局等
                mBindDevice.setVisibility(View.GONE);
                mUnBinding.setVisibility(View.VISIBLE);
            }

            if (mBleCTools.isBleConnect()) {
                mHandler.postDelayed(() -> mBleCTools.close(true), 1000);
            }
        }

        @Override
        public void unBindingDeviceFail(String msg) {
            // String concatenation turns a null message into the text "null" instead of throwing.
            Toast.makeText(mContext, "" + msg, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void searchDeviceSuccess(List<DeviceMsg> msgs) {

            boolean isExist = false;

            for (DeviceMsg msg : msgs) {
                if (msg.getTerminalId().equalsIgnoreCase(mApplication.mUserInfo.btSn)) {
                    mApplication.mUserInfo.terminal = msg.getTerminal();
                    isExist = true;
                }
            }

            LogUtils.i(TAG, "searchDeviceSuccess: " + isExist);

            if (msgs.size() > 0 && isExist) {
                // With a match, the unbind request goes out only when getUserId_2() is non-empty,
                // and its outcome then arrives in unBindingDeviceSuccess or unBindingDeviceFail.
                if (!TextUtils.isEmpty(mApplication.getUserId_2())) {
                    mPresenter.unBindingDevice(Integer.parseInt(mApplication.getUserId_2()), mApplication.mUserInfo.terminal);
                }
            } else {
                Toast.makeText(mContext, "解绑设备成功", Toast.LENGTH_SHORT).show();
                mBleCTools.removePairDevice();
                mBindDevice.setVisibility(View.VISIBLE);
                mDeviceMsgContainer.setVisibility(View.GONE);
                mApplication.mUserInfo.onLineMsg = "未绑定设备";
                mDeviceState.setText(mApplication.mUserInfo.onLineMsg);
                mApplication.appUnbind(1);

                mSpHelper.setParameter("yunbox_name_" + mApplication.mUserInfo.btSn, "null");
                if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                    mSpHelper.setParameter("set_psw_" + mApplication.mUserInfo.btSn, "0");
                }

                // The unbind notice is sent over BLE before the delayed close is scheduled, so it
                // goes out while the link is still open.
                if (mBleCTools.isBleConnect()) {
                    mBleCTools.sendUnBindSate(mApplication.mUserInfo.userName, 0);
                }

                if (mBleCTools.isBleConnect()) {
                    mHandler.postDelayed(() -> mBleCTools.close(true), 1000);
                }
                mApplication.mUserInfo.mac = "";
                mApplication.mUserInfo.isBind = false;
                mApplication.mUserInfo.binduserType = 0;
                mApplication.mUserInfo.onLineMsg = "";
                mApplication.mUserInfo.device_type = 0;
                mApplication.mUserInfo.device_iccid = "";
                mApplication.mUserInfo.device_imei = "";
                if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                    DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", "", mApplication.mUserInfo.mac, "", true, 0, mApplication.mUserInfo.btSn, 10000, mApplication.mUserInfo.device_imei, mApplication.mUserInfo.device_iccid, "我的爱车", "", "", "0", -1);
                } else {
                    DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", "", mApplication.mUserInfo.mac, "", true, 0, null, 10000, mApplication.mUserInfo.device_imei, mApplication.mUserInfo.device_iccid, "我的爱车", "", "", "0", -1);
                }

                DBManager.getIntence(mApplication).deleteDB("user_sub_message");
                mSpHelper.setParameter("sp_t_version", "default");
                mApplication.mUserInfo.device_version = null;

                mApplication.clearAllLogo();
                ic_logo.setImageResource(R.mipmap.ic_logo_round);

                if (!mApplication.mUserInfo.isBind) {
                    // 未绑定设备，显示 mBindDevice（绑定设备按钮），隐藏 mUnBinding（解绑设备布局）
                    mBindDevice.setVisibility(View.VISIBLE);
                    mUnBinding.setVisibility(View.GONE);
                } else {
                    // 已绑定设备，隐藏绑定设备按钮，显示解绑设备布局等
                    mBindDevice.setVisibility(View.GONE);
                    mUnBinding.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void searchDeviceFail(String msg) {
            LogUtils.e(TAG, "searchDeviceFail: " + msg);
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Only onBleState is used. It passes msg as arg1 and state as arg2, and drops any unhandled
     * earlier state so that mHandler sees only the latest one.
     */
    private BleCTools.BleLissenner mBleLisernner = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int msg, int state) {
            mHandler.removeMessages(MSG_HANDLER_UPDATE_UI);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_UI, msg, state));
        }

        @Override
        public void getdate(byte[] data, int len) {

        }

        @Override
        public void onBleCommonMsg(int state) {

        }

        @Override
        public void onBleHealderMsg() {

        }

        @Override
        public void onBleMsg(int state, String msg) {

        }
    };
}
