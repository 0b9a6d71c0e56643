/*
 * Shows the stored CarMsg history in a ListView under the current user's name. onAttach fetches
 * the DBManager and the application, and onCreateView inflates the layout and binds a
 * CarMsgAdapter to the list. onResume reloads the messages ordered by "time desc", newest first,
 * so entries added while another screen was shown appear when the fragment returns.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BaseActivity;
import com.jaltato.hbcar.adapter.CarMsgAdapter;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.db.DBManager;

import java.util.List;

public class CarMsgFragment extends Fragment {
    private PhoneApplication mApplication;
    private TextView mCar;
    private CarMsgAdapter mCarMsgAdapter;
    private Context mContext;
    private DBManager mManager;
    private ListView mMsgList;
    private View mRootView = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mManager = DBManager.getIntence(context);
        // The cast assumes the host is a BaseActivity; any other host throws ClassCastException
        // here.
        this.mApplication = (PhoneApplication) ((BaseActivity) context).getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This inflates with the container's context instead of the supplied inflater, so
        // container must be non-null or this line throws.
        this.mRootView = LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_car_msg, container, false);
        initView();
        return this.mRootView;
    }

    private void initView() {
        this.mMsgList = (ListView) this.mRootView.findViewById(R.id.msg_list);
        this.mCar = (TextView) this.mRootView.findViewById(R.id.car_msg_tv);
        this.mCarMsgAdapter = new CarMsgAdapter();
        this.mMsgList.setAdapter(this.mCarMsgAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here instead of in onCreateView refreshes the list each time the page becomes
        // visible again.
        List<CarMsg> queryAllMsg = this.mManager.queryAllMsg("time desc", true);
        this.mCarMsgAdapter.setData(queryAllMsg);
        this.mCar.setText(this.mApplication.mUserInfo.userName);
    }
}
