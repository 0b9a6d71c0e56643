package com.jaltato.hbcar;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.jaltato.hbcar.activitys.GuideLoginActivity;
import com.jaltato.hbcar.audio.RxFFmpegManager;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.ble.BleCToolsTFT;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.http.HttpManage;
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

    /** Forgets the app's singletons, so the next use binds to this test's Application. Call from @After. */
    static void resetSingletons() throws Exception {
        Object[][] all = {{DBManager.class, "instence"}, {BleCTools.class, "intence"}, {BleCToolsTFT.class, "intence"},
                {HttpManage.class, "sHttpManage"}, {UpdateManage.class, "instence"}, {AmapUtils.class, "intence"},
                {HBSimUtils.class, "instance"}, {DisplayControl.class, "intance"}, {HBDialogUtils.class, "intance"},
                {BLEFileTools.class, "instance"}, {RxFFmpegManager.class, "instance"}, {SpHelper.class, "preferences"}};
        for (Object[] s : all) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        LinkService.platformLinkManage = new LinkService.PlatformLinkManage();   // as a new process: no link, no auth code
        LinkService.mNetNumber = 0;
        Field roots = FileProvider.class.getDeclaredField("sCache");   // FileProvider keeps the first test's folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Robolectric's main looper is paused: runs what background work posts until done (20 s at most). */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The app's start of a logged-out user: privacy consent, GuideLogin -> Login -> (platform) -> MainActivity. */
    static Activity logIn(String user, String password) throws Exception {
        GuideLoginActivity guide = Robolectric.buildActivity(GuideLoginActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        guide.findViewById(R.id.guide_login_btn).performClick();
        Activity login = next();
        ((EditText) login.findViewById(R.id.et_phone)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.checkbox_privay).performClick();
        login.findViewById(R.id.login_btn).performClick();
        await(login::isFinishing);
        return next();
    }

    /** The activity the app started last, created and shown. */
    static Activity next() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Bluetooth on and allowed; the app opens its GATT to the bike, whose frames arrive on that GATT's callback. */
    static BleCTools gattToBike(PhoneApplication app) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
        BleCTools ble = app.getBleCTools();
        assertTrue(ble.connect("00:11:22:33:44:55"));
        return ble;
    }

    static void frame(BleCTools ble, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value);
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
