/*
 * Shows a full-screen dashboard driven by byte frames from the listener that onCreate registers
 * with the application's BLE tool. Frames are routed by byte 3 to a heartbeat parser (odometer and
 * battery level) or to one of two status parsers (turn, light and warning icons, speed, gear and
 * the ready icon), which apply their changes on the UI thread. On start, and when the self-check
 * label is tapped, a main-looper handler steps through a self-check animation. While the animation
 * runs, yibiao_state is 1, so the status parsers return early and the clock is not updated. When
 * the animation ends it restores the live values and starts a clock refresh every five seconds,
 * and onDestroy unregisters the listener and drops all pending handler messages.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.interfaces.IYiBiaoLisnner;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.TimeUtil;

/**
 * Dashboard (instrument cluster) screen driven by BLE status frames.
 */
public class YiBiaoActivity extends BaseActivity {
    /**
     * The status parsers and the clock refresh read this flag. Heartbeat frames ignore it, so the
     * odometer and battery level can change during the self-check.
     */
    private int yibiao_state  = 0; //1 while the self-check animation is running
    /**
     * Holds the last speed decoded from a status frame, so the end of the self-check can put the
     * live speed back on screen.
     */
    private int ecu_speed = 0;
    private int odo_milege = 0 ;
    /**
     * Called with raw frames from the BLE tool, possibly off the UI thread. That is why the status
     * parsers post their view work through runOnUiThread.
     */
    private IYiBiaoLisnner mIYunBoxLisnner = new IYiBiaoLisnner() {
        @Override
        public void bt_yibiao_data_rcv(byte[] buffer) {
            // Frames shorter than 10 bytes are dropped before byte 3 is read. Each command then
            // applies its own length check.
            if(buffer.length >= 10 ) {
                // Masking with 0xFF turns the signed byte into 0..255 so it can match the case
                // labels.
                int cmd_id = buffer[3] & 0xFF ;
                LogUtils.i("YB","cmd_id = " + cmd_id);
                switch (cmd_id) {
                    case 0:
                        // The heartbeat parser reads up to index 15, so 16 bytes is the minimum.
                        if(buffer.length >= 16) parseHeartCMD(buffer);
                        break;
                    case 0x02:
                        // The legacy status parser reads up to index 10, so 11 bytes is the
                        // minimum.
                        if(buffer.length >= 11) parseStatusCMD_old(buffer);
                        break;
                    case 0x08:
                        // The newer status parser reads the speed from indexes 16 and 17, so 18
                        // bytes is the minimum.
                        if(buffer.length >= 18) parseStatusCMD(buffer);
                        break;
                }
            }
        }

        @Override
        public void bt_yibiao_state(int state, int deviceType) {
        }
    };

    private static final int  YB_HAND_MSG_AUTOCHEK = 1 ;
    private static final int  YB_HAND_MSG_TIME = 2; ;
    /**
     * Counts self-check ticks. Values 1 to 3 light every indicator, 4 to 14 step the speed
     * readout, and 15 ends the run.
     */
    private int autochekNunber = 0 ;
    /**
     * Delay in milliseconds between self-check ticks: 100 for the automatic run at start and 400
     * for a tapped run. autochek also checks for 400 to decide whether to show the completion
     * toast.
     */
    private int autochektime = 100 ;
    /**
     * Bound to the main looper, so autochek and the clock refresh always touch views on the UI
     * thread.
     */
    private  Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what){
                case  YB_HAND_MSG_AUTOCHEK:
                    autochek();
                    break;
                case  YB_HAND_MSG_TIME:
                    // During the self-check the clock text keeps the 8888 test pattern, but the
                    // refresh still reschedules itself.
                    if(yibiao_state == 0) {
                        time.setText(getSysTime());
                    }
                    // Removing before re-posting keeps at most one pending clock message. If the
                    // end of the self-check posted a second one, the first to fire cancels the
                    // other.
                    mHandler.removeMessages(YB_HAND_MSG_TIME);
                    mHandler.sendEmptyMessageDelayed(YB_HAND_MSG_TIME , 5000) ;
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_yi_biao);
        initView();
        init();

        mApplication.getBleCTools().regisIYiBiaoLisnner(mIYunBoxLisnner);
    }

    private ImageView yb_icon_left ;
    private ImageView dianliang ;
    private ImageView yb_icon_xunhang ;
    private ImageView yb_icon_ready ;
    private ImageView yb_icon_right ;
    private ImageView yb_icon_ecu ;
    private ImageView yb_icon_dianji ;
    private ImageView yb_icon_zhuangba ;
    private ImageView yb_icon_shache ;
    private ImageView yb_icon_dadeng ;
    private ImageView yb_icon_shikuo ;
    private ImageView gear_right ;
    private ImageView speed_bg0 ;
    private ImageView speed_bg1 ;
    private TextView  speed ;
    private TextView  car_auto_chek ;
    private TextView  time ;
    private TextView  odo ;
    private ImageView  speed_bg2 ;

    private void initView(){
        yb_icon_left = findViewById(R.id.yb_icon_left);
        dianliang = findViewById(R.id.dianliang);
        yb_icon_xunhang = findViewById(R.id.yb_icon_xunhang);
        yb_icon_ready  = findViewById(R.id.yb_icon_ready);
        yb_icon_right = findViewById(R.id.yb_icon_right);
        yb_icon_ecu  = findViewById(R.id.yb_icon_ecu);
        yb_icon_dianji = findViewById(R.id.yb_icon_dianji);
        yb_icon_zhuangba = findViewById(R.id.yb_icon_zhuangba);
        yb_icon_shache = findViewById(R.id.yb_icon_shache);
        yb_icon_dadeng  = findViewById(R.id.yb_icon_dadeng);
        yb_icon_shikuo = findViewById(R.id.yb_icon_shikuo);
        gear_right = findViewById(R.id.gear_right);
        speed_bg0 = findViewById(R.id.speed_bg0);
        speed_bg1  = findViewById(R.id.speed_bg1);
        speed = findViewById(R.id.speed);

        car_auto_chek = findViewById(R.id.car_auto_chek);

        time = findViewById(R.id.time);
        odo = findViewById(R.id.odo);
        speed_bg2 = findViewById(R.id.speed_bg2);
        // Tapping restarts the animation from tick 0 at the slower 400 ms pace. With 15 ticks and
        // the first one immediate, a tapped run lasts about 14 × 400 = 5600 ms.
        car_auto_chek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autochektime = 400 ;
                autochekNunber = 0 ;
                mHandler.sendEmptyMessage(YB_HAND_MSG_AUTOCHEK);
            }
        });
    }

    /**
     * Must run after initView, because autochek writes to the views it binds. At 100 ms per tick
     * the start-up run lasts about 1400 ms.
     */
    private void init(){
        autochektime = 100  ;
        autochekNunber = 0 ;
        mHandler.sendEmptyMessage(YB_HAND_MSG_AUTOCHEK);
    }

    /**
     * Hidden icons use INVISIBLE rather than GONE, so they keep their place in the layout. A null
     * view is ignored.
     */
    private void setYIBiaoSignalIcon(View iv,boolean isShow){
        if(iv!=null)
        {
            if(isShow){
                iv.setVisibility(View.VISIBLE);
            }else{
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Legacy status frame (command 0x02). The speed, gear and flag bytes sit at fixed indexes 6 to
     * 10.
     */
    private void parseStatusCMD_old(byte[] buffer){
        final byte[] data = buffer;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the frame here, rather than queuing it, means the first status frame
                // after the self-check redraws everything.
                if(yibiao_state  == 1) return ;
                int device_0 = data[6]&0xff ;
                if (mApplication.getBleCTools().getBit(device_0,2) == 1) {
                    setYIBiaoSignalIcon(yb_icon_dadeng,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_dadeng,false);
                }
                if (mApplication.getBleCTools().getBit(device_0,0) == 1) {
                    setYIBiaoSignalIcon(yb_icon_left,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_left,false);
                }
                if (mApplication.getBleCTools().getBit(device_0,1) == 1) {
                    setYIBiaoSignalIcon(yb_icon_right,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_right,false);
                }
                // The speed here is a single byte used as-is, so it ranges from 0 to 255.
                ecu_speed = data[7]&0xff ;
                // Colour bands: 0 to 10 is blue, 11 to 20 is green, and anything above 20 is red.
                // For example, 15 selects the green ring.
                if (ecu_speed <= 10) {
                    speed_bg0.setImageResource(R.mipmap.blue_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_blue);
                } else if (ecu_speed <= 20) {
                    speed_bg0.setImageResource(R.mipmap.greend_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_greend);
                } else{
                    speed_bg0.setImageResource(R.mipmap.red_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_red);
                }

                // The ready icon starts as shown and is cleared by a nonzero speed, the park flag,
                // or the ecu, dianji, zhuangba or shache flags. The lights, turn signals and
                // xunhang do not affect it.
                boolean reday = true;
                if(ecu_speed> 0 ){
                    speed_bg2.setVisibility(View.VISIBLE);
                    reday = false;
                }else {
                    speed_bg2.setVisibility(View.GONE);
                }

                speed.setText(String.valueOf(ecu_speed));
                // When bit 1 of this byte is set, the park image wins and the gear bits are not
                // read.
                int device_1 = data[8]&0xff ;
                if(mApplication.getBleCTools().getBit(device_1,1) == 1){
                    gear_right.setImageResource(R.mipmap.dangwei_p);
                    reday = false;
                }else {
                    // The low two bits of byte 10 select gear 1, 2 or 3, and 0 shows dangwei_t.
                    // Bit 5 of the same byte drives the shache icon further down.
                    int gear = data[10]&0x03 ;
                    if(gear == 1 ) {
                        gear_right.setImageResource(R.mipmap.dangwei_1);
                    }
                    else if(gear == 2 ){
                        gear_right.setImageResource(R.mipmap.dangwei_2);
                    }
                    else if(gear == 3 ){
                        gear_right.setImageResource(R.mipmap.dangwei_3);
                    }else {
                        gear_right.setImageResource(R.mipmap.dangwei_t);
                    }
                }

                int device_2 = data[9]&0xff ;
                if (mApplication.getBleCTools().getBit(device_2,2) == 1) {
                    setYIBiaoSignalIcon(yb_icon_xunhang,true);

                } else {
                    setYIBiaoSignalIcon(yb_icon_xunhang,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,4) == 1) {
                    setYIBiaoSignalIcon(yb_icon_ecu,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_ecu,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,5) == 1) {
                    setYIBiaoSignalIcon(yb_icon_zhuangba,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_zhuangba,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,6) == 1) {
                    setYIBiaoSignalIcon(yb_icon_dianji,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_dianji,false);
                }



                int device_3 = data[10]&0xff ;
                if (mApplication.getBleCTools().getBit(device_3,5) == 1) {
                    setYIBiaoSignalIcon(yb_icon_shache,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_shache,false);
                }

                if(reday ){
                    setYIBiaoSignalIcon(yb_icon_ready,true);
                }else{
                    setYIBiaoSignalIcon(yb_icon_ready,false);
                }
                // Only the legacy frame rewrites the odometer here, from the mileage kept in the
                // BLE tool.
                odo.setText(mApplication.getBleCTools().cur_mile_ + "km");
            }
        });
    }
    /**
     * Newer status frame (command 0x08). Its layout shifts the park, flag and gear bytes to
     * indexes 11 to 13 and carries a 16-bit raw speed at 16 and 17.
     */
    private void parseStatusCMD(byte[] buffer){
        LogUtils.i("YB","parseStatusCMD ");
        final byte[] data = buffer;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(yibiao_state  == 1) return ;
                int device_0 = data[6]&0xff ;
                if (mApplication.getBleCTools().getBit(device_0,2) == 1) {
                    setYIBiaoSignalIcon(yb_icon_dadeng,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_dadeng,false);
                }
                if (mApplication.getBleCTools().getBit(device_0,0) == 1) {
                    setYIBiaoSignalIcon(yb_icon_left,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_left,false);
                }
                if (mApplication.getBleCTools().getBit(device_0,1) == 1) {
                    setYIBiaoSignalIcon(yb_icon_right,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_right,false);
                }
                // Big-endian: byte 16 is the high byte. For example, 0x03 and 0xE8 give 1000.
                int speed_h = (data[16]&0xff) << 8  | (data[17]&0xff);
                // Double arithmetic truncated toward zero. For example, 1000 × 3.6 × 3.14 × 0.786
                // / 156 × 1.07 ≈ 60.94, which displays as 60.
                ecu_speed  =  (int) (speed_h*3.6*3.14*0.786/156 * 1.07) ;

                LogUtils.i("YB","ecu_speed = " + ecu_speed);
                if (ecu_speed <= 10) {
                    speed_bg0.setImageResource(R.mipmap.blue_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_blue);
                } else if (ecu_speed <= 20) {
                    speed_bg0.setImageResource(R.mipmap.greend_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_greend);
                } else{
                    speed_bg0.setImageResource(R.mipmap.red_quan_mid);
                    speed_bg2.setImageResource(R.mipmap.bianhua_red);
                }

                boolean reday = true;
                if(ecu_speed> 0 ){
                    speed_bg2.setVisibility(View.VISIBLE);
                    reday = false;
                }else {
                    speed_bg2.setVisibility(View.GONE);
                }

                speed.setText(String.valueOf(ecu_speed));
                // Bit 1 or bit 3 of byte 11 forces the park image and clears ready.
                int device_1 = data[11]&0xff ;
                if(mApplication.getBleCTools().getBit(device_1,1) == 1 || mApplication.getBleCTools().getBit(device_1,3) == 1 ){
                    gear_right.setImageResource(R.mipmap.dangwei_p);
                    reday = false;
                }else {
                    // Byte 13 plays the role that byte 10 plays in the legacy frame: bits 0 to 1
                    // hold the gear, and bit 5 (read below) drives shache.
                    int gear = data[13]&0x03 ;
                    if(gear == 1 ) {
                        gear_right.setImageResource(R.mipmap.dangwei_1);
                    }
                    else if(gear == 2 ){
                        gear_right.setImageResource(R.mipmap.dangwei_2);
                    }
                    else if(gear == 3 ){
                        gear_right.setImageResource(R.mipmap.dangwei_3);
                    }else {
                        gear_right.setImageResource(R.mipmap.dangwei_t);
                    }
                }

                int device_2 = data[12]&0xff ;
                if (mApplication.getBleCTools().getBit(device_2,2) == 1) {
                    setYIBiaoSignalIcon(yb_icon_xunhang,true);
                } else {
                    setYIBiaoSignalIcon(yb_icon_xunhang,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,4) == 1) {
                    setYIBiaoSignalIcon(yb_icon_ecu,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_ecu,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,5) == 1) {
                    setYIBiaoSignalIcon(yb_icon_zhuangba,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_zhuangba,false);
                }

                if (mApplication.getBleCTools().getBit(device_2,6) == 1) {
                    setYIBiaoSignalIcon(yb_icon_dianji,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_dianji,false);
                }



                int device_3 = data[13]&0xff ;
                if (mApplication.getBleCTools().getBit(device_3,5) == 1) {
                    setYIBiaoSignalIcon(yb_icon_shache,true);
                    reday = false;
                } else {
                    setYIBiaoSignalIcon(yb_icon_shache,false);
                }

                if(reday ){
                    setYIBiaoSignalIcon(yb_icon_ready,true);
                }else{
                    setYIBiaoSignalIcon(yb_icon_ready,false);
                }
            }
        });
    }

    /**
     * Heartbeat frame (command 0). It carries a 32-bit odometer and a battery voltage in tenths.
     */
    private void parseHeartCMD(byte[] buffer){
        byte[] data = buffer ;
        // Big-endian 32-bit value from bytes 7 to 10. For example, 00 00 01 2C gives 300, shown as
        // "300km". A high bit in byte 7 yields a negative int.
        int mile = ((data[7]&0xff) << 24) | ((data[8]&0xff) << 16) | ((data[9]&0xff) << 8) | (data[10]&0xff);
        odo.setText(mile + "km");
        // The voltage is stored on the shared BLE tool before the UI update reads it back. For
        // example, bytes 0x01 and 0xF4 give 500 / 10.0 = 50.0.
        mApplication.getBleCTools().cur_beterry_votage = (float) ((((data[14]&0xff) << 8) | (data[15]&0xff) )/10.0);
        LogUtils.i("YB", "parseHeartCMD: " + mApplication.getBleCTools().cur_beterry_votage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int level = mApplication.getVotageNumber(mApplication.getBleCTools().cur_beterry_votage) ;
                // The level from getVotageNumber maps to images as follows: 0 or below shows
                // dianliang_1, then 1, 2, 3 and 4 show images 2, 4, 6 and 8, and 5 or above shows
                // dianliang_10.
                if(level <=   0) {
                    dianliang.setImageResource(R.mipmap.dianliang_1);
                } else if(level <= 1){
                    dianliang.setImageResource(R.mipmap.dianliang_2);
                } else if (level <= 2){
                    dianliang.setImageResource(R.mipmap.dianliang_4);
                }else if (level <= 3){
                    dianliang.setImageResource(R.mipmap.dianliang_6);
                }else if (level <= 4){
                    dianliang.setImageResource(R.mipmap.dianliang_8);
                } else {
                    dianliang.setImageResource(R.mipmap.dianliang_10);
                }
            }
        });
    }

    /**
     * Each call is one tick and re-posts itself with autochektime delay until the final tick.
     * Setting yibiao_state on every tick keeps live frames locked out for the whole run.
     */
    private void autochek(){
        autochekNunber ++ ;
        yibiao_state = 1;
        // On ticks 1 to 3 every indicator and ring is shown, and the readouts show the 88 test
        // pattern.
        if(autochekNunber <= 3 ){
            yb_icon_left.setVisibility(View.VISIBLE);
            yb_icon_xunhang.setVisibility(View.VISIBLE);
            yb_icon_ready.setVisibility(View.VISIBLE);
            yb_icon_right.setVisibility(View.VISIBLE);
            yb_icon_ecu.setVisibility(View.VISIBLE);
            yb_icon_dianji.setVisibility(View.VISIBLE);
            yb_icon_zhuangba.setVisibility(View.VISIBLE);
            yb_icon_shache.setVisibility(View.VISIBLE);
            yb_icon_dadeng.setVisibility(View.VISIBLE);
            yb_icon_shikuo.setVisibility(View.VISIBLE);
            speed_bg0.setVisibility(View.VISIBLE);
            speed_bg1.setVisibility(View.VISIBLE);
            speed.setText("88");
            time.setText("8888");
            odo.setText("88888km");
            mHandler.removeMessages(YB_HAND_MSG_AUTOCHEK);
            mHandler.sendEmptyMessageDelayed(YB_HAND_MSG_AUTOCHEK , autochektime) ;
            return;
        }
        if(autochekNunber <= 14){
            // Shows (n−5) × 11: tick 4 gives −11, tick 5 gives 0, and tick 14 gives 99.
            speed.setText(String.valueOf((autochekNunber-5)*10+(autochekNunber-5)));
            // Java's remainder keeps the sign, so tick 4 gives −1 and takes the red branch. Odd
            // ticks from 5 onward alternate to green with gear 1.
            if((autochekNunber-5)%2==0){
                speed_bg0.setImageResource(R.mipmap.greend_quan_mid);
                gear_right.setImageResource(R.mipmap.dangwei_1);
            }else{
                speed_bg0.setImageResource(R.mipmap.red_quan_mid);
                gear_right.setImageResource(R.mipmap.dangwei_2);
            }
            mHandler.removeMessages(YB_HAND_MSG_AUTOCHEK);
            mHandler.sendEmptyMessageDelayed(YB_HAND_MSG_AUTOCHEK , autochektime) ;
            return ;
        }
        // Final tick: the indicators are hidden until the next status frame sets them. The speed
        // readout falls back to the last decoded ecu_speed.
        yb_icon_left.setVisibility(View.INVISIBLE);
        yb_icon_xunhang.setVisibility(View.INVISIBLE);
        yb_icon_ready.setVisibility(View.INVISIBLE);
        yb_icon_right.setVisibility(View.INVISIBLE);
        yb_icon_ecu.setVisibility(View.INVISIBLE);
        yb_icon_dianji.setVisibility(View.INVISIBLE);
        yb_icon_zhuangba.setVisibility(View.INVISIBLE);
        yb_icon_shache.setVisibility(View.INVISIBLE);
        yb_icon_dadeng.setVisibility(View.INVISIBLE);
        yb_icon_shikuo.setVisibility(View.INVISIBLE);
        time.setText(getSysTime());
        odo.setText(String.valueOf(odo_milege));
        // Cleared before the clock message is posted, so the first clock refresh writes real time.
        yibiao_state = 0;
        speed.setText(String.valueOf(ecu_speed));
        speed_bg0.setImageResource(R.mipmap.blue_quan_mid);
        gear_right.setImageResource(R.mipmap.dangwei_p);
        mHandler.removeMessages(YB_HAND_MSG_AUTOCHEK);
        // Only a tapped run uses 400 ms, so the automatic run at start finishes without a toast.
        if(autochektime == 400){
            Toast.makeText(this, "自检完成", Toast.LENGTH_LONG).show();
        }
        mHandler.removeMessages(YB_HAND_MSG_AUTOCHEK);
        // Starts the five-second clock loop that the YB_HAND_MSG_TIME case keeps alive.
        mHandler.sendEmptyMessageDelayed(YB_HAND_MSG_TIME , 5000) ;
    }

    /**
     * Formats the current wall-clock time through TimeUtil. The format is whatever timeStamp2Time
     * produces.
     */
    private String getSysTime(){
        return TimeUtil.timeStamp2Time(System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The application flag is true only between onResume and onPause, so it tracks whether the
        // dashboard is in the foreground.
        mApplication.IsYiBiaoShow = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further frames from reaching this activity's views after it is destroyed.
        mApplication.getBleCTools().unregisIYiBiaoLisnner();
        // Passing null removes every pending self-check tick and clock refresh, so neither runs
        // against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mApplication.IsYiBiaoShow = false;
    }
}
