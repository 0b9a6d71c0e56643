/*
 * Drives user flows end to end under Robolectric: each test logs in through TestSupport (or
 * registers first), opens a screen and acts on it, then checks toasts, started activities and
 * services, list contents or the local database. Calls the maps library would make (input tips,
 * location fixes, reverse geocoding) are made by hand, either through a private listener read by
 * reflection or through the screen's own callback methods. The fence helpers run in order:
 * fenceEditor saves in the editor, then geocoded feeds its result back to the list screen and
 * settles the geocoder. Push and boot events are sent as package-scoped broadcasts, and started
 * services are read from the shadow application's queue.
 */
package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.jaltato.hbcar.TestSupport.current;
import static com.jaltato.hbcar.TestSupport.fill;
import static com.jaltato.hbcar.TestSupport.idle;
import static com.jaltato.hbcar.TestSupport.layout;
import static com.jaltato.hbcar.TestSupport.logIn;
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.register;
import static com.jaltato.hbcar.TestSupport.text;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.activitys.AddCarActivity;
import com.jaltato.hbcar.activitys.AddFenceActivity;
import com.jaltato.hbcar.activitys.AddSafeAreaActivity;
import com.jaltato.hbcar.activitys.BindHiniActivity;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.CyclingStatisticsActivity;
import com.jaltato.hbcar.activitys.ElectronicFenceActivity;
import com.jaltato.hbcar.activitys.MainActivity;
import com.jaltato.hbcar.activitys.MainActivityTest;
import com.jaltato.hbcar.activitys.MapStreamActivity;
import com.jaltato.hbcar.activitys.MoreActivity;
import com.jaltato.hbcar.activitys.NaviActivity;
import com.jaltato.hbcar.activitys.SafeAreaActivity;
import com.jaltato.hbcar.activitys.ShowMarkActivity;
import com.jaltato.hbcar.activitys.TestNaviActivity;
import com.jaltato.hbcar.activitys.WxtuisongActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.fragments.LocusFragment;
import com.jaltato.hbcar.fragments.NavigationFragment;
import com.jaltato.hbcar.service.BleService;
import com.jaltato.hbcar.views.MyAmapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/**
 * Jobs 11 (navigation), 16 (alarms and fences), 20 (push notifications), 21 (background links: BleService, boot start)
 * and 22 (screens nothing starts), each from its start site against the platform stand-in (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndServiceJobsTest {
    private static final String USER = "13800138000", PASSWORD = "123456";   // demo user of stubs/data/platform.json
    /**
     * The application object returned by TestSupport.platform(); tests use it to send broadcasts
     * and to read the activities and services it records as started.
     */
    private PhoneApplication app;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test works with the application object this call
        // returns; tearDown undoes TestSupport's setup afterwards.
        app = TestSupport.platform();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void navigationFromServiceTabThroughSearchAndHistoryToRideGuidance() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        main.findViewById(R.id.navigation).performClick();
        main.findViewById(R.id.fuwu_map).performClick();
        NavigationFragment map = (NavigationFragment) current(main);
        fill(main, R.id.search_input, "北京路");
        main.findViewById(R.id.text_piosearch).performClick();
        // Waiting for the failure toast lets the real search request end before the tips are
        // handed in by hand below.
        TestSupport.await(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));   // AMap's servers can't be reached here

        // what AMap's input-tip service answers for the keyword, handed to the screen's listener
        Tip tip = new Tip();
        tip.setID("B00140TVZQ");
        tip.setName("北京路");
        tip.setAddress("广州市越秀区北京路");
        tip.setPostion(new LatLonPoint(23.1255, 113.27));
        // The fragment's private listener is read by reflection and called as the maps library
        // would call it, with 1000 as the result code that goes with the tips.
        Field tips = NavigationFragment.class.getDeclaredField("mInputtipsListener");
        tips.setAccessible(true);
        ((Inputtips.InputtipsListener) tips.get(map)).onGetInputtips(Collections.singletonList(tip), 1000);
        // Lets posted work on the main looper run, so the list adapter holds the tips before the
        // row is clicked.
        idle();
        ListView list = main.findViewById(R.id.input_list);
        // Clicks row 0, the single tip; the screen then starts NaviActivity with the tip's
        // position, and latitude 23.1255 must match within 1e-9.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(23.1255, next.getDoubleExtra("lat", 0), 1e-9);

        main.findViewById(R.id.search_input).requestFocus();   // the search field lists the places chosen before
        idle();
        // One entry whose name is the tip's shows that tapping the result stored it as a chosen
        // place.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京路", ((Tip) list.getAdapter().getItem(0)).getName());

        // Built from the very intent the search started, so the navigation screen gets the same
        // extras.
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, next).setup().get();
        AMapNaviViewOptions options = ((MyAmapView) navi.findViewById(R.id.mapnaviview)).getViewOptions();
        // Reads back the options the screen applied to its navigation view.
        assertTrue(options.isAfterRouteAutoGray());
        navi.onBackPressed();
        assertTrue(navi.isFinishing());
    }

    @Test
    public void alarmSwitchesAlarmListAndFencesFromMoreScreen() throws Exception {
        logIn(USER, PASSWORD);
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        CompoundButton rollover = more.findViewById(R.id.switch_bt_fanche);
        // The fence switch turning on shows the screen has loaded the account's switch states
        // before the rollover switch is read as off.
        TestSupport.await(((CompoundButton) more.findViewById(R.id.switch_bt_weilan))::isChecked);
        assertFalse(rollover.isChecked());
        rollover.setPressed(true);   // a touch: the screen sends only pressed changes
        rollover.performClick();
        // The loading view hiding marks the end of the switch request; a second MoreActivity then
        // showing rollover on proves the change was saved on the platform, not only on the first
        // screen.
        TestSupport.await(() -> more.findViewById(R.id.loading).getVisibility() == View.GONE);
        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        TestSupport.await(((CompoundButton) again.findViewById(R.id.switch_bt_fanche))::isChecked);

        more.findViewById(R.id.net_msg_list).performClick();
        ListView alarms = next().findViewById(R.id.msg_list);
        // The alarm list fills asynchronously, so the test waits for the two alarms it expects.
        TestSupport.await(() -> alarms.getAdapter().getCount() == 2);

        more.findViewById(R.id.net_dianziweilan).performClick();
        ElectronicFenceActivity fences = (ElectronicFenceActivity) next();
        // Creates the fence through the list screen's add button.
        AddFenceActivity add = fenceEditor(fences, R.id.create_fence_btn, "公司");
        assertEquals("电子围栏添加成功", ShadowToast.getTextOfLatestToast());
        geocoded(fences, add);
        RecyclerView rows = fences.findViewById(R.id.fence_list);
        // Lays the RecyclerView out so the adapter's count and view holders reflect the reloaded
        // list.
        layout(rows);
        assertEquals(1, rows.getAdapter().getItemCount());

        // Passing 0 opens the editor from row 0 instead, which starts it in modify mode.
        AddFenceActivity modify = fenceEditor(fences, 0, "公司大门");
        assertEquals("modify", modify.getIntent().getStringExtra("action"));
        assertEquals("电子围栏修改成功", ShadowToast.getTextOfLatestToast());
        geocoded(fences, modify);
        layout(rows);
        // findViewHolderForAdapterPosition returns a holder only after layout, hence the layout
        // call above.
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("公司大门", text(row, R.id.fence_item_name));

        // A long press opens a confirm dialog whose positive button deletes the fence; the count
        // drops to 0 after the success toast.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> "删除围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** Opens the fence editor from the list screen (its add button, or a row when id is 0), names and saves the fence. */
    private AddFenceActivity fenceEditor(ElectronicFenceActivity fences, int id, String name) throws Exception {
        // A non-zero id is a button to click; 0 selects the list's first row.
        if (id != 0) fences.findViewById(id).performClick();
        else ((RecyclerView) fences.findViewById(R.id.fence_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The editor is started for a result, so geocoded can later hand that result back to the
        // list screen.
        Intent intent = shadowOf(fences).getNextStartedActivityForResult().intent;
        AddFenceActivity editor = Robolectric.buildActivity(AddFenceActivity.class, intent).setup().get();
        fill(editor, R.id.input_fence_name, name);
        if (id != 0) {   // a new fence waits for the map's one-shot fix, handed in here (AMap has no engine)
            editor.findViewById(R.id.add_fence).performClick();
            // The first save is refused because the map has not yet reported a position.
            assertEquals("正在定位，请稍后再试", ShadowToast.getTextOfLatestToast());
            Location fix = new Location("amap");
            fix.setLatitude(23.13);
            fix.setLongitude(113.32);
            // Hands the fix (23.13, 113.32) to the editor's own location callback, as the map
            // would.
            editor.onMyLocationChange(fix);
        }
        editor.findViewById(R.id.add_fence).performClick();
        // The editor finishes only once its save request has completed, so waiting on isFinishing
        // waits for the server's answer.
        TestSupport.await(editor::isFinishing);
        return editor;
    }

    /** The list reloads, then waits for AMap's reverse geocoder, which can't reach its servers here: its failure, then its answer. */
    private static void geocoded(ElectronicFenceActivity fences, AddFenceActivity editor) throws Exception {
        // Clears old toasts so the wait below can match only a toast raised after the result is
        // delivered.
        ShadowToast.reset();
        // Delivers the editor's result code to the list screen, which reloads its fences.
        shadowOf(fences).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        TestSupport.await(() -> "请打开手机定位".equals(ShadowToast.getTextOfLatestToast()));
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("广州市天河区体育西路");
        // Calls the screen's geocoder callback with an address and the result code 1000, as the
        // maps library would.
        fences.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        idle();
    }

    @Test
    public void pushNotificationIsLoggedAndItsTapOpensMessages() throws Exception {
        logIn(USER, PASSWORD);
        // Received then opened: the first broadcast stores the alert text, the second starts
        // MainActivity on tab index 1.
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "车辆震动报警"));
        idle();
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "车辆震动报警"));
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("index", -1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertTrue(current(main) instanceof LocusFragment);
        ListView msgs = main.findViewById(R.id.msg_list);
        assertEquals(1, msgs.getAdapter().getCount());
        assertEquals("车辆震动报警", ((CarMsg) msgs.getAdapter().getItem(0)).getMsg());
        // The stored message is tagged with the login id 1001, which the test expects for the
        // logged-in demo user.
        assertEquals("1001", ((CarMsg) msgs.getAdapter().getItem(0)).getLoginId());
    }

    @Test
    public void pushNotificationWithoutTextIsNotStored() throws Exception {
        logIn(USER, PASSWORD);
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, ""));
        idle();
        // An empty alert text leaves the message table empty, queried newest first.
        assertTrue(DBManager.getIntence(app).queryAllMsg("time desc", true).isEmpty());
    }

    @Test
    public void bleServiceStartsFromMainAndAfterBootForLoggedInUser() throws Exception {
        logIn(USER, PASSWORD);   // MainActivity starts it
        // nextService skips any other services MainActivity started.
        assertEquals(BleService.class.getName(), nextService().getComponent().getClassName());

        // setPackage makes the broadcast explicit, so it reaches the app's own boot receiver,
        // which starts BleService for the logged-in user.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent boot = nextService();
        assertEquals(BleService.class.getName(), boot.getComponent().getClassName());
        // Creates the service and delivers one start command (flags 0, start id 1) with the boot
        // intent.
        ServiceController<BleService> service = Robolectric.buildService(BleService.class, boot).create().startCommand(0, 1);
        // While running, the service has a receiver for Bluetooth state changes; after destroy
        // none remains.
        assertTrue(watchesBluetooth());
        service.destroy();
        assertFalse(watchesBluetooth());
    }

    private boolean watchesBluetooth() {
        // Scans every receiver registered on the application for a filter with the Bluetooth
        // state-change action.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) return true;
        return false;
    }

    @Test
    public void screensNothingStartsEachOpenAndShowTheirContent() throws Exception {
        logIn(USER, PASSWORD);
        // Passed to every screen below under the "bund" key; ShowMarkActivity's check expects the
        // tip name it carries.
        Bundle bund = new Bundle();   // as CarConditionFragment builds it for the car's position
        Tip car = new Tip();
        car.setName("车辆位置");
        car.setPostion(new LatLonPoint(23.1291, 113.3245));
        bund.putParcelable("tip", car);
        // Two-element rows give a text the screen must show; three-element rows give a view id and
        // the class that view must have.
        Object[][] screens = {{AddCarActivity.class, "000012345678"}, {BindHiniActivity.class, "绑定提示"},
                {CyclingStatisticsActivity.class, "天"}, {ShowMarkActivity.class, "车辆位置"}, {WxtuisongActivity.class, "微信推送"},
                {MainActivityTest.class, "获取副屏"}, {MapStreamActivity.class, R.id.map, MapView.class},
                {TestNaviActivity.class, R.id.mapnaviview, AMapNaviView.class}};
        for (Object[] screen : screens) {
            // asSubclass gives buildActivity the Activity type it requires.
            Class<? extends Activity> cls = ((Class<?>) screen[0]).asSubclass(Activity.class);
            View root = Robolectric.buildActivity(cls, new Intent(app, cls).putExtra("bund", bund)).setup().get().getWindow().getDecorView();
            ArrayList<View> texts = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT collects views whose text contains the given string.
            if (screen.length == 2) root.findViewsWithText(texts, (String) screen[1], View.FIND_VIEWS_WITH_TEXT);
            boolean shows = screen.length == 2 ? !texts.isEmpty() : ((Class<?>) screen[2]).isInstance(root.findViewById((Integer) screen[1]));
            // The simple class name is the failure message, so a failing row names its screen.
            assertTrue(cls.getSimpleName(), shows);
        }
    }

    @Test
    public void addCarSavesAPlateOnceAndRefusesItAgain() throws Exception {
        logIn(USER, PASSWORD);
        // Two rounds with the same plate: the first saves and finishes, the second is refused and
        // stays open.
        for (int round = 0; round < 2; round++) {
            AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
            fill(add, R.id.et_car_number, "粤A12345");
            add.findViewById(R.id.bt_add_car).performClick();
            assertEquals(round == 0, add.isFinishing());
        }
        assertEquals("已经存在这个车牌号了，请勿重复输入", ShadowToast.getTextOfLatestToast());
        // Exactly one stored car with the plate proves the second attempt wrote nothing.
        assertEquals(1, DBManager.getIntence(app).queryAllCarDetail().stream().filter(c -> "粤A12345".equals(c.getCar_number())).count());
    }

    @Test
    public void cyclingStatisticsShowNoDurationWithoutThisBikesBindTime() throws Exception {
        logIn(USER, PASSWORD);
        app.mUserInfo.bindTime = null;
        // With bindTime cleared and a serial matching none of the user's devices, no bind time can
        // be found.
        app.mUserInfo.btSn = "000012345680";   // not among this user's devices, so the lookup brings no bind time
        View stats = Robolectric.buildActivity(CyclingStatisticsActivity.class).setup().get().getWindow().getDecorView();
        // The field starts as "0"; the wait ends once the screen has computed and written its
        // total, here "0.0 ".
        TestSupport.await(() -> !"0".equals(text(stats, R.id.total_duration)));
        assertEquals("0.0 ", text(stats, R.id.total_duration));
    }

    @Test
    public void emptyNamesAreRefused() throws Exception {
        logIn(USER, PASSWORD);
        ElectronicFenceActivity fences = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
        fences.findViewById(R.id.create_fence_btn).performClick();
        AddFenceActivity addFence = Robolectric.buildActivity(AddFenceActivity.class,
                shadowOf(fences).getNextStartedActivityForResult().intent).setup().get();
        // A name of only spaces is treated as empty, and the editor stays open.
        fill(addFence, R.id.input_fence_name, "  ");
        addFence.findViewById(R.id.add_fence).performClick();
        assertEquals("电子围栏名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(addFence.isFinishing());

        // The safe-area pair is checked with no name typed at all.
        SafeAreaActivity areas = Robolectric.buildActivity(SafeAreaActivity.class).setup().get();   // the other version's pair
        areas.findViewById(R.id.create_safe_area_btn).performClick();
        AddSafeAreaActivity addArea = Robolectric.buildActivity(AddSafeAreaActivity.class,
                shadowOf(areas).getNextStartedActivityForResult().intent).setup().get();
        addArea.findViewById(R.id.add_safe_area).performClick();
        assertEquals("安全区域名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(addArea.isFinishing());
    }

    @Test
    public void fencesOfAnUnboundUserSendToBinding() throws Exception {
        // A newly registered user has no bound device, so the fence list refuses to open and sends
        // the user to BindingDeviceActivity.
        register("13900000021");
        logIn("13900000021", "abc123");
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.net_dianziweilan).performClick();
        ElectronicFenceActivity fences = (ElectronicFenceActivity) next();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertTrue(fences.isFinishing());
        assertEquals(BindingDeviceActivity.class.getName(), shadowOf(fences).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterLogoutBootAndPushTapStartNothing() throws Exception {
        MainActivity main = (MainActivity) logIn(USER, PASSWORD);
        main.findViewById(R.id.mine).performClick();
        main.findViewById(R.id.ic_setting_icon).performClick();
        // The settings screen's logout control ends the session.
        next().findViewById(R.id.un_login).performClick();
        // Clearing the records from the login means any service or activity seen below was started
        // after logout.
        shadowOf(app).clearStartedServices();   // those of the login
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        idle();
        // Neither the boot broadcast nor the push tap may start BleService or an activity once
        // logged out.
        assertNull(nextService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent push(String event) {
        // Shaped as the app's push receiver reads it: the receiver action, the package as category
        // and target, and the event name in EXTRA_EVENT; callers add the alert text.
        return new Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EVENT, event);
    }

    /** The next BleService start (MainActivity's update check may start UpdateService too). */
    private Intent nextService() {
        // Drains the started-service queue up to the first BleService start; other services taken
        // on the way are dropped, and null means none was started.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (BleService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

}
