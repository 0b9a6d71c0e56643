/*
 * Guides the user through pairing with a vehicle over Bluetooth, driven by an integer bind_state.
 * The confirm button moves the state forward: from 0 it starts pairing through the application's
 * BLE tools and posts a timeout message to mHandler, whose handling switches to a failure state;
 * from later states it opens the system Bluetooth settings or CarSetActivity. setBind_state
 * mirrors each state into BindingDeviceActivity.Is_binded_finsh when my_work_mode is 0, or into
 * the BLE tools' isBindHid when it is 1, and shows or hides the progress bar. Views are inflated
 * only in onCreate.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.BindingDeviceActivity;
import com.jaltato.hbcar.activitys.CarSetActivity;
import com.jaltato.hbcar.ble.ClsUtils;
import com.jaltato.hbcar.utils.DisplayUtil;

public class CustomBindDialog extends Dialog {
    /**
     * Message code of the pairing timeout; removing it from mHandler cancels a pending timeout.
     */
    private static final int MSG_HANDLER_UPDATE_progress = 3;
    private TextView mTitle;
    private TextView mContent;
    private EditText edi_dialog_msg;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private ProgressBar my_loading;

    private String title;
    private String conten;
    private String confirm;
    private String cancel;

    private RadioGroup dialog_hini_radioGrop;

    private OnDialogActionClickListener mClickListener = null;
    private PhoneApplication mApp;

    private int mTitleColor = 0x00000000;

    /**
     * Dialog size in dp, converted to px in setAttributes during onCreate.
     */
    private float mHeight_dialog = 200;
    private float mWidth_dialog = 250;
    /**
     * States as the code uses them: 0 initial, 1 pairing in progress, 2 timed out, 3 finished, 4
     * and 5 ended, 10 leads to CarSetActivity.
     */
    private int bind_state = 0;


    private Context mContext;
    /**
     * In mode 1, a value of 1 makes the first confirm send event (14, 2) instead of (14, 1).
     */
    private int hid_reconnect_type = 0;
    /**
     * 0 uses the Is_binded_finsh flag and a Bluetooth search, 1 uses isBindHid and event 14; any
     * other value skips every mode-specific branch.
     */
    private int my_work_mode = 0;
    /**
     * Read only in initView, so sethiniView must be called before the dialog is first shown.
     */
    private boolean radioGrop_show = false;

    public CustomBindDialog(Context context) {
        super(context, R.style.MyDialog);
        mApp = (PhoneApplication) context.getApplicationContext();
        // No layout is inflated here, so before the first show the text setters only store their
        // values for initView and the visibility setters do nothing.
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come first, because initEvent attaches listeners to the views it finds.
        initView();
        initEvent();
        if (mHeight_dialog != (float) 0.0 && mWidth_dialog != (float) 0.0) {
            setAttributes();
        }
    }



    public void setHid_reconnect_type(int mode) {
        this.hid_reconnect_type = mode;
    }

    public void setMy_work_mode(int my_work_mode) {
        this.my_work_mode = my_work_mode;
    }


    /**
     * 设置Dialog的显示的的大小
     */
    public void setmWidth_h(float mWidth, float mHeight) {
        mHeight_dialog = mHeight;
        mWidth_dialog = mWidth;
    }


    /**
     * 设置Dialog的显示的的大小
     */
    public void setAttributes() {
        Window window = this.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = DisplayUtil.dip2px(getContext(),
                mWidth_dialog);// 设置对话框宽度
        attributes.height = DisplayUtil.dip2px(getContext(),
                mHeight_dialog); // 设置对话框高度
        window.setAttributes(attributes);
    }


    //设置是否显示选择界面
    public void sethiniView(boolean show) {
        radioGrop_show = show;
    }

    public void setEdishow(boolean show) {
        if (edi_dialog_msg != null) {
            if (show) {
                edi_dialog_msg.setVisibility(View.VISIBLE);
            } else {
                edi_dialog_msg.setVisibility(View.GONE);
            }
        }

    }

    //设置布局文件里面的字体内容
    public void setEdimsg(String msg) {

        if (edi_dialog_msg != null) {
            edi_dialog_msg.setText(msg);
        }
    }

    //获取布局文件里面的字体内容
    public String getEdimsg() {

        if (edi_dialog_msg != null) {
            return edi_dialog_msg.getText().toString();
        }
        // Returns null until onCreate has created the views.
        return null;
    }


    /**
     * 加载布局，显示到页面
     */
    private void initView() {
        setContentView(R.layout.fragment_bindhini_dialog);
        my_loading = (ProgressBar) findViewById(R.id.my_loading);
        // The progress bar stays hidden until state 1 makes it visible.
        my_loading.setVisibility(View.GONE);

        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        edi_dialog_msg = (EditText) findViewById(R.id.edi_dialog_msg);
        dialog_hini_radioGrop = (RadioGroup) findViewById(R.id.dialog_hini_radioGrop);
        if (radioGrop_show) {
            dialog_hini_radioGrop.setVisibility(View.VISIBLE);
        } else {
            dialog_hini_radioGrop.setVisibility(View.GONE);
        }

        if (title != null) {
            mTitle.setText(title);
            if (mTitleColor != 0x00000000) {
                mTitle.setTextColor(mTitleColor);
            }
        }
        mContent = (TextView) findViewById(R.id.dialog_content);
        if (conten != null)
            mContent.setText(conten);
        if (confirm != null)// 改变默认按钮文字
            mConfirmBtn.setText(confirm);
        if (cancel != null)// 改变默认按钮文字
            mCancelBtn.setText(cancel);

    }


    public void setDialogTitle(String title) {
        this.title = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }


    public void setBind_state(int bind_state) {
        this.bind_state = bind_state;
        // Splits the states into three groups: 1 and 3 here, 4 and 5 next, and 0, 2, 10 and any
        // other value in the last branch.
        if (bind_state != 0 && bind_state != 2 && bind_state != 4 && bind_state != 5) {
            if (bind_state == 3) {
                if (my_work_mode == 0) {
                    // Reaching state 3 clears the mode's flag, replaces the content and confirm
                    // text, hides the progress bar and cancels the pending timeout.
                    BindingDeviceActivity.Is_binded_finsh = false;
                } else if (my_work_mode == 1) {
                    mApp.getBleCTools().isBindHid = false;
                }
                setDialogContent("感应配对成功");
                setDialogconfirmbtn("确认");
                if (my_loading != null) {
                    my_loading.setVisibility(View.GONE);
                }
                mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
            } else if (bind_state == 1) {
                if (my_work_mode == 0) {
                    // Sends event (27, 1) only when moving from not finished to finished, so
                    // setting state 1 repeatedly sends it once until the flag is cleared again.
                    if (!BindingDeviceActivity.Is_binded_finsh) {
                        mApp.getBleCTools().sendEventSate(27, 1);
                    }
                    BindingDeviceActivity.Is_binded_finsh = true;
                } else if (my_work_mode == 1) {
                    mApp.getBleCTools().isBindHid = true;
                }
                if (my_loading != null) {
                    my_loading.setVisibility(View.VISIBLE);
                }
            }

        } else if (bind_state == 4 || bind_state == 5) {
            // Unlike the last branch, states 4 and 5 mark Is_binded_finsh as true in mode 0.
            if (my_work_mode == 0) {
                BindingDeviceActivity.Is_binded_finsh = true;
            } else if (my_work_mode == 1) {
                mApp.getBleCTools().isBindHid = false;
            }
            mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
            if (my_loading != null) {
                my_loading.setVisibility(View.GONE);
            }
        } else {
            // States 0, 2, 10 and any value not handled above clear the mode's flag, cancel the
            // timeout and hide the progress bar.
            if (my_work_mode == 0) {
                BindingDeviceActivity.Is_binded_finsh = false;
            } else if (my_work_mode == 1) {
                mApp.getBleCTools().isBindHid = false;
            }
            mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
            if (my_loading != null) {
                my_loading.setVisibility(View.GONE);
            }
        }
    }

    public int getBind_state() {
        return bind_state;
    }


    //设置布局文件里面的字体颜色
    public void setDialogTitleColor(int color, int dialog_mode) {
        // Only stored; initView applies it, and only when a title was also set before the first
        // show.
        mTitleColor = color;
    }


    //设置布局文件里面的字体内容
    public void setDialogContent(String content) {
        this.conten = content;
        if (mContent != null) {
            mContent.setText(conten);
        }
    }


    //设置布局文件里面的字体内容

    public void setDialogconfirmbtn(String confirm) {
        this.confirm = confirm;
        if (mConfirmBtn != null) {
            mConfirmBtn.setText(confirm);
        }
    }


    //设置布局文件里面的字体内容

    public void setDialogcancel(String cancel) {
        this.cancel = cancel;
        if (mCancelBtn != null) {
            mCancelBtn.setText(cancel);
        }
    }

    private void initEvent() {

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //0 标识初始状态
                if (bind_state == 0) {
                    setDialogContent("正在连接车辆配对中......");
                    setDialogconfirmbtn("手动连接");
                    setBind_state(1);
                    if (my_work_mode == 0) {
                        mApp.getBleCTools().sendEventSate(27, 1);
                        // Mode 0 also starts a Bluetooth device search through ClsUtils with the
                        // BLE tools' adapter.
                        ClsUtils.searchBt(mContext, mApp.getBleCTools().getmBluetoothAdapter());
                    } else if (my_work_mode == 1) {
                        if (hid_reconnect_type == 1) {
                            mApp.getBleCTools().sendEventSate(14, 2);
                        } else {
                            mApp.getBleCTools().sendEventSate(14, 1);
                        }
                    }
                    // Removing first keeps a single timeout pending; the first attempt waits 40
                    // seconds.
                    mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
                    mHandler.sendEmptyMessageDelayed(MSG_HANDLER_UPDATE_progress, 40 * 1000);

                } else if (bind_state == 1 || bind_state == 2 || bind_state == 5) {
                    if (my_work_mode == 0) {
                        // Setting state 4 first marks Is_binded_finsh true and cancels the timeout
                        // before the user leaves for the system Bluetooth settings.
                        setBind_state(4);
                        mApp.getBleCTools().sendEventSate(27, 1);
                        mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
                        Intent intent = new Intent(
                                Settings.ACTION_BLUETOOTH_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                        // Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        dismiss();
                    } else if (my_work_mode == 1) {
                        // In mode 1, state 1 opens Bluetooth settings, state 2 retries with a
                        // 30-second timeout and always sends (14, 1) whatever hid_reconnect_type
                        // is, and state 5 just closes.
                        if (bind_state == 1) {
                            Intent intent = new Intent(
                                    Settings.ACTION_BLUETOOTH_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            dismiss();
                        } else if (bind_state == 2) {
                            setDialogContent("正在连接车辆配对中......");
                            setDialogconfirmbtn("手动连接");
                            setBind_state(1);
                            mApp.getBleCTools().sendEventSate(14, 1);
                            mHandler.removeMessages(MSG_HANDLER_UPDATE_progress);
                            mHandler.sendEmptyMessageDelayed(MSG_HANDLER_UPDATE_progress, 30 * 1000);
                        } else {
                            dismiss();
                        }

                    }
                } else if (bind_state == 10) {
                    Intent intent = new Intent(mContext, CarSetActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    dismiss();
                } else if (bind_state == 3) {
                    // Resetting to 0 before closing makes a reused instance start pairing again
                    // from the beginning.
                    setBind_state(0);
                    dismiss();
                }

                // Runs after every branch, including those that dismissed, and reports the confirm
                // tap as onCancelClick.
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only state 5 sends event (26, 0) before the reset.
                if (bind_state == 5) {
                    mApp.getBleCTools().sendEventSate(26, 0);
                }

                // Cancel always resets to state 0, which clears the mode's flag and any pending
                // timeout, then reports onConfirmClick and closes.
                setBind_state(0);
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                }

                dismiss();
            }
        });

    }


    /**
     * 设置确定取消按钮的回调
     */
    public void setOnDialogActionClickListener(
            OnDialogActionClickListener listener) {
        this.mClickListener = listener;
    }


    public interface OnDialogActionClickListener {
        void onConfirmClick();

        void onCancelClick();

        void onTextTitleClick();
    }

    /**
     * Bound to the main looper, so the timeout's view updates run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_HANDLER_UPDATE_progress:
                    // The device name is inserted into the mode 0 failure text.
                    String bt_name = mApp.GetBtName();
                    if (my_work_mode == 0) {
                        setDialogContent("连接失败，请检查是否允许了蓝牙权限，若搜索连接不上蓝牙:" + bt_name + "请断开电源空开三十秒后重新连接");
                        setDialogconfirmbtn("手动连接");
                        setBind_state(2);
                    } else if (my_work_mode == 1) {
                        // In mode 1 with yb_card_car_hid_swit equal to 1, the timeout counts as
                        // completion and moves to state 3; otherwise the HID name is shown and the
                        // state becomes 2.
                        if (mApp.yb_card_car_hid_swit==1){
                            setBind_state(3);
                        }else {
                            String HidName = mApp.GetHIDName();
                            setDialogContent("配对失败，请检查是否允许了蓝牙权限，若搜索连接不上蓝牙:" + HidName + "请断开电源空开三十秒后重新连接");
                            setDialogconfirmbtn("重新配对");
                            setBind_state(2);
                        }
                    }
                    break;
            }
        }

    };
}
