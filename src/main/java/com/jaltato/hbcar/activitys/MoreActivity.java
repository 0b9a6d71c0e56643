/*
 * A settings screen with four network alarm switches and links to the tone, message and fence
 * screens. On create it shows the loading view and asks HttpManage for the current alarm states of
 * the logged-in user, then sets each switch from the returned array by alarm type code. When the
 * user flips a switch, onCheckedChanged maps it to the same type code and posts the new state; the
 * loading view is hidden when any callback arrives. The inherited mApplication must already hold
 * mUserInfo, since both requests read its loginId.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.views.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private RelativeLayout lamp_set;
    private LoadingView mloading;
    private Context mContext = null;
    private RelativeLayout castom_yinxiao;
    private Switch switch_bt_weilan;
    private Switch net_switch_bt_zhengdong;
    private Switch switch_bt_duandian;
    private Switch switch_bt_fanche;
    private RelativeLayout net_msg_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        ImmersionBar.with(this).init();

        mContext = this;
        initView();
        initEvent();
        updateNetState();
    }


    /**
     * Needs initView to have run first, because the callbacks use mloading and the four switches.
     */
    private void updateNetState() {
        mloading.setVisibility(View.VISIBLE);
        HttpManage.getInstance(this).GetnetWarnState(mApplication.mUserInfo.loginId, new HttpResultListener.HttpWarnStateListener() {
            @Override
            public void fail(String msg) {
                mloading.setVisibility(View.GONE);
            }

            @Override
            public void success() {
                mloading.setVisibility(View.GONE);
            }

            @Override
            public void successjson(JSONArray jsonArray) {
                mloading.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject ob = jsonArray.optJSONObject(i);
                            int TypeCode = -1;
                            boolean Valid = true;
                            if (ob != null) {
                                TypeCode = ob.optInt("AlarmTypeCode", -1);
                                // optBoolean returns false when Valid is absent, so a record
                                // without that field unchecks its switch.
                                Valid = ob.optBoolean("Valid");
                            }
                            // Type codes tie records to switches: 8 weilan, 6 zhengdong, 5
                            // duandian, 13 fanche. Entries with any other code, or entries that
                            // are not objects (code stays -1), change nothing.
                            if (TypeCode == 8) {
                                switch_bt_weilan.setChecked(Valid);
                            } else if (TypeCode == 6) {
                                net_switch_bt_zhengdong.setChecked(Valid);
                            } else if (TypeCode == 5) {
                                switch_bt_duandian.setChecked(Valid);
                            } else if (TypeCode == 13) {
                                switch_bt_fanche.setChecked(Valid);
                            }
                        }
                    }
                });


            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // setChecked calls in updateNetState also fire this listener. Only a change made while the
        // button is pressed, that is by touch, goes to the server, so loading the server state
        // does not send it back.
        if (!buttonView.isPressed()) {
            return;
        }
        // -1 means the view is not one of the four switches, and no request is sent.
        int type = -1;
        switch (buttonView.getId()) {
            case R.id.net_switch_bt_zhengdong:
                mloading.setVisibility(View.VISIBLE);
                type = 6;
                break;
            case R.id.switch_bt_duandian:
                mloading.setVisibility(View.VISIBLE);
                type = 5;
                break;
            case R.id.switch_bt_fanche:
                mloading.setVisibility(View.VISIBLE);
                type = 13;
                break;
            case R.id.switch_bt_weilan:
                //更新监控
                mloading.setVisibility(View.VISIBLE);
                type = 8;
                break;
        }
        // On failure the switch keeps the position the user gave it; the loading view is hidden on
        // every outcome.
        if (type != -1) {
            HttpManage.getInstance(this).SettingnetWarnState(mApplication.mUserInfo.loginId, type, isChecked, new HttpResultListener.HttpWarnStateListener() {
                @Override
                public void fail(String msg) {
                    mloading.setVisibility(View.GONE);
                }

                @Override
                public void success() {
                    mloading.setVisibility(View.GONE);
                }

                @Override
                public void successjson(JSONArray jsonArray) {
                    mloading.setVisibility(View.GONE);
                }
            });
        }

    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText("更多功能");

        findViewById(R.id.back).setOnClickListener(v -> finish());
        net_switch_bt_zhengdong = findViewById(R.id.net_switch_bt_zhengdong);
        switch_bt_weilan = findViewById(R.id.switch_bt_weilan);
        switch_bt_duandian = findViewById(R.id.switch_bt_duandian);
        switch_bt_fanche = findViewById(R.id.switch_bt_fanche);
        castom_yinxiao = findViewById(R.id.castom_yinxiao);
        mloading = findViewById(R.id.loading);
        mloading.setVisibility(View.GONE);
        // Listeners are attached before updateNetState sets the switches, which is why
        // onCheckedChanged checks isPressed.
        switch_bt_weilan.setOnCheckedChangeListener(this);
        net_switch_bt_zhengdong.setOnCheckedChangeListener(this);
        switch_bt_duandian.setOnCheckedChangeListener(this);
        switch_bt_fanche.setOnCheckedChangeListener(this);
        castom_yinxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CustomToneActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        net_msg_list = findViewById(R.id.net_msg_list);
        net_msg_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MsgInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        lamp_set = findViewById(R.id.lamp_set);
        lamp_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        findViewById(R.id.net_dianziweilan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ElectronicFenceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Only version type 1 shows the fence entry and the net_switch_lin block; for any other
        // value both are hidden, though the state request still runs.
        if (mApplication.GetVersionNewstype() != 1) {
            findViewById(R.id.net_dianziweilan).setVisibility(View.GONE);
            findViewById(R.id.net_switch_lin).setVisibility(View.GONE);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initEvent() {
    }

}
