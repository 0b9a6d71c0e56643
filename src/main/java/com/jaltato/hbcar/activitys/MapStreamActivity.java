/*
 * Streams the AMap view as JPEG frames over UDP broadcast. After the map loads and permissions are
 * granted, a socket is opened on a background thread, and a scheduled executor asks for a map
 * screenshot every 100 ms. Each screenshot is cropped to the centre 800x480, scaled to exactly
 * that size, compressed at quality 50 and handed to one send thread, which splits it into
 * datagrams with an 8-byte header. isStreaming, udpSocket and the executors are shared across the
 * UI, schedule and send threads. onPause stops the schedule, and onDestroy also shuts down the
 * send thread and closes the socket.
 */
package com.jaltato.hbcar.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.jaltato.hbcar.R;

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

public class MapStreamActivity extends AppCompatActivity implements AMap.OnMapLoadedListener {

    private static final String TAG = "MapStreamActivity";
    private MapView mapView;
    private AMap aMap;
    private ScheduledExecutorService streamExecutor;
    /**
     * A single thread runs every send task in turn, so the fragments of one frame all go out
     * before the next frame's fragments begin.
     */
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set on the init thread, then read by schedule ticks and by the send thread; it stays null if
     * initialisation fails.
     */
    private DatagramSocket udpSocket;
    private InetAddress receiverAddress;
    private static final int MAX_UDP_PAYLOAD_SIZE = 1472; // UDP 最大负载
    private int receiverPort = 32769; // 接收端端口

    private volatile boolean isStreaming = false;

    // 流参数
    private static final int FPS = 10;
    private static final String BOUNDARY = "frame";
    /**
     * The crop and the scale in processAndSendBitmap both use these, so every frame sent is
     * exactly 800x480.
     */
    private static final int TARGET_WIDTH = 800;
    private static final int TARGET_HEIGHT = 480;

    private static final int PERMISSIONS_REQUEST_CODE = 1001;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_stream);

        mapView = findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this); // 确保在地图加载完成后操作

        // 设置地图中心点
        LatLng centerPoint = new LatLng(39.9, 116.4); // 北京
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPoint, 10));
    }

    /**
     * Streaming starts here when both permissions are already granted; otherwise it starts from
     * onRequestPermissionsResult after the user grants them.
     */
    @Override
    public void onMapLoaded() {
        // 地图加载完成后执行初始化
        if (checkPermissions()) {
            initUdpSocket();
            startStreaming();
        } else {
            requestPermissions();
        }
    }

    /**
     * Returns true only when both INTERNET and WRITE_EXTERNAL_STORAGE report PERMISSION_GRANTED.
     */
    private boolean checkPermissions() {
        // 检查网络权限
        int internetPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET);

        // 检查外部存储权限
        int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return internetPermission == PackageManager.PERMISSION_GRANTED &&
                storagePermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.INTERNET,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only the first result is checked; the socket is opened and streaming started here.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initUdpSocket();
                startStreaming();
                // 权限被授予，可以执行需要权限的操作
            } else {
                Toast.makeText(this, "需要网络和存储权限才能运行", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Lookup and socket creation run on a new single-thread executor, so this returns before
     * udpSocket is set. startStreaming, called right after it, can see a null socket;
     * captureAndSendFrame then returns early on each tick until the socket exists. If creation
     * fails, the socket stays null and every tick logs and returns.
     */
    private void initUdpSocket() {
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // 发送到局域网内的广播地址
                receiverAddress = InetAddress.getByName("192.168.1.255");

                udpSocket = new DatagramSocket(); // 绑定到任意可用端口
                udpSocket.setBroadcast(true); // 允许广播 (如果需要发送到255地址)
                Log.d(TAG, "UDP Socket 初始化成功");
            } catch (SocketException | UnknownHostException e) {
                Log.e(TAG, "UDP Socket 初始化失败", e);
            }
        });
    }


    /**
     * A second call while streaming only logs. A missing socket is logged but does not stop the
     * schedule, because each tick checks the socket again.
     */
    public void startStreaming() {
        if (isStreaming) {
            Log.w(TAG, "流已经在发送中...");
            return;
        }
        if (udpSocket == null || udpSocket.isClosed()) {
            Log.e(TAG, "UDP Socket 未初始化或已关闭");
        }
        isStreaming = true;
        // A new executor is made on each start, because an executor shut down by stopStreaming
        // cannot run tasks again.
        streamExecutor = Executors.newSingleThreadScheduledExecutor();
        // 100 ms between ticks equals 10 frames per second. It is a literal, so changing FPS alone
        // does not change the rate.
        final long interval = 100;
        // Initial delay 0 asks for the first screenshot at once. At a fixed rate, a tick that runs
        // long makes later ticks start late, but ticks never overlap.
        streamExecutor.scheduleAtFixedRate(this::captureAndSendFrame, 0, interval, TimeUnit.MILLISECONDS);
        Log.d(TAG, "MJPEG 流已启动");
    }

    /**
     * Shuts down the schedule, waits up to 800 ms for a running tick, then cancels it; an
     * interrupt cancels at once. Frames already queued on sendExecutor still run.
     */
    public void stopStreaming() {
        if (!isStreaming) {
            return;
        }
        isStreaming = false;
        if (streamExecutor != null) {
            streamExecutor.shutdown();
            try {
                // 等待任务完成，设置超时
                if (!streamExecutor.awaitTermination(800, TimeUnit.MILLISECONDS)) {
                    streamExecutor.shutdownNow();
                }
            } catch (InterruptedException e) {
                streamExecutor.shutdownNow();
            }
        }
        Log.d(TAG, "MJPEG 流已停止");
    }

    /**
     * Frame number written into every fragment of one frame. It goes up once per frame on the send
     * thread and, as a short, wraps from 32767 to -32768.
     */
    private short jpeg_seq = 0;

    /**
     * Only requests the screenshot; the bitmap arrives later in the listener, so the crop, encode
     * and send happen outside this tick.
     */
    private void captureAndSendFrame() {
        if (aMap == null) {
            return;
        }

        if (udpSocket == null || udpSocket.isClosed()) {
            Log.e(TAG, "UDP Socket 未初始化或已关闭");
            return;
        }

        // 高德地图截图是异步的，需要回调
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                if (bitmap == null) {
                    Log.w(TAG, "地图截图为 null");
                    return;
                }
                processAndSendBitmap(bitmap);
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap, int status) {
                if (bitmap == null) {
                    Log.w(TAG, "地图截图null，status: " + status);
                    return;
                }
                processAndSendBitmap(bitmap);
            }
        });
    }

    /**
     * 从 Bitmap 的中心截取指定尺寸的区域。
     *
     * @param source      原始 Bitmap。
     * @param cropWidth   期望的裁剪宽度。
     * @param cropHeight  期望的裁剪高度。
     * @return            裁剪后的 Bitmap，如果源 Bitmap 为 null 则返回 null。
     */
    public static Bitmap cropCenterBitmap(Bitmap source, int cropWidth, int cropHeight) {
        if (source == null) {
            return null;
        }

        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // 计算实际用于裁剪的宽度和高度，不能超过源图片的尺寸
        int actualCropWidth = Math.min(cropWidth, sourceWidth);
        int actualCropHeight = Math.min(cropHeight, sourceHeight);

        // 计算起始点 (x, y)，确保裁剪区域是居中的
        int x = (sourceWidth - actualCropWidth) / 2;
        // Example: a 1080x1920 source cropped to 800x480 gives x = (1080-800)/2 = 140 and y =
        // (1920-480)/2 = 720. A 600x400 source is smaller than the crop, so it gives the whole
        // 600x400 with x = y = 0.
        int y = (sourceHeight - actualCropHeight) / 2;

        return Bitmap.createBitmap(source, x, y, actualCropWidth, actualCropHeight);
    }

    /**
     * All bitmap work ends before the send is queued, so the send thread only gets the finished
     * byte array.
     */
    private void processAndSendBitmap(Bitmap originalBitmap) {
// 1. First, crop the bitmap to the target size from the center.
//    This creates a new bitmap containing the cropped region.
        Bitmap croppedBitmap = cropCenterBitmap(originalBitmap, TARGET_WIDTH, TARGET_HEIGHT);

// 2. If the source was smaller than the target in one dimension, the cropped bitmap
//    might not have the target size. We scale it to be sure.
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(croppedBitmap, TARGET_WIDTH, TARGET_HEIGHT, true);

// 3. Recycle intermediate bitmaps to free up memory.
        if (originalBitmap != resizedBitmap) {
            originalBitmap.recycle();
        }
        if (croppedBitmap != resizedBitmap) {
            croppedBitmap.recycle();
        }

// 4. Encode the resized bitmap to JPEG
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        // Quality 50 keeps frames small; every frame is sent on the one send thread, shut down at
        // destroy.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream2);
        resizedBitmap.recycle(); // Recycle the resized bitmap

        // Get the JPEG byte array
        byte[] jpegData = byteArrayOutputStream2.toByteArray();
        try {
            byteArrayOutputStream2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 5. Send JPEG data over UDP in a background thread
        sendExecutor.execute(() -> {
            try {
                sendMjpegFrameOverUdp(jpegData);
            } catch (IOException e) {
                // A failed send is only logged, and later frames are still queued and sent.
                Log.e(TAG, "发送 MJPEG 帧时出错", e);
            }
        });
    }

    /**
     * Splits one JPEG into datagrams of up to 1464 data bytes, each after an 8-byte header. Bytes
     * 0-3 hold the total length in the first fragment and the byte offset in later ones; bytes 4-5
     * hold the frame number; byte 6 holds the value of seq1; byte 7 holds the fragment index,
     * starting at 1.
     */
    private void sendMjpegFrameOverUdp(byte[] jpegData) throws IOException {
        // One header buffer serves every fragment; each field is rewritten on every pass, so no
        // bytes carry over from the previous fragment.
        byte head[] = new byte[8];
        jpeg_seq++;
        byte seq1, seq2 = 0;
        int offset = 0;

        // Counts only full 1464-byte chunks: 3000 bytes gives 2, while the loop sends three
        // fragments of 1464, 1464 and 72 bytes with indexes 1 to 3. The result is then cast to a
        // byte.
        seq1 = (byte)(jpegData.length/1464);
        Log.d(TAG, "send jpeg total len: " + jpegData.length + " total seq " + seq1);

        // Create an array of 2 bytes
        byte[] seq3 = new byte[2];

// Copy the elements
        int len = jpegData.length;
        byte[] seq4 = new byte[len];
        System.arraycopy(jpegData, 0, seq4, 0, jpegData.length);

        seq3[0] = seq1;
        while (len > 0) {
            {
                seq2++;
                seq3[1] = seq2;
                int bytestosend = Math.min(len, 1464);
                int sendlen = bytestosend + 8;

                byte buffer[] = new byte[sendlen];
                // 头部前4字节：首包为总长度，其余为偏移量
                if (offset == 0) {
                    ByteBuffer byteBuffer2 = ByteBuffer.allocate(4);
                    byteBuffer2.putInt(jpegData.length);
                    byte[] lengthBytes = byteBuffer2.array();
                    System.arraycopy(lengthBytes, 0, head, 0, lengthBytes.length);

                }else{
                    ByteBuffer byteBuffer2 = ByteBuffer.allocate(4);
                    byteBuffer2.putInt(offset);
                    byte[] lengthBytes = byteBuffer2.array();
                    System.arraycopy(lengthBytes, 0, head, 0, lengthBytes.length);
                }

                ByteBuffer byteBuffer3 = ByteBuffer.allocate(2);
                // ByteBuffer writes big-endian by default, so the high byte of jpeg_seq lands at
                // byte 4 and the low byte at byte 5.
                byteBuffer3.putShort(jpeg_seq);

                byte[] lengthBytes2 = byteBuffer3.array();

                System.arraycopy(lengthBytes2, 0, head, 4, lengthBytes2.length);
                System.arraycopy(seq3, 0, head, 6, seq3.length);

                System.arraycopy(head, 0, buffer, 0, head.length);
                // offset grows by the bytes just sent, so fragment n carries data from byte
                // (n-1)*1464 on.
                System.arraycopy(seq4, offset, buffer, head.length, bytestosend);

                Log.d(TAG, "send len: " + sendlen + " seq " + seq2 + " offset " + offset);
                // Once onDestroy closes the socket, this send throws an IOException, which the
                // task in processAndSendBitmap logs.
                DatagramPacket packet = new DatagramPacket(buffer, sendlen, receiverAddress, receiverPort);
                udpSocket.send(packet);
                offset += bytestosend;

                len -= bytestosend;

                try {
                    // 暂停2毫秒
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // 当线程在休眠时被其他线程中断时，会抛出此异常。
                    // 在这里，我们只需要打印堆栈信息。
                    e.printStackTrace();
                }
            }
        }
        // With 2 ms per fragment plus this 10 ms, a three-fragment frame holds the send thread for
        // at least 16 ms while later frames wait in its queue; an interrupt only prints the stack
        // and sending goes on.
        try {
            // 暂停10毫秒
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // 当线程在休眠时被其他线程中断时，会抛出此异常。
            // 在这里，我们只需要打印堆栈信息。
            e.printStackTrace();
        }
    }


    /**
     * Only resumes the map; the streaming stopped in onPause is not restarted here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        stopStreaming();
    }

    /**
     * shutdown does not wait for queued sends, and the socket is closed right after, so any send
     * still queued fails and is logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        stopStreaming();
        sendExecutor.shutdown();
        if (udpSocket != null && !udpSocket.isClosed()) {
            udpSocket.close();
        }
    }
}
