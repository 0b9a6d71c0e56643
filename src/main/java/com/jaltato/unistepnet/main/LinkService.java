package com.jaltato.unistepnet.main;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.net.NetControl;
import com.jaltato.hbcar.utils.ByteTools;
import com.jaltato.unistepnet.JT808.common.ProtocolTool;
import com.jaltato.unistepnet.JT808.protocol.DataHead;
import com.jaltato.unistepnet.JT808.protocol.ProtocolPacket;
import com.jaltato.unistepnet.JT808.protocol.ResendRegistry;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 平台链路服务：按 JT/T 808 协议把手机当作终端接入平台（注册、鉴权、心跳、位置汇报）。
 * 链路号 0 由 CarConditionFragment 按蓝牙连接/绑定状态打开和关闭。
 * Java 系统属性 hbcar.jt808（host:port）设置时替换调用方给的地址和端口。
 */
public class LinkService extends Service {
    private static final String TAG = "LinkService";

    /** 终端手机号（设备 SN），写入 808 消息头 */
    public static String _SN_808;
    /** 连续连接失败次数，鉴权成功后清零 */
    public static int mNetNumber = 0;
    /** 链路号 -> 链路状态（linkState 1 已连接，0 未连接） */
    public static Map<Integer, ConnectState> connectStateMap = new ConcurrentHashMap<>();
    /**
     * One shared manager. Auth codes in it survive reconnects for as long as the process lives.
     */
    public static PlatformLinkManage platformLinkManage = new PlatformLinkManage();
    /** 最近一次 GPS 定位，位置汇报用 */
    static volatile Location mLastLocation;

    private final LinkBinder mBinder = new LinkBinder();
    private LocationManager mLocationManager;

    public class LinkBinder extends Binder {
        public LinkService getService() {
            return LinkService.this;
        }
    }

    public static class ConnectState {
        public volatile int linkState = 0;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 注册 GPS 监听，定位结果用于 0x0200 位置汇报
     */
    public void regisGpsListenr(Context context) {
        // Without permission no fix is ever stored. Links still send heartbeats but no location
        // reports.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtils.e(TAG, "---regisGpsListenr--no location permission--");
            return;
        }
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Seeds the last known fix so the first report need not wait for a new one.
        Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) mLastLocation = last;
        // Updates come every 5 s with no minimum distance. They are delivered on the main looper,
        // so this can be called from any thread.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 0, mGpsListener, Looper.getMainLooper());
    }

    private final LocationListener mGpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public void onDestroy() {
        if (mLocationManager != null) mLocationManager.removeUpdates(mGpsListener);
        // close marks each link closed and closes its socket, which ends the blocked read in its
        // thread.
        for (Integer id : connectStateMap.keySet()) {
            platformLinkManage.closeSocket(id);
        }
        super.onDestroy();
    }

    /**
     * 管理各平台链路（链路号 -> TCP 连接）
     */
    public static class PlatformLinkManage {
        /**
         * setTcpParams must run for a link before createSocket, which reads params without a null
         * check.
         */
        private final Map<Integer, String[]> params = new ConcurrentHashMap<>();
        private final Map<Integer, TcpLink> links = new ConcurrentHashMap<>();
        private final Map<Integer, String> authCodes = new ConcurrentHashMap<>();

        /**
         * @param host2 备用地址（未使用）
         * @param port2 备用端口（未使用）
         */
        public void setTcpParams(int linkId, String host, int port, String host2, int port2) {
            params.put(linkId, new String[]{host, String.valueOf(port)});
        }

        /**
         * 后台线程建立连接；该链路已在运行时不重复创建
         */
        public void createSocket(int linkId) {
            TcpLink link = links.get(linkId);
            // A live link that is not closed is reused. A closed one is replaced even if its
            // thread is still finishing.
            if (link != null && link.isAlive() && !link.closed) return;
            String[] p = params.get(linkId);
            String host = p[0];
            int port = Integer.parseInt(p[1]);
            String set = System.getProperty("hbcar.jt808");
            if (!TextUtils.isEmpty(set)) {
                host = set.substring(0, set.lastIndexOf(':'));
                port = Integer.parseInt(set.substring(set.lastIndexOf(':') + 1));
            }
            link = new TcpLink(linkId, host, port);
            links.put(linkId, link);
            // The new link's state object replaces the old one, so readers see this link's state
            // only.
            connectStateMap.put(linkId, link.state);
            link.start();
        }

        public void closeSocket(int linkId) {
            TcpLink link = links.get(linkId);
            if (link != null) link.close();
        }
    }

    /**
     * 一条 808 链路：连接 -> 注册(无鉴权码时) -> 鉴权 -> 每 HEART_TIME 发心跳和位置汇报
     */
    static class TcpLink extends Thread {
        static final int MSG_TERMINAL_REPLY = 0x0001, MSG_HEART = 0x0002, MSG_REGISTER = 0x0100, MSG_AUTH = 0x0102, MSG_LOCATION = 0x0200;
        static final int MSG_PLATFORM_REPLY = 0x8001, MSG_REGISTER_REPLY = 0x8100;
        /**
         * All values are in milliseconds: 10 s connect, 10 s per reply wait, 30 s heartbeat cycle.
         */
        static final int CONNECT_TIME = 10000, REPLY_TIME = 10000, HEART_TIME = 30000;
        /**
         * The register terminal id and the auth code are encoded as GBK.
         */
        static final Charset GBK = Charset.forName("GBK");

        final int linkId;
        final String host;
        final int port;
        final ConnectState state = new ConnectState();
        final ResendRegistry resend = new ResendRegistry();
        volatile boolean closed = false;
        private Socket socket;
        private InputStream in;
        private OutputStream out;
        /**
         * serial is a 16-bit message serial number that wraps to 0 after 0xffff.
         */
        private int serial = 0;
        /**
         * frame and inFrame are fields, so a read timeout in the middle of a frame keeps the bytes
         * already read for the next call.
         */
        private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
        private boolean inFrame = false;

        TcpLink(int linkId, String host, int port) {
            super("LinkService-" + linkId);
            this.linkId = linkId;
            this.host = host;
            this.port = port;
        }

        /**
         * May be called from another thread. closed is set first, so the IOException that follows
         * is not counted as a failure.
         */
        void close() {
            closed = true;
            state.linkState = 0;
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(host, port), CONNECT_TIME);
                in = new BufferedInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                // A close that raced the connect stops here before the link is marked connected.
                // The finally block then closes the socket.
                if (closed) return;
                state.linkState = 1;
                LogUtils.i(TAG, "---link " + linkId + " connected " + host + ":" + port);
                // A stored auth code skips registration on reconnect.
                String authCode = platformLinkManage.authCodes.get(linkId);
                if (authCode == null) {
                    byte[] body = waitReply(send(MSG_REGISTER, registerBody()), MSG_REGISTER_REPLY).getBody();
                    // The 0x8100 body is reply serial(2), result(1), then the auth code. Result 0
                    // means accepted.
                    if (body.length < 3 || body[2] != 0) throw new IOException("register refused");
                    authCode = new String(body, 3, body.length - 3, GBK);
                    platformLinkManage.authCodes.put(linkId, authCode);
                }
                // The 0x8001 body is reply serial(2), msg id(2), result(1), so index 4 holds the
                // result.
                byte[] body = waitReply(send(MSG_AUTH, authCode.getBytes(GBK)), MSG_PLATFORM_REPLY).getBody();
                if (body[4] != 0) {
                    // A rejected code is dropped so the next connection registers again.
                    platformLinkManage.authCodes.remove(linkId);
                    throw new IOException("auth refused");
                }
                mNetNumber = 0;
                int missed = 0;
                while (!closed) {
                    // missed counts consecutive cycles in which isNeedReSend(MSG_HEART) is true.
                    // Three in a row end the link.
                    missed = resend.isNeedReSend(MSG_HEART) ? missed + 1 : 0;
                    if (missed >= 3) throw new IOException("heartbeat no reply");
                    send(MSG_HEART, new byte[0]);
                    Location loc = mLastLocation;
                    if (loc != null) send(MSG_LOCATION, locationBody(loc));
                    // The link keeps reading between heartbeats, so platform messages are handled
                    // during the 30 s wait.
                    long until = System.currentTimeMillis() + HEART_TIME;
                    while (!closed && System.currentTimeMillis() < until) {
                        ProtocolPacket p = readPacket(until - System.currentTimeMillis());
                        if (p != null) onPacket(p);
                    }
                }
            } catch (IOException e) {
                // Counts only failures the link did not cause itself by close.
                if (!closed) {
                    mNetNumber++;
                    LogUtils.e(TAG, "---link " + linkId + " fail(" + mNetNumber + "): " + e.getMessage());
                }
            } finally {
                // Every exit path, normal or failed, leaves linkState at 0.
                close();
            }
        }

        /**
         * 组包（DataHead + ProtocolPacket 负责校验和转义）并发送，返回流水号
         */
        private int send(int msgId, byte[] body) throws IOException {
            // The serial is taken before the increment: 0xffff is sent, then the counter wraps to
            // 0.
            int sn = serial;
            serial = (serial + 1) & 0xffff;
            ProtocolPacket packet = new ProtocolPacket();
            packet.setHead(new DataHead(msgId, body.length, false, false, _SN_808, 0, 0, sn));
            packet.setBody(body);
            byte[] data = packet.toBytes();
            // pending keeps the latest serial per message id until onPacket sees the platform
            // reply. Terminal replies get no platform answer, so they are not tracked.
            if (msgId != MSG_TERMINAL_REPLY) resend.pending.put(msgId, sn);
            out.write(data);
            out.flush();
            LogUtils.i(TAG, "send:" + ByteTools.logBytes(data));
            return sn;
        }

        /**
         * 等平台对流水号 sn 的应答（0x8100 或 0x8001），超时抛异常
         */
        private ProtocolPacket waitReply(int sn, int replyId) throws IOException {
            long until = System.currentTimeMillis() + REPLY_TIME;
            while (!closed && System.currentTimeMillis() < until) {
                ProtocolPacket p = readPacket(until - System.currentTimeMillis());
                if (p == null) continue;
                onPacket(p);
                // Packets that arrive while waiting still go through onPacket. The reply must echo
                // sn in its first two body bytes.
                if (p.getMsgId() == replyId && p.getBody().length >= 2 && u16(p.getBody(), 0) == sn) return p;
            }
            throw new IOException("no reply 0x" + Integer.toHexString(replyId));
        }

        private void onPacket(ProtocolPacket p) throws IOException {
            byte[] body = p.getBody();
            if (p.getMsgId() == MSG_PLATFORM_REPLY || p.getMsgId() == MSG_REGISTER_REPLY) {
                // Both reply types echo the serial in body bytes 0-1. An id of 0 means no matching
                // sent message.
                int id = resend.getMsgIdBySerialNum(u16(body, 0));
                if (id != 0) resend.pending.remove(id);
            } else {
                // 平台下发的其它指令：终端通用应答，结果 3 不支持
                byte[] reply = new byte[5];
                int sn = p.getSerialNumber();
                // Body layout: platform serial(2), platform msg id(2), result(1), all big-endian.
                reply[0] = (byte) (sn >> 8);
                reply[1] = (byte) sn;
                reply[2] = (byte) (p.getMsgId() >> 8);
                reply[3] = (byte) p.getMsgId();
                reply[4] = 3;
                send(MSG_TERMINAL_REPLY, reply);
            }
        }

        /**
         * 读一帧（7e ... 7e），反转义、校验后解析；超时返回 null，校验错的帧丢弃
         */
        private ProtocolPacket readPacket(long timeout) throws IOException {
            // An SO timeout of 0 would block forever, so the timeout is at least 1 ms.
            socket.setSoTimeout((int) Math.max(1, timeout));
            try {
                while (true) {
                    int b = in.read();
                    if (b < 0) throw new EOFException("closed by platform");
                    if (b != 0x7e) {
                        if (inFrame) frame.write(b);
                        continue;
                    }
                    // A 7e with nothing buffered opens a frame. This covers bytes before the first
                    // flag and the 7e 7e between back-to-back frames.
                    if (!inFrame || frame.size() == 0) {
                        inFrame = true;
                        continue;
                    }
                    byte[] raw = unescape(frame.toByteArray());
                    frame.reset();
                    LogUtils.i(TAG, "read:" + ByteTools.logBytes(raw));
                    // 13 is a 12-byte header plus the check byte. The check covers everything but
                    // that last byte. Frames that fail it are dropped and reading continues.
                    if (raw.length >= 13 && NetControl.xor(raw, 0, raw.length - 1) == raw[raw.length - 1]) {
                        return new ProtocolPacket().parse(raw);
                    }
                }
            } catch (SocketTimeoutException e) {
                return null;
            }
        }

        /**
         * 7d 02 becomes 7e, and 7d followed by any other byte becomes 7d. A trailing lone 7d is
         * kept.
         */
        static byte[] unescape(byte[] data) {
            ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);
            for (int i = 0; i < data.length; i++) {
                if (data[i] == 0x7d && i + 1 < data.length) {
                    o.write(data[++i] == 0x02 ? 0x7e : 0x7d);
                } else {
                    o.write(data[i]);
                }
            }
            return o.toByteArray();
        }

        /**
         * Reads a big-endian unsigned 16-bit value.
         */
        static int u16(byte[] b, int off) {
            return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
        }

        /**
         * 0x0100 注册：省域 市县 制造商ID[5] 终端型号[20] 终端ID[7] 车牌颜色 车牌
         */
        private static byte[] registerBody() {
            // 37 = 2+2+5+20+7+1. Every field except the terminal id stays zero, and no plate bytes
            // follow.
            byte[] body = new byte[37];
            byte[] id = _SN_808.getBytes(GBK);
            int n = Math.min(7, id.length);
            // Copies the last up to 7 bytes of the SN to offset 29 (2+2+5+20). A shorter id sits
            // at the start of the field with zeros after it.
            System.arraycopy(id, id.length - n, body, 29, n);
            return body;
        }

        /**
         * 0x0200 位置基本信息：报警 状态 纬度 经度 高程 速度 方向 时间(BCD, GMT+8)
         */
        static byte[] locationBody(Location loc) {
            // 28 = alarm 4 + status 4 + lat 4 + lon 4 + altitude 2 + speed 2 + direction 2 + time
            // 6. The offsets below follow this layout.
            byte[] b = new byte[28];
            // 0x02 marks the fix as located. Coordinates are written unsigned, so 0x04 flags south
            // latitude and 0x08 flags west longitude.
            int status = 0x02;
            if (loc.getLatitude() < 0) status |= 0x04;
            if (loc.getLongitude() < 0) status |= 0x08;
            put32(b, 4, status);
            // Degrees times 10^6. For example, 22.543210 becomes 22543210.
            put32(b, 8, Math.round(Math.abs(loc.getLatitude()) * 1e6));
            put32(b, 12, Math.round(Math.abs(loc.getLongitude()) * 1e6));
            put16(b, 16, (int) loc.getAltitude());
            // m/s times 36 gives tenths of km/h. For example, 10 m/s becomes 360, which is 36.0
            // km/h.
            put16(b, 18, Math.round(loc.getSpeed() * 36));
            // The bearing is truncated to whole degrees.
            put16(b, 20, (int) loc.getBearing());
            SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
            // The time is always GMT+8, whatever the device's zone.
            f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            // 12 digits become 6 BCD bytes at offset 22.
            System.arraycopy(ProtocolTool.str2Bcd(f.format(loc.getTime())), 0, b, 22, 6);
            return b;
        }

        /**
         * Writes big-endian. long takes Math.round(double) directly.
         */
        private static void put32(byte[] b, int off, long v) {
            b[off] = (byte) (v >> 24);
            b[off + 1] = (byte) (v >> 16);
            b[off + 2] = (byte) (v >> 8);
            b[off + 3] = (byte) v;
        }

        private static void put16(byte[] b, int off, int v) {
            b[off] = (byte) (v >> 8);
            b[off + 1] = (byte) v;
        }
    }
}
