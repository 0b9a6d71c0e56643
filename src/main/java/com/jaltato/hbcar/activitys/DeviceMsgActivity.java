/*
 * Shows the bound device's details from the shared user info and lets the user rename the vehicle,
 * choose its model and share it with another phone number. Each change is written both to local
 * storage and to mApplication.mUserInfo, and the matching label is then refreshed from that state.
 * Sharing calls the HTTP layer first. The sub-user is recorded in the local database only on the
 * success callback, so the shared-users line lists local records.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.xiaoniaocar.bean.VehicleAdapter;
import com.jaltato.xiaoniaocar.bean.VehicleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆管理: 绑定设备的信息, 修改车辆名称, 选择车型, 分享车辆给其他用户
 */
public class DeviceMsgActivity extends BaseActivity {

    private TextView txt_nike;
    private TextView txt_model;
    private TextView txt_share_users;
    private EditText et_car_name;
    private EditText et_share_user;
    /**
     * Fixed choices for the model list, filled in initView. updateModel matches their type against
     * mUserInfo.user_sel_device_type.
     */
    private List<VehicleModel> vehicleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_msg);
        ImmersionBar.with(this).init();
        // Runs before initView, which fills every label from mUserInfo.
        mApplication.getSaveConfig();
        initView();
        initEvent();
    }

    private void initView() {
        TextView txt_sn = findViewById(R.id.txt_sn);
        TextView txt_imei = findViewById(R.id.txt_imei);
        TextView txt_iccid = findViewById(R.id.txt_iccid);
        TextView txt_version = findViewById(R.id.txt_version);
        txt_nike = findViewById(R.id.txt_nike);
        txt_model = findViewById(R.id.txt_model);
        txt_share_users = findViewById(R.id.txt_share_users);
        et_car_name = findViewById(R.id.et_car_name);
        et_share_user = findViewById(R.id.et_share_user);

        txt_sn.setText(mApplication.mUserInfo.btSn);
        // Prefers the IMEI reported by the device and falls back to the account's imei when
        // device_imei is null or empty.
        txt_imei.setText(TextUtils.isEmpty(mApplication.mUserInfo.device_imei) ? mApplication.mUserInfo.imei : mApplication.mUserInfo.device_imei);
        txt_iccid.setText(mApplication.mUserInfo.device_iccid);
        txt_version.setText(mApplication.mUserInfo.device_version);
        txt_nike.setText(getCarName());

        vehicleList.add(new VehicleModel(VehicleModel.VehicleModel_lianglun, "两轮车", R.mipmap.ic_car));
        vehicleList.add(new VehicleModel(VehicleModel.VehicleModel_sanlun, "三轮车", R.mipmap.ic_car));
        updateModel();
        RecyclerView vehicle_type_list = findViewById(R.id.vehicle_type_list);
        vehicle_type_list.setLayoutManager(new LinearLayoutManager(this));
        vehicle_type_list.setAdapter(new VehicleAdapter(vehicleList, new VehicleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(VehicleModel vehicle) {
                //用户手动选择的车型
                mApplication.mUserInfo.user_sel_device_type = vehicle.type;
                // The key includes the device number, so each bound device keeps its own model
                // choice. For example, device number X is stored under user_sel_device_type_X.
                mApplication.getSpHelper().setParameter("user_sel_device_type_" + mApplication.mUserInfo.btSn, vehicle.type);
                updateModel();
                ToastUtils.Companion.showMsg(DeviceMsgActivity.this, "设置成功", Gravity.CENTER);
            }
        }));
        updateShareUsers();
    }

    /**
     * A locally set name wins. device_nike is shown only when carxh_name is null or empty.
     */
    private String getCarName() {
        if (!TextUtils.isEmpty(mApplication.mUserInfo.carxh_name)) {
            return mApplication.mUserInfo.carxh_name;
        }
        return mApplication.mUserInfo.device_nike;
    }

    private void updateModel() {
        // The label is cleared first, so a saved type that matches neither model leaves it empty.
        txt_model.setText("");
        for (VehicleModel model : vehicleList) {
            if (model.type == mApplication.mUserInfo.user_sel_device_type) {
                txt_model.setText(model.name);
            }
        }
    }

    private void updateShareUsers() {
        // Lists the sub-users recorded locally for this owner and device. For example, entries A
        // and B display as 已分享: A, B, and no entries give an empty label.
        ArrayList<String> subUsers = DBManager.getIntence(this).queryAllSubUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.btSn);
        txt_share_users.setText(subUsers.isEmpty() ? "" : "已分享: " + TextUtils.join(", ", subUsers));
    }

    private void initEvent() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rename_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String carName = et_car_name.getText().toString().trim();
                if (TextUtils.isEmpty(carName)) {
                    ToastUtils.Companion.showMsg(DeviceMsgActivity.this, "请输入车辆名称", Gravity.CENTER);
                    return;
                }
                // Renaming is local only: the database row for this device and the in-memory name
                // are updated, and no server request is made.
                DBManager.getIntence(DeviceMsgActivity.this).updataUserCarinfo(mApplication.mUserInfo.btSn, carName);
                mApplication.mUserInfo.carxh_name = carName;
                txt_nike.setText(getCarName());
                et_car_name.setText("");
                ToastUtils.Companion.showMsg(DeviceMsgActivity.this, "修改成功", Gravity.CENTER);
            }
        });
        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userName = et_share_user.getText().toString().trim();
                // Uses the same phone pattern as LoginActivity. Any other text is rejected before
                // the progress dialog appears.
                if (!userName.matches(LoginActivity.REGEX_MOBILE_EXACT)) {
                    ToastUtils.Companion.showMsg(DeviceMsgActivity.this, "请输入正确的手机号码", Gravity.CENTER);
                    return;
                }
                showProgress();
                HttpManage.getInstance(DeviceMsgActivity.this).ShareDeviceToUserName(userName, mApplication.mUserInfo.btSn, new HttpResultListener.HttpNetConfigListener() {
                    @Override
                    public void success(int status) {
                        dismissProgress();
                        // The local record is added only after the server reports success, so a
                        // failed share leaves the shown list unchanged.
                        DBManager.getIntence(DeviceMsgActivity.this).rigsterSubUserDB(mApplication.mUserInfo.userName, userName, mApplication.mUserInfo.btSn);
                        updateShareUsers();
                        et_share_user.setText("");
                        ToastUtils.Companion.showMsg(DeviceMsgActivity.this, "分享成功", Gravity.CENTER);
                    }

                    @Override
                    public void successList(ArrayList<Object> keyList) {
                    }

                    @Override
                    public void success_password(String password) {
                    }

                    @Override
                    public void fail(String reason) {
                        dismissProgress();
                        ToastUtils.Companion.showMsg(DeviceMsgActivity.this, reason, Gravity.CENTER);
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog if a share request is still pending when the screen closes.
        dismissProgress();
    }
}
