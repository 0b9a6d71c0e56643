package com.jaltato.hbcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jaltato.hbcar.stubs.Jt808Server;
import com.jaltato.unistepnet.main.LinkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LinkServiceTest {

    @Before
    public void setUp() throws Exception {
        Jt808Server.start();
        System.setProperty("hbcar.jt808", "127.0.0.1:" + Jt808Server.port());
    }

    @After
    public void tearDown() throws Exception {
        LinkService.platformLinkManage.closeSocket(0);
        Jt808Server.stop();
        TestSupport.resetSingletons();
    }

    @Test
    public void boundUserLinkRegistersAuthenticatesReportsAndCloses() throws Exception {
        PhoneApplication app = (PhoneApplication) RuntimeEnvironment.getApplication();
        app.mUserInfo.isBind = true;
        app.mUserInfo.btSn = "13812345678";
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        // MainActivity binds the service and hands it the application
        LinkService service = Robolectric.buildService(LinkService.class).create().get();
        ((LinkService.LinkBinder) service.onBind(new Intent())).getService().regisGpsListenr(app);
        // a GPS fix whose coordinates hold 0x7e/0x7d bytes: 0x01577E7D, 0x06C87D7E
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.511229);
        fix.setLongitude(113.802622);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // what CarConditionFragment does for a bound user whose link is down
        LinkService._SN_808 = app.mUserInfo.btSn;
        LinkService.platformLinkManage.setTcpParams(0, "platform.example", 5051, "", 0);
        LinkService.platformLinkManage.createSocket(0);

        TestSupport.await(() -> ids().contains(0x0200));
        assertEquals(Arrays.asList(0x0100, 0x0102, 0x0002, 0x0200), ids());
        assertEquals(1, LinkService.connectStateMap.get(0).linkState);
        assertEquals(0, LinkService.mNetNumber);
        for (Jt808Server.Message m : Jt808Server.received()) {
            assertTrue(m.xorOk);
            assertEquals("013812345678", m.phone);
        }

        Jt808Server.Message loc = Jt808Server.received().get(3);
        assertArrayEquals(new byte[]{0x01, 0x57, 0x7e, 0x7d, 0x06, (byte) 0xc8, 0x7d, 0x7e}, Arrays.copyOfRange(loc.body, 8, 16));
        String wire = hex(loc.raw);
        assertTrue(wire, wire.contains("0157 7d02 7d01 06c8 7d01 7d02".replace(" ", "")));
        assertEquals(0x7e, loc.raw[0] & 0xff);
        assertEquals(0x7e, loc.raw[loc.raw.length - 1] & 0xff);
        for (int i = 1; i < loc.raw.length - 1; i++) assertTrue(loc.raw[i] != 0x7e);

        LinkService.platformLinkManage.closeSocket(0);
        assertEquals(0, LinkService.connectStateMap.get(0).linkState);
        TestSupport.await(() -> Jt808Server.connected() == 0);
    }

    private static List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        for (Jt808Server.Message m : Jt808Server.received()) ids.add(m.id);
        return ids;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte v : b) sb.append(String.format("%02x", v & 0xff));
        return sb.toString();
    }

}
