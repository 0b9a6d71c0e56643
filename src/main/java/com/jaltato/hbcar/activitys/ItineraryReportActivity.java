/*
 * Shows the trip list for the user's bound device. The trips come in through one searchTripTrack
 * request, and UILoader shows the loading, empty, error or success state. If the first trip has no
 * usable start address, every trip's start and end addresses are filled in first. Two
 * reverse-geocode chains do this, one per address kind, and each asks for one trip at a time; the
 * list is shown only when both chains have passed the last trip. Tapping a row copies that trip
 * into the application-wide mDetailData and opens the details screen. onResume sends the user away
 * when they are not logged in or not bound.
 */
package com.jaltato.hbcar.activitys;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.adapter.ItineraryListAdapter;
import com.jaltato.hbcar.bean.ItineraryData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.SizeUtils;
import com.jaltato.hbcar.utils.TimeUtil;
import com.jaltato.hbcar.views.UILoader;

import java.util.ArrayList;
import java.util.List;

public class ItineraryReportActivity extends BaseActivity {

    private UILoader mUILoader;
    private RecyclerView mItineraryList;

    private FrameLayout mContentContainer;
    private HttpManage mHttpManage;
    /**
     * skip and limit are passed unchanged to searchTripTrack and nothing in this class changes
     * them, so each creation of the screen makes one request with skip 0 and limit 1000.
     */
    private int skip = 0;
    private int limit = 1000;
    /**
     * One list is shared by the adapter, both geocode chains and the click handler, and the
     * adapter gets this same list through setData. The position given to onClick therefore indexes
     * straight into it.
     */
    private List<ItineraryData> dataList = new ArrayList<>();
    /**
     * Assigned only in createSuccessView, so it holds whichever adapter the most recently built
     * success view created.
     */
    private ItineraryListAdapter mAdapter;
    private float totalDistance = 0;//行程总里程
    private long totalHour = 0;//行程总时长
    /**
     * Each index is the trip that its reverse-geocode chain is currently waiting on, end or start.
     * A chain is finished once its index reaches dataList.size().
     */
    private int gaosdeIndexEnd = 0;
    private int gaosdeIndexStar = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itinerary_report);
        ImmersionBar.with(this)
                .init();
        mHttpManage = HttpManage.getInstance(ItineraryReportActivity.this);
        initView();
        initEvent();
    }

    private void initEvent() {

        mUILoader.updateUIStatus(UILoader.UIStatus.LOADING, ItineraryReportActivity.this);

        // The request is keyed by the bound device's btSn taken from the shared user info.
        mHttpManage.searchTripTrack(mApplication.mUserInfo.btSn, skip, limit, new HttpResultListener.HttpSearchTripTrackListener() {
            @Override
            public void success(List<ItineraryData> list) {
                // New trips are appended, not swapped in, so dataList keeps everything received
                // since the activity was created.
                dataList.addAll(list);
                if (mAdapter != null) {
                    // Both chains restart at trip 0, because the display check in the listeners
                    // compares these indices against dataList.size().
                    gaosdeIndexEnd = 0;
                    gaosdeIndexStar = 0;

                    String startAddress = dataList.get(0).getStartAddress();
                    // Only the first trip's start address decides the path. If it has more than
                    // six characters, the whole list is treated as resolved and shown at once. A
                    // null, empty or six-character address instead starts both chains together on
                    // trip 0.
                    if (!TextUtils.isEmpty(startAddress) && startAddress.length() > 6) {
                        mAdapter.setData(dataList);
                        mUILoader.updateUIStatus(UILoader.UIStatus.SUCCESS, ItineraryReportActivity.this);
                    } else {
                        //设置起始地址
                        mApplication.qureyLocationNameAsyn(ItineraryReportActivity.this, dataList.get(0).getStartLat(), dataList.get(0).getStartLon(),
                                geocodeSearchListener_star);
                        //设置结束地址
                        mApplication.qureyLocationNameAsyn(ItineraryReportActivity.this, dataList.get(0).getEndLat(), dataList.get(0).getEndLon(),
                                geocodeSearchListener_end);
                    }
                }

                // This runs right after the geocode requests are queued, so it does not wait for
                // any address. It also runs when mAdapter is null. It adds, for every trip, the
                // end timestamp minus the start timestamp, in whatever unit date2TimeStamp
                // returns.
                for (ItineraryData itineraryData : dataList) {
                    totalHour += TimeUtil.date2TimeStamp(itineraryData.getEndTime()) - TimeUtil.date2TimeStamp(itineraryData.getStartTime());
                }
            }

            @Override
            public void emptyData() {
                // An empty reply moves the loader straight to EMPTY_DATA, and dataList stays
                // untouched.
                mUILoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, ItineraryReportActivity.this);
            }

            @Override
            public void fail(String e) {
                if (mUILoader != null)
                    mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, ItineraryReportActivity.this);
            }
        });
        // This needs mAdapter to be non-null here, which means createSuccessView has already run.
        // The listener reads dataList only when a row is tapped.
        mAdapter.setOnItemClickListener(new ItineraryListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                ItineraryData itineraryData = dataList.get(position);
                // The tapped trip is copied into the application-wide mDetailData. The Intent
                // below carries no extras, so mDetailData is the only place this handler leaves
                // the trip.
                mApplication.mDetailData.startLat = itineraryData.getStartLat();
                mApplication.mDetailData.startLon = itineraryData.getStartLon();
                mApplication.mDetailData.endtLat = itineraryData.getEndLat();
                mApplication.mDetailData.endtLon = itineraryData.getEndLon();
                mApplication.mDetailData.speed = itineraryData.getSpeed();
                // Each T in the time strings becomes a space, and the startTime parsed a few lines
                // below is read in that spaced form.
                mApplication.mDetailData.startTime = itineraryData.getStartTime().replace("T", " ");
                mApplication.mDetailData.endTime = itineraryData.getEndTime().replace("T", " ");
                mApplication.mDetailData.startAddress = itineraryData.getStartAddress();
                // The end address is read with getEndtAddress, which pairs with the setEndtAddress
                // call in the end chain.
                mApplication.mDetailData.endAddress = itineraryData.getEndtAddress();

                long totalSconds = System.currentTimeMillis() - TimeUtil.date2TimeStamp(mApplication.mDetailData.startTime);
                long curSeconds = totalSconds / 1000;
                Intent itineraryDetail = new Intent(ItineraryReportActivity.this, ItineraryDetailsActivity.class);
                startActivity(itineraryDetail);
            }
        });
    }

    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener_end = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            // An address is written only when rCode is 1000 and the result carries a formatted
            // address. Any other outcome leaves that trip's end address as it was but still
            // advances the chain, so one failed lookup does not stall the list.
            if (rCode == 1000) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                    // A space is appended and then substring(3) drops the first three characters.
                    // For example, a formatted address ABCDEF is stored as DEF followed by that
                    // space.
                    String address = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                            + " ";

                    // This guard keeps the write inside dataList.
                    if (gaosdeIndexEnd < dataList.size()) {
                        dataList.get(gaosdeIndexEnd).setEndtAddress(address.substring(3));
                    }

                }
            }

            // The index moves on after every callback, whether the lookup succeeded or not, and
            // that is what lets the chain end.
            gaosdeIndexEnd++;
            // The next request is made while the index is below size, so every trip is
            // geocoded. With a single trip, no follow-up request is made at all.
            if (gaosdeIndexEnd < dataList.size()) {
                mApplication.qureyLocationNameAsyn(ItineraryReportActivity.this, dataList.get(gaosdeIndexEnd).getEndLat(), dataList.get(gaosdeIndexEnd).getEndLon(),
                        geocodeSearchListener_end);
            }

            // The list is shown only once both chains reach size, and whichever listener
            // finishes last triggers the display. Each chain is started on the first item
            // regardless of list size, so even a one-item list gets one callback and reaches this
            // point.
            if (gaosdeIndexEnd >= dataList.size() && gaosdeIndexStar >= dataList.size()) {
                mAdapter.setData(dataList);
                mUILoader.updateUIStatus(UILoader.UIStatus.SUCCESS, ItineraryReportActivity.this);
            }

        }

        // Left empty, because only reverse-geocode results are handled.
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };

    /**
     * Same as the end chain but for start coordinates: the same success test and three-character
     * trim, written through setStartAddress and advancing gaosdeIndexStar. Either chain can be the
     * last to finish and show the list.
     */
    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener_star = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

            if (rCode == 1000) {
                if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                        && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

                    String address = regeocodeResult.getRegeocodeAddress().getFormatAddress()
                            + " ";
                    if (gaosdeIndexStar < dataList.size()) {
                        dataList.get(gaosdeIndexStar).setStartAddress(address.substring(3));
                    }
                }
            }

            gaosdeIndexStar++;
            if (gaosdeIndexStar < dataList.size()) {
                mApplication.qureyLocationNameAsyn(ItineraryReportActivity.this, dataList.get(gaosdeIndexStar).getStartLat(), dataList.get(gaosdeIndexStar).getStartLon(),
                        geocodeSearchListener_star);
            }

            if (gaosdeIndexEnd >= dataList.size() && gaosdeIndexStar >= dataList.size()) {
                mAdapter.setData(dataList);
                mUILoader.updateUIStatus(UILoader.UIStatus.SUCCESS, ItineraryReportActivity.this);
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

        }
    };

    /**
     * Gives the straight-line distance in meters between the two points, as computed by
     * AMapUtils.calculateLineDistance.
     */
    private float getStart2EndDistance(LatLng startLat, LatLng endLat) {
        return AMapUtils.calculateLineDistance(startLat, endLat);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These checks run on every resume, not only at creation. A logout or unbinding done on
        // another screen therefore sends the user to login or device binding when they come back.
        if (!mApplication.userIsLogin()) {
            Toast.makeText(ItineraryReportActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
            Intent loginIntent = new Intent(this, GuideLoginActivity.class);
            startActivity(loginIntent);
            finish();
        }
        if (!mApplication.mUserInfo.isBind) {
            Toast.makeText(ItineraryReportActivity.this, "请先绑定设备", Toast.LENGTH_SHORT).show();
            Intent equiIntent = new Intent(this, BindingDeviceActivity.class);
            startActivity(equiIntent);
            finish();
        }
    }

    private void initView() {

        TextView mTitleBar = findViewById(R.id.title_white_bar);
        mTitleBar.setText("行程报告");

        TextView mHistoryLocus = findViewById(R.id.title_re_btn);
        mHistoryLocus.setText("历史轨迹");
        mHistoryLocus.setVisibility(View.VISIBLE);
        mHistoryLocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItineraryReportActivity.this, LocusActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mContentContainer = findViewById(R.id.itinerary_content_container);

        // Only the success view is supplied here, and the other statuses set through
        // updateUIStatus are left to UILoader.
        mUILoader = new UILoader(ItineraryReportActivity.this) {
            @Override
            protected View getSuccessView(ViewGroup container) {
                return createSuccessView(container);
            }
        };
        // The container is cleared first so that it holds the loader alone.
        mContentContainer.removeAllViews();
        mContentContainer.addView(mUILoader);
    }

    private View createSuccessView(ViewGroup container) {
        // The view is inflated without attaching, and the returned view is handed back to the
        // loader.
        View view = LayoutInflater.from(this).inflate(R.layout.itinerary_list_layout, container, false);

        mItineraryList = view.findViewById(R.id.itinerary_list);
        mItineraryList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Each row gets 5dp above and below and 8dp on both sides. Two adjacent rows
                // therefore end up 10dp apart, with dip2px converting through the view's context.
                outRect.top = SizeUtils.dip2px(view.getContext(), 5);
                outRect.bottom = SizeUtils.dip2px(view.getContext(), 5);
                outRect.left = SizeUtils.dip2px(view.getContext(), 8);
                outRect.right = SizeUtils.dip2px(view.getContext(), 8);
            }
        });
        mItineraryList.setLayoutManager(new LinearLayoutManager(ItineraryReportActivity.this));
        // A new adapter replaces mAdapter each time this runs. The setData calls and the click
        // listener in initEvent go to whichever adapter the field holds at that moment.
        mAdapter = new ItineraryListAdapter();
        mItineraryList.setAdapter(mAdapter);
        return view;
    }


}
