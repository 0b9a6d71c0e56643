/*
 * Shows a dialog that lists the runtime permissions the app needs and then requests them one at a
 * time from the host Activity. setDefPermiss or addPermiss fill one shared list of PrimissInfo
 * entries, which the inner adapter renders, and a main-looper Handler redraws the list 50 ms after
 * a state change. Pressing confirm starts the chain at the first entry. The chain moves on only
 * when setPermissState is called with each result, so the Activity's permission callback must call
 * it. When the index passes the end, the dialog either dismisses or switches to a "go to settings
 * / enter app" layout if location or Bluetooth is still missing.
 */
package com.jaltato.hbcar.views;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;
import com.jaltato.hbcar.utils.ToastUtils;

import java.util.ArrayList;

public class CustomPromissDialog extends Dialog {

    /**
     * Each request code is passed to requestPermissions and also used as the primiss_id lookup
     * key; IsNeedShow(0) checks only the location (32) and Bluetooth scan (35) ids.
     */
    public final static int CustomPromissDialog_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_ID = 32;
    public final static int CustomPromissDialog_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ID = 33;
    public final static int CustomPromissDialog_PERMISSIONS_REQUEST_READ_PHONE_STATE_ID = 34;
    public final static int CustomPromissDialog_PERMISSIONS_REQUEST_BLUETOOTH_SCAN_ID = 35;

    private OnDialogActionClickListener mClickListener = null;
    private TextView mTitle;
    private TextView mContent;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    /**
     * Read only at the end of the request chain, when no location or Bluetooth entry blocks: with
     * value 1 an entry left at -2 turns on the settings buttons, and otherwise the dialog
     * dismisses.
     */
    private int primiss_mode=1;//0未主动请求，只有授权失败才会主动弹出，1允许主动触发弹出提示框
    private String title;
    private String conten;
    private String confirm;
    private String cancel;
    /**
     * Sizes in dp; they are used only when both are nonzero, otherwise onCreate sets just the
     * width to 80% of the window.
     */
    private float mHeight_dialog=0;
    private float mWidth_dialog=0;
    private PhoneApplication mApp;
    private Activity mActivity;
    private ListView primissListView;
    private PrimissListAdapter mPrimissListAdapter;
    /**
     * Order matters: entries are requested in list order, and mPrimissRequeste_ID indexes into
     * this list.
     */
    private ArrayList<PrimissInfo> mListPrimissDate = new ArrayList<PrimissInfo>();
    /**
     * dispatchMessage is overridden, so any message, whatever its what value, only redraws the
     * list; callers remove pending message 0 before posting a delayed one, so a burst of updates
     * collapses into one redraw 50 ms later.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void dispatchMessage(Message msg) {
            mPrimissListAdapter.notifyDataSetChanged();
        }
    };
    /**
     * Index of the entry whose request is in progress; it can run past the end, which is how
     * RequestPermissAll detects that the chain is finished.
     */
    private int mPrimissRequeste_ID = 0;//请求权限的id，避免一次性全部弹出，挨个弹出来
    /**
     * The context must be an Activity whose application object is a PhoneApplication, or the cast
     * fails; views are built here so the setters can update them before the dialog is first shown.
     */
    public CustomPromissDialog(Activity context) {
        super(context, R.style.MyDialog);
        mApp=(PhoneApplication)context.getApplicationContext();
        mActivity=context;
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached in onCreate, which runs on the first show, not at construction.
        initEvent();
        this.setCanceledOnTouchOutside(false);

        // Example: setmWidth_h(300, 200) gives dip2px of 300 and 200 for the window; with no size
        // set and a 1080 px wide window, the width becomes 864 px and the height is left as it is.
        if(mHeight_dialog!=0&&mWidth_dialog!=0){
            setAttributes();
        }else{
            Window dialogWindow =this.getWindow();
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.width= (int)(DisplayUtil.getWindowsWidth((Activity) mActivity)*0.8);
            dialogWindow.setAttributes(layoutParams);
        }
    }

    /**
     * Takes effect only if called before the first show, because onCreate reads these values once.
     */
    public void setmWidth_h(float mWidth,float mHeight){
        mHeight_dialog=mHeight;
        mWidth_dialog=mWidth;
    }

    public void setAttributes(){
        Window dialogWindow =this.getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width=DisplayUtil.dip2px(this.getContext(),mWidth_dialog);
        layoutParams.height=DisplayUtil.dip2px(this.getContext(),mHeight_dialog);
        dialogWindow.setAttributes(layoutParams);
    }

    private void initView() {
        this.setContentView(R.layout.primiss_dialog);
        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        // The cancel button starts hidden; RequestPermissAll shows it as the settings button once
        // the chain ends with something still missing, and the confirm click handler checks this
        // visibility to decide what to do.
        mCancelBtn.setVisibility(View.GONE);
        mTitle=(TextView)findViewById(R.id.primiss_dialog_title);
        if(title!=null) {
            mTitle.setText(title);
        }
        mContent=(TextView)findViewById(R.id.primiss_dialog_content);
        if(conten!=null) {
            mContent.setText(conten);
        }
        if(confirm!=null){
            mConfirmBtn.setText(confirm);
        }
        if(cancel!=null){
            mCancelBtn.setText(cancel);
        }
        primissListView=(ListView)findViewById(R.id.primissListView);
        if(mPrimissListAdapter==null){
            mPrimissListAdapter = new PrimissListAdapter();
        }
        primissListView.setAdapter(mPrimissListAdapter);
    }


    /**
     * Appends with no duplicate check and without redrawing the list. id should equal the request
     * code the Activity later passes to setPermissState, since that is how results are matched.
     */
    public void addPermiss(String title,String content,String primiss_android,int id,int state){
        PrimissInfo mPrimissInfo= new PrimissInfo();
        mPrimissInfo.primiss_titile=title;
        mPrimissInfo.primiss_msg=content;
        mPrimissInfo.primiss_id=id;
        mPrimissInfo.primiss_android=primiss_android;
        mPrimissInfo.is_supputed=state;//-1 未请求 -2已请求未通过  0 默认   1已请求并通过
        mListPrimissDate.add(mPrimissInfo);
    }

    /**
     * Any state other than 1 is stored as -2. The request index advances even if no entry has this
     * id. Example: entries [32, 34, 35] at index 0; setPermissState(32, 0) marks location -2,
     * moves the index to 1 and requests READ_PHONE_STATE.
     */
    public void setPermissState(int id,int state){
        for(int i=0;i<mListPrimissDate.size();i++){
            if(mListPrimissDate.get(i).primiss_id==id){
                if(1!=state){
                    mListPrimissDate.get(i).is_supputed=-2;
                }else{
                    mListPrimissDate.get(i).is_supputed=1;
                }
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessageDelayed(0, 50);
                break;
            }
        }
        RequestPermissAll(0);//请求下一条

    }

    /**
     * An id that is not in the list reports 1, so a permission that was never added counts as
     * granted; below API 31 no Bluetooth entry exists, so only location decides IsNeedShow(0).
     */
    public int getPermissState(int id){
        int state=1;
        for(int i=0;i<mListPrimissDate.size();i++){
            if(mListPrimissDate.get(i).primiss_id==id){
                state=mListPrimissDate.get(i).is_supputed;
                break;
            }
        }
        return state;
    }

    /**
     * True as soon as any entry has exactly the given state; an empty list gives false.
     */
    public boolean getPermissStateAll(int state){
        boolean isProhibit=false;
        for(int i=0;i<mListPrimissDate.size();i++){
            if(mListPrimissDate.get(i).is_supputed==state){
                isProhibit=true;
                break;
            }
        }
        return isProhibit;
    }

    /**
     *
     * @param mode , 0 默认模式，判断定位和蓝牙权限是否有一项没有通过  1 权限列表非空即需要显示
     * @return 是否需要显示
     */
    public boolean IsNeedShow(int mode) {

        // Example for mode 0: location at -2 and Bluetooth at 1 gives true; location 1 with no
        // Bluetooth entry gives false. Entries at 0 (not yet requested) also count as not granted.
        if(mode==0) {

            if (mListPrimissDate.size() <= 0) {
                return false;
            }

            if( (getPermissState(CustomPromissDialog_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_ID) ==1)//定位权限
                    &&(getPermissState(CustomPromissDialog_PERMISSIONS_REQUEST_BLUETOOTH_SCAN_ID) ==1)//蓝牙权限
                    ){
                return false;//定位和蓝牙权限正常
            }

        }else if(mode==1){
            if (mListPrimissDate.size() <= 0) {
                return false;
            }

        }else{
            return false;
        }
        return true;
    }

    /**
     * Calls super.show directly and does nothing when the list is empty, so an empty dialog is
     * never displayed.
     */
    public void showDialog(){
        if(!isShowing()&&mListPrimissDate.size()>0) {
            super.show();
        }
    }

    /**
     * Only upgrades entries to 1 and never marks them denied; mode 3 then re-runs the end-of-chain
     * check without requesting anything, and that check has an effect only if the index is already
     * past the end.
     */
    public void updateState(){ //刷新已授权的权限状态
        for(int i=0;i<mListPrimissDate.size();i++){
            if (ActivityCompat.checkSelfPermission(mActivity,mListPrimissDate.get(i).primiss_android) == PackageManager.PERMISSION_GRANTED) {
                mListPrimissDate.get(i).is_supputed=1;
            }
        }
        RequestPermissAll(3);

    }

    /**
     * Does not reset the request index or redraw the list; confirm resets the index through
     * RequestPermissAll(1).
     */
    public void cleandatelist(){
        mListPrimissDate.clear();
    }

    /**
     * Appends, so calling it twice duplicates entries. A permission that is not granted is added
     * with state 0. A granted one is added, as -2, only when the rationale check returns true. The
     * order location, phone state, Bluetooth becomes the request order.
     */
    public void setDefPermiss() {

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)){//拒绝了之后
                CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("位置权限","用于导航和蓝牙连接--位置信息--始终允许",Manifest.permission.ACCESS_FINE_LOCATION,CustomPromissDialog_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_ID,-2);
                mListPrimissDate.add(mPrimissInfo);
            }
        }else {
            CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("位置权限","用于导航和蓝牙连接--位置信息--始终允许",Manifest.permission.ACCESS_FINE_LOCATION,CustomPromissDialog_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION_ID,0);
            mListPrimissDate.add(mPrimissInfo);
        }

        if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("获取设备信息","用于账号登录注册--" + "电话--允许",Manifest.permission.READ_PHONE_STATE,CustomPromissDialog_PERMISSIONS_REQUEST_READ_PHONE_STATE_ID,0);
            mListPrimissDate.add(mPrimissInfo);
        }else{
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_PHONE_STATE)){//拒绝了之后
                CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("获取设备信息","用于账号登录注册--" + "电话--允许",Manifest.permission.READ_PHONE_STATE,CustomPromissDialog_PERMISSIONS_REQUEST_READ_PHONE_STATE_ID,-2);
                mListPrimissDate.add(mPrimissInfo);
            }
        }

        // The Bluetooth scan, connect and advertise runtime permissions exist from API 31 on, so
        // older devices get no Bluetooth entry.
        if (Build.VERSION.SDK_INT >= 31) {
            if (ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.BLUETOOTH_SCAN)){//拒绝了之后
                    CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("蓝牙扫描和连接","用于连接和扫描设备蓝牙--" + "获取附近设备--允许",Manifest.permission.BLUETOOTH_SCAN,CustomPromissDialog_PERMISSIONS_REQUEST_BLUETOOTH_SCAN_ID,-2);
                    mListPrimissDate.add(mPrimissInfo);
                }
            }else {
                CustomPromissDialog.PrimissInfo mPrimissInfo= new CustomPromissDialog.PrimissInfo("蓝牙扫描和连接","用于连接和扫描设备蓝牙--" + "获取附近设备--允许",Manifest.permission.BLUETOOTH_SCAN,CustomPromissDialog_PERMISSIONS_REQUEST_BLUETOOTH_SCAN_ID,0);
                mListPrimissDate.add(mPrimissInfo);
            }
        }

        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 50);

    }

    /**
     * The view exists from construction, so the new text shows at once and is also kept in the
     * field.
     */
    public void setDialogTitle(String title) {
        this.title=title;
        if(mTitle!=null) {
            mTitle.setText(title);
        }
    }

    public void setDialogPrimiss_mode(int primiss_mode) {
        this.primiss_mode=primiss_mode;
    }

    public void setDialogContent(String content) {
        this.conten=content;
        if(mContent!=null) {
            mContent.setText(content);
        }
    }

    public void setDialogconfirmbtn(String confirm) {
        this.confirm=confirm;
        if(mConfirmBtn!=null) {
            mConfirmBtn.setText(confirm);
        }
    }

    public void setDialogcancel(String cancel) {
        this.cancel=cancel;
        if(mCancelBtn!=null) {
            mCancelBtn.setText(cancel);
        }
    }


    /**

     * 初始化点击事件

     */

    private void initEvent() {
        // With no listener set, cancel (shown as the settings button) opens this app's system
        // settings page.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null) {
                    mClickListener.onCancelClick();//可以自定义行为
                }else{
                    jumpStartInterface(mActivity);
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null) {
                    mClickListener.onConfirmClick();
                }else{
                    // A visible cancel button means the chain has ended, so confirm acts as "enter
                    // app" and dismisses; otherwise it restarts requests from the first entry.
                    if(mCancelBtn.getVisibility() == View.VISIBLE){
                        if (isShowing()) {
                            dismiss();
                        }
                    }else{
                        RequestPermissAll(1);
                    }

                }
            }
        });
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null) {
                    mClickListener.onTextTitleClick();
                }
            }
        });
    }

    /**
     * Mode 1 resets the index to 0, mode 0 adds 1, and mode 3 leaves it as it is and never
     * requests. Example: 3 entries at index 2 with mode 0 gives index 3, so there is no request
     * and the end check runs. An empty list with mode 1 reaches the end at once and dismisses.
     */
    private void RequestPermissAll(int mode){//1 从第一条开始请求，0 请求下一条，3 只刷新显示状态

        if(mode==1) {
            mPrimissRequeste_ID = 0;
        }else if(mode==0){
            mPrimissRequeste_ID+=1;
        }

        if(mPrimissRequeste_ID<mListPrimissDate.size() && mode!=3) {
            RequestPermiss(mListPrimissDate.get(mPrimissRequeste_ID).primiss_id, mListPrimissDate.get(mPrimissRequeste_ID).primiss_android);
        }

        if(mPrimissRequeste_ID>=mListPrimissDate.size()){
            // Location or Bluetooth still missing: switch to the two-button layout, replace the
            // content text and show a toast, leaving the dialog open.
            if(IsNeedShow(0)){//权限的初始化没有通过
                {
                    mCancelBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setText("去授权");
                    mConfirmBtn.setText("进入APP");
                    setDialogContent("位置权限和蓝牙权限没有允许,功能会异常");
                    ToastUtils.Companion.showMsg(mActivity, "位置权限和蓝牙权限允许才能正常开始服务", Gravity.CENTER);
                }
            }else {
                // With location and Bluetooth granted, any other denied entry shows the settings
                // option in mode 1; otherwise there is nothing left to do and the dialog closes.
                if(getPermissStateAll(-2)&&primiss_mode==1){
                    mCancelBtn.setVisibility(View.VISIBLE);
                    mCancelBtn.setText("去授权");
                    mConfirmBtn.setText("进入APP");
                }else{
                    if (isShowing()) {
                        dismiss();
                    }
                }
            }
        }

    }

    private static String getMobileType() {
        return Build.MANUFACTURER;
    }

    /**
     * First targets the settings app's details activity explicitly. If starting it throws, the
     * component is cleared so the system resolves the action itself. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start it.
     */
    public static void jumpStartInterface(Context context) {
            Intent intent = new Intent();
            try {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.InstalledAppDetails"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setComponent(null);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
            }
    }

    /**
     * Fine location is requested together with coarse, and Bluetooth scan together with connect
     * and advertise, all under the single ID as request code. An empty permission string requests
     * nothing, so the chain waits until setPermissState is called.
     */
    private void RequestPermiss(int ID,String Manifest_permission){
        if(!TextUtils.isEmpty(Manifest_permission)) {
            if (Manifest_permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, ID);
            }else  if (Manifest_permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE}, ID);

            }else if(Manifest_permission.equals( Manifest.permission.BLUETOOTH_SCAN)) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE}, ID);
            }else {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest_permission}, ID);
            }
        }
    }

    //单条权限信息

    public static class PrimissInfo {

        String primiss_titile=null;
        String primiss_msg=null;
        String primiss_android=null;
        int primiss_id = 0;//根据权限id
        /**
         * The request logic treats only 1 as granted and only -2 as denied; 0 and -1 are
         * not-yet-requested states, which IsNeedShow(0) counts as not granted.
         */
        int is_supputed = -1;//-1 未请求 -2已请求未通过  0 默认   1已请求并通过


        public PrimissInfo() {

        }

        public PrimissInfo(String primiss_titile,String primiss_msg,String primiss_android,int primiss_id,int is_supputed) {
            this.primiss_titile = primiss_titile;
            this.primiss_msg=primiss_msg;
            this.primiss_id=primiss_id;
            this.is_supputed=is_supputed;
            this.primiss_android=primiss_android;
        }

    }


    /**
     * Reads the outer list directly, so it reflects changes only after notifyDataSetChanged, which
     * the Handler triggers.
     */
    class PrimissListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListPrimissDate.size();
        }

        @Override
        public Object getItem(int position) {
            return mListPrimissDate.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is given; recycled rows reuse the cached
            // view references from their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_primiss_item, parent, false);
                holder.primiss_title = convertView.findViewById(R.id.primiss_title);
                holder.primiss_content = convertView.findViewById(R.id.primiss_content);
                holder.pSwitch = convertView.findViewById(R.id.primiss_switch);
                holder.primiss_btn_txt = convertView.findViewById(R.id.primiss_btn_txt);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.primiss_title.setText(mListPrimissDate.get(position).primiss_titile);
            holder.primiss_content.setText(mListPrimissDate.get(position).primiss_msg);

            holder.primiss_btn_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpStartInterface(mActivity);
                }
            });

            // Every row shows only title and message; the switch and the settings button are
            // hidden on each bind.
            holder.pSwitch.setVisibility(View.GONE);
            holder.primiss_btn_txt.setVisibility(View.GONE);

            return convertView;
        }

        private class ViewHolder {

            TextView primiss_title;
            TextView primiss_content;
            Switch pSwitch;
            TextView primiss_btn_txt;

        }

    }

    /**
     * A listener replaces the default confirm and cancel behaviour entirely, including the request
     * chain that confirm would otherwise start.
     */
    public void setOnDialogActionClickListener(OnDialogActionClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Title clicks do nothing unless a listener is set.
     */
    public interface OnDialogActionClickListener {

        void onConfirmClick();
        void onTextTitleClick();
        void onCancelClick();


    }

}
