/*
 * Renders a DifferentDislay presentation onto a virtual display whose surface belongs to an
 * ImageReader, then streams that display as JPEG pieces over UDP. init fixes the display at
 * 1280x900 and 320 dpi, creates the reader and the virtual display (through a MediaProjection if
 * one was set beforehand) and, on Android Q and later, a WifiConnectionHelper. ShowActivity shows
 * the presentation and, on Android O and later, opens the UDP socket, which starts a scheduled
 * task that takes the newest image every 100 ms, scales and compresses it on a send executor, and
 * sends it in numbered packets. A second path encodes the surface to H.264 with MediaCodec on a
 * CaptureThread and passes the output to NetControl. stopStreaming, releaseImage and uninit tear
 * these parts down.
 */
package com.jaltato.hbcar.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import com.amap.api.services.help.Tip;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.net.NetControl;
import com.jaltato.hbcar.views.DifferentDislay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Registered as a display listener in init and unregistered in uninit; the three callbacks do
 * nothing.
 */
public class DisplayControl implements DisplayManager.DisplayListener{
	
	private static final  String TAG = "display";
	private Context mContext;
	/**
	 * Filled lazily by getIntance and cleared by uninit.
	 */
	private static DisplayControl intance = null;
	private DisplayManager mDisplayManager;
	private String DisplayName = "VirtualDisplay_HB";;
	/**
	 * Starting values only; init overwrites width, height and density with 1280, 900 and 320
	 * before any display or reader is created.
	 */
	public int windowWidth = 200;
	public int windowHeight = 400;
	private int densityDip = 480;
	//当前窗口显示的双屏，目前使用DifferentDislay，
	private DifferentDislay mDifferentDislay;
	private MediaProjection mMediaProjection = null;
	private MediaCodec mMediaCodec;
	/**
	 * Target surface of the virtual display: the ImageReader's surface after init, replaced by the
	 * encoder's input surface if configureMedia runs.
	 */
	private Surface mSurface;
	//***屏幕截屏使用**
	private VirtualDisplay mVirtualDisplay;
	private ImageReader mMyImageReader;
	/**
	 * Loop flag for CaptureThread; set before the thread starts and cleared by stopCaptureThread,
	 * which then joins the thread.
	 */
	public AtomicBoolean mIsRunnig = new AtomicBoolean(false);
	private static  final int MAX_UDP_PAYLOAD_SIZE = 1472; // UDP 包最大负载量
	private ScheduledExecutorService streamExecutor;
	private DatagramSocket udpSocket;
	private InetAddress  receiverAddress;
	/**
	 * Written by startStreaming and stopStreaming and read from other threads, for example in
	 * IsDisplaying.
	 */
	private  volatile boolean isStreaming = false;
	private boolean IsimageLock = false;
	private static final String BOUNDARY = "frame";
	/**
	 * The capture task runs with a fixed delay of 1000/FPS = 100 ms between runs.
	 */
	private static  final  int FPS = 10;
	/**
	 * Destination port of every JPEG packet sent to receiverAddress.
	 */
	private int receiverPort = 32769;
	private CaptureThread mCaptureThread;
	private HandlerThread imageThread;
	private Handler backgroundHandler;
	private ExecutorService udpSendExecutor = null;
	private Tip endTip;
	private MediaCodec.BufferInfo mBufferInfo;
	/**
	 * Last encoder output that began with the start code followed by byte 103; prepended to later
	 * outputs that begin with byte 101. While it is empty, nothing is prepended.
	 */
	byte[] mPpsSps = new byte[0];
	ByteBuffer encodedData;
	/**
	 * Every streamed JPEG is scaled to 800x480, whatever the capture size.
	 */
	private static final int TARGET_WIDTH = 800;
	private static final int TARGET_HEIGHT = 480;
	/**
	 * Frame counter written into bytes 4-5 of every packet of one frame; increases once per frame
	 * and wraps as a short.
	 */
	private short jpeg_seq = 0;

	private static final int PERMISSIONS_REQUEST_CODE = 1001;

	/**
	 * Creates the shared instance on first call; after uninit the next call builds a fresh one,
	 * which then needs init again.
	 */
	public static DisplayControl getIntance()
	{
		if (intance == null) 
		{
			intance = new DisplayControl();
		}
		return intance;
	}
	/**
	 * Passed as maxImages to ImageReader.newInstance, so the reader holds one image at a time and
	 * each must be closed before another can be acquired.
	 */
	private static final int CapType = 1;
	
	/**
	 * Must run before ShowActivity and streaming. Call SetMediaProjection first if the display
	 * should come from a projection, because the virtual display is created here only when none
	 * exists yet.
	 */
	public void init(Context mContext)
	{
		this.mContext = mContext;
		if(mDisplayManager == null)
		{
			mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
		}
		/*****先读取一次屏幕参数，随后虚拟屏固定设置为1280x900、densityDpi 320
		 * **/
		DisplayMetrics displayMetrics = this.mContext.getResources().getDisplayMetrics();
		windowWidth = displayMetrics.widthPixels;
		windowHeight = displayMetrics.heightPixels;
		densityDip = displayMetrics.densityDpi;
		// The measured metrics above are discarded; the virtual display and the reader always use
		// these fixed values.
		windowWidth = 1280;
		windowHeight = 900;
		densityDip = 320;
		// Reader and surface are created only once, so repeated init calls keep the first size
		// until releaseImage clears the reader.
		if(mMyImageReader == null)
		{
			mMyImageReader = ImageReader.newInstance(windowWidth,windowHeight, PixelFormat.RGBA_8888,CapType);
			mSurface = mMyImageReader.getSurface();
		}
		mDisplayManager.registerDisplayListener(this,null);
		if(GetDisplay(false) == null)
		{
			CreateDisPlay();
		}
		// On Q and later, initUdpSocket uses this helper without checking it for null, so it
		// depends on init having run first.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			if(mWifiConnectionHelper == null) {
				mWifiConnectionHelper = new WifiConnectionHelper(mContext);
			}
		}

	}
	private WifiConnectionHelper mWifiConnectionHelper;

	public WifiConnectionHelper getWifiConnectionHelper() {
		return mWifiConnectionHelper;
	}

	public void displayConnetTowifi(String ssid, String pwd)
	{
		if (mWifiConnectionHelper != null){
			mWifiConnectionHelper.connectToWifi(ssid,pwd);
		}
	}

	public void  displaySetWifiCallback(WifiConnectionHelper.WifiCallback callback)
	{
		if (mWifiConnectionHelper != null){
			mWifiConnectionHelper.setWifiCallback(callback);
		}
	}
	public void displayScanWifi(Context con)
	{
		if (mWifiConnectionHelper != null){
			mWifiConnectionHelper.scanWifi(con);
		}
	}

	/**
	 * Releases the listener, presentation, virtual display, encoder and capture thread in that
	 * order, clears the singleton, then releaseImage closes the reader and stops the stream and
	 * Wi-Fi.
	 */
	public void uninit() {
		if (mDisplayManager != null) {
			mDisplayManager.unregisterDisplayListener(this);
		}
		if (mDifferentDislay != null) {
			mDifferentDislay.dismiss();
			mDifferentDislay = null;
		}
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
			mVirtualDisplay = null;
		}
		if (mMediaCodec != null) {
			mMediaCodec.stop();
			mMediaCodec.release();
			mMediaCodec = null;
		}
		stopCaptureThread();
		intance = null;
		releaseImage();
	}

	/**
	 * Hides the presentation but keeps it, so ShowActivity can show it again without recreating
	 * it.
	 */
	public void hideWidow()
	{
		if(mDifferentDislay != null && mDifferentDislay.isShowing())
		{
			mDifferentDislay.hide();
		}
	}
		
	
	@Override
	public void onDisplayAdded(int displayId) {
	}

	@Override
	public void onDisplayRemoved(int displayId) {

	}

	@Override
	public void onDisplayChanged(int displayId) {

	}


	/**
	 * Returns the virtual display's Display, or null before CreateDisPlay has produced one; the
	 * flag is ignored.
	 */
	private Display GetDisplay(boolean IsAddDisPlay)
	{
		LogUtils.i(TAG, "********GetDisplay  ***** ");
		if (mVirtualDisplay == null) {
			return null;
		}
		return mVirtualDisplay.getDisplay();
	}
	
	public void SetMediaProjection(MediaProjection mMediaProjection)
	{
		LogUtils.i(TAG, "---SetMediaProjection******--- ");
		this.mMediaProjection = mMediaProjection;
	}
	
	/**
	 * Does nothing when mSurface is null. With a projection it creates an auto-mirror public
	 * display; otherwise it asks DisplayManager for one with no flags.
	 */
	private void CreateDisPlay() {
		LogUtils.i(TAG, "---GetCreateDisPlay******---createVirtualDisplay---name = "+DisplayName +",width = "+windowWidth+",height = "
                 + windowHeight+",densityDip = "+densityDip);
			if(mSurface != null) {
				if(mMediaProjection != null)
				{
					LogUtils.i(TAG, "---GetCreateDisPlay******---createVirtualDisplay00000---name = "+DisplayName);
					mVirtualDisplay = mMediaProjection.createVirtualDisplay(DisplayName,
							 windowWidth,
							 windowHeight,
							densityDip,
							DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
							mSurface,
							null,
							null);
				}
				else
				{
					LogUtils.i(TAG, "---GetCreateDisPlay******---createVirtualDisplay111111---name = "+DisplayName);
					mVirtualDisplay = mDisplayManager.createVirtualDisplay(
							 DisplayName,
							 windowWidth,
							 windowHeight,
							densityDip,
							mSurface,
							0);
				}

				
			}
		
	}

	/**
	 * Creates the presentation on the virtual display once and shows it if hidden. On Android O
	 * and later it also starts the UDP stream; older versions only show the presentation. Without
	 * a display it only logs.
	 */
	public void ShowActivity(Activity first)
	{
		Display dispaly = GetDisplay(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (dispaly  != null){
				if(mDifferentDislay == null)
				{
					mDifferentDislay = new DifferentDislay(first,this.GetDisplay(false));
				}
				if(!mDifferentDislay.isShowing())
				{
					mDifferentDislay.show();
				}
				//初始化UDP
				initUdpSocket();
			} else {
				LogUtils.e(TAG, "---ShowActivity--display is null");
			}
		}else
		{
			if (dispaly == null) {
				LogUtils.e(TAG, "---ShowActivity--display is null");
			}else {
				if(mDifferentDislay == null)
				{
					mDifferentDislay = new DifferentDislay(first,dispaly);
				}
				if(!mDifferentDislay.isShowing())
				{
					mDifferentDislay.show();
				}
        	}
		}

	}
		
	
	/**
	 * True only while the presentation is showing and the JPEG stream is active.
	 */
	public boolean IsDisplaying()
	{
		boolean is ;
		is = ((mDifferentDislay != null) && mDifferentDislay.isShowing()) && isStreaming;
		LogUtils.i(TAG, "---IsDisplaying = "+is);
		
		if(is)
		{
			return true;
		}else {
			return false;
		}
	}

	public Tip getEndTip() {
		return endTip;
	}

	public void setEndTip(Tip tip) {
		endTip = tip;
	}

	/**
	 * Draws the view into an RGB_565 bitmap of the virtual display size (1280x900 after init);
	 * anything outside that area is clipped.
	 */
	public  Bitmap capture(View view)
	{
		   Bitmap bitmap = Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.RGB_565);
	       Canvas c = new Canvas(bitmap);
	       view.draw(c);
	       return bitmap;
		
	}

	public void startNavi(int type) {
		if (mDifferentDislay != null) {
			mDifferentDislay.startCalculateRideRoute(type);
		}
	}

	/**
	 * Takes the newest reader image, strips row padding as imageToBitmap does, and shows a
	 * downsampled copy (mode 4) in the view. Returns early when no image is ready.
	 */
	public void ImageReaderCapture(ImageView im) {
		if (mMyImageReader == null) {
			LogUtils.i(TAG, "----ImageReaderCapture mImageReader is null---");
			return;
		}
		Image image = mMyImageReader.acquireLatestImage();
		if (image == null) {
			LogUtils.i(TAG, "----ImageReaderCapture image is null-----");
			return ;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		int pixelStride = planes[0].getPixelStride();
		int rowStride = planes[0].getRowStride();
		// 每行末尾的填充字节数
		int rowPadding = rowStride - pixelStride * width;
		LogUtils.i(TAG, "----ImageReaderCapture image is -----width = " + width + ",height = " + height
				+ ",pixelStride = " + pixelStride + ",rowStride = " + rowStride + ",rowPadding = " + rowPadding);
		Bitmap bitmapRGBA = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
		bitmapRGBA.copyPixelsFromBuffer(buffer);
		Bitmap bitmap = Bitmap.createBitmap(bitmapRGBA, 0, 0, width, height);
		if (bitmap != null) {
			LogUtils.i(TAG, "----ImageReaderCapture bitmap is ok-----"+bitmap.getAllocationByteCount());
			im.setImageBitmap(BitMapCompress(4,bitmap));
		} else {
			LogUtils.i(TAG, "----ImageReaderCapture bitmap is null-----");
		}
		image.close();
	}

	/**
	 * bitmap图像压缩
	 * quality  1 - 4，其他值缩放为640x480
	 */
	private Bitmap BitMapCompress(int quality, Bitmap bitMap) {
		// Modes 1, 2 and 4 round-trip through a JPEG at quality 100. Mode 4 on a 1280x900 bitmap
		// decodes with inSampleSize 2 to 640x450 in RGB_565, and mode 2 does the same but keeps
		// the default config. Mode 3 halves the size with a matrix and no JPEG. Any other value
		// stretches to 640x480 regardless of aspect ratio.
		Bitmap bitQuality = null;
		ByteArrayOutputStream baos = null;

		switch(quality) {
			case 1:
				baos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] qualityData = baos.toByteArray();
				bitQuality = BitmapFactory.decodeByteArray(qualityData, 0, qualityData.length);
				break;

			case 2:
				baos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				BitmapFactory.Options optionls = new BitmapFactory.Options();
				optionls.inSampleSize = 2;
				bitQuality= BitmapFactory.decodeByteArray(baos.toByteArray(),0,baos.toByteArray().length, optionls);
				break;

			case 3:
				Matrix matrix = new Matrix();
				matrix.setScale(0.5f,0.5f);
				bitQuality= Bitmap.createBitmap(bitMap,0,0,bitMap.getWidth(),bitMap.getHeight(),matrix,true);
				break;

			case 4:
				baos = new ByteArrayOutputStream();
				bitMap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				BitmapFactory.Options opt1ions = new BitmapFactory.Options();
				opt1ions.inPreferredConfig = Bitmap.Config.RGB_565;
				opt1ions.inSampleSize = 2;
				bitQuality= BitmapFactory.decodeByteArray(baos.toByteArray(),0,baos.toByteArray().length, opt1ions);
				break;

			default:
				int width = 640;
				int height = 480;
				bitQuality = Bitmap.createScaledBitmap(bitMap, width, height, true);
		}
		LogUtils.i(TAG, "---BitMapCompress---size = "+bitQuality.getAllocationByteCount()+",width = "+bitQuality.getWidth()+",height = "+bitQuality.getHeight());
		return bitQuality;
	}

	/**
	 * Does nothing if an encoder already exists. Odd sizes drop by one so the encoder gets even
	 * dimensions; for example, 901 becomes 900. Afterwards mSurface is the encoder's input
	 * surface, so a virtual display created after this call feeds the encoder instead of the
	 * ImageReader.
	 */
	private void configureMedia() {
		if (mMediaCodec != null) {
			return;
		}
		final int width = windowWidth % 2 != 0 ? windowWidth - 1 : windowWidth;
		final int height = windowHeight % 2 != 0 ? windowHeight - 1 : windowHeight;
		int bit_rate = 700000;

		//推流使用
		MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
		format.setInteger(MediaFormat.KEY_BIT_RATE,bit_rate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE,20);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);//从surface拿数据
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,1);//GOP的太小视频质量受影响，太大则在直播开始加载时比较慢

		try {
			mMediaCodec = MediaCodec.createEncoderByType("video/avc");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// configure must come before createInputSurface, and createInputSurface before start.
		mMediaCodec.configure(format,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);//设置为编码器
		mSurface = mMediaCodec.createInputSurface();
		mMediaCodec.start();

	}



/**
 * The flag is set before start so the loop in CaptureThread does not exit at once; an existing
 * thread is never started a second time.
 */
private void startCaptureThread() {
	if (mCaptureThread == null) {
		mCaptureThread = new CaptureThread();
		mIsRunnig.set(true);
		mCaptureThread.start();
	}
}

	/**
	 * Clears the flag and then joins, so it returns only after the current recordVirtualDisplay
	 * pass finishes.
	 */
	private void stopCaptureThread() {
		mIsRunnig.set(false);
		try {
			if (mCaptureThread != null) {
				mCaptureThread.join();
				mCaptureThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void startCaptureThreadImage() {
	}

	/**
	 * Takes one encoder output per call, waiting until one is ready because the timeout is -1.
	 * Non-empty outputs are sent through NetControl's UDP tools; outputs with size 0 are released
	 * without sending.
	 */
	private void recordVirtualDisplay() {
			if (mBufferInfo == null) {
				mBufferInfo = new MediaCodec.BufferInfo();
			}
			int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, -1);
			LogUtils.i(TAG, "dequeue output buffer index=" + index);
			if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

			} else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
				try {
					// wait 500ms
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			} else if (index >= 0) {
				encodedData = mMediaCodec.getOutputBuffer(index);
				if (mBufferInfo.size == 0) {
					encodedData = null;
				}
				if (encodedData != null) {
					int len = mBufferInfo.size;
					byte[] outputData = new byte[len];
					encodedData.get(outputData);
					LogUtils.i(TAG, "数据:" + ",size = " + len);
					if(outputData[0] == ((byte) 0) && outputData[1] == ((byte) 0)
							&& outputData[2] == ((byte) 0) && outputData[3] == ((byte) 1)
							&& outputData[4] == ((byte) 103))
					{
						mPpsSps = outputData;
					}
					else if(outputData[0] == ((byte) 0) && outputData[1] == ((byte) 0)
							&& outputData[2] == ((byte) 0) && outputData[3] == ((byte) 1)
							&& outputData[4] == ((byte) 101))
					{
						// 关键帧前拼接 SPS/PPS
						byte[] frameData = outputData;
						// Example: a 30-byte mPpsSps and a 5000-byte frame give a 5030-byte
						// outputData with the stored parameters first.
						outputData = new byte[mPpsSps.length+len];
						System.arraycopy(mPpsSps,0,outputData,0,mPpsSps.length);
						System.arraycopy(frameData,0,outputData,mPpsSps.length,len);
					}
					
					LogUtils.i(TAG, "发送数据:"+ByteTools.logBytes(outputData) + ",size = " + outputData.length);
					//发送数据
					NetControl.getIntance().mUDPTools.sendUDP(outputData);
					
				}
				// Each dequeued buffer is handed back to the codec here so it can keep producing
				// output.
				mMediaCodec.releaseOutputBuffer(index, false);
			}
			

	}

	/**
	 * 实现MJPEG 流
	 */
	private  void captureAndSendFrame() {
		// Runs on streamExecutor. Only the conversion to Bitmap happens here; scaling, compression
		// and sending run on udpSendExecutor, so the image is held briefly. The finally block
		// closes the image even if conversion throws.
		IsimageLock = true;
		Image image = null;
		// 使用 acquireLatestImage 确保总是处理最新的帧，丢弃中间帧
		if (mMyImageReader != null) {
			image = mMyImageReader.acquireLatestImage();
		}

		if (image != null) {
			Bitmap bitmap = null;
			try {
				// 1. 将 Image 转换为 Bitmap (RGBA)
				bitmap = imageToBitmap(image);
				if (bitmap != null) {
					// 2. 处理和发送 Bitmap (缩放, JPEG压缩, UDP发送)
					processAndSendBitmap(bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				// **极其重要**：必须关闭 Image 释放资源
				image.close();
				LogUtils.i(TAG,"captureAndSendFrame finally");
			}
		}
		IsimageLock = false;
	}


	// 将 Image 对象转换为 Bitmap (RGBA 格式)
	private Bitmap imageToBitmap(Image image) {
		// Example: a 1280-wide image with pixelStride 4 and rowStride 5184 has rowPadding 64, so
		// the temporary bitmap is 1280 + 16 = 1296 wide and copyPixelsFromBuffer reads each padded
		// row in step; the crop then returns 1280x900.
		if (image == null) return null;

		int width = image.getWidth();
		int height = image.getHeight();
		Image.Plane[] planes = image.getPlanes();
		ByteBuffer buffer = planes[0].getBuffer();
		int pixelStride = planes[0].getPixelStride();
		int rowStride = planes[0].getRowStride();
		// 计算每行末尾的填充字节数
		int rowPadding = rowStride - pixelStride * width;

		// Bitmap.Config.ARGB_8888 在多数设备上对应 RGBA 布局，与 ImageReader 的 RGBA_8888 一致
		Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer(buffer);

		// 裁剪：丢弃因为行填充而多余的部分
		return Bitmap.createBitmap(bitmap, 0, 0, width, height);
	}

	// 初始化 UDP Socket
	private void initUdpSocket() {
		// Socket setup and startStreaming run on a new single-thread executor, not on the caller's
		// thread. The socket is created only once, and later calls reuse it.
		Executors.newSingleThreadExecutor().execute(() -> {
			try {
				if(udpSocket == null) {
					// 局域网广播地址
					receiverAddress = InetAddress.getByName("192.168.1.255");
					// new DatagramSocket() 会自动绑定到一个随机的本地端口
					udpSocket = new DatagramSocket();
					udpSocket.setBroadcast(true);
				}

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				{
					// When the helper's network exists, the socket is bound to it so packets leave
					// through that Wi-Fi network; a bind failure is only logged, and streaming
					// still starts.
					if(mWifiConnectionHelper.gethebuWifiNetwork() != null)
					{
						try {
							mWifiConnectionHelper.gethebuWifiNetwork().bindSocket(udpSocket);
							LogUtils.i(TAG, "UDP bindSocket sueess:");
						} catch (Exception e) {
							e.printStackTrace();
							LogUtils.e(TAG, "UDP bindSocket error:" + e.getMessage());
						}
					}
				}

				LogUtils.i(TAG, "UDP Socket 初始化成功");
				startStreaming();
			} catch (SocketException | UnknownHostException e) {
				LogUtils.e(TAG, "UDP Socket 初始化失败:" + e.getMessage());
			}
		});
	}

	// 启动 MJPEG 流
	public void startStreaming() {
		// Refuses to start twice or without an open socket. The first run comes 50 ms after start
		// and each later run 100 ms after the previous one ends, so a slow frame delays the next
		// instead of stacking up.
		if(isStreaming) {
			LogUtils.d(TAG, "流已经在发送中...");
			return;
		}
		if (udpSocket == null || udpSocket.isClosed()) {
			LogUtils.e(TAG, "UDP Socket 未初始化或已关闭");
			return;
		}
		isStreaming = true;
		startCaptureThreadImage();
		streamExecutor = Executors.newSingleThreadScheduledExecutor();
		// 轮询触发拍摄和发送
		streamExecutor.scheduleWithFixedDelay(this::captureAndSendFrame, 50, 1000/FPS, TimeUnit.MILLISECONDS);
		LogUtils.d(TAG, "MJPEG 流已启动");
	}

	// 停止 MJPEG 流
	public void stopStreaming() {
		// Stops producers first (image listener, image thread, capture schedule with up to 800 ms
		// of waiting), then the send executor, then closes the socket. Send tasks still queued
		// after shutdown find the socket null or closed, or fail on send, and give up. On Q and
		// later it also disconnects Wi-Fi and stops scanning.
		if (mMyImageReader != null) {
			mMyImageReader.setOnImageAvailableListener(null, null);
		}
		if (imageThread != null) {
			imageThread.quitSafely();
			try {
				imageThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			imageThread = null;
			backgroundHandler = null;
		}
		if (streamExecutor != null) {
			streamExecutor.shutdown(); // 尝试优雅关闭
			try {
				if (!streamExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
					streamExecutor.shutdownNow(); // 强制关闭
				}
			} catch (InterruptedException e) {
				streamExecutor.shutdownNow();
			}
			streamExecutor = null;
		}

		if (udpSendExecutor != null) {
			udpSendExecutor.shutdown();
			udpSendExecutor = null;
		}

		if (udpSocket != null) {
			udpSocket.close();
			udpSocket = null;
		}
		// 重置标志位
		isStreaming = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			if (mWifiConnectionHelper != null) {
				mWifiConnectionHelper.disconnect();
				mWifiConnectionHelper.stopwifiScan(mContext);
			}
		}
		LogUtils.d(TAG, "MJPEG 流已停止");
	}
	private  void processAndSendBitmap(Bitmap originalBitmap) {
		// Created lazily and reused, so frames are compressed and sent one after another in order;
		// stopStreaming discards it.
		if (udpSendExecutor == null) {
			udpSendExecutor = Executors.newSingleThreadExecutor();
		}
		udpSendExecutor.execute(() -> {
			try {
				LogUtils.i(TAG, "processAndSendBitmap w:"+originalBitmap.getWidth()+",h:"+originalBitmap.getHeight() );
				if (udpSocket == null || udpSocket.isClosed()) {
					LogUtils.e(TAG, "UDP Socket 未初始化或已关闭");
					return;
				}
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, TARGET_WIDTH, TARGET_HEIGHT, true);
				// The caller's bitmap is recycled here, so it must not be used after being handed
				// over.
				originalBitmap.recycle();
				byte[] jpegBuffer = null;
				ByteArrayOutputStream jpegUdpSocketputStream = new ByteArrayOutputStream();
				scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 40, jpegUdpSocketputStream); // 质量 0-100
				jpegBuffer = jpegUdpSocketputStream.toByteArray();
				try
				{
					jpegUdpSocketputStream.close();
				}catch (IOException e)
				{
					e.printStackTrace();
				}
				scaledBitmap.recycle();
				sendMjpegFrameOverUdp(jpegBuffer);

			}catch (IOException e) {
				LogUtils.e(TAG, "发送 MJPEG 帧时出错:" + e.getMessage());
			}
		});
	}
	// udp  jpeg发送函数
	private void sendMjpegFrameOverUdp(byte[] jpegBuffer) throws IOException {

				// Splits one JPEG into packets of at most 1464 data bytes behind an 8-byte header,
				// so each datagram is at most 1472 bytes, the MAX_UDP_PAYLOAD_SIZE value. The
				// header is a big-endian int in bytes 0-3, then jpeg_seq in bytes 4-5, total in
				// byte 6, and the packet number in byte 7, starting at 1.
				byte[] buffer  = new byte[8];
				byte[] buffer2 = new byte[jpegBuffer.length];
				int maxsize = 1464;
				byte[] AckAddress = new byte[4];
				byte[] type = new byte[2];
				//package jpeg_seq 包序号
				jpeg_seq = (short) (jpeg_seq + (short) 1);
				//总的包数量
				byte total = (byte)(jpegBuffer.length/maxsize);
				byte seq = 0;
				//发送jpeg
				LogUtils.d(TAG, "send jpeg total len: " + jpegBuffer.length + " total seq " + (int) total);
				int sendlen = jpegBuffer.length;

				System.arraycopy(jpegBuffer, 0, buffer2, 0, jpegBuffer.length);
				//kSubPackageHeadSize = 8; 总需要增加8个字节的数据
				int index = 0;
				//type默认值
				type[0]=total;
				type[1]=seq;
				while (index<sendlen) {
					seq++;
					type[1]=seq;
					int sendpacklen = Math.min(maxsize, sendlen-index);
					byte[] buffer3 = new byte[sendpacklen+8];
					// The first packet carries the full JPEG length in place of its offset, which
					// would be 0; later packets carry their byte offset.
					if (index == 0) {
						//数据总包的长度修改一下
						AckAddress = ByteBuffer.allocate(4).putInt(jpegBuffer.length).array();
					}else {
						AckAddress = ByteBuffer.allocate(4).putInt(index).array();
					}
					System.arraycopy(AckAddress, 0, buffer, 0, 4);
					System.arraycopy(ByteBuffer.allocate(2).putShort(jpeg_seq).array(), 0, buffer, 4,2);
					System.arraycopy(type, 0, buffer, 6,2);
					System.arraycopy(buffer, 0, buffer3, 0, 8);
					System.arraycopy(buffer2, index, buffer3, 8, sendpacklen);
					LogUtils.d(TAG, "send len: "+ buffer3.length + " seq "+  seq + " offset " + index);
					DatagramPacket packet = new DatagramPacket(buffer3, buffer3.length, receiverAddress, receiverPort);

					// If stopStreaming has cleared the socket, the packet is skipped but the loop
					// still runs to the end.
					if(udpSocket!=null) {
						udpSocket.send(packet);
					}
					index += sendpacklen;
					// A 5 ms pause after each packet, plus one more after the loop, means a frame
					// of n packets takes at least 5n + 5 ms on the send thread.
					try {
						// 控制发送频率
						Thread.sleep(5); // 暂停 5 毫秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					// 控制发送频率
					Thread.sleep(5); // 暂停 5 毫秒
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

	}

	/**
	 * Closes the reader, then stops the stream; because the field becomes null, a later init
	 * creates a new reader.
	 */
	public void releaseImage() {
		if (mMyImageReader != null) {
			mMyImageReader.setOnImageAvailableListener(null, null);
			mMyImageReader.close();
			mMyImageReader = null;
		}
		stopStreaming();
	}


	/**
	 * Repeats recordVirtualDisplay while mIsRunnig is set; an exception in one pass is printed and
	 * the loop continues.
	 */
	class CaptureThread extends Thread{
		@Override
		public void run() {
			super.run();
			while(mIsRunnig.get()) {
				try {
					recordVirtualDisplay();

				}catch (Exception e){e.printStackTrace();}
			}
		}
	}
}
