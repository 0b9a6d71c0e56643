/*
 * Shows an advertisement image in a dialog, loaded with Glide from the URL given to showDialog,
 * with the window sized in dp when the dialog is created. A checkbox in the layout lets the user
 * suppress later shows: when the dialog is dismissed with it checked, "sp_dialog_adv_hini" is
 * saved through the application's preference helper, and showDialog returns early whenever that
 * saved flag is true. Confirm, cancel and title taps are forwarded to an
 * OnDialogActionClickListener, and dialog_mode decides whether confirm and cancel also close the
 * dialog.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;

public class CustomADVDialog extends Dialog {
    private TextView mTitle;
    private TextView mContent;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private ImageView adv_image;

    private String title;
    private String conten;
    private String confirm;
    private String cancel;
    private TextView show_time_del;

    private CheckBox checkbox_hini;
    private OnDialogActionClickListener mClickListener = null;
    private PhoneApplication mApp;

    private OnDialogonBackPressedListener mOnDialogonBackPressedListener = null;
    private RadioGroup.OnCheckedChangeListener mRadioGroupOnCheckedChangeListener = null;
    /**
     * Zero is treated as "no custom color", so a fully transparent color value can never be
     * applied to the title.
     */
    private int mTitleColor = 0x00000000;

    /**
     * Sizes are in dp and become px in setAttributes; onCreate applies them once, so later changes
     * take effect only if setAttributes is called again.
     */
    private float mHeight_dialog = 280;
    private float mWidth_dialog = 330;
    /**
     * Set true by the first showDialog that displays the dialog, and nothing in this class sets it
     * back, so one instance shows its ad at most once.
     */
    private boolean Is_dialogshow = false;
    /**
     * 0 means confirm and cancel clicks dismiss the dialog after notifying the listener; any other
     * value leaves it open.
     */
    private int dialog_mode = 0;
    private Context mContext;


    public CustomADVDialog(Context context) {
        super(context, R.style.MyDialog);
        // The cast requires the application object to be a PhoneApplication, otherwise
        // construction throws ClassCastException.
        mApp = (PhoneApplication) context.getApplicationContext();
        mContext = context;
        // The layout is inflated here rather than in onCreate, so the view fields exist right away
        // and every setter can update its view before the first show.
        initView();
    }


    @Override
    public void onBackPressed() {
        // The base Dialog handling runs first, then the listener is told; the listener is
        // optional.
        super.onBackPressed();
        if (mOnDialogonBackPressedListener!=null){
            mOnDialogonBackPressedListener.ononBackPressedListener() ;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside do not close the dialog, so it ends only through the close view, the
        // buttons or back.
        setCanceledOnTouchOutside(false);
        initEvent();
        // A zero width or height skips sizing and leaves the window at the size the style and
        // layout give it.
        if (mHeight_dialog != (float) 0.0 && mWidth_dialog != (float) 0.0) {
            setAttributes();
        }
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

    /**
     * 显示一个dialog
     */
    public void showDialog(String url) {
        // A null or empty URL shows nothing.
        if (TextUtils.isEmpty(url))
            return;
        // Reads the saved suppression flag, false when it was never stored.
        boolean  sp_dialog_adv_hini = mApp.getSpHelper().getBooleanParameter("sp_dialog_adv_hini",false);
        if(sp_dialog_adv_hini)
            return;

        // isShowing stops a second show while visible; Is_dialogshow also stops a show after the
        // dialog has been dismissed.
        if (!this.isShowing() && !Is_dialogshow) {
            Is_dialogshow = true;
            // Glide loads asynchronously, so the dialog appears at once with the placeholder and
            // switches to the image, or to the error icon if loading fails.
            Glide.with(mContext).load(url)
                    .placeholder(R.mipmap.loading_b)
                    .error(R.mipmap.warn_icon).into(adv_image);
            this.show();
        }
    }


    //返回CheckBox 是否点击了
    public boolean isChecBox() {
        return checkbox_hini.isChecked();
    }


    /**
     * 加载布局，显示到页面
     */
    private void initView() {
        setContentView(R.layout.advdialog);
        mConfirmBtn = (TextView) findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = (TextView) findViewById(R.id.dialog_cancel_btn);
        adv_image = (ImageView) findViewById(R.id.adv_image);
        show_time_del = (TextView) findViewById(R.id.show_time_del);
        checkbox_hini = (CheckBox) findViewById(R.id.checkbox_hini);
        // Every way of dismissing goes through this listener; it only ever stores true, so
        // unchecking the box never clears a flag already saved.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isChecBox()){
                    mApp.getSpHelper().setParameter("sp_dialog_adv_hini",true) ;
                }
            }
        });
        // This view is the dialog's close control.
        show_time_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mTitle = (TextView) findViewById(R.id.dialog_title);
        // The text fields are still null when the constructor runs this, so the layout's own text
        // stays until a setter replaces it.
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


    //设置布局文件里面的字体大小
    public void setDialogTitleSize(float size) {
        if (mTitle != null) {
            // The size is interpreted in sp, so it follows the user's font scale.
            mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    //设置布局文件里面的字体内容

    public void setDialogTitle(String title) {
        this.title = title;
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    //设置 sd 按键回调的模式，
    public void setDiaLogMode(int dialog_mode) {
        this.dialog_mode = dialog_mode;
    }

    //设置布局文件里面的字体颜色
    public void setDialogTitleColor(int color, int dialog_mode) {
        mTitleColor = color;
        // Overwrites dialog_mode as well, so choosing a title color also changes whether confirm
        // and cancel dismiss the dialog.
        this.dialog_mode = dialog_mode;
        if (color != 0x00000000) {
            if (mTitle != null) {
                mTitle.setTextColor(mTitleColor);
            }
        }
    }


    //设置布局文件里面的字体内容
    public void setDialogContent(String content) {
        this.conten = content;
        if (mContent != null) {
            mContent.setText(conten);
        }
    }


    //设置布局文件里面的字体大小
    public void setDialogContentSize(float size) {
        if (mContent != null) {
            mContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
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


    /**
     * 设置Dialog有无cancel按钮
     */

    public void setDialogcancelShow(boolean show) {
        if (mCancelBtn != null) {
            if (show) {
                mCancelBtn.setVisibility(View.VISIBLE);
            } else {
                mCancelBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Called from onCreate, so listeners attach on first show; each click reads mClickListener at
     * that moment, so the listener may be set before or after showing.
     */
    private void initEvent() {
        // 给按钮设置点击事件监听器
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the button does nothing, not even dismiss.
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
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onConfirmClick();
                    if (dialog_mode == 0) {
                        dismiss();
                    }
                }
            }
        });

        mTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onTextTitleClick();
                }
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

    public void setOnDialogBackPressedListener(
            OnDialogonBackPressedListener listener) {
        this.mOnDialogonBackPressedListener = listener;
    }



    public void setmRadioGroupOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener){
        this.mRadioGroupOnCheckedChangeListener = listener ;
    }



    public interface OnDialogActionClickListener {
        void onConfirmClick();

        void onCancelClick();

        void onTextTitleClick();
    }


    public interface OnDialogonBackPressedListener {
        void ononBackPressedListener();
    }
}
