/*
 * A test screen for Android displays. One button logs each display that DisplayManager reports,
 * another creates a virtual display that draws into an ImageReader surface, and a third shows a
 * DifferentDislay presentation on the second display. onCreate must run before any click, because
 * it fetches the DisplayManager and builds the ImageReader that the virtual display renders into.
 * A CaptureThread driven by the shared mIsRunnig flag is stopped and joined in onDestroy.
 */
package com.jaltato.hbcar.activitys;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.views.DifferentDislay;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivityTest extends AppCompatActivity implements View.OnClickListener {
    private ImageView image_cap;
    private DisplayManager mDisplayManager;
    private Display[] displays;
    /**
     * Sized width x height in RGBA_8888 and holds at most one image; its surface is where the
     * virtual display draws.
     */
    private ImageReader mMyImageReader;
    /**
     * The reader and the virtual display both use these values, so changing one here resizes both
     * together.
     */
    private int width = 1080;
    private int height = 2256;
    /**
     * Written on the UI thread and read by CaptureThread on each pass; it is atomic so the thread
     * sees the change when stopCaptureThread clears it.
     */
    public AtomicBoolean mIsRunnig = new AtomicBoolean(false);
    private CaptureThread mCaptureThread;
    /**
     * Created on the first show click and reused by later clicks, so it stays bound to the display
     * picked at that time.
     */
    private DifferentDislay mPresentation;
    private Context mContext;
    private SurfaceView submenuarrow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        mContext = this;
        mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        mMyImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        image_cap = findViewById(R.id.image_cap);
        submenuarrow = findViewById(R.id.submenuarrow);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the capture loop and waits for the thread before the activity is gone; if no thread
        // was ever made, this only clears the flag.
        stopCaptureThread();
    }

    /**
     * Replaces the displays array with a fresh list from DisplayManager and logs name, state,
     * rotation, refresh rate and id for each entry under tag xhd.
     */
    private void getDisplays() {
        displays = mDisplayManager.getDisplays();
        for (Display display : displays) {
            String s = "getDisplays getName = " + display.getName() +
                    "\ngetDisplays getState = " + display.getState() +
                    "\ngetDisplays getRotation = " + display.getRotation() +
                    "\ngetDisplays getRefreshRate = " + display.getRefreshRate() +
                    "\ngetDisplays getDisplayId = " + display.getDisplayId() + "\n";
            Log.i("xhd", s);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_getdispaly:
                getDisplays();
                break;
            case R.id.btn_newdispaly:
                // Each click creates a new virtual display named xhd at width x height and 480
                // dpi, drawing into the reader's surface; the returned VirtualDisplay is not kept.
                mDisplayManager.createVirtualDisplay("xhd", width, height, 480, mMyImageReader.getSurface(), 0);
                break;
            case R.id.btn_showdispaly:
                if(mPresentation == null) {
                    // displays is filled by the get-displays button or here on first use, and index 1
                    // must exist, so nothing is shown unless at least two displays are present.
                    if (displays == null) {
                        getDisplays();
                    }
                    if (displays.length < 2) {
                        break;
                    }
                    mPresentation = new DifferentDislay(mContext, displays[1]);
                }
                mPresentation.show();
                break;
        }
    }

    /**
     * While mIsRunnig is true it keeps posting a UI-thread task that reads mPresentation; the 500
     * ms sleep runs once, after the loop ends.
     */
    class CaptureThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (mIsRunnig.get()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DifferentDislay presentation = mPresentation;
                    }
                });
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same Thread object is reused, and Thread.start throws IllegalThreadStateException if
     * called twice on one instance, so this can run at most once per activity.
     */
    private void startCaptureThread() {
        if (mCaptureThread == null) {
            mCaptureThread = new CaptureThread();
        }
        mIsRunnig.set(true);
        mCaptureThread.start();
    }

    /**
     * The flag is cleared before join, so the loop can see it and exit; join blocks the calling
     * thread until then.
     */
    private void stopCaptureThread() {
        mIsRunnig.set(false);
        try {
            if (mCaptureThread != null) {
                mCaptureThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
