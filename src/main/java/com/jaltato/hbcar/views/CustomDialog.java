/*
 * Shows a modal dialog built from R.layout.fragment_dialog, with a title, message text, confirm
 * and cancel buttons, an input field, a loading view and a radio group. The constructor inflates
 * the layout and caches the views at once, so the setters can update the views before or after
 * show() and also keep the texts in fields. onCreate runs when the dialog is first shown. It wires
 * the title and both buttons to an OnDialogActionClickListener and sizes the window from the
 * stored width and height, 250 by 210 dp by default. dialog_mode is shared state: 0 closes the
 * dialog on an outside touch and after either button, and any other value leaves closing to the
 * caller.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;

/**
 * 自定义 Dialog
 */
public class CustomDialog extends Dialog {
    private PhoneApplication mApp;
    private TextView mTitle;
    private TextView mContent;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private  EditText edi_dialog_msg;
    private  LoadingView load_view;
    private  RadioGroup dialog_hini_radioGrop;
    private Context mContext;
    private OnDialogActionClickListener mClickListener = null;
    private OnDialogonBackPressedListener mOnDialogonBackPressedListener = null;
    private RadioGroup.OnCheckedChangeListener mRadioGroupOnCheckedChangeListener = null;
    /**
     * 0 means "no colour chosen", so a colour int of 0 is stored but never applied to the title.
     */
    private int mTitleColor = 0;
    private String title;
    private String conten;
    private String confirm;
    private String cancel;
    /**
     * These sizes are passed through DisplayUtil.dip2px in setAttributes. If either one is set to
     * 0, onCreate leaves the window at the theme's size.
     */
    private float mHeight_dialog=210;
    private float mWidth_dialog=250;
    private boolean radioGrop_show=false;
    /**
     * Read once in onCreate for outside-touch closing, and again on every button click to decide
     * whether to dismiss.
     */
    private  int dialog_mode=0;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(mOnDialogonBackPressedListener!=null){
            mOnDialogonBackPressedListener.ononBackPressedListener();
        }
    }

    public CustomDialog(Context context) {
        super(context, R.style.MyDialog);
        // The cast requires the application object to be a PhoneApplication; any other type throws
        // ClassCastException here.
        mApp = (PhoneApplication)context.getApplicationContext();
        mContext=context;
        // Views are looked up in the constructor, so every setter below can reach them before the
        // dialog is first shown.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside-touch closing is set only in onCreate, so setDiaLogMode must be called before
        // the first show() to have effect.
        if(dialog_mode==0){
            setCanceledOnTouchOutside(true);//点击背景可关闭
        }
        initEvent();
        // Both sizes must be non-zero; a single 0 keeps the window at the theme's size.
        if(mHeight_dialog!=0&&mWidth_dialog!=0){//设置dialog的大小
            setAttributes();
        }
    }
    /**
     * Width and height are in dp. onCreate applies them, or setAttributes applies them if called
     * after the dialog exists.
     */
    public  void setmWidth_h(float width,float height){
        mHeight_dialog=height;
        mWidth_dialog=width;
    }
    public void  setAttributes() {//设置dialog的大小
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DisplayUtil.dip2px(getContext(),mWidth_dialog);   // 设置dialog的宽度
        lp.height = DisplayUtil.dip2px(getContext(),mHeight_dialog);  // 设置dialog的高度
        dialogWindow.setAttributes(lp);
    }

    public  void setradioGropView(boolean show){//显示隐藏
            radioGrop_show=show;
            if(dialog_hini_radioGrop!=null){
                if(radioGrop_show){
                    dialog_hini_radioGrop.setVisibility(View.VISIBLE);
                }else{
                    dialog_hini_radioGrop.setVisibility(View.GONE);
                }
            }

    }
    public  void  setConfirmBtnshow(boolean mode){
        if(mode){
            mConfirmBtn.setVisibility(View.VISIBLE);
        }else{
            mConfirmBtn.setVisibility(View.GONE);
        }
    }
    public  void  setCancelBtnBtnshow(boolean mode){
        if(mode){
            mCancelBtn.setVisibility(View.VISIBLE);
        }else{
            mCancelBtn.setVisibility(View.GONE);
        }
    }
    /**
     * An empty or null hint leaves the previous hint in place; only a non-empty string replaces
     * it.
     */
    public  void  setEdishow(boolean visible,String hibit){
        if(edi_dialog_msg!=null) {
            if(visible){
                edi_dialog_msg.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(hibit)){
                    edi_dialog_msg.setHint(hibit);
                }
            }else{
                edi_dialog_msg.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The int goes straight to EditText.setInputType, so it must be an InputType flag combination.
     */
    public  void   setEditype(int msg){
        if(edi_dialog_msg!=null) {
            edi_dialog_msg.setInputType(msg);
        }
    }
    public  void setEdimsg(String msg){
        if(edi_dialog_msg!=null) {
            edi_dialog_msg.setText(msg);
        }
    }
    /**
     * Returns the current text, which may be empty. It returns null only when the layout has no
     * input field.
     */
    public  String getEdimsg(){
        if(edi_dialog_msg!=null) {
           return  edi_dialog_msg.getText().toString();
        }
            return null;
    }
    public  void  setLoad_View(boolean show){
        if(load_view!=null){
            load_view.setVisibility(show?View.VISIBLE:View.GONE);
        }

    }
    private void initView() {
        setContentView(R.layout.fragment_dialog);
        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        mTitle = (TextView) findViewById(R.id.dialog_title);
        edi_dialog_msg =(EditText) findViewById(R.id.edi_dialog_msg);
        load_view=(LoadingView)findViewById(R.id.load_view);
        // The loading view starts hidden and appears only through setLoad_View(true).
        load_view.setVisibility(View.GONE);
        dialog_hini_radioGrop=(RadioGroup)findViewById(R.id.dialog_hini_radioGrop);
        if(radioGrop_show){
            dialog_hini_radioGrop.setVisibility(View.VISIBLE);
        }else{
            dialog_hini_radioGrop.setVisibility(View.GONE);
        }
        // The inner listener forwards through the field, so the caller can set or replace the
        // radio listener at any time with setmRadioGroupOnCheckedChangeListener.
        dialog_hini_radioGrop.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(mRadioGroupOnCheckedChangeListener!=null){
                    mRadioGroupOnCheckedChangeListener.onCheckedChanged(group,checkedId);
                }
            }
        });
        if(title!=null){
            mTitle.setText(title);
            // The colour is applied here only when a title is also present.
            if(mTitleColor!=0){
                mTitle.setTextColor(mTitleColor);
            }
        }
        mContent = (TextView) findViewById(R.id.dialog_content);
        if(conten!=null){
            mContent.setText(conten);
        }
        if(confirm!=null){
            mConfirmBtn.setText(confirm);
        }
        if(cancel!=null){
            mCancelBtn.setText(cancel);
        }
    }
    /**
     * The size is taken in sp, so it follows the user's font-scale setting.
     */
    public  void  setDialogTitleSize(float dialog_title_size){
            if(mTitle!=null){
                mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,dialog_title_size);
            }
    }
    public  void  setDialogTitle(String dialog_title){
        title=dialog_title;
        if(mTitle!=null){
            mTitle.setText(title);
        }
    }
    public  void  setDiaLogMode(int mode){
             dialog_mode=mode;
    }
    /**
     * Sets the title colour and the dialog mode together; for example, (Color.RED, 1) colours the
     * title and stops the buttons from auto-dismissing.
     */
    public  void  setDialogTitleColor(int color,int mode){
        mTitleColor=color;
        dialog_mode=mode;
        if(mTitleColor!=0){
            if(mTitle!=null){
                mTitle.setTextColor(mTitleColor);
            }
        }
    }
    public  void  setDialogContent(String dialog_content){
        conten=dialog_content;
        if(mContent!=null){
            mContent.setText(conten);
        }
    }
    public  void  setDialogContentSize(float dialog_content_size){
        if(mContent!=null){
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP,dialog_content_size);
        }
    }
    public  void  setDialogconfirmbtn(String dialog_confirm_btn){
        confirm=dialog_confirm_btn;
        if(mConfirmBtn!=null){
            mConfirmBtn.setText(confirm);
        }
    }
    public  void  setDialogcancel(String dialog_cancel_btn){
        cancel=dialog_cancel_btn;
        if(mCancelBtn!=null){
            mCancelBtn.setText(cancel);
        }
    }
    public  void  setDialogcancelShow(boolean  mode){
        if(mCancelBtn!=null){
            if(mode){
                mCancelBtn.setVisibility(View.VISIBLE);
            }else{
                mCancelBtn.setVisibility(View.GONE);
            }
        }
    }
    /**
     * -1 clears every check. Any other value is passed to RadioGroup.check as a view id, so 0 is
     * not a valid way to clear.
     */
    public  void  setDialogRadioGroupCheck(int id){
      if(dialog_hini_radioGrop!=null){
          if(id==-1){//清除所有勾选
              dialog_hini_radioGrop.clearCheck();
          }else{
              dialog_hini_radioGrop.check(id);
          }
      }
    }
    private void initEvent() {
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal sits inside the null check, so with no listener set the buttons do
                // nothing, even in mode 0.
                if (mClickListener != null) {
                    mClickListener.onCancelClick();
                    if (dialog_mode == 0) {
                        dismiss();
                    }
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs first and the dismiss comes after it, so the callback can
                // still read getEdimsg() or the radio state.
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                    if (dialog_mode == 0) {
                        dismiss();
                    }
                }
            }
        });
        // A title click only notifies the listener and never dismisses the dialog.
        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mClickListener!=null){
                    mClickListener.onTextTitleClick();

                }
            }
        });
    }


    public void setOnDialogActionClickListener(OnDialogActionClickListener listener) {
        mClickListener = listener;
    }

    public void setOnDialogBackPressedListener(OnDialogonBackPressedListener listener) {
        mOnDialogonBackPressedListener = listener;
    }

    public  void  setmRadioGroupOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener checkedChangeListener){
        mRadioGroupOnCheckedChangeListener=checkedChangeListener;
    }
    /**
     * Receives button and title clicks; in mode 0 the buttons dismiss the dialog after each
     * callback returns.
     */
    public interface OnDialogActionClickListener {
        void onConfirmClick();

        void onCancelClick();
        void   onTextTitleClick();
    }

    /**
     * Called after the default back-press handling of the dialog.
     */
    public interface OnDialogonBackPressedListener {
        void  ononBackPressedListener();
    }
}
