/*
 * Shows an AMap map centred on the user's location, with a bottom sheet for picking a navigation
 * destination. Tapping the search label requests input tips for the typed keyword, and falls back
 * to a POI search when tips fail. Both results fill the shared listDate list, which
 * InputListAdapter renders. Choosing an entry starts NaviActivity with the point's coordinates and
 * saves the entry to history. The fragment also forwards its lifecycle to the map view, saves and
 * restores the route radio choice through SpHelper, and, when the display feature is on, reports
 * whether the phone's Wi-Fi SSID starts with hb_yibiao.
 */
package com.jaltato.hbcar.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CustomMapStyleOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.NaviActivity;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomDeviceDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;
import com.jaltato.hbcar.views.ExpandListView;

import java.util.ArrayList;
import java.util.List;

public class NavigationFragment extends Fragment {
    private RadioGroup mGroup;
    private RadioButton mZuiduan;
    private RadioButton mDef;
    private BottomSheetBehavior<NestedScrollView> mBehavior;
    private AMap aMap;
    private Context mContext;
    private TextureMapView mapView;
    private InputMethodManager mManager;
    private View mRootView;
    private EditText searchInput;
    private ImageView mArrow;
    private ExpandListView mInputListView;
    private InputListAdapter adapter;
    /**
     * Shared by the adapter, the search listeners and the item click handler. Searches clear it
     * and append to it, while focusing the empty search box replaces it with the history list from
     * DBManager.
     */
    private ArrayList<Tip> listDate = new ArrayList<>();
    private UiSettings mUiSettings;
    private TextView text_piosearch;
    private PhoneApplication mApp;
    private CustomDeviceDialog mCustomDeviceDialog;
    private CustomPromissDialog mCustomPromissDialog;
    private SpHelper mSpHelper;
    private TextView tft_device;
    private Button navi_mode_btn;
    /**
     * Static, so the choice outlasts this fragment instance for the rest of the process. The
     * button toggles it between 0 and 1, and any other value hides the button when the view is
     * created.
     */
    public static int navi_mode = 1;
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // The cast assumes the application object is a PhoneApplication; the display flag and the
        // connected Wi-Fi name are read from it later.
        mApp = (PhoneApplication) context.getApplicationContext();
        mManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mSpHelper = new SpHelper(context);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorWhite)
                .autoDarkModeEnable(true)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .init();
        // The root view is inflated only once per fragment instance. Later onCreateView calls
        // reuse it, and the listeners and initView are applied again to the same views.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_navigation, container, false);
        }

        navi_mode_btn = mRootView.findViewById(R.id.navi_mode);
        navi_mode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the mode between 0 and 1 and relabels the button to match.
                // Starting from any other value, a click does nothing.
                if (navi_mode == 0) {
                    navi_mode = 1;
                    navi_mode_btn.setText("GPS导航");
                } else if (navi_mode == 1) {
                    navi_mode = 0;
                    navi_mode_btn.setText("模拟导航");
                }

            }
        });
        // Sets the initial label from the static mode, so a mode chosen earlier in the process is
        // shown again when the view is recreated.
        if (navi_mode == 0) {
            navi_mode_btn.setText("模拟导航");
        } else if (navi_mode == 1) {
            navi_mode_btn.setText("GPS导航");
        } else {
            navi_mode_btn.setVisibility(View.GONE);
        }

        // initView must run before the map view lifecycle call below, because it is what assigns
        // mapView.
        initView();
        if (mapView != null) {
            //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
            mapView.onCreate(savedInstanceState);

        }
        return mRootView;
    }

    private void initPermission() {
        // On Android 10 and later, background location is a separate permission. It is requested,
        // with request code 2, only once fine location is already granted and background location
        // is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 已有精确定位权限但没有后台定位权限时，申请后台定位权限
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 2);
            }
        }
        // 检查是否授予悬浮窗权限
        hasOverlayPermission(getActivity());

        // 检查是否授予 wifi全局 权限
        hasWifiPermission(getActivity());
    }


    /**
     * 检查是否具有 wifi 和 蜂窝网络（移动网络）权限
     *
     * @param context 上下文环境
     * @return 始终返回 true
     */
    public boolean hasWifiPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        return true;
    }

    /**
     * 检查是否授予悬浮窗权限
     *
     * @param context 上下文环境
     * @return 是否已授予悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        // 检查 API 版本是否大于等于 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 使用 Settings.canDrawOverlays() 方法检查权限
            return Settings.canDrawOverlays(context);
        }
        // 如果是低于 API 23，则默认认为已授予权限
        return true;
    }

    /**
     * 请求悬浮窗权限
     *
     * @param context 上下文环境
     */
    public static void requestOverlayPermission(Context context) {
        try {
            // The package URI narrows the system overlay settings screen to this app instead of
            // the full list of apps.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            // An Activity context gets a result-bearing launch tagged
            // REQUEST_CODE_OVERLAY_PERMISSION; any other context gets a plain start. If either
            // launch throws, a toast is shown.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OVERLAY_PERMISSION);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "无法打开权限设置页面", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理屏幕录制权限的结果
     *
     * @param data 获取到的 MediaProjection，未授权时为 null
     */
    public void onActivityResult(MediaProjection data) {

        // 处理屏幕录制权限结果
        if (data == null) {
            // 用户未授予屏幕录制权限
            Toast.makeText(getActivity(), "未授予录屏权限，无法启动投屏", Toast.LENGTH_SHORT).show();
            return;
        }
        // A granted projection is handed to the DisplayControl singleton, which keeps it for
        // screen casting.
        DisplayControl.getIntance().SetMediaProjection(data);
    }


    /**
     * Request code passed with the overlay settings launch, so the host activity's result callback
     * can tell that result apart.
     */
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = 8001;
    public static final int REQUEST_CODE_MEDIA_PROJECTION = 8002;
    public static final int REQUEST_CODE_WIFISCAN_PERMISSION = 8003;
    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            //在activity执行onResume时执行mapView.onResume ()，重新绘制加载地图
            mapView.onResume();
        }
        // While AmapUtils reports navigation in progress, every resume of this fragment starts
        // NaviActivity again, with isRoute set to false.
        if(AmapUtils.getIntence(mContext).IsNavi){
            Intent mIntent = new Intent(mContext,NaviActivity.class);
            mIntent.putExtra("isRoute",false);
            mContext.startActivity(mIntent);
        }
        // Restores the route choice that onPause saved: -1 checks mDef and 1 checks mZuiduan. Any
        // other stored value leaves the radio group as it is.
        int mode = mSpHelper.getIntParameter("sp_navigation_mode");
        if(mode==-1){
            mDef.setChecked(true);
        }else if(mode==1){
            mZuiduan.setChecked(true);
        }

        // The connection state is refreshed on every resume, so the label follows Wi-Fi changes
        // made while the app was in the background.
        if(mApp.IsDisPaly()){
            tft_device.setVisibility(View.VISIBLE);
            tft_device.setText("连接投屏");
            if(checkwifiConnect("hb_yibiao")){
                tft_device.setText("已连接:"+mApp.mUserInfo.toup_wifi_name);
            }else{
                // A failed match clears the stored name, so no stale SSID stays in the user info.
                mApp.mUserInfo.toup_wifi_name=null;
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
            mapView.onPause();
        }
        // Saves -1 for mDef and 1 for mZuiduan. With neither checked, nothing is written and the
        // previously saved value stays.
        if(mDef.isChecked()){
            mSpHelper.setParameter("sp_navigation_mode",-1);

        }else{
            if(mZuiduan.isChecked()){
                mSpHelper.setParameter("sp_navigation_mode",1);
            }

        }

    }


    @Override
    public void onDestroy() {
        // The map view is destroyed only here, after the fragment itself, which matches the map
        // view lifecycle forwarding done in onResume and onPause.
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
        ImmersionBar.with(this);
        ImmersionBar.destroy(this);
    }

    private boolean checkwifiConnect(String str){
        // An empty or null prefix returns false at once, because every SSID would otherwise match.
        if(TextUtils.isEmpty(str)) return false;

        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        Network[] networks = cm.getAllNetworks();
        // 遍历所有网络
        for (Network network : networks) {
            // 获取网络连接信息
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                // 获取接口名称
                LinkProperties linkProperties = cm.getLinkProperties(network);
                if (linkProperties != null) {
                    String interfaceName = linkProperties.getInterfaceName();
                    WifiInfo wifiInfo = wm.getConnectionInfo();

                    String ssid = null;
                    if (wifiInfo != null) {
                        ssid = wifiInfo.getSSID();
                        // 去掉可能存在的双引号
                        if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                            ssid = ssid.substring(1, ssid.length() - 1);
                        }
                        LogUtils.i("wifi", "发现 WiFi: " + ssid + ", 接口: " + interfaceName);
                        // A match stores the SSID in the shared user info as a side effect.
                        // Callers read that stored name for the label straight after a true
                        // result.
                        if (ssid != null && ssid.startsWith(str)) {
                            mApp.mUserInfo.toup_wifi_name = ssid;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void initView() {
        mapView = (TextureMapView) mRootView.findViewById(R.id.nav_map);
        aMap = mapView.getMap();
        mGroup = mRootView.findViewById(R.id.navigation_mode);
        mZuiduan = mRootView.findViewById(R.id.zuiduan);
        mDef = mRootView.findViewById(R.id.def);
        mArrow = mRootView.findViewById(R.id.arrow);
        tft_device = mRootView.findViewById(R.id.tft_device);
        if(mApp.IsDisPaly()){
            tft_device.setVisibility(View.VISIBLE);
            tft_device.setText("连接投屏");
            if(checkwifiConnect("hb_yibiao")){
                tft_device.setText("已连接:"+mApp.mUserInfo.toup_wifi_name);
            }else{
                mApp.mUserInfo.toup_wifi_name=null;
            }
        }else{
            tft_device.setVisibility(View.GONE);
        }
        // Each tap rechecks the Wi-Fi state on the spot. The tap only inspects the current
        // connection and never switches networks itself.
        tft_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tft_device.setText("连接中...");
                if(checkwifiConnect("hb_yibiao")){
                    tft_device.setText("已连接:"+mApp.mUserInfo.toup_wifi_name);
                }else{
                    ToastUtils.Companion.showMsg(mContext,"请先连接 hb_yibiao_ 开头的投屏WIFI:",17);
                    tft_device.setText("请连接 hb_yibiao_ 开头的wifi");
                }
            }
        });
        View sheetView = mRootView.findViewById(R.id.bottom_sheet_view);

        // The cast requires bottom_sheet_view to be a NestedScrollView, the view type the behavior
        // field is declared with.
        mBehavior = BottomSheetBehavior.from((NestedScrollView) sheetView);
        mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        searchInput = mRootView.findViewById(R.id.search_input);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only the first focus while the sheet is collapsed loads history and expands the
                // sheet. Focusing again while it is expanded leaves the list unchanged.
                if (hasFocus) {
                    if (mBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                        initPermission();
                        // This assigns a new list object instead of filling the old one. The
                        // adapter still sees it, because it reads the listDate field on every
                        // call.
                        listDate = DBManager.getIntence(mContext).queryAllMsgNavi(null, true);
                        adapter.notifyDataSetChanged();
                        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                } else {
                    if (mManager != null)
                        mManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        });
        text_piosearch = mRootView.findViewById(R.id.text_piosearch);
        text_piosearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so a blank or whitespace-only entry starts no request.
                if (searchInput == null) return;
                String keyWord = searchInput.getText().toString().trim();
                if (TextUtils.isEmpty(keyWord)) {
                    return;
                }
                String newCityCode = null;
                // The city code comes from the last known AMap location. When no fix exists yet it
                // stays null, and the request goes out without a city code.
                if (AmapUtils.getIntence(mContext.getApplicationContext()).getAMapLocation() != null) {
                    newCityCode = AmapUtils.getIntence(mContext.getApplicationContext()).getAMapLocation().getCityCode();
                }
                // Old results are cleared before the request, so the listener's appended results
                // are not mixed with the previous list.
                listDate.clear();
                adapter.notifyDataSetChanged();
                AmapUtils.getIntence(mContext.getApplicationContext()).getInputtips(keyWord, newCityCode, mInputtipsListener);

            }
        });
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Clearing focus on drag triggers the focus listener's else branch, which hides
                // the soft keyboard.
                if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                    searchInput.clearFocus();
                }
                // The arrow icon is swapped only for the settled expanded and collapsed states;
                // intermediate states keep the current icon.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    mArrow.setImageResource(R.mipmap.ic_arrow_below);

                }
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    mArrow.setImageResource(R.mipmap.ic_arrow_up);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        mInputListView = mRootView.findViewById(R.id.input_list);
        mInputListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tip must be read before the list is cleared on the next line; clearing first
                // would make this get fail.
                Tip tip = listDate.get(position);
                listDate.clear();
                adapter.notifyDataSetChanged();
                searchInput.setText("");
                mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                searchInput.clearFocus();

                // The full Tip is passed as a Parcelable inside a nested Bundle under "bund", next
                // to the plain lat and longt extras.
                Bundle bundle = new Bundle();
                /**
                 * 传入我们创建的poi
                 */
                bundle.putParcelable("tip", tip);

                Intent intent = new Intent(mContext, NaviActivity.class);
                intent.putExtra("lat", tip.getPoint().getLatitude());
                intent.putExtra("longt", tip.getPoint().getLongitude());
                intent.putExtra("bund", bundle);
                PendingIntent pi;
                // Android 12 and later require an explicit mutability flag on PendingIntent. Below
                // that, CANCEL_CURRENT replaces any earlier pending intent with request code 0, so
                // the new extras are used.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    pi = PendingIntent.getActivity(mContext, 0, intent , PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pi = PendingIntent.getActivity(mContext, 0, intent , PendingIntent.FLAG_CANCEL_CURRENT);
                }
                try {
                    // Sending the PendingIntent starts NaviActivity. If it has been cancelled, the
                    // exception is only logged and history is still written below.
                    pi.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
                // Only tips with a non-empty address are saved to the navigation history.
                if (!TextUtils.isEmpty(tip.getAddress())) {
                    DBManager.getIntence(mContext).addNaviMsg(tip);
                }
            }
        });
        // The adapter is created after the listeners that use it; they only touch it from events
        // that happen later.
        adapter = new InputListAdapter();
        mInputListView.setAdapter(adapter);
        // This runs last, because it needs the aMap obtained at the top of initView.
        initNavi();
    }


    private void initNavi() {
        //设置缩放比例(数值与缩放比例en：3→很国家级、18→街道级)
        aMap.moveCamera(CameraUpdateFactory.zoomTo(17f));
        //位置地图显示效果
        shouLocationEnabled(true);
        initUiSettings();
    }


    /**
     * 自定义当前位置小图标
     *
     * @param enabled
     */
    private void shouLocationEnabled(boolean enabled) {
        MyLocationStyle myLocationStyle = new MyLocationStyle();

        //自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.user_map));

        //设置定位蓝点的展示模式
        myLocationStyle.myLocationType(1);

//设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(5000);

// 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);

        // 隐藏定位按钮
        UiSettings settings = aMap.getUiSettings();
        // The built-in locate button is hidden, but the location layer itself is still switched on
        // or off below by the enabled argument.
        settings.setMyLocationButtonEnabled(false);
        // 是否可触发定位并显示定位层
        aMap.setMyLocationEnabled(enabled);
    }


    /**
     * 设置自定义地图样式
     */
    private void initMapStyle() {
        CustomMapStyleOptions customMapStyleOptions = new CustomMapStyleOptions();
        aMap.setCustomMapStyle(customMapStyleOptions.setEnable(true)
                .setStyleId("您的styleid") //您的styleid
                .setStyleDataPath("/mnt/sdcard/amap/style.data") //绝对路径
                .setStyleExtraPath("/mnt/sdcard/amap/style_extra.data") //绝对路径
                .setStyleTexturePath("/mnt/sdcard/amap/textures.zip")); //绝对路径
    }

    private void initUiSettings() {
        /**
         * 1.缩放 Zoom
         * 2.指南针 compass
         * 3.比例尺 scale
         */
        mUiSettings = aMap.getUiSettings();
        // Turns off the zoom buttons, compass and scale bar, and lifts the map logo by 290 from
        // the bottom edge.
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setCompassEnabled(false);
        mUiSettings.setScaleControlsEnabled(false);
        mUiSettings.setLogoBottomMargin(290);


    }


    /**
     * Reads listDate on every call, so it stays bound to whatever list object the field currently
     * holds.
     */
    class InputListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listDate.size();
        }

        @Override
        public Object getItem(int position) {
            return listDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are stable only while the list keeps its order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored in the view's tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_input, parent, false);
                holder.input_name = convertView.findViewById(R.id.input_name);
                holder.input_adress = convertView.findViewById(R.id.input_adress);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.input_name.setText(listDate.get(position).getName());
            holder.input_adress.setText(listDate.get(position).getAddress());
            return convertView;
        }

        private class ViewHolder {
            TextView input_name;
            TextView input_adress;
        }
    }

    private Inputtips.InputtipsListener mInputtipsListener = new Inputtips.InputtipsListener() {


        @Override
        public void onGetInputtips(List<Tip> list, int code) {
            LogUtils.d("navi","onGetInputtips code = "+code);
            final Activity activity = getActivity();
            // The Activity is captured once so that the null check and the UI-thread posts below
            // use the same reference.
            if (activity == null) return;
            // For code 1000, only tips with both a POI id and a point are kept. A tip without a
            // point would fail when the item click reads its coordinates.
            if (code == 1000) {
                for (final Tip tip : list) {
                    if (tip.getPoiID() != null && tip.getPoint() != null) {
                        listDate.add(tip);
                    } else {
                        LogUtils.i("navi", "tip is null");
                    }
                }
                // getActivity() returns null once the fragment is detached, so a late callback
                // after leaving the screen returns early above.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            } else {
                // 输入提示失败时改用POI搜索
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (searchInput == null) return;
                        String keyWord = searchInput.getText().toString().trim();
                        if (TextUtils.isEmpty(keyWord)) {
                            return;
                        }
                        String newCityCode = null;
                        if (AmapUtils.getIntence(mContext.getApplicationContext()).getAMapLocation() != null) {
                            newCityCode = AmapUtils.getIntence(mContext.getApplicationContext()).getAMapLocation().getCityCode();
                        }
                        listDate.clear();
                        adapter.notifyDataSetChanged();
                        // POI results go to mOnPoiSearchListener, which appends them to listDate
                        // after this clear.
                        AmapUtils.getIntence(mContext.getApplicationContext()).getPOI(keyWord, null, newCityCode, mOnPoiSearchListener);
                    }
                });
            }
        }
    };
    //POI数据搜索监听
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

        @Override
        public void onPoiSearched(PoiResult poiSearchResult, int code) {
            // A success code with a missing result or query shows the no-results toast; any other
            // code shows the failure toast.
            if (code == AMapException.CODE_AMAP_SUCCESS) {//搜索成功
                if (poiSearchResult != null && poiSearchResult.getQuery() != null) {  // 搜索poi的结果
                    // Matches are first collected into a local list, then appended in a single
                    // step on the UI thread before the adapter is notified.
                    final ArrayList<Tip> found = new ArrayList<>();
                    for (PoiItem poiItem : poiSearchResult.getPois()) {
                        // Each POI becomes a Tip with its position, its title as the name and its
                        // snippet as the address. No POI id is set on these tips, and an empty
                        // snippet keeps the pick out of history.
                        Tip mTip = new Tip();
                        mTip.setPostion(poiItem.getLatLonPoint());
                        mTip.setName(poiItem.getTitle());
                        mTip.setAddress(poiItem.getSnippet());
                        found.add(mTip);
                        LogUtils.i("navi", "getTitle = " + poiItem.getTitle() +
                                ",getSnippet = " + poiItem.getSnippet() +
                                ",getIndoorData = " + poiItem.getIndoorData() +
                                ",getPoiExtension = " + poiItem.getPoiExtension() +
                                ",getTypeDes = " + poiItem.getTypeDes());
                    }
                    // A callback that arrives after the fragment is detached drops the collected
                    // results without posting anything.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listDate.addAll(found);
                            adapter.notifyDataSetChanged();
                        }
                    });

                } else {// 如果搜索为空，就返回空
                    Toast.makeText(mContext, "没有搜索结果", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "搜索失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int code) {

        }

    };

    private GeocodeSearch.OnGeocodeSearchListener mOnGeocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
            LogUtils.i("navi", "---onRegeocodeSearched----regeocodeResult = " + regeocodeResult.toString() + ",code = " + i);
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            LogUtils.i("navi", "---onGeocodeSearched----geocodeResult = " + geocodeResult.toString() + ",code = " + i);
        }
    };
}
