/*
 * Shows one vehicle position on an AMap map and offers a button that hands that position to
 * navigation. onCreate binds the views, starts the MapView, configures the camera and the location
 * layer through init, and then reads a Tip from the "bund" extra and drops a car marker at its
 * point. The same Tip is stored in endTip and repacked under the same keys when the navigate
 * button opens NaviActivity. The map's lifecycle methods are forwarded to the MapView.
 */
package com.jaltato.hbcar.activitys

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.help.Tip
import com.gyf.immersionbar.ImmersionBar
import com.jaltato.hbcar.R
import com.amap.api.maps.MapView

class ShowMarkActivity : BaseActivity() {

    /**
     * Set in onCreate from the incoming bundle and passed on unchanged to NaviActivity. It stays
     * null when the intent carries no "bund" bundle.
     */
    var endTip: Tip? = null
    lateinit var mapview: MapView
    lateinit var title_white_bar: TextView
    lateinit var close: View
    lateinit var navi_go: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_mark)
        mapview = findViewById(R.id.mapview)
        title_white_bar = findViewById(R.id.title_white_bar)
        close = findViewById(R.id.close)
        navi_go = findViewById(R.id.navi_go)
        ImmersionBar.with(this).init()

        // The MapView has to receive onCreate before init() reads mapview.map, so this call must
        // stay ahead of init().
        mapview.onCreate(savedInstanceState)

        title_white_bar.text = "车辆位置"

        close.setOnClickListener {
            finish()
        }

        // Runs before the intent is read. The camera zoom and location layer are therefore set up
        // before any marker is added.
        init()

        if (intent != null)
        {
            val bundle :Bundle?=intent.getBundleExtra("bund")
            if (bundle !=null)
            {
               endTip=bundle.getParcelable<Tip>("tip")
                // The longitude is passed first here, matching showMark's parameter order rather
                // than LatLng's order.
                showMark(endTip?.point!!.longitude, endTip?.point!!.latitude)
            }
        }


    }

    fun init() {
        initNavi()
        navi_go.setOnClickListener {
            val bundle=Bundle()
            // Reuses the "tip" and "bund" keys this activity reads itself, so the receiving screen
            // can unpack the Tip the same way. If no tip arrived, a null Parcelable is sent.
            bundle.putParcelable("tip",endTip)
            val intent = Intent(this@ShowMarkActivity, NaviActivity::class.java)
            intent.putExtra("mode", 1)
            intent.putExtra("bund", bundle)
            startActivity(intent)
        }
    }


    /**
     * 在地图上标记车辆位置
     */
    fun showMark(longt: Double, lat: Double) {

        // LatLng takes latitude first, so the two arguments are swapped back from showMark's
        // longitude-first order.
        val latlng1 = LatLng(lat,longt)
        val markerOption = MarkerOptions()
        markerOption.position(latlng1)
        markerOption.draggable(false)//设置Marker不可拖动
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.mark_car)))
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        markerOption.setFlat(true)//设置marker平贴地图效果

        // Each call adds one more marker, and existing markers are not removed.
        mapview.map.addMarker(markerOption)

    }


    override fun onResume() {
        super.onResume()
        mapview.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapview.onPause()
        // Finishing on every pause means leaving this screen closes it, including when the
        // navigate button starts NaviActivity.
        finish()

    }



    override fun onDestroy() {
        super.onDestroy()
        mapview.onDestroy()
    }


    private fun initNavi() {
        // A fixed zoom of 15 is applied, and the camera target is not moved to the marker.
        mapview.map.moveCamera(CameraUpdateFactory.zoomTo(15f))
        shouLocationEnabled(true)
        initUiSettings()
    }

    /**
     * 显示定位蓝点
     */
    private fun shouLocationEnabled(enable: Boolean) {
        //设置定位蓝点
        val myLocationStyle: MyLocationStyle     // 初始化定位蓝点样式类
                = MyLocationStyle()
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.user_map))
        myLocationStyle.myLocationType(1)
        myLocationStyle.interval(5000)
        mapview.map.setMyLocationStyle(myLocationStyle)
        mapview.map.uiSettings.isMyLocationButtonEnabled = true //设置默认定位按钮是否显示，非必需设置。
        // This turns on the location layer styled above. The style must be set before it so that
        // the custom icon is used.
        mapview.map.isMyLocationEnabled = enable //设置为true表示启动显示定位蓝点，// 设置为false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    private fun initUiSettings() {
        mapview.map.uiSettings.isZoomControlsEnabled = true
        mapview.map.uiSettings.isCompassEnabled = false
        mapview.map.uiSettings.isScaleControlsEnabled = false
    }
}
