/*
 * Shows a title-less dialog offering an update. Its confirm and cancel buttons are reported to a
 * listener, and a message view opens a web page in the app's web view activity. Title and content
 * come from setters and are copied into the views only when the view is built, so they must be set
 * before the dialog is shown. Confirm also writes a stored setting through the application's
 * preference helper before closing.
 */
package com.jaltato.hbcar.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.activitys.WebViewActivity;

import java.util.Objects;

public class UpdateDialog extends DialogFragment {


    private TextView mTitle;
    private TextView mConfirmBtn;
    private TextView mCancelBtn;
    private TextView mContent;
    private String title;
    /**
     * Content text held until initView; while it is null, the layout's own text stays.
     */
    private String conten;
    private onUpdateListener mClickListener = null;
    private View rootView = null;
    /**
     * Taken from the hosting activity in onCreateView; it builds the web view intent and reaches
     * the preference helper.
     */
    private PhoneApplication mApplication;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireNonNull throws if the fragment has no dialog, such as when it is added as an
        // embedded fragment.
        Objects.requireNonNull(getDialog()).requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_update_dialog,container,false);
        mApplication = (PhoneApplication) getActivity().getApplication();
        initView();
        initEvent();
        return rootView;
    }

    private void initView(){
        mConfirmBtn = rootView.findViewById(R.id.dialog_confirm_btn);
        mCancelBtn = rootView.findViewById(R.id.dialog_cancel_btn);
        mTitle = rootView.findViewById(R.id.dialog_title);
        rootView.findViewById(R.id.update_msg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens WebViewActivity with a fixed page address under the extra key web_url. The
                // intent is built on the application context and carries FLAG_ACTIVITY_NEW_TASK.
                Intent webViewIntent = new Intent(mApplication, WebViewActivity.class);
                webViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                webViewIntent.putExtra("web_url","http://update-host.example:8099//common_update_index.html");
                startActivity(webViewIntent);
            }
        });
        // Setter values reach the views only here, so calling setDialogTitle or setDialogContent
        // after the view exists changes nothing on screen.
        if (title != null){
            mTitle.setText(title);
        }

        mContent = rootView.findViewById(R.id.dialog_content);
        if (conten != null){
            mContent.setText(conten);
        }
    }

    public void setDialogTitle(String title){
        this.title = title;
    }

    public void setDialogContent(String content){
        this.conten = content;
    }

    private void initEvent() {
        // Without a listener, neither button does anything, not even dismiss the dialog.
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null){
                    mClickListener.onCancel();
                    dismiss();
                }
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null){
                    mClickListener.onConfirm();
                    // Stores 0 under the key sp_dialog_bt_hini after the listener has run and
                    // before the dialog is dismissed.
                    mApplication.getSpHelper().setParameter("sp_dialog_bt_hini",0);
                    dismiss();
                }
            }
        });
    }

    public void setOnUpdateListener(onUpdateListener listener){
        this.mClickListener = listener;
    }

    /**
     * Tells the caller which of the two buttons closed the dialog.
     */
    public interface onUpdateListener{
        void onCancel();
        void onConfirm();
    }
}
