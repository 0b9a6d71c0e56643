/*
 * Shows a full-screen logo, then after two seconds opens the main screen for a logged-in user or
 * the guide/login screen otherwise, and finishes itself. onCreate hides the title and status bar,
 * sets the logo through setLogo, and posts a delayed message whose handler does the routing.
 * startAnimation and the listener from initEvent share one AnimationSet and route the same way
 * when the animation ends.
 */
package com.jaltato.hbcar.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.utils.FileUtils;

public class SplashActivity extends Activity {

    private ImageView imageView;
    private AnimationSet mAnimationSet;
    private PhoneApplication mApplication;
    private FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PhoneApplication) getApplication();
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
       getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this)
                .hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        setContentView(R.layout.activity_splash);
        initView();
        // The message's what value is never checked; any message on this handler triggers the
        // routing after the 2000 ms delay.
        mHandder.sendEmptyMessageDelayed(0,2000);

    }

    /**
     * The handler is built on the main looper, so startActivity and finish run on the UI thread.
     * The routing is put in dispatchMessage rather than handleMessage, so it runs after the
     * default dispatch of every message.
     */
    private Handler mHandder = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (mApplication.userIsLogin()) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                // The handler path adds FLAG_ACTIVITY_NEW_TASK, while the animation-end path
                // starts the same screens without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent(SplashActivity.this, GuideLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            SplashActivity.this.finish();
        }
    };


    /**
     * Creates the set lazily, the same way startAnimation does, so whichever method runs first
     * creates it and the other reuses it; routing happens only in onAnimationEnd.
     */
    private void initEvent() {
        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(false);
        }
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                if (mApplication.userIsLogin()) {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(SplashActivity.this, GuideLoginActivity.class));
                }
                SplashActivity.this.finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    private void initView() {
        mLayout = (FrameLayout) findViewById(R.id.root_view);
        imageView = findViewById(R.id.image_view);
        setLogo(imageView,this);
    }

    public void setLogo(ImageView iv, Context context) {
        Bitmap splashBitmap;
        // The file is looked up in Logo_dir under the parent of the app's external cache
        // directory, with the name FileUtils.welcome_bg_name.
        splashBitmap = FileUtils.getFileBitMap(this.getExternalCacheDir().getParent() + "/" + FTPContants.Logo_dir + "/" +  FileUtils.welcome_bg_name, context);
        // If no bitmap comes back from that file, the bundled welcome_bg image is shown instead.
        if (splashBitmap != null)
            iv.setImageBitmap(splashBitmap);
        else {
            iv.setImageResource(R.mipmap.welcome_bg);
        }
    }

    /**
     * Rotates one full turn about the center, scales from 0 to 1 and fades in, all at once over
     * 1000 ms on the root layout. fillAfter keeps the final state, and AnimationSet(false) lets
     * each child keep its own interpolator.
     */
    private void startAnimation() {
        if (mAnimationSet == null) {
            mAnimationSet = new AnimationSet(false);
        }
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000);
        mRotateAnimation.setFillAfter(true);

        ScaleAnimation mScaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(1000);
        mScaleAnimation.setFillAfter(true);

        AlphaAnimation mAlphaAnimation = new AlphaAnimation(0, 1);
        mAlphaAnimation.setDuration(1000);
        mAlphaAnimation.setFillAfter(true);

        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mAlphaAnimation);

        mLayout.startAnimation(mAnimationSet);

    }
}
