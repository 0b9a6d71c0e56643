/*
 * Shows one past trip on an AMap map. It fetches the vehicle's GPS track for the trip's start and
 * end time, splits the points into drawable segments, draws them, frames them in the camera and
 * lets a car icon replay the route. onCreate sets up the map and the moving marker, then requests
 * the track. A failed request opens a dialog whose refresh button posts a message to the
 * main-thread handler, which requests the track again. The play button cycles a three-state field
 * between paused, moving and finished, and the move listener switches it to finished when the
 * replay ends.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.views.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class ItineraryDetailsActivity extends BaseActivity {

	private MapView mAMapView;
	private AMap mAMap;
	/**
	 * Replays the points in data_mark. Its points are set once handleSuccessData has kept more
	 * than one point, and set again when replaying after a finish.
	 */
	private SmoothMoveMarker moveMarker;
	private Context mContext;
	private static final int MOVE_STATUS = 1;
	private static final int PAUSE_STATUS = 2;
	private static final int FINISH_STATUS = 3;
	/**
	 * Starts paused, so the first press of the play button begins the replay.
	 */
	private int mMarkerStatus = PAUSE_STATUS;
	private Button mTrackPlay;
	private Polyline mPolyline;
	private CustomDialog mDialogNetCustom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_itinerary_details);
		ImmersionBar.with(this).init();
		mAMapView = findViewById(R.id.itinerary_map);
		// MapView.onCreate must be called before init reads its map, and init must run before
		// initMoveMarker and initNavi, because both of those use mAMap.
		mAMapView.onCreate(savedInstanceState);
		initView();
		init();
		initMoveMarker();
		initNavi();
		// The request is asynchronous, so the camera move below runs first. It centres on the
		// trip's start coordinates at the zoom set in init until handleSuccessData reframes the
		// view.
		getTrackCount();
		LatLng mLatLog=new LatLng(mApplication.mDetailData.startLat, mApplication.mDetailData.startLon);
		mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mLatLog));
	}

	private void initNavi(){
    
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.setMyLocationEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.getUiSettings().setScaleControlsEnabled(false);
    }
	private CustomDialog.OnDialogActionClickListener mDialogOnActionItemClick = new CustomDialog.OnDialogActionClickListener() {
        @Override
        public void onConfirmClick() {
        	// Removing any pending refresh first means repeated taps within 100 ms produce one new
        	// request, not several.
        	mHandler.removeMessages(MSG_HANDLER_UPDATE_NET);
    		mHandler.sendEmptyMessageDelayed(MSG_HANDLER_UPDATE_NET, 100);
        }
        @Override
        public void onCancelClick() {
        	
        }
        @Override
        public void onTextTitleClick() {
        	
        }
    };
	private void showCostomDialog(String showmsg){
		// The dialog and its listener are created once. Later failures reuse it and only show it
		// if it is not already on screen.
		if (mDialogNetCustom==null) {
			mDialogNetCustom=new CustomDialog(this);
			mDialogNetCustom.setOnDialogActionClickListener(mDialogOnActionItemClick);
		}
		mDialogNetCustom.setDialogTitle("提示");
		mDialogNetCustom.setDialogContent("连接服务器失败，请稍后再试");
		mDialogNetCustom.setDialogconfirmbtn("刷新");
		mDialogNetCustom.setDialogcancel("取消");
		try {
			if (!mDialogNetCustom.isShowing()) {
				mDialogNetCustom.show();
			}
		} catch (Exception e) {
			LogUtils.e("dialog", "---bt dialog erorr---"+e.getMessage());
		}
	}

	private void init() {
		if (mAMap == null) {
			mAMap = mAMapView.getMap();
		}
		// Zoom level 12 is only the starting view; a successful track load replaces it with a fit
		// to the track's bounds.
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(12));
	}

	//添加轨迹
	private void addPolylineInPlayGround(List<LatLng> mark,int marktype) {
		// A marktype of 1 draws the segment with the gray texture, used for jumps over 500 m; any
		// other value uses the normal texture. Each call adds a new polyline, and mPolyline keeps
		// only the latest one.
		mPolyline = mAMap.addPolyline(new PolylineOptions().setCustomTexture(BitmapDescriptorFactory.fromResource(marktype==1?R.mipmap.ic_custtexture_gary:R.mipmap.ic_custtexture_big)).addAll(mark).geodesic(true).useGradient(true).width(64f));
	}
	private void initView(){
		ImageView mback= (ImageView) findViewById(R.id.close);
		mback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.title_white_bar)).setText("行程详情");
		mTrackPlay= (Button) findViewById(R.id.play);
		mTrackPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A paused marker resumes from where it stopped. A finished marker is reset to the
				// first point and reloaded with data_mark before moving, so its replay begins at
				// the trip start.
				if (mMarkerStatus ==MOVE_STATUS) {
					moveMarker.stopMove();
					mMarkerStatus = PAUSE_STATUS;
					mTrackPlay.setText("开始");
				}else if (mMarkerStatus == PAUSE_STATUS) {
					moveMarker.startSmoothMove();
					mMarkerStatus = MOVE_STATUS;
					mTrackPlay.setText("暂停");
				}else if (mMarkerStatus == FINISH_STATUS) {
					moveMarker.setPosition(data_mark.get(0));
					moveMarker.setPoints(data_mark);
					moveMarker.startSmoothMove();
					mMarkerStatus = MOVE_STATUS;
					mTrackPlay.setText("暂停");
				}
			}
		});
	}
	private void initMoveMarker() {
        //初始化速滑动的Marker，要传入一个地图对象
        moveMarker = new SmoothMoveMarker(mAMap);
        //设置滑动的图标
        moveMarker.setDescriptor(BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon_car));
        // 设置滑动的总时间
        moveMarker.setTotalDuration(40);
        // 设置滑动监听
        moveMarker.setMoveListener(new SmoothMoveMarker.MoveListener() {
            @Override
            public void move(final double v) {
            	// A listener value of 0 is treated as the end of the route. The button then reads
            	// play, and the next press restarts from the beginning.
            	if (v==0) {
            		mMarkerStatus=FINISH_STATUS;
            		mTrackPlay.setText("播放");
				}
            }
        });
    }
	
	@Override
	public void onResume() {
		super.onResume();
		mAMapView.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mAMapView.onPause();
		// Pausing also finishes the activity, so anything that pauses this screen closes it.
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mAMapView.onDestroy();
	}
	private static final int MSG_HANDLER_UPDATE_UI = 3;
	private static final int MSG_HANDLER_UPDATE_NET = 4;
	private void getTrackCount() {
        // Failure shows the returned message as a toast and opens the retry dialog. Success hands
        // the fix list to handleSuccessData.
        HttpManage.getInstance(mContext).queryVehicleTrack(
                mApplication.mUserInfo.btSn,
                mApplication.mDetailData.startTime,
                mApplication.mDetailData.endTime,
                0, 8000,
                new HttpResultListener.HttpQueryVehicleTrackListener() {
                    @Override
                    public void fail(String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                        showCostomDialog(msg);
                    }

                    @Override
                    public void success(List<GPSData> gpsList, int fuel) {
                    	// A successful load resets the retry counter.
                    	update_net_number=0;
                    	handlerSuccessData(gpsList, fuel);
                    }
                });
    }
	private float getStart2EndDistance(LatLng q1, LatLng q2) {
		// Returns the straight-line distance in metres between the two points, which
		// handleSuccessData compares with its 500 m threshold.
		return  AMapUtils.calculateLineDistance(q1, q2);
	}
	/**
	 * Counts consecutive zero-speed fixes and is reset only when a moving fix is seen.
	 */
	public int speechIs_zero_numner=0;
	private List<LatLng> data_mark=new ArrayList<>();
	/**
	 * Turns raw GPS fixes into segments in data_list and a flat route in data_mark. Each fix is
	 * compared with the one before it, after both are converted to map coordinates. A gap of up to
	 * 500 m continues the current type 0 segment, while a larger gap becomes its own type 1
	 * segment. For example, moving fixes A, B, C, D with B to C 800 m apart give [A,B] type 0,
	 * [B,C] type 1 and [C,D] type 0.
	 */
	private void handlerSuccessData(List<GPSData> gps_list,int fuel){
		
		// gps_distance stays 0 for the first fix, so that fix always takes the near branch, where
		// the still-null gpsdata_end is not read.
		float gps_distance = 0;
		data_mark.clear();
		data_list.clear();
		GPSData gpsdata_end = null;//终点
		for (int i = 0; i < gps_list.size (); i++){
			GPSData gpsData = gps_list.get(i);
			if (i >= 1){
				gpsdata_end = gps_list.get(i - 1);//终点
				LatLng mLocation= AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsData.getLat(), gpsData.getLon()));
				LatLng mEnd= AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsdata_end.getLat(), gpsdata_end.getLon()));
				gps_distance=getStart2EndDistance(mLocation, mEnd);
			}
			LogUtils.i("xhd","------gps_distance-----,"+gps_distance);
			if (gps_distance<=500){
				DateList_GPSInfo_MY mData_list_gps;
				// After a jump segment, the next segment is seeded with the previous fix, so it
				// starts where the jump ended.
				if (data_list.size()>=1&&data_list.get(data_list.size() - 1).list_type==1) {
					mData_list_gps=new DateList_GPSInfo_MY(0,new ArrayList<LatLng>());
					mData_list_gps.data_list.add(AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsdata_end.getLat(), gpsdata_end.getLon())));
					data_list.add(mData_list_gps);
				}
				if (data_list.size()< 1){
					// 创建一个地理相连数组，
					mData_list_gps=new DateList_GPSInfo_MY(0,new ArrayList<LatLng>());
					data_list.add(mData_list_gps);
				}
				// Moving fixes are always kept. Of a run of stopped fixes only the third is kept,
				// so a parked car leaves one point rather than many. Jump fixes do not change the
				// count.
				if (gpsData.getSpeed()>0) {//地理线
					LatLng mLatLng=AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsData.getLat(), gpsData.getLon()));
					speechIs_zero_numner=0;
					data_list.get(data_list.size() - 1).data_list.add(mLatLng);
					data_mark.add(mLatLng);//记录总的车辆行驶的经纬度
				}else {
					speechIs_zero_numner=speechIs_zero_numner+1;
					if (speechIs_zero_numner==3) {//地理线
						LatLng mLatLng=AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsData.getLat(), gpsData.getLon()));
						data_list.get(data_list.size() - 1).data_list.add(mLatLng);
						data_mark.add(mLatLng);//记录总的车辆行驶的经纬度
					}
					
				}
			}else{//非地理线
				// A jump segment always holds exactly two points, the previous fix and this one,
				// and only this fix is appended to data_mark.
				DateList_GPSInfo_MY mData_list_gps=new DateList_GPSInfo_MY(1,new ArrayList<LatLng>());
				LatLng mLocation= AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsData.getLat(), gpsData.getLon()));
				mData_list_gps.data_list.add((AmapUtils.getIntence(this).coordinateConverter(new LatLng(gpsdata_end.getLat(), gpsdata_end.getLon()))));

				mData_list_gps.data_list.add(mLocation);
				data_list.add(mData_list_gps);
				data_mark.add(mLocation);//记录非地理线的经纬度
			}
		}
		if (mPolyline != null) {
			mPolyline.remove();
		}
		for (DateList_GPSInfo_MY mData_list_localData:data_list) {
			if (mData_list_localData.data_list!=null) {
				if (mData_list_localData.list_type==1) {
					addPolylineInPlayGround(mData_list_localData.data_list,1);
				}else {
					addPolylineInPlayGround(mData_list_localData.data_list,0);
				}
			}
		}
				
		// 设置所有maker显示在当前可视区域地图中
        if (data_mark.isEmpty()) {
        	// If nothing was kept, for example when every fix is stopped and no run reaches three,
        	// the camera and markers are left unchanged and no empty bounds are built.
        	return;
        }
        LatLngBounds.Builder mbuilder=LatLngBounds.builder();
        for (int baIndex = 0; baIndex < data_mark.size(); baIndex++) {
        	mbuilder.include(data_mark.get(baIndex));
		}
        LatLngBounds mBounds=mbuilder.build();
        // Fits every kept point into view with 100 pixels of padding.
        mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(mBounds, 100));
        // The start and end markers and the replay points need at least two kept points. With only
        // one, only the camera moves.
        if (data_mark.size()>1) {
	        mAMap.addMarker(new MarkerOptions().position(data_mark.get(data_mark.size()- 1)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_end))));
	        mAMap.addMarker(new MarkerOptions().position(data_mark.get(0)).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_origin))));
	        moveMarker.setPoints(data_mark);
		}
	}
	
	/**
	 * One drawable run of points: list_type 0 is a continuous stretch, and 1 is a two-point jump
	 * over 500 m.
	 */
	public class DateList_GPSInfo_MY{
		public int list_type=0;
		public ArrayList<LatLng> data_list=null;
		public DateList_GPSInfo_MY(int type,ArrayList<LatLng> mDateList_GPSInfo_MY) {
			list_type=type;
			data_list =mDateList_GPSInfo_MY;
		}
	}
	private int update_net_number=0;
	/**
	 * Rebuilt from scratch on each successful load, together with data_mark.
	 */
	private ArrayList<DateList_GPSInfo_MY> data_list=new ArrayList<>();
	/**
	 * Places the origin icon at the given point. The longitude comes first in the parameters.
	 */
	private void showMark(Double lon,Double lat){
		LatLng mMarkerLatLng = new LatLng(lat, lon);
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(mMarkerLatLng);
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
		        .decodeResource(getResources(),
		                R.mipmap.ic_origin)));
		mAMap.addMarker(markerOption);
	}
	
	/**
	 * Runs on the main looper. MSG_HANDLER_UPDATE_NET repeats the track request, and
	 * MSG_HANDLER_UPDATE_UI draws all of data_mark as one polyline with the normal texture.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
        	if (msg.what==MSG_HANDLER_UPDATE_NET) {
				getTrackCount();
			}else if (msg.what==MSG_HANDLER_UPDATE_UI) {
				addPolylineInPlayGround(data_mark,0);
			}
			
		}
    };
    
}
