/*
 * Sends byte arrays as UDP datagrams to the server address held in NetDfind, batching several
 * queued arrays into one datagram. CreateLink must run first: it sets the target address, binds
 * the local socket and starts the sender thread. sendUDP adds arrays to a shared queue, and the
 * sender thread uses protoconlPackage to frame each array with a 5-byte header and join them into
 * a single packet. stopSendUDP ends the loop, waits for the thread, closes the socket and reports
 * state 16; start reports 17.
 */
package com.jaltato.hbcar.net;

import android.text.TextUtils;
import android.util.Log;

import com.jaltato.hbcar.log.LogUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.LinkedList;

public class UDPTools {
	private static final String TAG = "UDPTools";
	private static final int READ_BUFFER_SIZE = 1024;
	private byte[] READ_BUFFER = new byte[READ_BUFFER_SIZE]; //数据
	
	/**
	 * Limit on the batched packet size; a single array of this size or larger is discarded.
	 */
	private static final int dateMax = 65000;
	
	private DatagramSocket mSocket = null;
	private IUDPCallBack mIUDPCallBack;
	
	private SocketAddress sendaddress = null;
	
	public void setmIUDPCallBack(IUDPCallBack mIUDPCallBack) {
		this.mIUDPCallBack = mIUDPCallBack;
	}

	private Thread sendThread;
	private boolean isStreaming = false;
	private LinkedList<byte[]> encDataList = new LinkedList<byte[]>();
	
	public boolean CreateLink(){
		try {
			if(TextUtils.isEmpty(NetDfind.serverIP)){
				LogUtils.e(TAG,"---CreateLink--eorr--IP is null");
				return false;
			}
			
			// Without a server IP the method returns false before any socket or thread is created.
			sendaddress = new InetSocketAddress(NetDfind.serverIP, NetDfind.UDP_PORT_server);

			
			if (mSocket == null) {
				// An existing socket is reused; binding local port 58111 fails with
				// SocketException if it is already in use, and CreateLink then returns false.
				mSocket = new DatagramSocket(58111);
			}
			
			LogUtils.i(TAG,"---CreateLink--sendaddress-- = " + sendaddress);
			
			start();
			
			return true;
		} catch (SocketException e) {
			e.printStackTrace();
			LogUtils.e(TAG,"---CreateLink--eorr--" + e.getMessage());
			return false;
		}
	}

	public boolean IsCanStream(){
		
		return mSocket!=null && sendaddress!=null ;
	}
	
	public void start() {
		// Does nothing if a sender thread already exists, so repeated CreateLink calls never start
		// a second loop.
		if (sendThread == null) {
			// 创建一个Udp数据发送的线程
			sendThread = new Thread(senderRun);
			isStreaming = true;
			sendThread.start();
			if(mIUDPCallBack!=null) mIUDPCallBack.onUDPRunState(17,0);
		}
	}

	public void stopSendUDP(){
		LogUtils.i(TAG,"stopSendUDP");
		isStreaming = false;
		sendaddress = null;
		if (sendThread != null) {
			try {
				// isStreaming is cleared first, so the loop ends after its current pass, which may
				// include a sleep of up to 1 second, and join returns.
				sendThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendThread = null;
		}
		
		if (mSocket != null) {
			mSocket.close();
			mSocket = null;
		}
		
		if(mIUDPCallBack!=null) mIUDPCallBack.onUDPRunState(16,0);
	}
	
	Runnable senderRun = new Runnable() {
		public void run() {
			
			while (isStreaming) {
				boolean isNoData = false;
				byte[] data = null;
				//线程同步 -》对encDataList的添加和移除做同步
				synchronized(encDataList){
					// The queue is checked and drained under its own lock, the same one sendUDP
					// takes; the send happens after the lock is released.
					if (encDataList.size() <= 0) {
						isNoData = true;
					}else{
						//组装协议
						data = protoconlPackage();
					}
				}
				
				try {
					if(mSocket!=null){
						if(isNoData){
							// Polls every 30 ms while the queue is empty, since sendUDP does not
							// signal this thread.
							Thread.sleep(30);
						}else {
							try {
								LogUtils.i(TAG, "send length " + data.length);
								DatagramPacket packet = new DatagramPacket(data, data.length, sendaddress);
								mSocket.send(packet);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}else {
						Log.e(TAG, "senderRun -Runnable-eorro--socket is null");
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "senderRun --eorro--" + e.getMessage());
				}
			}
		}
	};
	
	LinkedList<byte[]> tempList = new LinkedList<byte[]>();
	
	public void sendUDP(byte[] data){
		try {
			if(mSocket == null){
				LogUtils.e(TAG,"---sendUDP--eorr--socket is null");
				return;
			}
			
			if(sendaddress!=null){
				synchronized(encDataList){
					LogUtils.i(TAG, "--------add data-------" + data.length + ",encDataList.size() = " + encDataList.size());
					// With more than 30 items queued, the whole queue is cleared and the new array
					// is not added; for example, at size 31 everything pending is dropped and the
					// queue restarts empty.
					if(encDataList.size() > 30){
						encDataList.clear();
					}else {
						encDataList.add(data);
					}
				}
			}else {
				LogUtils.e(TAG,"----sendUDP---sendaddress is null---");
			}
			
		} catch (Exception e) {
			LogUtils.e(TAG,"---eroor---"+e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	//拼装数据包
	private byte[] protoconlPackage(){
		//组装协议
		tempList.clear();
		
		// Called with encDataList locked; it moves arrays from the queue head into tempList until
		// the next one would not fit, then copies them into one array. Example with three queued
		// 30000-byte arrays: the first gives 0+30000<65000, so allLength becomes 30005; the second
		// gives 30005+30000<65000, so allLength becomes 60010; the third gives 90010, so the loop
		// breaks and it waits for the next datagram.
		int allLength = 0;
		while (encDataList.size() > 0) {
			int copyLength = encDataList.peekFirst().length;
			
			if ((allLength + copyLength) < dateMax) {
				byte[] sendDates = encDataList.removeFirst();
				int sendcopy = sendDates.length;
				//5个头字节：FF BB、2个长度字节、1个保留字节
				byte[] temp = new byte[sendcopy+5];
				temp[0] = (byte) 0xFF;   //按照约定 UDP 视频数据 头两字节为 FF BB
		        temp[1] = (byte) 0xBB;
		        //在发送的时候把长度放在第2 3个字节中
		        temp[2] = (byte) ((sendcopy >>8) &0xff);
		        temp[3] = (byte) ((sendcopy)&0xff);
		        temp[4] = (byte)0x00;
		        
		        System.arraycopy(sendDates, 0, temp,5 , sendcopy);
		        tempList.addLast(temp);
		        allLength += temp.length;
			}else {
				// An array that does not fit is dropped only when it is first in an empty batch,
				// because it could never fit on its own; otherwise it stays queued.
				if(allLength != 0){
					break;
				}
				// 单个数据超过最大长度，丢弃
				byte[] sendDates = encDataList.removeFirst();
				LogUtils.e(TAG,"********protoconlPackage is dataMax*************" + sendDates.length);
			}
		}
		
		byte[] allDates = null;
		if (allLength > 0) {
			allDates = new byte[allLength];
			int nCopyPos = 0;
			for (byte[] oneByteData : tempList){
				System.arraycopy(oneByteData, 0, allDates, nCopyPos, oneByteData.length);
				nCopyPos += oneByteData.length;
			}
			
			// A check that the bytes copied from tempList match the summed lengths; on a mismatch
			// null is returned.
			if(allLength != nCopyPos){
				LogUtils.e(TAG,"********protoconlPackage alldata is null*************allLength = " + allLength + ",copylength = " + nCopyPos);
				allDates = null;
			}
		}else {
			LogUtils.e(TAG,"********protoconlPackage tempList is null*************");
			return null;
		}
		
		
		return allDates;
	}
	
	/**
	 * Writes lenght bytes starting at offset to path, appending when isOpen is true and
	 * overwriting otherwise; the stream is flushed and closed in finally even after a write error.
	 */
	public void save(byte[] data, int offset, int lenght, String path, boolean isOpen){
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path, isOpen);
			out.write(data, offset, lenght);
		        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(out != null){
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public interface IUDPCallBack{
		void onUDPRunState(int state,int type);
	}
}
