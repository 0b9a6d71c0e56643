/*
 * Builds and reads whole message frames around a DataHead. toBytes writes a 0x7e marker, the
 * encoded head, the body, an XOR check byte and a closing 0x7e, then passes the span between the
 * markers to ProtocolTool.escape. parse goes the other way on a buffer that starts directly with
 * the header: it reads a 12-byte head, takes the body length from that head and then reads one
 * check byte. Several getters and setters forward to the head object, so a head must be in place
 * before they are used.
 */
package com.jaltato.unistepnet.JT808.protocol;

import android.util.Log;

import com.jaltato.unistepnet.JT808.common.ProtocolTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 808消息封装类，主要功能对808消息进行封装
 */
public class ProtocolPacket {
    private static final String TAG = "ProtocolPacket";
    private static final boolean DEBUG = true;
    /**
     * Supplies the message ID and serial number; getMsgId, setMsgId, getSerialNumber and
     * setSerialNumber dereference it, so it must be set by setHead or parse first.
     */
    private DataHead head;
    private byte[] body;
    private int checksum;
    /**
     * These fields live on the packet alone: toBytes does not write them and parse does not fill
     * them, so getPhoneNum does not return the head's phone number.
     */
    private String phoneNum;
    private int sumPackage;
    private int packageNumber;
    private long timestamp;
    private int flags;

    /**
     * 功能说明:消息封装函数，主要对808消息进行封装<br>
     * 返回参数：协议封装后的数据包的字节数组
     */
    public byte[] toBytes() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeByte(0x7e);
            if (head != null) {
                dos.write(head.encode());
            }
            if (body != null) {
                dos.write(body);
            }
            dos.flush();
            // Calculate XOR checksum
            dos.writeByte(ProtocolTool.xor(baos.toByteArray(), 1));
            dos.writeByte(0x7e);
            dos.flush();
            byte[] rst = baos.toByteArray();

            // Offsets 1 and length-1 keep the escaping inside the two 0x7e markers.
            byte[] ret = ProtocolTool.escape(rst, 1, rst.length - 1);
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "---getProtocolPacketBytes---eorr = " + e.getMessage());
        } finally {
            try {
                baos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after an exception, in which case callers get null instead of a frame.
        return null;
    }

    public ProtocolPacket parse(byte[] pp) {
        ByteArrayInputStream bais = new ByteArrayInputStream(pp);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Reads the header from index 0, so pp must already have its opening 0x7e removed; 12
            // bytes is the header size without the package counters.
            byte[] headBytes = new byte[12];
            dis.read(headBytes);
            head = new DataHead(headBytes);
            // Body length comes from the head's low 10 bits; if pp is shorter than that, the
            // remaining body bytes stay zero.
            body = new byte[head.getMsgLength()];
            dis.read(body);
            // readByte is signed, so a check byte of 0x9a is stored as -102.
            checksum = dis.readByte();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                bais.close();
                dis.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        // Returns this so a call can be chained, even when an exception left some fields unfilled.
        return this;
    }
    
    public int getMsgId() {
    	return head.getMsgId();
    }

    public DataHead getHead() {
        return head;
    }

    public byte[] getBody() {
        return body;
    }

    public int getChecksum() {
        return checksum;
    }


    public void setMsgId(int msgId) {
        this.head.setMsgId(msgId);
    }

    public void setHead(DataHead head) {
        this.head = head;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public int getSerialNumber() {
        return head.getSerialNumber();
    }

    public void setSerialNumber(int serialNumber) {
        this.head.setSerialNumber(serialNumber);
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getSumPackage() {
        return sumPackage;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public void setSumPackage(int sumPackage) {
        this.sumPackage = sumPackage;
    }

    public void setPackageNumber(int packageNumber) {
        this.packageNumber = packageNumber;
    }
    
    public long getTimestamp() {
        return timestamp;
    }

    public int getFlags() {
        return flags;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }
}
