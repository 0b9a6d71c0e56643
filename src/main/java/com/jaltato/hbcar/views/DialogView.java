/*
 * Shows a no-title dialog built from the bind_dialog layout, with a title, one text field and
 * confirm and cancel buttons, and passes the outcome to a ClickListenerInterface. The constructor
 * inflates and binds the views, so the title, hint and input type setters can be called any time
 * after construction. show clears the field each time the dialog opens. Either button dismisses
 * the dialog first, then calls the listener: confirm sends Clik_OK with the trimmed text, and
 * cancel sends Clik_OFF with an empty string. With no listener set, a click only closes the
 * dialog.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltato.hbcar.R;

public class DialogView extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private ClickListenerInterface clickListenerInterface;
    private View view;
    private TextView dialog_title;
    private TextView dialog_btnok;
    private TextView dialog_btnoff;
    private EditText mEdiText;

    public DialogView(Context context) {
        super(context);
        this.mContext = context;
        layoutInflater = LayoutInflater.from(context);
        initView();
        setCancelable(true);
    }

    public void setTitile(String tex) {
        if (tex != null) {
            if (dialog_title != null) {
                dialog_title.setText(tex);
            }
        }
    }

    public void setEdiHini(String tex) {
        if (tex != null) {
            if (mEdiText != null) {
                mEdiText.setHint(tex);
            }
        }
    }

    /**
     * Applies the given input type, then always installs a password transformation, so the field
     * shows masked text whatever type is passed.
     */
    public void setEdiInputType(int type) {
        if (mEdiText != null) {
            mEdiText.setInputType(type);
            mEdiText.setTransformationMethod(new PasswordTransformationMethod());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Sizes the window as fractions of the screen. A value of zero or less falls back to 0.8 of
     * the width or 0.5 of the height, so on a 1080-pixel-wide screen width 0 gives 864 pixels and
     * width 0.6 gives 648.
     */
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

    private void initView() {
        view = layoutInflater.inflate(R.layout.bind_dialog, null);
        // The no-title feature is requested before setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        dialog_btnok = view.findViewById(R.id.dialog_confirm_btn);
        dialog_btnoff = view.findViewById(R.id.dialog_cancel_btn);
        dialog_btnok.setOnClickListener(this);
        dialog_btnoff.setOnClickListener(this);
        mEdiText = view.findViewById(R.id.dialog_Edit);
        dialog_title = view.findViewById(R.id.dialog_title);


    }

    @Override
    public void show() {
        super.show();
        // Clears text left from an earlier opening, so each show starts with an empty field.
        if (mEdiText != null) {
            mEdiText.setText("");
        }
    }

    public void setClicklistener(
            ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_btn: {// 确认
                // Dismissing before the callback means the listener runs with the dialog already
                // closed.
                dismiss();
                if (clickListenerInterface != null) {
                    String mAddName = mEdiText.getText().toString().trim();
                    clickListenerInterface.onclik(Clik_OK, mAddName);
                }
                break;
            }
            case R.id.dialog_cancel_btn: {// 取消
                dismiss();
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
}
