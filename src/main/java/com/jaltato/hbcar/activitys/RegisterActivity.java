/*
 * One form serves three flows, chosen by the modify extra: registration when it is absent,
 * password reset by SMS code for reset, and password change with the old password for modify.
 * initView shows or hides fields for each mode. The submit handler checks only the fields that
 * mode uses, then calls RegisterPresenter for registration or HttpManage for the other two. Reset
 * and modify share mPasswordListener, which checks mMode again so that only a change updates the
 * stored password. Requesting a code starts a 60-second countdown that disables the button until
 * it ends or the screen is destroyed.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.IBaseCallback;
import com.jaltato.hbcar.presenters.RegisterPresenter;
import com.jaltato.hbcar.utils.ToastUtils;

import java.util.Locale;

/**
 * 注册 / 忘记密码 / 修改密码
 * extra "modify": 无 = 注册, "reset" = 短信验证码重置密码, "modify" = 用原密码修改密码
 */
public class RegisterActivity extends BaseActivity {

    /**
     * Holds the modify extra: null, reset or modify. Any other value behaves as registration in
     * both initView and the submit handler.
     */
    private String mMode;
    private EditText mPhoneNumber;
    private EditText mCodeEt;
    private EditText mOldPasswordEt;
    private EditText mPasswordEt;
    private EditText mPasswordAgainEt;
    private TextView mSendVerificationCode;
    private Button mRegisterBtn;
    private ImageView mGoBack;
    private HttpManage mHttpManage;
    private RegisterPresenter mPresenter;
    private CountDownTimer mDownTimer;
    /**
     * Countdown length in milliseconds: 60 000, or 60 seconds.
     */
    private int mTotalDuration = 60 * 1000;

    private IBaseCallback callBack = new IBaseCallback() {
        @Override
        public void onReqSuccess() {
            dismissProgress();
            ToastUtils.Companion.showMsg(RegisterActivity.this, "注册成功", Gravity.CENTER);
            finish();
        }

        @Override
        public void onReqFailed(String errorMsg) {
            dismissProgress();
            ToastUtils.Companion.showMsg(RegisterActivity.this, errorMsg, Gravity.CENTER);
        }
    };

    /**
     * Shared by the reset and modify requests; mMode tells which one finished.
     */
    private HttpResultListener.HttpModifyPasswordListener mPasswordListener = new HttpResultListener.HttpModifyPasswordListener() {
        @Override
        public void success() {
            dismissProgress();
            if ("modify".equals(mMode)) {
                //本地保存的密码同步修改，用于自动重新登录
                String password = mPasswordEt.getText().toString().trim();
                mApplication.mUserInfo.password = password;
                DBManager.getIntence(RegisterActivity.this).updateKey(mApplication.mUserInfo.userName,
                        mApplication.mUserInfo.loginId, mApplication.mUserInfo.loginId, password);
                ToastUtils.Companion.showMsg(RegisterActivity.this, "密码修改成功", Gravity.CENTER);
            } else {
                ToastUtils.Companion.showMsg(RegisterActivity.this, "密码重置成功", Gravity.CENTER);
            }
            finish();
        }

        @Override
        public void fail(String reason) {
            dismissProgress();
            ToastUtils.Companion.showMsg(RegisterActivity.this, reason, Gravity.CENTER);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ImmersionBar.with(this).init();
        mMode = getIntent().getStringExtra("modify");
        mHttpManage = HttpManage.getInstance(this);
        mPresenter = new RegisterPresenter(this, callBack);
        initView();
        initEvent();
    }

    private void initView() {
        TextView title = findViewById(R.id.title_white_bar);
        mGoBack = findViewById(R.id.close);
        mPhoneNumber = findViewById(R.id.et_phone);
        mCodeEt = findViewById(R.id.et_code);
        mOldPasswordEt = findViewById(R.id.et_old_password);
        mPasswordEt = findViewById(R.id.et_password);
        mPasswordAgainEt = findViewById(R.id.et_password_again);
        mSendVerificationCode = findViewById(R.id.send_verification_code);
        mRegisterBtn = findViewById(R.id.register_btn);
        if ("reset".equals(mMode)) {
            title.setText(R.string.screens7_reset_title);
            // Only this mode makes the code row visible; the other modes leave it as the layout
            // defines it.
            findViewById(R.id.send_msg_container).setVisibility(View.VISIBLE);
            mPasswordEt.setHint("新密码");
            mRegisterBtn.setText("重置密码");
        } else if ("modify".equals(mMode)) {
            title.setText(R.string.screens7_modify_title);
            // Modify works on the logged-in account, so the phone field is hidden and the submit
            // handler does not check it.
            mPhoneNumber.setVisibility(View.GONE);
            mOldPasswordEt.setVisibility(View.VISIBLE);
            mPasswordEt.setHint("新密码");
            mRegisterBtn.setText("确认修改");
        } else {
            title.setText(R.string.screens7_register_title);
        }
    }

    private void initEvent() {
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneNumber.getText().toString().trim();
                // Uses the phone pattern from LoginActivity. A code is requested only for a
                // matching number.
                if (!phone.matches(LoginActivity.REGEX_MOBILE_EXACT)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "请输入正确的手机号码", Gravity.CENTER);
                    return;
                }
                mHttpManage.getVerifiCode(phone, new HttpResultListener.HttpModifyPasswordListener() {
                    @Override
                    public void success() {
                        ToastUtils.Companion.showMsg(RegisterActivity.this, "验证码发送成功", Gravity.CENTER);
                        // The countdown starts only after the server confirms the send, so a
                        // failed request leaves the button enabled for another try.
                        beginCountDown();
                    }

                    @Override
                    public void fail(String reason) {
                        ToastUtils.Companion.showMsg(RegisterActivity.this, reason, Gravity.CENTER);
                    }
                });
            }
        });
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = mPhoneNumber.getText().toString().trim();
                String code = mCodeEt.getText().toString().trim();
                String oldPassword = mOldPasswordEt.getText().toString().trim();
                String password = mPasswordEt.getText().toString().trim();
                String passwordAgain = mPasswordAgainEt.getText().toString().trim();
                // Checks run in order and stop at the first failure: phone (except in modify),
                // code (reset only), old password (modify only), then a non-empty password and a
                // matching confirmation.
                if (!"modify".equals(mMode) && !phone.matches(LoginActivity.REGEX_MOBILE_EXACT)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "请输入正确的手机号码", Gravity.CENTER);
                    return;
                }
                if ("reset".equals(mMode) && TextUtils.isEmpty(code)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "请输入验证码", Gravity.CENTER);
                    return;
                }
                if ("modify".equals(mMode) && TextUtils.isEmpty(oldPassword)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "请输入原密码", Gravity.CENTER);
                    return;
                }
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "请输入密码", Gravity.CENTER);
                    return;
                }
                if (!password.equals(passwordAgain)) {
                    ToastUtils.Companion.showMsg(RegisterActivity.this, "两次输入的密码不一致", Gravity.CENTER);
                    return;
                }
                showProgress();
                if ("reset".equals(mMode)) {
                    mHttpManage.RestPassword(phone, password, code, mPasswordListener);
                } else if ("modify".equals(mMode)) {
                    // Uses the stored user name, because the phone field is hidden in this mode.
                    mHttpManage.modifyPassword(mApplication.mUserInfo.userName, password, oldPassword, mPasswordListener);
                } else {
                    // Registration reports through callBack, which closes the dialog and finishes
                    // the screen on success.
                    mPresenter.registerAccount(phone, password);
                }
            }
        });
    }

    private void beginCountDown() {
        mSendVerificationCode.setEnabled(false);
        // Ticks every LoginActivity.D_TIME milliseconds, and the shown count is the time left
        // divided by that interval. With a 1000 ms interval, 59 500 ms left shows (59)秒.
        mDownTimer = new CountDownTimer(mTotalDuration, LoginActivity.D_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                long time = millisUntilFinished / LoginActivity.D_TIME;
                mSendVerificationCode.setText(String.format(Locale.CHINESE, "(%d)秒", time));
            }

            @Override
            public void onFinish() {
                mSendVerificationCode.setEnabled(true);
                mSendVerificationCode.setText("获取验证码");
                // Nulling the field lets onDestroy skip cancelling a timer that has already
                // finished.
                mDownTimer = null;
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise write to the views of a destroyed screen.
        if (mDownTimer != null) {
            mDownTimer.cancel();
            mDownTimer = null;
        }
        dismissProgress();
    }
}
