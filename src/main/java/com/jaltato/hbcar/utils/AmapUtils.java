/*
 * Wraps the AMap location, search, navigation and map-drawing calls behind one process-wide
 * instance, and answers whether the latest location fix lies inside a cached list of safe-area
 * fences. startLocation registers mLocationListener, which stores each successful fix in
 * mAMapLocation; getAMapLocation and inSafeArea read that field. The fence list starts null:
 * isInSafeArea triggers a throttled server fetch while it is null, and the fetch's detail
 * callbacks fill the list one fence at a time. As a result, the answer can be true only once both
 * a fix and at least one fence exist. addSafeAreaList and removeSafeAreaList edit the same list.
 */
package com.jaltato.hbcar.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.poisearch.PoiSearch;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AmapUtils {
	/**
	 * Singleton created on the first getIntence call; later calls return it and ignore their
	 * context argument.
	 */
	private static AmapUtils intence = null;
	private Context mContext;
	private AMapLocationClient mLocationClient = null;
	private AMapLocation mAMapLocation = null;
	public boolean IsNavi = false;
	private HttpManage mHttpManage;
	private PhoneApplication application;
	private List<FenceDetail> safearea;
	/**
	 * Time in milliseconds of the last successful device search; starting at 0 lets the first
	 * searchValidArea call pass the one-hour throttle.
	 */
	private long searchValidAreaTime = 0;

	private AmapUtils(Context mContext) {
		this.mContext = mContext;
		// The cast requires the application object to be a PhoneApplication, whose user info and
		// terminal data the safe-area code reads.
		application = (PhoneApplication) this.mContext.getApplicationContext();
		mHttpManage = HttpManage.getInstance(mContext);
	}

	public static AmapUtils getIntence(Context mContext) {
		if (AmapUtils.intence == null) {
			// The context given here is stored for the life of the process, so only the first
			// caller's context is ever used.
			AmapUtils.intence = new AmapUtils(mContext);
		}
		return AmapUtils.intence;
	}

	/**
	 * 获取定位管理器,定位参数设置
	 * 
	 * @param IsBack
	 */
	public void startLocation(boolean IsBack) {
		// 判断是否有定位权限
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

			// The client is built once and reused, so later calls only replace the listener and
			// options and then restart it.
			if (null == mLocationClient) {
				// the SDK declares Exception
				try {
					mLocationClient = new AMapLocationClient(this.mContext);
				} catch (Exception e) {
					e.printStackTrace();
					// If the client cannot be built, location simply does not start and no error
					// reaches the caller.
					return;
				}
			}
			// 设置定位监听
			mLocationClient.setLocationListener(mLocationListener);
			// 设置定位参数
			AMapLocationClientOption option = new AMapLocationClientOption();
			// Asks for one fix every 60000 ms, that is once a minute.
			option.setInterval(60000);

			// On API 27 and above, true switches the client to background location tied to
			// notification id 2, and false removes that notification and turns background mode
			// off; below 27 neither branch does anything.
			if (IsBack) {
				if (Build.VERSION.SDK_INT >= 27) {
					// API已特别限制了app的后台服务，当应用处于后台时，
					// 会杀掉后台服务，使此项工作无法正常完成
					mLocationClient.enableBackgroundLocation(2, NotificationTools.buildNotification(mContext.getApplicationContext(), null, "定位中", ""));
				}
			} else {
				if (Build.VERSION.SDK_INT >= 27) {
					// 在取消注册时
					NotificationTools.destroy(mContext.getApplicationContext(), 2);
					// 在stop的时候，调用此方法
					mLocationClient.disableBackgroundLocation(false);
				}
			}

			// Options are applied just before startLocation, so every restart uses the 60-second
			// interval set above.
			mLocationClient.setLocationOption(option);
			// 开始定位
			mLocationClient.startLocation();
		}

	}

	/***
	 * 停止定位并销毁相关的资源
	 */
	public void stopLocation() {
		// Removes notification id 2 even when no client exists; the client is stopped but kept, so
		// a later startLocation reuses it.
		NotificationTools.destroy(this.mContext, 2);
		if (null != mLocationClient) {
			mLocationClient.disableBackgroundLocation(false);
			mLocationClient.stopLocation();
		}
	}

	/**
	 * Holds the last successful fix. It is null until the first one arrives.
	 */
	public AMapLocation getAMapLocation() {
		return mAMapLocation;
	}

	/***
	 * 定位监听对象，请将和定位相关的操作都放在这个里面
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (null != aMapLocation) {
				// Error code 0 marks success; any other code is only logged, so mAMapLocation
				// keeps the previous good fix and may be older than the latest callback.
				if (aMapLocation.getErrorCode() == 0) {// 定位成功了
					mAMapLocation = aMapLocation;
				} else {// 打印错误信息，定位失败了
					LogUtils.e("navi", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
				}
			}
		}
	};

	/**
	 * @param aMap
	 * @param onMapScreenShotListener
	 *            图片的回调
	 */
	public void getMapScreen(AMap aMap, AMap.OnMapScreenShotListener onMapScreenShotListener) {

		aMap.getMapScreenShot(onMapScreenShotListener);
	}

	/***
	 * 解析坐标转地址
	 * 
	 * @param point
	 * @param distance
	 * @param geocodeSearch
	 */
	public void getCurennLocate(LatLonPoint point, int distance, GeocodeSearch.OnGeocodeSearchListener geocodeSearch) {
		// 调用异步getFromLocationAsyn 方法返回结果;
		try {
			// A new search object is built per call and results arrive only through the given
			// listener; if construction throws, the exception is swallowed and that listener is
			// never called.
			GeocodeSearch geoCoderSearch = new GeocodeSearch(this.mContext);
			geoCoderSearch.setOnGeocodeSearchListener(geocodeSearch);
			// point 坐标; distance表示范围，坐标点查询最底地址的范围;
			geoCoderSearch.getFromLocationAsyn(new RegeocodeQuery(point, distance, "autonavi"));

		} catch (Exception e) {

		}
	}

	/****
	 * 城市地点关键字搜索
	 * 
	 * @param keyWord
	 *            ：关键字
	 * @param city
	 *            ：城市
	 * @param lis
	 *            ：搜索回调
	 */
	public void getInputtips(String keyWord, String city, Inputtips.InputtipsListener lis) {
		InputtipsQuery inputquery = new InputtipsQuery(keyWord, city);
		// Limits the tips to the given city.
		inputquery.setCityLimit(true);
		Inputtips inputTips = new Inputtips(this.mContext, inputquery);
		inputTips.setInputtipsListener(lis);
		inputTips.requestInputtipsAsyn();
	}

	/***
	 * 关键字搜素
	 * 
	 * @param keyWord
	 *            ：关键字
	 * @param city
	 *            ：搜索城市
	 * @param lis
	 *            ：搜索回调
	 */
	public void getPOI(String keyWord, String lei, String city, PoiSearch.OnPoiSearchListener lis) {

		PoiSearch.Query query = new PoiSearch.Query(keyWord, lei, city);
		// Results are requested 20 per page.
		query.setPageSize(20);
		try {
			PoiSearch poiSearch = new PoiSearch(mContext, query);
			poiSearch.setOnPoiSearchListener(lis);
			poiSearch.searchPOIAsyn();
		} catch (Exception e) {

		}
	}

	/***
	 * 关键字搜索 系统推荐的附近好的地址
	 * 
	 * @param keyWord
	 *            ：关键字
	 * @param city
	 *            ：搜索城市
	 * @param lis
	 *            ：搜索回调
	 */
	public void getPOInear(String keyWord, String lei, String city, LatLonPoint latLonPoint, PoiSearch.OnPoiSearchListener lis) {
		PoiSearch.Query query = new PoiSearch.Query(keyWord, lei, city);
		query.setPageSize(10);
		try {
			PoiSearch poiSearch = new PoiSearch(mContext, query);
			// Restricts the search to a 5000 m circle around latLonPoint, with 10 results per
			// page.
			poiSearch.setBound(new PoiSearch.SearchBound(latLonPoint, 5000));
			poiSearch.setOnPoiSearchListener(lis);
			poiSearch.searchPOIAsyn();
		} catch (Exception e) {

		}
	}

	/***
	 * POI 详细搜索
	 * 
	 * @param uid
	 *            ：id
	 * @param lis
	 *            : 搜索回调
	 */
	public void getPOIAdress(String uid, PoiSearch.OnPoiSearchListener lis) {
		try {
			// A lookup by id needs no query object, so null is passed.
			PoiSearch poiSearch = new PoiSearch(mContext, null);
			poiSearch.setOnPoiSearchListener(lis);
			poiSearch.searchPOIIdAsyn(uid);
		} catch (Exception e) {

		}
	}

	/***
	 * 骑车规划线路
	 * 
	 * @param fromCoord
	 * @param latitude
	 * @param longitude
	 * @param mAMapNavi
	 */
	public void calculateRideRoute(NaviLatLng fromCoord, double latitude, double longitude, AMapNavi mAMapNavi) {
		// With no fromCoord the SDK chooses the start. Otherwise fromCoord is the start.
		if (null == fromCoord) {
			// 只要终点，起点默认选取设备当前所在位置
			mAMapNavi.calculateRideRoute(new NaviLatLng(latitude, longitude));
		} else {
			mAMapNavi.calculateRideRoute(fromCoord, new NaviLatLng(latitude, longitude));
		}
	}

	/***
	 * 步行规划线路
	 * 
	 * @param fromCoord
	 * @param latitude
	 * @param longitude
	 * @param mAMapNavi
	 */
	public void calculateWalkRoute(NaviLatLng fromCoord, double latitude, double longitude, AMapNavi mAMapNavi) {
		// The same rule as the ride route: a non-null fromCoord is used as the start.
		if (null == fromCoord) {
			// 只要终点，起点默认选取设备当前所在位置
			mAMapNavi.calculateWalkRoute(new NaviLatLng(latitude, longitude));
		} else {
			mAMapNavi.calculateWalkRoute(fromCoord, new NaviLatLng(latitude, longitude));
		}
	}

	/***
	 * 设置地图监听
	 * 
	 * @param listener
	 */
	public void addAMapNaviListener(AMapNaviListener listener) {
		// Uses the SDK's shared navigation instance, so each call adds another listener to it.
		// the SDK declares AMapException
		try {
			AMapNavi.getInstance(mContext).addAMapNaviListener(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 移动路线作画
	 * 
	 * @param map
	 * @param points
	 */
	public void drawLine(AMap map, PolylineOptions points) {
		map.addPolyline(points);

	}

	/***
	 * 围栏划线
	 * 
	 * @param map
	 * @param distance
	 * @param latLng
	 */
	public void draw(AMap map, double distance, LatLng latLng) {

		CircleOptions circleOptions = new CircleOptions();
		// Fill and stroke use the same near-black colour at alpha 100 of 255, so the circle is
		// semi-transparent; the radius is taken in metres.
		circleOptions.center(latLng).radius(distance).fillColor(Color.argb(100, 1, 1, 1)).strokeColor(Color.argb(100, 1, 1, 1)).strokeWidth(15);

		map.addCircle(circleOptions);

	}

	/**
	 * 定位标签作画
	 */
	public void drawMarker() {

	}

	/**
	 * 作线 0 可是路线 1灰色路线
	 * 
	 * @param map
	 * @param list
	 * @param style
	 */
	public void drawLine(AMap map, List<LatLng> list, int style) {
		PolylineOptions options = new PolylineOptions();
		// 设置一些属性
		options.addAll(list);

		// Style 0 draws green, 1 draws grey and any other value draws red; the width is 30 in
		// every case.
		if (style == 0) {
			options.width(30);
			options.color(Color.parseColor("#00c000"));
		} else if (style == 1) {
			options.width(30);
			options.color(Color.parseColor("#cccccc"));
		} else {
			options.width(30);
			options.color(Color.parseColor("#FF3300"));
		}

		map.addPolyline(options);

	}

	/***
	 * 坐标转换
	 * 
	 * @return
	 */
	public LatLng coordinateConverter(LatLng sourceLatLng) {
		// Converts a GPS coordinate into the coordinate system the map uses; the converted point
		// is what convert() returns.
		CoordinateConverter converter = new CoordinateConverter(this.mContext);
		// CoordType.GPS 待转换坐标类型
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标
		converter.coord(sourceLatLng);
		// 执行转换操作
		LatLng desLatLng = converter.convert();
		return desLatLng;
	}

	/***
	 * 请求安全区域数据
	 */
	private void searchValidArea() {

		long current = System.currentTimeMillis();
		long past = current - searchValidAreaTime;
		// Skips the whole fetch if the last successful device search was within one hour
		// (3,600,000 ms); e.g. 1,800,000 ms after it, past is at most 3,600,000 and nothing is
		// requested.
		if (past <= (60 * 60 * 1000))
			return;

		// Nothing is fetched without a login id.
		if (!TextUtils.isEmpty(this.application.mUserInfo.loginId)) {
			if (!this.application.hasTerminal(this.application.mUserInfo.loginId)) {
				// The device search runs only when the application has no terminal for this login;
				// its success refreshes the throttle time and then loads fences if a terminal id
				// is set.
				mHttpManage.searchDevice(Integer.parseInt(this.application.
						getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
					@Override
					public void success(List<DeviceMsg> spacelist) {
						searchValidAreaTime = System.currentTimeMillis();

						if (!TextUtils.isEmpty(application.mUserInfo.terminal)) {
							getSafeAreaData();
						}
					}

					@Override
					public void fail(String message) {
					}
				});
			} else {
				// With a terminal already known, fences load directly without touching the
				// throttle time, so each isInSafeArea call while the list is null repeats this
				// request.
				if (!TextUtils.isEmpty(this.application.mUserInfo.terminal)) {
					getSafeAreaData();
				}
			}
		}
	}

	/***
	 * 获取安全区域
	 */
	private void getSafeAreaData() {
		// The terminal id is parsed with Integer.parseInt, so it must hold a decimal number.
		mHttpManage.searchFence(0, 10, Integer.parseInt(this.application.mUserInfo.terminal), new HttpResultListener.HttpSearchFenceListener() {
					@Override
					public void success(int[] id, int[] terminal, String[] owners) {
						// The list is replaced by an empty one at once and then filled by each
						// detail callback, so inSafeArea may see it partly filled; id, terminal
						// and owners are read at the same index.
						safearea = new ArrayList<>();
						for (int i = 0; i < id.length; i++) {
							mHttpManage.getFenceDetails(id[i], terminal[i], owners[i], new HttpResultListener.HttpgetFenceDetailsListener() {
								@Override
								public void success(FenceDetail fenceDetail) {
									// Keeps only fences whose type equals the polygon label and
									// that report themselves valid.
									if ("多边形".equals(fenceDetail.getType()) && fenceDetail.isValid()) {
										safearea.add(fenceDetail);
									}
								}

								@Override
								public void fail(String message) {
								}
							});
						}
					}

					@Override
					public void fail(String message) {
					}

					@Override
					public void emptyData() {
					}

				});

	}

	/***
	 * 获取当前定位
	 * 
	 * @return
	 */
	private LatLng getCurrentLocation() {
		// Requires a non-null mAMapLocation; inSafeArea checks this before calling.
		return new LatLng(mAMapLocation.getLatitude(), mAMapLocation.getLongitude());
	}

	/**
	 * 获取是否在安全区域
	 * 
	 * @return
	 */
	private boolean inSafeArea() {
		// A null list means the fences are not loaded, and no fix means no position; both count as outside.
		if (safearea == null || mAMapLocation == null) {
			return false;
		}
		for (FenceDetail i : safearea) {
			// A fence matches when its radius is at least the straight-line distance in metres
			// from the fix to its point; e.g. radius 200 and distance 150 gives true. The first
			// match ends the loop.
			if (i.getRadius() >= AMapUtils.calculateLineDistance(getCurrentLocation(), new LatLng(i.getPoint().getLatitude(), i.getPoint().getLongitude()))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 当前是否在安全区域
	 * 
	 * @return
	 */
	public boolean isInSafeArea() {
		boolean isInSafeAre = false;
		// Returns false at once unless the application's IsOnelyBle check is true.
		if (!this.application.IsOnelyBle()) {
			return false;
		}
		// While the list is null the answer is false and a fetch is attempted; what it loads only
		// affects later calls.
		if (this.safearea == null) {
			searchValidArea();
			isInSafeAre = false;
		} else {
			isInSafeAre = this.inSafeArea();
		}

		return isInSafeAre;

	}

	/**
	 * 切换安全区后 重新加载安全区
	 * 
	 * @param fences
	 */
	public void addSafeAreaList(List<FenceDetail> fences) {
		// Refills the existing list object in place, dropping fences that are not valid; unlike
		// the server fetch, no type filter is applied.
		if (this.safearea == null) {
			this.safearea = new ArrayList<>();
		}
		this.safearea.clear();
		for (FenceDetail i : fences) {
			if (i.isValid()) {
				this.safearea.add(i);
			}
		}
	}

	/**
	 * 移除安全区
	 * 
	 * @param fences
	 */
	public void removeSafeAreaList(FenceDetail fences) {
		// Uses List.remove(Object), so only the first element equal to the argument is removed.
		this.safearea.remove(fences);
	}
}
