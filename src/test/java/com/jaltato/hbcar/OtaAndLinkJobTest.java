package com.jaltato.hbcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.OTAToolsActivity;
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.fragments.CarConditionFragment;
import com.jaltato.hbcar.stubs.FtpStandIn;
import com.jaltato.hbcar.stubs.Jt808Server;
import com.jaltato.unistepnet.main.LinkService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Job 10 (OTA firmware update from SettingActivity's row through OTAToolsActivity; CarSetActivity's update button:
 * the newer firmware of the FTP stand-in sent through the OTA manager and the Jieli stand-in to its upgrade callback's
 * end) and job 21 (MainActivity starts and binds LinkService; the car tab opens the JT808 link to the platform stand-in
 * while BLE is up).
 * BLE ends where the hidden UUIDs leave the app: the OTA channel cannot be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class OtaAndLinkJobTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private final PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        FtpStandIn.stop();
        TestSupport.tearDown();
    }

    @Test
    public void otaFromSettingsSavesSharedUfwAndSendsOnlyOverAnOpenOtaChannel() throws Exception {
        bluetoothOn();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.lin_ota_update).performClick();
        ActivityController<OTAToolsActivity> ota = Robolectric.buildActivity(OTAToolsActivity.class, shadowOf(setting).getNextStartedActivity()).setup();
        OTAToolsActivity tools = ota.get();

        // a file manager opens files with the app: a .bin is ignored, a .ufw is offered for saving
        ota.newIntent(open("notes.bin"));
        assertNull(ShadowDialog.getLatestDialog());
        ota.newIntent(open("bike_v2.ufw"));
        Dialog save = ShadowDialog.getLatestDialog();
        assertEquals("bike_v2.ufw", ((TextView) save.findViewById(R.id.dialog_content)).getText().toString());
        save.findViewById(R.id.dialog_confirm_btn).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        // update tab lists the saved file; without a BLE link nothing is sent
        tools.findViewById(R.id.ota_update).performClick();
        ListView files = list(tools);
        assertEquals(1, files.getAdapter().getCount());
        tools.findViewById(R.id.up_date_btn).performClick();
        assertEquals("蓝牙未连接请先连接蓝牙", ShadowToast.getTextOfLatestToast());

        // connect tab: its scan finds the bike (the first time the user leaves the tab at once, before the list
        // refresh the result queued has run), a tap connects, the GATT reports the link up
        BluetoothDevice bike = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(bike).setName("GPS_591");
        for (int pass = 0; pass < 2; pass++) {
            tools.findViewById(R.id.ota_connect).performClick();
            for (ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())
                scan.onScanResult(0, new ScanResult(bike, null, -50, 0));
            if (pass == 0) tools.findViewById(R.id.ota_update).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        shadowOf(list(tools)).performItemClick(0);
        assertEquals("连接中...", ShadowToast.getTextOfLatestToast());
        BleCTools ble = app.getBleCTools();
        linkUp(ble, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        tools.findViewById(R.id.ota_update).performClick();
        files = list(tools);
        tools.findViewById(R.id.up_date_btn).performClick();
        assertEquals("请选择升级文件", ShadowToast.getTextOfLatestToast());
        shadowOf(files).performItemClick(0);
        for (int press = 0; press < 2; press++) {
            ShadowToast.reset();
            tools.findViewById(R.id.up_date_btn).performClick();
            // the OTA notify channel sits behind the hidden UUIDs, so the update waits at its first step
            assertEquals("初始化中...", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(ble.isBleConnect());
        assertFalse(ble.isOTANotiy());
        ota.pause().stop().destroy();
        assertFalse(OTAToolsActivity.isOtaConnect);
    }

    @Test
    public void carSetUpdateButtonSendsTheNewerFirmwareThroughTheOtaManager() throws Exception {
        CarSetActivity set = confirmCarSetUpdate(true);
        TestSupport.await(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(set.getMOTAManager());
        assertEquals("0", app.getSpHelper().getStringParameter("sp_location_ota_path", ""));   // no upgrade running
    }

    @Test
    public void firmwareTheBikeDoesNotTakeEndsInTheRetryDialog() throws Exception {
        CarSetActivity set = confirmCarSetUpdate(false);   // no OTA characteristic: every write fails
        // the error arrives on the OTA thread, which clears the manager before it posts the dialog
        TestSupport.await(() -> "重新升级".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn)).getText().toString()));
        assertNull(set.getMOTAManager());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("--send failed"));
    }

    /** Logged in owner on a BLE link with an older firmware: CarSetActivity's update button, its offer confirmed. */
    private CarSetActivity confirmCarSetUpdate(boolean otaCharacteristic) throws Exception {
        TestSupport.platform();
        TestSupport.ftp();   // HB/591/update.json offers HB-591-Y002-0002.ufw
        MainActivity main = (MainActivity) TestSupport.logIn(USER, PASSWORD);
        bluetoothOn();
        BleCTools ble = TestSupport.gattToBike(app);
        linkUp(ble, BluetoothProfile.STATE_CONNECTED);
        if (otaCharacteristic) {
            // the bike's OTA write characteristic, handed in as found: its UUIDs are hidden in this build
            BluetoothGattService otaService = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic otaWrite = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            otaService.addCharacteristic(otaWrite);
            Field found = BleCTools.class.getDeclaredField("gattCharacteristic_OTA");
            found.setAccessible(true);
            found.set(ble, otaWrite);
        }
        TestSupport.frame(ble, TestSupport.frame(0xAA, 0x7D, 0xB1, 16, 1, "860000012345678"));   // auth reply: the owner
        TestSupport.frame(ble, TestSupport.frame(0xAA, 0x7D, 0xB4, 16, -1, "HB-591-Y002-0001"));  // version: one older
        main.findViewById(R.id.mine).performClick();
        TestSupport.current(main).getView().findViewById(R.id.shock_setting).performClick();
        CarSetActivity set = (CarSetActivity) TestSupport.next();

        set.findViewById(R.id.lin_btota).performClick();
        TestSupport.await(() -> "检测到新版本，确认升级".equals(dialogTitle()));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();   // 确认
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_btn).performClick();   // 升级
        return set;
    }

    @Test
    public void mainActivityStartsAndBindsLinkServiceAndCarTabOpensTheLinkWhileBleIsUp() throws Exception {
        TestSupport.platform();
        Jt808Server.start();
        System.setProperty("hbcar.jt808", "127.0.0.1:" + Jt808Server.port());
        bluetoothOn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the system's part: the service MainActivity starts, whose binder its bindService gets back
        LinkService service = Robolectric.buildService(LinkService.class).create().get();
        Intent toLink = new Intent(app, LinkService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(toLink, toLink.getComponent(), service.onBind(toLink));

        MainActivity main = (MainActivity) TestSupport.logIn(USER, PASSWORD);   // bound to 000012345678
        assertTrue(startedServices().contains(LinkService.class.getName()));
        assertTrue(shadowOf(app).getBoundServiceConnections().size() >= 1);
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertEquals(1, shadowOf(gps).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());   // regisGpsListenr
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.511229);   // 0x01577E7D, 0x06C87D7E: the report holds 0x7e/0x7d bytes to escape
        fix.setLongitude(113.802622);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps).simulateLocation(fix);

        assertTrue(TestSupport.current(main) instanceof CarConditionFragment);
        BleCTools ble = TestSupport.gattToBike(app);   // no MAC is stored yet: the GATT opened as the connect screens do
        linkUp(ble, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the car tab's one-second tick, re-armed by the link event
        TestSupport.await(() -> ids().contains(0x0200));
        assertEquals(Arrays.asList(0x0100, 0x0102, 0x0002, 0x0200), ids());
        for (Jt808Server.Message m : Jt808Server.received()) assertTrue(m.xorOk);
        assertEquals("000012345678", Jt808Server.received().get(0).phone);
        Jt808Server.Message loc = Jt808Server.received().get(3);   // the phone's fix, framed and escaped on the wire
        assertArrayEquals(new byte[]{0x01, 0x57, 0x7e, 0x7d, 0x06, (byte) 0xc8, 0x7d, 0x7e}, Arrays.copyOfRange(loc.body, 8, 16));
        StringBuilder wire = new StringBuilder();
        for (byte b : loc.raw) wire.append(String.format("%02x", b & 0xff));
        assertTrue(wire.toString(), wire.toString().contains("01577d027d0106c87d017d02"));
        assertEquals(0x7e, loc.raw[0] & 0xff);
        assertEquals(0x7e, loc.raw[loc.raw.length - 1] & 0xff);
        assertEquals(1, LinkService.connectStateMap.get(0).linkState);

        linkUp(ble, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the tick after the drop
        assertEquals(0, LinkService.connectStateMap.get(0).linkState);
        TestSupport.await(() -> Jt808Server.connected() == 0);
    }

    @Test
    public void closingTheLinkEndsItsSendThreadAndTheNextConnectReleasesTheOldGatt() throws Exception {
        bluetoothOn();
        BleCTools ble = TestSupport.gattToBike(app);
        BluetoothGatt first = ble.mBluetoothGatt;
        linkUp(ble, BluetoothProfile.STATE_CONNECTED);   // starts the send thread, which waits for frames
        Field field = BleCTools.class.getDeclaredField("mSendThread");
        field.setAccessible(true);
        Thread sender = (Thread) field.get(ble);
        TestSupport.await(() -> sender.getState() == Thread.State.WAITING);
        ble.close(false);   // as switching the bike does (CarInfoWindow): the link is only disconnected
        sender.join(2000);
        assertFalse(sender.isAlive());
        assertTrue(ble.connect(ble.BT_adrees));
        assertTrue(shadowOf(first).isClosed());
    }

    private void bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);   // the phone has BLE
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The radio's report on the GATT the app opened. */
    private static void linkUp(BleCTools ble, int state) {
        BluetoothGatt gatt = ble.mBluetoothGatt;
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, state);
    }

    /** VIEW of a file another app shares through a content URI. */
    private Intent open(String name) throws Exception {
        File f = new File(app.getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[1200]);
        }
        Uri uri = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", f);
        return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream");
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(R.id.dialog_title);
        return title == null ? null : title.getText().toString();
    }

    private static ListView list(Activity tools) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = tools.findViewById(R.id.ota_content_fragment);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root.findViewById(R.id.list_devices);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Jt808Server.Message m : Jt808Server.received()) ids.add(m.id);
        return ids;
    }
}
