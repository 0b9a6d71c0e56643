package com.jaltato.hbcar;

import static com.jaltato.hbcar.TestSupport.current;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.frame;
import static com.jaltato.hbcar.TestSupport.gattToBike;
import static com.jaltato.hbcar.TestSupport.logIn;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.jaltato.hbcar.activitys.BtSetActivity;
import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.activitys.EcuSetActivity;
import com.jaltato.hbcar.activitys.JinXiaoShangSetActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.utils.ByteTools;
import com.jaltato.hbcar.views.DialogView;
import com.jaltato.hbcar.views.MyLoadingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Car settings (job 8): MineFragment -> CarSetActivity -> BtSetActivity, EcuSetActivity, JinXiaoShangSetActivity over a
 * BLE link brought up through BleCTools' own GATT callback. Each change ends as the frame BleCTools queues for its send
 * thread (whose radio write then fails here: the UUIDs are blank) or, where the frame itself is hidden, as the state
 * BleCTools stores with it.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSettingsJobTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    private static final String BIKE = "860000012345678";                    // IMEI of its device 000012345678
    private final List<String> sent = new CopyOnWriteArrayList<>();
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
    public void mineOpensCarSettingsAndEachSettingsScreenSendsItsChange() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        BleCTools ble = linkUp(1, BIKE);
        // The device's feature bytes come from the EBA2 read, a hidden characteristic: as it would report them
        // (controller and dealer settings supported).
        ble.read_BleEBA2_date[13] = 0x30;
        main.findViewById(R.id.mine).performClick();
        current(main).getView().findViewById(R.id.shock_setting).performClick();
        CarSetActivity set = (CarSetActivity) next();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof MyLoadingView && loading.isShowing());

        frame(ble, status(0x84, 0x04, 0x10));   // status: speed limit on, tone and auto-lock off, alarm level high
        assertFalse(loading.isShowing());
        assertFalse(((Switch) set.findViewById(R.id.switch_bt_tone)).isChecked());
        assertFalse(((Switch) set.findViewById(R.id.switch_bt_auto_lock)).isChecked());
        View warn = set.findViewById(R.id.set_card_warnType);
        assertEquals("高", text(warn, R.id.carset_txt_msg));
        assertEquals(View.VISIBLE, set.findViewById(R.id.jxs_mode).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.contor_mode).getVisibility());
        warn.findViewById(R.id.car_set_radiobtn_def).performClick();   // alarm level low
        assertEquals(1, app.yb_card_warnType);
        assertTrue(sent.contains("AA 7D 20 07 08 00 00 00 00 00 00"));

        set.findViewById(R.id.lin_btpower).performClick();
        BtSetActivity bt = (BtSetActivity) next();
        Switch limit = bt.findViewById(R.id.limit_speech);
        assertEquals(1, ble.speech_limite_switch);
        limit.setPressed(true);
        limit.performClick();
        // Its frame is hidden (empty); BleCTools stores the new state right after queuing it.
        assertEquals(0, ble.speech_limite_switch);
        assertEquals(0, app.getSpHelper().getIntParameter("sp_limite_speech", -1));

        set.findViewById(R.id.contor_mode).performClick();
        EcuSetActivity ecu = (EcuSetActivity) next();
        ecu.findViewById(R.id.car_set_ecu_tcs).findViewById(R.id.car_set_radiobtn_second).performClick();   // TCS off
        assertTrue(sent.contains("AA 7D 09 02 14 00"));

        set.findViewById(R.id.jxs_mode).performClick();   // the platform says the device is activated: password
        JinXiaoShangSetActivity jxs = (JinXiaoShangSetActivity) enterPassword(set, "345678");   // SN's last six
        assertTrue(sent.contains("AA 7D 1C 06 01 00 00 00 00 00 00"));   // asks for the controller's parameters
        jxs.findViewById(R.id.set_ecu_dianliu).performClick();
        confirm(ShadowDialog.getLatestDialog(), "50");   // current limit 50 A
        assertTrue(sent.contains("AA 7D 1C 06 06 32 00 00 00 00 00"));
        View gear = jxs.findViewById(R.id.set_ecu_gear_h_speech);
        gear.performClick();   // speed level: its menu, 运动模式 picked
        Field popup = gear.getClass().getDeclaredField("mDistancePop");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(gear)).getMenu().performIdentifierAction(R.id.jxs_gear_mode_s, 0);
        assertTrue(sent.contains("AA 7D 1C 06 1A 03 00 00 00 00 00"));
    }

    @Test
    public void carSettingsNeedTheLinkAndTheOwner() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        main.findViewById(R.id.mine).performClick();
        View row = current(main).getView().findViewById(R.id.shock_setting);
        row.performClick();
        assertEquals("请先连接蓝牙设备", ShadowToast.getTextOfLatestToast());
        linkUp(3, BIKE);   // auth reply 3: this phone is a sub-user of the device
        row.performClick();
        assertEquals("子用户不支持设置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dealerSettingsNeedAnActivatedDeviceAndItsPassword() throws Exception {
        logIn(USER, PASSWORD);
        BleCTools ble = linkUp(1, "860000012345679");   // a device the platform has not activated
        CarSetActivity set = Robolectric.buildActivity(CarSetActivity.class).setup().get();
        set.findViewById(R.id.jxs_mode).performClick();
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("车辆未开通高级功能,如需使用高级功能,请联系经销商开通",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        frame(ble, frame(0xAA, 0x7D, 0xB1, 16, 1, BIKE));   // now the activated one
        set.findViewById(R.id.jxs_mode).performClick();
        enterPassword(set, "123456");   // the password of a device without SN, not this one's
        assertEquals("密码不对", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(set).getNextStartedActivity());
    }

    @Test
    public void valuesOutOfRangeAreRefusedBeforeBleCTools() throws Exception {
        logIn(USER, PASSWORD);
        BleCTools ble = linkUp(1, BIKE);
        BtSetActivity bt = Robolectric.buildActivity(BtSetActivity.class).setup().get();
        bt.findViewById(R.id.voltage_ele_switch).performClick();
        assertEquals("当前版本不支持，请更新到最新版本", ShadowToast.getTextOfLatestToast());   // EBA2 (hidden) unreadable
        String[][] voltages = {{"250", "40", "电压设置过大，不能超过200V"}, {"1.5", "40", "电压设置过小"}, {"41", "40", "满电必须大于欠压2V以上"}};
        for (String[] v : voltages) {
            fill(bt, R.id.edi_voltage_ele_full, v[0]);
            fill(bt, R.id.edi_voltage_ele_under, v[1]);
            bt.findViewById(R.id.btn_voltage_ele_ok).performClick();
            assertEquals(v[2], ShadowToast.getTextOfLatestToast());
        }

        JinXiaoShangSetActivity jxs = Robolectric.buildActivity(JinXiaoShangSetActivity.class).setup().get();
        for (int id : new int[]{R.id.set_ecu_votalge_guoya, R.id.set_ecu_votalge_qianya}) {   // before the controller reports its voltage
            jxs.findViewById(id).performClick();
            confirm(ShadowDialog.getLatestDialog(), "200");
            assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
        }
        byte[] params = new byte[18];   // AA 7D C1: state 1, ok, 11 parameter bytes (current 60 A, ceiling 70 A)
        params[0] = (byte) 0xAA; params[1] = 0x7D; params[2] = (byte) 0xC1; params[3] = 14;
        params[4] = 1; params[5] = 1; params[6] = 11; params[7 + 5] = 60; params[7 + 10] = 70;
        frame(ble, params);
        View limit = jxs.findViewById(R.id.set_ecu_dianliu);
        assertEquals("60A", text(limit, R.id.carset_txt_msg));
        for (String value : new String[]{"75", "10"}) {
            limit.performClick();
            confirm(ShadowDialog.getLatestDialog(), value);
            assertEquals("设置失败,最大限流为:70,最小限流为:20", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(sent.stream().noneMatch(f -> f.startsWith("AA 7D 1C 06 06") || f.startsWith("AA 7D 1C 06 07") || f.startsWith("AA 7D 1C 06 08")));
    }

    /**
     * The bike's link as the app gets it: GATT connected on BleCTools' callback, then the device's auth reply (B1).
     * The frames BleCTools queues for its send thread are noted in {@link #sent}.
     */
    private BleCTools linkUp(int auth, String imei) throws Exception {
        BleCTools ble = gattToBike(app);
        Field queue = BleCTools.class.getDeclaredField("mSendQueue");
        queue.setAccessible(true);
        queue.set(ble, new ConcurrentLinkedQueue<byte[]>() {
            @Override
            public boolean offer(byte[] f) {
                sent.add(ByteTools.logBytes(f));
                return super.offer(f);
            }
        });
        shadowOf(ble.mBluetoothGatt).notifyConnection(ble.BT_adrees);
        assertTrue(ble.isBleConnect());
        frame(ble, frame(0xAA, 0x7D, 0xB1, 16, auth, imei));
        return ble;
    }

    /** The advanced-settings password dialog (after the platform's activation check): type, confirm. */
    private static Activity enterPassword(CarSetActivity set, String password) throws Exception {
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof DialogView && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_Edit)).setText(password);
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
        return shadowOf(set).peekNextStartedActivity() == null ? null : next();
    }

    private static void confirm(Dialog dialog, String value) {
        ((EditText) dialog.findViewById(R.id.edi_dialog_msg)).setText(value);
        dialog.findViewById(R.id.dialog_confirm_btn).performClick();
    }

    /** Status frame (AA 7D B2): state bits (4), switch bits (9), key-card bits (12). */
    private static byte[] status(int state, int switches, int card) {
        byte[] f = new byte[16];
        f[0] = (byte) 0xAA; f[1] = 0x7D; f[2] = (byte) 0xB2; f[3] = 12;
        f[4] = (byte) state; f[9] = (byte) switches; f[12] = (byte) card;
        return f;
    }
}
