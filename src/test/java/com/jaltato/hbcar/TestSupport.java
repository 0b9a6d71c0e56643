package com.jaltato.hbcar;

import android.os.Looper;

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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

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
}
