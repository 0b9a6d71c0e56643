/*
 * Builds a popup that lists the cars bound to the logged-in user and lets them switch the active
 * car or start binding a new one. The constructor inflates the layout, then initView loads device
 * rows from DBManager into mListCarInfoDate and appends one trailing add entry, and only after
 * that does initEvent attach the row click handler. CarListAdapter draws from that same list.
 * Picking a car rewrites fields of the shared mApp.mUserInfo, the preferences and the database,
 * closes any BLE link and reports back through PopWindowClikeLisenner before dismissing.
 */
package com.jaltato.hbcar.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.huodicar.bean.CarInfoMsg;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The window is its own OnDismissListener, but onDismiss does nothing, so closing the popup
 * changes no state.
 */
public class CarInfoWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    private final View mPopView;
    private Context mContext = null;
    private ListView listView_devices;
    /**
     * Receives 1 after a car switch, 0 before opening the binding screen, and the BLE tool's
     * beterry_number from the menu callback.
     */
    private PopWindowClikeLisenner lisenner;
    /**
     * Returns false, so the menu is not told the click was consumed; its only effect is forwarding
     * the battery value to the listener when one is set.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            item.getItemId();
            if (lisenner != null) {
                lisenner.onWindowClike(mApp.getBleCTools().beterry_number);
            }
            return false;
        }
    };
    /**
     * Holds the rows to display, with msg_type 1 for stored devices and a single msg_type 0 add
     * row that initView always puts last.
     */
    private ArrayList<CarInfoMsg> mListCarInfoDate = new ArrayList<CarInfoMsg>();
    private CarListAdapter mCarListAdapter = new CarListAdapter();

    /**
     * Keeps the id of the last device added to the list so that back-to-back duplicate rows are
     * skipped; it is never reset.
     */
    private String ADDtempSn = null;
    private PhoneApplication mApp;

    public CarInfoWindow(Context context, int width, int height) {
        super(width, height);
        mContext = context;
        mApp = (PhoneApplication) mContext.getApplicationContext();

        // The layout is inflated with a null parent, so layout params from its root element are
        // not applied; the width and height passed to the constructor size the window.
        mPopView = LayoutInflater.from(context).inflate(R.layout.car_popwindow_layout, null);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_popwindow_bg));
        setOutsideTouchable(false);
        setContentView(mPopView);
        setFocusable(true);
        // initView must run before initEvent, because initEvent uses listView_devices, which
        // initView looks up.
        initView();
        initEvent();

    }

    private void initEvent() {
        listView_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListCarInfoDate.get(position).msg_type == 0) {
                    // to add devices
                    showCostomDialog();
                } else if (mListCarInfoDate.get(position).msg_type == 1) {
                    // Tapping the car that is already active returns without touching the
                    // preferences, the database or the BLE link.
                    if (mListCarInfoDate.get(position).device_id.
                            equals(mApp.mUserInfo.btSn)) {
                        return;
                    }
                    // Runs before btSn is reassigned, so this UpdateUser call writes "0" against
                    // the outgoing device; the second call further down writes "1" against the
                    // incoming one.
                    mApp.getSpHelper().setParameter("sp_location_carbt_bind", 0);
                    // 将上次的设备更新历史
                    DBManager.getIntence(mContext).UpdateUser(mApp.mUserInfo.userName,
                            String.valueOf(mApp.mUserInfo.loginId), null, null, null, null, false, 0,
                            mApp.mUserInfo.btSn, 10000, null, null, null,
                            null, null, "0", -1);
                    // 替换切换设备
                    mApp.mUserInfo.btSn = mListCarInfoDate.get(position).device_id;
                    mApp.mUserInfo.imei = mListCarInfoDate.get(position).device_id;
                    mApp.mUserInfo.device_imei = mListCarInfoDate.get(position).device_imei;
                    mApp.mUserInfo.device_iccid = mListCarInfoDate.get(position).device_iccid;
                    mApp.mUserInfo.device_nike = mListCarInfoDate.get(position).device_nike;
                    mApp.mUserInfo.device_type = mListCarInfoDate.get(position).device_car_type;
                    mApp.mUserInfo.device_version = mListCarInfoDate.get(position).device_version;
                    // This check must come before mac is overwritten: a target with no MAC keeps
                    // the previous MAC in device_mac_temp, while a target that has one clears it.
                    if (TextUtils.isEmpty(mListCarInfoDate.get(position).device_mac)) {
                        mApp.mUserInfo.device_mac_temp = mApp.mUserInfo.mac;
                    } else {
                        mApp.mUserInfo.device_mac_temp = null;
                    }
                    mApp.mUserInfo.mac = mListCarInfoDate.get(position).device_mac;

                    // A version is stored only if it has more than five characters. For example,
                    // "V1.2" (4 chars) stores "default", while "V1.2.3" (6 chars) is stored as is.
                    if (!TextUtils.isEmpty(mApp.mUserInfo.device_version) &&
                            mApp.mUserInfo.device_version.length() > 5) {
                        mApp.getSpHelper().setParameter("sp_t_version", mApp.mUserInfo.device_version);
                    } else {
                        mApp.getSpHelper().setParameter("sp_t_version", "default");
                    }

                    DBManager.getIntence(mContext).UpdateUser(mApp.mUserInfo.userName,
                            String.valueOf(mApp.mUserInfo.loginId), null, null, null, null, false, 0,
                            mApp.mUserInfo.btSn, 10000, null, null, null,
                            null, null, "1", -1);
                    // A live connection is closed with BT_adrees already pointing at the new car's
                    // MAC, which may be null. With no connection, nothing is changed on the BLE
                    // tool.
                    if (mApp.getBleCTools().isBleConnect()) {
                        mApp.getBleCTools().BT_adrees = mApp.mUserInfo.mac;
                        mApp.getBleCTools().close(false);
                    }
                    // Clears the cached GPS data so that the old car's position is not shown for
                    // the new one.
                    mApp.mUserInfo.mGPSData = null;
                    if (lisenner != null) {
                        lisenner.onWindowClike(1);
                    }
                    dismiss();

                }
            }
        });
    }

    private CustomDialog mDialogCustomBind;

    /**
     * The dialog and its listener are created once and reused; only the title and button texts are
     * set again on each call.
     */
    private void showCostomDialog() {
        if (mDialogCustomBind == null) {
            mDialogCustomBind = new CustomDialog(mContext);
            mDialogCustomBind.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {

                @Override
                public void onCancelClick() {
                }

                @Override
                public void onTextTitleClick() {
                }

                @Override
                public void onConfirmClick() {
                    mApp.getSpHelper().setParameter("sp_location_carbt_bind", 0);
                    // The current MAC is copied into device_mac_temp before mac is nulled, so the
                    // previous device's address survives the reset.
                    mApp.mUserInfo.device_mac_temp = mApp.mUserInfo.mac;

                    mApp.Is_User_bind = true;
                    mApp.mUserInfo.isBind = false;
                    mApp.mUserInfo.mac = null;
                    mApp.mUserInfo.device_imei = null;
                    mApp.mUserInfo.device_iccid = null;
                    mApp.mUserInfo.device_nike = "我的爱车";
                    mApp.mUserInfo.mGPSData = null;
                    // With a connection open, it is closed with no address, and this thread then
                    // sleeps for 300 ms before the listener is told and the binding activity
                    // starts.
                    if (mApp.getBleCTools().isBleConnect()) {
                        mApp.getBleCTools().BT_adrees = null;
                        mApp.getBleCTools().close(false);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (lisenner != null) {
                        lisenner.onWindowClike(0);
                    }
                    dismiss();
                    mContext.startActivity(new Intent(mContext, BindingDeviceActivity.class));
                }
            });
        }

        mDialogCustomBind.setDialogTitle("新加车辆");
        mDialogCustomBind.setDialogContent("是否新加绑定车辆");
        mDialogCustomBind.setDialogconfirmbtn("确定");
        mDialogCustomBind.setDialogcancel("取消");
        // Showing is skipped while the dialog is already visible, and any exception thrown by
        // show() is swallowed.
        try {
            if (!mDialogCustomBind.isShowing()) {
                mDialogCustomBind.show();
            }
        } catch (Exception e) {
        }
    }

    public void SetOnClikLisennr(PopWindowClikeLisenner lisenner) {
        this.lisenner = lisenner;
    }

    /**
     * The query returns every user_message row whose user_name matches. Each row with a non-empty
     * bind_device_number becomes a CarInfoMsg.
     */
    private void initView() {
        listView_devices = (ListView) mPopView.findViewById(R.id.car_info_list);
        // load DATA from DB
        ArrayList<HashMap<String, String>> list = DBManager.getIntence(mContext).QueryDBValue(
                "user_message", "user_name", mApp.mUserInfo.userName, "bind_device_number", null);
        mListCarInfoDate.clear();
        mApp.mUserInfo.device_mac_temp_list.clear();
        for (int i = 0; i < list.size(); i++) {
            String devices = list.get(i).get("bind_device_number");
            if (!TextUtils.isEmpty(devices)) {
                CarInfoMsg meg = new CarInfoMsg();
                meg.device_id = devices;
                String car_type = list.get(i).get("device_type");
                if (!TextUtils.isEmpty(car_type)) {
                    // device_type is parsed only when it is non-empty. Text that is not numeric
                    // makes Integer.valueOf throw, which ends the constructor.
                    meg.device_car_type = Integer.valueOf(car_type);
                }
                meg.device_iccid = list.get(i).get("device_iccid");
                meg.device_imei = list.get(i).get("device_imei");
                meg.device_mac = list.get(i).get("bt_mac");
                meg.device_nike = list.get(i).get("device_nike");
                meg.device_version = list.get(i).get("device_version");
                // Every non-empty MAC is collected here, including MACs from rows that are then
                // skipped as duplicates.
                if (!TextUtils.isEmpty(meg.device_mac)) {
                    mApp.mUserInfo.device_mac_temp_list.add(meg.device_mac);
                }

                // to filter the sams sItem
                if (ADDtempSn != null && ADDtempSn.equalsIgnoreCase(meg.device_id)) {
                } else {
                    mListCarInfoDate.add(meg);
                    ADDtempSn = meg.device_id;
                }
            }
        }

        // Added after the loop, so the add row is the last entry even when the query finds no
        // devices.
        CarInfoMsg meg = new CarInfoMsg();
        meg.device_msg = "新加";
        meg.msg_type = 0;
        mListCarInfoDate.add(meg);

        if (mCarListAdapter == null) {
            mCarListAdapter = new CarListAdapter();
        }
        listView_devices.setAdapter(mCarListAdapter);
    }

    @Override
    public void onDismiss() {

    }

    public interface PopWindowClikeLisenner {
        void onWindowClike(int Type);
    }

    class CarListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListCarInfoDate.size();
        }

        @Override
        public Object getItem(int position) {
            return mListCarInfoDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so the ids follow list order rather than device
            // identity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // 重用convertView，提高ListView的性能
            if (convertView == null) {
                holder = new ViewHolder();
                // 获取list_item布局文件的视图
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_carinfo_item,
                        parent, false);
                // 获取控件对象
                holder.car_name = (TextView) convertView.findViewById(R.id.carinfo_name);
                holder.car_adress = (TextView) convertView.findViewById(R.id.carinfo_adress);
                holder.car_imge = (ImageView) convertView.findViewById(R.id.carinfo_imag);
                holder.car_imge_seltc = (ImageView) convertView.findViewById(R.id.carinfo_imag_selct);
                // 将holder保存到当前view
                convertView.setTag(holder);
            } else {
                // 如果view不为空，则直接获取holder
                holder = (ViewHolder) convertView.getTag();
            }
            // 从列表中得到相应位置的信息
            String car_name = mListCarInfoDate.get(position).device_id;
            String car_adress = mListCarInfoDate.get(position).device_msg;
            String device_nike = mListCarInfoDate.get(position).device_nike;
            if (mListCarInfoDate.get(position).msg_type == 1) {
                // An empty nickname falls back to a default label, and the device id is shown in
                // the second text view.
                if (!TextUtils.isEmpty(device_nike)) {
                    holder.car_name.setText(device_nike);
                } else {
                    holder.car_name.setText("我的爱车");
                }
                if (!TextUtils.isEmpty(car_name)) {
                    holder.car_adress.setText(car_name);
                }
                holder.car_name.setVisibility(View.VISIBLE);
                holder.car_adress.setVisibility(View.VISIBLE);
                holder.car_imge.setVisibility(View.GONE);
                // The selection mark is shown only on the row whose device_id equals the active
                // btSn.
                if (mListCarInfoDate.get(position).device_id.
                        equals(mApp.mUserInfo.btSn)) {
                    holder.car_imge_seltc.setVisibility(View.VISIBLE);
                } else {
                    holder.car_imge_seltc.setVisibility(View.GONE);
                }
            } else if (mListCarInfoDate.get(position).msg_type == 0) {
                holder.car_name.setVisibility(View.INVISIBLE);
                holder.car_adress.setVisibility(View.INVISIBLE);
                holder.car_imge.setVisibility(View.VISIBLE);
                holder.car_imge_seltc.setVisibility(View.GONE);
                TextUtils.isEmpty(car_adress);
            }
            return convertView;
        }

        /**
         * Caches the four child views of a row so that findViewById runs only when a new row view
         * is inflated.
         */
        private class ViewHolder {
            TextView car_name, car_adress;
            ImageView car_imge, car_imge_seltc;
        }
    }

}
