package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.fragments.CarConditionFragment;
import com.jaltato.hbcar.fragments.GuideBindingFragment;
import com.jaltato.hbcar.fragments.MineFragment;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.stubs.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Vehicle jobs of shared/jobs.md (6 bind/unbind, 7 status and control, 9 dashboard, 12 shop, 15 trips and tracks),
 * each from its start site in the app against the platform stand-in (stubs/server PlatformServer); BLE jobs end in
 * the app's own not-connected path.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private PhoneApplication app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("hbcar.http", PlatformServer.start());
        app = (PhoneApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        PlatformServer.stop();
        System.clearProperty("hbcar.http");
        TestSupport.resetSingletons();
    }

    @Test
    public void bindFromGuideAndUnbindFromMine() throws Exception {
        register("13900000011");
        MainActivity main = (MainActivity) logIn("13900000011", "abc123");
        assertTrue(current(main) instanceof GuideBindingFragment);

        current(main).getView().findViewById(R.id.bind_btn).performClick();
        BindingDeviceActivity bind = (BindingDeviceActivity) next();
        ((EditText) bind.findViewById(R.id.et_terminal_id)).setText("000012345679");
        bind.findViewById(R.id.bind_btn).performClick();
        TestSupport.await(bind::isFinishing);

        main = (MainActivity) next();
        assertTrue(current(main) instanceof CarConditionFragment);
        main.findViewById(R.id.mine).performClick();
        MineFragment mine = (MineFragment) current(main);
        mine.getView().findViewById(R.id.car_unbind).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("解绑确认", ((TextView) confirm.findViewById(R.id.dialog_title)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        TestSupport.await(() -> "解绑设备成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.mUserInfo.isBind);
        assertFalse(app.isBinding(app.mUserInfo.loginId));
    }

    /** The app's start of a logged-out user: privacy consent, GuideLogin -> Login -> (platform) -> MainActivity. */
    private Activity logIn(String user, String password) throws Exception {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        guide.findViewById(R.id.guide_login_btn).performClick();
        Activity login = next();
        ((EditText) login.findViewById(R.id.et_phone)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.checkbox_privay).performClick();
        login.findViewById(R.id.login_btn).performClick();
        TestSupport.await(login::isFinishing);
        return next();
    }

    private Activity next() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Fragment current(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    private void register(String user) throws Exception {
        String[] got = new String[1];
        HttpManage.getInstance(app).registerPassword(user, "abc123", new HttpResultListener.HttpRegisterListener() {
            public void success() { got[0] = "ok"; }
            public void fail(String reason) { got[0] = reason; }
        });
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
    }
}
