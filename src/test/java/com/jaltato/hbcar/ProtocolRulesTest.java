package com.jaltato.hbcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jaltato.hbcar.utils.DisplayUtil;
import com.jaltato.hbcar.utils.SizeUtils;
import com.jaltato.unistepnet.JT808.protocol.DataHead;
import com.jaltato.unistepnet.JT808.protocol.ProtocolPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Byte and size rules the jobs rest on: the BLE auth frame's BCD user name (job 7/8 links), the JT808 frame of the
 * link of job 21 (LinkService sends ProtocolPacket.toBytes()), and the dp/px sizes the app's dialogs are laid out by.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

    @Test
    public void bcdXorEscape() {
        // BLE auth frame: user name to 6 BCD bytes, always 6 even for "" and non-digits (the test user "999-2023")
        assertArrayEquals(bytes(0x01, 0x38, 0x12, 0x34, 0x56, 0x78), com.jaltato.hbcar.utils.ProtocolTool.str2Bcd("13812345678", 6));
        assertArrayEquals(new byte[6], com.jaltato.hbcar.utils.ProtocolTool.str2Bcd("", 6));
        assertEquals(6, com.jaltato.hbcar.utils.ProtocolTool.str2Bcd("999-2023", 6).length);

        // JT808 frame: 12-byte head with the phone as BCD[6], xor over head+body, 7e/7d escaped inside
        ProtocolPacket p = new ProtocolPacket();
        p.setHead(new DataHead(0x0002, 2, false, false, "13812345678", 0, 0, 1));
        p.setBody(bytes(0x7e, 0x7d));
        byte[] head = bytes(0x00, 0x02, 0x00, 0x02, 0x01, 0x38, 0x12, 0x34, 0x56, 0x78, 0x00, 0x01);
        int x = 0x7e ^ 0x7d;
        for (byte b : head) x ^= b;
        byte[] expect = new byte[1 + 12 + 4 + 1 + 1];
        expect[0] = 0x7e;
        System.arraycopy(head, 0, expect, 1, 12);
        System.arraycopy(bytes(0x7d, 0x02, 0x7d, 0x01), 0, expect, 13, 4);
        expect[17] = (byte) x;
        expect[18] = 0x7e;
        assertArrayEquals(expect, p.toBytes());
        assertEquals("13812345678", new DataHead(head).getPhoneNum());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dpToPx() {
        Context ctx = RuntimeEnvironment.getApplication();
        // CustomADVDialog: 330 dp on density 3.0 is 990 px
        assertEquals(990, DisplayUtil.dip2px(ctx, 330));
        assertEquals(30, SizeUtils.dip2px(ctx, 10));
        // FileUtils scales bitmaps below 480 dpi
        assertEquals(480f, SizeUtils.getScreenDensity(ctx), 0f);
    }

    private static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }
}
