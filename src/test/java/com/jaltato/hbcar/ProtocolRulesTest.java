package com.jaltato.hbcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.jaltato.hbcar.utils.ProtocolTool;

import org.junit.Test;

/**
 * The byte rule the BLE jobs rest on: the auth frame's user name as BCD (job 7/8 links), which the tests of those jobs
 * can't see on the wire (the radio write fails here: the UUIDs are blank).
 */
public class ProtocolRulesTest {

    @Test
    public void userNameToBcd() {
        // always 6 bytes, even for "" and non-digits (the test user "999-2023")
        assertArrayEquals(new byte[]{0x01, 0x38, 0x12, 0x34, 0x56, 0x78}, ProtocolTool.str2Bcd("13812345678", 6));
        assertArrayEquals(new byte[6], ProtocolTool.str2Bcd("", 6));
        // Only the length is fixed for non-digits. The byte values are not checked.
        assertEquals(6, ProtocolTool.str2Bcd("999-2023", 6).length);
    }
}
