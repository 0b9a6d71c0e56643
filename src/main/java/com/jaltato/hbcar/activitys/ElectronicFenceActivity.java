/*
 * Shows the circular electronic fences of the user's bound device as a list, and lets the user
 * add, edit, delete and enable or disable them. onCreate builds the views and then makes sure a
 * terminal id is known, binding the device first if needed. getAllRegionData then fetches one page
 * of fence ids, and the fences are loaded one at a time: each detail reply goes to success, which
 * starts a reverse-geocode, and onRegeocodeSearched stores the address and requests the next
 * fence. The shared index currentFenceId, the counter dataSize and currentFenceDetail carry this
 * chain. When every fence is done, getFenceList hands the circular ones to the adapter.
 */
package com.jaltato.hbcar.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.adapter.FenceListAdapter;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.Fence;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.SizeUtils;
import com.jaltato.hbcar.views.UILoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the detail listener and the geocode listener, so the sequential loading
 * chain calls back into its own success and onRegeocodeSearched methods.
 */
public class ElectronicFenceActivity extends BaseActivity implements
        HttpResultListener.HttpgetFenceDetailsListener, GeocodeSearch.OnGeocodeSearchListener {
    private final static String TAG = ElectronicFenceActivity.class.getSimpleName();
    /**
     * Passed to startActivityForResult; a reload happens only when AddFenceActivity returns
     * resultCode 3 for this code, or 4 for MODIFY_FENCE_RESULT_REQUEST_CODE.
     */
    public final int ADD_FENCE_RESULT_REQUEST_CODE = 0x01;

    public final int MODIFY_FENCE_RESULT_REQUEST_CODE = 0x02;
    private HttpManage mHttpManage;
    /**
     * fenceId, mDeleteId and mCreateTime are parallel arrays from searchFence: the same index in
     * all three describes one fence.
     */
    private int[] fenceId;
    private RecyclerView mFenceList = null;
    private FenceListAdapter mAdapter;
    /**
     * page is never changed in this class, so only the first page of up to pageSize fences is
     * requested.
     */
    private int page=0;
    private int pageSize = 10;
    private int[] mDeleteId;
    private String[] mCreateTime;
    private FrameLayout mContentContainer;
    /**
     * Holds every loaded fence with its resolved address; listData holds only the circular ones,
     * and its positions match the adapter's rows.
     */
    private ArrayList<FenceDetail> allRegionList = new ArrayList<>();
    //获取详细信息
    private GeocodeSearch mGeocoderSearch;
    /**
     * Holds the fence whose detail has arrived while its reverse-geocode is still pending; it is
     * set in success and cleared once the address is stored.
     */
    private FenceDetail currentFenceDetail;
    /**
     * Index of the next fence to request; it is advanced in success before the geocode runs, so
     * onRegeocodeSearched already sees the next index.
     */
    private int currentFenceId = 0;
    /**
     * Number of fences that have finished geocoding; the chain ends when it reaches
     * fenceId.length.
     */
    private int dataSize = 0;
    private Button mCreateFenceBtn;
    private UILoader mUiLoader;

    private List<FenceDetail> listData = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_fence);
        ImmersionBar.with(this).init();
        mHttpManage = HttpManage.getInstance(this);
        // Any exception from creating the geocoder is swallowed, which leaves mGeocoderSearch
        // null.
        try {
            mGeocoderSearch = new GeocodeSearch(this);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {

        }
        // initView must run first because initEvent uses mCreateFenceBtn and mUiLoader, which
        // initView creates.
        initView();
        initEvent();
    }

    /**
     * Wires the create button and then picks how to get a terminal id before loading fences.
     */
    private void initEvent() {
        mCreateFenceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElectronicFenceActivity.this, AddFenceActivity.class);
                intent.putExtra("action", "addFence");
                startActivityForResult(intent, ADD_FENCE_RESULT_REQUEST_CODE);
            }
        });

        mUiLoader.updateUIStatus(UILoader.UIStatus.LOADING, ElectronicFenceActivity.this);
        LogUtils.i("xhd", "terminal = " + mApplication.mUserInfo.terminal);

        // A known terminal means the fence list can be loaded straight away.
        if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
            getAllRegionData();
            return;
        }

        if (!TextUtils.isEmpty(mApplication.mUserInfo.loginId)) {
            // After a successful search, fences load only if terminal has become non-empty;
            // otherwise the loader stays in LOADING.
            mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                @Override
                public void success(List<DeviceMsg> data) {
                    if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                        getAllRegionData();
                    }
                }

                @Override
                public void fail(String result) {
                    // If the device search fails, the device is bound by btSn and then searched
                    // again; a failure at either step shows the network error view.
                    mHttpManage.bindingDevice(Integer.parseInt(mApplication.getUserId_2()), mApplication.mUserInfo.btSn, "", new HttpResultListener.HttpBindingDeviceListener() {
                        @Override
                        public void success() {
                            mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                                @Override
                                public void success(List<DeviceMsg> data) {
                                    if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                                        getAllRegionData();
                                    }
                                }

                                @Override
                                public void fail(String result) {
                                    mUiLoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, ElectronicFenceActivity.this);

                                }
                            });
                        }

                        @Override
                        public void fail(String result) {
                            mUiLoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, ElectronicFenceActivity.this);
                        }
                    });
                }
            });
        } else {
            // With neither a terminal nor a loginId there is nothing to query, so the empty view
            // is shown.
            mUiLoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, ElectronicFenceActivity.this);
        }
    }

    /**
     * Appends, rather than replaces, the fences of type "圆形" to listData, so callers must clear
     * listData before a reload. For example, 3 loaded fences of which 2 are circular give 2 rows
     * and the SUCCESS state; 0 circular ones give EMPTY_DATA.
     */
    private void getFenceList() {
        for (FenceDetail fenceDetail : allRegionList) {
            if ("圆形".equals(fenceDetail.getType())) {
                listData.add(fenceDetail);
            }
        }
        //设置更新UI
        if (listData.size() == 0) {
            if (mUiLoader != null) {
                mUiLoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, ElectronicFenceActivity.this);
            }
        } else {
            if (mAdapter != null) {
                mAdapter.setData(listData);
            }
            if (mUiLoader != null) {
                mUiLoader.updateUIStatus(UILoader.UIStatus.SUCCESS, ElectronicFenceActivity.this);
            }
        }

    }

    /**
     * Starts the loading chain: searchFence returns the id arrays, and only the fence at
     * currentFenceId (0 after a reset) is requested here.
     */
    private void getAllRegionData() {
        mHttpManage.searchFence(page, pageSize, Integer.parseInt(mApplication.mUserInfo.terminal), new HttpResultListener.HttpSearchFenceListener() {
            @Override
            public void success(int[] fenceId, int[] deleteId, String[] createTime) {
                mDeleteId = deleteId;
                mCreateTime = createTime;
                ElectronicFenceActivity.this.fenceId = fenceId;
                // The remaining fences are requested one by one from onRegeocodeSearched, so there
                // is only ever one detail request in flight.
                mHttpManage.getFenceDetails(fenceId[currentFenceId], deleteId[currentFenceId], createTime[currentFenceId], ElectronicFenceActivity.this);

            }

            @Override
            public void fail(String result) {
                if (mUiLoader != null) {
                    mUiLoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, ElectronicFenceActivity.this);
                }
            }

            @Override
            public void emptyData() {
                if (mUiLoader != null) {
                    mUiLoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, ElectronicFenceActivity.this);
                }
            }
        });
    }

    /**
     * Reloads after AddFenceActivity returns, using resultCode 3 after an add and 4 after an edit;
     * any other code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_FENCE_RESULT_REQUEST_CODE) {
            if (resultCode == 3) {
                // All chain state is reset so the reload starts at index 0 and getFenceList does
                // not append fences that are already listed.
                allRegionList.clear();
                listData.clear();
                dataSize = 0;
                currentFenceId = 0;
                mDeleteId = null;
                fenceId = null;
                mCreateTime = null;
                mUiLoader.updateUIStatus(UILoader.UIStatus.LOADING, ElectronicFenceActivity.this);
                if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                    getAllRegionData();
                }
            } else {
                LogUtils.i("HttpLink", "ADD_FENCE RESULT_NO_OK");
            }
        }
        if (requestCode == MODIFY_FENCE_RESULT_REQUEST_CODE) {
            if (resultCode == 4) {
                allRegionList.clear();
                listData.clear();
                dataSize = 0;
                currentFenceId = 0;
                mDeleteId = null;
                fenceId = null;
                mCreateTime = null;
                mUiLoader.updateUIStatus(UILoader.UIStatus.LOADING, ElectronicFenceActivity.this);
                if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                    getAllRegionData();
                }
            } else {
                LogUtils.i("HttpLink", "MODIFY_FENCE RESULT_NO_OK");
            }
        }
    }

    /**
     * Sends the user to login or to device binding and closes this screen when either precondition
     * is not met.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!mApplication.userIsLogin()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, GuideLoginActivity.class));
            finish();
        }
        if (!mApplication.mUserInfo.isBind) {
            Toast.makeText(this, "请先绑定设备", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, BindingDeviceActivity.class));
            finish();
        }
    }

    /**
     * Builds the title bar and close button, then puts a UILoader into the content container.
     */
    private void initView() {
        ImageView mClose = findViewById(R.id.close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView mTitleWhiteBar = findViewById(R.id.title_white_bar);
        mTitleWhiteBar.setText("电子围栏");

        mCreateFenceBtn = findViewById(R.id.create_fence_btn);

        mContentContainer = (FrameLayout) findViewById(R.id.content_container);

        // The success view is built by UILoader through createSuccessView, so mFenceList and
        // mAdapter exist only after that call; this is why other code checks mAdapter for null.
        mUiLoader = new UILoader(this) {
            @Override
            protected View getSuccessView(ViewGroup container) {
                return createSuccessView(container);
            }
        };
        mContentContainer.removeAllViews();
        mContentContainer.addView(mUiLoader);
    }

    /**
     * Inflates the list and attaches its spacing, item click, long-click delete and validity
     * toggle handlers.
     */
    private View createSuccessView(ViewGroup container) {
        View view = LayoutInflater.from(this).inflate(R.layout.fence_list_layout, container, false);
        mFenceList = (RecyclerView) view.findViewById(R.id.fence_list);
        mFenceList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                //为第一个Item添加上间隔
                if (view == parent.getChildAt(0)) {
                    outRect.top = SizeUtils.dip2px(view.getContext(), 10);
                    outRect.bottom = SizeUtils.dip2px(view.getContext(), 5);
                    outRect.left = SizeUtils.dip2px(view.getContext(), 5);
                    outRect.right = SizeUtils.dip2px(view.getContext(), 5);
                } else {
                    outRect.top = SizeUtils.dip2px(view.getContext(), 5);
                    outRect.bottom = SizeUtils.dip2px(view.getContext(), 5);
                    outRect.left = SizeUtils.dip2px(view.getContext(), 5);
                    outRect.right = SizeUtils.dip2px(view.getContext(), 5);
                }
            }
        });
        mFenceList.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FenceListAdapter();
        // Opens the editor in "modify" mode with every field of the tapped fence as an extra; the
        // result comes back under MODIFY_FENCE_RESULT_REQUEST_CODE.
        mAdapter.setOnItemClickListener(new FenceListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                Intent intent = new Intent(ElectronicFenceActivity.this, AddFenceActivity.class);
                FenceDetail fenceData = listData.get(position);
                intent.putExtra("action", "modify");
                intent.putExtra("id", fenceData.getId());
                intent.putExtra("lat", fenceData.getPoint().getLatitude());
                intent.putExtra("lng", fenceData.getPoint().getLongitude());
                intent.putExtra("fenceName", fenceData.getFenceName());
                intent.putExtra("alarmTyp", fenceData.getAlarmType());
                intent.putExtra("radius", fenceData.getRadius());
                intent.putExtra("address", fenceData.getAddress());
                intent.putExtra("isValid", fenceData.isValid());
                startActivityForResult(intent, MODIFY_FENCE_RESULT_REQUEST_CODE);
            }
        });

        // A long press asks for confirmation before deleting the fence at that row on the server.
        mAdapter.setOnItemLongClickListener(new FenceListAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(final int index) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ElectronicFenceActivity.this);
                builder.setTitle("删除提示");
                builder.setMessage("确定要删除该围栏吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is the one captured when the dialog opened, so it must still
                        // point at the same row when the user confirms.
                        FenceDetail fenceDetail = listData.get(index);
                        mHttpManage.deleteFence(fenceDetail.getDeleteId(), new HttpResultListener.HttpDeleteFenceListener() {
                            @Override
                            public void success() {
                                Toast.makeText(ElectronicFenceActivity.this, "删除围栏成功", Toast.LENGTH_SHORT).show();
                                if (mAdapter != null) {
                                    // listData is updated first and the adapter is then given the
                                    // new list and the removed index; when the last row goes, the
                                    // empty view is shown.
                                    listData.remove(index);
                                    mAdapter.removeData(listData, index);
                                    if (listData.size() == 0) {
                                        mUiLoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, ElectronicFenceActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void fail(String result) {
                                Toast.makeText(ElectronicFenceActivity.this, "删除围栏失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        mFenceList.setAdapter(mAdapter);
        // Toggling validity reloads the fence's details and sends the whole fence back through
        // addFence with the new valid flag and the same id; a successful reply changes nothing on
        // screen.
        mAdapter.setOnFenceValidListener(new FenceListAdapter.OnFenceValidListener() {
            @Override
            public void onCheckedChanged(final boolean valid, final int position) {
                final FenceDetail fenceDetail = listData.get(position);
                mHttpManage.getFenceDetails(fenceDetail.getId(), fenceDetail.getDeleteId(), fenceDetail.getCreateTime(), new HttpResultListener.HttpgetFenceDetailsListener() {
                    @Override
                    public void success(FenceDetail fenceDetail) {
                        // A circle is sent as one centre point (longitude first, then latitude)
                        // plus the radius from the detail.
                        Fence fence = new Fence(new String[]{}, fenceDetail.getRadius(),
                                new FencePoints[]{new FencePoints(fenceDetail.getPoint().getLongitude(),
                                        fenceDetail.getPoint().getLatitude())});
                        // A single rule on the device number with an empty value, sent along with
                        // the bound device's btSn.
                        RuleData[] rule = {new RuleData("设备号", "包含", "", new String[]{})};

                        FenceData data = new FenceData(fenceDetail.getAlarmType(), "圆形", fenceDetail.getFenceName(), 3,
                                valid, fenceDetail.getId(), fence, rule, new String[]{mApplication.mUserInfo.btSn});

                        mHttpManage.addFence(data, new HttpResultListener.HttpAddFenceListener() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void fail(String result) {
                                Toast.makeText(ElectronicFenceActivity.this, result, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void fail(String result) {

                    }
                });
            }
        });

        return view;
    }


    /**
     * A step in the loading chain: it advances the index and reverse-geocodes the fence centre,
     * and the result arrives in onRegeocodeSearched.
     */
    @Override
    public void success(final FenceDetail fenceDetail) {
        currentFenceId++;
        currentFenceDetail = fenceDetail;
        LatLonPoint latLonPoint = fenceDetail.getPoint();
        // A search radius of 0, with the point taken as GPS coordinates.
        RegeocodeQuery regeocodeQuery = new RegeocodeQuery(latLonPoint, 0, GeocodeSearch.GPS);
        mGeocoderSearch.getFromLocationAsyn(regeocodeQuery);
    }

    /**
     * A failed detail request leaves the UI status unchanged and requests no further fences.
     */
    @Override
    public void fail(String result) {

    }

    /**
     * Stores the address and either requests the next fence or finishes. With 3 ids: detail 0 sets
     * currentFenceId to 1, its geocode sets dataSize to 1, which is less than 3, so index 1 is
     * requested; the same happens for index 2, and when dataSize reaches 3 getFenceList runs.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A success code with a null result does nothing, so the chain stops without changing the
        // UI status.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (regeocodeResult != null) {
                String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
                currentFenceDetail.setAddress(formatAddress);
                allRegionList.add(currentFenceDetail);
                currentFenceDetail = null;
                dataSize += 1;
                if (dataSize < fenceId.length) {
                    mHttpManage.getFenceDetails(fenceId[currentFenceId], mDeleteId[currentFenceId], mCreateTime[currentFenceId], ElectronicFenceActivity.this);
                } else if (dataSize == fenceId.length) {
                    getFenceList();
                }

            }
        } else {
            // Any other result code ends the chain with a toast asking the user to turn on phone
            // location, and shows the network error view.
            if (mUiLoader != null) {
                Toast.makeText(this, "请打开手机定位", Toast.LENGTH_SHORT).show();
                mUiLoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, ElectronicFenceActivity.this);
            }
        }
    }

    /**
     * Forward geocoding is never requested; the empty body exists only to satisfy the listener
     * interface.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }
}
