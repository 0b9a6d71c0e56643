/*
 * Shows a bike's cycling totals for the last 1, 7 or 10 days, along with its total mileage and the
 * time since binding. Results for each period live in the application-wide CyclingStatisticsBean,
 * so a period is refetched only when it was last shown more than ten minutes ago; otherwise the
 * cached numbers are redrawn. A fetch asks the HTTP layer for track points from now minus the
 * period up to now. HandlerDataTask then sums distance and riding time off the UI thread, stores
 * them in the bean under its period and calls updateUI. updateUI formats the bean's values and
 * stamps the period's last display time, which is what the ten-minute check reads.
 */
package com.jaltato.hbcar.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.CyclingStatisticsBean;
import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.http.HttpManage;
import com.jaltato.hbcar.http.interfaces.HttpResultListener;
import com.jaltato.hbcar.utils.TimeUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CyclingStatisticsActivity extends BaseActivity {

    private ImageView mGoBack;
    private TextView mTotalMileage;
    private TextView mTotalDuration;
    private RadioGroup mSwitchCount;
    private TextView mMileage;
    private TextView mMinute;
    private TextView mMillisecond;
    private TextView mAverageCelocity;
    private TextView mMaxSpeed;

    /**
     * skip is never changed in this class, so each request asks for the first page only.
     */
    private int skip = 0; // 分页起始
    /**
     * Per-day page size; getCyclingData multiplies it by the period, so 1, 7 and 10 days request
     * up to 8000, 56000 and 80000 points.
     */
    private int limit = 8000; // 分页数目
    private CyclingStatisticsBean mStatisticsBean;
    /**
     * Currently selected period in days: 1, 7 or 10, matching the radio buttons and the bean's
     * three sets of fields; any other value makes updateUI draw nothing.
     */
    private int day = 1;
    /**
     * Holds only the most recently started task, which is the one onDestroy cancels.
     */
    private HandlerDataTask mTask;
    private TextView mAccompanyText;
    /**
     * Lazily created and shared by getStartTime and getEndTime, so both query bounds use the same
     * pattern.
     */
    private SimpleDateFormat mFormat;
    private HttpManage mHttpManage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycling_statistics);
        mHttpManage = HttpManage.getInstance(this);
        // The bean belongs to the application, so cached statistics and their timestamps are still
        // there when this screen is opened again.
        mStatisticsBean = mApplication.cyclingStatistics;
        ImmersionBar.with(this)
                .statusBarColor(R.color.colorBindPager)
                .init();
        // Views must be bound before updateUI below writes to them.
        initView();
        initEvent();

        // The day view is refetched when it was last shown more than 600,000 ms (10 minutes) ago.
        if (System.currentTimeMillis() - mStatisticsBean.getOneDayLastEnterTime() > 10 * 60 * 1000) {
            getCyclingData(day);
        } else {
            updateUI(day);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running on every resume means the bind duration is recalculated each time the screen
        // comes back.
        handlerAccompanyTime();
    }

    /**
     * Shows time since binding. With no bind time it asks for the device list first and only shows
     * the duration if that lookup brings this bike's bind time.
     */
    private void handlerAccompanyTime() {
        // 判断陪伴天数
        if (TextUtils.isEmpty(mApplication.mUserInfo.bindTime)) {

            // Without a login id nothing is requested and the duration text keeps its layout
            // value.
            if (!TextUtils.isEmpty(mApplication.mUserInfo.loginId)) {
                mHttpManage.searchDevice(Integer.parseInt(mApplication.getUserId_2()), 0,
                        new HttpResultListener.HttpSearchDeviceListener() {
                            @Override
                            public void fail(String msg) {
                                mTotalDuration.setText("0.0 ");
                            }

                            @Override
                            public void success(List<DeviceMsg> deviceMsgs) {

                                // The lookup sets the application's bind time only when this
                                // bike is among the devices; without it there is nothing to count.
                                if (deviceMsgs.size() <= 0 || TextUtils.isEmpty(mApplication.mUserInfo.bindTime)) {
                                    mTotalDuration.setText("0.0 ");
                                    return;
                                }

                                // Elapsed milliseconds since binding; handlerTime also switches
                                // the unit label between days and hours.
                                long l = System.currentTimeMillis() - TimeUtil.date2TimeStamp(mApplication.mUserInfo.bindTime);
                                String text = handlerTime(l);
                                mTotalDuration.setText(text);
                            }
                        });
            }
        } else {
            long l = System.currentTimeMillis() - TimeUtil.date2TimeStamp(mApplication.mUserInfo.bindTime);
            String text = handlerTime(l);
            mTotalDuration.setText(text);
        }
    }

    /**
     * On failure only a toast is shown, so the bean and its timestamp stay unchanged and the next
     * selection of this period tries again. On success the points go to a new HandlerDataTask on
     * the thread pool executor, so several periods can be computed at the same time.
     */
    private void getCyclingData(final int day) {
        mHttpManage.queryVehicleTrack(mApplication.mUserInfo.btSn, getStartTime(day), getEndTime(),
                skip, limit * day, new HttpResultListener.HttpQueryVehicleTrackListener() {
                    @Override
                    public void fail(String msg) {
                        Toast.makeText(CyclingStatisticsActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void success(List<GPSData> mListGPSData, int total) {
                        mTask = new HandlerDataTask(day);
                        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListGPSData);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The task's loop checks isCancelled for each pair, so cancelling stops it early.
        if (mTask != null) {
            mTask.cancel(true);
        }
    }

    private void initEvent() {

        mSwitchCount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each period keeps its own ten-minute freshness stamp, so switching back within
                // that time redraws the cached values without a request.
                switch (checkedId) {
                    case R.id.day: {
                        day = 1;

                        if (System.currentTimeMillis() - mStatisticsBean.getOneDayLastEnterTime() > 10 * 60 * 1000) {
                            getCyclingData(day);
                        } else {
                            updateUI(day);
                        }
                    }
                    break;
                    case R.id.week: {
                        day = 7;

                        if (System.currentTimeMillis() - mStatisticsBean.getSevenDayLastEnterTime() > 10 * 60 * 1000) {
                            getCyclingData(day);
                        } else {
                            updateUI(day);
                        }
                    }
                    break;
                    case R.id.month: {
                        // The month button uses a 10-day window.
                        day = 10;

                        if (System.currentTimeMillis() - mStatisticsBean.getTenDayLastEnterTime() > 10 * 60 * 1000) {
                            getCyclingData(day);
                        } else {
                            updateUI(day);
                        }
                    }
                    break;
                }
            }
        });


        mGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * period is fixed when the task is created, so results go to that period's bean fields even if
     * the user has switched to another period meanwhile.
     */
    private class HandlerDataTask extends AsyncTask<List<GPSData>, Integer, Boolean> {

        private final int period;
        private float mDistances;
        private long mTime;
        private double mSpeed;

        HandlerDataTask(int period) {
            this.period = period;
        }

        /**
         * Sums distance and time over consecutive point pairs. The results are kept in fields and
         * are not written to the bean here; onPostExecute stores them on the UI thread.
         */
        @Override
        protected Boolean doInBackground(List<GPSData>... lists) {

            boolean success = false;
            List<GPSData> gpsDataList = lists[0];

            // With fewer than two points no pair exists, so the task reports failure and the bean
            // keeps its old values.
            if (gpsDataList.size() >= 2) {
                float distances = 0;
                long time = 0;

                for (int i = 0; i < gpsDataList.size(); i++) {
                    if (isCancelled()) {
                        return success;
                    }

                    // The last point has no successor, so the loop stops here; pairs are (0,1),
                    // (1,2) and so on, in the order the server returned them.
                    if (i + 1 == gpsDataList.size()) {
                        break;
                    }

                    String locateTime1 = gpsDataList.get(i).getLocateTime();
                    String locateTime2 = gpsDataList.get(i + 1).getLocateTime();
                    long timestamp = TimeUtil.date2TimeStamp(locateTime2) - TimeUtil.date2TimeStamp(locateTime1);

                    // Example: points 30 s apart add 30,000 ms and their line distance, while a
                    // 6-minute gap adds neither distance nor time.
                    if (timestamp < 5 * 60 * 1000) {
                        // 相邻两点间隔小于5min才算骑行数据
                        LatLng sourceLatLng = new LatLng(gpsDataList.get(i).getLat(), gpsDataList.get(i).getLon());
                        LatLng endLatLng = new LatLng(gpsDataList.get(i + 1).getLat(), gpsDataList.get(i + 1).getLon());
                        distances += getDistance(sourceLatLng, endLatLng);

                        time += timestamp;
                    }
                }

                // Sorting comes after the loop so the pairs above keep the received order. The
                // list is reordered in place, and the first element under GPSData's own ordering
                // supplies the max speed.
                Collections.sort(gpsDataList);
                double speed = gpsDataList.get(0).getSpeed();

                // The totals are kept here and stored in the bean on the UI thread under the
                // period this task was started for.
                mDistances = distances;
                mTime = time;
                mSpeed = speed;

                success = true;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // On failure nothing is stored, but the block below still redraws from the bean's
            // earlier values.
            if (aBoolean) {
                switch (period) {
                    case 1: {
                        mStatisticsBean.setOneDayMileages(mDistances);
                        mStatisticsBean.setOneDayCyclingTime(mTime);
                        mStatisticsBean.setOneDayMaxSpeed(mSpeed);
                    }
                    break;
                    case 7: {
                        mStatisticsBean.setSevenDayMileages(mDistances);
                        mStatisticsBean.setSevenDayCyclingTime(mTime);
                        mStatisticsBean.setSevenDayMaxSpeed(mSpeed);
                    }
                    break;
                    case 10: {
                        mStatisticsBean.setTenDayMileages(mDistances);
                        mStatisticsBean.setTenDayCyclingTime(mTime);
                        mStatisticsBean.setTenDayMaxSpeed(mSpeed);
                    }
                    break;
                }
            }

            // The UI is redrawn from whatever the bean already holds, if this period is
            // still shown.
            if (period == day) {
                updateUI(day);
            }
        }
    }

    /**
     * Because the period's last display time is stamped here, showing cached data also restarts
     * that period's ten-minute window. Riding time is split on ':' into the minute and second text
     * views.
     */
    private void updateUI(int day) {

        switch (day) {
            case 1: {
                // 记录进入时间
                mStatisticsBean.setOneDayLastEnterTime(System.currentTimeMillis());

                String dayMileages = handlerDayMileages(mStatisticsBean.getOneDayMileages());
                mMileage.setText(dayMileages);

                String cyclingTime = handlerCyclingTime(mStatisticsBean.getOneDayCyclingTime());
                // handlerCyclingTime returns exactly one colon on every path, so index 1 always
                // exists.
                mMinute.setText(String.format("%s ", cyclingTime.split(":")[0]));
                mMillisecond.setText(String.format("%s ", cyclingTime.split(":")[1]));

                double oneDayMaxSpeed = mStatisticsBean.getOneDayMaxSpeed();
                // Max speed is printed as the raw double, without rounding.
                mMaxSpeed.setText(String.format("%s ", oneDayMaxSpeed));

                // 得到平均值
                String average = handlerAverageVelocity(mStatisticsBean.getOneDayMileages(), mStatisticsBean.getOneDayCyclingTime());
                mAverageCelocity.setText(average);
            }
            break;

            case 7: {
                // 记录进入时间
                mStatisticsBean.setSevenDayLastEnterTime(System.currentTimeMillis());

                String dayMileages = handlerDayMileages(mStatisticsBean.getSevenDayMileages());
                mMileage.setText(dayMileages);

                String cyclingTime = handlerCyclingTime(mStatisticsBean.getSevenDayCyclingTime());
                mMinute.setText(String.format("%s ", cyclingTime.split(":")[0]));
                mMillisecond.setText(String.format("%s ", cyclingTime.split(":")[1]));


                double oneDayMaxSpeed = mStatisticsBean.getSevenDayMaxSpeed();
                mMaxSpeed.setText(String.format("%s ", oneDayMaxSpeed));

                String average = handlerAverageVelocity(mStatisticsBean.getSevenDayMileages(), mStatisticsBean.getSevenDayCyclingTime());
                mAverageCelocity.setText(average);
            }
            break;
            case 10: {
                // 记录进入时间
                mStatisticsBean.setTenDayLastEnterTime(System.currentTimeMillis());

                String dayMileages = handlerDayMileages(mStatisticsBean.getTenDayMileages());
                mMileage.setText(dayMileages);

                String cyclingTime = handlerCyclingTime(mStatisticsBean.getTenDayCyclingTime());
                mMinute.setText(String.format("%s ", cyclingTime.split(":")[0]));
                mMillisecond.setText(String.format("%s ", cyclingTime.split(":")[1]));

                double oneDayMaxSpeed = mStatisticsBean.getTenDayMaxSpeed();
                mMaxSpeed.setText(String.format("%s ", oneDayMaxSpeed));

                String average = handlerAverageVelocity(mStatisticsBean.getTenDayMileages(), mStatisticsBean.getTenDayCyclingTime());
                mAverageCelocity.setText(average);
            }
            break;
        }
    }

    /**
     * 计算平均速度
     */
    private String handlerAverageVelocity(float distances, long velocity) {

        // distances is in meters and velocity is riding time in milliseconds; the result is km/h,
        // cut to two decimals rather than rounded. Example: 5000 m over 1,800,000 ms gives 5 km /
        // 0.5 h = 10.0, printed as "10.00 ". A near-zero distance or a non-positive time returns
        // "0.0 " before any division happens.
        try {
            if (Math.abs(distances) < 0.001) {
                return "0.0 ";
            }

            if (velocity <= 0) {
                return "0.0 ";
            }

            // Going through Double.toString makes BigDecimal take the printed decimal value rather
            // than the double's binary expansion.
            String h = Double.toString(distances / 1000f / (velocity / (60 * 60 * 1000.0))); //保留两位小数
            BigDecimal bigDecimal2 = new BigDecimal(h);

            return bigDecimal2.setScale(2, BigDecimal.ROUND_DOWN) + " ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0 ";
    }

    /**
     * Turns milliseconds into "minutes:seconds", both truncated. Example: 150,000 ms gives dm =
     * 2.5, so 2 minutes and 0.5 × 60 = 30 seconds, giving "2:30". Under one full minute the early
     * branch returns "0:0".
     */
    private String handlerCyclingTime(long time) {

        if (time <= 0) {
            return "0:0";
        }

        try {
            double dm = time / (60.0 * 1000);
            int dmInt = (int) dm;
            String dmStr = Double.toString(dm);
            BigDecimal bigDecimalDm = new BigDecimal(dmStr);

            if (dmInt == 0) {
                BigDecimal dmRound = bigDecimalDm.setScale(0, BigDecimal.ROUND_DOWN);
                return dmRound + ":" + dmInt;
            }

            // 取小数位
            String dsStr = Double.toString((dm - dmInt) * 60);
            BigDecimal bigDecimalDs = new BigDecimal(dsStr);

            BigDecimal dmRound = bigDecimalDm.setScale(0, BigDecimal.ROUND_DOWN);
            BigDecimal dsRound = bigDecimalDs.setScale(0, BigDecimal.ROUND_DOWN);

            return dmRound + ":" + dsRound;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0:0";
    }

    /**
     * 计算里程
     *
     * @param mileage 单位：米
     */
    private String handlerDayMileages(float mileage) {
        // Converts meters to kilometers rounded half up to two places; for example, 12,345 m
        // becomes "12.35 ". Negative or near-zero input gives "0 ".
        try {
            if (mileage < 0 || Math.abs(mileage) < 0.001) {
                return "0 ";
            }

            BigDecimal bigDecimal = new BigDecimal(Float.toString(mileage / 1000f));
            return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP) + " ";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0 ";
    }

    // 换算时间
    private String handlerTime(long l) {

        // From one day upward the result is in days to one decimal; for example, 129,600,000 ms
        // gives "1.5 " with the label 天. Below a day the division is done on longs, so hours are
        // whole before scaling: 5,400,000 ms gives "1.0 " with the label 小时. This method writes
        // the unit label itself, so it must run on the UI thread.
        if (l <= 0) {
            return "0 ";
        }

        double days = l / (24.0 * 60 * 60 * 1000);

        try {
            if (days >= 1) {
                BigDecimal bigDecimal = new BigDecimal(Double.toString(days));
                mAccompanyText.setText("天");
                return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP) + " ";
            }

            double hours = l / (60 * 60 * 1000);
            BigDecimal bigDecimal = new BigDecimal(Double.toString(hours));

            mAccompanyText.setText("小时");
            return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP) + " ";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "0 ";
    }

    /**
     * 得到结束时间
     */
    private String getEndTime() {
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        return mFormat.format(System.currentTimeMillis());
    }

    /**
     * 得到开始时间 day
     *
     * @param day 往前推的天数
     */
    private String getStartTime(int day) {
        // The window rolls back from the current moment and is not aligned to midnight; for
        // example, day 7 gives the same clock time one week earlier.
        Calendar calendar = Calendar.getInstance();
        if (mFormat == null) {
            mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

        calendar.add(Calendar.DAY_OF_MONTH, -day);
        Date date = calendar.getTime();
        return mFormat.format(date);
    }

    private void initView() {

        RelativeLayout layout = findViewById(R.id.black_title_bar_container);
        layout.setBackgroundColor(getResources().getColor(R.color.colorBindPager));

        TextView titleName = findViewById(R.id.black_title_bar_middle_name_text);
        titleName.setText("骑行统计");

        mGoBack = findViewById(R.id.black_title_bar_left_back_image);
        mSwitchCount = findViewById(R.id.switch_count);
        mTotalMileage = findViewById(R.id.total_mileage);
        mTotalDuration = findViewById(R.id.total_duration);
        mAccompanyText = findViewById(R.id.accompany_text);

        mMileage = findViewById(R.id.mileage);
        mMinute = findViewById(R.id.minute);
        mMillisecond = findViewById(R.id.millisecond);

        mAverageCelocity = findViewById(R.id.average_velocity);
        mMaxSpeed = findViewById(R.id.max_speed);

        // Total mileage comes straight from the user info without formatting and is set only once,
        // when the screen is created.
        mTotalMileage.setText(mApplication.mUserInfo.mileage + " ");
    }


    /**
     * Straight-line distance in meters between two points, the unit handlerDayMileages expects;
     * the track total is a sum of these segments.
     */
    public float getDistance(LatLng sourceLatLng, LatLng endLatLng) {
        return AMapUtils.calculateLineDistance(sourceLatLng, endLatLng);
    }
}
