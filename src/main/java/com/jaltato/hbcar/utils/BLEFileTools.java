/*
 * Uploads a tone file to a BLE device in chunks and reacts to the device's reply frames.
 * startSendFile checks the file, sends a request frame and prepares SendFileThread;
 * ProtocolPaserFileCmd receives the replies and starts the thread once the request is accepted.
 * The thread reads one chunk at a time, queues it in mSendFaileQueue, sends it and waits until
 * updataFileReturn, called for each chunk reply, wakes it. A failed reply leaves the chunk at the
 * queue head to be resent, up to five times. Every outgoing frame ends in a checksum byte from
 * checkCRC, and progress and results go to mBleFileLissenner.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.ble.BleCustomLissenner;
import com.jaltato.hbcar.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.Queue;

public class BLEFileTools {
	private static BLEFileTools instance;
	private int mCurRequestToneId = -1;
	public static final String TAG = "BLEFileTools";
	private BleCustomLissenner.BleFileLissenner mBleFileLissenner;
	public static final int FILE_CMD_EB = 0xEB;
	public static final int FILE_CMD_EC = 0xEC;
	public static final int FILE_CMD_ED = 0xED;
	public static final int FILE_CMD_EE = 0xEE;

	//0.寻车 1.预警音 2.开锁音 3.上锁音 4.开锁未关提示音 5.落锁未关提示音 6.转速告警音
	public static final int TONE_HB_Find = 0;
	public static final int TONE_HB_TONE_WARN = 1;
	public static final int TONE_HB_UNLOCK = 2;
	public static final int TONE_HB_LOCK = 3;
	public static final int TONE_HB_UP = 4;
	public static final int TONE_HB_DOWN = 5;
	public static final int TONE_HB_TURN = 6;

	/**
	 * Loop condition of SendFileThread; set by StartSendFileThread and cleared when the upload
	 * finishes, fails or is stopped.
	 */
	private boolean IsSendFileRuning = false;

	private PhoneApplication mApp;
	private SendFileThread mSendFileThread;
	/**
	 * Chunks sent but not yet confirmed; the head is the one awaiting a reply.
	 */
	private Queue<BleFileBean> mSendFaileQueue = new LinkedList<>();

	private BLEFileTools(Context con) {
		mApp = (PhoneApplication) con.getApplicationContext();
	}

	public void setBleFileLissenner(BleCustomLissenner.BleFileLissenner lissenner) {
		mBleFileLissenner = lissenner;
	}

	public static BLEFileTools getInstance(Context con) {
		if (instance == null) {
			instance = new BLEFileTools(con);
		}
		return instance;
	}

	public void ProtocolPaserFileCmd(byte[] buff) {
		// Replies are ignored unless an upload is in progress; startSendFile sets IsSendBleFlie
		// before sending its request.
		if (buff == null || !mApp.IsSendBleFlie) {
			LogUtils.e(TAG, "---BLEFileTools file is no work:");
			return;
		}
		// Byte 2 holds the command code, and in each handled case byte 3 equal to 0x01 means
		// success.
		int mCMD = buff[2] & 0xff;
		switch (mCMD) {
			case FILE_CMD_EB:
				if (buff[3] == 0x01) {
					if (mBleFileLissenner != null)
						mBleFileLissenner.BleFileUpState(0, 0, "请求成功");
					// Only an accepted request starts the thread that sends chunks.
					StartSendFileThread();
				} else {
					stopSendFileThread();
					if (mBleFileLissenner != null)
						mBleFileLissenner.BleFileUpState(-1, 0, "设备打开文件失败");
				}
				break;
			case FILE_CMD_EC:
				break;
			case FILE_CMD_ED:
				if (buff[3] == 0x01) {
					// Chunk reply: 1 drops the confirmed chunk from the queue and 0 keeps it for
					// resending; both wake the waiting thread.
					mSendFileThread.updataFileReturn(1);
				} else {
					mSendFileThread.updataFileReturn(0);
				}
				break;
			case FILE_CMD_EE:
				//0为失败，1为成功
				if (buff[3] == 0x01) {
					if (mBleFileLissenner != null)
						mBleFileLissenner.BleFileUpState(2, 100, "上传成功");
				} else {
					if (mBleFileLissenner != null)
						mBleFileLissenner.BleFileUpState(-1, 0, "上传失败");
					stopSendFileThread();
				}
				break;
			default:
				break;
		}
	}

	private int checkCRC(byte[] buff, int length) {
		int resule = 0;
		// Sums every byte except the last as signed Java bytes and keeps the low 8 bits; e.g.
		// bytes 0x01, 0x02, 0xFF give 1 + 2 − 1 = 2, so 0x02 goes into the last slot.
		for (int i = 0; i < length - 1; i++) {
			resule += buff[i];
		}
		return resule & 0xff;
	}

	//更新提示音请求
	private void requestSendFile(int toneID, long file_length) {
		mCurRequestToneId = toneID;
		// Layout: two header bytes, command, total length 9, tone id, file length as 3
		// little-endian bytes, then the checksum; e.g. 70000 = 0x011170 is sent as 0x70, 0x11,
		// 0x01.
		byte[] buff = new byte[9];
		buff[0] = (byte) 0xAA;
		buff[1] = (byte) 0x7D;
		buff[2] = (byte) 0xEB;
		buff[3] = 9;
		buff[4] = (byte) toneID;
		buff[5] = (byte) (file_length & 0xff);
		buff[6] = (byte) ((file_length >> 8) & 0xff);
		buff[7] = (byte) ((file_length >> 16) & 0xff);
		buff[buff.length - 1] = (byte) checkCRC(buff, buff.length);
		mApp.getBleCTools().sendBle(buff);
	}

	//发送一包提示音数据,currentSize:本包在文件中的偏移,xml:本包数据长度
	private void writeSoundFile(long currentSize, byte[] buff, int xml) {
		// The frame is 9 header bytes, the chunk, then a checksum; offset and chunk length each
		// take 3 little-endian bytes. Only the first xml bytes of buff are copied, so a short
		// final read adds no padding.
		byte[] value = new byte[xml + 10];
		System.arraycopy(buff, 0, value, 9, xml);
		value[0] = (byte) 0xAA;
		value[1] = (byte) 0x7D;
		value[2] = (byte) 0xED;
		value[3] = (byte) (currentSize & 0xff);
		value[4] = (byte) ((currentSize >> 8) & 0xff);
		value[5] = (byte) ((currentSize >> 16) & 0xff);
		value[6] = (byte) (xml & 0xff);
		value[7] = (byte) ((xml >> 8) & 0xff);
		value[8] = (byte) ((xml >> 16) & 0xff);
		value[value.length - 1] = (byte) checkCRC(value, value.length);
		mApp.getBleCTools().sendBle(value);
	}

	//提示音传输完毕
	private void saveSoundFile(int access) {
		// Ends the upload on the device; byte 4 is 1 on success and 0 on failure.
		byte[] buff = new byte[6];
		buff[0] = (byte) 0xAA;
		buff[1] = (byte) 0x7D;
		buff[2] = (byte) 0xEE;
		buff[3] = 6;
		buff[4] = (byte) access;//1成功 0 失败
		buff[buff.length - 1] = (byte) checkCRC(buff, buff.length);
		mApp.getBleCTools().sendBle(buff);
	}

	//删除提示音文件
	public void delSoundFile(int toneID, int type) {
		// Six-byte frame with the tone id at index 4; the last byte is overwritten by the checksum
		// of the first five.
		byte[] buff = {(byte) 0xAA, (byte) 0x7D, (byte) 0xEC, 6, (byte) toneID, (byte) 2};
		buff[buff.length - 1] = (byte) checkCRC(buff, buff.length);
		mApp.getBleCTools().sendBle(buff);
	}

	/**
	 * 开启一个更新音乐文件的线程
	 *
	 * @param sPath  文件路径
	 * @param toneID 自定List中的id
	 */

	public int startSendFile(String sPath, int toneID) {
		File file = new File(sPath);
		// Returns -2 when the file is missing, -1 when it exceeds 1024 * 151 = 154,624 bytes, and
		// 0 once the request has been sent.
		if (!file.exists()) {
			LogUtils.e(TAG, "---startSendFile file is null:");
			return -2;
		}
		long size = file.length();
		if (size > (1024 * 151)) {//提示音大小超过限制
			return -1;
		}
		LogUtils.i(TAG, "---startSendFile---sPath:" + sPath + ",size:" + size + ",toneID:" + toneID + ";mtu:" + mApp.getBleCTools().mtunumber);
		// Set before the request so its reply is not ignored by ProtocolPaserFileCmd; the queue is
		// emptied so a new upload does not resend chunks left from an earlier one.
		mApp.IsSendBleFlie = true;
		mSendFaileQueue.clear();
		requestSendFile(toneID, size);
		// The thread gets the path now but is started only by the device's accepted-request reply.
		adddFileThread(sPath);
		if (mBleFileLissenner != null)
			mBleFileLissenner.BleFileUpState(0, 0, null);
		return 0;
	}

	private void StartSendFileThread() {
		// Guarded so a repeated accepted reply does not start the thread twice.
		if (!IsSendFileRuning) {
			if (mSendFileThread == null) {
				mSendFileThread = new SendFileThread();
			}
			IsSendFileRuning = true;
			mSendFileThread.start();
		}

	}

	private void adddFileThread(String sPath) {
		if (mSendFileThread == null) {
			mSendFileThread = new SendFileThread();
		}
		mSendFileThread.addSendFeile(sPath);
	}

	private void stopSendFileThread() {
		// Clearing the flag ends the thread's loop after its current step; dropping the reference
		// makes the next upload build a new thread, since a Thread can be started only once.
		IsSendFileRuning = false;
		mSendFaileQueue.clear();
		mSendFileThread = null;
	}

	private class SendFileThread extends Thread {
		private File myFile = null;
		private byte[] sendfaildate = null;
		private BleFileBean mBleFileBean = null;
		private boolean mReplied = false;

		public void addSendFeile(String aPath) {
			myFile = new File(aPath);
			if (!myFile.exists()) {
				LogUtils.e(TAG, "---addSendFeile erorr: file is no");
				return;
			}
			if (this.getState() == State.WAITING) {
				synchronized (this) {
					this.notify();
				}
			}
		}

		public void updataFileReturn(int type) {
			if (type == 1) {//发送成功
				mSendFaileQueue.poll();
				synchronized (this) {
					mReplied = true;
					this.notify();
				}
			} else if (type == 0) {//发送失败
				synchronized (this) {
					mReplied = true;
					this.notify();
				}
			}
		}

		@Override
		public void run() {
			try {
				FileInputStream fis = new FileInputStream(myFile);
				long size = myFile.length();
				long currentSize = 0;
				// One percent of the file, so progress is currentSize / xml; e.g. size 20000 gives
				// xml 200, and after 4000 bytes progress is 20. Files under 100 bytes give xml 0
				// and report no progress.
				long xml = size / 100;
				int res = 0;
				while (IsSendFileRuning) {
					//优先发送消息队列中的缓存数据
					mBleFileBean = mSendFaileQueue.peek();
					// A queued, unconfirmed chunk is always resent before any new data is read.
					if (mBleFileBean != null && mBleFileBean.file_length > 0 && mBleFileBean.dates != null) {
						// Each chunk gets five tries, counted down from BleFileBean's initial 5;
						// when they run out, the upload ends as failed.
						if (mBleFileBean.fail_number > 0) {
							mBleFileBean.fail_number--;
							writeSoundFile(mBleFileBean.currentSize, mBleFileBean.dates, (int) mBleFileBean.file_length);
							synchronized (this) {
								// Waits for updataFileReturn; the mReplied flag keeps a reply that
								// arrives before wait() from being lost.
								while (!mReplied) {
									this.wait();
								}
								mReplied = false;
							}
						} else {
							IsSendFileRuning = false;
							if (mBleFileLissenner != null)
								mBleFileLissenner.BleFileUpState(-1, 0, "上传失败");
						}
					} else {
						//发送新数据
						byte[] buffer = new byte[mApp.getBleCTools().mtunumber - 20];
						res = fis.read(buffer);
						if (res != -1) {//有数据可读取
							// Queued before sending, so a failed reply finds this chunk at the
							// queue head.
							mSendFaileQueue.offer(new BleFileBean(buffer, currentSize, res));
							writeSoundFile(currentSize, buffer, res);
							currentSize += res;
							if (xml > 0) {
								int progtess = (int) (currentSize / xml);
								LogUtils.i(TAG, "---SendFileThread send process:" + progtess + "%;currentSize:" + currentSize + ";localSize:" + size);
								if (mBleFileLissenner != null)
									mBleFileLissenner.BleFileUpState(1, progtess, null);
							}
							synchronized (this) {
								while (!mReplied) {
									this.wait();
								}
								mReplied = false;
							}
						} else {
							//没有数据发送完数据的状态
							if (currentSize == size) {//发送完成
								LogUtils.i(TAG, "---SendFileThread send over:" + currentSize);
								IsSendFileRuning = false;
								saveSoundFile(1);
								if (mBleFileLissenner != null)
									mBleFileLissenner.BleFileUpState(2, 0, "上传完成");
							} else {//发送失败
								LogUtils.e(TAG, "---SendFileThread erorr: read:" + currentSize);
								IsSendFileRuning = false;
								saveSoundFile(0);
								if (mBleFileLissenner != null)
									mBleFileLissenner.BleFileUpState(-1, 0, "上传失败");
							}
						}
					}
				}
				fis.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including an interrupted wait or a read error, stops the upload
				// and tells the device it failed.
				stopSendFileThread();
				saveSoundFile(0);
				LogUtils.e(TAG, "--SendThread erorr--" + e.getMessage());
				if (mBleFileLissenner != null)
					mBleFileLissenner.BleFileUpState(-1, 0, e.getMessage());
			}
			stopSendFileThread();
		}
	}

	private class BleFileBean {
		public byte[] dates = null;
		public long currentSize = 0;
		public long file_length = 0;
		public int fail_number = 0;

		/**
		 * Here file_length is the length of this chunk, not of the whole file.
		 */
		public BleFileBean(byte[] dates, long currentSize, int file_length) {
			this.dates = dates;
			this.currentSize = currentSize;
			this.file_length = file_length;
			this.fail_number = 5;
		}
	}
}
