/*
 * Base screen that sets mApplication to the cast application object in onCreate and owns one
 * lazily created progress dialog that showProgress and dismissProgress share. Subclasses must call
 * super.onCreate before they read mApplication.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.views.CustomProgressDialog;

/**
 * Base of the app's screens: gives each subclass the application object right after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    public PhoneApplication mApplication;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PhoneApplication) getApplication();
    }

    /** 请求进行中显示的进度框，点击框外不消失。 */
    protected void showProgress() {
        // The dialog is created once and reused by later calls until dismissProgress clears the
        // reference.
        if (progressDialog == null)
            progressDialog = new CustomProgressDialog(this, R.style.progressDialog);
        progressDialog.setCanceledOnTouchOutside(false);
        try {
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the reference makes the next showProgress build a new dialog instead of
            // reusing a dismissed one.
            progressDialog = null;
        }
    }
}
