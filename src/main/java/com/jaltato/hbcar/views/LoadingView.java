/*
 * Shows a loading image that spins in 30-degree steps while the view is attached to a window. The
 * image is picked from an integer style attribute in the constructor, or later through
 * setloading_view. Attaching posts a self-reposting runnable that advances rotateDegree and
 * invalidates, and onDraw rotates the canvas by that angle before the image draws. Detaching stops
 * the loop, and the angle is kept for the next attach.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.jaltato.hbcar.R;

public class LoadingView extends AppCompatImageView {
    /**
     * Current angle in degrees, written by the runnable and read by onDraw.
     */
    private int rotateDegree = 0;
    private boolean mNeedRotate = false;
    /**
     * Kept so onDetachedFromWindow can remove the same instance that was posted on attach.
     */
    private Runnable mRotateRunnable;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);

        // Reads the first attribute of the LoadingView styleable by index; -1 when it is absent.
        int type = a.getInt(0, -1);
        a.recycle();

	    // Values 1 to 5 each pick their own mipmap; -1 and any other value show the default
	    // loading image.
	    if (type!=-1) {
	        if (type == 1) {
	            setImageResource(R.mipmap.loading_c);
	        } else if (type == 2) {
	            setImageResource(R.mipmap.loading_u);
	        } else if (type == 3) {
	            setImageResource(R.mipmap.loading_v);
	        } else if (type == 4) {
	            setImageResource(R.mipmap.loading_b);
	        } else if (type == 5) {
	            setImageResource(R.mipmap.loading_w);
	        }else{
	    	    setImageResource(R.mipmap.loading);
	        }
	    }else{
	    	setImageResource(R.mipmap.loading);
		}
    }

    /**
     * Unlike the constructor, a value that is neither -1 nor 1 to 5 changes nothing here, so the
     * current image stays.
     */
    public void setloading_view(int type) {
    	
    	if (type!=-1) {
	        if (type == 1) {
	            setImageResource(R.mipmap.loading_c);
	        } else if (type == 2) {
	            setImageResource(R.mipmap.loading_u);
	        } else if (type == 3) {
	            setImageResource(R.mipmap.loading_v);
	        } else if (type == 4) {
	            setImageResource(R.mipmap.loading_b);
	        } else if (type == 5) {
	            setImageResource(R.mipmap.loading_w);
	        }
	    }else{
	    	setImageResource(R.mipmap.loading);
		}
}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared on detach, where the pending run is removed too, so one loop runs per attach.
        mNeedRotate = true;
        post(mRotateRunnable = new Runnable() {
            @Override
            public void run() {
                // Steps run 30, 60, … 360, then 390 exceeds 360 and resets to 0, so a full cycle
                // takes 13 ticks of about 100 ms.
                rotateDegree = rotateDegree + 30;
                rotateDegree = rotateDegree <= 360 ? rotateDegree : 0;
                invalidate();
                // Checked after the step, so a run already executing at detach still draws once
                // but posts nothing further.
                if (mNeedRotate) {
                    postDelayed(this, 100);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mNeedRotate = false;
        removeCallbacks(mRotateRunnable);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rotates about the view's centre; integer division drops the half pixel on odd sizes.
        canvas.rotate(rotateDegree, getWidth() / 2, getHeight() / 2);

        super.onDraw(canvas);
    }
}
