/*
 * Shows a map where the user places a circular geofence for the bound device and sends it to the
 * server, either as a new fence or as an edit of one passed in through the intent. The centre
 * comes from a location fix, a map tap or a marker drag; each of these redraws marker and circle
 * via drawmarker and starts a reverse-geocode whose result fills the address line. The popup menu
 * sets the radius, the radio group the alarm direction, and the save button validates the form,
 * packs it into a FenceData and hands it to HttpManage, whose success or fail callback lands back
 * here.
 */
package com.jaltato.hbcar.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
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
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.Fence;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

public class AddFenceActivity extends BaseActivity implements HttpResultListener.HttpAddFenceListener, AMap.OnMyLocationChangeListener, GeocodeSearch.OnGeocodeSearchListener {

    private HttpManage mHttpManage;
    private MapView mMapView;
    private MyLocationStyle myLocationStyle;
    private AMap aMap;    //别与上面的搞混，地图处理类
    private EditText mFenceNameInPut;
    private TextView mFenceAddress;
    private RadioGroup mCheckWarning;
    private Button mAddFence;

    private Marker mMarker;
    private Circle mCircle;
    private Intent mIntent;
    private String mAction;
    private ImageView mShowMenu;

    /**
     * Passed unchanged into FenceData as the coordinate type.
     */
    private int coordinateType = 3;
    /**
     * Fence radius in metres; drawmarker uses it for both the circle and the marker title, and the
     * popup menu replaces it with one of its fixed sizes.
     */
    private double radius = 100;
    /**
     * -1 marks "no centre yet" until a location fix, tap or drag supplies real coordinates; saving
     * is refused until then.
     */
    private double lng = -1;
    private double lat = -1;
    /**
     * Alarm direction and shape are sent as these literal strings; the radio group switches
     * alarmType between the entry and exit values.
     */
    private String alarmType = "入围栏";
    private String type = "圆形";
    private boolean isValid = true;
    /**
     * Fence id sent with the data: 0 for a new fence, the intent's value when editing.
     */
    private int id = 0;
    /**
     * Every fence is sent with one rule built from these three values and an empty list.
     */
    private String ruleType = "设备号";
    private String condition = "包含";
    private String value = "";
    private FenceData mFenceData;
    /**
     * Result code set after a new fence is saved; MODIFY_RESULT_CODE is the one set after an edit.
     */
    public static final int ADD_FENCE_RESULT_CODE = 3;
    public static final int MODIFY_RESULT_CODE = 4;

    private GeocodeSearch mGeocoderSearch;

    /**
     * Keeps the fence in step with the marker: the old circle is removed when dragging starts, and
     * on release the new position becomes the centre, drawmarker rebuilds circle and marker there
     * and a reverse-geocode refreshes the address.
     */
    private AMap.OnMarkerDragListener markerDragListener = new AMap.OnMarkerDragListener() {
        @Override
        public void onMarkerDragStart(Marker marker) {
            if (mCircle != null)
                mCircle.remove();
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
            drawmarker();
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 0, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(query);
        }
    };

    /**
     * While false, every location fix moves the centre; it starts true in modify mode and
     * otherwise turns true once any reverse-geocode returns an address, so later fixes stop
     * overriding a tap or drag.
     */
    private boolean isInitLocation = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_fence);
        ImmersionBar.with(this).init();
        mHttpManage = HttpManage.getInstance(this);
        mIntent = getIntent();
        if (mIntent != null) {
            mAction = mIntent.getStringExtra("action");
            // Editing preloads the stored values and sets isInitLocation so the device's own
            // position does not move the saved centre.
            if ("modify".equals(mAction)) {
                isInitLocation = true;
                id = mIntent.getIntExtra("id", 0);
                // Missing coordinate extras default to -1, which the save button treats as having
                // no centre.
                lat = mIntent.getDoubleExtra("lat", -1);
                lng = mIntent.getDoubleExtra("lng", -1);
                radius = mIntent.getDoubleExtra("radius", 100);
                alarmType = mIntent.getStringExtra("alarmTyp");
                isValid = mIntent.getBooleanExtra("isValid", false);
            }
        }
        // Order matters: initView needs mAction and alarmType from above and looks up mMapView,
        // which must exist before its onCreate; initMap needs aMap and registers the listeners.
        initView();
        initEvent();
        mMapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        initMap();
        setMapClickListener();
    }

    private void setMapClickListener() {
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                lat = latLng.latitude;
                lng = latLng.longitude;
                drawmarker();
                LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
                // Radius 0 with the map's own coordinates; the result arrives in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 0, GeocodeSearch.AMAP);
                mGeocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    private void initMap() {
        // Starts at zoom 18; modify mode zooms out to 16 after drawing the stored fence.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(1);            //定位一次，且将视角移动到地图中心点。
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        myLocationStyle.strokeWidth(1);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setZoomControlsEnabled(false);    //设置显示或隐藏缩放按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(true);    //设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);    //设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        // Name and address start from the intent extras; the address is later replaced by each
        // reverse-geocode result.
        mFenceNameInPut.setText(mIntent.getStringExtra("fenceName"));
        mFenceAddress.setText(mIntent.getStringExtra("address"));
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerDragListener(markerDragListener);
        try {
            mGeocoderSearch = new GeocodeSearch(this);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
        }
        // In modify mode the stored centre and radius are drawn straight away instead of waiting
        // for a location fix.
        if (mAction.equals("modify") == true) {
            drawmarker();
            isInitLocation = true;
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        }
    }

    private void initEvent() {
        mCheckWarning.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Only the two alarm buttons change alarmType; any other id leaves it as it was.
                switch (id) {
                    case R.id.in_fence: {
                        alarmType = "入围栏";
                        break;
                    }
                    case R.id.out_fence: {
                        alarmType = "出围栏";
                        break;
                    }
                }
            }
        });
        mAddFence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, then bound device serial, then a centre; only when
                // all pass is the fence built and sent.
                String fenceName = mFenceNameInPut.getText().toString().trim();
                if (TextUtils.isEmpty(fenceName)) {
                    Toast.makeText(AddFenceActivity.this, "电子围栏名字不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mApplication.mUserInfo.btSn)) {
                    Toast.makeText(AddFenceActivity.this, "请先绑定设备", Toast.LENGTH_SHORT).show();
                    // Without a bound device the user is sent to the binding screen, and this
                    // screen stays open underneath.
                    startActivity(new Intent(AddFenceActivity.this, BindingDeviceActivity.class));
                } else if (lat == -1 && lng == -1) {
                    Toast.makeText(AddFenceActivity.this, "正在定位，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    initFenceData(fenceName);
                    mHttpManage.addFence(mFenceData, AddFenceActivity.this);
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
     * Removes any previous circle and marker first, so the map keeps one of each; the title prints
     * the radius as a double, e.g. radius 300 gives "半径300.0米内".
     */
    private void drawmarker() {        /*这里是用来画中心点也就是marker的，利用经纬度*/
        LatLng latlng = new LatLng(lat, lng);
        if (mCircle != null) {
            mCircle.remove();
        }
        mCircle = aMap.addCircle(new CircleOptions().center(latlng).radius(radius).strokeColor(Color.argb(255, 105, 196, 249)).fillColor(Color.argb(127, 105, 196, 249)).strokeWidth(1));
        if (mMarker != null) {
            mMarker.remove();
        }
        mMarker = aMap.addMarker(new MarkerOptions().position(latlng).title("半径" + radius + "米内").draggable(true).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mark_car))));
        // Opening the info window shows the radius title without a tap; starting a drag hides it.
        mMarker.showInfoWindow();
    }

    private void initFenceData(String fenceName) {
        // The single point is built as (lng, lat), longitude first; the fence carries the current
        // radius and an empty string list.
        Fence fence = new Fence(new String[]{}, radius, new FencePoints[]{new FencePoints(lng, lat)});
        RuleData ruleData[] = new RuleData[]{new RuleData(ruleType, condition, value, new String[]{})};
        // The signed-in user's device serial is the only device listed for the fence.
        mFenceData = new FenceData(alarmType, type, fenceName, coordinateType, isValid, id, fence, ruleData, new String[]{mApplication.mUserInfo.btSn});
    }

    private void showPopupMenu(View v) {
        PopupMenu popupMenu = new PopupMenu(this, v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.fence_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Each item sets a radius in metres and redraws at once; the value reaches the
                // server only when the fence is saved. Returning false leaves the click
                // unconsumed.
                switch (item.getItemId()) {
                    case R.id.safe_50_hundred:
                        radius = 50;
                        drawmarker();
                        break;
                    case R.id.safe_area_hundred:
                        radius = 100;
                        drawmarker();
                        break;
                    case R.id.five_hundred:
                        radius = 500;
                        drawmarker();
                        break;
                    case R.id.three_hundred:
                        radius = 300;
                        drawmarker();
                        break;
                    case R.id.safe_1000_hundred:
                        radius = 1000;
                        drawmarker();
                        break;
                    case R.id.safe_2000_hundred:
                        radius = 2000;
                        drawmarker();
                        break;
                    case R.id.safe_3000_hundred:
                        radius = 3000;
                        drawmarker();
                        break;
                    case R.id.safe_5000_hundred:
                        radius = 5000;
                        drawmarker();
                        break;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_white_bar)).setText(mAction.equals("modify") ? "修改电子围栏" : "添加电子围栏");
        mFenceNameInPut = (EditText) findViewById(R.id.input_fence_name);
        mFenceAddress = (TextView) findViewById(R.id.address_fence);
        mMapView = (MapView) findViewById(R.id.fence_map_view);
        mCheckWarning = (RadioGroup) findViewById(R.id.check_warning);
        mAddFence = (Button) findViewById(R.id.add_fence);
        mAddFence.setText(mAction.equals("modify") ? "修改电子围栏" : "保存电子围栏");
        mShowMenu = (ImageView) findViewById(R.id.setting);
        mShowMenu.setVisibility(View.VISIBLE);

        // Runs before initEvent adds the change listener, so this only updates the UI; alarmType
        // already holds the matching value.
        if (alarmType.equals("入围栏")) {
            mCheckWarning.check(R.id.in_fence);
        } else if (alarmType.equals("出围栏")) {
            mCheckWarning.check(R.id.out_fence);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The MapView's lifecycle calls are forwarded from the activity's own callbacks here and
        // in onCreate, onResume, onPause and onSaveInstanceState, as the map SDK needs.
        mMapView.onDestroy();
        if (mMarker != null) {
            mMarker.destroy();
        }
        // Unregisters the two listeners added in initMap.
        aMap.removeOnMyLocationChangeListener(this);
        aMap.removeOnMarkerDragListener(markerDragListener);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void fail(String msg) {
        // The server's failure message is shown as is and the screen stays open for another try.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void success() {
        // Sets a result code the caller can tell apart: 4 after an edit, 3 after an add; any other
        // action finishes without setting one.
        if (mAction.equals("modify")) {
            setResult(MODIFY_RESULT_CODE);
            Toast.makeText(this, "电子围栏修改成功", Toast.LENGTH_SHORT).show();
        } else if (mAction.equals("addFence")) {
            setResult(ADD_FENCE_RESULT_CODE);
            Toast.makeText(this, "电子围栏添加成功", Toast.LENGTH_SHORT).show();
        }
        finish();
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Each fix recentres and geocodes until isInitLocation turns true.
        if (!isInitLocation) {
            lat = location.getLatitude();
            lng = location.getLongitude();
            drawmarker();
            LatLonPoint latLonPoint = new LatLonPoint(lat, lng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 0, GeocodeSearch.AMAP);
            mGeocoderSearch.getFromLocationAsyn(query);
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
        // Only result code 1000 with a non-null formatted address updates the address line; other
        // codes and empty results are ignored and leave isInitLocation unchanged, so the next fix
        // tries again.
        if (i == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                mFenceAddress.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                isInitLocation = true;
            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
    }

}
