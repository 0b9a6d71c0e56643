package com.jaltato.hbcar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.activitys.LoginActivity;
import com.jaltato.hbcar.activitys.RegisterActivity;
import com.jaltato.hbcar.activitys.SplashActivity;
import com.jaltato.hbcar.audio.RxFFmpegManager;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.BleCToolsTFT;
import com.jaltato.hbcar.common.UserInfo;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.stubs.FtpStandIn;
import com.jaltato.hbcar.stubs.Jt808Server;
import com.jaltato.hbcar.stubs.PlatformServer;
import com.jaltato.hbcar.update.UpdateManage;
import com.jaltato.hbcar.utils.AmapUtils;
import com.jaltato.hbcar.utils.BLEFileTools;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.utils.HBDialogUtils;
import com.jaltato.hbcar.utils.HBSimUtils;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.unistepnet.main.LinkService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: Robolectric makes a new Application per test, the app's singletons keep the first one. */
final class TestSupport {
    private TestSupport() {
    }

    /** The platform stand-in up and the app pointed at it (call from @Before); returns this test's Application. */
    static PhoneApplication platform() throws Exception {
        System.setProperty("hbcar.http", PlatformServer.start());
        return (PhoneApplication) RuntimeEnvironment.getApplication();
    }

    /** The FTP stand-in (update.json, logos) up and the app pointed at it (call from @BeforeClass; FtpStandIn.stop() after). */
    static void ftp() throws Exception {
        System.setProperty("hbcar.ftp", "127.0.0.1:" + FtpStandIn.start());
    }

    /** Call from @After: the stand-ins stopped, and as a new process: no link, the app's singletons and static flags cleared. */
    static void tearDown() throws Exception {
        LinkService.platformLinkManage.closeSocket(0);
        Jt808Server.stop();
        PlatformServer.stop();
        // Each singleton keeps the Application it was built with. Nulling the static field makes
        // the next test's getter build a new one on the new Application. A renamed field fails
        // here with NoSuchFieldException.
        Object[][] all = {{DBManager.class, "instence"}, {BleCTools.class, "intence"}, {BleCToolsTFT.class, "intence"},
                {HttpManage.class, "sHttpManage"}, {UpdateManage.class, "instence"}, {AmapUtils.class, "intence"},
                {HBSimUtils.class, "instance"}, {DisplayControl.class, "intance"}, {HBDialogUtils.class, "intance"},
                {BLEFileTools.class, "instance"}, {RxFFmpegManager.class, "instance"}, {SpHelper.class, "preferences"}};
        for (Object[] s : all) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // A new manager, not a reset one, so no auth code or link state carries into the next
        // test.
        LinkService.platformLinkManage = new LinkService.PlatformLinkManage();   // no link, no auth code
        LinkService.mNetNumber = 0;
        PhoneApplication.IsTestUser = false;
        BindingDeviceActivity.Is_binded_finsh = false;
        BindingDeviceActivity.IsAuthentication_bind = 0;
        // FileProvider caches its path roots statically, keyed by authority, so later tests would
        // write into the first test's Application folders unless the cache is emptied.
        Field roots = FileProvider.class.getDeclaredField("sCache");   // FileProvider keeps the first test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Robolectric's main looper is paused: runs what background work posts until done (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // done is checked before every idle, so a condition already true returns at once. Past
        // 20000 ms the assertion fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            // The short sleep lets the background threads make progress between runs of the main
            // looper.
            Thread.sleep(20);
        }
    }

    /** GuideLoginActivity (its privacy consent agreed when asked) -> its login button -> LoginActivity, privacy box ticked. */
    static LoginActivity toLogin(GuideLoginActivity guide) throws Exception {
        Dialog consent = ShadowDialog.getLatestDialog();
        // The consent dialog only appears on a first start. The latest dialog may be absent or
        // already closed.
        if (consent != null && consent.isShowing()) consent.findViewById(R.id.dialog_confirm_btn).performClick();
        guide.findViewById(R.id.guide_login_btn).performClick();
        LoginActivity login = (LoginActivity) next();
        // A click toggles the box, so it is clicked exactly once here.
        login.findViewById(R.id.checkbox_privay).performClick();
        return login;
    }

    /** A logged-out user's login screen: phone and password typed, login tapped. */
    static LoginActivity tryLogIn(String user, String password) throws Exception {
        LoginActivity login = toLogin(Robolectric.buildActivity(GuideLoginActivity.class).setup().get());
        fill(login, R.id.et_phone, user);
        fill(login, R.id.et_password, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** The app's start of a logged-out user: privacy consent, GuideLogin -> Login -> (platform) -> MainActivity. */
    static Activity logIn(String user, String password) throws Exception {
        LoginActivity login = tryLogIn(user, password);
        // The activity only finishes after the platform accepts the login. The next start is then
        // the screen the app went to.
        await(login::isFinishing);
        return next();
    }

    /** A new user (password abc123) registered from the login screen's register link. */
    static void register(String user) throws Exception {
        toLogin(Robolectric.buildActivity(GuideLoginActivity.class).setup().get()).findViewById(R.id.register_tv).performClick();
        RegisterActivity register = (RegisterActivity) next();
        fill(register, R.id.et_phone, user);
        fill(register, R.id.et_password, "abc123");
        fill(register, R.id.et_password_again, "abc123");
        register.findViewById(R.id.register_btn).performClick();
        await(register::isFinishing);
    }

    /** The activity the app started last, created and shown. */
    static Activity next() throws Exception {
        // Starts are posted to the paused main looper, so it runs first. getNextStartedActivity
        // consumes the intent, so each start is returned once.
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Built from the started intent, so its extras reach the new activity.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The app's start: SplashActivity and its delay (next() then shows where it went). */
    static void splash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the paused clock 2 s so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** An earlier run's state: consent stored, and the user_message row as HttpManage.loginPassword writes it. */
    static void storedLogin(String user, String loginId) {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        app.getSpHelper().setParameter("sp_user_firast_protatol", 1);
        PhoneApplication.agreeMapPrivacy(app);
        app.mUserInfo.password = "123456";
        DBManager.getIntence(app).UpdateLogIdAndToken(user, loginId, "token-stored-login-0001");
        // A fresh UserInfo leaves nothing logged in in memory. Only the stored row and preferences
        // carry the earlier session, as after a restart.
        app.mUserInfo = new UserInfo();
    }

    /** The fragment MainActivity shows, once the looper ran. */
    static Fragment current(FragmentActivity main) {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays out a list on a 1080 x 1920 screen, so its rows exist. */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Bluetooth on and allowed; the app opens its GATT to the bike, whose frames arrive on that GATT's callback. */
    static BleCTools gattToBike(PhoneApplication app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // These are the runtime Bluetooth permissions the app checks before scanning or
        // connecting.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        BleCTools ble = app.getBleCTools();
        assertTrue(ble.connect("00:11:22:33:44:55"));
        return ble;
    }

    static void frame(BleCTools ble, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value);
        // Called on the test thread as a notification would arrive. UI updates it posts need
        // idle().
        shadowOf(ble.mBluetoothGatt).getGattCallback().onCharacteristicChanged(ble.mBluetoothGatt, c);
    }

    /** AA 7D cmd len first text [last]: a device frame with an ASCII payload (last < 0: none). */
    static byte[] frame(int h0, int h1, int cmd, int len, int first, String text) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        byte[] f = new byte[5 + t.length];
        f[0] = (byte) h0; f[1] = (byte) h1; f[2] = (byte) cmd; f[3] = (byte) len;
        if (first >= 0) {
            f[4] = (byte) first;
            System.arraycopy(t, 0, f, 5, t.length);
        } else {
            System.arraycopy(t, 0, f, 4, t.length);
        }
        return f;
    }
}
