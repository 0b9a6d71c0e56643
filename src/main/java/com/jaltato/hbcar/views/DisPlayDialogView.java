/*
 * Guides the user through starting screen casting. It reads the link state from NetControl and
 * shows a matching prompt. When needed, it collects a hotspot name and password, sends them over
 * Bluetooth through BleCTools and waits for a TCP connection. It registers as the NetControl
 * listener in the constructor and in show, and removes itself in dismiss. Bluetooth and TCP
 * callbacks go through a main-thread Handler whose delayed messages drive the success, timeout and
 * resend paths. mCheckState decides whether the button closes the dialog or tries to connect.
 */
package com.jaltato.hbcar.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.net.NetControl;
import com.jaltato.hbcar.net.NetDfind;
import com.jaltato.hbcar.utils.DisplayControl;
import com.jaltato.hbcar.utils.SpHelper;
import com.jaltato.hbcar.utils.ToastUtils;

public class DisPlayDialogView extends Dialog implements View.OnClickListener, NetControl.NetControlLissenner {
    private Context mContext;
    private Activity activity;
    private LayoutInflater layoutInflater;
    private ClickListenerInterface clickListenerInterface;
    private View view;
    private TextView dialog_title;
    private TextView dialog_btnoff;
    private EditText edit_wifissid;
    private EditText edit_wifipsk;
    private ImageView display_image;
    private ImageView display_image_dialog;

    /**
     * Message codes for mHandler; the code also uses the bare values 1, 3 and 4 for the first,
     * third and fourth of these.
     */
    private static final int MSG_HANDLER_SHOWDISPLAY = 1;
    private static final int MSG_HANDLER_DIALOG = 2;
    private static final int MSG_HANDLER_WAITE_IP_TIMEOUT = 3;
    private static final int MSG_HANDLER_SEND_IP_Reconnect = 4;

    /**
     * Static, so it counts across instances: the number of times the saved-address shortcut in
     * onClick has been taken. The shortcut is allowed while the count is at most 2, so three
     * times, and this class only ever increments it.
     */
    public static int spSendWifiNumber = 0;
    /**
     * Static budget for automatic resends of the hotspot details. The handler decrements it before
     * checking, so the value 4 set after a fresh send allows three resends (at 3, 2 and 1) and the
     * starting value 3 allows two.
     */
    public static int reSendWifiNumber = 3;

    /**
     * Only No_TCP makes the button try a connection; every other state makes it close the dialog.
     */
    private CheckState mCheckState = CheckState.Connecting;

    /**
     * Bound to the main looper, so Bluetooth and TCP callbacks arriving on any thread become UI
     * updates on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (MSG_HANDLER_SHOWDISPLAY == msg.what) {
                updateState(0);
            } else if (MSG_HANDLER_DIALOG == msg.what) {
                // Failure message: shows the error, makes both fields visible and empties them,
                // and sets No_TCP so the next button press tries a new connection with fresh
                // input.
                String errmsg = (String) msg.obj;
                setTitile(errmsg);
                edit_wifipsk.setVisibility(View.VISIBLE);
                edit_wifissid.setVisibility(View.VISIBLE);
                dialog_btnoff.setText("连接");
                mCheckState = CheckState.No_TCP;
                edit_wifissid.setText("");
                edit_wifipsk.setText("");
                if (display_image != null) {
                    if (DisplayControl.getIntance().IsDisplaying()) {
                        display_image.setSelected(true);
                    } else {
                        display_image.setSelected(false);
                    }
                }
            } else if (MSG_HANDLER_WAITE_IP_TIMEOUT == msg.what) {
                updateState(5);
            } else if (MSG_HANDLER_SEND_IP_Reconnect == msg.what) {
                // Each resend uses the saved hotspot details, not the field text, and after a
                // successful send restarts the 20-second timeout. This message does not reschedule
                // itself, so later resends happen only when another Bluetooth callback with state
                // 2 arrives.
                reSendWifiNumber--;
                if (reSendWifiNumber <= 0) {
                    return;
                }
                String wfiSsid = mSpHelper.getStringParameter("sp_screen_ssid", "");
                String pks = mSpHelper.getStringParameter("sp_screen_pks", "");
                if (!TextUtils.isEmpty(wfiSsid) && !TextUtils.isEmpty(pks)) {
                    if (BleCTools.getIntence(mContext).sendWfiInfo(wfiSsid, pks)) {
                        mHandler.removeMessages(3);
                        mHandler.sendEmptyMessageDelayed(3, 20 * 1000);
                    }
                }
            }
        }
    };
    /**
     * Created in the constructor, so callbacks that arrive before the first show can read it.
     */
    private SpHelper mSpHelper;


    /**
     * The context must be an Activity: it is cast here and later passed to
     * DisplayControl.ShowActivity, so any other context throws ClassCastException.
     */
    public DisPlayDialogView(Context context) {
        super(context);
        this.mContext = context;
        mSpHelper = new SpHelper(context);
        activity = (Activity) context;
        layoutInflater = LayoutInflater.from(context);
        initView();
        setCancelable(true);
        initEvent();
    }

    /**
     * 设置回调
     */
    private void initEvent() {
        NetControl.getIntance().setmNetControlLissenner(this);
    }


    public void setTitile(String tex) {
        if (tex != null) {
            if (dialog_title != null) {
                dialog_title.setText(tex);
            }
        }
    }


    /**
     * Replaces the image whose selected state dismiss and the failure message keep in step with
     * DisplayControl.IsDisplaying; initView first binds it from the layout.
     */
    public void setImage(ImageView imgae) {
        display_image = imgae;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also set in the constructor, so callbacks before the first show can read it.
        mSpHelper = new SpHelper(mContext);
    }

    public void setAttributes(float width, float height) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        if (width <= 0) {
            params.width = (int) (d.widthPixels * 0.8);
        } else {
            params.width = (int) (d.widthPixels * width);
        }
        if (height <= 0) {
            params.height = (int) (d.heightPixels * 0.5);
        } else {
            params.height = (int) (d.heightPixels * height);
        }
        window.setAttributes(params);
    }


    @Override
    public void UDPEvent(int type, int connectstate) {

    }

    @Override
    public void TCPEvent(int type, int connectstate) {
        // For type 176, state 1 drops any pending success message and posts a new one 50 ms later,
        // which leads to updateState(0). Any other state on type 176, and states 0 or -1 on type
        // 193, post the failure message with the text to show.
        if (type == 176) {
            if (connectstate == 1) {
                //连接成功,去开始投播放
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 50);
            } else {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLER_DIALOG, "连接失败"), 50);
            }
        } else if (type == 193) {
            if (connectstate == 0) {
                //弹出框，输入正确的ssid和密码
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLER_DIALOG, "连接地址错误"), 50);
            } else if (connectstate == -1) {
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLER_DIALOG, "连接错误"), 50);
            }
        }
    }

    @Override
    public void BleEvent(int type, int connectstate) {
        // For type 181, state 1 cancels both the timeout and any pending resend. State 0 cancels
        // them and shows the failure prompt one second later through the timeout message. State 2
        // replaces any pending resend with one three seconds later. All other types and states are
        // ignored.
        if (type == 181) {
            if (connectstate == 1) {
                mHandler.removeMessages(MSG_HANDLER_WAITE_IP_TIMEOUT);
                mHandler.removeMessages(MSG_HANDLER_SEND_IP_Reconnect);
            } else if (connectstate == 0) {
                mHandler.removeMessages(MSG_HANDLER_WAITE_IP_TIMEOUT);
                mHandler.removeMessages(MSG_HANDLER_SEND_IP_Reconnect);
                mHandler.sendEmptyMessageDelayed(MSG_HANDLER_WAITE_IP_TIMEOUT, 1000);

            } else if (connectstate == 2) {
                mHandler.removeMessages(MSG_HANDLER_SEND_IP_Reconnect);
                mHandler.sendEmptyMessageDelayed(MSG_HANDLER_SEND_IP_Reconnect, 3000);
            }
        }
    }


    private void initView() {
        view = layoutInflater.inflate(R.layout.display_dialog, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        dialog_btnoff = view.findViewById(R.id.dialog_cancel_btn);
        dialog_btnoff.setOnClickListener(this);
        display_image = view.findViewById(R.id.display_image);
        edit_wifissid = view.findViewById(R.id.edit_wifissid);
        edit_wifipsk = view.findViewById(R.id.edit_wifipsk);
        dialog_title = view.findViewById(R.id.dialog_title);
        display_image_dialog = view.findViewById(R.id.display_image);
    }

    @Override
    public void show() {
        super.show();
        // Registers again because dismiss clears the listener; without this, a dialog shown a
        // second time would get no callbacks.
        initEvent();
        updateState(NetControl.getIntance().ChekState());
    }

    /**
     * Maps a state code to the title, field visibility, button label and mCheckState. State 0
     * starts casting and dismisses the dialog. States 1 and 2 hide the fields and leave the button
     * as a close button. States 3, 4 and 5 show the fields and set No_TCP, so the button connects.
     * Any other code leaves mCheckState at Connecting.
     */
    private void updateState(int state) {
        dialog_btnoff.setText("确定");
        String wfiSsid = mSpHelper.getStringParameter("sp_screen_ssid", "");
        String pks = mSpHelper.getStringParameter("sp_screen_pks", "");
        if (!TextUtils.isEmpty(wfiSsid)) {
            edit_wifissid.setText(wfiSsid);
        }
        if (!TextUtils.isEmpty(pks)) {
            edit_wifipsk.setText(pks);
        }
        mCheckState = CheckState.Connecting;
        if (state == 0) {
            //连接成功
            DisplayControl.getIntance().ShowActivity(activity);//开始投屏
            setTitile("开始投屏");
            mCheckState = CheckState.SUCCESS;
            dismiss();
        } else if (state == 1) {
            setTitile("蓝牙未连接");
            edit_wifipsk.setVisibility(View.GONE);
            edit_wifissid.setVisibility(View.GONE);
            mCheckState = CheckState.NO_BLE;
        } else if (state == 2) {
            setTitile("请先打开热点\n注意热点名称和密码的字符不要超过8位");
            edit_wifipsk.setVisibility(View.GONE);
            edit_wifissid.setVisibility(View.GONE);
            mCheckState = CheckState.NO_WifiAP;
        } else if (state == 4) {
            setTitile("连接中..");
            edit_wifipsk.setVisibility(View.VISIBLE);
            edit_wifissid.setVisibility(View.VISIBLE);
            mCheckState = CheckState.No_TCP;
            dialog_btnoff.setText("重新连接");
        } else if (state == 3) {
            mCheckState = CheckState.No_TCP;
            edit_wifipsk.setVisibility(View.VISIBLE);
            edit_wifissid.setVisibility(View.VISIBLE);
            mCheckState = CheckState.No_TCP;
            // With no server address known yet, the prompt asks the user to check the hotspot;
            // with an address, it says a connection is under way.
            if (TextUtils.isEmpty(NetDfind.serverIP)) {
                setTitile("投屏连接,确认热点已经打开");
                dialog_btnoff.setText("连接");
            } else {
                setTitile("连接中...");
                dialog_btnoff.setText("重新连接");
            }
        } else if (state == 5) {
            setTitile("连接失败,确认热点是否打开");
            edit_wifipsk.setVisibility(View.VISIBLE);
            edit_wifissid.setVisibility(View.VISIBLE);
            dialog_btnoff.setText("重新连接");
            mCheckState = CheckState.No_TCP;
        }
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void dismiss() {
        // Unregisters the listener and drops every pending message, so a timeout or resend
        // scheduled earlier cannot change the dialog after it closes.
        super.dismiss();
        NetControl.getIntance().setmNetControlLissenner(null);
        mHandler.removeCallbacksAndMessages(null);
        if (display_image != null) {
            if (DisplayControl.getIntance().IsDisplaying()) {
                display_image.setSelected(true);
            } else {
                display_image.setSelected(false);
            }
        }

    }

    public void setClicklistener(
            ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel_btn: {// 取消
                // Outside No_TCP the button only closes the dialog, and the listener is not
                // called.
                if (mCheckState != CheckState.No_TCP) {
                    dismiss();
                    return;
                } else {
                    if (mCheckState == CheckState.No_TCP) {
                        String strssid = edit_wifissid.getText().toString();
                        String strpass = edit_wifipsk.getText().toString();
                        if (TextUtils.isEmpty(strssid) || TextUtils.isEmpty(strpass)) {
                            ToastUtils.Companion.showMsg(mContext, "热点名称和密码不能为空", 17);
                            return;
                        }
                        // Only the combined length is checked: a 10-character name with a
                        // 6-character password passes, but a 10-character name with a 7-character
                        // password does not.
                        if ((strssid.length() + strpass.length()) > 16) {
                            ToastUtils.Companion.showMsg(mContext, "热点名称和密码不要超过8位", 17);
                            return;
                        }
                        String ip = mSpHelper.getStringParameter("sp_screen_ip", "");
                        String wfiSsid = mSpHelper.getStringParameter("sp_screen_ssid", "");
                        String pks = mSpHelper.getStringParameter("sp_screen_pks", "");
                        // Shortcut for when an address is saved and the input matches the saved
                        // details. It sends the details, connects straight to the saved address
                        // and arms the 20-second timeout. No automatic resend is scheduled on this
                        // path.
                        if (!TextUtils.isEmpty(ip) && strssid.equals(wfiSsid) && strpass.equals(pks) && spSendWifiNumber <= 2) {//热点信息与保存的一致，直接用保存的ip开启tcp连接
                            BleCTools.getIntence(mContext).sendWfiInfo(strssid, strpass);
                            spSendWifiNumber = spSendWifiNumber + 1;
                            NetDfind.serverIP = ip;
                            setTitile("正在连接中...");
                            dialog_btnoff.setText("重新连接");
                            ToastUtils.Companion.showMsg(mContext, "开始连接", 17);
                            NetControl.getIntance().startconnet(ip);
                            BleCTools.getIntence(mContext).sendWfiInfo(strssid, strpass);
                            mHandler.removeMessages(3);
                            mHandler.sendEmptyMessageDelayed(3, 20 * 1000);
                            return;
                        } else {
                            // A successful fresh send saves the input, resets the resend budget to
                            // 4, arms the 20-second timeout and schedules the first resend 3
                            // seconds later. If the send fails, only the title changes, to report
                            // the Bluetooth problem.
                            if (BleCTools.getIntence(mContext).sendWfiInfo(strssid, strpass)) {//发送成功后需要等待连接
                                reSendWifiNumber = 4;
                                mSpHelper.setParameter("sp_screen_ssid", strssid);
                                mSpHelper.setParameter("sp_screen_pks", strpass);
                                setTitile("连接中...");
                                dialog_btnoff.setText("重新连接");
                                ToastUtils.Companion.showMsg(mContext, "开始连接", 17);
                                mHandler.removeMessages(3);
                                mHandler.sendEmptyMessageDelayed(3, 20 * 1000);
                                mHandler.removeMessages(4);
                                mHandler.sendEmptyMessageDelayed(4, 3 * 1000);
                            } else {
                                setTitile("连接失败\n请检查蓝牙是否连接");
                            }
                        }
                    }

                }
                // Reached only after the fresh-send branch, whether or not the send succeeded,
                // because every other path returns earlier.
                if (clickListenerInterface != null) {
                    clickListenerInterface.onclik(Clik_OFF, "");
                }
                break;
            }
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    public static final int Clik_OK = 0;
    public static final int Clik_OFF = 1;


    public interface ClickListenerInterface {
        void onclik(int oclik, String mAddName);
    }

    private enum CheckState {
        SUCCESS, NO_BLE, NO_WifiAP, No_STEAM, No_TCP, REConnect, Connecting

    }
}
