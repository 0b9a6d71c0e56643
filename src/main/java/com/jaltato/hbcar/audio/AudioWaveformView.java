/*
 * Draws a waveform of random amplitudes across the view and highlights the part between a start
 * and an end time. The user changes that range by dragging two bitmap handles. Times map to x
 * positions linearly over the width minus one handle radius on each side, and to waveform indices
 * over a fixed count of points. setTotalDuration must supply a positive length for that mapping;
 * until then every time maps to x zero and index zero. Each accepted drag redraws the view and
 * reports the new range to the listener.
 */
package com.jaltato.hbcar.audio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.jaltato.hbcar.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 音频波形图视图，可显示音频波形和选择的时间段
 * 使用简化实现，生成模拟波形数据
 */
public class AudioWaveformView extends View {

    private static final String TAG = "AudioWaveformView";
    
    // 显示样式和常量
    private Paint mWavePaint;           // 波形画笔
    private Paint mProgressPaint;       // 进度条画笔
    private Paint mHandlePaint;         // 控制点画笔
    private Paint mTimeTextPaint;       // 时间文本画笔

    private int mWidth;                 // 控件宽度
    private int mHeight;                // 控件高度
    private int mWaveHeight;            // 波形高度
    /**
     * Margin and hit size in pixels. When the handle bitmap loads, init replaces it with half the
     * bitmap's width plus 5.
     */
    private int mHandleRadius = 50;      // 控制点半径
    /**
     * Space kept above and below the waveform: the wave area is the view height minus twice this.
     */
    private int mHandlePadding = 20;    // 控制点边距

    // 波形数据相关
    private List<Float> mWaveformData;  // 波形数据点
    /**
     * Number of amplitude points; both index mapping and the x spacing of drawn bars depend on it.
     */
    private int mWaveformResolution = 100; // 波形数据点数量

    // 音频时间相关
    private float mTotalDuration;       // 音频总时长
    private float mStartTime = 0;       // 开始剪切时间
    /**
     * Placeholder until setTotalDuration resets the range to start at 0 and end at no more than 20
     * seconds.
     */
    private float mEndTime = 5f;          // 结束剪切时间

    // 交互状态
    private boolean mIsDraggingStart = false;  // 是否正在拖动开始时间
    private boolean mIsDraggingEnd = false;    // 是否正在拖动结束时间
    private float mLastTouchX;            // 上次触摸位置
    private Bitmap mbitmap = null;

    // 监听器
    public interface OnTimeRangeChangedListener {
        void onTimeRangeChanged(float startTime, float endTime);
    }
    private OnTimeRangeChangedListener mOnTimeRangeChangedListener;

    public AudioWaveformView(Context context) {
        super(context);
        init(null);
    }

    public AudioWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AudioWaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 初始化画笔
        mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWavePaint.setColor(ContextCompat.getColor(getContext(), R.color.audio_wave));
        mWavePaint.setStrokeWidth(2);

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setColor(ContextCompat.getColor(getContext(), R.color.accent));
        mProgressPaint.setStrokeWidth(4);

        mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHandlePaint.setColor(ContextCompat.getColor(getContext(), R.color.slider_thumb));

        mTimeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTimeTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.time_text));
        mTimeTextPaint.setTextSize(16);

        mbitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_scroll);
        if (mbitmap != null){
            // Widens the margin so a handle drawn at time zero or at the total stays inside the
            // view.
            mHandleRadius = mbitmap.getWidth()/2 + 5;
        }

        generateSampleWaveform();

    }

    /**
     * 生成示例波形数据 (在实际应用中，应该从音频文件中提取)
     */
    private void generateSampleWaveform() {
        mWaveformData = new ArrayList<>();
        Random random = new Random();
        
        // 生成模拟波形数据
        for (int i = 0; i < mWaveformResolution; i++) {
            // 随机生成波形高度 (0.1-0.9范围，避免太低不显示)
            float amplitude = 0.1f + random.nextFloat() * 0.8f;
            mWaveformData.add(amplitude);
        }
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // For example, a 200 pixel view with 20 pixel padding gives a 160 pixel wave area.
        mWaveHeight = mHeight - mHandlePadding * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        if (mWaveformData == null || mWaveformData.isEmpty()) {
            return;
        }
        
        // 绘制波形
        drawWaveform(canvas, mWavePaint, 0, mWaveformResolution - 1);

        
        // 计算波形数据索引，根据开始和结束时间
        int startIndex = getIndexForTime(mStartTime);
        int endIndex = getIndexForTime(mEndTime);


        // 绘制选择范围的波形 (用mProgressPaint)
        drawWaveform(canvas, mProgressPaint, startIndex, endIndex);

        
        // 绘制滑动控制点
        float startX = getXForTime(mStartTime);
        float endX = getXForTime(mEndTime);
        float centerY = mHeight / 2f;

        if (mbitmap != null){
            // 绘制开始控制点
            canvas.drawBitmap(mbitmap,startX - mbitmap.getWidth()/2,centerY - mbitmap.getHeight()/2,mHandlePaint);

            // 绘制结束控制点
            canvas.drawBitmap(mbitmap,endX - mbitmap.getWidth()/2,centerY - mbitmap.getHeight()/2,mHandlePaint);

        }
        // 绘制时间标签
        canvas.drawText(AudioUtils.formatTime(mStartTime), startX - 15, mHeight - 10, mTimeTextPaint);
        canvas.drawText(AudioUtils.formatTime(mEndTime), endX - 15, mHeight - 10, mTimeTextPaint);
    }
    
    /**
     * 绘制波形
     */
    private void drawWaveform(Canvas canvas, Paint paint, int startIndex, int endIndex) {
        float centerY = mHeight / 2;
        // Spreads the points over the full width; 100 points on a 990 pixel view gives a 10 pixel
        // step.
        float xStep = (float) mWidth / (mWaveformResolution - 1);
        
        // Stops one short of the last point, because each step draws from point i toward point
        // i+1; endIndex itself gets no bar.
        for (int i = startIndex; i < endIndex && i < mWaveformData.size() - 1; i++) {
            float startX = i * xStep;
            float endX = (i + 1) * xStep;
            
            // 计算波形的高度
            float amplitude = mWaveformData.get(i) * mWaveHeight / 2;
            float nextAmplitude = mWaveformData.get(i + 1) * mWaveHeight / 2;
            
            // 绘制振幅竖线
            canvas.drawLine(startX, centerY - amplitude, startX, centerY + amplitude, paint);
            
            // 绘制连接线
            canvas.drawLine(startX, centerY, endX, centerY, paint);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;

                // 检查是否触摸到开始控制点
                mIsDraggingStart = isNearStartHandle(x, y);
                // 检查是否触摸到结束控制点
                mIsDraggingEnd = !mIsDraggingStart && isNearEndHandle(x, y);

                // Returning true on down claims the gesture, so the move and up events that follow
                // reach this view.
                return true;
                
            case MotionEvent.ACTION_MOVE:
                if (mIsDraggingStart) {
                    updateStartTime(x);
                } else if (mIsDraggingEnd) {
                    updateEndTime(x);
                }
                mLastTouchX = x;
                return true;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsDraggingStart = false;
                mIsDraggingEnd = false;
                return true;
        }
        
        // Other actions go to the default View handling.
        return super.onTouchEvent(event);
    }
    
    /**
     * 检查点击位置是否接近开始控制点
     */
    private boolean isNearStartHandle(float x, float y) {

        float startX = getXForTime(mStartTime);
        float centerY = mHeight / 2f;
        float distance = (float) Math.sqrt(Math.pow(x - startX, 2) + Math.pow(y - centerY, 2));

        // The hit area reaches twice the handle radius from the handle centre, measured as a
        // straight-line distance.
        return distance <= mHandleRadius * 2;

    }
    
    /**
     * 检查点击位置是否接近结束控制点
     */
    private boolean isNearEndHandle(float x, float y) {

        float endX = getXForTime(mEndTime);
        float centerY = mHeight / 2f;
        float distance = (float) Math.sqrt(Math.pow(x - endX, 2) + Math.pow(y - centerY, 2));

        return distance <= mHandleRadius * 2;
        
    }
    
    /**
     * 更新开始时间
     */
    private void updateStartTime(float x) {
        // 计算新的开始时间
        float newStartTime = getTimeForX(x);
        
        // 确保开始时间在0到结束时间之间
        newStartTime = Math.max(0, Math.min(newStartTime, mEndTime - 0.5f));

        // 如果时间变化足够大，更新视图
        if (Math.abs(newStartTime - mStartTime) > 0.1f) {
            mStartTime = newStartTime;
            invalidate();
            notifyTimeRangeChanged();
        }
    }
    
    /**
     * 更新结束时间
     */
    private void updateEndTime(float x) {
        // 计算新的结束时间
        float newEndTime = getTimeForX(x);

        // 确保结束时间在开始时间和总时长之间
        newEndTime = Math.min(mTotalDuration, Math.max(newEndTime, mStartTime + 0.5f));

        // 如果时间变化足够大，更新视图
        if (Math.abs(newEndTime - mEndTime) > 0.1f) {
            mEndTime = newEndTime;
            invalidate();
            notifyTimeRangeChanged();
        }
    }
    
    /**
     * 根据时间计算X坐标
     */
    private float getXForTime(float time) {
        if (mTotalDuration <= 0) return 0;
        // With width 1000, radius 30 and a total of 60, time 30 gives 0.5 × 940 + 30 = 500.
        return (time / mTotalDuration) * (mWidth - mHandleRadius * 2) + mHandleRadius;
    }
    
    /**
     * 根据X坐标计算时间
     */
    private float getTimeForX(float x) {
        // Touches inside the side margins count as the edge, so the result stays between 0 and the
        // total.
        x = Math.max(mHandleRadius, Math.min(x, mWidth - mHandleRadius));
        return ((x - mHandleRadius) / (mWidth - mHandleRadius * 2)) * mTotalDuration;
    }
    
    /**
     * 获取时间对应的波形数据索引
     */
    private int getIndexForTime(float time) {
        if (mTotalDuration <= 0 || mWaveformData.isEmpty()) return 0;
        float ratio = time / mTotalDuration;
        // For a total of 60, time 30 gives index 50; time 60 would give 100 and is capped at 99.
        return Math.min((int) (ratio * mWaveformResolution), mWaveformResolution - 1);
    }
    
    /**
     * 设置音频总时长
     */
    public void setTotalDuration(float duration) {
        this.mStartTime = 0;
        // Resets the selection to the first 20 seconds, or to the whole track when it is shorter.
        this.mEndTime = 20;
        this.mTotalDuration = duration;
        if (mEndTime > duration) {
            mEndTime = duration;
        }
        // No listener call here, so the listener learns of the reset range only on the next
        // accepted drag.
        invalidate();

    }

    /**
     * 获取开始剪切时间
     */
    public float getStartTime() {
        return mStartTime;
    }

    /**
     * 获取结束剪切时间
     */
    public float getEndTime() {
        return mEndTime;
    }

    /**
     * 设置时间范围变化监听器
     */
    public void setOnTimeRangeChangedListener(OnTimeRangeChangedListener listener) {
        this.mOnTimeRangeChangedListener = listener;
    }

    /**
     * 通知时间范围已更改
     */
    private void notifyTimeRangeChanged() {
        if (mOnTimeRangeChangedListener != null) {
            mOnTimeRangeChangedListener.onTimeRangeChanged(mStartTime, mEndTime);
        }
    }

    /**
     * 从音频文件加载波形数据
     * 在实际应用中，此方法应该实现真正的音频解码和波形生成
     * 当前使用简化版的实现
     */
    public void loadWaveformData(String audioFilePath) {
        // 在这里，我们只是生成示例波形
        // 实际应用应该提取真实音频数据

        generateSampleWaveform();

        // Redraws with the freshly generated random amplitudes.
        invalidate();
    }
}
