package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue, the distance from the centre the saturation. Touching or
 * dragging reports the ARGB colour under the finger.
 */
public class ColorPickView extends View {
    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mPointX;
    private float mPointY;
    private OnColorChangedListener mListener;

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeWidth(4);
        mPointPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Leaves a 10 px margin inside the smaller side of the view.
        mRadius = Math.min(w, h) / 2f - 10;
        // A view of 20 px or less gets no shader. RadialGradient rejects a radius that is not
        // positive.
        if (mRadius <= 0) {
            return;
        }
        // Red at both ends closes the ring, so 0° and 360° draw the same colour. The stops sit 60°
        // apart, as HSV hues do.
        int[] hues = new int[]{Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};
        // SweepGradient starts at 3 o'clock and runs clockwise on screen, the same way atan2(dy,
        // dx) runs with y pointing down.
        Shader sweep = new SweepGradient(w / 2f, h / 2f, hues, null);
        // Opaque white at the centre fading to transparent at the rim makes saturation grow with
        // distance. This matches dist / mRadius below.
        Shader radial = new RadialGradient(w / 2f, h / 2f, mRadius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
        mWheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        // The marker starts at the centre, i.e. white.
        mPointX = w / 2f;
        mPointY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius, mWheelPaint);
        canvas.drawCircle(mPointX, mPointY, 12, mPointPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float dist = (float) Math.hypot(dx, dy);
                // Points outside the wheel are pulled back onto the rim along the same direction,
                // so saturation never exceeds 1.
                if (dist > mRadius) {
                    dx = dx * mRadius / dist;
                    dy = dy * mRadius / dist;
                    dist = mRadius;
                }
                mPointX = getWidth() / 2f + dx;
                mPointY = getHeight() / 2f + dy;
                float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
                if (hue < 0) {
                    // atan2 returns -180..180. This maps it to the 0..360 hue range.
                    hue += 360;
                }
                // Value is fixed at 1, so dark colours are never reported.
                int color = Color.HSVToColor(new float[]{hue, dist / mRadius, 1f});
                invalidate();
                if (mListener != null) {
                    mListener.onColorChange(color);
                }
                // Returning true for DOWN is what makes MOVE and UP arrive.
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    public interface OnColorChangedListener {
        void onColorChange(int color);
    }
}
