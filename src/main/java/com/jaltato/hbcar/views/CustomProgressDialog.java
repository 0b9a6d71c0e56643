/*
 * Builds a ProgressDialog whose content is replaced by R.layout.customprogressdialog, where an
 * ImageView plays the anim_upload_progress animation beside a message TextView. The width and
 * height default to 0, so the window keeps the theme's size unless setmWidth_h is given two
 * non-zero dp values before the first show(). onCreate inflates the layout, applies any size,
 * starts the animation on the image and only then installs the view as the content.
 */
package com.jaltato.hbcar.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;

public class CustomProgressDialog extends ProgressDialog{
    private Context context;
    private TextView progress_dialog_msg;
    private  float mHeight_dialog=0;
    private  float mWidth_dialog=0;
    public CustomProgressDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }
    /**
     * The values are in dp and must be set before the dialog's first show(), because onCreate
     * reads them only once.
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
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated with no parent, and then becomes the window content through
        // setContentView below.
        View v = View.inflate(getContext(), R.layout.customprogressdialog, null);
        if(mHeight_dialog!=0&&mWidth_dialog!=0){//设置dialog的大小
            setAttributes();
        }
        ImageView loadingImageView = (ImageView) v
                .findViewById(R.id.loading);
        progress_dialog_msg=(TextView)v.findViewById(R.id.progress_dialog_msg);

        // 加载动画
        Animation urlAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.anim_upload_progress);
        // 使用ImageView显示动画
        loadingImageView.setAnimation(urlAnimation);
        // Setting the inflated view as content replaces the standard progress layout supplied by
        // ProgressDialog.
        setContentView(v);
    }


    /**
     * Only forwards to ProgressDialog.show(), which runs onCreate on the first call.
     */
    @Override
    public void show() {
        super.show();
    }
}
