package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.DeviceMsgActivity;
import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.RegisterActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.activitys.XufeiActivity;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.interfaces.ILoginPagerCallback;
import com.jaltato.hbcar.presenters.LoginPagerPresenter;
import com.jaltato.hbcar.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * RegisterActivity, BindingDeviceActivity, DeviceMsgActivity and XufeiActivity, each opened from its start site (or
 * with the intent the start site builds) and run against the platform stand-in (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private PhoneApplication app;
    private final Object[] got = new Object[1];

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        System.setProperty("hbcar.http", PlatformServer.url());
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
    }

    /** The app's singletons keep the first Application they saw; each test starts a new one. */
    @After
    public void tearDown() throws Exception {
        PlatformServer.stop();
        TestSupport.resetSingletons();
        BindingDeviceActivity.Is_binded_finsh = false;
        BindingDeviceActivity.IsAuthentication_bind = 0;
    }

    @Test
    public void registerFromLoginScreen() throws Exception {
        RegisterActivity register = (RegisterActivity) startedFrom(
                Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.register_tv);
        fill(register, R.id.et_phone, "13900000001");
        fill(register, R.id.et_password, "abc123");
        fill(register, R.id.et_password_again, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        TestSupport.await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ok", login("13900000001", "abc123"));
    }

    @Test
    public void registerEmptyOrMismatchedFieldsSendNothing() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.et_phone, "13900000001");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.et_password, "abc123");
        fill(register, R.id.et_password_again, "abc124");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(register.isFinishing());
        // registerPassword writes a local user row on any platform answer: none came.
        assertNull(DBManager.getIntence(app).QueryUsersAll());
        assertEquals("该用户不存在", login("13900000001", "abc123"));
    }

    @Test
    public void resetPasswordWithSmsCodeFromLoginScreen() throws Exception {
        RegisterActivity reset = (RegisterActivity) startedFrom(
                Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.forget_password);
        assertEquals("reset", reset.getIntent().getStringExtra("modify"));
        fill(reset, R.id.et_phone, USER);
        reset.findViewById(R.id.send_verification_code).performClick();
        TestSupport.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        fill(reset, R.id.et_code, "123456");   // smsCode of stubs/data/platform.json
        fill(reset, R.id.et_password, "newpw1");
        fill(reset, R.id.et_password_again, "newpw1");
        reset.findViewById(R.id.register_btn).performClick();
        TestSupport.await(reset::isFinishing);
        assertEquals("ok", login(USER, "newpw1"));
    }

    @Test
    public void modifyPasswordFromSettings() throws Exception {
        assertEquals("ok", login(USER, PASSWORD));
        RegisterActivity modify = (RegisterActivity) startedFrom(
                Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.modify_password);
        assertEquals("modify", modify.getIntent().getStringExtra("modify"));
        fill(modify, R.id.et_old_password, PASSWORD);
        fill(modify, R.id.et_password, "newpw2");
        fill(modify, R.id.et_password_again, "newpw2");
        modify.findViewById(R.id.register_btn).performClick();
        TestSupport.await(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpw2", app.mUserInfo.password);
        resetHttpManage();   // login is throttled to one per 4 s
        assertEquals("ok", login(USER, "newpw2"));
    }

    @Test
    public void bindByTerminalIdStoresDeviceAndReturnsToMain() throws Exception {
        assertEquals("ok", login(USER, PASSWORD));
        // GuideBindingFragment / MineFragment start it with this intent.
        BindingDeviceActivity bind = Robolectric.buildActivity(BindingDeviceActivity.class,
                new Intent(app, BindingDeviceActivity.class)).setup().get();
        fill(bind, R.id.et_terminal_id, "000012345679");
        bind.findViewById(R.id.bind_btn).performClick();
        TestSupport.await(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("index", -1));
        assertTrue(app.mUserInfo.isBind);
        assertEquals("000012345679", app.mUserInfo.btSn);
        boolean stored = false;
        for (HashMap<String, String> row : DBManager.getIntence(app).QueryDBValue("user_message", "login_id", "1001", "bind_device_number", null))
            stored |= "000012345679".equals(row.get("bind_device_number")) && "1".equals(row.get("device_selector"));
        assertTrue(stored);
        assertEquals(2, search().size());
    }

    @Test
    public void deviceMsgShowsDeviceRenamesSetsTypeAndShares() throws Exception {
        registerOnPlatform("13900000002");
        assertEquals("ok", login(USER, PASSWORD));
        bound();
        // MineFragment (car_gyangli / device_msg) starts it with this intent.
        DeviceMsgActivity msg = Robolectric.buildActivity(DeviceMsgActivity.class,
                new Intent(app, DeviceMsgActivity.class)).setup().get();
        assertEquals("000012345678", ((TextView) msg.findViewById(R.id.txt_sn)).getText().toString());
        assertEquals("89860000000000000001", ((TextView) msg.findViewById(R.id.txt_iccid)).getText().toString());

        fill(msg, R.id.et_car_name, "小蓝");
        msg.findViewById(R.id.rename_btn).performClick();
        assertEquals("小蓝", ((TextView) msg.findViewById(R.id.txt_nike)).getText().toString());
        assertEquals("小蓝", DBManager.getIntence(app).getDBValue("user_message", "login_id", "1001", "car_type_name", "000012345678"));

        RecyclerView types = msg.findViewById(R.id.vehicle_type_list);
        types.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1080, 400);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, app.getSpHelper().getIntParameter("user_sel_device_type_000012345678", -1));
        assertEquals("三轮车", ((TextView) msg.findViewById(R.id.txt_model)).getText().toString());

        fill(msg, R.id.et_share_user, "13900000002");
        msg.findViewById(R.id.share_btn).performClick();
        TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[13900000002]", DBManager.getIntence(app).queryAllSubUser(USER, "000012345678").toString());
    }

    @Test
    public void xufeiListsPlansAndOrderStaysUnpaid() throws Exception {
        assertEquals("ok", login(USER, PASSWORD));
        bound();
        app.mUserInfo.car_sim_opState = -1;
        // MineFragment (car_xufei) starts it with this intent.
        Intent intent = new Intent(app, XufeiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XufeiActivity xufei = Robolectric.buildActivity(XufeiActivity.class, intent).setup().get();
        ListView plans = xufei.findViewById(R.id.list_taocan);
        TestSupport.await(() -> plans.getAdapter().getCount() == 2 && app.mUserInfo.car_sim_opState == 0);
        assertEquals("正常", ((TextView) xufei.findViewById(R.id.xufei_txt)).getText().toString());

        plans.performItemClick(null, 0, 0);
        xufei.findViewById(R.id.xufei_btn).performClick();
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据错误"));
        assertFalse("续费订单已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, app.mUserInfo.car_sim_opState);
    }

    private Activity startedFrom(Activity site, int buttonId) throws Exception {
        site.findViewById(buttonId).performClick();
        Intent intent = shadowOf(site).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private String login(String user, String password) throws Exception {
        got[0] = null;
        new LoginPagerPresenter(app, new ILoginPagerCallback() {
            public void passwordLoginSuccess() { got[0] = "ok"; }
            public void passwordLoginFail(String errorMsg) { got[0] = errorMsg; }
        }).loginPassword(user, password, 1);
        TestSupport.await(() -> got[0] != null);
        return (String) got[0];
    }

    private void registerOnPlatform(String user) throws Exception {
        got[0] = null;
        HttpManage.getInstance(app).registerPassword(user, "abc123", new HttpResultListener.HttpRegisterListener() {
            public void success() { got[0] = "ok"; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
    }

    /** The bound device as the login path loads it (LoginActivity: searchDevice after login). */
    private void bound() throws Exception {
        app.mUserInfo.btSn = "000012345678";
        app.mUserInfo.isBind = true;
        assertEquals(1, search().size());
    }

    @SuppressWarnings("unchecked")
    private List<DeviceMsg> search() throws Exception {
        got[0] = null;
        HttpManage.getInstance(app).searchDevice(Integer.parseInt(app.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
            public void success(List<DeviceMsg> list) { got[0] = list; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        return (List<DeviceMsg>) got[0];
    }

    private static void resetHttpManage() throws Exception {
        Field f = HttpManage.class.getDeclaredField("sHttpManage");
        f.setAccessible(true);
        f.set(null, null);
    }

}
