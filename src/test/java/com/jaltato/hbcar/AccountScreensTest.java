package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.idle;
import static com.jaltato.hbcar.TestSupport.layout;
import static com.jaltato.hbcar.TestSupport.logIn;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.register;
import static com.jaltato.hbcar.TestSupport.text;
import static com.jaltato.hbcar.TestSupport.tryLogIn;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.activitys.DeviceMsgActivity;
import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.RegisterActivity;
import com.jaltato.hbcar.activitys.XufeiActivity;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Job 4 (register, reset, change password: RegisterActivity) and job 14 (DeviceMsgActivity, XufeiActivity), each opened
 * from its start site after a login and run against the platform stand-in (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The 4G user is needed only where the renewal row has to show; the other tests use the demo
     * user.
     */
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private static final String USER_4G = "13900139000", PASSWORD_4G = "654321";   // user of its 4G device (renewal row)
    private PhoneApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.platform();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void registerFromLoginScreen() throws Exception {
        // The login below uses abc123, so this test depends on register() setting that password.
        register("13900000001");
        // Only the latest toast is read, so any toast raised between the click and here would fail
        // the check.
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("13900000001", "abc123") instanceof MainActivity);
    }

    @Test
    public void registerEmptyOrMismatchedFieldsSendNothing() throws Exception {
        // Built without an intent, so the "modify" extra is null; the reset and modify screens
        // carry "reset" and "modify".
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Each click reports only the first failing check: phone, then password, then whether the
        // two passwords match.
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.et_phone, "13900000001");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        fill(register, R.id.et_password, "abc123");
        fill(register, R.id.et_password_again, "abc124");
        register.findViewById(R.id.register_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The sleep and idle let any request and its main-thread callback finish, so the checks
        // below show nothing was sent rather than not yet answered.
        Thread.sleep(300);
        idle();
        assertFalse(register.isFinishing());
        // registerPassword writes a local user row on any platform answer: none came.
        assertNull(DBManager.getIntence(app).QueryUsersAll());
        // tryLogIn returns the login screen without expecting success; the platform refuses the
        // number because registration never reached it.
        LoginActivity login = tryLogIn("13900000001", "abc123");
        TestSupport.await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void resetPasswordWithSmsCodeFromLoginScreen() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.forget_password).performClick();
        RegisterActivity reset = (RegisterActivity) next();
        assertEquals("reset", reset.getIntent().getStringExtra("modify"));
        fill(reset, R.id.et_phone, USER);
        reset.findViewById(R.id.send_verification_code).performClick();
        TestSupport.await(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        fill(reset, R.id.et_code, "123456");   // smsCode of stubs/data/platform.json
        fill(reset, R.id.et_password, "newpw1");
        fill(reset, R.id.et_password_again, "newpw1");
        reset.findViewById(R.id.register_btn).performClick();
        // The reset screen closes only after the platform accepts the code and the new password.
        TestSupport.await(reset::isFinishing);
        assertTrue(logIn(USER, "newpw1") instanceof MainActivity);
    }

    @Test
    public void modifyPasswordFromSettings() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.ic_setting_icon).performClick();
        next().findViewById(R.id.modify_password).performClick();
        RegisterActivity modify = (RegisterActivity) next();
        assertEquals("modify", modify.getIntent().getStringExtra("modify"));
        fill(modify, R.id.et_old_password, PASSWORD);
        fill(modify, R.id.et_password, "newpw2");
        fill(modify, R.id.et_password_again, "newpw2");
        modify.findViewById(R.id.register_btn).performClick();
        TestSupport.await(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        resetHttpManage();   // login is throttled to one per 4 s
        assertTrue(logIn(USER, "newpw2") instanceof MainActivity);
    }

    @Test
    public void deviceMsgFromMineShowsDeviceRenamesSetsTypeAndShares() throws Exception {
        register("13900000002");
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.device_msg).performClick();
        DeviceMsgActivity msg = (DeviceMsgActivity) next();
        View screen = msg.getWindow().getDecorView();
        assertEquals("000012345678", text(screen, R.id.txt_sn));
        assertEquals("89860000000000000001", text(screen, R.id.txt_iccid));

        fill(msg, R.id.et_car_name, "小蓝");
        msg.findViewById(R.id.rename_btn).performClick();
        assertEquals("小蓝", text(screen, R.id.txt_nike));
        // The new name is kept locally in user_message, keyed by login id 1001 and the device SN.
        assertEquals("小蓝", DBManager.getIntence(app).getDBValue("user_message", "login_id", "1001", "car_type_name", "000012345678"));

        RecyclerView types = msg.findViewById(R.id.vehicle_type_list);
        layout(types);
        // Position 1 is the second type; it is stored as 1 under a key ending in the SN and shown
        // as 三轮车.
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, app.getSpHelper().getIntParameter("user_sel_device_type_000012345678", -1));
        assertEquals("三轮车", text(screen, R.id.txt_model));

        fill(msg, R.id.et_share_user, "13900000002");
        msg.findViewById(R.id.share_btn).performClick();
        TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // queryAllSubUser gives a list, so its toString reads "[13900000002]".
        assertEquals("[13900000002]", DBManager.getIntence(app).queryAllSubUser(USER, "000012345678").toString());
    }

    @Test
    public void xufeiFromMineListsPlansAndOrderStaysUnpaid() throws Exception {
        MainActivity main = (MainActivity) logIn(USER_4G, PASSWORD_4G);
        main.findViewById(R.id.mine).performClick();
        View row = main.findViewById(R.id.car_xufei);
        // The renewal row shows only for this user's 4G device.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        XufeiActivity xufei = (XufeiActivity) next();
        View screen = xufei.getWindow().getDecorView();
        assertEquals("ICCID: 89860000000000000003", text(screen, R.id.txt_iccid));
        ListView plans = xufei.findViewById(R.id.list_taocan);
        // The plans and the status text load asynchronously, so the test waits for both.
        TestSupport.await(() -> plans.getAdapter().getCount() == 2 && "正常".equals(text(screen, R.id.xufei_txt)));

        // A null view and position 0 pick the first plan, as a tap on that row would.
        plans.performItemClick(null, 0, 0);
        xufei.findViewById(R.id.xufei_btn).performClick();
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据错误"));
        // An opState of 0 after the refused order shows the order stayed unpaid.
        assertEquals(0, app.mUserInfo.car_sim_opState);
    }

    /**
     * Clears the static HttpManage instance by reflection so the old instance and its login
     * throttle are no longer reachable through it.
     */
    private static void resetHttpManage() throws Exception {
        Field f = HttpManage.class.getDeclaredField("sHttpManage");
        f.setAccessible(true);
        f.set(null, null);
    }

}
