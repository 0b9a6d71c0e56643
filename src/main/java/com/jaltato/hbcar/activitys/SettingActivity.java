/*
 * Settings screen that wires account actions, app update, cache clearing, a hidden log switch and
 * links to web pages and other activities. onCreate fetches the UpdateManage, DBManager and
 * SpHelper singletons, then initView binds views and navigation rows, and initEvent installs the
 * remaining click handlers on fields initView assigned. The update flow runs from
 * UpdateManage.updateCheck into the UpdateDialog, which calls back onConfirm or onCancel here;
 * onConfirm then drives UpdateManage.updateApk and shows its progress. Callbacks from UpdateManage
 * post every UI change through runOnUiThread. Logout and account deletion both read
 * mApplication.mUserInfo before clearing it, then reset the HTTP headers and finish the screen.
 */
package com.jaltato.hbcar.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpLink;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.update.UpdateManage;
import com.jaltato.hbcar.utils.DataCleanManager;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.views.CustomDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;
import com.jaltato.hbcar.views.LoadingView;
import com.jaltato.hbcar.views.ProgressDialogView;
import com.jaltato.hbcar.views.UpdateDialog;

/**
 * Implements UpdateDialog.onUpdateListener so the dialog built in initView reports the user's
 * choice to onConfirm or onCancel on this activity.
 */
public class SettingActivity extends BaseActivity implements UpdateDialog.onUpdateListener {
    private RelativeLayout lin_ota_update, lin_color,lin_permiss_set,lin_wx_tuisong;
    private UpdateManage mUpdateManage;
    private TextView mVersionCode,mCacheSiz,mLogTip;
    private RelativeLayout mModifyPassword,mOnlineUpdate,mClearCache;
    private Button mUnLogin;
    private Switch mPushSwitch;
    private ImageView mGoBack;
    /**
     * Created once in initView and reused for every update check; the isAdded guard in the check
     * callback keeps it from being shown twice.
     */
    private UpdateDialog mDialog;
    /**
     * Taken from the application in onCreate and used by the log switch and by both update
     * callbacks to store timestamps.
     */
    private SpHelper mSpHelper=null;
    private LoadingView mLoadView;
    private RelativeLayout mLogSwitch,web_geren_info,web_sdk_info;
    private ProgressDialogView mProgressDialogView;
    private CustomPromissDialog mCustomPromissDialog;
    private DBManager mManage;
    /**
     * Built lazily on the first account-deletion prompt and reused afterwards; later calls only
     * replace its text.
     */
    private CustomDialog mDialogUserHini;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //保持屏幕一直亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_setting);
        ImmersionBar.with(this).init();
        // These three are fetched before initView and initEvent so every listener those methods
        // install finds them already set when it runs.
        mUpdateManage=UpdateManage.getInstence(this.getApplicationContext());
        mManage = DBManager.getIntence(this);
        mSpHelper=mApplication.getSpHelper();
        // initView must run first: initEvent calls setOnClickListener on mUnLogin,
        // mModifyPassword, mGoBack, mOnlineUpdate, mClearCache and mLogSwitch, which only initView
        // assigns, so the reverse order would throw a NullPointerException.
        initView();
        initEvent();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Shows the account-deletion confirmation; the listener is attached only when the dialog is
     * first built, so a second call keeps the same confirm behaviour and changes just the content
     * text.
     */
    private void showUserHiniDialog(String hint_msg){
        if (mDialogUserHini==null){
            mDialogUserHini=new CustomDialog(this);
            mDialogUserHini.setDialogTitle("提示");
            mDialogUserHini.setDialogContent(hint_msg);
            mDialogUserHini.setDialogconfirmbtn("确定");
            mDialogUserHini.setDialogcancel("取消");
            mDialogUserHini.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onTextTitleClick() {

                }

                @Override
                public void onConfirmClick() {
                    // userName and loginId are read for the preference, the CarMsg record and the
                    // key update before mUserInfo.clear() runs, since clear comes after every use
                    // of them; any exception is swallowed, which leaves the screen open.
                    try {
                        // Unlike plain logout, deletion stores the user name under
                        // "sp_phone_user_register" and does not touch the "fxft_login_" or
                        // "key_is_login" preferences.
                        mApplication.getSpHelper().setParameter("sp_phone_user_register",mApplication.mUserInfo.userName);
                        Toast.makeText(SettingActivity.this,"注销账户",Toast.LENGTH_SHORT).show();
                        mManage.addDevMsg(new CarMsg(mApplication.mUserInfo.userName,mApplication.mUserInfo.loginId,"退出登录",System.currentTimeMillis()),1);
                        // Blanks the stored key for this user and login id by passing an empty
                        // string and null.
                        DBManager.getIntence(SettingActivity.this).updateKey(mApplication.mUserInfo.userName,mApplication.mUserInfo.loginId,"",null);
                        mApplication.mUserInfo.clear();
                        HttpLink.getInstance(SettingActivity.this).setHeaders("",0);
                        finish();
                    }catch (Exception e){

                    }
                }

                @Override
                public void onCancelClick() {

                }
            });
        }else {
            mDialogUserHini.setDialogContent(hint_msg);
        }
        // The isShowing check stops repeated taps from stacking the dialog, and any exception from
        // show is logged instead of crashing the activity.
        try {
            if (!mDialogUserHini.isShowing()) {
                mDialogUserHini.show();
            }
        }catch (Exception e){
            LogUtils.e("mDialogUserHini","---bt dialog erorr---"+e.getMessage());
        }
    }
    private void initEvent(){
        mUnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout records a CarMsg, writes 0 under "fxft_login_" plus the user name (user
                // "abc" gives key "fxft_login_abc"), sets "key_is_login" to false, blanks the DB
                // key, clears the user, resets headers and closes the screen.
                if (mApplication.mUserInfo.isLogin){
                    mManage.addDevMsg(new CarMsg(mApplication.mUserInfo.userName,mApplication.mUserInfo.loginId,"退出登录",System.currentTimeMillis()),1);
                    Toast.makeText(SettingActivity.this,"退出登录",Toast.LENGTH_SHORT).show();
                    mApplication.getSpHelper().setParameter("fxft_login_"+mApplication.mUserInfo.userName,0);
                    mApplication.getSpHelper().setParameter("key_is_login",false);
                    DBManager.getIntence(SettingActivity.this).updateKey(mApplication.mUserInfo.userName,mApplication.mUserInfo.loginId,"",null);
                    mApplication.mUserInfo.clear();
                    HttpLink.getInstance(SettingActivity.this).setHeaders("",0);
                    finish();
                }else {
                    Toast.makeText(SettingActivity.this,"当前没有登录",Toast.LENGTH_SHORT).show();
                }
             }
        });
        findViewById(R.id.app_pro_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,WebViewActivity.class);
                mIntent.putExtra("web_url", "http://portal.example:8099/userfile.html");
                startActivity(mIntent);
            }
        });
        // Visibility of the deletion row is decided once here from isLogin and is not refreshed in
        // onResume; the click handler checks isLogin again at tap time.
        if (mApplication.mUserInfo.isLogin) {
            findViewById(R.id.un_rigste_access).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.un_rigste_access).setVisibility(View.GONE);
        }
       findViewById(R.id.un_rigste_access).setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if (mApplication.mUserInfo.isLogin){
                   showUserHiniDialog("注销用户会删除所有信息，确定注销？");
               }else {
                   Toast.makeText(SettingActivity.this,"当前没有登录",Toast.LENGTH_SHORT).show();
               }
           }
       });
        // Opens RegisterActivity with the extra "modify", only when a user is logged in.
        mModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mApplication.mUserInfo.isLogin){
                    Intent mintent=new Intent(SettingActivity.this,RegisterActivity.class);
                    mintent.putExtra("modify","modify");
                    startActivity(mintent);
                }else {
                    Toast.makeText(SettingActivity.this,"您当前还没有登录账号",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOnlineUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading view is shown before the asynchronous check; flags 0, 1, 2 and 6
                // hide it again, and any other flag leaves it visible.
                mLoadView.setVisibility(View.VISIBLE);
                mUpdateManage.jsonObject=null;
                mUpdateManage.updateCheck(new UpdateManage.UPdateChekLissenner() {
                    @Override
                    public void updateChekResult(final int updateFlag, final String newVerName) {
                        // Flag 0 reports the latest version, 2 reports an update already running,
                        // and 1 or 6 put newVerName into the dialog and show it; each branch
                        // switches to the UI thread because the callback may arrive on another
                        // thread.
                        switch (updateFlag){
                            case 0:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication,"已是最新版本",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 2:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        Toast.makeText(mApplication,"正在更新中",Toast.LENGTH_SHORT).show();
                                    }
                                });
                                break;
                            case 1:
                            case 6:
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadView.setVisibility(View.GONE);
                                        mDialog.setDialogContent("版本号：" + newVerName);
                                        // Skips show when the fragment is already added, so
                                        // running the check again while the dialog is open does
                                        // not add it a second time.
                                        if (!mDialog.isAdded()) {
                                            mDialog.show(getSupportFragmentManager(), "update_dialog");
                                        }
                                    }
                                });
                                break;
                        }
                    }
                },0);
            }
        });
        mClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "navi_message" table is deleted before the file cache is cleared, and the
                // size label is refreshed whether or not clearing succeeded.
                DBManager.getIntence(mApplication).deleteDB("navi_message");
                if (DataCleanManager.clearAllCache(SettingActivity.this)){
                    Toast.makeText(SettingActivity.this,"清除成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(SettingActivity.this,"清除失败",Toast.LENGTH_SHORT).show();
                }
                try {
                    mCacheSiz.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        mLogSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Once file logging is on, taps only show a toast and the tap counter is left
                // untouched.
                if (LogUtils.isSaveFile){
                    Toast.makeText(SettingActivity.this,"日志已开启",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hidden gesture: the first tap ever sets time and zeroes the count; each later
                // tap within 500 ms of the previous one adds 1, a slower tap resets the count to
                // 0. Eleven quick taps (count 1 to 10 on taps 2 to 11) show the tip, store
                // hebu_app_log=1 and start file logging.
                if (time==0){
                    time=System.currentTimeMillis();
                    clickCounts=0;
                }else {
                    if ((System.currentTimeMillis()-time)<500){
                        clickCounts++;
                        if (clickCounts>=10){
                            mLogTip.setVisibility(View.VISIBLE);
                            mSpHelper.setParameter("hebu_app_log",1);
                            LogUtils.initFileLog(SettingActivity.this);
                        }
                        // Each quick tap restarts the 500 ms window from now, so the limit applies
                        // between neighbouring taps, not to the whole run.
                        time=System.currentTimeMillis();
                    }else {
                        time=System.currentTimeMillis();
                        clickCounts=0;
                    }
                }
            }
        });
    }

    /**
     * time 0 means no tap has happened yet; it is never set back to 0, so after a long pause the
     * next tap falls into the reset branch and starts a fresh run.
     */
    private long time=0;
    private int clickCounts=0;
    /**
     * On API 23 and above, when WRITE_EXTERNAL_STORAGE is not granted, the permission dialog is
     * created once and refilled; cleandatelist runs before addPermiss so entries from an earlier
     * call do not accumulate, and request code 33 is passed with the permission.
     */
    private void initPermission(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限
            if (ActivityCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //未开启相关权限时弹出申请权限对话框
                if (mCustomPromissDialog==null){
                    mCustomPromissDialog=new CustomPromissDialog(SettingActivity.this);
                }
                mCustomPromissDialog.cleandatelist();
                mCustomPromissDialog.setDialogTitle("储存权限申请");
                mCustomPromissDialog.setCancelable(true);
                mCustomPromissDialog.setDialogPrimiss_mode(1);
                mCustomPromissDialog.setDialogContent(getResources().getString(R.string.app_name)+"需要储存权限才能使用相关功能");
                mCustomPromissDialog.addPermiss("储存权限","用于更新和升级--始终允许", Manifest.permission.WRITE_EXTERNAL_STORAGE,33,0);
                mCustomPromissDialog.showDialog();//弹出提示框
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 32 to 35 are reported back to the permission dialog as state 1 when the
        // first result is granted, or 0 when it is denied or the result array is empty; only the
        // first entry is inspected, and other codes go to the superclass.
        if (requestCode == 32) {
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //如果点击了“允许”按钮，则开启相关权限
                mCustomPromissDialog.setPermissState(32,1);
            }else{
                mCustomPromissDialog.setPermissState(32,0);
            }
        } else if (requestCode == 35) {
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //如果点击了“允许”按钮，则开启相关权限
                mCustomPromissDialog.setPermissState(35,1);
            }else{
                mCustomPromissDialog.setPermissState(35,0);
            }
        } else if (requestCode == 34) {
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //如果点击了“允许”按钮，则开启相关权限
                mCustomPromissDialog.setPermissState(34,1);
            }else{
                mCustomPromissDialog.setPermissState(34,0);
            }
        }else if (requestCode == 33) {
            if (grantResults.length>0&&grantResults[0]== PackageManager.PERMISSION_GRANTED){
                //如果点击了“允许”按钮，则开启相关权限
                mCustomPromissDialog.setPermissState(33,1);
            }else{
                mCustomPromissDialog.setPermissState(33,0);
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    private void initView(){
        lin_color = findViewById(R.id.lin_color);
        // The colour and permission rows launch their activities with FLAG_ACTIVITY_NEW_TASK; the
        // web rows pass only a URL, plus a title for the push page.
        lin_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,LampActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        });
        lin_wx_tuisong = findViewById(R.id.lin_wx_tuisong);
        // The push row is made visible only when GetVersionNewstype() returns 1; otherwise it
        // keeps the visibility set in the layout.
        if (mApplication.GetVersionNewstype() == 1) {
            lin_wx_tuisong.setVisibility(View.VISIBLE);
        }
        lin_wx_tuisong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,WebViewActivity.class);
                mIntent.putExtra("web_url", "http://portal.example:8099/wxtuisong.html");
                mIntent.putExtra("web_title", "微信推送");
                startActivity(mIntent);
            }
        });
        web_geren_info = findViewById(R.id.web_geren_info);
        web_geren_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,WebViewActivity.class);
                mIntent.putExtra("web_url", "http://portal.example:8099/geren_info_book.html");
                startActivity(mIntent);
            }
        });
        web_sdk_info = findViewById(R.id.web_sdk_info);
        web_sdk_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,WebViewActivity.class);
                mIntent.putExtra("web_url", "http://portal.example:8099/sdk_info_book.html");
                startActivity(mIntent);
            }
        });
        //权限设置
        lin_permiss_set = findViewById(R.id.lin_permiss_set);
        lin_permiss_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(SettingActivity.this,PermissActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
            }
        });
        lin_ota_update = findViewById(R.id.lin_ota_update);
        // The OTA row is forced visible here whatever the layout declares.
        lin_ota_update.setVisibility(View.VISIBLE);//OTA升级入口
        lin_ota_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mStartOTA = new Intent(SettingActivity.this,OTAToolsActivity.class);
                startActivity(mStartOTA);
            }
        });
        TextView mTextViewTitle = (TextView) findViewById(R.id.name);
        mTextViewTitle.setText("设置");
        mUnLogin=(Button)findViewById(R.id.un_login);
        mVersionCode=(TextView)findViewById(R.id.version_code);
        mModifyPassword=(RelativeLayout)findViewById(R.id.modify_password);
        mGoBack=(ImageView)findViewById(R.id.img1);
        mOnlineUpdate=(RelativeLayout)findViewById(R.id.online_update);
        mPushSwitch=(Switch)findViewById(R.id.push_switch);
        if (mApplication.GetVersionNewstype() == 1) {
            mPushSwitch.setVisibility(View.GONE);
        }else {
            mPushSwitch.setVisibility(View.GONE);
        }
        TextView tv1 = findViewById(R.id.tv1);
        mLoadView=(LoadingView)findViewById(R.id.load_view);
        mCacheSiz=(TextView)findViewById(R.id.cache_file_size);
        mClearCache=(RelativeLayout)findViewById(R.id.clear_cache);
        mLogTip=(TextView)findViewById(R.id.log);
        mLogSwitch=(RelativeLayout)findViewById(R.id.log_switch);
        // Shows the name from getAppVersionName, which is null when the package lookup fails.
        mVersionCode.setText(getAppVersionName());
        // The dialog instance is kept across calls, while its title and listener are set again
        // every time initView runs.
        if (mDialog==null){
            mDialog=new UpdateDialog();
        }
        mDialog.setDialogTitle("版本升级确认");
        mDialog.setOnUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen returns to the foreground, so the tip follows a log switch
        // changed elsewhere.
        if (LogUtils.isSaveFile){
            mLogTip.setVisibility(View.VISIBLE);
        }else {
            mLogTip.setVisibility(View.GONE);
        }
        try {
            // The size string is read once; if it ends in "GB" the cache is cleared automatically,
            // and the same string read before clearing is what the label shows.
            String tmpSize=DataCleanManager.getTotalCacheSize(SettingActivity.this);
            if (tmpSize!=null){
                if (tmpSize.endsWith("GB")){
                    DataCleanManager.clearAllCache(SettingActivity.this);
                }
            }
            mCacheSiz.setText(tmpSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up this package's own PackageInfo and returns its versionName, or null if
     * NameNotFoundException is thrown.
     */
    private  String getAppVersionName() {
        String  versionName = null;
        try {
            PackageInfo packageInfo = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0x4000);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onCancel() {
        mDialog.dismiss();
        mSpHelper.setParameter("sp_update_app_time",System.currentTimeMillis());
    }

    @Override
    public void onConfirm() {
        Toast.makeText(SettingActivity.this,"开始更新",Toast.LENGTH_SHORT).show();
        mUpdateManage.updateApk(new UpdateManage.UPdateLissenner() {
            @Override
            public void updateState(int state, final String progress) {
                switch (state){
                    case 3:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The progress dialog is built on the first progress report and
                                // reused; progress must be a decimal integer string, for example
                                // "42", since Integer.valueOf parses it.
                                if (mProgressDialogView==null){
                                    mProgressDialogView=new ProgressDialogView(SettingActivity.this);
                                    mProgressDialogView.setTitile("下载更新中");
                                    mProgressDialogView.setBtn(null);
                                }
                                /*
                                 * 设置进度条
                                 */
                                mProgressDialogView.setProgress(Integer.valueOf(progress),"apk");
                                if (!mProgressDialogView.isShowing()){
                                    mProgressDialogView.show();
                                }
                            }
                        });
                        break;
                    case 1:
                        // The success time is written on the callback thread before the UI work is
                        // posted; the version label is then reloaded so it reflects the installed
                        // package.
                        mSpHelper.setParameter("sp_update_app_time",System.currentTimeMillis());
                        //结束更新
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialogView!=null&&mProgressDialogView.isShowing()){
                                    mProgressDialogView.dismiss();
                                }
                                Toast.makeText(SettingActivity.this,"更新成功",Toast.LENGTH_SHORT).show();
                                mVersionCode.setText(getAppVersionName());
                            }
                        });
                        break;
                    case -1:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The null check covers a failure that arrives before any progress
                                // report has built the dialog.
                                if (mProgressDialogView!=null&&mProgressDialogView.isShowing()){
                                    mProgressDialogView.dismiss();
                                }
                                Toast.makeText(SettingActivity.this,"更新失败",Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }
        },0);
    }
}
