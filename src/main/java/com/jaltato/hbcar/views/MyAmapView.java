/*
 * Extends the AMap navigation view so each frame is also rendered into an offscreen bitmap that
 * callers can copy. onMeasure records the measured size, onDraw creates the bitmap once at that
 * size and draws into it before drawing to the screen, and getDrawBitMap returns a copy of the
 * latest capture.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;

/**
 * 自定义的导航view，主要用于把绘制内容保存为图片。
 */
public class MyAmapView extends AMapNaviView {
	private static final String TAG = "MyAmapView";

	private int measureWidth;
	private int measureHeight;

	/**
	 * Starting size, replaced by the measured spec size in onMeasure.
	 */
	private int mWidth = 1080;
	private int mHeight = 2265;
	/**
	 * Created at the first draw and never resized, so later size changes keep the first
	 * dimensions.
	 */
	private Bitmap canvasBmp;

	/**
	 * Reused for every offscreen draw and pointed at canvasBmp each frame.
	 */
	private Canvas mCanvas = new Canvas();

	public MyAmapView(Context context) {
		super(context);
	}

	public MyAmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyAmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyAmapView(Context context, AMapNaviViewOptions alphaNaviViewOptions) {
		super(context, alphaNaviViewOptions);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvasBmp == null) {
			canvasBmp = Bitmap.createBitmap(mWidth, mHeight,
					Bitmap.Config.ARGB_8888);
		}
		// Also draws this frame into canvasBmp so getDrawBitMap can return it.
		mCanvas.setBitmap(canvasBmp);
		super.onDraw(mCanvas);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes the spec sizes as given, without checking the mode.
		measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		measureHeight = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpec.getMode(widthMeasureSpec);
		MeasureSpec.getMode(heightMeasureSpec);
		mWidth = measureWidth;
		mHeight = measureHeight;
	}

	public Bitmap getDrawBitMap() {

		if (canvasBmp == null) {
			return null;
		}

		// Returns a mutable RGB_565 copy, which drops alpha and uses half the bytes per pixel, so
		// later frames do not alter it; null before the first draw.
		return canvasBmp.copy(Bitmap.Config.RGB_565, true);
	}

}
