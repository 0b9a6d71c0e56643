/*
 * Builds and shows the app's dialogs from a lazily created singleton that holds no dialog state.
 * It offers a WebView page in a plain Dialog, a HID pairing prompt, and a choice between HID and
 * audio sensing. The two prompts use CustomDialog: they set the title, text and buttons, show the
 * dialog only if it is not already showing, and log any exception from show. The HID prompt sends
 * an event through BleCTools and hands off to the system Bluetooth settings; the sensing chooser
 * closes on a radio selection and passes it to the caller's listener.
 */
package com.jaltato.hbcar.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.views.CustomDialog;

public class HBDialogUtils {

    /**
     * Created on the first getIntance call, with no locking.
     */
    private static HBDialogUtils intance;

    public static HBDialogUtils getIntance() {
        if (intance == null) {
            intance = new HBDialogUtils();
        }
        return intance;
    }

    private HBDialogUtils() {
    }


    /**
     * guide_url is loaded with JavaScript enabled; text is only checked for null, and a null value
     * hides the confirm button.
     */
    public void show_webdialog(Activity activity, String guide_url, String text) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_webview_wugan);
        Window window = dialog.getWindow();

        if (window != null) {
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
                    android.view.WindowManager.LayoutParams.WRAP_CONTENT);
            // Transparent background, full width, wrapped height and centred, with the screen
            // behind dimmed to half.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setGravity(Gravity.CENTER);
            window.setDimAmount(0.5f);
        }


        WebView webView = (WebView) dialog.findViewById(R.id.webViewGuide);
        //设置加载进来的页面自适应手机屏幕
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);//禁止webview 缩放、放大
        webView.loadUrl(guide_url);
        Button btnConfirm = (Button) dialog.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        if (text == null) {
            btnConfirm.setVisibility(View.GONE);
        }
        dialog.show();
    }



    /**
     * hidAddressName is inserted into the pairing instructions shown to the user.
     */
    public void showCostomDialog_hid(final Activity activity, String hidAddressName) {
        CustomDialog mDialogCustom = new CustomDialog(activity);

        mDialogCustom.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
            @Override
            public void onTextTitleClick() {

            }

            @Override
            public void onConfirmClick() {
                // Sends BleCTools event 14 with value 1, opens the system Bluetooth settings in a
                // new task, then finishes the calling activity.
                BleCTools.getIntence(activity).sendEventSate(14,1);
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                activity.finish();
            }

            // Title and cancel clicks do nothing here.
            @Override
            public void onCancelClick() {

            }
        });
        mDialogCustom.setDialogTitle("HID感应连接");
        mDialogCustom.setDialogContent("HID感应连接打开后,打开手机蓝牙设置,请在30秒内配对名称为：" + hidAddressName + " 的蓝牙即可，解除绑定后，需取消HID蓝牙配对");
        mDialogCustom.setDialogconfirmbtn("确定");
        mDialogCustom.setDialogcancel("取消");

        try {
            // show is skipped when the dialog is already visible, and any exception it throws is
            // logged rather than passed on.
            if (!mDialogCustom.isShowing()) {
                mDialogCustom.show();
            }
        } catch (Exception e) {
            LogUtils.e("costom_dialog", "---bt dialog erorr---" + e.getMessage());
        }
    }



    /**
     * mApp supplies the HID switch and connection state used to preselect a radio button; listener
     * gets the selection after the dialog closes.
     */
    public void showDialog_hidspp(final Activity activity,final RadioGroup.OnCheckedChangeListener listener, final PhoneApplication mApp) {
        final CustomDialog mDialogCustom = new CustomDialog(activity);
        mDialogCustom.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
            @Override
            public void onTextTitleClick() {

            }

            @Override
            public void onConfirmClick() {
                if (mDialogCustom.isShowing()) {
                    mDialogCustom.dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                if(mDialogCustom.isShowing()){
                    mDialogCustom.dismiss();
                }
            }
        });
        mDialogCustom.setDialogTitle("感应控车");
        mDialogCustom.setDialogContent("对应耳机声音有冲突的可以选择：HID感应,默认建议选择：音频感应");
        mDialogCustom.setDialogContentSize(12);
        mDialogCustom.setDialogconfirmbtn("知道了");
        mDialogCustom.setDialogcancelShow(false);
        mDialogCustom.setDialogRadioGroupCheck(-1);//默认未选中
        // Only the confirm button shows, with the radio group visible. Preselection is the HID
        // button when yb_card_car_hid_swit is 1, otherwise the spp button when
        // yb_card_carbtConnectState is 0, otherwise nothing is checked.
        mDialogCustom.setradioGropView(true);
        //默认选中HID
        if (mApp.yb_card_car_hid_swit == 1) {
            mDialogCustom.setDialogRadioGroupCheck(R.id.car_set_radiobtn_hid);
        } else if (mApp.yb_card_carbtConnectState == 0) {
            mDialogCustom.setDialogRadioGroupCheck(R.id.car_set_radiobtn_spp);
        }

        // The initial check is set before this listener is attached.
        mDialogCustom.setmRadioGroupOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // A selection closes the dialog first and is then passed to the caller's listener,
                // if one was given.
                if (mDialogCustom.isShowing()) {
                    mDialogCustom.dismiss();
                }
                if (listener != null) {
                    listener.onCheckedChanged(radioGroup, i);
                }

            }
        });

        try {
            if (!mDialogCustom.isShowing()) {
                mDialogCustom.show();
            }
        } catch (Exception e) {
            LogUtils.e("costom_dialog", "---bt dialog erorr---" + e.getMessage());
        }
    }

}
