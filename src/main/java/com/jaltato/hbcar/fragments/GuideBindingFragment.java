/*
 * Shows a binding guide screen whose one active control is a button that starts
 * BindingDeviceActivity.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;

/**
 * 绑定引导
 */
public class GuideBindingFragment extends Fragment {
    private Context mContext;
    private PhoneApplication mApplication;
    private View mRootView;
    private ImageView image_view_logo,ic_bind_bg;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host must be a BaseActivity, or this cast throws.
        mApplication = (PhoneApplication) ((BaseActivity) context).getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mRootView and reused by later onCreateView calls, so
        // inflation happens once per fragment instance. initView still runs each time and
        // reattaches the click listener to the same button.
        if(null == mRootView){
            mRootView = inflater.inflate(R.layout.fragment_guide_binding, container, false);
        }
        ImmersionBar.with(this).init();
        initView();
        return mRootView;
    }

    private void initView() {
        Button bind_btn = mRootView.findViewById(R.id.bind_btn);
        bind_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is set in onAttach, and the button only exists after onCreateView, so a
                // click always finds it set.
                Intent intent_activity = new Intent(mContext, BindingDeviceActivity.class);
                startActivity(intent_activity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.mApplication.mUserInfo.isLogin) {

        } else {

        }
    }
}
