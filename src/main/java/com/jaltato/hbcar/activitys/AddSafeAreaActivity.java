/*
 * Lets the user place a circular safe-area fence on an AMap map, name it and send it to the server
 * through HttpManage. The "action" extra sets the mode. With "modify", the stored id, centre,
 * radius and validity are loaded and drawn at once. Otherwise the first location fix supplies the
 * centre. A location fix or a marker drag updates lat/lng and starts an async reverse geocode, and
 * onRegeocodeSearched then shows the address and redraws the marker and circle. Saving turns the
 * shared fields into a FenceData, and success() ends the screen with a result code for the caller.
 */
package com.jaltato.hbcar.activitys;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.Fence;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

/**
 * Registered as the HTTP add-fence callback on submit, as the my-location listener in initMap, and
 * as the geocode listener on mGeocoderSearch; all three callbacks update the shared centre,
 * overlay and address state.
 */
public class AddSafeAreaActivity extends BaseActivity implements HttpResultListener.HttpAddFenceListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private EditText mSafeAreaNameInPut;
    private TextView mSafeAreaAddress;
    private MapView mMapView;
    private AMap aMap;
    private GeocodeSearch mGeocoderSearch;
    private HttpManage mHttpManage;
    private Button mAddSafeArea;

    /**
     * 新建围栏需填写的一些基本信息
     */
    private int coordinateType = 3;
    /**
     * Circle radius in metres. It starts at 5, is replaced by the "radius" extra (100 if absent)
     * in modify mode, and is changed by the popup menu.
     */
    private double radius = 5.0;
    /**
     * Both lng and lat start at -1.0 and stay there until a location fix, a drag or the "modify"
     * extras set them; submitting is refused while both still hold those placeholder values.
     */
    private double lng = -1.0;
    private double lat = -1.0;
    /**
     * alarmType, type, ruleType, condition and value are never reassigned here, so every fence is
     * sent with these fixed rule values; only id and isValid differ between add and modify.
     */
    private String alarmType = "入围栏";
    private String type = "多边形";
    private boolean isValid = false;
    private int id = 0;
    private String ruleType = "设备号";
    private String condition = "包含";
    private String value = "";
    /**
     * Kept so initMap can read the fenceName and address extras after onCreate has finished with
     * the mode extras.
     */
    private Intent mIntent;

    /**
     * Either "modify" or "addSafeArea"; it drives the title and button text, whether the saved
     * fence is drawn at start, and which result code success() sets.
     */
    private String mAction;
    private ImageView mShowMenu;
    /**
     * Returned through setResult in success() so the caller can tell an added fence from an edited
     * one.
     */
    public static final int ADD_SAFE_AREA_RESULT_CODE = 3;
    public static final int MODIFY_SAFE_AREA_RESULT_CODE = 4;

    private FenceData mFenceData;
    private Circle mCircle;
    private Marker mMarker;
    private MyLocationStyle myLocationStyle;

    /**
     * Removes the circle when a drag starts so it does not sit apart from the moving marker. On
     * release it stores the new centre, redraws the circle and asks for the address, which
     * onRegeocodeSearched then draws again.
     */
    private AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            if (mCircle != null) {
                mCircle.remove();
            }
            marker.hideInfoWindow();
        }

        @Override
        public void onMarkerDrag(Marker marker) {

        }

        @Override
        public void onMarkerDragEnd(Marker marker) {
            LatLng latLng = marker.getPosition();
            lat = latLng.latitude;
            lng = latLng.longitude;
            marker.showInfoWindow();
            if (mCircle != null) {
                mCircle.remove();
            }
            // Same styling as draw(): the fill uses alpha 127, so the map stays visible under the
            // fence.
            mCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(radius).strokeColor(Color.argb(255, 105, 196, 249)).fillColor(Color.argb(127, 105, 196, 249)).strokeWidth(1));
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 0.0f, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(regeocodeQuery);
        }
    };
    /**
     * While true, location fixes overwrite lat/lng; modify mode clears it so the stored centre is
     * kept.
     */
    private boolean isInitLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_safe_area);
        mHttpManage = HttpManage.getInstance(this);
        mIntent = getIntent();

        if (mIntent != null) {
            mAction = mIntent.getStringExtra("action");
            // Modify mode copies the stored fence into the fields that initFenceData later sends,
            // so the same id goes back to the server.
            if (mAction.equals("modify")) {
                // 如果是编辑安全区域，则需要存储围栏的id，lat，lng，radius
                isInitLocation = false;
                id = mIntent.getIntExtra("id", 0);
                lat = mIntent.getDoubleExtra("lat", -1.0);
                lng = mIntent.getDoubleExtra("lng", -1.0);
                radius = mIntent.getDoubleExtra("radius", 100);
                isValid = mIntent.getBooleanExtra("isValid", false);
            }
        }

        // initView must run first, because initEvent and initMap use the views it looks up; it
        // needs mAction, which is read just above.
        initView();
        // 初始化点击事件
        initEvent();
        // The MapView must get onCreate before getMap is asked for the AMap controller.
        mMapView.onCreate(savedInstanceState);
        //初始化地图控制器对象
        if (aMap == null) {
            aMap = mMapView.getMap();
        }

        initMap();
    }

    private void initMap() {

        // Zoom level 18 is a close street view, which suits fences of only 5 to 100 metres.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));

        // 设置定位
        myLocationStyle = new MyLocationStyle();
        // 以定位一次的模式定位获取自己的位置
        myLocationStyle.myLocationType(1);//只定位一次。
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 将自定义的 myLocationStyle 对象添加到地图上
        myLocationStyle.strokeWidth((float) 1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);

        // Pre-fills the name and address from the caller's extras, so an edited fence shows its
        // saved values.
        mSafeAreaNameInPut.setText(mIntent.getStringExtra("fenceName"));
        mSafeAreaAddress.setText(mIntent.getStringExtra("address"));

        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerDragListener(markerDragListener);
        try {
            mGeocoderSearch = new GeocodeSearch(this);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
        }

        // Draws the saved fence first and keeps location updates off, so a later fix does not move
        // the fence away from its stored position.
        if (mAction.equals("modify")) {
            draw();
            isInitLocation = false;
        }
    }

    /**
     * Submitting checks three things in order: a non-empty name, then a bound device (otherwise it
     * opens BindingDeviceActivity), then a known centre.
     */
    private void initEvent() {
        mAddSafeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mSafeAreaNameInPut.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(AddSafeAreaActivity.this, "安全区域名字不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                        Toast.makeText(AddSafeAreaActivity.this, "请先绑定设备", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(AddSafeAreaActivity.this, BindingDeviceActivity.class));
                    } else if (lat == -1.0 && lng == -1.0) {
                        Toast.makeText(AddSafeAreaActivity.this, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
                    } else {
                        initFenceData(name);
                        // Both modes use the same call. The FenceData carries id 0 when adding and
                        // the stored id when editing; the reply comes back through fail() or
                        // success().
                        mHttpManage.addFence(mFenceData, AddSafeAreaActivity.this);
                    }
                }
            }
        });
        mShowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(mShowMenu);
            }
        });
    }


    /**
     * Replaces the circle and marker at the current lat/lng and radius. The title joins a double
     * into the text, so radius 50 shows as "半径50.0米内". The marker stays draggable so
     * markerDragListener can move it.
     */
    private void draw() {
        LatLng latLng = new LatLng(lat, lng);
        if (mCircle != null) {
            mCircle.remove();
        }
        mCircle = aMap.addCircle(new CircleOptions().center(latLng).radius(radius).strokeColor(Color.argb(255, 105, 196, 249)).fillColor(Color.argb(127, 105, 196, 249)).strokeWidth(1));
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = aMap.addMarker(new MarkerOptions().position(latLng).title("半径" + radius + "米内").draggable(true));
        mMarker.showInfoWindow();
    }

    /**
     * Builds a one-point fence: FencePoints takes lng before lat, the device list holds just the
     * bound btSn, and Fence and RuleData share the same empty label array.
     */
    private void initFenceData(String name) {
        Fence mFenceContent;
        FencePoints mFencePoints;
        RuleData rd;
        FencePoints[] fps;
        RuleData[] rds;
        String[] lables = {};
        String[] deviceSN = new String[]{mApplication.mUserInfo.btSn};
        mFencePoints = new FencePoints(lng, lat);
        fps = new FencePoints[]{mFencePoints};
        mFenceContent = new Fence(lables, radius, fps);
        rd = new RuleData(ruleType, condition, value, lables);
        rds = new RuleData[]{rd};
        mFenceData = new FenceData(alarmType, type, name, coordinateType, isValid, id, mFenceContent, rds, deviceSN);
    }

    /**
     * Each of the four menu items sets a radius of 5, 10, 50 or 100 and redraws at once; any other
     * item changes nothing.
     */
    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);
        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.safe_area_menu, popupMenu.getMenu());
        // menu的item点击事件
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.five:
                        radius = 5.0;
                        draw();
                        break;
                    case R.id.ten:
                        radius = 10.0;
                        draw();
                        break;
                    case R.id.fifty:
                        radius = 50;
                        draw();
                        break;
                    case R.id.safe_area_hundred:
                        radius = 100;
                        draw();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void initView() {
        ImageView closeActivity = findViewById(R.id.close);
        closeActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView mTitle = (TextView) findViewById(R.id.title_white_bar);
        // The same mAction check gives different texts for the title and the button.
        mTitle.setText(mAction.equals("modify") ? "修改安全区域" : "添加安全区域");
        mSafeAreaNameInPut = findViewById(R.id.input_safe_area_name);
        mSafeAreaAddress = findViewById(R.id.address_safe_area);
        mMapView = findViewById(R.id.safe_area_map_view); //获取地图控件引用
        mAddSafeArea = findViewById(R.id.add_safe_area);
        mAddSafeArea.setText(mAction.equals("modify") ? "修改安全区域" : "保存安全区域");
        mShowMenu = findViewById(R.id.setting);
        mShowMenu.setVisibility(View.VISIBLE);
    }

    //当activity销毁时，调用mMapView.onDestroy()方法销毁地图
    @Override
    protected void onDestroy() {
        // Besides destroying the map view, removes the marker and unhooks both map listeners added
        // in initMap.
        super.onDestroy();
        mMapView.onDestroy();
        if (mMarker != null) {
            mMarker.destroy();
        }
        aMap.removeOnMyLocationChangeListener(this);
        aMap.removeOnMarkerDragListener(markerDragListener);
    }

    //当activity重新恢复时，调用mMapView.onResume()方法绘制地图
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause and save-state events passed on to keep
        // drawing and keep its state.
        mMapView.onResume();
    }

    //当activity停止时，调用mMapView.onPause()方法停止绘制地图
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    //保存Activity实例时，将地图的状态一并保存，调用mMapView.onSaveInstanceState(outState)方法保存地图当前的状态
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void fail(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void success() {
        // An action other than the two known ones finishes without setting a result code.
        if (mAction.equals("modify")) {
            setResult(MODIFY_SAFE_AREA_RESULT_CODE);
            Toast.makeText(this, "安全区域修改成功", Toast.LENGTH_SHORT).show();
        } else if (mAction.equals("addSafeArea")) {
            setResult(ADD_SAFE_AREA_RESULT_CODE);
            Toast.makeText(this, "安全区域添加成功", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onMyLocationChange(Location location) {
        if (isInitLocation) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 0.0f, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(regeocodeQuery);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 1000 with a non-null formatted address updates anything; any other
        // result leaves the address text and overlays unchanged.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                mSafeAreaAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                if (mMarker != null) {
                    mMarker.remove();
                }
                // The marker goes at the point that was queried, while the circle uses the current
                // lat/lng; these differ if the centre moved before the reply arrived.
                LatLonPoint latAndLng = regeocodeResult.getRegeocodeQuery().getPoint();
                LatLng latLng = new LatLng(latAndLng.getLatitude(), latAndLng.getLongitude());
                mMarker = aMap.addMarker(new MarkerOptions().position(latLng).title("半径" + radius + "米内").draggable(true));
                mMarker.showInfoWindow();
                if (mCircle != null) {
                    mCircle.remove();
                }
                LatLng le = new LatLng(lat, lng);
                mCircle = aMap.addCircle(new CircleOptions().center(le).radius(radius).strokeColor(Color.argb(255, 105, 196, 249)).fillColor(Color.argb(127, 105, 196, 249)).strokeWidth(1));
                // Turns location-driven updates back on after any successful lookup, in modify
                // mode too.
                isInitLocation = true;
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
