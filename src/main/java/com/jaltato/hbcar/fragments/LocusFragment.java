/*
 * Builds its view from the "type" argument: type 1 hides the track area and places CarMsgFragment
 * in the message container, otherwise an AMap MapView and a time button are set up. A picked time
 * range is reformatted and sent to queryVehicleTrack for the user's btSn; each returned point is
 * converted with AmapUtils and the whole list is drawn as one polyline. Map lifecycle calls are
 * forwarded only when that branch created the MapView, and a null mAMap marks a destroyed view.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.TimeUtil;
import com.jaltato.hbcar.views.TimeSelectionFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Records page: type 1 shows the local message log (CarMsgFragment), any other type the track of
 * the bound device for a chosen time range, drawn on the map as one line.
 */
public class LocusFragment extends Fragment {
    public int mCurrenID;
    private Context mContext;
    private PhoneApplication mApplication;
    private MapView mMapView;
    private AMap mAMap;
    private TimeSelectionFragment mTimeSelectionFragment;

    public LocusFragment() {
    }

    /**
     * Stored in arguments rather than a field so the type survives when the framework recreates
     * the fragment through the empty constructor.
     */
    public LocusFragment(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and for the HTTP and map helpers, which run after the view is built.
        mContext = context;
        mApplication = (PhoneApplication) context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_locus, container, false);
        // Missing arguments count as type 0 and take the map branch.
        int type = getArguments() == null ? 0 : getArguments().getInt("type", 0);
        if (type == 1) {
            rootView.findViewById(R.id.locus_track).setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().replace(R.id.locus_msg_content, new CarMsgFragment()).commit();
        } else {
            mMapView = rootView.findViewById(R.id.locus_map);
            // MapView must receive onCreate with the saved state before getMap is called.
            mMapView.onCreate(savedInstanceState);
            mAMap = mMapView.getMap();
            rootView.findViewById(R.id.locus_time_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimeSelection();
                }
            });
        }
        return rootView;
    }

    private void showTimeSelection() {
        // A new picker is built on each click; the field lets the listener dismiss the one it
        // belongs to.
        mTimeSelectionFragment = new TimeSelectionFragment();
        mTimeSelectionFragment.setTimeSelectorListener(new TimeSelectionFragment.TimeSelectorListener() {
            @Override
            public void timeSelectorOK(String sTime, String eTime) {
                mTimeSelectionFragment.dismiss();
                // The picker gives "2024-3-9 8:5"; the track query takes "yyyy-MM-dd HH:mm:ss".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                queryTrack(format.format(TimeUtil.dateToTimeStamp(sTime)), format.format(TimeUtil.dateToTimeStamp(eTime)));
            }
        });
        mTimeSelectionFragment.show(getChildFragmentManager(), "time_selection");
    }

    private void queryTrack(String beginTime, String endTime) {
        HttpManage.getInstance(mContext).queryVehicleTrack(mApplication.mUserInfo.btSn, beginTime, endTime, 0, 8000,
                new HttpResultListener.HttpQueryVehicleTrackListener() {
                    @Override
                    public void fail(String msg) {
                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(List<GPSData> gpsList, int totalPage) {
                        // The reply can arrive after onDestroyView; mAMap is then null and the
                        // result is dropped.
                        if (mAMap == null) {
                            return;
                        }
                        // Cleared before the empty check, so an earlier track disappears even when
                        // the new range has no points.
                        mAMap.clear();
                        if (gpsList.isEmpty()) {
                            Toast.makeText(mContext, "该时间段无轨迹", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        List<LatLng> points = new ArrayList<>();
                        for (GPSData gpsData : gpsList) {
                            // GPSData latitude and longitude go into LatLng in that order and are
                            // converted one by one before drawing.
                            points.add(AmapUtils.getIntence(mContext).coordinateConverter(new LatLng(gpsData.getLat(), gpsData.getLon())));
                        }
                        mAMap.addPolyline(new PolylineOptions().addAll(points).width(12f).color(0xFF2E7CF6));
                        // Centres on the first returned point at zoom 15; the list is known to be
                        // non-empty here.
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(points.get(0), 15));
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mMapView is null for type 1, so these forwards are skipped.
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMapView != null) {
            mMapView.onDestroy();
            // Nulling both stops later track replies at the mAMap check.
            mMapView = null;
            mAMap = null;
        }
    }
}
