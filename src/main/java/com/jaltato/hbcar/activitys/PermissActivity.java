/*
 * Shows a settings screen that points the user to system pages granting the app background
 * privileges. These are ignoring battery optimization, drawing over other apps, auto-start, app
 * details and battery usage. The battery and overlay button labels reflect the current grant
 * state. They are read in init, again in onResume, and again when the battery request returns.
 * jumpStartInterface picks an auto-start screen by comparing Build.MANUFACTURER against the
 * constants at the bottom, ignoring case. It and the battery-usage button fall back to the
 * app-details page when their launch throws.
 */
package com.jaltato.hbcar.activitys;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.log.LogUtils;

public class PermissActivity extends BaseActivity {
    private TextView power_btn, window_btn, backapp_btn, other_btn;
    private  TextView power_hini, window_hini, backapp_hini, power_low__hini;
    private  TextView power_low_btn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permiss);
        ImmersionBar.with(this).init();
        initView();
        init();
    }

    private void initView(){
        findViewById(R.id.ava).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Long-pressing the title shows Build.MANUFACTURER, the value jumpStartInterface matches
        // on, so the branch taken on this device can be checked.
        findViewById(R.id.title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((TextView)findViewById(R.id.title)).setText("当前手机型号："+getMobileType());
                return true;
            }
        });
        power_hini = findViewById(R.id.power_hini);
        power_btn = findViewById(R.id.power_btn);
        window_hini = findViewById(R.id.window_hini);
        window_btn = findViewById(R.id.window_btn);
        backapp_hini = findViewById(R.id.backapp_hini);
        backapp_btn = findViewById(R.id.backapp_btn);
        other_btn = findViewById(R.id.other_btn);
        power_low__hini = findViewById(R.id.power_low__hini);
        power_low_btn = findViewById(R.id.power_low_btn);
    }

    /**
     * Re-reads both states whenever the user returns from a settings page. This also covers the
     * overlay request, whose result code 300 onActivityResult does not handle.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isIgnoringBatteryOptimizations and canDrawOverlays exist only from API 23; below that,
        // the labels keep the layout's text.
        if (Build.VERSION.SDK_INT >= 23) {
            if(powerManager.isIgnoringBatteryOptimizations(getPackageName())){
                power_btn.setText(getResources().getString(R.string.permiss_power_btnOff));
            }else {
                power_btn.setText(getResources().getString(R.string.permiss_power_btnOn));
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if(Settings.canDrawOverlays(PermissActivity.this)){
                window_btn.setText(getResources().getString(R.string.permiss_widow_btnOff));
            }else {
                window_btn.setText(getResources().getString(R.string.permiss_widow_btnOn));
            }
        }
    }

    private void init(){
        ((TextView)findViewById(R.id.title)).setText("权限设置");
        // Each hint string is a format string that takes the app name as its argument.
        power_hini.setText(getResources().getString(R.string.permiss_power_hini,getResources().getString(R.string.app_name)));
        window_hini.setText(getResources().getString(R.string.permiss_widow_hini,getResources().getString(R.string.app_name)));
        backapp_hini.setText(getResources().getString(R.string.permiss_backapp_hini,getResources().getString(R.string.app_name)));
        power_low__hini.setText(getResources().getString(R.string.power_low_hini, getResources().getString(R.string.app_name)));


        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            if(powerManager.isIgnoringBatteryOptimizations(getPackageName())){
                power_btn.setText(getResources().getString(R.string.permiss_power_btnOff));
            }else {
                power_btn.setText(getResources().getString(R.string.permiss_power_btnOn));
            }
        }
        if (Build.VERSION.SDK_INT >= 23) {
            if(Settings.canDrawOverlays(PermissActivity.this)){
                window_btn.setText(getResources().getString(R.string.permiss_widow_btnOff));
            }else {
                window_btn.setText(getResources().getString(R.string.permiss_widow_btnOn));
            }
        }
        power_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initKeepLive();
            }
        });
        window_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if(!Settings.canDrawOverlays(PermissActivity.this)){
                        // Opens the overlay permission page for this package with request code
                        // 300; if permission is already granted, it only toasts the granted label.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + mApplication.getPackageName()));
                        startActivityForResult(intent, 300);
                    }else {
                        Toast.makeText(PermissActivity.this,getResources().getString(R.string.permiss_widow_btnOff),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        backapp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpStartInterface(mApplication);
            }
        });
        other_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Targets the settings app's InstalledAppDetails component directly, with a
                // package: URI naming this app.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        power_low_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // First tries the settings app's battery usage summary. On any exception, the same
                // intent is reused with a new action, component and data. The LAUNCHER category
                // added on the first attempt stays on it.
                try {
                    intent.setAction("android.intent.action.MAIN");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = ComponentName.unflattenFromString("com.android.settings/.Settings$PowerUsageSummaryActivity");
                    intent.setComponent(cn);
                    startActivity(intent);
                }catch (Exception e){
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Asks only when the app is not already exempt. resolveActivity keeps startActivityForResult
     * from running when no activity handles the request. Request code 111 matches
     * onActivityResult.
     */
    private void initKeepLive(){
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, 111);
                    }
                }else {
                    Toast.makeText(this,getResources().getString(R.string.permiss_power_btnOff),Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 111 is handled, and the state is read again whatever resultCode the settings
        // page returned.
        if(requestCode == 111){
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= 23) {
                if(powerManager.isIgnoringBatteryOptimizations(getPackageName())){
                    power_btn.setText(getResources().getString(R.string.permiss_power_btnOff));
                }else {
                    power_btn.setText(getResources().getString(R.string.permiss_power_btnOn));
                }
            }
        }
    }

    /**
     * 按手机厂商跳转到对应的自启动/后台运行白名单设置页面，失败时跳转到应用详情页。
     */
    public static void jumpStartInterface(Context context) {
        // The intent starts empty. If the manufacturer matches no constant, it reaches
        // startActivity with no action or component. That throws ActivityNotFoundException, and
        // the catch block opens the app-details page instead.
        Intent intent = new Intent();
        try {
            // equalsIgnoreCase lets "HUAWEI" and "huawei" match alike; the HUAWEI and HONOR
            // constants share one branch.
            if (getMobileType().equalsIgnoreCase(XIAOMI) ) {
                //适用于小米手机
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if (getMobileType().equalsIgnoreCase(LETV) ) {
                //适用于乐视手机
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (getMobileType().equalsIgnoreCase(SAMSUNG)) {
                //适用于三星手机
                intent.setComponent(new ComponentName("com.samsung.android.sm_cn", "com.samsung.android.sm.ui.ram.AutoRunActivity"));
            } else if (getMobileType().equalsIgnoreCase(HUAWEI) || getMobileType().equalsIgnoreCase(HONOR)) {
                //适用于华为手机
                intent.setComponent(ComponentName.unflattenFromString("com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity"));
            } else if (getMobileType().equalsIgnoreCase(Vivo)) {
                //适用于VIVO手机
                intent.setComponent(ComponentName.unflattenFromString("com.iqoo.secure/.safeguard.PurviewTabActivity"));
            } else if (getMobileType().equalsIgnoreCase(Meizu)) {
                //适用于魅族手机
                intent.setComponent(ComponentName.unflattenFromString("com.meizu.safe/.permission.PermissionMainActivity"));
            } else if (getMobileType().equalsIgnoreCase(OPPO)) {
                //适用于OPPO手机
                intent.setComponent(ComponentName.unflattenFromString("com.oppo.safe/.permission.startup.StartupAppListActivity"));
            } else if (getMobileType().equalsIgnoreCase(EUI)) {
                //适用于酷派手机
                intent.setComponent(new ComponentName("com.yulong.android.coolsafe", ".ui.activity.autorun.AutoRunListActivity"));
            }


            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            LogUtils.e("permiss","--start eorror--"+e.getMessage());
            // The fallback reuses the same intent, so an action or component set by a branch above
            // is replaced, and the package: data is added.
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }

    }

    /**
     * These are compared against Build.MANUFACTURER, ignoring case. A value matches only if the
     * whole string is equal, so "ulong" does not match a longer manufacturer name that contains
     * it.
     */
    private final static String HUAWEI="HUAWEI";
    private final static String OPPO="OPPO";
    private final static String EUI="ulong";
    private final static String XIAOMI = "Xiaomi";
    private final static String SAMSUNG = "samsung";
    private final static String Vivo = "vivo";
    private final static String LETV = "Letv";
    private final static String HONOR = "honor";
    private final static String Meizu = "Meizu";
    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    private void gotoHuaweiPermission() {

        try {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");//华为权限管理
            intent.setComponent(comp);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
