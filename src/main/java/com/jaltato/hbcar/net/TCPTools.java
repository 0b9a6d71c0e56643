/*
 * Keeps one TCP client connection and moves raw bytes both ways over it on two background threads.
 * openSocket connects and starts a reader thread, which passes each received chunk to the
 * callback, and a writer thread, which drains a queue filled by addwiteDates. The two threads
 * share the outer socket, streams, callback and state fields. The callback must be set with
 * setTcpBackInterface before openSocket, because connection results and read errors are reported
 * through it. closeSocket stops both threads and then closes the socket, which also unblocks a
 * reader waiting in read.
 */
package com.jaltato.hbcar.net;

import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ByteTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class TCPTools {
	
	private static final String TAG = "TCPTools";
	
	private Queue<byte[]> msgBeans = new LinkedList<byte[]>();

	// 用于链接socket
	private Socket socket = null;
	// 用于写数据
	private OutputStream outputStream = null;
	// 用于读数据
	private InputStream inputStream = null;
	
	// 数据读写线程
	private SocketWriteThread writeThread = null;
	private SocketReadThread readThread = null;

	private ITcpCallBack tcpCallback;
	
	/**
	 * Starts as OPEN_FAILURE, becomes OPEN_SUCCESS after a good open, and RUN_STOPED when a read
	 * fails or the reader exits.
	 */
	private TCPRunStateEnum SocketState = TCPRunStateEnum.OPEN_FAILURE;
	
	/**
	 * Must be called before openSocket, since openSocket and the reader's error path call
	 * tcpCallback without a null check.
	 */
	public void setTcpBackInterface(ITcpCallBack callback){
		tcpCallback = callback;
		LogUtils.i(TAG, "tcpCallback=" + tcpCallback);
	}

	public TCPTools() {
	}

	public void openSocket(String ip,int port) {
		try {
			// Closes a previous connection first, so its threads are stopped before the fields
			// below are reassigned.
			if(isConnected()) closeSocket();
			
		    socket = new Socket();
		    InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
		    // Waits up to 30 seconds to connect; a timeout of 0 makes reads block with no limit,
		    // so the reader wakes only on data, end of stream or a closed socket.
		    socket.connect(socketAddress, 30000);
			socket.setKeepAlive(true);// 开启保持活动状态的套接字
			socket.setSoTimeout(0);
			
			LogUtils.i(TAG, "----------打开链接成功-------ip = " + ip);
			
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			
			readThread = new SocketReadThread();
			readThread.start();
			readThread.createStream();
			
			writeThread = new SocketWriteThread();
			writeThread.start();
			
			SocketState = TCPRunStateEnum.OPEN_SUCCESS;
			tcpCallback.onTCPRunState(TCPRunStateEnum.OPEN_SUCCESS,TCPLinkErrorEnum.NORMAL);
			
		} catch(UnknownHostException e){
			SocketState = TCPRunStateEnum.OPEN_FAILURE;
			tcpCallback.onTCPRunState(TCPRunStateEnum.OPEN_FAILURE,TCPLinkErrorEnum.ERROR_IPORPORT);
			e.printStackTrace();
		} catch (IOException e) {
			SocketState = TCPRunStateEnum.OPEN_FAILURE;
			tcpCallback.onTCPRunState(TCPRunStateEnum.OPEN_FAILURE,TCPLinkErrorEnum.ERROR_OTHERS);
			e.printStackTrace();
		}
	}

	public void closeSocket() {
		try {
			// Both threads are told to stop before the socket is closed; closing the socket then
			// makes a reader blocked in read throw and leave through its exception path.
			if (writeThread != null)
				writeThread.stopWrite();
			if (readThread != null)
				readThread.stopRead();
			
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
			// With socket null, isConnected returns false and the reader's exit check no longer
			// matches, so it does not call closeSocket a second time.
			socket = null;
		} catch (Exception e) {
			e.printStackTrace();
			socket = null;
			LogUtils.e(TAG, "----------Exception---closeSocket---- = " + e.getMessage());
		}
	}

	/**
	 * 发送数据
	 * 
	 * @param bs
	 */
	private void sendMsg(byte[] bs) {
		// Runs on the writer thread while it holds its own lock; if a write fails, the output
		// stream is closed and set to null, and from then on addSend drops new messages with a log
		// line.
		LogUtils.i(TAG,"--sendMsg--socketState:" + SocketState);
		if (outputStream != null && bs != null) {
			try {
				LogUtils.i(TAG,"send:" + ByteTools.logBytes(bs));
				outputStream.write(bs);
				outputStream.flush();
			} catch (IOException e) {
				LogUtils.e(TAG,"send:出错了");
				try {
					outputStream.close();
					outputStream = null;
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				e.printStackTrace();
			}
		}
	}

	public void addwiteDates(byte[] msgBean) {
		LogUtils.i(TAG,"addwiteDates:" + ByteTools.logBytes(msgBean));
		if(writeThread != null)
			writeThread.addSend(msgBean);
	}
	
	public boolean isConnected(){
		
		if(socket == null) return false;
		LogUtils.i(TAG,"---isConnected---"+ socket.isConnected() + "-----" + socket.isClosed());
		// Reports only whether a connect succeeded on the current socket; isClosed is logged but
		// does not affect the result.
		return socket!=null && socket.isConnected();
	}

	/**
	 * 接受数据类
	 */
	public  class SocketReadThread extends Thread {
		/**
		 * Each read takes at most 1024 bytes, so a larger message from the peer reaches the
		 * callback as several chunks, passed on without any framing.
		 */
		private byte[] buffer= new byte[1024];
		private int lenght = -1;
		
		private byte[] datas = null;
		private boolean isRunning = true;
		private InputStream stream = inputStream;
		/**
		 * Kept so that, on exit, the reader closes the connection only if the outer socket is
		 * still the one it was created for, and not a newer one opened since.
		 */
		private Socket ownSocket = socket;

		private SocketReadThread() {
			isRunning = true;
		}
		
		public void createStream() {
			isRunning = true;
			// Only a thread parked in wait needs waking; one that is still reading picks up
			// isRunning on its next loop pass.
			if(this.getState()== Thread.State.WAITING){
				synchronized(this)
				{
					this.notify();
				}
			}
		}
		
		public void stopRead() {
			isRunning = false;
			LogUtils.i(TAG, "-------ReadThread>>>>>1>>>>>>-----stop:"+isRunning);
			if(this.getState()== Thread.State.WAITING){
				synchronized(this)
				{
					this.notify();
				}
			}
		}
		@Override
		public void run() {
			
			while (isRunning) {
				while(stream != null)
				{
					try {
						lenght = stream.read(buffer);
						
						LogUtils.i(TAG, "-------Read MSG-----lenght=" + lenght );
						if(lenght > 0) {
							//对数据处理的时候，数据源不能被改变，所以有新数据来的时候，重新创建一个临时的数组，来做数据处理
							datas = Arrays.copyOf(buffer, lenght);
							if (tcpCallback != null){
								LogUtils.i(TAG,"read:" + ByteTools.logBytes(datas));
								tcpCallback.onTCPReceiveDatas(datas);
							}
							try {
								// Pauses 50 ms after each delivered chunk before reading again.
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}else {
							// A read returning 0 is retried every 2 seconds; end of stream (-1)
							// is handled as a read error.
							if (lenght < 0) throw new IOException("end of stream");
							sleep(2000);
						}
						
					} catch (Exception e) {
						LogUtils.e(TAG,"-------Read-----Exception:" + e.getMessage());
						e.printStackTrace();
						SocketState = TCPRunStateEnum.RUN_STOPED;
						// Every read exception ends up here, including the one caused by
						// closeSocket closing the socket while a read is blocked, so a manual
						// close is also reported as ERROR_SERVER_CLOSED.
						tcpCallback.onTCPRunState(TCPRunStateEnum.RUN_STOPED,TCPLinkErrorEnum.ERROR_SERVER_CLOSED);
						try{
							// A read error stops the loop and clears this reader's stream, so the
							// thread exits and runs closeSocket below if its socket is still current.
							isRunning = false;
							
							stream.close();
							stream = null;
						}catch(Exception e1){
							e1.printStackTrace();
						}
					}
				}
				if (isRunning) {
					try {
						// Reached only when the stream is null but the thread has not been
						// stopped; createStream or stopRead wakes it.
						synchronized(this){wait();}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			LogUtils.i(TAG, "-------ReadThread>>>>>2>>>>>>>-----stop:" + isRunning);
			// Reader exit closes its socket if still current, whether stopped by hand or by a read error.
			if (socket == ownSocket) TCPTools.this.closeSocket();
			SocketState = TCPRunStateEnum.RUN_STOPED;
			if (SocketState != TCPRunStateEnum.RUN_STOPED){
				tcpCallback.onTCPRunState(TCPRunStateEnum.RUN_STOPED,TCPLinkErrorEnum.ERROR_HAND_CLOSED);
			}
		}
	}

	/**
	 * 发送数据类
	 */
	public  class SocketWriteThread extends Thread {
		private boolean isRunning = true;
		/**
		 * Messages are queued here per writer thread and sent in the order added.
		 */
		private LinkedList<byte[]> encDataList = new LinkedList<byte[]>();
		
		private SocketWriteThread() {
			isRunning = true;
		}

		public void addSend(byte[] msg) {
			if (outputStream != null && msg != null) {
				// Queues the message only while the output stream exists, then wakes the writer if
				// it is waiting on this object.
				isRunning = true;
				
				synchronized (this) {
					encDataList.add(msg);
				}
				
				synchronized (this) {
					this.notify();
				}
			} else {
				LogUtils.i(TAG, "---addSend outputStream is null--");
			}
		}

		public void stopWrite() {
			isRunning = false;
			LogUtils.i(TAG, "-------SocketWriteThread>>>>>>>>>>>-----stop Write:"+ isRunning);
			if (this.getState() == Thread.State.WAITING) {
				synchronized (this) {
					this.notify();
				}
			}
		}
		@Override
		public void run() {
			while (isRunning){
				try {
					while(encDataList.size() > 0) {
						//线程同步 -》对encDataList的移除和发送做同步
						synchronized(this) {  
							// Removal and send happen under the same lock addSend uses, so a
							// message cannot be added and removed at the same time; the writer
							// sleeps 50 ms between messages.
							byte[] msg = encDataList.removeFirst();
							sendMsg(msg);
						}
						
						sleep(50);
					}
				} catch (Exception e) {
					LogUtils.i(TAG, "-------SocketWriteThread>>>>>>>>>>>-erorr:" + e.getMessage());
				}
				
				if (isRunning) {
					try {
						// The queue is checked for emptiness while holding the lock, so a notify
						// from addSend that arrives just before wait cannot be missed.
						synchronized(this){if (encDataList.isEmpty()) wait();}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		
		}

	}
	
	/**
	 * 顶层回调函数
	 */
	public interface ITcpCallBack {

		// 数据回调函数
		void onTCPReceiveDatas(byte[] datas);

		void onTCPRunState(TCPRunStateEnum state, TCPLinkErrorEnum reason);
	}
}
