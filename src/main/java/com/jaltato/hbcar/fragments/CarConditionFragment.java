/*
 * Shows one vehicle's state (ignition, lock, battery, mileage, last position and address) and
 * sends lock, unlock, ignition-on and ignition-off commands, over BLE when connected and otherwise
 * through HTTP remote control. BLE results reach mBleLisernner.onBleState, which posts them to
 * mHandler on the main looper; the handler hides progress spinners, logs a CarMsg, updates the
 * shared BLE flags and calls updateView. Server positions go through updateInfo, which starts a
 * reverse geocode whose result onRegeocodeSearched writes into the address line.
 * mApplication.mUserInfo.CarState is shared state that updateView writes and many branches read,
 * and onAttach must run before onCreateView because later steps rely on the cached application.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.activitys.NaviActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.unistepnet.main.LinkService;

import java.util.List;

import org.json.JSONObject;

public class CarConditionFragment extends Fragment implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {
    private static final String TAG = "CarConditionFragment";
    /**
     * Carries one BLE event from onBleState, with the event type in arg1 and the result code in
     * arg2.
     */
    private static final int MSG_HANDLER_UPDATE_UI = 1;
    /**
     * Delayed resync of the platform link and the car state. onResume posts it 1 s ahead, and each
     * CMD_ALL_STATE_CMD event posts it again. The handler also posts it with the literal 2, which
     * must stay equal to this value.
     */
    private static final int MSG_HANDLER_UPDATE = 2;
    // car states shown by updateView
    private static final int STATE_ACC_ON = 1;
    private static final int STATE_ACC_OFF = 2;
    private static final int STATE_UN_LOCK = 3;
    /**
     * updateView draws this like STATE_ACC_ON, except that the unlock button is disabled instead
     * of selected.
     */
    private static final int STATE_UN_REAKCE = 4;
    // BLE event types delivered through onBleState
    private static final int CMD_LOCK = 2;
    /**
     * Matches senBleEnvent(3) in BtnUnLock. Its result is handled like CMD_LOCK, with arg2 0 or 1.
     */
    private static final int CMD_UN_LOCK = 3;
    /**
     * Matches senBleEnvent(4) in BtnACCON.
     */
    private static final int CMD_START = 4;
    /**
     * Matches senBleEnvent(5) in BtnACCOFF.
     */
    private static final int CMD_CUTOFF = 5;
    /**
     * Link-state event. Its code is 0 or 1, as the handler's comment describes, and any other code
     * only reschedules the resync.
     */
    private static final int CMD_ALL_STATE_CMD = 160;
    /**
     * State-report event. The handler ignores its code and reads the flags stored on BleCTools
     * instead.
     */
    private static final int CMD_DEV_ALL_STATES_CMD = 178;
    /**
     * Kept across onCreateView calls. When it is already set, onCreateView does not inflate again,
     * so the layout chosen first stays in use.
     */
    private View mRootView = null;
    // ui
    private TextView mPositioningTime;
    private TextView mCarMotion;
    private RelativeLayout mGoTo;
    private TextView mBattery;
    private ImageView ic_car;
    private TextView mMileage;
    private ImageView mStatIv;
    private ImageView mCutoffIv;
    private ImageView mLockIv;
    private ImageView mUnlockingIv;
    private ProgressBar mStartPro;
    private ProgressBar mCutoffPro;
    private ProgressBar mLockPro;
    private ProgressBar mUnLockPro;
    private TextView mBleConnect;
    private TextView mTvAddress;
    private TextView mBindDev;
    private ImageView lock_seat_iv;
    private ImageView lock_voice_iv;
    private ImageView battery_img;
    private TextView positioning_navi;
    private SwipeRefreshLayout mRefresh;
    /**
     * Converted position from updateInfo. It is null until the first position arrives, and the
     * navigation click does nothing while it is null.
     */
    private LatLonPoint lonPoint;
    // params
    private GeocodeSearch mGeocoderSearch;
    private PhoneApplication mApplication;
    private Context mContext;
    private HttpManage mHttpManage;
    private DBManager mManager;
    private AmapUtils mAmapUtils;
    /**
     * Last ignition flag taken from server data. It is written only in updateInfo.
     */
    private boolean acc;
    /**
     * Passed as the timeout argument of the remoteControl call in each of the four Btn methods.
     */
    private int timeOut = 30000;// timeout for remote control requests
    private BleCTools mBleCTools;
    /**
     * Starts at 0. getDeviceState sets it to 1 once it gets past the sub-user check, and from then
     * on calls with arg 0 return before any network request.
     */
    private int Is_getDeviceState = 0;
    /**
     * Parsed from the "sp_json_type" preference. Its three card_ fields are copied into the
     * application, where they drive the layout choice and the car-find controls.
     */
    private JSONObject mjsonUpdate;
    @Override
    public void onAttach(Context ctx) {
        // Caches the host context and the shared singletons used by every later lifecycle step.
        // onCreateView dereferences mApplication at once, so this must run first.
        super.onAttach(ctx);
        // ctx is activity , not application
        this.mContext = ctx;
        // The host must be a BaseActivity and its application a PhoneApplication. Any other host
        // fails here with ClassCastException.
        BaseActivity mBase = (BaseActivity) ctx;
        mApplication = (PhoneApplication) mBase.getApplication();
        mBleCTools = mApplication.getBleCTools();
        mManager = DBManager.getIntence(mContext);
        mAmapUtils = AmapUtils.getIntence(ctx);
    }

    /**
     * Reads the stored feature JSON, picks one of two layouts, opens or closes platform socket 0
     * to match the BLE and binding state, binds the views, and starts a BLE connection when a MAC
     * is stored but no link is up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "default" is the fallback when nothing is stored, and then the card_ fields keep their
        // current values. A parse error is logged and leaves whatever fields were already copied.
        String json_string_type = mApplication.getSpHelper().getStringParameter("sp_json_type", "default");
        if (!json_string_type.equals("default")) {
            try {
                mjsonUpdate = new JSONObject(json_string_type);
                // optInt falls back to 0 for any missing key, which turns that feature off.
                mApplication.card_jsonversion = mjsonUpdate.optInt("card_jsonversion", 0);
                mApplication.card_carBarrellock = mjsonUpdate.optInt("card_carBarrellock", 0);
                mApplication.card_carFindType = mjsonUpdate.optInt("card_carFindType", 0);
                LogUtils.i("CarSet_fragment","-----mjsonUpdate---- "+mjsonUpdate.toString());
            } catch (Exception e) {
                LogUtils.e("CarSet","-----mjsonUpdate----"+e.getMessage());
            }
        }

        // Uses the new layout when the device ID starts with one of the five B2 prefixes, or when
        // the barrel-lock flag is 1 and card_jsonversion does not exceed the app's version number.
        // Example: a flag of 1, a card_jsonversion of 3 and a version of 5 choose the new layout.
        // A card_jsonversion of 6 with the same version falls back to the old one unless a prefix
        // matches.
        if (mApplication.GetDevices().startsWith("B2-001") || mApplication.GetDevices().startsWith("B2-002") || mApplication.GetDevices().startsWith("B2-003") || mApplication.GetDevices().startsWith("B2-004") || mApplication.GetDevices().startsWith("B2-005") || (mApplication.card_carBarrellock == 1 && mApplication.card_jsonversion <= mApplication.GetVersionNuber())) {
            // An existing root is reused as is, so a later change to the flags or the device does
            // not swap the layout.
            if (mRootView != null) {

            } else {
                mRootView = inflater.inflate(R.layout.fragment_car_condition_new, container, false);
            }
        } else {
             if (mRootView == null) {
                mRootView = inflater.inflate(R.layout.fragment_car_condition, container, false);
            }
        }
        // Socket slot 0 is created only when BLE is connected, the user is bound, mNetNumber is at
        // most 5, GetVersionNewstype is not 1, and slot 0 is absent, null or has linkState 0.
        // Example: with BLE connected, the user bound, mNetNumber 3 and slot 0 at linkState 0, a
        // new socket is opened.
        if(BleCTools.getIntence(mApplication).isBleConnect() && mApplication.mUserInfo.isBind && LinkService.mNetNumber <= 5) {
            if(LinkService.connectStateMap != null && mApplication.GetVersionNewstype() != 1 && (!LinkService.connectStateMap.containsKey(0) || LinkService.connectStateMap.get(0)== null||(LinkService.connectStateMap.get(0).linkState == 0)) && LinkService.mNetNumber <= 10) {
                // The BLE serial goes into _SN_808 before setTcpParams and createSocket run.
                LinkService._SN_808 = mApplication.mUserInfo.btSn;
                LinkService.platformLinkManage.setTcpParams(0, "platform.example", 5051, "", 0);
                LinkService.platformLinkManage.createSocket(0);
            }
        }else{
            // In every other case the socket is closed, but only if slot 0 exists and reports
            // linkState 1.
            if(LinkService.connectStateMap != null && LinkService.connectStateMap.containsKey(0)&&LinkService.connectStateMap.get(0)!= null && (LinkService.connectStateMap.get(0).linkState == 1)) {
                LinkService.platformLinkManage.closeSocket(0);
            }
        }
        // Obtained before initView and getDeviceState, because the refresh path calls into it.
        mHttpManage = HttpManage.getInstance(mContext);

        initView();
        // Tries a BLE connection only when none is up and a non-empty MAC is stored for the user.
        if (!mBleCTools.isBleConnect() && !TextUtils.isEmpty(mApplication.mUserInfo.mac)) {
            BleCTools.getIntence(mApplication).connect(mApplication.mUserInfo.mac);
        }
        return mRootView;
    }

    /**
     * Loads the car logo from a file under the parent of the external cache directory, built from
     * the logo folder and icon name. When setLogo returns false, the bundled default icon is
     * shown. This runs on every start, so a newly downloaded logo appears the next time the
     * fragment is shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        String imagname = mContext.getExternalCacheDir().getParent() + "/"
                + FTPContants.Logo_dir + "/" + FileUtils.car_icon_name;
        if (!mApplication.setLogo(imagname, ic_car, mContext)) {
            ic_car.setImageResource(R.mipmap.ic_car);
        }
    }

    /** Binds the views and their listeners. */
    private void initView() {
        // Every lookup below uses this root, so onCreateView must assign mRootView before calling
        // initView.
        View root = mRootView;
        ic_car = ((ImageView) root.findViewById(R.id.ic_car));
        mBleConnect = ((TextView) root.findViewById(R.id.ble_connect));
        mGoTo = ((RelativeLayout) root.findViewById(R.id.go_cycling_statistics));
        // The car-find icon and label become visible under the same flag-and-version test that
        // onClick applies to go_cycling_statistics. Otherwise they keep the visibility set in the
        // layout.
        if (mApplication.card_carFindType == 1 && mApplication.card_jsonversion <= mApplication.GetVersionNuber()) {
            mRootView.findViewById(R.id.ic_carfind).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.txt_carfind).setVisibility(View.VISIBLE);
        }
        mBattery = ((TextView) root.findViewById(R.id.battery));
        battery_img = ((ImageView) root.findViewById(R.id.battery_img));
        mMileage = ((TextView) root.findViewById(R.id.mileage));
        mCarMotion = ((TextView) root.findViewById(R.id.car_motion));
        mPositioningTime = ((TextView) root.findViewById(R.id.positioning_time));
        positioning_navi = ((TextView) root.findViewById(R.id.positioning_navi));
        mTvAddress = ((TextView) root.findViewById(R.id.tv_address));
        mBindDev = ((TextView) root.findViewById(R.id.bind_dev));

        mRefresh = ((SwipeRefreshLayout) root.findViewById(R.id.refresh));
        // Only sets the colours that the refresh spinner cycles through.
        mRefresh.setColorSchemeColors(Color.BLACK, Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe refresh passes 1, so it always queries the server, even after a
                // request has been started.
                getDeviceState(1);
            }
        });
        lock_seat_iv = ((ImageView) root.findViewById(R.id.lock_seat_iv));
        // Needs a live BLE link and otherwise shows a toast and returns. It sends command 9
        // through sendDistanceAuto and changes no state held by this fragment.
        lock_seat_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BleCTools.getIntence(mApplication.getApplicationContext()).isBleConnect()) {
                    Toast.makeText(mApplication, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    BleCTools.getIntence(mApplication).sendDistanceAuto(9);
                    Toast.makeText(mApplication, "\u5f00\u5ea7\u6876\u9501", Toast.LENGTH_SHORT).show();
                }
            }
        });
        lock_voice_iv = ((ImageView) root.findViewById(R.id.lock_voice_iv));
        // The icon's selected state mirrors the BLE switch. A value of 1 gives an unselected icon,
        // and any other value gives a selected one.
        if(BleCTools.getIntence(mApplication.getApplicationContext()).BT_voice_loack_switch==1){
            lock_voice_iv.setSelected(false);
        }else{
            lock_voice_iv.setSelected(true);
         }
        // Needs a live BLE link. On success it sends command 13, selects the icon and sets the
        // switch to 0, so a later initView also shows the icon selected.
        lock_voice_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  if (!BleCTools.getIntence(mApplication.getApplicationContext()).isBleConnect()) {
                    Toast.makeText(mApplication, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    BleCTools.getIntence(mApplication).sendDistanceAuto(13);
                      Toast.makeText(mApplication, "\u9759\u97f3\u8bbe\u9632", Toast.LENGTH_SHORT).show();
                    lock_voice_iv.setSelected(true);
                      BleCTools.getIntence(mApplication.getApplicationContext()).BT_voice_loack_switch = 0;
                }
            }
        });

        mStatIv = (ImageView) root.findViewById(R.id.stat_iv);
        mCutoffIv = (ImageView) root.findViewById(R.id.cutoff_iv);
        mLockIv = (ImageView) root.findViewById(R.id.lock_iv);
        mUnlockingIv = (ImageView) root.findViewById(R.id.unlocking_iv);
        mStartPro = (ProgressBar) root.findViewById(R.id.start_pro);
        mCutoffPro = (ProgressBar) root.findViewById(R.id.cutoff_pro);
        mLockPro = (ProgressBar) root.findViewById(R.id.lock_pro);
        mUnLockPro = (ProgressBar) root.findViewById(R.id.unlocking_pro);
        // All four control buttons and the statistics row go to this fragment's onClick, which
        // dispatches on the view ID.
        mStatIv.setOnClickListener(this);
        mCutoffIv.setOnClickListener(this);
        mUnlockingIv.setOnClickListener(this);
        mLockIv.setOnClickListener(this);
        mGoTo.setOnClickListener(this);
        // If construction throws, the exception is ignored and mGeocoderSearch stays null.
        try {
            mGeocoderSearch = new GeocodeSearch(mContext);
            mGeocoderSearch.setOnGeocodeSearchListener(CarConditionFragment.this);
        } catch (Exception e) {
        }

        // open navigation to the car's last known position
        root.findViewById(R.id.go_to_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address text comes from onRegeocodeSearched. When geocoding failed or has
                // not finished, the text is empty or has 3 characters or fewer, and the click does
                // nothing.
                String address = mTvAddress.getText().toString().trim();
                if (address.length() > 3 && lonPoint != null) {
                    // The Tip carries the displayed address and the converted point. NaviActivity
                    // receives it in a Bundle under "bund", together with mode 1.
                    Tip mInputTip = new Tip();
                    mInputTip.setAddress(address);
                    mInputTip.setPostion(lonPoint);
                    Bundle msg = new Bundle();
                    msg.putParcelable("tip", mInputTip);
                    Intent intent = new Intent(mContext, NaviActivity.class);
                    intent.putExtra("mode", 1);
                    intent.putExtra("bund", msg);
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Clears leftover spinners, registers for BLE events, shows fresh or cached position data,
     * derives the car state from the BLE flags, opens the login guide when no one is logged in,
     * redraws the controls and schedules one resync.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A command started before the fragment was paused can leave a spinner showing. Each
        // visible spinner is hidden here and its button is restored, so the controls can be used
        // again.
        if (mStartPro.getVisibility() == View.VISIBLE) {
            mStartPro.setVisibility(View.GONE);
            mStatIv.setVisibility(View.VISIBLE);
        }
        if (mCutoffPro.getVisibility() == View.VISIBLE) {
            mCutoffPro.setVisibility(View.GONE);
            mCutoffIv.setVisibility(View.VISIBLE);
        }
        if (mLockPro.getVisibility() == View.VISIBLE) {
            mLockPro.setVisibility(View.GONE);
            mLockIv.setVisibility(View.VISIBLE);
        }
        if (mUnLockPro.getVisibility() == View.VISIBLE) {
            mUnLockPro.setVisibility(View.GONE);
            mUnlockingIv.setVisibility(View.VISIBLE);
        }

        // Registered under the activity's local class name. onPause unregisters with the same key,
        // so the two calls must stay paired.
        mBleCTools.registBleLissenner(mBleLisernner, this.getActivity().getLocalClassName());
        // Cached GPS data is reused when it is at most 3*60*1000 = 180000 ms old. Example: data
        // fetched 100 s ago goes straight to updateInfo, while data fetched 200 s ago, or no data
        // at all, triggers getDeviceState(0).
        if(mApplication.mUserInfo.mGPSData==null){
            getDeviceState(0);
        }else if(System.currentTimeMillis()- mApplication.mUserInfo.GPSData_reshTime<=3*60*1000) {
            updateInfo(mApplication.mUserInfo.mGPSData);
        }else{
            getDeviceState(0);
        }
        // This applies only when BLE authentication is 1. ble_accState 1 gives STATE_ACC_ON,
        // otherwise ble_lockState 1 gives STATE_ACC_OFF and 0 gives STATE_UN_LOCK. Any other lock
        // value leaves CarState unchanged. The same mapping appears in getDeviceState and in both
        // handler branches.
        if(BleCTools.getIntence(mApplication).IsAuthentication==1) {
            if (BleCTools.getIntence(mContext.getApplicationContext()).ble_accState == 1) {
                mApplication.mUserInfo.CarState = STATE_ACC_ON;
            } else if (BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 1) {
                mApplication.mUserInfo.CarState = STATE_ACC_OFF;
            } else if(BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 0) {
                mApplication.mUserInfo.CarState = STATE_UN_LOCK;
            }
        }
        // Opens the login guide but does not return, so the rest of onResume still runs.
        if (!mApplication.mUserInfo.isLogin) {
            startActivity(new Intent(mContext, GuideLoginActivity.class));
        }
        // In IsOnelyNavi mode, updateView(-1) disables all four control buttons.
        if(mApplication.IsOnelyNavi()){
            updateView(-1);
        }else {
            updateView(mApplication.mUserInfo.CarState);
        }

        // Removing the pending message first keeps a single resync queued, 1 s ahead.
        mHandler.removeMessages(MSG_HANDLER_UPDATE);
        mHandler.sendEmptyMessageDelayed(MSG_HANDLER_UPDATE, 1000);
    }

    /**
     * Redraws the controls, battery icon and mileage from the BLE values, then may ask the server
     * for data. An arg of 1, used by the swipe refresh, always queries. An arg of 0 queries only
     * on the first pass. Sub users stop after the local redraw. When IsOnelyBle is false, only the
     * device list is checked. When it is true, the last position is fetched first and the device
     * list afterwards.
     */
    private void getDeviceState(int arg) {
        // http
        if(BleCTools.getIntence(mApplication).IsAuthentication==1) {
            if (BleCTools.getIntence(mContext.getApplicationContext()).ble_accState == 1) {
                mApplication.mUserInfo.CarState = STATE_ACC_ON;
            } else if (BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 1) {
                mApplication.mUserInfo.CarState = STATE_ACC_OFF;
            } else if(BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 0) {
                mApplication.mUserInfo.CarState = STATE_UN_LOCK;
            }
        }
        // Redraws even when CarState is unchanged, so the BLE label and the bind label stay
        // current.
        updateView(mApplication.mUserInfo.CarState);

        // Thresholds map cur_beterry_ to six icons. 0 or less shows ele_0, each step up to 4 shows
        // the matching icon, and anything above 4 shows ele_5. Example: 3 shows ele_3, 7 shows
        // ele_5 and -1 shows ele_0.
        if (mBleCTools.cur_beterry_<= 0) {
            battery_img.setImageResource(R.mipmap.ele_0);
        } else if (mBleCTools.cur_beterry_ <= 1) {
            battery_img.setImageResource(R.mipmap.ele_1);
        } else if (mBleCTools.cur_beterry_ <= 2) {
            battery_img.setImageResource(R.mipmap.ele_2);
        } else if (mBleCTools.cur_beterry_ <= 3) {
            battery_img.setImageResource(R.mipmap.ele_3);
        } else if (mBleCTools.cur_beterry_ <= 4) {
            battery_img.setImageResource(R.mipmap.ele_4);
        } else  {
            battery_img.setImageResource(R.mipmap.ele_5);
        }

        // The battery text is cleared here, and updateInfo fills it once server data arrives.
        mBattery.setText("");
        mMileage.setText("" + mBleCTools.cur_mile_);
        // sub users do not need to refresh from the server
        if (mApplication.mUserInfo.binduserType == 1) {
            // A pending swipe refresh is ended with the success toast, because no server request
            // follows for sub users.
            if (mRefresh.isRefreshing()) {
                mRefresh.setRefreshing(false);
                Toast.makeText(mContext, "\u5237\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // This gate is what lets the swipe refresh, which passes 1, get past an earlier request,
        // while arg 0 calls from onResume and the handler do not repeat it.
        if (arg == 0 && Is_getDeviceState == 1) return;
        Is_getDeviceState = 1;
        if(!mApplication.IsOnelyBle()){
            // getUserId_2 must hold a decimal integer, because Integer.parseInt throws on anything
            // else.
            mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                @Override
                public void success(List<DeviceMsg> list) {
                    if (mRefresh.isRefreshing()) {
                        mRefresh.setRefreshing(false);
                        Toast.makeText(mContext, "\u5237\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }
                    // An empty device list is treated as unbound. The MAC and bind flag are
                    // cleared, the user row is rewritten through UpdateUser, and the binding
                    // screen is opened. FLAG_ACTIVITY_NEW_TASK lets startActivity run from the
                    // stored context.
                    if (list.size() == 0) {
                        mApplication.mUserInfo.mac = "";
                        mApplication.mUserInfo.isBind = false;
                        DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", mApplication.mUserInfo.imei, mApplication.mUserInfo.mac,mApplication.mUserInfo.terminal,  true, 2, null, 10000, null, null, "\u6211\u7684\u7231\u8f66", String.valueOf(mApplication.mUserInfo.device_type), null, null, -1);
                        Intent intent = new Intent(mContext, BindingDeviceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }

                @Override
                public void fail(String msg) {
                    if (mRefresh.isRefreshing()) {
                        mRefresh.setRefreshing(false);
                        Toast.makeText(mContext, "\u5237\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // The position query takes an array of serials, and here it holds only the connected
            // BLE device's serial.
            String[] bluetooths = new String[1];
                bluetooths[0] = mBleCTools.getSn();

                mHttpManage.queryCarLastPosition(bluetooths, new HttpResultListener.HttpQueryCarLastPosition() {
                    @Override
                    public void success(List<GPSData> dataList) {
                        // Only the first entry is used. It is cached on the user together with the
                        // current time, and onResume's 180000 ms freshness check reads that time.
                        if (dataList.size() > 0) {
                            GPSData data = dataList.get(0);
                            mApplication.mUserInfo.mGPSData = data;
                            mApplication.mUserInfo.GPSData_reshTime= System.currentTimeMillis();
                            updateInfo(mApplication.mUserInfo.mGPSData);
                        }

                        // The refresh spinner ends once position data has been applied, before the
                        // device-list check.
                        if (mRefresh.isRefreshing()) {
                            mRefresh.setRefreshing(false);
                            Toast.makeText(mContext, "\u5237\u65b0\u6210\u529f", Toast.LENGTH_SHORT).show();
                        }
                        // The bind check runs only after a successful position query. Its failure
                        // callback does nothing.
                        mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                            @Override
                            public void success(List<DeviceMsg> list) {
                                if (list.size() == 0) {
                                    mApplication.mUserInfo.mac = "";
                                    mApplication.mUserInfo.isBind = false;
                                    DBManager.getIntence(mContext).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "", mApplication.mUserInfo.imei, mApplication.mUserInfo.mac,mApplication.mUserInfo.terminal,  true, 2, null, 10000, null, null, "\u6211\u7684\u7231\u8f66", String.valueOf(mApplication.mUserInfo.device_type), null, null, -1);
                                    Intent intent = new Intent(mContext, BindingDeviceActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);
                                }
                            }

                            @Override
                            public void fail(String msg) {
                            }
                        });
                    }
                    // A failed position query is logged and ends the spinner with the failure
                    // toast. No bind check runs in this case.
                    @Override
                    public void fail(String msg) {
                        LogUtils.e(TAG, "queryCarLastPosition fail-------->" + msg);
                        if (mRefresh.isRefreshing()) {
                            mRefresh.setRefreshing(false);
                            Toast.makeText(mContext, "\u5237\u65b0\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        }
    }

    /**
     * Copies battery, mileage, motion text, locate time, online status and, when BLE
     * authentication is not 1, lock and ignition state from server data into the view. It also
     * starts the reverse geocode for the address line. A null argument changes nothing.
     */
    private void updateInfo(GPSData data) {
        if (data == null) {
            return;
        }
        // battery
        mBattery.setText(data.getBattery());
        // mileage
        mApplication.mUserInfo.mileage=data.getMileage();
        mMileage.setText(data.getMileage());
        // Speeds above 2.0 count as moving. A speed of exactly 2.0 shows the stationary text.
        mCarMotion.setText(data.getSpeed() > 2.0 ? "\u8f66\u8f86\u8fd0\u52a8\u4e2d" : "\u8f66\u8f86\u9759\u6b62\u4e2d");
        // locate time
        String temp = data.getLocateTime();
        // Replaces the T separator between date and time with a space for display.
        mPositioningTime.setText(temp.replace("T", " "));
        // convert
        LatLng convert = mAmapUtils.coordinateConverter(new LatLng(data.getLat(), data.getLon()));
        lonPoint = new LatLonPoint(convert.latitude, convert.longitude);
        // geocoder address
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(data.getLat(), data.getLon()), 0, GeocodeSearch.GPS);
        // The result arrives later in onRegeocodeSearched, which replaces the address text.
        mGeocoderSearch.getFromLocationAsyn(query);
        boolean isonline = data.isOnline();
        // The online text is stored on the shared user object, not shown by this fragment.
        mApplication.mUserInfo.onLineMsg = isonline ? "\u5728\u7ebf" : "\u79bb\u7ebf";
        acc = data.isAcc();
        boolean lock = data.isDoorLock();
        // Server state is applied only when BLE authentication is not 1, so an authenticated BLE
        // link keeps its own state. Ignition on gives STATE_ACC_ON. Otherwise a locked door gives
        // STATE_ACC_OFF and an unlocked one gives STATE_UN_LOCK.
        if (acc) {
            if(BleCTools.getIntence(mApplication).IsAuthentication!=1){
                updateView(STATE_ACC_ON);
            }
        } else {
            if(BleCTools.getIntence(mApplication).IsAuthentication!=1){
                if (lock) updateView(STATE_ACC_OFF);
                else updateView(STATE_UN_LOCK);
            }
        }
    }

    /**
     * Stores type as CarState, updates the BLE and bind labels, re-enables the four buttons, then
     * sets the selected and enabled flags for that state. A type with no case, such as 0, only
     * re-enables the buttons. Flags a case does not touch keep their previous values. Example:
     * STATE_ACC_ON leaves the lock button's selected flag as it was and only disables that button.
     */
    private void updateView(int type) {
        mApplication.mUserInfo.CarState = type;
        if (mBleCTools.isBleConnect()) {
            mBleConnect.setText("\u84dd\u7259\u5df2\u8fde\u63a5");
            mBindDev.setVisibility(View.VISIBLE);
            // Sub users (binduserType 1) get a fixed label. Everyone else sees bound or unbound
            // text based on isBind.
            if (mApplication.mUserInfo.binduserType == 1) {
                mBindDev.setText("\u5b50\u7528\u6237");
            } else {
                mBindDev.setText(mApplication.mUserInfo.isBind ? "\u5df2\u7ed1\u5b9a" : "\u672a\u7ed1\u5b9a");
            }
        } else {
            mBleConnect.setText("\u84dd\u7259\u672a\u8fde\u63a5");
            mBindDev.setVisibility(View.GONE);
        }
        // In IsOnelyNavi mode CarState is forced to -1 whatever type was passed. Otherwise all
        // buttons are re-enabled first, so each case only disables the one it needs.
        if(mApplication.IsOnelyNavi()){
            mApplication.mUserInfo.CarState = -1;
        }else {
            mStatIv.setEnabled(true);
            mCutoffIv.setEnabled(true);
            mUnlockingIv.setEnabled(true);
            mLockIv.setEnabled(true);
        }
        switch (type) {
            case STATE_ACC_ON:
                mStatIv.setSelected(true);
                mCutoffIv.setSelected(false);
                mUnlockingIv.setSelected(true);
                // With the ignition on, the lock button cannot be pressed.
                mLockIv.setEnabled(false);
                mCarMotion.setText("\u8f66\u8f86\u8fd0\u52a8\u4e2d");
                break;
            case STATE_UN_LOCK:
                mCutoffIv.setSelected(true);
                mUnlockingIv.setSelected(true);
                mStatIv.setSelected(false);
                mLockIv.setSelected(false);
                mCarMotion.setText("\u8f66\u8f86\u9759\u6b62\u4e2d");
                break;
            case STATE_ACC_OFF:
                mLockIv.setSelected(true);
                mCutoffIv.setSelected(true);
                mUnlockingIv.setSelected(false);
                mStatIv.setSelected(false);
                mCarMotion.setText("\u8f66\u8f86\u9759\u6b62\u4e2d");
                break;
            case STATE_UN_REAKCE:
                mStatIv.setSelected(true);
                mCutoffIv.setSelected(false);
                // Here the unlock button is disabled rather than selected, which is the only
                // difference from STATE_ACC_ON.
                mUnlockingIv.setEnabled(false);
                mLockIv.setSelected(false);
                mCarMotion.setText("\u8f66\u8f86\u8fd0\u52a8\u4e2d");
                break;
            // -1 disables all four buttons and blanks the motion text. onResume and the resync
            // pass it in IsOnelyNavi mode.
            case -1:
                mStatIv.setEnabled(false);
                mCutoffIv.setEnabled(false);
                mUnlockingIv.setEnabled(false);
                mLockIv.setEnabled(false);
                mCarMotion.setText("");
                break;
        }
    }

    /**
     * Stops BLE events from reaching this fragment while it is paused. The key must match the one
     * used in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        mBleCTools.unregistBleLissenner(mBleLisernner, this.getActivity().getLocalClassName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Bound to the main looper, so the view changes below run on the UI thread whatever thread
     * posted the BLE event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first. The fragment's own handling follows for every
            // message, based on what, arg1 and arg2.
            super.dispatchMessage(msg);
            if (msg.what == MSG_HANDLER_UPDATE_UI) {
                final int type = msg.arg1;
                final int code = msg.arg2;
                if (type == CMD_ALL_STATE_CMD) {
                    // Each link-state event pushes the resync 1 s further out. The literal 2 is
                    // MSG_HANDLER_UPDATE.
                    mHandler.removeMessages(2);
                    mHandler.sendEmptyMessageDelayed(2, 1000);
                    // BLE link state: 0 = disconnected, 1 = connected
                    if (code == 0) {
                        // When the link drops, any command still waiting for a BLE answer will not
                        // get one here, so every spinner is hidden and its button shown again.
                        if (mStartPro.getVisibility() == View.VISIBLE) {
                            mStartPro.setVisibility(View.GONE);
                            mStatIv.setVisibility(View.VISIBLE);
                        }
                        if (mCutoffPro.getVisibility() == View.VISIBLE) {
                            mCutoffPro.setVisibility(View.GONE);
                            mCutoffIv.setVisibility(View.VISIBLE);
                        }
                        if (mLockPro.getVisibility() == View.VISIBLE) {
                            mLockPro.setVisibility(View.GONE);
                            mLockIv.setVisibility(View.VISIBLE);
                        }
                        if (mUnLockPro.getVisibility() == View.VISIBLE) {
                            mUnLockPro.setVisibility(View.GONE);
                            mUnlockingIv.setVisibility(View.VISIBLE);
                        }
                        mBleConnect.setText("\u84dd\u7259\u672a\u8fde\u63a5");
                        mBindDev.setVisibility(View.GONE);
                        // getDeviceState(0) redraws from the BLE values. It reaches the server
                        // only if no request has been started yet.
                        getDeviceState(0);
                    } else if (msg.arg2 == 1) {

                        // When the link comes up, the same spinner reset runs. The bind label here
                        // uses different texts from updateView's.
                        if (mStartPro.getVisibility() == View.VISIBLE) {
                            mStartPro.setVisibility(View.GONE);
                            mStatIv.setVisibility(View.VISIBLE);
                        }
                        if (mCutoffPro.getVisibility() == View.VISIBLE) {
                            mCutoffPro.setVisibility(View.GONE);
                            mCutoffIv.setVisibility(View.VISIBLE);
                        }
                        if (mLockPro.getVisibility() == View.VISIBLE) {
                            mLockPro.setVisibility(View.GONE);
                            mLockIv.setVisibility(View.VISIBLE);
                        }
                        if (mUnLockPro.getVisibility() == View.VISIBLE) {
                            mUnLockPro.setVisibility(View.GONE);
                            mUnlockingIv.setVisibility(View.VISIBLE);
                        }
                        mBleConnect.setText("\u84dd\u7259\u5df2\u8fde\u63a5");
                        mBindDev.setVisibility(View.VISIBLE);
                        mBindDev.setText(mApplication.mUserInfo.isBind ? "\u5df2\u7ed1\u5b9a\u8bbe\u5907" : "\u672a\u7ed1\u5b9a\u8bbe\u5907");
                        getDeviceState(0);
                    }
                } else if (type == CMD_DEV_ALL_STATES_CMD) {
                    // state stays -1 when authentication is not 1, or when ignition is off and the
                    // lock value is neither 0 nor 1. In those cases, and when the state equals
                    // CarState, nothing is redrawn.
                    int state = -1;
                    if(BleCTools.getIntence(mApplication).IsAuthentication==1) {
                        if (BleCTools.getIntence(mContext.getApplicationContext()).ble_accState == 1) {
                            state = STATE_ACC_ON;
                        } else if (BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 1) {
                            state = STATE_ACC_OFF;
                        } else if(BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 0) {
                            state = STATE_UN_LOCK;
                        }
                    }
                    if (state != -1 && state != mApplication.mUserInfo.CarState)
                        updateView(state);

                } else if (type == CMD_LOCK) {
                    // Code 0 is failure: the spinner is replaced by the button, a toast is shown,
                    // a CarMsg is logged and the button is deselected. Code 1 is success. Any
                    // other code leaves the spinner showing until onResume or a link-state event
                    // hides it.
                    if (msg.arg2 == 0x00) {
                        mLockPro.setVisibility(View.GONE);
                        mLockIv.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "\u52a0\u9501\u5931\u8d25", Toast.LENGTH_SHORT).show();
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u52a0\u9501\u5931\u8d25", System.currentTimeMillis()), 0);
                        mLockIv.setSelected(false);
                    } else if (msg.arg2 == 0x01) {
                        // Setting ble_lockState to 1 makes later BLE-derived mappings give
                        // STATE_ACC_OFF while the ignition flag is not 1.
                        BleCTools.getIntence(mApplication).ble_lockState = 1;
                        mLockPro.setVisibility(View.GONE);
                        mLockIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u52a0\u9501\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u52a0\u9501\u6210\u529f", Toast.LENGTH_SHORT).show();
                        updateView(STATE_ACC_OFF);
                    }
                } else if (type == CMD_UN_LOCK) {
                    if (msg.arg2 == 0x00) {
                        mUnLockPro.setVisibility(View.GONE);
                        mUnlockingIv.setVisibility(View.VISIBLE);
                        // With the ignition on, a failed unlock only hides the spinner, with no
                        // toast, log entry or deselection.
                        if (BleCTools.getIntence(mApplication).ble_accState != 1) {
                            Toast.makeText(mContext, "\u89e3\u9501\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            mManager.addDevMsg(new CarMsg(
                                    mApplication.mUserInfo.userName,
                                    mApplication.mUserInfo.loginId,
                                    "\u84dd\u7259\u89e3\u9501\u5931\u8d25", System.currentTimeMillis()), 0);
                            mUnlockingIv.setSelected(false);
                        }
                    } else if (msg.arg2 == 0x01) {
                        // Setting ble_lockState to 0 makes later mappings give STATE_UN_LOCK
                        // unless the ignition flag is 1.
                        BleCTools.getIntence(mApplication).ble_lockState = 0;

                        mUnLockPro.setVisibility(View.GONE);
                        mUnlockingIv.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "\u89e3\u9501\u6210\u529f", Toast.LENGTH_SHORT).show();
                        // CarState 1 is STATE_ACC_ON, and it is kept so that a running car is not
                        // shown as only unlocked.
                        if (mApplication.mUserInfo.CarState == 1)
                            updateView(STATE_ACC_ON);
                        else
                            updateView(STATE_UN_LOCK);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u89e3\u9501\u6210\u529f", System.currentTimeMillis()), 0);
                    }
                } else if (type == CMD_START) {
                    // Code 0 restores the button unselected and logs the failure. Code 1 marks the
                    // ignition on in BleCTools and redraws as STATE_ACC_ON.
                    if (msg.arg2 == 0x00 ) {
                        mStartPro.setVisibility(View.GONE);
                        mStatIv.setVisibility(View.VISIBLE);
                        mStatIv.setSelected(false);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u70b9\u706b\u5931\u8d25", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u542f\u52a8\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg2 == 0x01 ) {
                        // Setting ble_accState to 1 makes every later mapping give STATE_ACC_ON,
                        // whatever the lock value.
                        BleCTools.getIntence(mApplication).ble_accState = 1;
                        mStartPro.setVisibility(View.GONE);
                        mStatIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u70b9\u706b\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u542f\u52a8\u6210\u529f", Toast.LENGTH_SHORT).show();
                        updateView(STATE_ACC_ON);
                    }
                } else if (type == CMD_CUTOFF) {
                    if (msg.arg2 == 0x00 ) {
                        mCutoffPro.setVisibility(View.GONE);
                        mCutoffIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u7184\u706b\u5931\u8d25", System.currentTimeMillis()), 0);
                        mCutoffIv.setSelected(false);
                        Toast.makeText(mContext, "\u7184\u706b\u5931\u8d25", Toast.LENGTH_SHORT).show();
                    } else if (msg.arg2 == 0x01 ) {
                        // After a cutoff, only CarState 2 (STATE_ACC_OFF) stays as it is. Every
                        // other value, including 1, 3 and -1, is redrawn as STATE_UN_LOCK.
                        // Example: a car shown as running becomes unlocked and stationary.
                        BleCTools.getIntence(mApplication).ble_accState = 0;
                        mCutoffPro.setVisibility(View.GONE);
                        mCutoffIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u84dd\u7259\u7184\u706b\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u7184\u706b\u6210\u529f", Toast.LENGTH_SHORT).show();
                        if (mApplication.mUserInfo.CarState == 1) {
                            updateView(STATE_UN_LOCK);
                        } else if (mApplication.mUserInfo.CarState == 2) {
                            updateView(STATE_ACC_OFF);
                        } else if (mApplication.mUserInfo.CarState == 3) {
                            updateView(STATE_UN_LOCK);
                        } else {
                            updateView(STATE_UN_LOCK);
                        }
                    }
                }
            } else if (msg.what == MSG_HANDLER_UPDATE) {
                // keep the platform link in step with the BLE connection
                if(BleCTools.getIntence(mApplication).isBleConnect() &&mApplication.mUserInfo.isBind && LinkService.mNetNumber <= 5) {
                    // Same socket rule as in onCreateView, without that method's extra mNetNumber
                    // check. So every resync opens slot 0 when it is down and the other conditions
                    // hold, and closes it once they stop holding.
                    if(LinkService.connectStateMap != null && mApplication.GetVersionNewstype() != 1 && (!LinkService.connectStateMap.containsKey(0) || LinkService.connectStateMap.get(0)== null||(LinkService.connectStateMap.get(0).linkState == 0))) {
                        LinkService._SN_808 = mApplication.mUserInfo.btSn;
                        LinkService.platformLinkManage.setTcpParams(0, "platform.example", 5051, "", 0);
                        LinkService.platformLinkManage.createSocket(0);
                    }

                }else{
                    if(LinkService.connectStateMap != null && LinkService.connectStateMap.containsKey(0)&&LinkService.connectStateMap.get(0)!= null && (LinkService.connectStateMap.get(0).linkState == 1)) {
                        LinkService.platformLinkManage.closeSocket(0);
                    }
                }
                // The CarState mapping is applied before the redraw below, so the redraw uses the
                // latest BLE flags.
                if(BleCTools.getIntence(mApplication).IsAuthentication==1) {
                    if (BleCTools.getIntence(mContext.getApplicationContext()).ble_accState == 1) {
                        mApplication.mUserInfo.CarState = STATE_ACC_ON;
                    } else if (BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 1) {
                        mApplication.mUserInfo.CarState = STATE_ACC_OFF;
                    } else if (BleCTools.getIntence(mContext.getApplicationContext()).ble_lockState == 0) {
                        mApplication.mUserInfo.CarState = STATE_UN_LOCK;
                    }
                }
                // In IsOnelyNavi mode the buttons are disabled. Without a BLE link, a reconnect is
                // tried when a MAC is stored, and the view is not redrawn. With a link, the view
                // is redrawn from CarState.
                if(mApplication.IsOnelyNavi()){
                    updateView(-1);
                }else if (!mBleCTools.isBleConnect()) {
                    if (!TextUtils.isEmpty(mApplication.mUserInfo.mac)) {
                        mBleCTools.connect(mApplication.mUserInfo.mac);
                    }
                } else {
                    updateView(mApplication.mUserInfo.CarState);
                }
            }
        }
    };

    /**
     * Only onBleState is used. It turns each event into a MSG_HANDLER_UPDATE_UI message with the
     * type in arg1 and the code in arg2, and the other callbacks are left empty.
     */
    private BleCTools.BleLissenner mBleLisernner = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int type, int code) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_HANDLER_UPDATE_UI, type, code));
        }

        @Override
        public void onBleMsg(int type, String mac) {

        }

        @Override
        public void onBleCommonMsg(final int code) {

        }

        @Override
        public void onBleHealderMsg() {

        }
        @Override
        public void getdate(byte[] data, int leng) {

        }

    };

    /**
     * Lock: sent over BLE when connected, otherwise through remote control.
     */
    public void BtnLock() {
        // The spinner replaces the button before sending. The CMD_LOCK event, either HTTP callback
        // or onResume hides it again.
        mLockPro.setVisibility(View.VISIBLE);
        mLockIv.setVisibility(View.GONE);
        if (BleCTools.getIntence(this.getActivity().getApplicationContext()).isBleConnect()) {
            // Over BLE the result arrives later as a CMD_LOCK event through mBleLisernner.
            BleCTools.getIntence(this.getActivity().getApplicationContext()).senBleEnvent(2);
        }else {
            if(mApplication.IsOnelyBle()){
                // Without BLE the request goes to the server only when IsOnelyBle is true. It
                // carries the device serial, two fixed labels, flag 1 and timeOut.
                mHttpManage.remoteControl(mApplication.mUserInfo.btSn, "\u8f66\u8f86\u63a7\u5236", "\u63a7\u5236\u6807\u5fd7", 1, timeOut, new HttpResultListener.HttpRemoteControlListener() {
                    @Override
                    public void success() {
                        mLockPro.setVisibility(View.GONE);
                        mLockIv.setVisibility(View.VISIBLE);
                        Toast.makeText(mContext, "\u8fdc\u7a0b\u540e\u53f0\u52a0\u9501\u6210\u529f", Toast.LENGTH_SHORT).show();
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u52a0\u9501\u6210\u529f", System.currentTimeMillis()), 0);
                        // Patching the cached GPS data keeps a later onResume within the 180000 ms
                        // window showing the car as online and locked.
                        if (mApplication.mUserInfo.mGPSData != null) {
                            mApplication.mUserInfo.mGPSData.setOnline(true);
                            mApplication.mUserInfo.mGPSData.setDoorLock(true);
                        }
                        updateView(STATE_ACC_OFF);
                    }
                    @Override
                    public void fail(String msg) {
                        mLockPro.setVisibility(View.GONE);
                        mLockIv.setVisibility(View.VISIBLE);
                        // On failure, the toast shows the server's message as is, and the same
                        // message is appended to the logged CarMsg.
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u52a0\u9501\u5931\u8d25\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + msg, System.currentTimeMillis()), 0);
                    }
                });
            }else {
                Toast.makeText(mContext, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Unlock: sent over BLE when connected, otherwise through remote control.
     */
    public void BtnUnLock() {
        // Mirrors BtnLock with BLE event 3, which comes back as CMD_UN_LOCK, and remote flag 0.
        mUnLockPro.setVisibility(View.VISIBLE);
        mUnlockingIv.setVisibility(View.GONE);
        if (BleCTools.getIntence(this.getActivity().getApplicationContext()).isBleConnect()) {
            BleCTools.getIntence(this.getActivity().getApplicationContext()).senBleEnvent(3);
        } else {
            if(mApplication.IsOnelyBle()){
                mHttpManage.remoteControl(mApplication.mUserInfo.btSn, "\u8f66\u8f86\u63a7\u5236", "\u63a7\u5236\u6807\u5fd7", 0, timeOut, new HttpResultListener.HttpRemoteControlListener() {
                    @Override
                    public void success() {
                        mUnLockPro.setVisibility(View.GONE);
                        mUnlockingIv.setVisibility(View.VISIBLE);
                        // The cached GPS data is marked online and unlocked, so a later updateInfo
                        // from cache agrees with the new state.
                        if (mApplication.mUserInfo.mGPSData != null) {
                            mApplication.mUserInfo.mGPSData.setOnline(true);
                            mApplication.mUserInfo.mGPSData.setDoorLock(false);
                        }
                        // CarState 1 (STATE_ACC_ON) is kept. Any other state becomes
                        // STATE_UN_LOCK.
                        if (mApplication.mUserInfo.CarState == 1)
                            updateView(STATE_ACC_ON);
                        else
                            updateView(STATE_UN_LOCK);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u89e3\u9501\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u8fdc\u7a0b\u540e\u53f0\u89e3\u9501\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fail(String msg) {
                        mUnLockPro.setVisibility(View.GONE);
                        mUnlockingIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u89e3\u9501\u5931\u8d25\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + msg, System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(mContext, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Ignition on: sent over BLE when connected, otherwise through remote control.
     */
    public void BtnACCON() {
        // Mirrors BtnLock with BLE event 4, which comes back as CMD_START. The remote request uses
        // the ignition labels and flag 1.
        mStartPro.setVisibility(View.VISIBLE);
        mStatIv.setVisibility(View.GONE);
        if (BleCTools.getIntence(this.getActivity().getApplicationContext()).isBleConnect()) {
            BleCTools.getIntence(this.getActivity().getApplicationContext()).senBleEnvent(4);
        } else {
            if(mApplication.IsOnelyBle()){
                mHttpManage.remoteControl(mApplication.mUserInfo.btSn, "\u70b9\u706b\u63a7\u5236", "IgnitionControl", 1, timeOut, new HttpResultListener.HttpRemoteControlListener() {
                    @Override
                    public void success() {
                        mStartPro.setVisibility(View.GONE);
                        mStatIv.setVisibility(View.VISIBLE);
                        // Marking the cached data with the ignition on makes a later cached
                        // updateInfo show STATE_ACC_ON when BLE is not authenticated.
                        if (mApplication.mUserInfo.mGPSData != null) {
                            mApplication.mUserInfo.mGPSData.setOnline(true);
                            mApplication.mUserInfo.mGPSData.setAcc(true);
                        }
                        updateView(STATE_ACC_ON);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u70b9\u706b\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u8fdc\u7a0b\u70b9\u706b\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fail(String msg) {
                        mStartPro.setVisibility(View.GONE);
                        mStatIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u70b9\u706b\u5931\u8d25\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + msg, System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(mContext, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Ignition off: sent over BLE when connected, otherwise through remote control.
     */
    public void BtnACCOFF() {
        // Mirrors BtnACCON with BLE event 5, which comes back as CMD_CUTOFF, and remote flag 0.
        mCutoffPro.setVisibility(View.VISIBLE);
        mCutoffIv.setVisibility(View.GONE);
        if (BleCTools.getIntence(this.getActivity().getApplicationContext()).isBleConnect()) {
            BleCTools.getIntence(this.getActivity().getApplicationContext()).senBleEnvent(5);
        } else {
            if(mApplication.IsOnelyBle()){
                mHttpManage.remoteControl(mApplication.mUserInfo.btSn, "\u70b9\u706b\u63a7\u5236", "IgnitionControl", 0, timeOut, new HttpResultListener.HttpRemoteControlListener() {
                    @Override
                    public void success() {
                        mCutoffPro.setVisibility(View.GONE);
                        mCutoffIv.setVisibility(View.VISIBLE);
                        if (mApplication.mUserInfo.mGPSData != null) {
                            mApplication.mUserInfo.mGPSData.setOnline(true);
                            mApplication.mUserInfo.mGPSData.setAcc(false);
                        }
                        // Same result mapping as the BLE cutoff branch: CarState 2 stays
                        // STATE_ACC_OFF and every other value becomes STATE_UN_LOCK.
                        if (mApplication.mUserInfo.CarState == 1) {
                            updateView(STATE_UN_LOCK);
                        } else if (mApplication.mUserInfo.CarState == 2) {
                            updateView(STATE_ACC_OFF);
                        } else if (mApplication.mUserInfo.CarState == 3) {
                            updateView(STATE_UN_LOCK);
                        } else {
                            updateView(STATE_UN_LOCK);
                        }
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u7184\u706b\u6210\u529f", System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, "\u8fdc\u7a0b\u7184\u706b\u6210\u529f", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void fail(String msg) {
                        mCutoffPro.setVisibility(View.GONE);
                        mCutoffIv.setVisibility(View.VISIBLE);
                        mManager.addDevMsg(new CarMsg(
                                mApplication.mUserInfo.userName,
                                mApplication.mUserInfo.loginId,
                                "\u8fdc\u7a0b\u7184\u706b\u5931\u8d25\uff0c\u9519\u8bef\u4fe1\u606f\uff1a" + msg, System.currentTimeMillis()), 0);
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }
                });
            }else {
                Toast.makeText(mContext, "\u84dd\u7259\u672a\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Routes the four control buttons to their Btn methods. The statistics row sends a car-find
     * event only when the card flag is 1 and card_jsonversion does not exceed the app version, and
     * otherwise does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stat_iv:
                BtnACCON();
                break;
            case R.id.cutoff_iv:
                BtnACCOFF();
                break;
            case R.id.lock_iv:
                BtnLock();
                break;
            case R.id.unlocking_iv:
                BtnUnLock();
                break;
            case R.id.go_cycling_statistics:
                if(mApplication.card_carFindType == 1 && mApplication.card_jsonversion <= mApplication.GetVersionNuber()){
                    // Sends event 1 with the application's yb_card_carFindType value, and no
                    // answer to it is handled in this fragment.
                    BleCTools.getIntence(mApplication).sendEventSate(1, mApplication.yb_card_carFindType);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only result code 1000 changes the view. The formatted address gets a fixed suffix, and a
     * missing result or address leaves the text empty, which keeps the navigation click inactive.
     * The navigation label is shown in both cases. Any other code leaves the previous address text
     * in place.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 1000) {
            String addressName = "";
            if (!(result == null || result.getRegeocodeAddress() == null || result.getRegeocodeAddress().getFormatAddress() == null)) {
                addressName = result.getRegeocodeAddress().getFormatAddress() + "\u9644\u8fd1";
            }
            mTvAddress.setText(addressName);
            positioning_navi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Required by GeocodeSearch.OnGeocodeSearchListener. Forward-geocoding results are not handled
     * here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
