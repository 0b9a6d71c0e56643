package com.jaltato.hbcar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.NaviActivity;
import com.jaltato.hbcar.db.DBManager;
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

@RunWith(RobolectricTestRunner.class)
public class MapAndServiceJobsTest {
    private PhoneApplication app;
    private final Object[] got = new Object[1];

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
    public void navigation() throws Exception {
        PhoneApplication.agreeMapPrivacy(app);
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fuwu_map).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Tip tip = new Tip();
        tip.setName("北京路");
        tip.setAddress("广州市越秀区北京路");
        tip.setPostion(new LatLonPoint(23.1255, 113.27));
        DBManager.getIntence(app).addNaviMsg(tip);
        EditText search = main.findViewById(R.id.search_input);
        search.requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.input_list);
        System.out.println("COUNT " + list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT " + next);
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, next).setup().get();
        navi.onInitNaviSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
    }

    private void login() throws Exception {
        new LoginPagerPresenter(app, new ILoginPagerCallback() {
            public void passwordLoginSuccess() { got[0] = "ok"; }
            public void passwordLoginFail(String errorMsg) { got[0] = errorMsg; }
        }).loginPassword("13800138000", "123456", 1);
        TestSupport.await(() -> got[0] != null);
        assertEquals("ok", got[0]);
    }
}
