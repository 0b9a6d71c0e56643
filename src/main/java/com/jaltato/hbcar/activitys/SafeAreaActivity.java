/*
 * Shows the user's safe-area fences in a list and on the map, and lets the user add, edit, delete
 * and switch them on or off. Loading is a chain of callbacks: searchFence returns parallel arrays
 * of fence ids, delete ids and creation times. Each fence's details are fetched, and its point is
 * reverse-geocoded to an address, one fence at a time. The fences are then filtered to polygon
 * types and handed to the adapter and AmapUtils. currentFenceId and dataSize carry the chain's
 * position between callbacks, so they and the arrays are reset before any reload.
 */
package com.jaltato.hbcar.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.adapter.SafeAreaListAdapter;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.Fence;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.SizeUtils;
import com.jaltato.hbcar.views.UILoader;

import java.util.ArrayList;
import java.util.List;

public class SafeAreaActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, HttpResultListener.HttpgetFenceDetailsListener {

    public static final int ADD_SAFE_AREA_REQUEST_CODE = 1;
    /**
     * page and pageSize are passed unchanged to searchFence; nothing in this class advances page.
     */
    private int page = 0;
    private int pageSize = 7;
    private Button mCreateBtn;
    private FrameLayout mSafeAreaContent;
    private UILoader mUILoader;
    private RecyclerView mSafeAreaList;
    private SafeAreaListAdapter mAdapter;
    private HttpManage mHttpManage;
    /**
     * Every fence whose address has been resolved, in the order the chain finished them;
     * getFenceList filters it into listData.
     */
    private List<FenceDetail> allRegionList = new ArrayList<>();
    /**
     * Rows shown by the adapter; the click, long-click and toggle handlers index into it by
     * adapter position.
     */
    private List<FenceDetail> listData = new ArrayList<>();
    /**
     * Parallel to mDeleteId and mCreateTime: index i of all three describes the same fence, and
     * currentFenceId picks that index.
     */
    private int[] fenceId;
    private GeocodeSearch mGeocoderSearch;
    /**
     * Index of the next fence to request. It is advanced in success(FenceDetail) before the
     * geocode, so onRegeocodeSearched already sees the next index.
     */
    private int currentFenceId = 0;
    private FenceDetail currentFenceDetail;
    /**
     * Count of fences fully resolved, address included; the chain stops when it reaches
     * fenceId.length.
     */
    private int dataSize = 0;
    private int[] mDeleteId;
    private String[] mCreateTime;
    public static final int MODIFY_SAFE_AREA_REQUEST_CODE = 2;
    private AmapUtils mAmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_area);
        mAmapUtils = AmapUtils.getIntence(getApplicationContext());
        mHttpManage = HttpManage.getInstance(this);
        // If the GeocodeSearch constructor throws, the exception is logged and mGeocoderSearch
        // stays null.
        try {
            // The geocoder is created before initEvent, because initEvent can start a load whose
            // chain ends in a reverse-geocode request.
            mGeocoderSearch = new GeocodeSearch(this);
            mGeocoderSearch.setOnGeocodeSearchListener(this);
        } catch (Exception e) {
            LogUtils.i("HttpLink", "GeocodeSearch init failed: " + e.getMessage());
        }
        initView();
        initEvent();
    }

    private void initEvent() {
        mCreateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SafeAreaActivity.this, AddSafeAreaActivity.class);
                intent.putExtra("action", "addSafeArea");
                startActivityForResult(intent, ADD_SAFE_AREA_REQUEST_CODE);
            }
        });
        mUILoader.updateUIStatus(UILoader.UIStatus.LOADING, this);
        // Without a known terminal, a device search runs first so that mUserInfo.terminal can be
        // filled before fences are loaded. Integer.parseInt throws if the user id is not a decimal
        // integer.
        if (!mApplication.hasTerminal(mApplication.mUserInfo.loginId)) {
            mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                @Override
                public void fail(String message) {
                    mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, SafeAreaActivity.this);
                }

                @Override
                public void success(List<DeviceMsg> results) {
                    // On a successful device search with no terminal set, the loader shows the
                    // empty state.
                    if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                        getAllRegionData();
                    } else {
                        mUILoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, SafeAreaActivity.this);
                    }
                }
            });
        } else {
            // With a terminal known but an empty terminal string, no request is made and the
            // loader stays in LOADING.
            if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                getAllRegionData();
            }
        }
    }

    private void getAllRegionData() {
        // The terminal string must parse as an int. Results come back through one of three
        // callbacks: fail, success or emptyData.
        mHttpManage.searchFence(page, pageSize, Integer.parseInt(mApplication.mUserInfo.terminal), new HttpResultListener.HttpSearchFenceListener() {
            @Override
            public void fail(String error) {
                if (mUILoader != null) {
                    mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, SafeAreaActivity.this);
                }
            }

            @Override
            public void success(int[] fenceId, int[] deleteId, String[] createTime) {
                // The arrays are stored so that onRegeocodeSearched can request later fences by
                // currentFenceId. The first request uses currentFenceId, which is 0 after a fresh
                // start or a reset.
                mDeleteId = deleteId;
                mCreateTime = createTime;
                SafeAreaActivity.this.fenceId = fenceId;
                mHttpManage.getFenceDetails(fenceId[currentFenceId], deleteId[currentFenceId], createTime[currentFenceId], SafeAreaActivity.this);
            }

            @Override
            public void emptyData() {
                if (mUILoader != null) {
                    mUILoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, SafeAreaActivity.this);
                }
            }
        });
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any code other than 1000 is treated as a failure: a toast is shown, the loader goes to
        // NETWORK_ERROR and the chain stops.
        if (rCode == 1000) {
            if (regeocodeResult != null) {
                currentFenceDetail.setAddress(regeocodeResult.getRegeocodeAddress().getFormatAddress());
                allRegionList.add(currentFenceDetail);
                // Cleared so that the next success(FenceDetail) call supplies a fresh detail
                // object.
                currentFenceDetail = null;
                dataSize++;
                // Fences are resolved one at a time; request the next one until all are done
                if (dataSize < fenceId.length) {
                    // Example with three ids: fence 0 resolves, so currentFenceId is 1 and
                    // dataSize is 1, and fenceId[1] is requested. After fenceId[2] resolves,
                    // dataSize is 3, which equals the length, so getFenceList runs.
                    mHttpManage.getFenceDetails(fenceId[currentFenceId], mDeleteId[currentFenceId], mCreateTime[currentFenceId], this);
                } else if (dataSize == fenceId.length) {
                    getFenceList();
                }
            }
        } else {
            if (mUILoader != null) {
                Toast.makeText(this, "请打开手机定位", Toast.LENGTH_SHORT).show();
                mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, this);
            }
        }
    }

    private void getFenceList() {
        // Only fences whose type equals the literal "多边形" are listed; any other type is dropped
        // from listData, though it stays in allRegionList.
        for (FenceDetail fence : allRegionList) {
            if ("多边形".equals(fence.getType())) {
                listData.add(fence);
            }
        }
        if (listData.size() == 0) {
            if (mUILoader != null) {
                mUILoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, this);
            }
        } else {
            // The adapter exists only once the success view has been created, and the map overlays
            // are added in the same step as the list data.
            if (mAdapter != null) {
                mAdapter.setData(listData);
                mAmapUtils.addSafeAreaList(listData);
            }
            if (mUILoader != null) {
                mUILoader.updateUIStatus(UILoader.UIStatus.SUCCESS, this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AddSafeAreaActivity signals a saved fence with result code 3 after an add and 4 after a
        // modify; any other code only logs.
        if (requestCode == ADD_SAFE_AREA_REQUEST_CODE) {
            if (resultCode == 3) {
                // The whole chain state is reset so that indices restart at 0. listData must be
                // cleared because getFenceList appends to it, and otherwise old rows would be
                // duplicated.
                allRegionList.clear();
                listData.clear();
                dataSize = 0;
                currentFenceId = 0;
                mDeleteId = null;
                fenceId = null;
                mCreateTime = null;
                mUILoader.updateUIStatus(UILoader.UIStatus.LOADING, this);
                if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                    getAllRegionData();
                }
            } else {
                LogUtils.i("HttpLink", "ADD_SAFE_AREA RESULT_NO_OK");
            }
        } else if (requestCode == MODIFY_SAFE_AREA_REQUEST_CODE) {
            if (resultCode == 4) {
                allRegionList.clear();
                listData.clear();
                dataSize = 0;
                currentFenceId = 0;
                mDeleteId = null;
                fenceId = null;
                mCreateTime = null;
                mUILoader.updateUIStatus(UILoader.UIStatus.LOADING, this);
                if (!TextUtils.isEmpty(mApplication.mUserInfo.terminal)) {
                    getAllRegionData();
                }
            } else {
                LogUtils.i("HttpLink", "MODIFY_SAFE_AREA RESULT_NO_OK");
            }
        }
    }

    private void initView() {
        ImageView dismissView = findViewById(R.id.close);
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.title_white_bar);
        titleText.setText("安全区域");
        findViewById(R.id.layout_safe_area_address).setBackgroundColor(Color.WHITE);

        mCreateBtn = findViewById(R.id.create_safe_area_btn);
        mSafeAreaContent = findViewById(R.id.safe_area_list);
        // UILoader asks for the success view through getSuccessView, so the RecyclerView and
        // adapter are built by createSuccessView rather than here.
        mUILoader = new UILoader(this) {
            @Override
            protected View getSuccessView(ViewGroup container) {
                return createSuccessView(container);
            }
        };

        // The loader becomes the only child of the content frame, so its status changes decide
        // what the frame shows.
        mSafeAreaContent.removeAllViews();
        mSafeAreaContent.addView(mUILoader);
    }

    private View createSuccessView(ViewGroup container) {
        View successView = LayoutInflater.from(this).inflate(R.layout.safe_area_list_layout, container, false);
        mSafeAreaList = successView.findViewById(R.id.safe_area_list);
        mSafeAreaList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // getChildAt(0) is the first attached child view, so the extra top gap (10dp
                // instead of 5dp) goes on the first visible row; every row gets 5dp on the other
                // sides.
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
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mSafeAreaList.setLayoutManager(layoutManager);
        mAdapter = new SafeAreaListAdapter();
        mAdapter.setOnItemClickListener(new SafeAreaListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                // Opens the editor in "modify" mode with the row's current values. Result code 4
                // from that screen reloads the whole list.
                Intent intent = new Intent(SafeAreaActivity.this, AddSafeAreaActivity.class);
                FenceDetail fence = listData.get(index);
                intent.putExtra("action", "modify");
                intent.putExtra("id", fence.getId());
                intent.putExtra("lat", fence.getPoint().getLatitude());
                intent.putExtra("lng", fence.getPoint().getLongitude());
                intent.putExtra("fenceName", fence.getFenceName());
                intent.putExtra("radius", fence.getRadius());
                intent.putExtra("address", fence.getAddress());
                intent.putExtra("isValid", fence.isValid());
                startActivityForResult(intent, MODIFY_SAFE_AREA_REQUEST_CODE);
            }
        });

        mAdapter.setOnItemLongClickListener(new SafeAreaListAdapter.OnItemLongClickListener() {
            @Override
            public void onLongClick(final int index) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(SafeAreaActivity.this);
                builder.setTitle("删除提示");
                builder.setMessage("确定要删除该安全区域吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // index is the position captured when the row was long-pressed; the delete
                        // request is keyed by the fence's delete id, not its fence id.
                        FenceDetail fence = listData.get(index);
                        mHttpManage.deleteFence(fence.getDeleteId(), new HttpResultListener.HttpDeleteFenceListener() {
                            @Override
                            public void fail(String error) {
                                Toast.makeText(SafeAreaActivity.this, "删除安全区域失败", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success() {
                                Toast.makeText(SafeAreaActivity.this, "删除安全区域成功", Toast.LENGTH_SHORT).show();
                                if (mAdapter != null) {
                                    // The row is removed from listData before the adapter is told,
                                    // so the adapter receives the already-shortened list together
                                    // with the removed index.
                                    listData.remove(index);
                                    mAdapter.removeData(listData, index);
                                    // The map overlay is removed only for a fence marked valid.
                                    // When the last row goes, the loader switches to the empty
                                    // state.
                                    if (fence.isValid()) {
                                        mAmapUtils.removeSafeAreaList(fence);
                                    }
                                    if (listData.size() == 0) {
                                        mUILoader.updateUIStatus(UILoader.UIStatus.EMPTY_DATA, SafeAreaActivity.this);
                                    }
                                }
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
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        mSafeAreaList.setAdapter(mAdapter);

        mAdapter.setOnFenceValidListener(new SafeAreaListAdapter.OnFenceValidListener() {
            @Override
            public void onCheckedChanged(final boolean isChecked, int position) {
                FenceDetail fence = listData.get(position);
                // Fresh details are fetched before the switch is saved, so every other field is
                // resent as the server last returned it. If this fetch fails, nothing is shown.
                mHttpManage.getFenceDetails(fence.getId(), fence.getDeleteId(), fence.getCreateTime(), new HttpResultListener.HttpgetFenceDetailsListener() {
                    @Override
                    public void success(FenceDetail fenceDetail) {
                        // The fence is rebuilt as a single point with the detail's radius;
                        // FencePoints takes longitude first, then latitude.
                        Fence fence = new Fence(new String[]{}, fenceDetail.getRadius(), new FencePoints[]{new FencePoints(fenceDetail.getPoint().getLongitude(), fenceDetail.getPoint().getLatitude())});
                        RuleData[] rule_data = new RuleData[]{new RuleData("设备号", "包含", "", new String[]{})};
                        // addFence is called with the existing fence id and the new checked state
                        // as the validity flag; the user's btSn is the only device listed. A
                        // failure toasts the server's error text, and success changes nothing
                        // locally.
                        FenceData fenceData = new FenceData(fenceDetail.getAlarmType(), "多边形", fenceDetail.getFenceName(), 3, isChecked, fenceDetail.getId(),
                                fence, rule_data, new String[]{mApplication.mUserInfo.btSn});
                        mHttpManage.addFence(fenceData, new HttpResultListener.HttpAddFenceListener() {
                            @Override
                            public void fail(String error) {
                                Toast.makeText(SafeAreaActivity.this, error, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void success() {
                            }
                        });
                    }

                    @Override
                    public void fail(String error) {
                    }
                });

            }
        });
        return successView;

    }

    @Override
    public void success(FenceDetail fenceDetail) {
        currentFenceId++;
        currentFenceDetail = fenceDetail;
        LatLonPoint point = fenceDetail.getPoint();
        // Resolve the fence's address; the chain continues in onRegeocodeSearched
        RegeocodeQuery query = new RegeocodeQuery(point, 0.0F, "gps");
        // Without a geocoder, no address can be resolved, so the chain stops here with a
        // network-error status.
        if (mGeocoderSearch == null) {
            if (mUILoader != null) {
                mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, this);
            }
            return;
        }
        mGeocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void fail(String error) {
        if (mUILoader != null) {
            mUILoader.updateUIStatus(UILoader.UIStatus.NETWORK_ERROR, this);
        }
    }

}
