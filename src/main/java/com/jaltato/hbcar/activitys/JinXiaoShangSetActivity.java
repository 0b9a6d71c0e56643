/*
 * Runs the advanced-settings screen for the device's controller over BLE. onCreate registers this
 * activity as the jxs listener on BleCTools, sends the mode command, and warns when the accState
 * read from BleCTools is not 1; onDestroy removes the registration. getdate and onBle_JxsState
 * pass each BLE result to all seven setting rows on the UI thread. A state of 1 also schedules the
 * mode command to be resent seven seconds later. A separate dialog saves a new per-device password
 * to preferences.
 */
package com.jaltato.hbcar.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CarSetView_JXS;
import com.jaltato.hbcar.views.CustomDialog;

public class JinXiaoShangSetActivity extends BaseActivity implements BleCTools.BleLissenner_jxs {

    /**
     * A new dialog is built each time the password dialog opens. It is kept so that a second tap
     * while it is showing can be ignored.
     */
    private CustomDialog mDialogCustom_password = null;
    private CarSetView_JXS set_ecu_speech_limit;
    private CarSetView_JXS set_ecu_votalge;
    private CarSetView_JXS set_ecu_gear_h_speech;
    private CarSetView_JXS set_ecu_start_mode;
    private CarSetView_JXS set_ecu_dianliu;
    private CarSetView_JXS set_ecu_votalge_guoya;
    private CarSetView_JXS set_ecu_votalge_qianya;
    /**
     * Created on first use and reused for every later warning.
     */
    private CustomDialog mDialogCustomHini;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jin_xiao_shang_set);
        ImmersionBar.with(this)
                .statusBarColor(R.color.costom_activity_title_bg_bule)
                .init();
        ((RelativeLayout)findViewById(R.id.black_title_bar_container)).setBackgroundColor(getResources().getColor(R.color.costom_activity_title_bg_bule));
        // Registering makes BleCTools call getdate and onBle_JxsState here. onDestroy removes the
        // registration.
        mApplication.getBleCTools().rgistBleNetLissenner_jxs(this);
        initView();
        initEvent();
        // The mode command with first argument 0x01 goes out as soon as the screen opens, and the
        // handler below resends this same command.
        mApplication.getBleCTools().sendJXSMode(0x01,0,0,0,0,0);
        // Any accState other than 1 shows the warning that settings take effect only with the
        // ignition on. The command above has already been sent either way.
        if(mApplication.getBleCTools().ble_accState!=1){
            showDialogCustomOtherBind("提示", "高级设置需要在车辆点火的情况下才会生效，请确定车辆是否点火");
        }
    }

    private void showCostomDialog_password(final Activity activity) {
        // A tap while the dialog is visible does nothing. Otherwise a fresh dialog replaces the
        // old one.
        if (mDialogCustom_password != null) {
            if (mDialogCustom_password.isShowing()) {
                return;
            }
        }

        mDialogCustom_password = new CustomDialog(activity);
        mDialogCustom_password.setDiaLogMode(1);
        mDialogCustom_password.setCanceledOnTouchOutside(true);
        mDialogCustom_password.setEdishow(true, "请输入新密码");
        mDialogCustom_password.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
            @Override
            public void onCancelClick() {
                if (mDialogCustom_password.isShowing()) {
                    mDialogCustom_password.dismiss();
                }
            }

            @Override
            public void onConfirmClick() {
                // The input is trimmed before checking. Empty input and input of one or two
                // characters are rejected, so abc is the shortest value that gets saved.
                String pass_new = mDialogCustom_password.getEdimsg().trim();
                if (TextUtils.isEmpty(pass_new)) {
                    ToastUtils.Companion.showMsg(activity, "密码不能为空", 17);
                } else if (pass_new.length() < 3) {
                    ToastUtils.Companion.showMsg(activity, "密码要大于3位数", 17);
                } else {
                    ToastUtils.Companion.showMsg(activity, "修改成功", 17);
                    // The key joins set_psw_ with the device's btSn, so each device keeps its own
                    // saved password.
                    mApplication.getSpHelper().setParameter("set_psw_" + mApplication.mUserInfo.btSn, pass_new);
                    if (mDialogCustom_password.isShowing()) {
                        mDialogCustom_password.dismiss();
                    }
                }
            }

            @Override
            public void onTextTitleClick() {

            }
        });

        mDialogCustom_password.setDialogTitle("修改高级密码");
        String info = "修改密码是临时密码,解绑设备,密码可以恢复原始密码";
        mDialogCustom_password.setDialogContent(info);
        mDialogCustom_password.setDialogconfirmbtn("确定");
        mDialogCustom_password.setDialogcancel("取消");
        // If showing the dialog fails, the error is logged instead of thrown.
        try {
            if (!mDialogCustom_password.isShowing()) {
                mDialogCustom_password.show();
            }
        } catch (Exception e) {
            LogUtils.e("costom_dialog", "---bt dialog erorr---" + e.getMessage());
        }

    }

    private void initView() {
        TextView mTitleBar = findViewById(R.id.title_white_bar);
        mTitleBar.setText("高级设置");

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.jxs_mode_setpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCostomDialog_password(JinXiaoShangSetActivity.this);
            }
        });
        // These seven rows receive every BLE callback handled in this class.
        set_ecu_speech_limit = findViewById(R.id.set_ecu_speech_limit);
        set_ecu_votalge = findViewById(R.id.set_ecu_votalge);
        set_ecu_gear_h_speech = findViewById(R.id.set_ecu_gear_h_speech);
        set_ecu_start_mode = findViewById(R.id.set_ecu_start_mode);
        set_ecu_dianliu = findViewById(R.id.set_ecu_dianliu);
        set_ecu_votalge_guoya = findViewById(R.id.set_ecu_votalge_guoya);
        set_ecu_votalge_qianya = findViewById(R.id.set_ecu_votalge_qianya);
    }

    private void initEvent() {

    }

    /**
     * 显示只带确定按钮的提示对话框
     */
    private void showDialogCustomOtherBind(String title, String content) {
        // Only the first call builds the dialog and its listener, and later calls reuse that
        // instance.
        if (mDialogCustomHini == null) {
            mDialogCustomHini = new CustomDialog(JinXiaoShangSetActivity.this);
            mDialogCustomHini.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onCancelClick() {
                    mDialogCustomHini.dismiss();
                }

                @Override
                public void onConfirmClick() {
                    mDialogCustomHini.dismiss();
                }

                @Override
                public void onTextTitleClick() {

                }
            });
        }
        mDialogCustomHini.setDialogTitleColor(0, 1);
        mDialogCustomHini.setDialogconfirmbtn("确定");
        mDialogCustomHini.setDialogcancel("取消");
        // The cancel button is hidden and outside touches do not close the dialog, so confirm is
        // the visible way to dismiss it.
        mDialogCustomHini.setDialogcancelShow(false);
        mDialogCustomHini.setCanceledOnTouchOutside(false);
        try {
            mDialogCustomHini.setDialogTitle(title);
            mDialogCustomHini.setDialogContent(content);
            // show() is skipped when the dialog is already visible. The title and content setters
            // above still run on that same instance.
            if (!mDialogCustomHini.isShowing()) {
                mDialogCustomHini.show();
            }
        } catch (Exception e) {
            LogUtils.e("mDialogCustomHini", "---bt mDialogCustomHini erorr---" + e.getMessage());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.getBleCTools().unrgistBleNetLissenner_jxs();
    }
    /**
     * The handler runs on the main looper and handles only message 0x02, which resends the opening
     * mode command.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case 0x02:
                    mApplication.getBleCTools().sendJXSMode(0x01,0,0,0,0,0);
                    break;
            }
        }
    };
    @Override
    public void getdate(final int success, final byte[] dates) {
        // BLE results are posted to the UI thread because they update views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A success of 0 shows the communication warning, but the rows are still updated
                // below with that same flag.
                if(success==0){
                    showDialogCustomOtherBind("提示","设备控制器模块通讯状态异常,请确认模块通讯");
                }
                // Each of the seven rows gets the same success flag, the constant 1 and the full
                // byte array.
                set_ecu_speech_limit.updateView(success,1,dates);
                set_ecu_votalge.updateView(success,1,dates);
                set_ecu_gear_h_speech.updateView(success,1,dates);
                set_ecu_start_mode.updateView(success,1,dates);
                set_ecu_dianliu.updateView(success,1,dates);
                set_ecu_votalge_guoya.updateView(success,1,dates);
                set_ecu_votalge_qianya.updateView(success,1,dates);
            }
        });
    }

    @Override
    public void onBle_JxsState(final int id,final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every row receives the same id and state.
                set_ecu_speech_limit.updatedate(id,state);
                set_ecu_votalge.updatedate(id,state);
                set_ecu_gear_h_speech.updatedate(id,state);
                set_ecu_start_mode.updatedate(id,state);
                set_ecu_dianliu.updatedate(id,state);
                set_ecu_votalge_guoya.updatedate(id,state);
                set_ecu_votalge_qianya.updatedate(id,state);
                // Each state of 1 cancels any pending 0x02 and schedules a new one 7000 ms out.
                // For example, states at 0 s and 3 s give a single resend at 10 s.
                if(state==1){
                    mHandler.removeMessages(0x02);
                    mHandler.sendEmptyMessageDelayed(0x02,7000);
                }
            }
        });
    }
}
