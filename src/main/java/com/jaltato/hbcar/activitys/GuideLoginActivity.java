/*
 * Serves as the entry screen offering login and registration, and puts a privacy-consent dialog in
 * front of first use. onCreate fills the views, prepares a permission dialog, then shows the
 * consent dialog unless a shared-preferences int flag already equals 1. Agreeing stores 1, so
 * later launches skip the dialog. Permission results for request codes 32 to 35 are forwarded into
 * the permission dialog, and onResume asks that dialog to refresh while it is visible. Pressing
 * back ends the whole process.
 */
package com.jaltato.hbcar.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;

public class GuideLoginActivity extends BaseActivity {
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 1;
    private TextView txt_welcome_hini;

    private CustomPromissDialog mCustomPromissDialog;
    private CustomDialog mDialogUser;
	protected PhoneApplication mApplication;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_login);
        ImmersionBar.with(this).init();
        mApplication = (PhoneApplication) getApplication();
        initView();
        // initPermission must run before any permission result is delivered, because
        // onRequestPermissionsResult calls mCustomPromissDialog without a null check.
        initPermission();
        showUserdialog();
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	mApplication.getSpHelper().getIntParameter("sp_user_firast_protatol", 0);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	 // When the activity returns to the foreground while the permission dialog is open, the
    	 // dialog is asked to refresh its displayed state.
    	 if (mCustomPromissDialog != null && mCustomPromissDialog.isShowing()) {
             mCustomPromissDialog.updateState();
         }
    }
    private void showUserdialog(){
    	// The flag defaults to 0 when it has never been written. Only the value 1, stored by
    	// onConfirmClick, suppresses the dialog, so any other stored value shows it again.
    	int i=mApplication.getSpHelper().getIntParameter("sp_user_firast_protatol", 0);
    	if (i==1) {
    		return;
    	}
    	// The dialog is built once per activity instance; a later call reuses it and only shows it
    	// if it is hidden.
    	if (mDialogUser == null) {
    		mDialogUser = new CustomDialog(GuideLoginActivity.this);
    		mDialogUser.setDialogTitle("请阅读<隐私政策>");
    		mDialogUser.setDialogTitleColor(Color.BLUE, 1);
            mDialogUser.setmWidth_h(280, 220);
    		mDialogUser.setDialogContent("亲爱的用户,感谢您对i智行的支持！为了更好的保护您的权益，保护您的信息内容安全,请仔细阅读隐私政策，您点击同意，即表示同意以上条款");
    		// Neither back nor an outside tap dismisses it, and onCancelClick only shows a toast,
    		// so onConfirmClick is the only listener path that closes it.
    		mDialogUser.setCancelable(false);
    		mDialogUser.setCanceledOnTouchOutside(false);
    		mDialogUser.setDialogconfirmbtn("同意");
    		mDialogUser.setDialogcancel("不同意");
    		mDialogUser.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
				
				@Override
				public void onTextTitleClick() {
					// Tapping the title opens the policy page in WebViewActivity, passing its
					// address under the web_url extra. The dialog stays open underneath.
					Intent mIntent=new Intent(GuideLoginActivity.this,WebViewActivity.class);
					mIntent.putExtra("web_url", "http://privacy.example:8099/terms.html");
					startActivity(mIntent);
				}
				
				@Override
				public void onConfirmClick() {
					// The flag is saved before the map privacy agreement is recorded and the
					// dialog is closed, so the next launch returns early from showUserdialog.
					mApplication.getSpHelper().setParameter("sp_user_firast_protatol", 1);
					PhoneApplication.agreeMapPrivacy(GuideLoginActivity.this);
					mDialogUser.dismiss();
				}
				
				@Override
				public void onCancelClick() {
					ToastUtils.Companion.showMsg(GuideLoginActivity.this, "必须同意才能开始服务", Gravity.CENTER);
				}
			});
    	}
    	// Showing a dialog can throw if the activity window is no longer valid. The exception is
    	// logged, so onCreate continues.
    	try {
			if (!mDialogUser.isShowing()) {
				mDialogUser.show();
			}
		} catch (Exception e) {
			LogUtils.e("mDialogUser", "---bt mDialogUser erorr---"+e.getMessage());
		}
    }
    /**
     * 初始化权限
     */
    private void initPermission() {
        if(mCustomPromissDialog == null) {
            mCustomPromissDialog = new CustomPromissDialog(this);
            mCustomPromissDialog.setCancelable(false);
        }
        mCustomPromissDialog.setTitle("权限申请");
        mCustomPromissDialog.setDialogContent(getResources().getString(R.string.app_name)
                + "需要允许以下权限才能正常使用车辆");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Each of the codes 32 to 35 is handled the same way: state 1 if the first result is
        // granted, otherwise 0. An empty result array, as when the request is interrupted, counts
        // as denied. Only the first entry is checked.
        if (requestCode == 32) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(32, 1);
            } else {
                mCustomPromissDialog.setPermissState(32, 0);
            }
        } else if (requestCode == 35) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(35, 1);
            } else {
                mCustomPromissDialog.setPermissState(35, 0);
            }
        }  else if (requestCode == 34) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(34, 1);
            } else {
                mCustomPromissDialog.setPermissState(34, 0);
            }
        } else if (requestCode == 33) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mCustomPromissDialog.setPermissState(33, 1);
            } else {
                mCustomPromissDialog.setPermissState(33, 0);
            }
        } else {
            // Codes outside 32 to 35 fall through to the base activity.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initView() {
        txt_welcome_hini=(TextView) findViewById(R.id.txt_welcome_hini);
        // The login_welcome string is formatted with the app name as its argument.
        txt_welcome_hini.setText(getResources().getString(R.string.login_welcome,getResources().getString(R.string.app_name)));
        Button btn = (Button) findViewById(R.id.guide_login_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen finishes before LoginActivity starts, so going back from login does
                // not return here. The register button below leaves this screen on the stack
                // instead.
                finish();
                Intent intent = new Intent(GuideLoginActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        Button btn_register= (Button) findViewById(R.id.register_btn);
        btn_register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideLoginActivity.this,RegisterActivity.class));
			}
		});
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the home screen is brought forward and the process is
        // killed. Leaving this screen therefore ends the whole app rather than returning to an
        // earlier activity.
        super.onBackPressed();
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);
        mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mHomeIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
