/*
 * Shows the image file named by the path extra full screen for two seconds, then closes itself.
 * With no path, or when the file yields no bitmap, it closes at once.
 */
package com.jaltato.hbcar.activitys;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.FileUtils;

/**
 * 新的欢迎图下载完成后全屏展示(UpdateService 传入 path), 2 秒后自动关闭; 图片不存在时直接关闭.
 */
public class LogoActivity extends Activity {
    private static final int MSG_FINISH = 1;
    private ImageView image_bg;

    /**
     * Finishes the activity once MSG_FINISH has gone through normal dispatch.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == MSG_FINISH) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so all window setup comes before
        // the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_STATUS_BAR).init();
        setContentView(R.layout.activity_logo);
        image_bg = findViewById(R.id.image_bg);
        String path = getIntent().getStringExtra("path");
        // A null or empty path skips the file read and ends in the null-bitmap branch below.
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : FileUtils.getFileBitMap(path, this);
        if (bitmap == null) {
            finish();
            return;
        }
        image_bg.setImageBitmap(bitmap);
        // The image stays for 2000 ms. If the user leaves earlier, onDestroy removes the pending
        // message.
        mHandler.sendEmptyMessageDelayed(MSG_FINISH, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
