/*
 * Lists the car's alarm messages. Once the list and adapter are set up, initData asks HttpManage
 * for alarms of types 8, 6, 4, 5 and 13 for the user's btSn, passing 0 and 500. Each JSON object
 * in the result becomes a CarMsg appended to listdata, which the adapter then shows. A success
 * with no array shows a centred toast, and a failure only hides the loading view.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.adapter.CarMsgAdapter;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.TimeUtil;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgInfoActivity extends AppCompatActivity {
    /**
     * Filled on the UI thread inside the result callback and passed whole to the adapter.
     */
    private List<CarMsg> listdata = new ArrayList<CarMsg>();
    private ListView mMsgList;
    private CarMsgAdapter mCarMsgAdapter;
    private Context mContext = null;
    private DBManager mManager;
    private PhoneApplication mApplication;
    private LoadingView mloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_info);
        ImmersionBar.with(this).init();
        mContext = this;
        mManager = DBManager.getIntence(this);
        mApplication = (PhoneApplication) mContext.getApplicationContext();
        initView();
        initData();
    }

    private void initData() {


        ArrayList<Integer> mType = new ArrayList<Integer>();
        mType.add(8);
        mType.add(6);
        mType.add(4);
        mType.add(5);
        mType.add(13);
        mloading.setVisibility(View.VISIBLE);
        HttpManage.getInstance(this).GetNetWarnList(mApplication.mUserInfo.btSn, 0, 500, mType, false, new HttpResultListener.HttpWarnStateListener() {
            @Override
            public void fail(String msg) {
                mloading.setVisibility(View.GONE);
            }

            @Override
            public void success() {
                mloading.setVisibility(View.GONE);
                ToastUtils.Companion.showMsg(mContext, "无消息", Gravity.CENTER);
            }

            @Override
            public void successjson(JSONArray jsonArray) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mloading.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject ob = jsonArray.optJSONObject(i);
                            if (ob != null) {
                                String terminalName = ob.optString("TerminalName");
                                String AlarmName = ob.optString("AlarmName");
                                String BeginTime = ob.optString("BeginTime");
                                int AlramType = ob.optInt("AlarmType");
                                // Falls back to the current time when BeginTime is missing or
                                // empty; otherwise TimeUtil parses it.
                                long alrTime = System.currentTimeMillis();
                                // The default is null, and the check below skips both an empty
                                // value and the literal text null.
                                String HiniStr = ob.optString("FenceName", null);
                                if (!TextUtils.isEmpty(BeginTime)) {
                                    alrTime = TimeUtil.date2TimeStamp(BeginTime);
                                }
                                CarMsg info = new CarMsg(terminalName, mApplication.mUserInfo.loginId, AlarmName, alrTime);
                                if (!TextUtils.isEmpty(HiniStr) && !HiniStr.equalsIgnoreCase("null")) {
                                    info.setHini(HiniStr);
                                }
                                listdata.add(info);
                            }
                        }
                        mCarMsgAdapter.setData(listdata);
                    }
                });


            }
        });
        // This runs right after the request is started, before any result, so the list shows what
        // listdata already holds (empty on first open); the callback sets the data again once
        // items are added.
        mCarMsgAdapter.setData(listdata);


    }

    /**
     * Must run before initData, which uses mCarMsgAdapter and mloading.
     */
    private void initView() {
        mMsgList = findViewById(R.id.msg_list);
        mCarMsgAdapter = new CarMsgAdapter();
        mMsgList.setAdapter(mCarMsgAdapter);
        mloading = findViewById(R.id.loading);
        mloading.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
