/*
 * Two-button dialog with a title and a body text. The constructor inflates the layout, looks up
 * the four text views and wires both buttons, so the setters can be used right after construction.
 * The text setters store the string and, once the view exists, push it onto that view. Button taps
 * go to the registered OnDialogActionClickListener, which must be set before the buttons have any
 * effect.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltato.hbcar.R;

/**
 * 含有标题、内容、两个按钮的通用dialog
 */

public class BackDialog extends Dialog {
    private TextView mTitle;
    private TextView mContent;
    private TextView mCancelBtn;       //取消按钮
    private TextView mConfirmBtn;   //确定按钮

    private String title;                  //title
    private String conten;                 //内容
    private String cancel;                 //取消按钮名称
    private String confirm;             //确定按钮名称

    private OnDialogActionClickListener mClickListener = null; //确定取消按钮被点击了的监听器

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public BackDialog(Context context) {
        //加载自定义样式
        super(context, R.style.MySettingDialog);
        // The layout must be set before initView and initEvent, because both use findViewById and
        // would get null views otherwise.
        setContentView(R.layout.fragment_dialog_back);
        initView();
        initEvent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied when the dialog is first created, so a tap outside the window closes it without
        // calling either listener method.
        setCanceledOnTouchOutside(true);
    }

    /**
     * 初始化界面控件
     */
    private void initView() {
        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        // The stored strings are still null when this runs from the constructor, so the layout's
        // own texts stay until a setter replaces them.
        if (title!=null){mTitle.setText(title);}
        mContent= (TextView) findViewById(R.id.dialog_content);
        if (conten!=null){mContent.setText(conten);}
        if (confirm!=null){mConfirmBtn.setText(confirm);}
        if (cancel!=null){mCancelBtn.setText(cancel);}

    }

    public void setDialogTitle(String title) {
        this.title = title;
    }

    public void setDialogContent(String conten) {
        this.conten = conten;
        // mContent is null only before initView has run; the string is kept in the field either
        // way.
        if (mContent!=null){
            mContent.setText(conten);
        }
    }
    public void setDialogconfirmbtn(String confirm) {
        this.confirm = confirm;
        if (mConfirmBtn!=null){
            mConfirmBtn.setText(confirm);
        }
    }

    public void setDialogcancel(String cancel) {
        this.cancel = cancel;
        if (mCancelBtn!=null){
            mCancelBtn.setText(cancel);
        }
    }
    private void initEvent() {
        //取消按钮被点击了的处理
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only when a listener is set; with none, tapping a button
                // leaves it open.
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                    // dismiss runs after the callback, so the listener still sees the dialog while
                    // it handles the tap.
                    dismiss();
                }
            }
        });
        //确定按钮被点击了的处理
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                    dismiss();
                }
            }
        });
    }

    public void setOnDialogActionClickListener(OnDialogActionClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * dialog上按钮点击了的回调
     */
    public interface OnDialogActionClickListener {

        void onCancelClick();   //取消按钮被点击了的回调
        void onConfirmClick();   //确定按钮被点击了的回调
    }
}
