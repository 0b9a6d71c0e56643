package com.jaltato.unistepnet.JT808.common;

import com.jaltato.hbcar.net.NetControl;

/**
 * JT/T 808 帧工具：校验码、转义、BCD
 */
public class ProtocolTool {

    /**
     * 从 start 到末尾逐字节异或（校验码）
     */
    public static int xor(byte[] data, int start) {
        // Masking keeps the result in 0..255, so it compares as an unsigned check byte.
        return NetControl.xor(data, start, data.length - start) & 0xff;
    }

    /**
     * 转义 [start,end) 内的字节：0x7e -> 7d 02，0x7d -> 7d 01；范围外（首尾标识位）原样拷贝
     */
    public static byte[] escape(byte[] data, int start, int end) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream(data.length + 8);
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            // Only bytes in [start,end) are escaped, so the flag bytes at each end stay 7e. For
            // example, 30 7e 08 becomes 30 7d 02 08.
            if (i >= start && i < end && b == 0x7e) {
                out.write(0x7d);
                out.write(0x02);
            } else if (i >= start && i < end && b == 0x7d) {
                out.write(0x7d);
                out.write(0x01);
            } else {
                out.write(b);
            }
        }
        return out.toByteArray();
    }

    /**
     * BCD 转数字串，去掉补的一个前导 '0'（6 字节 -> 11 位手机号）
     */
    public static String bcd2Str(byte[] bytes) {
        // bytes must not be empty, since charAt(0) is read below.
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append((b & 0xf0) >>> 4);
            sb.append(b & 0x0f);
        }
        // Only one leading '0' is dropped. For example, 013812345678 becomes 13812345678.
        return sb.charAt(0) == '0' ? sb.substring(1) : sb.toString();
    }

    /**
     * 数字串转 BCD：不足 12 位前面补 '0'（终端手机号 BCD[6]），奇数位同样前补 '0'
     */
    public static byte[] str2Bcd(String asc) {
        // Uses at least 6 bytes. Longer strings use ceil(len/2) bytes, so no digits are cut. A
        // 12-digit time string fills exactly 6.
        return com.jaltato.hbcar.utils.ProtocolTool.str2Bcd(asc, Math.max(6, (asc.length() + 1) / 2));
    }
}
