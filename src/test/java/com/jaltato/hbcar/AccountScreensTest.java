package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.idle;
import static com.jaltato.hbcar.TestSupport.layout;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.register;
import static com.jaltato.hbcar.TestSupport.signIn;
import static com.jaltato.hbcar.TestSupport.text;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltato.hbcar.activitys.DeviceMsgActivity;
import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.RegisterActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.activitys.XufeiActivity;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Job 4 (register, reset, change password: RegisterActivity) and job 14 (DeviceMsgActivity, XufeiActivity), each opened
 * from its start site (or with the intent the start site builds) and run against the platform stand-in
 * (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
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
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.register_tv).performClick();
        RegisterActivity register = (RegisterActivity) next();
        fill(register, R.id.et_phone, "13900000001");
        fill(register, R.id.et_password, "abc123");
        fill(register, R.id.et_password_again, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        TestSupport.await(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals("ok", signIn("13900000001", "abc123"));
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
        idle();
        assertFalse(register.isFinishing());
        // registerPassword writes a local user row on any platform answer: none came.
        assertNull(DBManager.getIntence(app).QueryUsersAll());
        assertEquals("该用户不存在", signIn("13900000001", "abc123"));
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
        TestSupport.await(reset::isFinishing);
        assertEquals("ok", signIn(USER, "newpw1"));
    }

    @Test
    public void modifyPasswordFromSettings() throws Exception {
        assertEquals("ok", signIn(USER, PASSWORD));
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.modify_password).performClick();
        RegisterActivity modify = (RegisterActivity) next();
        assertEquals("modify", modify.getIntent().getStringExtra("modify"));
        fill(modify, R.id.et_old_password, PASSWORD);
        fill(modify, R.id.et_password, "newpw2");
        fill(modify, R.id.et_password_again, "newpw2");
        modify.findViewById(R.id.register_btn).performClick();
        TestSupport.await(modify::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpw2", app.mUserInfo.password);
        resetHttpManage();   // login is throttled to one per 4 s
        assertEquals("ok", signIn(USER, "newpw2"));
    }

    @Test
    public void deviceMsgShowsDeviceRenamesSetsTypeAndShares() throws Exception {
        register("13900000002");
        assertEquals("ok", signIn(USER, PASSWORD));
        bound();
        // MineFragment (car_gyangli / device_msg) starts it with this intent.
        DeviceMsgActivity msg = Robolectric.buildActivity(DeviceMsgActivity.class,
                new Intent(app, DeviceMsgActivity.class)).setup().get();
        View screen = msg.getWindow().getDecorView();
        assertEquals("000012345678", text(screen, R.id.txt_sn));
        assertEquals("89860000000000000001", text(screen, R.id.txt_iccid));

        fill(msg, R.id.et_car_name, "小蓝");
        msg.findViewById(R.id.rename_btn).performClick();
        assertEquals("小蓝", text(screen, R.id.txt_nike));
        assertEquals("小蓝", DBManager.getIntence(app).getDBValue("user_message", "login_id", "1001", "car_type_name", "000012345678"));

        RecyclerView types = msg.findViewById(R.id.vehicle_type_list);
        layout(types);
        types.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, app.getSpHelper().getIntParameter("user_sel_device_type_000012345678", -1));
        assertEquals("三轮车", text(screen, R.id.txt_model));

        fill(msg, R.id.et_share_user, "13900000002");
        msg.findViewById(R.id.share_btn).performClick();
        TestSupport.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[13900000002]", DBManager.getIntence(app).queryAllSubUser(USER, "000012345678").toString());
    }

    @Test
    public void xufeiListsPlansAndOrderStaysUnpaid() throws Exception {
        assertEquals("ok", signIn(USER, PASSWORD));
        bound();
        app.mUserInfo.car_sim_opState = -1;
        // MineFragment (car_xufei) starts it with this intent.
        Intent intent = new Intent(app, XufeiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XufeiActivity xufei = Robolectric.buildActivity(XufeiActivity.class, intent).setup().get();
        ListView plans = xufei.findViewById(R.id.list_taocan);
        TestSupport.await(() -> plans.getAdapter().getCount() == 2 && app.mUserInfo.car_sim_opState == 0);
        assertEquals("正常", text(xufei.getWindow().getDecorView(), R.id.xufei_txt));

        plans.performItemClick(null, 0, 0);
        xufei.findViewById(R.id.xufei_btn).performClick();
        TestSupport.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("数据错误"));
        assertFalse("续费订单已提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, app.mUserInfo.car_sim_opState);
    }

    /** The bound device as the login path loads it (LoginActivity: searchDevice after login). */
    private void bound() throws Exception {
        app.mUserInfo.btSn = "000012345678";
        app.mUserInfo.isBind = true;
        Object[] got = new Object[1];
        HttpManage.getInstance(app).searchDevice(Integer.parseInt(app.getUserId_2()), 0, new HttpResultListener.HttpSearchDeviceListener() {
            public void success(List<DeviceMsg> list) { got[0] = list.size(); }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals(1, got[0]);
    }

    private static void resetHttpManage() throws Exception {
        Field f = HttpManage.class.getDeclaredField("sHttpManage");
        f.setAccessible(true);
        f.set(null, null);
    }

}
