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
import static com.jaltato.hbcar.TestSupport.next;
import static com.jaltato.hbcar.TestSupport.text;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import com.jaltato.hbcar.activitys.SettingActivity;
import com.jaltato.hbcar.activitys.ShowMarkActivity;
import com.jaltato.hbcar.activitys.TestNaviActivity;
import com.jaltato.hbcar.activitys.WxtuisongActivity;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.fragments.LocusFragment;
import com.jaltato.hbcar.fragments.NavigationFragment;
import com.jaltato.hbcar.service.BleService;
import com.jaltato.hbcar.utils.AmapUtils;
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

import cn.jpush.android.api.JPushInterface;

/**
 * Jobs 11 (navigation), 16 (alarms and fences), 20 (push notifications), 21 (background links: BleService, boot start)
 * and 22 (screens nothing starts), each from its start site against the platform stand-in (stubs/server PlatformServer).
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndServiceJobsTest {
    private PhoneApplication app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.platform();
        PhoneApplication.agreeMapPrivacy(app);   // what GuideLoginActivity's agree does before any of these screens
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.tearDown();
    }

    @Test
    public void navigationFromServiceTabThroughHistoryToRideGuidance() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation).performClick();
        main.findViewById(R.id.fuwu_map).performClick();
        assertTrue(current(main) instanceof NavigationFragment);

        Tip tip = new Tip();   // a destination chosen earlier: NavigationFragment keeps it in navi_message
        tip.setName("北京路");
        tip.setAddress("广州市越秀区北京路");
        tip.setPostion(new LatLonPoint(23.1255, 113.27));
        DBManager.getIntence(app).addNaviMsg(tip);
        main.findViewById(R.id.search_input).requestFocus();
        idle();
        ListView history = main.findViewById(R.id.input_list);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("北京路", ((Tip) history.getAdapter().getItem(0)).getName());

        history.performItemClick(null, 0, 0);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NaviActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(23.1255, next.getDoubleExtra("lat", 0), 1e-9);
        NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, next).setup().get();
        AMapNaviViewOptions options = ((MyAmapView) navi.findViewById(R.id.mapnaviview)).getViewOptions();
        assertTrue(options.isAfterRouteAutoGray());
        navi.onInitNaviSuccess();   // the SDK's call once its engine is up: the ride route request (no native engine here)
        assertFalse(AmapUtils.getIntence(app).IsNavi);
        navi.onBackPressed();
        assertTrue(navi.isFinishing());
    }

    @Test
    public void alarmSwitchesAlarmListAndFencesFromMoreScreen() throws Exception {
        loginBound();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        CompoundButton rollover = more.findViewById(R.id.switch_bt_fanche);
        TestSupport.await(((CompoundButton) more.findViewById(R.id.switch_bt_weilan))::isChecked);
        assertFalse(rollover.isChecked());
        rollover.setPressed(true);   // a touch: the screen sends only pressed changes
        rollover.performClick();
        TestSupport.await(() -> more.findViewById(R.id.loading).getVisibility() == View.GONE);
        MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
        TestSupport.await(((CompoundButton) again.findViewById(R.id.switch_bt_fanche))::isChecked);

        more.findViewById(R.id.net_msg_list).performClick();
        ListView alarms = next().findViewById(R.id.msg_list);
        TestSupport.await(() -> alarms.getAdapter().getCount() == 2);

        more.findViewById(R.id.net_dianziweilan).performClick();
        ElectronicFenceActivity fences = (ElectronicFenceActivity) next();
        TestSupport.await(() -> "20001".equals(app.mUserInfo.terminal));
        AddFenceActivity add = fenceEditor(fences, R.id.create_fence_btn, "公司");
        assertEquals("电子围栏添加成功", ShadowToast.getTextOfLatestToast());
        geocoded(fences, add);
        RecyclerView rows = fences.findViewById(R.id.fence_list);
        layout(rows);
        assertEquals(1, rows.getAdapter().getItemCount());

        AddFenceActivity modify = fenceEditor(fences, 0, "公司大门");
        assertEquals("modify", modify.getIntent().getStringExtra("action"));
        assertEquals("电子围栏修改成功", ShadowToast.getTextOfLatestToast());
        geocoded(fences, modify);
        layout(rows);
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("公司大门", text(row, R.id.fence_item_name));

        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.await(() -> "删除围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** Opens the fence editor from the list screen (its add button, or a row when id is 0), names and saves the fence. */
    private AddFenceActivity fenceEditor(ElectronicFenceActivity fences, int id, String name) throws Exception {
        if (id != 0) fences.findViewById(id).performClick();
        else ((RecyclerView) fences.findViewById(R.id.fence_list)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(fences).getNextStartedActivityForResult().intent;
        AddFenceActivity editor = Robolectric.buildActivity(AddFenceActivity.class, intent).setup().get();
        fill(editor, R.id.input_fence_name, name);
        editor.findViewById(R.id.add_fence).performClick();
        TestSupport.await(editor::isFinishing);
        return editor;
    }

    /** The list reloads, then waits for AMap's reverse geocoder, which can't reach its servers here: its failure, then its answer. */
    private static void geocoded(ElectronicFenceActivity fences, AddFenceActivity editor) throws Exception {
        ShadowToast.reset();
        shadowOf(fences).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        TestSupport.await(() -> "请打开手机定位".equals(ShadowToast.getTextOfLatestToast()));
        RegeocodeAddress address = new RegeocodeAddress();
        address.setFormatAddress("广州市天河区体育西路");
        fences.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
        idle();
    }

    @Test
    public void pushNotificationIsLoggedAndItsTapOpensMessages() throws Exception {
        loginBound();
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
        assertEquals("1001", ((CarMsg) msgs.getAdapter().getItem(0)).getLoginId());
    }

    @Test
    public void pushNotificationWithoutTextIsNotStored() throws Exception {
        loginBound();
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, ""));
        idle();
        assertTrue(DBManager.getIntence(app).queryAllMsg("time desc", true).isEmpty());
    }

    @Test
    public void bleServiceStartsFromMainAndAfterBootForLoggedInUser() throws Exception {
        login();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(BleService.class.getName(), nextService().getComponent().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        Intent boot = nextService();
        assertEquals(BleService.class.getName(), boot.getComponent().getClassName());
        ServiceController<BleService> service = Robolectric.buildService(BleService.class, boot).create().startCommand(0, 1);
        assertTrue(watchesBluetooth());
        service.destroy();
        assertFalse(watchesBluetooth());
    }

    private boolean watchesBluetooth() {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
            if (w.intentFilter.hasAction(BluetoothAdapter.ACTION_STATE_CHANGED)) return true;
        return false;
    }

    @Test
    public void screensNothingStartsEachOpen() throws Exception {
        loginBound();
        Bundle bund = new Bundle();   // as CarConditionFragment builds it for the car's position
        Tip car = new Tip();
        car.setName("车辆位置");
        car.setPostion(new LatLonPoint(23.1291, 113.3245));
        bund.putParcelable("tip", car);
        Class<?>[] screens = {AddCarActivity.class, BindHiniActivity.class, CyclingStatisticsActivity.class,
                MapStreamActivity.class, ShowMarkActivity.class, TestNaviActivity.class, WxtuisongActivity.class,
                MainActivityTest.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(app, screen).putExtra("bund", bund);
            Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.getSimpleName(), a.isFinishing());
        }
    }

    @Test
    public void emptyNamesAndMissingDeviceAreRefused() throws Exception {
        login();
        ElectronicFenceActivity fences = Robolectric.buildActivity(ElectronicFenceActivity.class).setup().get();
        fences.findViewById(R.id.create_fence_btn).performClick();
        AddFenceActivity addFence = Robolectric.buildActivity(AddFenceActivity.class,
                shadowOf(fences).getNextStartedActivityForResult().intent).setup().get();
        fill(addFence, R.id.input_fence_name, "  ");
        addFence.findViewById(R.id.add_fence).performClick();
        assertEquals("电子围栏名字不能为空", ShadowToast.getTextOfLatestToast());
        fill(addFence, R.id.input_fence_name, "家");
        addFence.findViewById(R.id.add_fence).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());
        assertEquals(BindingDeviceActivity.class.getName(), shadowOf(addFence).getNextStartedActivity().getComponent().getClassName());
        assertFalse(addFence.isFinishing());

        app.mUserInfo.btSn = "000012345678";   // the other version's safe areas, for a bound user: opens and lists
        app.mUserInfo.isBind = true;
        SafeAreaActivity areas = Robolectric.buildActivity(SafeAreaActivity.class).setup().get();
        TestSupport.await(() -> "20001".equals(app.mUserInfo.terminal));
        areas.findViewById(R.id.create_safe_area_btn).performClick();
        AddSafeAreaActivity addArea = Robolectric.buildActivity(AddSafeAreaActivity.class,
                shadowOf(areas).getNextStartedActivityForResult().intent).setup().get();
        addArea.findViewById(R.id.add_safe_area).performClick();
        assertEquals("安全区域名字不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(addArea.isFinishing());
    }

    @Test
    public void afterLogoutBootAndPushTapStartNothing() throws Exception {
        login();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.un_login).performClick();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        app.sendBroadcast(push(JPushInterface.ACTION_NOTIFICATION_OPENED));
        idle();
        assertNull(nextService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent push(String event) {
        return new Intent(JPushInterface.ACTION_RECEIVER_MESSAGE).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_EVENT, event);
    }

    /** The next BleService start (MainActivity's update check may start UpdateService too). */
    private Intent nextService() {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (BleService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    private static void login() throws Exception {
        assertEquals("ok", TestSupport.signIn("13800138000", "123456"));   // demo user of stubs/data/platform.json
    }

    /** Logged in with the demo user's device, as LoginActivity leaves it (searchDevice after login). */
    private void loginBound() throws Exception {
        login();
        app.mUserInfo.btSn = "000012345678";
        app.mUserInfo.isBind = true;
    }
}
