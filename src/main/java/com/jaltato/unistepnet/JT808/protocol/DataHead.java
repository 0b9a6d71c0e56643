/*
 * Encodes and decodes a fixed big-endian message header: a 2-byte message ID, a 2-byte properties
 * word whose low 10 bits hold the body length, with bit 0x0400 marking encryption and bit 0x2000
 * marking a split message, 6 BCD bytes of phone number and a 2-byte serial number. The byte-array
 * constructor decodes an incoming header into the fields. The field constructor stores its
 * arguments and encodes them at once. encode() rebuilds the bytes from whatever the fields hold at
 * that moment.
 */
package com.jaltato.unistepnet.JT808.protocol;

import com.jaltato.unistepnet.JT808.common.ProtocolTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class DataHead {

	/**
	 * 消息ID
	 */
	private int msgId;
	/**
	 * 消息体长度
	 */
	private int msgLength;
	/**
	 * 是否分包
	 */
	private boolean subcontract;
	/**
	 * 是否加密
	 */
	private boolean rsa;
	/**
	 * 终端手机号
	 */
	private String phoneNum;
	/**
	 * 消息总包数
	 */
	private int sumPackage;
	/**
	 * 包序号
	 */
	private int packageNumber;
	/**
	 * 消息流水号
	 */
	private int serialNumber;

	/**
	 * Encoded header bytes, written only by build(), so filled by the field constructor and
	 * encode() and left null by the byte-array constructor.
	 */
	private byte[] data;

	public DataHead(byte[] dh) {

		ByteArrayInputStream bais = new ByteArrayInputStream(dh);
		DataInputStream dis = new DataInputStream(bais);
		try {
			msgId = dis.readUnsignedShort();
			short msgLengthTemp = dis.readShort();
			// The low 10 bits are the body length and two higher bits are flags; e.g. a properties
			// word of 0x2405 gives msgLength 5, rsa true (0x0400 set) and subcontract true (0x2000
			// set).
			msgLength = msgLengthTemp & 0x03ff;
			if ((msgLengthTemp & 0x0400) == 0) {
				rsa = false;
			} else {
				rsa = true;
			}

			if ((msgLengthTemp & 0x2000) == 0) {
				subcontract = false;
			} else {
				subcontract = true;
			}

			// The phone number takes 6 BCD-coded bytes, which ProtocolTool.bcd2Str turns into the
			// string kept in phoneNum.
			byte[] bcdPhoneNumber = new byte[6];
			dis.read(bcdPhoneNumber);
			phoneNum = ProtocolTool.bcd2Str(bcdPhoneNumber);
			serialNumber = dis.readShort();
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
	}
	
	/**
	 * 构造函数
	 * @param msgId  消息ID
	 * @param msgLength  消息内容长度
	 * @param subcontract 是否分包
	 * @param rsa  是否加密
	 * @param phoneNum  终端手机号
	 * @param sumPackage  消息总包数
	 * @param packageNumber  包序号
	 * @param serialNumber  消息流水号
	 */
	public DataHead(int msgId, int msgLength, boolean subcontract, boolean rsa,
            String phoneNum, int sumPackage, int packageNumber,
            int serialNumber) {
        super();
        this.msgId = msgId;
        this.msgLength = msgLength;
        this.subcontract = subcontract;
        this.rsa = rsa;
        this.phoneNum = phoneNum;
        this.sumPackage = sumPackage;
        this.packageNumber = packageNumber;
        this.serialNumber = serialNumber;

        // Encoding right away fills data, so toString can show the bytes before encode() is ever
        // called.
        build();
    }

	private byte[] build() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			dos.writeShort(msgId);

			int msgLen = msgLength;

			// Flags are added rather than OR-ed, so msgLength must stay within 0–1023; e.g. 0x0400
			// with rsa false would come out as length 0 with the encryption bit set.
			if (rsa) {
				msgLen = msgLen + 0x0400;
			}

			if (subcontract) {
				msgLen = msgLen + 0x2000;
			}
			// writeShort keeps only the low 16 bits of msgLen.
			dos.writeShort(msgLen);
			dos.write(ProtocolTool.str2Bcd(phoneNum));
			dos.writeShort(serialNumber);
			// Only split messages carry the two package counters, making the header 16 bytes
			// instead of 12 (2 ID + 2 properties + 6 phone + 2 serial).
			if (subcontract) {
				dos.writeShort(sumPackage);
				dos.writeShort(packageNumber);
			}
			dos.flush();
			data = baos.toByteArray();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * 消息头编码
	 */
	public byte[] encode() {
		build();
		return data;
	}
	
	
	public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public int getMsgLength() {
        return msgLength;
    }

    public void setMsgLength(int msgLength) {
        this.msgLength = msgLength;
    }

    public boolean isSubcontract() {
        return subcontract;
    }

    public void setSubcontract(boolean subcontract) {
        this.subcontract = subcontract;
    }

    public boolean isRsa() {
        return rsa;
    }

    public void setRsa(boolean rsa) {
        this.rsa = rsa;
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

    public void setSumPackage(int sumPackage) {
        this.sumPackage = sumPackage;
    }

    public int getPackageNumber() {
        return packageNumber;
    }

    public void setPackageNumber(int packageNumber) {
        this.packageNumber = packageNumber;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        return "JTT808DataHead [msgId=" + msgId + ", msgLength=" + msgLength + ", isSubcontract=" + subcontract + ", isRsa=" + rsa + ", "
                + (phoneNum != null ? "phoneNum=" + phoneNum + ", " : "") + "sumPackage=" + sumPackage + ", packageNumber=" + packageNumber + ", serialNumber="
                + serialNumber + ", " + (data != null ? "data=" + Arrays.toString(data) : "") + "]";
    }
	
}
