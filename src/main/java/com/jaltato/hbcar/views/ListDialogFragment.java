/*
 * Shows a single-choice off/on dialog and keeps the choice in SpHelper under
 * sp_is_dialog_selector. onAttach loads the choice, a tap updates it in memory, and onDestroy
 * writes it back, so it is stored only when the fragment is destroyed.
 */
package com.jaltato.hbcar.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.SpHelper;

public class ListDialogFragment extends DialogFragment {
    private String[] items;
    private SpHelper mSpHelper;
    private int mSelectorItem = 0;
    private Context context = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mSpHelper = new SpHelper(context);
        mSelectorItem =mSpHelper.getIntParameter("sp_is_dialog_selector");
        items = new String[]{"关", "开"};
        // Any stored positive value becomes 1 and anything else becomes 0, so a stored 3
        // preselects 开 and a stored -1 preselects 关.
        if (mSelectorItem>0) {
            mSelectorItem = 1;
        } else {
            mSelectorItem = 0;
        }
        if (mSelectorItem > items.length - 1) {
            mSelectorItem = items.length - 1;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context).setIcon(R.mipmap.ic_spot)
                .setTitle("设备震动灵敏度")
                .setSingleChoiceItems(items, mSelectorItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row index, 0 or 1; it stays in memory until
                                // onDestroy saves it.
                                mSelectorItem = which;
                                Toast.makeText(context, items[which], Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSpHelper.setParameter("sp_is_dialog_selector",mSelectorItem);
    }
}
