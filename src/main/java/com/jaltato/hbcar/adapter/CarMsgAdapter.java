/*
 * Feeds a ListView of message-log entries. setData swaps in the caller's list and redraws, and
 * getView fills the time, the text and the optional hint of each reused row from a CarMsg.
 */
package com.jaltato.hbcar.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.CarMsg;
import com.jaltato.hbcar.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Message log rows (time, message, optional fence hint) for a ListView.
 */
public class CarMsgAdapter extends BaseAdapter {
    private List<CarMsg> mData = new ArrayList<>();

    /**
     * Keeps the caller's list object itself rather than a copy, so later changes the caller makes
     * show on the next redraw.
     */
    public void setData(List<CarMsg> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_msg, parent, false);
        }
        CarMsg msg = mData.get(position);
        ((TextView) convertView.findViewById(R.id.car_msg_time)).setText(TimeUtil.timeStamp3Date(msg.getTime()));
        ((TextView) convertView.findViewById(R.id.car_msg_content)).setText(msg.getMsg());
        TextView hini = convertView.findViewById(R.id.car_msg_hini);
        // The hint line is hidden with GONE when getHini is null or empty, so rows without a hint
        // take no space. It is set on every bind because recycled rows keep their old state.
        hini.setVisibility(TextUtils.isEmpty(msg.getHini()) ? View.GONE : View.VISIBLE);
        hini.setText(msg.getHini());
        return convertView;
    }
}
