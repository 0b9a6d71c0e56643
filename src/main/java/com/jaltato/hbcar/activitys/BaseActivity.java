package com.jaltato.hbcar.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltato.hbcar.PhoneApplication;

/**
 * Base of the app's screens: gives each subclass the application object right after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {
    public PhoneApplication mApplication;

    public BaseActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (PhoneApplication) getApplication();
    }
}
