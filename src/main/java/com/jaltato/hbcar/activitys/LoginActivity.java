/*
 * Signs a user in by phone number and password, then looks up the account's bound device before
 * opening MainActivity. Two text watchers keep isPhoneNumOK and isPasswordOK current, and the
 * login button is enabled only while both hold. The privacy checkbox sets is_user_read, which the
 * click handler requires. A click hands the credentials to LoginPagerPresenter, and its callBakc
 * callback saves credentials when remembering is on, queries devices through HttpManage and writes
 * binding details into the shared application user info. A radio group switches the form between
 * password mode and a verification-code mode, whose send button only starts a 60-second countdown.
 */
package com.jaltato.hbcar.activitys;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.ILoginPagerCallback;
import com.jaltato.hbcar.presenters.LoginPagerPresenter;
import com.jaltato.hbcar.utils.KeyboardUtils;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomProgressDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;

import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    private RadioGroup mRadioGroup;
    private RadioButton mVerificationCode;
    private RadioButton mPasswordBtn;

    private EditText mPhoneNumber;
    private LinearLayout mSendMsgContainer;
    private TextView mForgetPassword;
    private EditText mPasswordEt;
    private TextView mRegisterTv;
    private TextView mLogin;
    private TextView mEmailTv;
    private TextView mSendVerificationCode;
    private CheckBox mRememberUser;
    private Context mContext;
    /**
     * Set by the phone watcher; together with isPasswordOK it controls the login button through
     * updateAllBtnState.
     */
    private boolean isPhoneNumOK = false;
    private boolean isPasswordOK = false;

    /**
     * Set while the resend countdown runs and cleared in its onFinish.
     */
    private boolean isCountDown = false;
    private CountDownTimer mDownTimer;
    /**
     * Resend lockout in milliseconds: 60 * 1000 = 60000, which is sixty ticks of D_TIME.
     */
    private int mTotalDuration = 60 * 1000;
    /**
     * Underline marker drawn under the selected mode button; onCreate sets its bounds so that
     * setCompoundDrawables can draw it.
     */
    private Drawable mDrawable;
    public static final int D_TIME = 1000;
    private SpHelper mSpHelper = null;

    private String mPhone;
    private String mPassword;
    private LoginPagerPresenter mPresenter;
    private HttpManage mHttpManage;
    private DBManager mManager;
    private ImageView mGoBack;
    /**
     * Anchored pattern for an 11-digit mobile number: a three-digit prefix from the listed ranges
     * followed by eight digits. For example, 13812345678 matches through 13[0-9], while
     * 14812345678 fails because the 14 range stops at 7.
     */
    public static final String REGEX_MOBILE_EXACT = "^((13[0-9])|(14[0-7])|(15[0-3,5-9])|(17[0-8])|(18[0-9])|(16[0-9])|(19[0-9]))\\d{8}$";
    private CustomProgressDialog progressDialog;
    private CustomPromissDialog mCustomPromissDialog;
    private TextView user_agrament;
    private TextView privay_agrament;
    private CheckBox checkbox_privay;
    /**
     * This phone and the password below form a pair that the login click handler sends straight to
     * MainActivity, skipping the presenter and the server lookup; the phone watcher also accepts
     * this phone even though it fails the regex.
     */
    private String user_test = "999-2023";
    private String user_test_password = "2023-999";
    /**
     * Receives the presenter's login outcome; on success it records the login, saves the
     * credentials if asked, and resolves the bound device before navigating.
     */
    private ILoginPagerCallback callBakc = new ILoginPagerCallback() {
        @Override
        public void passwordLoginSuccess() {
            // Writes a login event for the current user to the local database before any network
            // call, so the event is stored even if the device lookup later fails.
            mManager.addDevMsg(new CarMsg(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId, "登录账户", System.currentTimeMillis()), 0);
            if (progressDialog == null)
                progressDialog = new CustomProgressDialog(LoginActivity.this, R.style.progressDialog);
            progressDialog.setCanceledOnTouchOutside(false);
            // show() is wrapped because showing a dialog can throw, for instance when the
            // activity's window is no longer valid; any failure is ignored and the flow continues
            // without the spinner.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }
            // Credentials are saved only while the remember box is checked; unchecking it later
            // does not erase values saved earlier, and rememberUsers reads them back.
            if (mRememberUser.isChecked()) {
                mSpHelper.setParameter("sp_phone", mPhone);
                mSpHelper.setParameter("sp_password", mPassword);
            }
            // getUserId_2 must return a numeric string, because Integer.parseInt throws
            // NumberFormatException otherwise, before any request is made.
            mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
                // A failed lookup still counts as a successful login: the dialog is closed and
                // MainActivity opens with the binding fields left as they were.
                @Override
                public void fail(String message) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void success(List<DeviceMsg> list) {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                    // An empty list means no bound device, so the binding flag, MAC and serial are
                    // cleared before moving on.
                    if (list.size() == 0) {
                        mApplication.mUserInfo.isBind = false;
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        mApplication.mUserInfo.mac="";
                        mApplication.mUserInfo.btSn = "";
                        mApplication.mUserInfo.isBind=false;
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // Only the first returned device is used; its terminal id becomes the
                        // serial stored on the user info.
                        DeviceMsg deviceMsg = list.get(0);
                        mApplication.mUserInfo.isBind = true;
                        mApplication.mUserInfo.btSn = deviceMsg.getTerminalId();
                        // For device types 0 and 2 with a non-empty serial, and unless
                        // GetVersionNewstype() returns 1, device_type is forced to 20, copied into
                        // isbindDefdevice_type and persisted with UpdateUser; when that method
                        // returns 1, nothing changes here.
                        if (deviceMsg.getDevice_type()==0||deviceMsg.getDevice_type()==2) {
                            if (!TextUtils.isEmpty(mApplication.mUserInfo.btSn))
                            {
                                if(mApplication.GetVersionNewstype()==1)
                                {}
                                else {
                                    mApplication.mUserInfo.device_type=20;
                                    mApplication.mUserInfo.isbindDefdevice_type=mApplication.mUserInfo.device_type;
                                    DBManager.getIntence(mApplication).UpdateUser(mApplication.mUserInfo.userName, mApplication.mUserInfo.loginId,
                                            null, null, null, null, false, 0,
                                            mApplication.mUserInfo.btSn, 10000, null, null, null,mApplication.mUserInfo.device_type+"", null,null,-1);
                                }
                            }
                        }
                        // The empty and non-empty paths end the same way: a toast, MainActivity
                        // started in a new task, and this screen finished.
                        Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        // Failure only shows the presenter's message; the form stays filled so the user can try
        // again.
        @Override
        public void passwordLoginFail(String message) {
            Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ImmersionBar.with(this).init();
        mContext = this;
        mHttpManage = HttpManage.getInstance(this);
        mManager = DBManager.getIntence(this);
        // mSpHelper has to be set before initView, which reads the saved remember flag through it.
        mSpHelper = mApplication.getSpHelper();
        mPresenter = new LoginPagerPresenter(mApplication, callBakc);
        initView();
        initEvent();
        // Both flags start false, so this leaves the login button disabled until the watchers see
        // valid input.
        updateAllBtnState();
        // Fetched after initEvent; the mode listener reads it only when the user switches modes,
        // and by then it is set.
        mDrawable = this.mVerificationCode.getContext().getDrawable(R.mipmap.ic_blue_line);

        if (mDrawable != null) {
            // setCompoundDrawables uses the drawable's own bounds, so without this step the
            // underline would have zero size.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        }

        // Saved credentials are prefilled only in password mode with remembering on; setting the
        // text fires the watchers, which may enable login at once.
        if (mRememberUser.isChecked() && !mVerificationCode.isChecked()) {
            rememberUsers();
        }
        initPermission();
    }

    /**
     * Builds the permission dialog and adds the phone-state entry with a last argument of 0 when
     * that permission is not granted, or with -2 when a rationale should be shown. The 0x22 passed
     * here equals 34, a code that onRequestPermissionsResult also handles.
     */
    private void initPermission() {
        if (mCustomPromissDialog == null)
            mCustomPromissDialog = new CustomPromissDialog(this);
        mCustomPromissDialog.setTitle("权限申请");
        mCustomPromissDialog.setDialogContent(getResources().getString(R.string.app_name) + "需要允许以下权限才能正常使用服务");
        if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            mCustomPromissDialog.addPermiss("获取设备信息", "用于账号登录" + "(-->电话-->允许)", Manifest.permission.READ_PHONE_STATE, 0x22, 0);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(LoginActivity.this, Manifest.permission.READ_PHONE_STATE))
            mCustomPromissDialog.addPermiss("获取设备信息", "用于账号登录" + "(-->电话-->允许)", Manifest.permission.READ_PHONE_STATE, 0x22, -2);

    }

    /**
     * Each handled request code from 32 to 35 reports granted (1) or denied (0) back to the
     * dialog. A denial for 32 or 35 also clears is_user_read; onResume then unchecks the privacy
     * box, and login stays blocked until the box is checked again. Any other code goes to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 32) {
            // An empty grantResults array, as returned when a request is interrupted, is treated
            // as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限
                mCustomPromissDialog.setPermissState(32, 1);
            } else {
                //用户不同意
                is_user_read = false;
                mCustomPromissDialog.setPermissState(32, 0);
            }
        } else if (requestCode == 35) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限
                mCustomPromissDialog.setPermissState(35, 1);
            } else {
                //用户不同意
                is_user_read = false;
                mCustomPromissDialog.setPermissState(35, 0);
            }

        } else if (requestCode == 34) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限
                mCustomPromissDialog.setPermissState(34, 1);
            } else {
                //用户不同意
                mCustomPromissDialog.setPermissState(34, 0);
            }
        } else if (requestCode == 33) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //用户同意权限
                mCustomPromissDialog.setPermissState(33, 1);
            } else {
                //用户不同意
                mCustomPromissDialog.setPermissState(33, 0);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Wires every listener; it depends on initView having assigned all the views first.
     */
    private void initEvent() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Clearing both fields fires the text watchers, which reset both validity flags
                // and disable login after every mode switch.
                mPasswordEt.setText("");
                mPhoneNumber.setText("");
                if (checkedId == R.id.password_btn) {
                    mRememberUser.setVisibility(View.VISIBLE);
                    setTextStyle(mPasswordBtn, mVerificationCode);
                    mPasswordEt.setHint("密码");
                    mVerificationCode.setCompoundDrawablesRelative(null, null, null, null);
                    mPasswordBtn.setCompoundDrawables(null, null, null, mDrawable);
                    mSendMsgContainer.setVisibility(View.GONE);
                    // Password mode masks the input and shows the forget-password and remember
                    // controls; when remembering is on, saved credentials are reloaded after the
                    // clear above.
                    mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mForgetPassword.setVisibility(View.VISIBLE);
                    if (mRememberUser.isChecked())
                        rememberUsers();
                } else if (checkedId == R.id.verification_code_btn) {
                    mRememberUser.setVisibility(View.INVISIBLE);
                    setTextStyle(mVerificationCode, mPasswordBtn);
                    mPasswordEt.setHint("验证码");
                    mPasswordBtn.setCompoundDrawablesRelative(null, null, null, null);
                    mVerificationCode.setCompoundDrawables(null, null, null, mDrawable);
                    mSendMsgContainer.setVisibility(View.VISIBLE);
                    // Code mode uses a numeric keypad and shows the send-code row, but the same
                    // field and the same four-character minimum still apply.
                    mPasswordEt.setInputType(InputType.TYPE_CLASS_NUMBER);
                    mForgetPassword.setVisibility(View.GONE);
                }
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String number = s.toString();
                // matches() needs the whole string to fit the pattern, and the length check
                // requires exactly 11 characters; the test phone is then accepted regardless.
                boolean matches = number.matches(REGEX_MOBILE_EXACT);
                isPhoneNumOK = (number.length() == 11 && matches);
                if (number.equals(user_test))
                    isPhoneNumOK = true;
                updateAllBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = s.toString();
                // Any text of four or more characters passes, so "abcd" is accepted and "abc" is
                // not; no other rule applies.
                isPasswordOK = (password.length() >= 4);
                updateAllBtnState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Nothing is sent unless the privacy box is checked; otherwise the keyboard is
                // hidden and a prompt toast is shown.
                if (is_user_read) {
                    mPhone = mPhoneNumber.getText().toString().trim();
                    mPassword = mPasswordEt.getText().toString().trim();
                    // A phone equal to the value stored under sp_phone_user_register is refused
                    // with a toast before any request; when nothing is stored, that value defaults
                    // to the literal string "null".
                    String mRegUser = mApplication.getSpHelper().getStringParameter("sp_phone_user_register", "null");
                    if (mRegUser.equals(mPhone)){
                        KeyboardUtils.hideKeyboard(view);
                        ToastUtils.Companion.showMsg(mContext,"该用户不存在",17);
                        return;
                    } else if (mPhone.equals(user_test)&&mPassword.equals(user_test_password))
                    {
                        //安卓测试登录用户
                        PhoneApplication.IsTestUser=true;
                        // The test account skips the presenter: it sets the static test flag, a
                        // bind type and a fixed serial, then opens MainActivity without finishing
                        // this screen.
                        mApplication.mUserInfo.binduserType= 1;
                        mApplication.mUserInfo.btSn="123456789abc";
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                    // On the normal path the presenter performs the login and reports back through
                    // callBakc.
                    mPresenter.loginPassword(mPhone, mPassword, 1);
                }else {
                    KeyboardUtils.hideKeyboard(view);
                    ToastUtils.Companion.showMsg(mContext,"请勾选并同意后进行登录",17);
                }
            }
        });

        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the registration screen in reset mode through the "modify" extra.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("modify", "reset");
                startActivity(intent);
            }
        });

        mRegisterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without that extra, RegisterActivity opens for creating a new account.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        mEmailTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email login only shows a toast.
                Toast.makeText(LoginActivity.this, "邮箱登录", Toast.LENGTH_SHORT).show();
            }
        });
        mSendVerificationCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No code is requested here: a valid number only shows a success toast and starts
                // the resend countdown.
                if (isPhoneNumOK) {
                    Toast.makeText(LoginActivity.this, "验证码发送成功", Toast.LENGTH_SHORT).show();
                    beginCountDown();
                } else {
                    Toast.makeText(LoginActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Binds the views and restores the remember checkbox from sp_is_remember; the privacy checkbox
     * listener copies its state into is_user_read.
     */
    private void initView() {
        TextView textView = findViewById(R.id.title_white_bar);
        textView.setVisibility(View.GONE);
        mRadioGroup = findViewById(R.id.radio);
        mGoBack = findViewById(R.id.close);
        mVerificationCode = findViewById(R.id.verification_code_btn);
        mPasswordBtn = findViewById(R.id.password_btn);
        mPhoneNumber = findViewById(R.id.et_phone);
        mPasswordEt = findViewById(R.id.et_password);
        mLogin = findViewById(R.id.login_btn);
        mSendMsgContainer = findViewById(R.id.send_msg_container);
        mForgetPassword = findViewById(R.id.forget_password);
        mRegisterTv = findViewById(R.id.register_tv);
        mEmailTv = findViewById(R.id.email_tv);
        mSendVerificationCode = findViewById(R.id.send_verification_code);
        mRememberUser = findViewById(R.id.remember_user);
        mRememberUser.setChecked(mSpHelper.getBooleanParameter("sp_is_remember", false));
        checkbox_privay = (CheckBox) findViewById(R.id.checkbox_privay);
        checkbox_privay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    is_user_read = true;
                } else is_user_read = false;
            }
        });
        user_agrament = (TextView) findViewById(R.id.user_agrament);
        user_agrament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both agreement links open WebViewActivity with a page address in the web_url
                // extra.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("web_url", "http://docs.example:8099/userProtocol.html");
                startActivity(intent);
            }
        });
        privay_agrament = (TextView) findViewById(R.id.privay_agrament);
        privay_agrament.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("web_url", "http://docs.example:8099/privacy.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the privacy box with is_user_read, which a permission denial may have cleared
        // while the screen was paused.
        checkbox_privay.setChecked(is_user_read);
        if (mCustomPromissDialog != null) {
            if (mCustomPromissDialog.isShowing()) {
                // Lets the permission dialog, if it is showing, refresh its entries when the
                // screen comes back.
                mCustomPromissDialog.updateState();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the remember choice so that initView can restore it on the next launch.
        mSpHelper.setParameter("sp_is_remember", mRememberUser.isChecked());
    }

    /**
     * Fills both fields from the saved values, or with empty strings when nothing was saved; the
     * watchers then recompute the button state.
     */
    private void rememberUsers() {
        String phone = mSpHelper.getStringParameter("sp_phone", "");
        String password = mSpHelper.getStringParameter("sp_password", "");
        mPhoneNumber.setText(phone);
        mPasswordEt.setText(password);
    }

    private void setTextStyle(RadioButton mRadioBtn, RadioButton mTwoRadioBtn) {
        // setTextSize(float) uses sp units: the selected mode label grows to 25 and the other
        // shrinks to 15.
        mRadioBtn.setTextSize(25);
        mTwoRadioBtn.setTextSize(15);
    }

    private void updateAllBtnState() {
        // Login is enabled only while both the phone check and the password check hold.
        mLogin.setEnabled(isPhoneNumOK && isPasswordOK);
    }

    /**
     * Set by the privacy checkbox and cleared by some permission denials; login clicks require it.
     */
    private boolean is_user_read = false;

    /**
     * Disables the send button and relabels it every second; when the timer ends, the button is
     * re-enabled, its label restored and the timer released.
     */
    private void beginCountDown() {
        mSendVerificationCode.setEnabled(false);
        isCountDown = true;
        mDownTimer = new CountDownTimer(mTotalDuration, D_TIME) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so with 42300 ms left the label shows 42.
                long time = millisUntilFinished / D_TIME;
                mSendVerificationCode.setText(String.format(Locale.CHINESE, "(%d)秒", time));
            }

            @Override
            public void onFinish() {
                isCountDown = false;
                mSendVerificationCode.setEnabled(true);
                mSendVerificationCode.setText("获取验证码");
                updateAllBtnState();
                mDownTimer = null;
            }
        }.start();
    }

}
