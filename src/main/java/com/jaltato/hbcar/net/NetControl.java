/*
 * Keeps one TCP control link to a server alive, alongside a UDP stream helper, and exchanges small
 * XOR-checked frames over TCP. A server address arrives through the BLE listener or startconnet,
 * and the inner LinkManageThread state machine opens the socket, times it out after 10 s and
 * retries once. When the TCP callback reports success, the code saves the address, requests a
 * stream with the display size and starts a 3 s heartbeat. A server reply of 0xB0 with value 1
 * opens the UDP link. init must run before the other instance methods, because they dereference
 * the helpers it creates; release tears everything down and drops the singleton.
 */
package com.jaltato.hbcar.net;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.ByteTools;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.views.DisPlayDialogView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class NetControl {
    /**
     * Created in init; stores the last server address that reached OPEN_SUCCESS under the key
     * sp_screen_ip.
     */
    private              SpHelper                   mSpHelper;
    private static final String                     TAG               = "net";
    private static       NetControl                 intance;
    private              NetControlLissenner        mNetControlLissenner;
    private              Context                    mContext;
    private              TCPTools                   mTCPTools;
    public               UDPTools                   mUDPTools;
    private              Timer                      mTimer;
    private              TimerTask                  mTimerTask;
    /**
     * Six-byte heartbeat frame, allocated lazily by the timer task and refilled on each tick.
     */
    private              byte[]                     hearderDate;
    /**
     * A BLE message equal to this text makes the BLE listener report event value 2 instead of
     * treating the message as a server address.
     */
    public static final  String                     wifi_resend       = "resend";
    private              LinkManageThread           linkManageThread;//重连线程句柄
    /**
     * Runs on the main looper. Message 1 is a delayed reconnect: it creates the link thread if
     * needed and restarts its state machine through createLink.
     */
    private              Handler                    mHandler          = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 1) {
                if (linkManageThread == null) {
                    linkManageThread = new LinkManageThread();
                    linkManageThread.start();
                }
                linkManageThread.createLink();
            }
        }
    };
    private              TCPTools.ITcpCallBack      mTcpCallBack      = new TCPTools.ITcpCallBack() {
        @Override
        public void onTCPRunState(TCPRunStateEnum vValue, TCPLinkErrorEnum error) {
            LogUtils.i(TAG, "----onTCPRunState----vValue = " + vValue + ",error = " + error);
            if (vValue == TCPRunStateEnum.OPEN_SUCCESS) {
                DisPlayDialogView.spSendWifiNumber = 0;
                if (!TextUtils.isEmpty(NetDfind.serverIP)) {
                    // Only a non-empty address is persisted, so an empty IP never overwrites the
                    // saved one.
                    mSpHelper.setParameter("sp_screen_ip", NetDfind.serverIP);
                }
                // This is the only place the state machine learns of success; without it, waitLink
                // would hit the 10 s timeout and reopen a working socket.
                linkManageThread.setLinkState(LinkState.linkSuccess);//连接成功后重连状态机进入正常状态
                starSteam();//开始发送码流
                starHeader();//开始守护
            } else if (vValue == TCPRunStateEnum.RUN_STOPED) {//断开连接
                if (!TextUtils.isEmpty(NetDfind.serverIP)) {
                    // Removing pending message 1 first collapses repeated stop events into one
                    // reconnect, 2 s after the last of them; with no server IP, no reconnect is
                    // tried.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessageDelayed(1, 2000);
                }
            } else {
                if (mUDPTools != null) {
                    mUDPTools.stopSendUDP();
                }
                //需要对APP错误类型处理
                if (error == TCPLinkErrorEnum.ERROR_IPORPORT) {
                    if (mNetControlLissenner != null) {
                        mNetControlLissenner.TCPEvent(NetDfind.TCPDfind.Server_ID_connect_result, 0);
                    }
                } else {//其他方式测试为网络异常
                    if (mNetControlLissenner != null) {
                        mNetControlLissenner.TCPEvent(NetDfind.TCPDfind.Server_ID_connect_result, -1);
                    }
                }
            }
        }

        @Override
        public void onTCPReceiveDatas(byte[] datas) {
            parserTCPData(datas);
        }
    };
    private              UDPTools.IUDPCallBack      mUdpCallBack      = new UDPTools.IUDPCallBack() {
        @Override
        public void onUDPRunState(int vID, int vValue) {
            if (mNetControlLissenner != null) {
                mNetControlLissenner.UDPEvent(vID, vValue);
            }
        }
    };
    private              BleCTools.BleNetLissenner  mBleNetLissenner  = new BleCTools.BleNetLissenner() {
        @Override
        public void onBleNetMsg(int id, String Msg) {
            LogUtils.i(TAG, "****onBleNetMsg**** id = " + id + ",msg = " + Msg + ",tcp connnect = " + mTCPTools.isConnected());
            // While TCP is down, a non-empty message is either the resend text (event 2) or is
            // taken as a server IP and connected to (event 1). If TCP is already up or the message
            // is empty, only event 0 is sent.
            if (!mTCPTools.isConnected() && !TextUtils.isEmpty(Msg)) {
                if (Msg.equals(wifi_resend)) {
                    if (mNetControlLissenner != null) {
                        mNetControlLissenner.BleEvent(id, 2);
                    }
                } else {
                    startconnet(Msg);
                    if (mNetControlLissenner != null) {
                        mNetControlLissenner.BleEvent(id, 1);
                    }
                }
            } else {
                if (mNetControlLissenner != null) {
                    mNetControlLissenner.BleEvent(id, 0);
                }
            }
        }
    };

    /**
     * Helpers are created only once, so repeated calls keep the existing ones. The BLE listener is
     * attached here only when BLE is already connected; otherwise ChekState attaches it later.
     */
    public void init(Context vContext) {
        mContext = vContext;

        if (mTCPTools == null) {
            mTCPTools = new TCPTools();
            mTCPTools.setTcpBackInterface(mTcpCallBack);
        }
        if (mUDPTools == null) {
            mUDPTools = new UDPTools();
            mUDPTools.setmIUDPCallBack(mUdpCallBack);
        }
        if (BleCTools.getIntence(mContext).isBleConnect()) {//连接蓝牙
            BleCTools.getIntence(mContext).setBleNetLissenner(mBleNetLissenner);
        }

        mSpHelper = new SpHelper(mContext);

    }

    public void setmNetControlLissenner(NetControlLissenner mNetControlLissenner) {
        this.mNetControlLissenner = mNetControlLissenner;
    }

    /**
     * 开始心跳包守护
     */
    private void starHeader() {
        // The null check allows one timer per run: the first heartbeat goes out after 1 s, then
        // every 3 s until stopHeader cancels it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (hearderDate == null) {
                        hearderDate = new byte[6];
                    }
                    // A tick while disconnected only logs, so the timer keeps running across a
                    // drop.
                    if (mTCPTools.isConnected()) {
                        hearderDate[0] = NetDfind.TCPDfind.Header_;
                        hearderDate[1] = NetDfind.TCPDfind.Client_ID;
                        hearderDate[2] = 0;//没有数据，所以填充0
                        hearderDate[3] = 0;//没有数据，所以填充0
                        hearderDate[4] = 0;//没有数据，所以填充0
                        // Bytes 2-4 stay zero and byte 5 is the XOR of bytes 0-4, here 0x7D ^ 0x0A
                        // = 0x77.
                        byte cheak = xor(hearderDate, 0, hearderDate.length - 1);
                        hearderDate[5] = (byte) cheak;
                        mTCPTools.addwiteDates(hearderDate);
                        LogUtils.i(TAG, "--Hearder is send tcp --" + ByteTools.logBytes(hearderDate));
                    } else {
                        LogUtils.e(TAG, "--Hearder is fail tcp is disconnct--" + ByteTools.logBytes(hearderDate));
                    }
                }
            };
            mTimer.schedule(mTimerTask, 1000, 3 * 1000);
        }

    }

    /**
     * 关闭心跳包守护
     */
    private void stopHeader() {
        // Nulling the timer lets the next starHeader create a new one, since a cancelled
        // java.util.Timer cannot be scheduled again.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static NetControl getIntance() {
        // Lazy and unsynchronized; release sets the field back to null, so the next call builds a
        // fresh instance that needs init again.
        if (intance == null) {
            intance = new NetControl();
        }
        return intance;
    }


    /**
     * 检查当前状态
     *
     * @return
     */
    public int ChekState() {

        // Checks run in order: Wi-Fi AP, TCP, UDP stream, then BLE. The call also acts: with TCP
        // up but no stream it re-requests the stream, and with TCP down but BLE up it attaches the
        // BLE listener and reconnects to the last known server IP.
        if (!isWifiApOpen(mContext)) {//WIFI未打开
            return NetDfind.ControlStateLinsenner.Control_State_NO_WifiAP;
        } else {

            if (mTCPTools.isConnected()) {//tcp socket 已经连接
                if (mUDPTools.IsCanStream()) {//UDP 码流可用
                    return NetDfind.ControlStateLinsenner.Control_State_SUCCESS;
                } else {
                    starSteam();//启动码流配置
                    return NetDfind.ControlStateLinsenner.Control_State_No_STEAM;
                }
            } else {
                if (BleCTools.getIntence(mContext).isBleConnect()) {//连接蓝牙
                    if (BleCTools.getIntence(mContext).isBleConnect()) {
                        BleCTools.getIntence(mContext).setBleNetLissenner(mBleNetLissenner);
                    }
                    // Only null is filtered here; an empty IP reaches createLink, which logs and
                    // returns without starting.
                    if (NetDfind.serverIP != null) {
                        startconnet(NetDfind.serverIP);
                    }
                    return NetDfind.ControlStateLinsenner.Control_State_No_TCP;
                } else {
                    return NetDfind.ControlStateLinsenner.Control_State_NO_BLE;
                }

            }

        }
    }


    /**
     * 申请码流，发送设备宽度和高度
     */
    public void starSteam() {
        //设备宽度和高度
        int width = DisplayControl.getIntance().windowWidth;
        int height = DisplayControl.getIntance().windowHeight;
        // Width and height are sent as two big-endian 16-bit values; for example, 1920x720 gives
        // 07 80 02 D0. Values above 65535 lose their high bits.
        byte[] datas = new byte[4];
        datas[0] = (byte) ((width >> 8) & 0xff);
        datas[1] = (byte) (width & 0xff);
        datas[2] = (byte) ((height >> 8) & 0xff);
        datas[3] = (byte) (height & 0xff);
        // For 1920x720 the full frame is 7D 0A 10 00 04 07 80 02 D0 36, where the last byte is the
        // XOR of the nine bytes before it.
        QusetStream(NetDfind.TCPDfind.Client_ID_request, datas);
    }


    /**
     * 释放控制
     */
    public void release() {
        // Pending reconnect messages are dropped first, so a delayed message cannot restart the
        // link after teardown.
        mHandler.removeCallbacksAndMessages(null);
        if (mTCPTools != null) {
            mTCPTools.closeSocket();
            mTCPTools = null;
        }
        if (mUDPTools != null) {
            mUDPTools.stopSendUDP();
            mUDPTools = null;
        }

        if (linkManageThread != null) {
            // closeLink ends the state machine loop and wakes the thread if it is blocked in wait.
            linkManageThread.closeLink();
        }
        stopHeader();
        BleCTools.getIntence(mContext).setBleNetLissenner(null);
        // Clearing the shared IP keeps a later instance from reconnecting to the old server
        // through ChekState or the RUN_STOPED path.
        NetDfind.serverIP = null;
        intance = null;//释放引用
    }

    /**
     * 申请码流
     *
     * @param vID
     * @param datas
     */
    public void QusetStream(int vID, byte[] datas) {
        // Frame layout: header, Client_ID, command, payload length as two big-endian bytes,
        // payload, then the XOR of all earlier bytes, for a total size of payload length plus 6.
        // When TCP is down the request is only logged, not queued.
        if (mTCPTools.isConnected()) {
            byte[] date = new byte[6 + datas.length];
            date[0] = NetDfind.TCPDfind.Header_;
            date[1] = NetDfind.TCPDfind.Client_ID;
            date[2] = (byte) vID;
            date[3] = (byte) ((datas.length >> 8) & 0xff);
            date[4] = (byte) (datas.length & 0xff);
            System.arraycopy(datas, 0, date, 5, datas.length);
            int checknumber = xor(date, 0, date.length - 1);
            date[date.length - 1] = (byte) checknumber;
            mTCPTools.addwiteDates(date);
        } else {
            LogUtils.e(TAG, "--QusetStream is fail tcp is disconnct--");
        }
    }


    /**
     * 解析TCP协议
     *
     * @param datas
     */
    private void parserTCPData(byte[] datas) {
        // Six bytes is the smallest frame: header, sender, command, two length bytes and checksum.
        if (datas == null || datas.length < 6) {
            LogUtils.e(TAG, "--parserTCPData length fail---" + (datas == null ? "null" : ByteTools.logBytes(datas)));
            return;
        }
        // Only frames from the server side (Server_ID 0x0B) are accepted; both constants fit in a
        // signed byte, so comparing the raw bytes works.
        if (datas[0] != NetDfind.TCPDfind.Header_ || datas[1] != NetDfind.TCPDfind.Server_ID) {
            LogUtils.e(TAG, "--parserTCPData head or tail fail---" + ByteTools.logBytes(datas));
            return;
        }
        // The checksum covers every byte except the last. Because the left side is masked to
        // 0-255, the received byte must be masked as well, or a value such as 0xB0 would compare
        // as -80 against 176.
        int cheak = xor(datas, 0, datas.length - 1) & 0xFF;
        if (cheak != (datas[datas.length - 1] & 0xFF)) {
            LogUtils.e(TAG, "--parserTCPData cheak fail---*" + cheak);
            return;
        }

        //到了这里可以开始解析了
        TCPHandEvent(datas[2], datas[5]);
    }


    /**
     * 处理服务器TCP事件
     *
     * @param vID
     * @param vValue
     */

    private void TCPHandEvent(int vID, int vValue) {
        // The byte arguments arrive sign-extended, so masking is needed for 0xB0 (-80 as a byte)
        // to match Server_ID_request_result. For example, frame 7D 0B B0 00 01 01 xx gives vID 176
        // and vValue 1, which opens the UDP link before the listener hears the event.
        vID = vID & 0xff;
        vValue = vValue & 0xff;
        LogUtils.i(TAG, "****TCPHandEvent*** id = " + vID + ",rel = " + vValue);
        if (vID == NetDfind.TCPDfind.Server_ID_request_result) {//请求码流
            if (vValue == 1) {
                mUDPTools.CreateLink();
            }
        }
        // Every valid frame is forwarded, including the 0xB0 result already acted on above.
        if (mNetControlLissenner != null) {
            mNetControlLissenner.TCPEvent(vID, vValue);
        }
    }

    /**
     * 异或校验
     *
     * @param vTempCheck
     * @param startPos
     * @param datalen
     * @return
     */
    public static byte xor(byte[] vTempCheck, int startPos, int datalen) {
        // datalen is a byte count, not an end index; callers pass length - 1 to cover everything
        // but the checksum byte. A negative start, a zero or negative length, or a span past the
        // array end returns 0 instead of throwing.
        byte checkValue = 0;
        if (startPos < 0 || datalen <= 0 || vTempCheck.length - startPos < datalen) {
            return checkValue;
        }
        for (int i = startPos; i < (startPos + datalen); i++) {
            checkValue ^= vTempCheck[i];
        }
        return checkValue;
    }


    /**
     * 新版系统获取SSID方法，使用反射使用hide方法
     *
     * @return String
     */
    private static String getWIFISSIDNew(Context context, int ApSSID_OR_pwd) {

        // Reads SSID and preSharedKey by scanning the configuration's declared fields through
        // reflection. A null field value throws inside toString and is caught per field, leaving
        // that result null. Selector 0 returns the SSID; any other value returns the key.
        WifiConfiguration mWifiConfig = getWifiConfiguration(context);
        String ssid = null;
        String preSharedKey = null;
        if (mWifiConfig != null) {
            Field[] fields = mWifiConfig.getClass().getDeclaredFields();
            if (fields != null) {
                LogUtils.e(TAG, "getWIFISSIDNew()-->field size:" + fields.length);
                for (Field field : fields) {
                    LogUtils.e(TAG, "getWIFISSIDNew()-->field name:" + field.getName());
                    try {
                        if (field.getName().equals("SSID")) {
                            Object obj = field.get(mWifiConfig);
                            ssid = obj.toString();
                            LogUtils.e(TAG, "AP SSI = " + ssid);
                        } else if (field.getName().equals("preSharedKey")) {
                            Object obj = field.get(mWifiConfig);
                            preSharedKey = obj.toString();
                            LogUtils.e(TAG, "AP pwd = ***");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "getWIFISSIDNew()-->error:" + e.getMessage());
                    }

                }
            } else {
                LogUtils.e(TAG, "getWIFISSIDNew()-->: is fields null");
            }
        } else {
            LogUtils.e(TAG, "getWIFISSIDNew()-->: is mWifiConfig null");
        }

        if (ApSSID_OR_pwd == 0) {
            return ssid;
        } else {
            return preSharedKey;
        }

    }


    /**
     * 获取AP名称
     *
     * @param vContext
     * @return
     */
    public static String getWifiApSSID(Context vContext) {
        try {
            //AP5.1上获取AP名称和密码采用反射方式
            String ssid = getWIFISSIDNew(vContext, 0);
            // An empty result from reflection falls back to the public SSID field of a freshly
            // fetched configuration; any exception yields null.
            if (!TextUtils.isEmpty(ssid)) {
                return ssid;
            } else {
                WifiConfiguration config = getWifiConfiguration(vContext);
                if (config != null) {
                    return config.SSID;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---getWifiApSSID--erorr---" + e.getMessage());
            return null;
        }

    }

    /**
     * 获取AP密码
     *
     * @param vContext
     * @return
     */
    public static String getWifiApPsk(Context vContext) {
        try {
            //AP5.1上获取AP名称和密码采用反射方式
            String ssid = getWIFISSIDNew(vContext, 1);
            // Same fallback as getWifiApSSID, reading the public preSharedKey field instead.
            if (!TextUtils.isEmpty(ssid)) {
                return ssid;
            } else {
                WifiConfiguration config = getWifiConfiguration(vContext);
                if (config != null) {
                    return config.preSharedKey;
                } else {
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---getWifiApPsk--erorr---" + e.getMessage());
        }
        return null;

    }

    public static WifiConfiguration getWifiConfiguration(Context vContext) {
        WifiConfiguration config;
        try {
            // getWifiApConfiguration is looked up by name and invoked reflectively, so a missing
            // method, an access failure or a service error all end in a logged null.
            WifiManager wm = (WifiManager) vContext.getSystemService(Context.WIFI_SERVICE);
            Method method = wm.getClass().getMethod("getWifiApConfiguration");
            method.setAccessible(true);
            config = (WifiConfiguration) method.invoke(wm);
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "---erorr--getWifiConfiguration--" + e.getMessage());
            return null;
        }
    }


    /**
     * 判断wifi 热点是否打开|
     *
     * @param vContext
     * @return
     */
    public static boolean isWifiApOpen(Context vContext) {

        return true;
    }


    /**
     * Steps of the reconnect state machine, advanced by one linkHandle call per 500 ms tick.
     */
    private enum LinkState {
        start,//开始
        link,//连接中
        waitLink,//等待连接结果中
        linkError,//连接失败
        linkSuccess,//连接成功
        normal,//正常待机中
        over//连接终止等待人工处理
    }

    /**
     * Drives LinkState as follows: start moves to link, and link opens the socket and records the
     * time. waitLink lasts until the TCP callback sets linkSuccess or 10 s pass, which leads to
     * linkError; linkError retries once and then parks in over. normal and over block in wait()
     * until createLink or closeLink calls notify, so one createLink yields at most two socket
     * opens.
     */
    private class LinkManageThread extends Thread {
        /**
         * Volatile because run reads it on this thread; it is false while a step runs, including
         * any wait inside it, so no new step starts until that one returns.
         */
        private volatile boolean  isFinish         = true;
        private          boolean  isRunning        = true;
        private          int      linkTimes        = 0;
        private          long     currentTime      = 0;
        private          long     linkTimeout      = 10 * 1000;//10S超时
        private          LinkState mLinkState      = LinkState.start;


        private LinkState getLinkState() {
            return mLinkState;
        }

        private void setLinkState(LinkState vvLinkState) {
            this.mLinkState = vvLinkState;
            LogUtils.i(TAG, "连接状态：" + vvLinkState.name());
        }

        private boolean isLinked;

        /**
         * 创建连接
         */
        public void createLink() {
            // Without a server IP the request is ignored and the current state is kept. Otherwise
            // the retry count is reset and the machine restarts from start, waking the thread if
            // it is parked in normal or over.
            if (TextUtils.isEmpty(NetDfind.serverIP)) {
                LogUtils.e(TAG, "---createLink fail IP is null---");
                return;
            }
            this.isRunning = true;
            this.linkTimes = 0;
            this.isLinked = false;
            setLinkState(LinkState.start);
            linkNotify();//通知线程可以启动
        }

        /**
         * 关闭连接
         */
        public void closeLink() {
            isRunning = false;
            linkNotify();//通知线程可以启动
        }

        /**
         * 通知循环
         */
        private void linkNotify() {
            // notify is skipped unless the thread is WAITING, since a sleeping thread reads the
            // new state on its next tick.
            if (getState() == State.WAITING) {
                synchronized (this) {
                    this.notify();//通知循环
                }
            }
        }

        /**
         * 进入等待
         */
        private void linkWait() {
            // wait must hold this object's monitor, matching the synchronized notify in
            // linkNotify; an interrupt only ends this wait.
            synchronized (this) {
                try {
                    this.wait();//等待通知
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void run() {
            super.run();
            // The loop ends when closeLink clears isRunning or the thread is interrupted; a thread
            // parked in wait is released by closeLink's notify, and the loop check then stops it.
            while (isRunning) {
                if (this.isInterrupted()) {
                    return;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isFinish) {
                    linkHandle();
                }
            }
        }


        /**
         * 连接处理机
         */
        private void linkHandle() {
            isFinish = false;
            switch (getLinkState()) {
                case start:
                    isLinked = false;
                    setLinkState(LinkState.link);
                    LogUtils.i(TAG, "正在尝试连接服务器?=" + NetDfind.serverIP);
                    break;
                case link:
                    if (TextUtils.isEmpty(NetDfind.serverIP)) {
                        currentTime = 0;
                        LogUtils.e(TAG, "host is null null");
                        setLinkState(LinkState.linkError);
                    } else {
                        isLinked = false;
                        // The time recorded just before openSocket starts the 10 s window; the
                        // open result arrives later through mTcpCallBack.
                        currentTime = System.currentTimeMillis();
                        setLinkState(LinkState.waitLink);
                        mTCPTools.openSocket(NetDfind.serverIP, NetDfind.TCP_serverPort);
                    }
                    break;
                case waitLink:
                    /**
                     * 检查是否超时
                     */
                    isLinked = false;
                    long endTime = System.currentTimeMillis();
                    long differenceTime = endTime - currentTime;
                    // OPEN_FAILURE does not change the state, so a failed open is also noticed
                    // only here, when the window ends.
                    if (differenceTime > linkTimeout) {
                        if (getLinkState() == LinkState.waitLink) {
                            currentTime = 0;
                            LogUtils.e(TAG, "连接超时");
                            setLinkState(LinkState.linkError);//连接超时
                        }
                    }
                    break;
                case linkError:
                    LogUtils.e(TAG, "连接失败,重新连接 linkTimes=" + linkTimes);
                    isLinked = false;
                    // linkTimes < 1 allows exactly one retry per createLink; the second failure
                    // parks the machine in over until createLink is called again.
                    if (linkTimes < 1) {
                        linkTimes++;
                        currentTime = System.currentTimeMillis();
                        setLinkState(LinkState.start);
                    } else {
                        LogUtils.e(TAG, "连接失败，超过重连次数,linkTimes=" + linkTimes);
                        linkTimes = 0;
                        setLinkState(LinkState.over);//终止，等待人工恢复
                    }
                    break;
                case linkSuccess:
                    LogUtils.i(TAG, "服务器连接成功");
                    linkTimes = 0;
                    isLinked = true;
                    currentTime = System.currentTimeMillis();
                    setLinkState(LinkState.normal);//待机状态
                    break;
                case normal:
                    isLinked = true;
                    currentTime = System.currentTimeMillis();
                    // normal blocks here; a dropped socket is handled by the RUN_STOPED path,
                    // whose delayed message calls createLink and wakes this wait.
                    linkWait();
                    break;
                case over:
                    isLinked = false;
                    linkWait();
                    break;
            }
            isFinish = true;
        }

    }

    /**
     * Events for the caller: TCPEvent carries a server command and its value, or
     * Server_ID_connect_result with 0 for a bad address and -1 for other failures. UDPEvent passes
     * the UDP helper's callback through unchanged.
     */
    public interface NetControlLissenner {
        void TCPEvent(int vID, int vValue);

        void UDPEvent(int vID, int vValue);

        void BleEvent(int vID, int vValue);//0 已连接或消息为空,1 正在连接,2 需要重发

    }


    /**
     * 启动网络服务
     */
    public void startconnet(String vip) {
        // A null address keeps the previous serverIP, so startconnet(null) reconnects to the last
        // server; the thread is created once and then reused.
        if (vip != null) {
            NetDfind.serverIP = vip;
        }
        if (linkManageThread == null) {
            linkManageThread = new LinkManageThread();
            linkManageThread.start();
        }
        linkManageThread.createLink();
    }


}
