package com.jaltato.hbcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Switch;

import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.update.OTAManager;
import com.jaltato.hbcar.views.CarSetView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Car settings (job 8) and the BT firmware update from CarSetActivity (job 10): a CarSetView switch goes to
 * BleCTools, and an OTA run goes through the Jieli stand-in to the end of the app's upgrade callback.
 */
@RunWith(RobolectricTestRunner.class)
public class CarSetTest {

    /** The app's singletons keep the first Application they saw; each test starts a new one. */
    @After
    public void resetSingletons() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void speedWarnSwitchIsStoredAndSentToBleCToolsWhichIsNotConnected() {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.viewID, "7").build();
        CarSetView view = new CarSetView(app, attrs);
        app.yb_card_carspeedWarnSwitch = 1;
        view.updateView();
        Switch sw = view.findViewById(R.id.carset_switch);
        assertTrue(sw.isChecked());

        sw.setPressed(true); // the listener only reacts to the user's own touch
        sw.setChecked(false);

        assertEquals(0, (int) app.yb_card_carspeedWarnSwitch);
        // BleCTools has no authenticated link here, so event 2 ends in its not-connected branch.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("---sendEventSate--is null--")));
    }

    @Test
    public void otaRunReachesTheUpgradeCallbacksEnd() throws Exception {
        CarSetActivity activity = Robolectric.buildActivity(CarSetActivity.class).setup().get();
        PhoneApplication app = (PhoneApplication) activity.getApplication();
        File firmware = new File(activity.getCacheDir(), "car.ufw");
        try (FileOutputStream out = new FileOutputStream(firmware)) {
            out.write(new byte[1200]);
        }
        BleCTools.getIntence(app).mCureentdevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");

        OTAManager manager = new OTAManager(activity);
        activity.setMOTAManager(manager);
        manager.init();
        manager.getBluetoothOTAConfigure().setFirmwareFilePath(firmware.getPath());
        manager.startOTA(activity.getMIUpgradeCallback());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("更新完成", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getMOTAManager());
        assertFalse(firmware.exists());
        assertEquals("0", app.getSpHelper().getStringParameter("sp_location_ota_path", ""));
    }
}
