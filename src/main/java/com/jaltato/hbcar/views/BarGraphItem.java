/*
 * Draws a vertical bar that fills a share of its height from the bottom. setRatio stores the share
 * and requests a redraw, and onMeasure caches the size. onDraw then paints a full background
 * rectangle and, on top of it, a gradient strip whose height is that share.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.jaltato.hbcar.R;

public class BarGraphItem extends View {
    private final static String TAG = "BarGraphView";

    private Paint paint;

    private GradientDrawable gradientDrawable;

    private double ratio;                   //显示面积的比率

    private int measuredHeight;             //控件的高度
    private int measuredWidth;              //控件的宽度

    public BarGraphItem(Context context) {
        super(context);
        initPaint();
    }

    public BarGraphItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public BarGraphItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    //给控件设置显示比例并刷新控件以显示数据
    public void setRatio(double ratio) {
        this.ratio = ratio;
        invalidate();
    }

    //初始化控件背景的画笔以及填充部分的渐变
    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.colorBarBack));
        paint.setAntiAlias(true);

        // The gradient runs from colorAccent at the bottom to colorGradientGreen at the top; the
        // radii round only the two top corners by 15 pixels, so the filled part has a rounded top
        // edge and a square base.
        int colors[] = {getResources().getColor(R.color.colorAccent),
                getResources().getColor(R.color.colorGradientGreen)};
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gradientDrawable.setCornerRadii(new float[]{15,15,15,15,0,0,0,0});
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background covers the whole view, so a ratio of 0 shows only the empty track.
        canvas.drawRect(0, 0, measuredWidth, measuredHeight, paint);
        //计算需要显示的部分，避免重复绘图
        if (ratio != 0) {
            // Rounded to the nearest pixel and drawn up from the bottom: with a height of 200 and
            // a ratio of 0.42, 84.5 truncates to 84, the canvas moves down 116 and the strip
            // covers y 116 to 200.
            int showHeight = (int) (measuredHeight * ratio + 0.5);
            canvas.translate(0, measuredHeight - showHeight);

            gradientDrawable.setBounds(0, 0, measuredWidth, showHeight);
            gradientDrawable.draw(canvas);
        }
    }
}
