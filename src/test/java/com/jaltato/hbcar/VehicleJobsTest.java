/*
 * Drives the app's vehicle features end to end under Robolectric. Each test starts at the screen a
 * user would use, taps real views, and checks toasts, stored rows, started activities and view
 * text against replies from the PlatformServer that setUp points the app at. TestSupport helpers
 * log in, build the next started activity and pump the paused main looper, so asynchronous
 * platform replies are waited for with TestSupport.await rather than asserted at once. Bluetooth
 * features are fed GATT notifications through TestSupport.frame, or end in the app's not-connected
 * branch. tearDown clears the app's singletons so that each test starts fresh.
 */
package com.jaltato.hbcar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaltato.hbcar.TestSupport.current;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.frame;
import static com.jaltato.hbcar.TestSupport.gattToBike;
import static com.jaltato.hbcar.TestSupport.idle;
import static com.jaltato.hbcar.TestSupport.layout;
import static com.jaltato.hbcar.TestSupport.logIn;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.register;
import static com.jaltato.hbcar.TestSupport.text;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.ItineraryDetailsActivity;
import com.jaltato.hbcar.activitys.ItineraryReportActivity;
import com.jaltato.hbcar.activitys.LocusActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.ShopInfoActivity;
import com.jaltato.hbcar.activitys.YiBiaoActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.fragments.CarConditionFragment;
import com.jaltato.hbcar.fragments.GuideBindingFragment;
import com.jaltato.hbcar.fragments.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Vehicle jobs of shared/jobs.md (6 bind/unbind, 7 status and control, 9 dashboard, 12 shop, 15 trips and tracks),
 * each from its start site in the app against the platform stand-in (stubs/server PlatformServer); BLE jobs end in
 * the app's own not-connected path.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleJobsTest {
    /**
     * USER must be an account the platform server already knows with a device bound, since its
     * tests reach the car page and trips. The register tests use their own fresh numbers so they
     * start unbound.
     */
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    /**
     * The Application for this test, from TestSupport.platform. The app code under test reads
     * mUserInfo and its SpHelper from it.
     */
    private PhoneApplication app;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the first request already goes to the server.
        app = TestSupport.platform();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void bindFromGuideAndUnbindFromMine() throws Exception {
        // A new number gives an account with no device. The register helper waits for the
        // registration screen to finish before logIn starts over from the guide.
        register("13900000011");
        MainActivity main = (MainActivity) logIn("13900000011", "abc123");
        // An unbound account lands on the binding guide instead of the car page.
        assertTrue(current(main) instanceof GuideBindingFragment);

        current(main).getView().findViewById(R.id.bind_btn).performClick();
        BindingDeviceActivity bind = (BindingDeviceActivity) next();
        fill(bind, R.id.et_terminal_id, "000012345679");
        bind.findViewById(R.id.bind_btn).performClick();
        // Binding is a platform request, so the test waits for the activity to finish itself on
        // success before reading the "bind succeeded" toast.
        TestSupport.await(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("000012345679", app.mUserInfo.btSn);
        boolean stored = false;
        // Scans every user_message row of this login. stored becomes true only if some row holds
        // the new number with device_selector "1", so a row written without the selector fails the
        // test.
        for (HashMap<String, String> row : DBManager.getIntence(app).QueryDBValue("user_message", "login_id", app.mUserInfo.loginId, "bind_device_number", null))
            stored |= "000012345679".equals(row.get("bind_device_number")) && "1".equals(row.get("device_selector"));
        assertTrue(stored);

        // After binding the app starts MainActivity again, and it now shows the car condition
        // page.
        main = (MainActivity) next();
        assertTrue(current(main) instanceof CarConditionFragment);
        main.findViewById(R.id.mine).performClick();
        MineFragment mine = (MineFragment) current(main);
        mine.getView().findViewById(R.id.car_unbind).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // startsWith is used because the dialog text continues after the question.
        assertTrue(((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString().startsWith("确定解绑该设备?"));
        confirm.findViewById(R.id.dialog_confirm_btn).performClick();
        // The unbind reply is asynchronous. The "unbind succeeded" toast marks its arrival, and
        // only then are the in-memory flag and app.isBinding checked.
        TestSupport.await(() -> "解绑设备成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(app.mUserInfo.isBind);
        assertFalse(app.isBinding(app.mUserInfo.loginId));
    }

    @Test
    public void carTabShowsStateControlsTakeNotConnectedPathAndNavigationNeedsAPosition() throws Exception {
        // What earlier sessions stored: the device's version (BleCTools, B4 reply) and its model's feature card
        // (UpdateService, update.json of the FTP stand-in), which shows find-car.
        app.getSpHelper().setParameter("sp_t_version", "HB-591-Y002-0002");
        // Both values are stored before login because the car page reads them while it is built.
        // The JSON comes from the test resources through resource().
        app.getSpHelper().setParameter("sp_json_type", resource("/stubs/ftp/home/ftp/app_update/HB/591/update.json"));
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        View car = current(main).getView();
        assertEquals("蓝牙未连接", text(car, R.id.ble_connect));
        // Each control tap must toast "Bluetooth not connected". Resetting ShadowToast before each
        // tap keeps the previous icon's toast from passing the check.
        for (int id : new int[]{R.id.lock_iv, R.id.unlocking_iv, R.id.stat_iv, R.id.cutoff_iv, R.id.lock_seat_iv, R.id.lock_voice_iv}) {
            ShadowToast.reset();
            car.findViewById(id).performClick();
            assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        }
        // Clearing the log means only lines written by the find-car tap are searched.
        ShadowLog.clear();
        car.findViewById(R.id.go_cycling_statistics).performClick();   // find car
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("---sendEventSate--is null--")));

        // Navigate to the car: this variant's car page (IsOnelyBle() false) never fetches a position, so the tap
        // takes the code's no-address branch.
        car.findViewById(R.id.go_to_navi).performClick();
        // null here means the navigation tap started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Pull to refresh after the start's request asks the platform again and ends the spinner
        // (Robolectric can't swipe: the layout's listener is called as the swipe would).
        SwipeRefreshLayout refresh = car.findViewById(R.id.refresh);
        // Refreshing is set first, so isRefreshing being false at the end shows that the handler
        // stopped the spinner.
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps the page's listener in the private field mListener. Reading it
        // by reflection lets the test call onRefresh directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // The "refresh succeeded" toast appears only after the platform answers.
        TestSupport.await(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void dashboardFromMineShowsValuesOfDeviceFrames() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        // Opens a GATT on the Robolectric shadow, so frames reach the app's callback as if the
        // bike sent them.
        BleCTools ble = gattToBike(app);
        frame(ble, frame(0xAA, 0x7D, 0xB1, 16, 1, "860000012345678"));   // auth reply: logged in
        frame(ble, frame(0xAA, 0x7D, 0xB4, 16, -1, "YB-518-A001-001"));  // version: a dashboard model
        // The B4 frame has no extra byte before its text (first is -1). The version it carries is
        // what GetDevices returns.
        assertEquals("YB-518-A001-001", app.GetDevices());

        main.findViewById(R.id.mine).performClick();
        View row = current(main).getView().findViewById(R.id.car_yibiao);
        // The dashboard row is visible only because the received version names a dashboard model.
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        // The tap toasts the not-connected text but still starts the dashboard, which next() then
        // builds.
        assertEquals("蓝牙未连接", ShadowToast.getTextOfLatestToast());
        YiBiaoActivity dash = (YiBiaoActivity) next();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));   // the start-up self-check
        // Heartbeat frame: bytes 0-1 are the 55 AA header and byte 3 is the command, 0 here
        // against the status frame's 8.
        byte[] heart = new byte[20];
        heart[0] = 0x55; heart[1] = (byte) 0xAA; heart[3] = 0;
        heart[9] = 0x04; heart[10] = (byte) 0xD2;    // odometer 1234 km
        heart[14] = 0x01; heart[15] = (byte) 0xE0;   // 48.0 V
        frame(ble, heart);
        frame(ble, status());
        // The frames are handled through the main looper, so the looper runs before any view is
        // read.
        idle();
        // Worked value: 0x04D2 read high byte first is 4 × 256 + 210 = 1234, shown as "1234km".
        // 0x01E0 is 480, kept as 48.0 in cur_beterry_votage.
        assertEquals("1234km", text(dash.getWindow().getDecorView(), R.id.odo));
        assertEquals("18", text(dash.getWindow().getDecorView(), R.id.speed));
        // Byte 6 of the status frame, set to 1, makes the left indicator icon visible.
        assertEquals(View.VISIBLE, dash.findViewById(R.id.yb_icon_left).getVisibility());
        assertEquals(48.0f, ble.cur_beterry_votage, 0.01f);
    }

    @Test
    public void shopListsProductsAndOpensDetails() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        // The tab with id locus opens the shop page here.
        main.findViewById(R.id.locus).performClick();
        View shop = current(main).getView();
        RecyclerView cars = shop.findViewById(R.id.recyclerView_car);
        // The product lists load asynchronously. The server's data holds one car and one
        // accessory.
        TestSupport.await(() -> cars.getAdapter().getItemCount() == 1);
        assertEquals(1, ((RecyclerView) shop.findViewById(R.id.recyclerView_peijian)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.lin_shop_car).getVisibility());
        // Without a layout pass the RecyclerView has no view holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(cars);
        cars.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        ShopInfoActivity info = (ShopInfoActivity) next();
        assertEquals("长续航电动车", text(info.getWindow().getDecorView(), R.id.name));
        assertEquals("3599¥", text(info.getWindow().getDecorView(), R.id.money));
        // The detail text arrives after the page opens, so the test waits for it instead of
        // reading it at once.
        TestSupport.await(() -> text(info.getWindow().getDecorView(), R.id.info_msg).equals("https://shop.platform.example/item/2"));
    }

    @Test
    public void tripsListedOneReplayedAndTrackDrawn() throws Exception {
        // The login only needs to leave mUserInfo filled for the report page.
        logIn(USER, PASSWORD);
        // MineFragment opens it only when IsOnelyBle(); this variant answers false, so it is started directly.
        ItineraryReportActivity report = Robolectric.buildActivity(ItineraryReportActivity.class).setup().get();
        RecyclerView trips = report.findViewById(R.id.itinerary_list);
        // The server returns two trips, and the layout call then builds their rows.
        TestSupport.await(() -> trips.getAdapter().getItemCount() == 2);
        layout(trips);
        assertEquals("广州市天河区体育西路", text(trips.findViewHolderForAdapterPosition(0).itemView, R.id.itinerary_item_start_address));
        trips.findViewHolderForAdapterPosition(0).itemView.performClick();
        ItineraryDetailsActivity details = (ItineraryDetailsActivity) next();
        // The points handlerSuccessData keeps for drawing and replay (stand-in: 4 track points in the trip's time).
        Field track = ItineraryDetailsActivity.class.getDeclaredField("data_mark");
        track.setAccessible(true);
        // Reflection throws checked exceptions, which the lambda cannot, so they are wrapped in
        // AssertionError. The wait ends once all four points are loaded.
        TestSupport.await(() -> { try { return ((List<?>) track.get(details)).size() == 4; } catch (Exception e) { throw new AssertionError(e); } });
        Button play = details.findViewById(R.id.play);
        // Play toggles. The first tap starts the replay and the button reads "暂停" (pause); the
        // second tap stops it and the button reads "开始" (start).
        play.performClick();
        assertEquals("暂停", play.getText().toString());
        play.performClick();
        assertEquals("开始", play.getText().toString());

        report.findViewById(R.id.title_re_btn).performClick();   // 历史轨迹
        LocusActivity locus = (LocusActivity) next();
        // The title "轨迹记录" (track record) shows that the locus page opened.
        assertEquals("轨迹记录", text(locus.getWindow().getDecorView(), R.id.title_white_bar));
    }

    @Test
    public void unboundUserAndBadDeviceIdAreRefused() throws Exception {
        register("13900000012");
        MainActivity main = (MainActivity) logIn("13900000012", "abc123");
        current(main).getView().findViewById(R.id.bind_btn).performClick();
        BindingDeviceActivity bind = (BindingDeviceActivity) next();
        // An empty device number is refused at once with a toast, before any request is sent.
        bind.findViewById(R.id.bind_btn).performClick();
        assertEquals("请输入设备号", ShadowToast.getTextOfLatestToast());
        fill(bind, R.id.et_terminal_id, "000099999999");
        bind.findViewById(R.id.bind_btn).performClick();
        // The server refuses an unknown number, so the toast is awaited. The page stays open and
        // the user stays unbound.
        TestSupport.await(() -> "不存在该设备号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        assertFalse(app.mUserInfo.isBind);

        main.findViewById(R.id.mine).performClick();
        // For an unbound user the dashboard row toasts "请先绑定设备" (bind a device first) and starts
        // nothing.
        current(main).getView().findViewById(R.id.car_yibiao).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The report page checks binding while it is created: it toasts, finishes itself and
        // starts the binding page.
        ItineraryReportActivity report = Robolectric.buildActivity(ItineraryReportActivity.class).setup().get();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        assertEquals(BindingDeviceActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackRangeMustBeOrderedAtMostTenDaysAndMayBeEmpty() throws Exception {
        logIn(USER, PASSWORD);
        // The activity is built directly after login. Its time button opens the range dialog that
        // pickRange fills.
        LocusActivity locus = Robolectric.buildActivity(LocusActivity.class).setup().get();
        locus.findViewById(R.id.locus_time_btn).performClick();
        // DatePicker months start at 0, so 4 is May. This range runs from 2 May 09:00 to 2 May
        // 08:00, so it ends before it starts.
        pickRange(2, 9, 2, 8);
        assertEquals("结束时间小于开始时间", ShadowToast.getTextOfLatestToast());
        // The range runs from 2 May 08:00 to 13 May 08:00, which is 11 days and over the ten-day
        // limit.
        pickRange(2, 8, 13, 8);
        assertEquals("时间间隔不能大于十天", ShadowToast.getTextOfLatestToast());
        pickRange(3, 8, 3, 9);   // the stand-in's track is on 2024-05-02
        // An ordered one-hour range passes both checks, so the query goes to the server and an
        // empty answer gives the no-track toast.
        TestSupport.await(() -> "该时间段无轨迹".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dashboardIgnoresFramesDuringSelfCheckAndShortFrames() throws Exception {
        // No login is needed here: the dashboard only needs the GATT to receive frames.
        BleCTools ble = gattToBike(app);
        YiBiaoActivity dash = Robolectric.buildActivity(YiBiaoActivity.class).setup().get();
        TextView speed = dash.findViewById(R.id.speed);
        frame(ble, status());
        idle();
        // During the first two seconds the self-check pattern shows 88, and a status frame is
        // ignored.
        assertEquals("88", speed.getText().toString());   // self-check pattern stays
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Once the self-check ends, the speed resets to 0.
        assertEquals("0", speed.getText().toString());
        // A 9-byte copy of the status frame is too short, so the speed stays unchanged.
        frame(ble, Arrays.copyOf(status(), 9));
        idle();
        assertEquals("0", speed.getText().toString());
        frame(ble, status());
        idle();
        // The full frame is now shown: raw 300 appears as 18.
        assertEquals("18", speed.getText().toString());
    }

    /** TimeSelectionFragment: start and end in May 2024 (day, hour), then OK. */
    private static void pickRange(int fromDay, int fromHour, int toDay, int toHour) {
        // Runs the looper so the dialog opened by the time button is showing and getLatestDialog
        // can find it.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        DatePicker date = dialog.findViewById(R.id.date_pick);
        TimePicker time = dialog.findViewById(R.id.time_pick);
        // One date picker and one time picker serve both ends. The test relies on the start_time
        // and end_time taps choosing which end the shared pickers then set.
        dialog.findViewById(R.id.start_time).performClick();
        date.updateDate(2024, 4, fromDay);
        time.setHour(fromHour);
        time.setMinute(0);
        dialog.findViewById(R.id.end_time).performClick();
        date.updateDate(2024, 4, toDay);
        time.setHour(toHour);
        // OK applies the range. The caller reads the toast from its checks.
        dialog.findViewById(R.id.ok).performClick();
    }

    /** Dashboard status frame (55 AA, command 8): left indicator on, raw speed 300 (18 km/h). */
    private static byte[] status() {
        // Bytes 16-17 hold the raw speed high byte first: 0x012C is 1 × 256 + 44 = 300.
        byte[] f = new byte[20];
        f[0] = 0x55; f[1] = (byte) 0xAA; f[3] = 0x08;
        f[6] = 0x01;
        f[16] = 0x01; f[17] = 0x2C;
        return f;
    }

    private static String resource(String path) throws Exception {
        // The path is taken from the classpath root, and try-with-resources closes the stream
        // after it is read.
        try (InputStream in = VehicleJobsTest.class.getResourceAsStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
