/*
 * Lets the user renew the car device's SIM data plan. onCreate shortens the stored ICCID and then
 * starts two requests: one for the card's status and one for the plans that can be bought. The
 * plan reply fills mTaocanList, which TaocanAdapter reads directly. A tap on a row stores its
 * index in mSelect and repaints the list so that row is highlighted. The renew button sends the
 * selected plan's pkgNo and pType, and on success asks for the card status again; that listener
 * writes opState into the shared user info and refreshes the status label.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.fragments.MineFragment;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.HBSimUtils;
import com.jaltato.hbcar.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 流量卡续费: 按设备的 ICCID 查询可续费的套餐, 下单续费; 卡状态(car_sim_opState)以流量卡平台的回复为准
 */
public class XufeiActivity extends BaseActivity {

    /**
     * Stays empty unless the stored ICCID is longer than 10 characters, and then holds at most its
     * first 20. An empty value makes onCreate stop before any request is sent.
     */
    private String iccid = "";
    private TextView xufei_txt;
    private TextView txt_empty;
    private ArrayList<HashMap<String, Object>> mTaocanList = new ArrayList<>();
    /**
     * Index into mTaocanList of the highlighted plan, or -1 when none is chosen; the renew button
     * checks it against the list size before using it.
     */
    private int mSelect = -1;
    private TaocanAdapter adapter;

    /**
     * 流量卡信息, opState: 0 正常, -2 即将到期, 5/7 已到期
     */
    private HttpResultListener.HttpSimInfoListener mSimInfoListener = new HttpResultListener.HttpSimInfoListener() {
        @Override
        public void success_url(String server_url) {
        }

        @Override
        public void success(ArrayList<HashMap<String, Object>> simInfo) {
        }

        @Override
        public void success_Siminfo(HashMap<String, Object> simInfo) {
            mApplication.mUserInfo.car_sim_opState = (Integer) simInfo.get("opState");
            updateSimState();
        }

        @Override
        public void fail(String reason) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xufei);
        ImmersionBar.with(this).init();
        // initView runs before the ICCID check, so the close button works and the cached card
        // status shows even when onCreate returns early.
        initView();
        if (!TextUtils.isEmpty(mApplication.mUserInfo.device_iccid) && mApplication.mUserInfo.device_iccid.length() > 10) {
            // Example: a 22-character ICCID keeps its first 20 characters, a 15-character one is
            // kept whole, and an 8-character one fails the length test, leaving iccid empty.
            iccid = mApplication.mUserInfo.device_iccid.substring(0, Math.min(20, mApplication.mUserInfo.device_iccid.length()));
        }
        ((TextView) findViewById(R.id.txt_iccid)).setText("ICCID: " + iccid);
        if (TextUtils.isEmpty(iccid)) {
            ToastUtils.Companion.showMsg(this, "未获取到流量卡号", Gravity.CENTER);
            return;
        }
        HBSimUtils.getIntense(this).getSimUtils(mSimInfoListener);
        getTaocan();
    }

    private void initView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        xufei_txt = findViewById(R.id.xufei_txt);
        txt_empty = findViewById(R.id.txt_empty);
        // Shows the opState already cached in the shared user info until a fresh reply arrives
        // through mSimInfoListener.
        updateSimState();
        ListView list_taocan = findViewById(R.id.list_taocan);
        adapter = new TaocanAdapter();
        list_taocan.setAdapter(adapter);
        list_taocan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only records the index; notifyDataSetChanged makes getView repaint the visible
                // rows, so the old highlight is cleared and the new one drawn.
                mSelect = position;
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.xufei_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Catches both the no-selection value -1 and an index left over from a list that
                // has since become shorter.
                if (mSelect < 0 || mSelect >= mTaocanList.size()) {
                    ToastUtils.Companion.showMsg(XufeiActivity.this, "请选择套餐", Gravity.CENTER);
                    return;
                }
                HashMap<String, Object> taocan = mTaocanList.get(mSelect);
                showProgress();
                // pkgNo is read as a Long and pType as an Integer, so the plan maps returned by
                // the list query must hold those boxed types.
                HttpManage.getInstance(XufeiActivity.this).get_sim_taocan_xufei(iccid, (Long) taocan.get("pkgNo"),
                        (Integer) taocan.get("pType"), 1, new HttpResultListener.HttpSimInfoListener() {
                            @Override
                            public void success_url(String server_url) {
                            }

                            @Override
                            public void success(ArrayList<HashMap<String, Object>> simInfo) {
                                dismissProgress();
                                //订单已提交, 卡状态以流量卡平台为准
                                ToastUtils.Companion.showMsg(XufeiActivity.this, "续费订单已提交", Gravity.CENTER);
                                // The reply list is not read; instead the card status is queried
                                // again so mSimInfoListener stores whatever state the platform now
                                // reports.
                                HBSimUtils.getIntense(XufeiActivity.this).getSimUtils(mSimInfoListener);
                            }

                            @Override
                            public void success_Siminfo(HashMap<String, Object> simInfo) {
                            }

                            @Override
                            public void fail(String reason) {
                                dismissProgress();
                                ToastUtils.Companion.showMsg(XufeiActivity.this, reason, Gravity.CENTER);
                            }
                        });
            }
        });
    }

    /**
     * Loads the plans offered for iccid behind a progress indicator, which both the success and
     * the failure path dismiss.
     */
    private void getTaocan() {
        showProgress();
        HttpManage.getInstance(this).get_sim_taocan("YOUR_SIM_API_KEY", iccid, new HttpResultListener.HttpSimInfoListener() {
            @Override
            public void success_url(String server_url) {
            }

            @Override
            public void success(ArrayList<HashMap<String, Object>> simInfo) {
                dismissProgress();
                // Refills the same list object instead of replacing it, because TaocanAdapter
                // reads mTaocanList directly.
                mTaocanList.clear();
                mTaocanList.addAll(simInfo);
                // An old index could point at a different plan in the new list, so the selection
                // is dropped.
                mSelect = -1;
                adapter.notifyDataSetChanged();
                // Example: a reply with no plans leaves the list empty, so the empty hint becomes
                // visible and the ListView shows no rows.
                txt_empty.setVisibility(mTaocanList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void success_Siminfo(HashMap<String, Object> simInfo) {
            }

            @Override
            public void fail(String reason) {
                dismissProgress();
                ToastUtils.Companion.showMsg(XufeiActivity.this, reason, Gravity.CENTER);
            }
        });
    }

    /**
     * Called once from initView and again after each status reply, always with the opState held in
     * the shared user info.
     */
    private void updateSimState() {
        MineFragment.showSimState(xufei_txt, mApplication.mUserInfo.car_sim_opState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any progress indicator still showing from a pending request as the screen
        // closes.
        dismissProgress();
    }

    /**
     * As an inner class it reads the activity's mTaocanList and mSelect directly; row ids are
     * simply positions.
     */
    class TaocanAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mTaocanList.size();
        }

        @Override
        public HashMap<String, Object> getItem(int i) {
            return mTaocanList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a layout is inflated only when the ListView has no view to reuse.
            if (view == null) {
                view = LayoutInflater.from(XufeiActivity.this).inflate(R.layout.item_xufei_taocan, viewGroup, false);
            }
            // Each plan map supplies "name" as a String and "price" shown after a ¥ sign, so a
            // price of 30 reads "¥30".
            HashMap<String, Object> taocan = getItem(i);
            ((TextView) view.findViewById(R.id.name)).setText((String) taocan.get("name"));
            ((TextView) view.findViewById(R.id.money)).setText("¥" + taocan.get("price"));
            // The background is set on every call, either to the highlight colour or to 0, because
            // a recycled row would otherwise keep the highlight of the row it last showed. With
            // mSelect at 2, only row 2 is tinted.
            view.setBackgroundColor(i == mSelect ? getResources().getColor(R.color.screens7_item_sel, null) : 0);
            return view;
        }
    }
}
