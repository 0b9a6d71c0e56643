package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.SplashActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.common.UserInfo;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.jgpush.JGReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.NotificationMessage;

/**
 * Rules the jobs rest on: the stored login decides where the start goes, a push notification is
 * kept in the message log, and BleCTools (blank UUIDs) loads so the application can start.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /** The app's singletons keep the first Application they saw; each test starts a new one. */
    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    private Intent startFromSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void storedLoginIdLogsInAndStartGoesToMain() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        // The row the login path writes (HttpManage.loginPassword -> UpdateLogIdAndToken).
        app.mUserInfo.password = "pw";
        DBManager.getIntence(app).UpdateLogIdAndToken("13800000000", "1001", "token-1");
        app.mUserInfo = new UserInfo();

        assertTrue(app.userIsLogin());
        assertEquals("13800000000", app.mUserInfo.userName);
        assertEquals("1001", app.mUserInfo.loginId);
        assertEquals(MainActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void noStoredLoginStartGoesToGuideLogin() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        assertFalse(app.userIsLogin());
        assertEquals(GuideLoginActivity.class.getName(), startFromSplash().getComponent().getClassName());
    }

    @Test
    public void pushNotificationIsStoredAsCarMsg() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        app.mUserInfo.userName = "13800000000";
        app.mUserInfo.loginId = "1001";
        NotificationMessage message = new NotificationMessage();
        message.notificationContent = "车辆已进入围栏";

        new JGReceiver().onNotifyMessageArrived(app, message);

        List<CarMsg> msgs = DBManager.getIntence(app).queryAllMsg("time desc", true);
        assertEquals(1, msgs.size());
        assertEquals("车辆已进入围栏", msgs.get(0).getMsg());
        assertEquals("1001", msgs.get(0).getLoginId());
    }

    @Test
    public void pushNotificationWithoutTextIsNotStored() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        app.mUserInfo.userName = "13800000000";
        app.mUserInfo.loginId = "1001";
        NotificationMessage message = new NotificationMessage();
        message.notificationContent = "";

        new JGReceiver().onNotifyMessageArrived(app, message);

        assertTrue(DBManager.getIntence(app).queryAllMsg("time desc", true).isEmpty());
    }

    @Test
    public void bleCToolsLoadsWithBlankUuids() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        // PhoneApplication.onCreate already ran BleCTools.getIntence; the blank UUIDs give none.
        assertNotNull(app.getBleCTools());
        assertNull(BleCTools.UUID_HEBU_SERVICE);
        assertFalse(app.getBleCTools().isBleConnect());
    }
}
