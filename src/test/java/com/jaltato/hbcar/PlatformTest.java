package com.jaltato.hbcar;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;

import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.Fence;
import com.jaltato.hbcar.bean.FenceData;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.bean.FencePoints;
import com.jaltato.hbcar.bean.RuleData;
import com.jaltato.hbcar.http.HttpLink;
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

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** HttpManage through HttpLink against the platform stand-in (stubs/server PlatformServer), as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private PhoneApplication app;
    private HttpManage http;
    private final Object[] got = new Object[2];

    @Before
    public void setUp() throws Exception {
        System.setProperty("hbcar.http", PlatformServer.start());
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
        http = HttpManage.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        PlatformServer.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void loginGivesTokenAndId() throws Exception {
        login(PASSWORD);
        assertEquals("ok", got[0]);
        assertEquals("1001", app.mUserInfo.loginId);
        assertTrue(app.mUserInfo.token.length() > 15);
        assertEquals(app.mUserInfo.token, HttpLink.getInstance(app).getCurToken());
    }

    @Test
    public void wrongPasswordGetsPlatformMessage() throws Exception {
        login("654321");
        assertEquals("密码错误", got[0]);
    }

    @Test
    public void loginScreenOpensMainOnBoundDevice() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(USER);
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        ((CheckBox) login.findViewById(R.id.checkbox_privay)).setChecked(true);
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        Thread.sleep(4000);   // HttpManage sends at most one login per 4 s
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("000012345678", app.mUserInfo.btSn);
        assertTrue(app.mUserInfo.isBind);
    }

    @Test
    public void bindListUnbind() throws Exception {
        login(PASSWORD);
        int user = Integer.parseInt(app.getUserId_2());
        got[0] = null;
        http.bindingDevice(user, "000099999999", "", bindListener());
        TestSupport.await(() -> got[0] != null);
        assertEquals("不存在该设备号", got[0]);

        got[0] = null;
        http.bindingDevice(user, "000012345679", "", bindListener());
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
        List<DeviceMsg> list = search(user);
        assertEquals(2, list.size());
        assertEquals("20002", app.mUserInfo.terminal);

        got[0] = null;
        http.unBindingDevice(user, app.mUserInfo.terminal, new HttpResultListener.HttpUnBindingDeviceListener() {
            public void success() { got[0] = "ok"; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
        list = search(user);
        assertEquals(1, list.size());
        assertEquals("000012345678", list.get(0).getTerminalId());
    }

    @Test
    public void fenceRoundTrip() throws Exception {
        login(PASSWORD);
        app.mUserInfo.btSn = "000012345678";
        search(Integer.parseInt(app.getUserId_2()));
        int terminal = Integer.parseInt(app.mUserInfo.terminal);

        got[0] = null;
        Fence fence = new Fence(new String[]{}, 500, new FencePoints[]{new FencePoints(113.3245, 23.1291)});
        RuleData[] rule = new RuleData[]{new RuleData("设备号", "包含", "", new String[]{})};
        http.addFence(new FenceData("入围栏", "圆形", "家", 3, true, 0, fence, rule, new String[]{app.mUserInfo.btSn}),
                new HttpResultListener.HttpAddFenceListener() {
                    public void success() { got[0] = "ok"; }
                    public void fail(String reason) { got[0] = reason; }
                });
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);

        int[][] ids = new int[2][];
        String[] createTime = new String[1];
        searchFence(terminal, ids, createTime);
        assertEquals(1, ids[0].length);

        got[0] = null;
        http.getFenceDetails(ids[0][0], ids[1][0], createTime[0], new HttpResultListener.HttpgetFenceDetailsListener() {
            public void success(FenceDetail d) { got[0] = d; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        FenceDetail detail = (FenceDetail) got[0];
        assertEquals("家", detail.getFenceName());
        assertEquals(500, detail.getRadius(), 0.01);
        assertEquals(23.1291, detail.getPoint().getLatitude(), 1e-6);
        assertEquals(ids[1][0], detail.getDeleteId());

        got[0] = null;
        http.deleteFence(detail.getDeleteId(), new HttpResultListener.HttpDeleteFenceListener() {
            public void success() { got[0] = "ok"; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
        assertEquals("empty", searchFence(terminal, ids, createTime));
    }

    private void login(String password) throws Exception {
        got[0] = null;
        new LoginPagerPresenter(app, new ILoginPagerCallback() {
            public void passwordLoginSuccess() { got[0] = "ok"; }
            public void passwordLoginFail(String errorMsg) { got[0] = errorMsg; }
        }).loginPassword(USER, password, 1);
        TestSupport.await(() -> got[0] != null);
    }

    private HttpResultListener.HttpBindingDeviceListener bindListener() {
        return new HttpResultListener.HttpBindingDeviceListener() {
            public void success() { got[0] = "ok"; }
            public void fail(String reason) { got[0] = reason; }
        };
    }

    @SuppressWarnings("unchecked")
    private List<DeviceMsg> search(int user) throws Exception {
        got[1] = null;
        http.searchDevice(user, 0, new HttpResultListener.HttpSearchDeviceListener() {
            public void success(List<DeviceMsg> list) { got[1] = list; }
            public void fail(String reason) { got[1] = reason; }
        });
        TestSupport.await(() -> got[1] != null);
        return (List<DeviceMsg>) got[1];
    }

    private Object searchFence(int terminal, int[][] ids, String[] createTime) throws Exception {
        got[1] = null;
        http.searchFence(0, 10, terminal, new HttpResultListener.HttpSearchFenceListener() {
            public void success(int[] fence, int[] id, String[] time) { ids[0] = fence; ids[1] = id; createTime[0] = time[0]; got[1] = "list"; }
            public void emptyData() { got[1] = "empty"; }
            public void fail(String reason) { got[1] = reason; }
        });
        TestSupport.await(() -> got[1] != null);
        return got[1];
    }

}
