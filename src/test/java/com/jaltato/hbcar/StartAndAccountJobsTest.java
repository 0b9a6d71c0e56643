package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaltato.hbcar.TestSupport.current;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.idle;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.splash;
import static com.jaltato.hbcar.TestSupport.storedLogin;
import static com.jaltato.hbcar.TestSupport.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.poisearch.PoiSearch;
import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.PermissActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.activitys.WebViewActivity;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.fragments.CarConditionFragment;
import com.jaltato.hbcar.fragments.FuWuFragment;
import com.jaltato.hbcar.fragments.GuideBindingFragment;
import com.jaltato.hbcar.fragments.MineFragment;
import com.jaltato.hbcar.fragments.ShoppingFragment;
import com.jaltato.hbcar.stubs.FtpStandIn;
import com.jaltato.hbcar.stubs.PlatformServer;
import com.jaltato.hbcar.views.LoadingView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Jobs 1 (start), 2 (privacy consent), 3 (log in), 5 (main tabs) and 13 (settings and profile) of shared/jobs.md, each
 * from the screen where it starts, against the platform stand-in (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    /**
     * Set again before each test; tests read shared preferences, mUserInfo and the login state
     * through it.
     */
    private PhoneApplication app;
    /**
     * Set only by settingsOfStoredLogin; it stays null in tests that don't go through settings.
     */
    private ActivityController<MainActivity> main;

    @BeforeClass
    public static void startFtp() throws Exception {   // MainActivity.onResume runs the update check over FTP
        // Runs once for the class, and stopFtp shuts the server down after the last test.
        TestSupport.ftp();
    }

    @AfterClass
    public static void stopFtp() {
        FtpStandIn.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The first assertion of job 1 relies on no login being stored at this point.
        app = TestSupport.platform();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    // ---------------------------------------------------------------- job 1: start

    @Test
    public void startGoesToGuideLoginUntilALoginIsStoredThenToMain() throws Exception {
        // Precondition: with no stored login, the splash must route to the guide login screen.
        assertFalse(app.userIsLogin());
        splash();
        assertTrue(next() instanceof GuideLoginActivity);

        // storedLogin writes a login record (phone, login id), and the second splash in this same
        // test finds it and opens MainActivity.
        storedLogin("13800000000", "1001");
        splash();
        assertTrue(next() instanceof MainActivity);
    }

    // ---------------------------------------------------------------- job 2: privacy consent

    @Test
    public void privacyConsentFromSplash() throws Exception {
        ServiceSettings.updatePrivacyAgree(app, false);   // a fresh install (the SDK keeps it per process)
        splash();
        GuideLoginActivity guide = (GuideLoginActivity) next();
        // The consent dialog is the latest one shown once GuideLoginActivity is up.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        // Cancel only shows a toast: the dialog stays open, the consent preference stays 0 and the
        // map SDK still refuses.
        consent.findViewById(R.id.dialog_cancel_btn).performClick();
        assertEquals("必须同意才能开始服务", ShadowToast.getTextOfLatestToast());
        assertTrue(consent.isShowing());
        assertEquals(0, app.getSpHelper().getIntParameter("sp_user_firast_protatol", 0));
        assertFalse(mapConsent());

        // Confirm closes the dialog, stores 1 in the preference, unlocks the map SDK and leaves
        // the guide screen open.
        consent.findViewById(R.id.dialog_confirm_btn).performClick();
        assertFalse(consent.isShowing());
        assertEquals(1, app.getSpHelper().getIntParameter("sp_user_firast_protatol", 0));
        assertTrue(mapConsent());
        assertFalse(guide.isFinishing());
    }

    // ---------------------------------------------------------------- job 3: log in

    @Test
    public void loginFromGuideStoresUserFetchesDevicesAndOpensMain() throws Exception {
        LoginActivity login = toLogin();
        typeLogin(login, USER, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The login request completes off the main thread, so the test polls until an activity
        // start is queued.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        assertEquals("000012345678", app.mUserInfo.btSn);   // the demo user's device, from searchDevice
        // This is the same login id that the stored-login tests write for USER.
        assertEquals("1001", DBManager.getIntence(app).GetIsLoginUser().get("login_id"));

        // bound: MainActivity opens on the car page
        assertTrue(current((MainActivity) next()) instanceof CarConditionFragment);
    }

    @Test
    public void loginMistakesSendNothingAndWrongPasswordShowsPlatformMessage() throws Exception {
        LoginActivity login = toLogin();
        typeLogin(login, "12345678901", PASSWORD);             // not a mobile number
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        // An empty password also keeps the button disabled.
        typeLogin(login, USER, "");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());

        typeLogin(login, USER, PASSWORD);
        ((CheckBox) login.findViewById(R.id.checkbox_privay)).setChecked(false);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("请勾选并同意后进行登录", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any stray background request time to land, so the null record
        // shows that nothing was stored.
        Thread.sleep(300);
        idle();
        assertNull(DBManager.getIntence(app).GetIsLoginUser());

        // performClick toggles the box back to ticked.
        login.findViewById(R.id.checkbox_privay).performClick();
        typeLogin(login, USER, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // The message comes from the platform's reply, so the test waits for it.
        TestSupport.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A null start means no screen was opened after the failed login.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void builtInTestAccountOpensCarPageWithoutPlatform() throws Exception {
        // With the platform stopped, reaching the car page proves this account never asks the
        // server.
        PlatformServer.stop();
        LoginActivity login = toLogin();
        typeLogin(login, "999-2023", "2023-999");
        login.findViewById(R.id.login_btn).performClick();
        // A static flag on the application class, set by the built-in credentials.
        assertTrue(PhoneApplication.IsTestUser);
        assertTrue(current((MainActivity) next()) instanceof CarConditionFragment);
    }

    // ---------------------------------------------------------------- job 5: main tabs

    @Test
    public void mainTabsForStoredUnboundLogin() throws Exception {
        // Login id 2002 is used here as the unbound account, so the car tab shows
        // GuideBindingFragment in place of CarConditionFragment.
        storedLogin("13900000009", "2002");
        splash();
        MainActivity main = (MainActivity) next();
        assertTrue(current(main) instanceof GuideBindingFragment);
        // The tab ids don't match their fragment names; the mapping is locus to ShoppingFragment,
        // navigation to FuWuFragment and mine to MineFragment.
        main.findViewById(R.id.locus).performClick();
        assertTrue(current(main) instanceof ShoppingFragment);
        main.findViewById(R.id.navigation).performClick();
        assertTrue(current(main) instanceof FuWuFragment);
        main.findViewById(R.id.mine).performClick();
        assertTrue(current(main) instanceof MineFragment);
        // The mine page shows the stored phone number as the user name.
        assertEquals("13900000009", text(main.getWindow().getDecorView(), R.id.user_name));
        main.findViewById(R.id.car_condition).performClick();
        // Returning to the car tab picks the binding guide again, so tab switching keeps the
        // unbound choice.
        assertTrue(current(main) instanceof GuideBindingFragment);
    }

    // ---------------------------------------------------------------- job 13: settings and profile

    @Test
    public void logoutFromSettingsSendsMainBackToGuideLogin() throws Exception {
        SettingActivity setting = settingsOfStoredLogin();
        // un_login clears the stored login and finishes settings.
        setting.findViewById(R.id.un_login).performClick();
        assertEquals("退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());
        assertFalse(app.userIsLogin());

        // back on MainActivity: logged out, it goes to GuideLoginActivity
        main.pause().resume();
        // The kept MainActivity itself starts GuideLoginActivity and finishes.
        assertEquals(GuideLoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void deregisteredNumberIsRefusedAtLogin() throws Exception {
        SettingActivity setting = settingsOfStoredLogin();
        // un_rigste_access opens a confirm dialog, and its confirm button deregisters the account.
        setting.findViewById(R.id.un_rigste_access).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals("注销账户", ShadowToast.getTextOfLatestToast());
        assertTrue(setting.isFinishing());

        // A fresh login with the same credentials now gets the platform's "user does not exist"
        // reply.
        LoginActivity login = toLogin();
        typeLogin(login, USER, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("该用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mineClearsCacheOpensWebPagesAndPermissionPages() throws Exception {
        storedLogin(USER, "1001");
        splash();
        MainActivity main = (MainActivity) next();
        main.findViewById(R.id.mine).performClick();
        // A file placed in the cache dir must be gone after clear_cache.
        File junk = new File(app.getCacheDir(), "junk.bin");
        assertTrue(junk.createNewFile());
        main.findViewById(R.id.clear_cache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(junk.exists());

        // The user guide opens WebViewActivity, which loads the guide page.
        main.findViewById(R.id.user_guide).performClick();
        WebViewActivity web = (WebViewActivity) next();
        WebView view = web.findViewById(R.id.webview);
        assertEquals("http://gps.vendor.example:8099/userBook.html", shadowOf(view).getLastLoadedUrl());
        // a link that is not http(s) goes to the system
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "tel:4000000000");
        assertEquals("tel:4000000000", shadowOf(web).getNextStartedActivity().getDataString());

        main.findViewById(R.id.lin_permiss).performClick();
        PermissActivity permiss = (PermissActivity) next();
        // window_btn asks for overlay permission for this package, and other_btn opens the app
        // details settings.
        permiss.findViewById(R.id.window_btn).performClick();
        Intent overlay = shadowOf(permiss).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + app.getPackageName(), overlay.getDataString());
        permiss.findViewById(R.id.other_btn).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(permiss).getNextStartedActivity().getAction());
    }

    @Test
    public void loadingViewTakesOneStepPerTickAfterItIsAttachedAgain() throws Exception {
        SettingActivity setting = settingsOfStoredLogin();
        LoadingView spinner = setting.findViewById(R.id.load_view);
        ViewGroup parent = (ViewGroup) spinner.getParent();
        int at = parent.indexOfChild(spinner);
        // Removing and re-adding at the same index keeps the layout unchanged.
        parent.removeView(spinner);   // detached and attached again within one tick, as a recycled row is
        parent.addView(spinner, at);
        idle();
        // rotateDegree is read through reflection with setAccessible.
        Field degree = LoadingView.class.getDeclaredField("rotateDegree");
        degree.setAccessible(true);
        int before = degree.getInt(spinner);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // In 100 ms the angle must grow by exactly 30, so a re-attach that left the view stepping
        // more than once per tick fails here.
        assertEquals(before + 30, degree.getInt(spinner));
    }

    // ---------------------------------------------------------------- the paths these jobs share

    /** Splash -> GuideLogin -> agree -> login button -> LoginActivity with the privacy box ticked. */
    private LoginActivity toLogin() throws Exception {
        splash();
        // The TestSupport helper agrees to the consent, presses the login button and ticks the
        // privacy box.
        return TestSupport.toLogin((GuideLoginActivity) next());
    }

    /** Stored login: Splash -> MainActivity (kept in main) -> mine tab -> gear -> SettingActivity. */
    private SettingActivity settingsOfStoredLogin() throws Exception {
        storedLogin(USER, "1001");
        splash();
        // Built from the intent the splash queued on the application, so the controller stays in
        // main for a later pause and resume.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.mine).performClick();
        main.get().findViewById(R.id.ic_setting_icon).performClick();
        return (SettingActivity) next();
    }

    /**
     * The login button's enabled state reacts to the text in these two fields.
     */
    private static void typeLogin(Activity login, String phone, String password) {
        fill(login, R.id.et_phone, phone);
        fill(login, R.id.et_password, password);
    }

    /** The search SDK refuses (AMapException) until the privacy consent is given. */
    private boolean mapConsent() {
        try {
            // Any exception from the constructor counts as a refusal.
            new PoiSearch(app, new PoiSearch.Query("充电站", ""));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
