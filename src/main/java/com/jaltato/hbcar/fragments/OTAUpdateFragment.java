/*
 * Lists the firmware files in an "otaupdate" folder beside the app's external cache directory. The
 * user picks one with a tap, deletes one with a long press, and starts an over-the-air update
 * through the hosting OTAToolsActivity. init() rebuilds the file list and the device label; it
 * runs on view creation and again on resume when the activity's isupdate_file flag is set. The
 * adapter reads mList and cur_ota_file_path directly, so every change to either is followed by
 * notifyDataSetChanged. A BLE listener, registered in onCreateView and removed in onDestroy,
 * reacts to connection changes.
 */
package com.jaltato.hbcar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.OTAToolsActivity;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.utils.FileUtils;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomDialog;

import java.io.File;
import java.util.ArrayList;

public class OTAUpdateFragment extends Fragment {

    private Context mContext;
    private Button up_date_btn;
    private BTListAdapter adapter = null;
    private View mRootView;
    private TextView ble_name;
    private ListView list_devices;
    /**
     * Absolute path of the selected file. It stays null until an item is tapped, and the adapter
     * compares it against each row to mark the selected one.
     */
    private String cur_ota_file_path;

    private OTAToolsActivity mOTAToolsActivity;

    private PhoneApplication mApplication;
    /**
     * Ends with a slash so init can append bare file names to it.
     */
    private String ota_file_dir_path;

    /**
     * Backing data of the adapter, filled by init in the reverse of the order getDirFilePath
     * returns.
     */
    private ArrayList<FileInfo> mList = new ArrayList<>();
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Uses the parent of the external cache directory, so the folder sits next to the cache
        // folder rather than inside it.
        ota_file_dir_path = mContext.getExternalCacheDir().getParent() + "/otaupdate/";
        mApplication = (PhoneApplication) getActivity().getApplication();
        // The casts require the host to be an OTAToolsActivity inside a PhoneApplication; any
        // other host throws ClassCastException here.
        mOTAToolsActivity = (OTAToolsActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and kept across view recreation, but initView and
        // initEvent still run every time to rebind widgets and listeners.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.ota_update_fragment, container, false);
        }
        initView();
        initEvent();
        init();
        // The tag string must match the one passed to unregistBleLissenner in onDestroy.
        BleCTools.getIntence(mContext).registBleLissenner(mBleListener, "OTAUpdateFragment");
        if (TextUtils.isEmpty(mApplication.mUserInfo.userName)) {
            BleCTools.getIntence(mApplication).isBleConnect();
        }
        return mRootView;
    }

    private CustomDialog mCustomDialog = null;

    /**
     * Builds the dialog once and afterwards only updates its text. The listener is replaced on
     * every call so that confirm acts on the latest file and list position.
     */
    private void showMyDialog(File file, int id) {
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialog(getActivity());
            mCustomDialog.setDialogTitle("删除");
            mCustomDialog.setDialogContent("是否删除：" + file.getName());
            mCustomDialog.setDialogconfirmbtn("确定");
            mCustomDialog.setDialogcancel("取消");
        } else {
            mCustomDialog.setDialogContent("是否删除：" + file.getName());
        }
        mCustomDialog.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
            @Override
            public void onTextTitleClick() {

            }

            @Override
            public void onCancelClick() {

            }

            @Override
            public void onConfirmClick() {
                // The entry leaves the list only when the file exists and delete succeeds.
                // Otherwise the list is unchanged and no message appears.
                if (file.exists()) {
                    if (file.delete()) {
                        // Removes by index, so it relies on mList being unchanged between the long
                        // press and the confirm.
                        mList.remove(id);
                        ToastUtils.Companion.showMsg(mContext, "删除成功", Gravity.CENTER);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Any exception thrown while showing is swallowed, and the dialog simply does not appear.
        try {
            if (!mCustomDialog.isShowing()) {
                mCustomDialog.show();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        BleCTools.getIntence(mContext).unregistBleLissenner(mBleListener, "OTAUpdateFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // init clears this flag again, so one rebuild happens per time the activity sets it.
        if (mOTAToolsActivity.isupdate_file) {
            init();
        }
    }

    private BleCTools.BleLissenner mBleListener = new BleCTools.BleLissenner() {
        @Override
        public void onBleState(int state, int err) {

            // The state and err arguments are ignored. The connection is queried directly, and OTA
            // is re-initialised whenever it is up.
            if (BleCTools.getIntence(mApplication).isBleConnect()) {
                mOTAToolsActivity.init_ota();
            }
            // Notification is enabled only when it is currently off and the link is connected, so
            // repeated state events do not request it again.
            if (BleCTools.getIntence(mContext).isOTANotiy()  == false) {
                if (BleCTools.getIntence(mApplication).isBleConnect()) {
                    BleCTools.getIntence(mContext).OtaNotiy(true);
                }
            }
        }

        @Override
        public void onBleCommonMsg(int err) {

        }

        @Override
        public void onBleHealderMsg() {

        }

        @Override
        public void onBleMsg(int serverIndex, String serverUUid) {


        }

        @Override
        public void getdate(byte[] by_readbuf, int state) {

        }
    };

    /**
     * The device label reads "not connected" when there is no current device or its name is empty.
     * The list is then rebuilt from disk, OTA is re-initialised, and the adapter is refreshed if
     * it exists.
     */
    private void init() {
        if (BleCTools.getIntence(mContext).mCureentdevice == null || TextUtils.isEmpty(BleCTools.getIntence(mContext).mCureentdevice.getName())) {
            ble_name.setText("当前设备: 未连接 ");
        } else {
            ble_name.setText("当前设备:  " + BleCTools.getIntence(mContext).mCureentdevice.getName());
        }
        mOTAToolsActivity.isupdate_file = false;
        mList.clear();
        // The returned entries are treated as names relative to the folder. A null result leaves
        // the list empty.
        String[] files_path = FileUtils.getDirFilePath(new File(ota_file_dir_path));
        if (files_path != null) {
            // Walks the array from last to first, so names [a, b, c] appear in the list as c, b,
            // a.
            for (int i = files_path.length - 1; i >= 0; i--) {
                File ufwfile = new File(ota_file_dir_path + files_path[i]);
                mList.add(new OTAUpdateFragment.FileInfo(ufwfile.getName(), ufwfile.getAbsolutePath()));
            }
        }

        mOTAToolsActivity.init_ota();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Pairs the display name with the absolute path; the path is what selection and deletion use.
     */
    private class FileInfo {
        public String file_name;
        public String file_path;

        public FileInfo(String file_name, String file_path) {
            this.file_name = file_name;
            this.file_path = file_path;
        }
    }

    private void initView() {
        list_devices = mRootView.findViewById(R.id.list_devices);
        up_date_btn = mRootView.findViewById(R.id.up_date_btn);
        ble_name = mRootView.findViewById(R.id.ble_name);
        // The adapter is created once and survives view recreation, being reattached to each new
        // ListView.
        if (adapter == null) {
            adapter = new BTListAdapter();
        }
        list_devices.setAdapter(adapter);


        up_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: connection, selection, extension, existence. The first
                // failure shows a toast and stops.
                if (BleCTools.getIntence(mContext).isBleConnect() == false) {
                    ToastUtils.Companion.showMsg(mContext, "蓝牙未连接请先连接蓝牙", Gravity.CENTER);
                    return;
                }
                if (TextUtils.isEmpty(cur_ota_file_path)) {
                    ToastUtils.Companion.showMsg(mContext, "请选择升级文件", Gravity.CENTER);
                    return;
                }
                // Only paths ending in ".ufw" pass, and the test is case-sensitive, so "fw.UFW" is
                // rejected.
                if (!TextUtils.isEmpty(cur_ota_file_path) && !cur_ota_file_path.endsWith(".ufw")) {
                    ToastUtils.Companion.showMsg(mContext, "请选择正确的OTA升级文件", Gravity.CENTER);
                    return;
                }

                int acc_state = BleCTools.getIntence(mApplication).ble_accState;
                File file = new File(cur_ota_file_path);
                if (!file.exists()) {
                    ToastUtils.Companion.showMsg(mContext, "当前文件不存在:" + cur_ota_file_path, Gravity.CENTER);
                    return;
                }
                // If OTA notification is off, this tap only enables it and shows an initialising
                // toast. A second tap is needed to reach starOta.
                if (BleCTools.getIntence(mContext).isOTANotiy() == false) {
                    BleCTools.getIntence(mContext).OtaNotiy(true);
                    ToastUtils.Companion.showMsg(mContext, "初始化中...", Gravity.CENTER);
                } else {
                    mOTAToolsActivity.starOta(file.getAbsolutePath());
                }


            }
        });
    }

    private void initEvent() {


        list_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Selection is kept as a path, not a position, so it survives the reordering
                // caused by init. A deleted file can stay selected until the existence check on
                // the update button catches it.
                cur_ota_file_path = mList.get(position).file_path;
                adapter.notifyDataSetChanged();
            }
        });
        list_devices.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                File file = new File(mList.get(position).file_path);
                showMyDialog(file, position);
                // Returning false leaves the long press unconsumed.
                return false;

            }
        });
    }

    class BTListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows have no stable identifiers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates only when no recycled row is offered; otherwise it reuses the holder stored
            // in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_file_item, parent, false);
                holder.file_name = (TextView) convertView.findViewById(R.id.file_name);
                holder.mImageView = (ImageView) convertView.findViewById(R.id.file_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is set on every bind because a recycled row may still show the previous
            // row's selected state.
            if (cur_ota_file_path != null && cur_ota_file_path.equals(mList.get(position).file_path)) {
                holder.mImageView.setImageResource(R.mipmap.icon_xuanzhong);
            } else {
                holder.mImageView.setImageResource(R.mipmap.icon_weixuanzhong);
            }
            holder.file_name.setText(mList.get(position).file_name);
            return convertView;
        }

        private class ViewHolder {
            TextView file_name;
            ImageView mImageView;

        }
    }
}
