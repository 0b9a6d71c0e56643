/*
 * Shows a bottom-anchored single-choice list dialog of preset options and reports the picked
 * option through a listener. A caller invokes showDialog with a main category, and either supplies
 * labels and flags or lets the dialog build rows from values on the application object or from a
 * byte of BLE controller data. The rows go into list_datas, and the inner adapter draws a check
 * icon and highlight color on any row whose swtch_id is 1. The constructor binds the layout and
 * cancel button, but the item-click handling is only installed by init when onCreate runs on the
 * first show.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.utils.DisplayUtil;

import java.util.ArrayList;

/**
 * One list and one adapter last for the dialog's whole life; each showDialog call refills the same
 * list rather than replacing it, so the adapter and the click handler always see the current rows.
 */
public class CustomSetingDialog extends Dialog {
    private PhoneApplication mApp;

    private Context mContext;
    /**
     * Stays null until setOnDialogActionClickListener is called; clicks still update the selection
     * and dismiss without it.
     */
    private SettingDialogActionClickListener mClickListener = null;
    private float mHeight_dialog = 210.0f;// 对话框高度（单位：dip）
    private float mWidth_dialog = 250.0f;// 对话框宽度（单位：dip）

    private ListView dialog_listView;
    private TextView dialog_text_quxiao;
    //========================================================定义一下数据源=====================================================
    private ArrayList<DateViewInfo> list_datas;
    //========================================================适配器==========================================================
    private ListViewAdapter mListViewAdapter;

    public final static String STR_CASTOM_ON = "开启";
    public final static String STR_CASTOM_OFF = "关闭";


    /**
     * initView runs here rather than in onCreate so that dialog_listView exists before a caller's
     * first showDialog, which uses it before show triggers onCreate.
     */
    public CustomSetingDialog(Context context) {
        super(context, R.style.MySettingDialog);
        mApp = (PhoneApplication) context.getApplicationContext();
        mContext = context;
        initView();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * The framework calls this once, on the first show; init then reuses any adapter showDialog
     * has already built and adds the click handling.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 点击Dialog以外的区域，Dialog消失
         */
        setCanceledOnTouchOutside(true);

        init();
    }

    /**
     * Sizes the window to mWidth_dialog by mHeight_dialog dip, converted to pixels through
     * DisplayUtil.dip2px.
     */
    public void setAttributes() {
        Window mWindow = getWindow();
        WindowManager.LayoutParams mWindowLp = mWindow.getAttributes();
        mWindowLp.width = DisplayUtil.dip2px(getContext(), mWidth_dialog);
        mWindowLp.height = DisplayUtil.dip2px(getContext(), mHeight_dialog);
        mWindow.setAttributes(mWindowLp);
    }


    private void initView() {
        setContentView(R.layout.dialog_setting);
        // Bottom gravity makes lp.y an offset up from the bottom edge, so the dialog sits 20 px
        // above it.
        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.y = 20;
        getWindow().setAttributes(lp);
        dialog_listView = (ListView) findViewById(R.id.dialog_listView);
        dialog_text_quxiao = (TextView) findViewById(R.id.dialog_text_quxiao);


        dialog_text_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The null checks let this run after showDialog has created the list and adapter without
     * discarding them; setAdapter just sets the same adapter again.
     */
    private void init() {
        if (list_datas == null) {
            list_datas = new ArrayList<DateViewInfo>();
        }
        if (mListViewAdapter == null)
            mListViewAdapter = new ListViewAdapter(mContext, list_datas);
        dialog_listView.setAdapter(mListViewAdapter);
        dialog_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing first leaves exactly one flagged row: if row 2 was flagged and row 0 is
                // tapped, row 2 drops to 0 and row 0 becomes 1 before the refresh.
                cleanDatestate();
                DateViewInfo dateViewInfo = list_datas.get(position);
                dateViewInfo.swtch_id = 1;
                mListViewAdapter.notifyDataSetChanged();//刷新图标
                // The listener gets the row's main category, sub choice and label; dismiss follows
                // whether or not a listener is set.
                if (mClickListener != null)
                    mClickListener.SettingDialogClickListenner(dateViewInfo.info_id, dateViewInfo.sub_id, dateViewInfo.msg);
                dismiss();
            }
        });
    }

    private void cleanDatestate() {
        for (int i = 0; i < list_datas.size(); i++) {
            list_datas.get(i).swtch_id = 0;
        }
    }

    /**
     * 设置对话框点击事件监听
     *
     * @param Listener
     */
    public void setOnDialogActionClickListener(SettingDialogActionClickListener Listener) {
        mClickListener = Listener;
    }

    /**
     * Implemented by the screen that opens the dialog; it is called from the list's item click,
     * just before the dialog dismisses.
     */
    public interface SettingDialogActionClickListener {
        /**
         * 执行窗口的单击事件
         */
        public void SettingDialogClickListenner(ItemMain_ID id_msg, ItemSub_ID id2_msg, String s);
    }

    /**
     * Selects which preset branch showDialog builds when no labels are passed, and is echoed back
     * to the listener as the row's info_id.
     */
    enum ItemMain_ID {

        GANYING_JULI,
        ZHENGD_DONG,

        CAR_STARVOICE,
        CAR_FIND,
        CAR_LABAYINXIAO,
        CAR_START_SPEECHMODE,   //语音模式
        CAR_TCS,
        CAR_CASTOM_COOM;
    }

    //数据结构
    public static class DateViewInfo {
        public String msg = "";
        public ItemMain_ID info_id;
        /**
         * A value of 1 marks the selected row; getView treats any other value as unselected.
         */
        public int swtch_id = 0;
        public ItemSub_ID sub_id;

        public DateViewInfo(String msg, ItemMain_ID id, ItemSub_ID sub_id, int swtch_id) {
            this.msg = msg;
            this.info_id = id;
            this.swtch_id = swtch_id;
            this.sub_id = sub_id;
        }
    }

    /**
     * Position code of an option within its category, set by showDialog and handed back to the
     * listener.
     */
    enum ItemSub_ID {
        ItemSub_ID_1,
        ItemSub_ID_2,
        ItemSub_ID_3,
        ItemSub_ID_4,
        ItemSub_ID_5,
        ItemSub_ID_ON
    }


    /**
     * When msg is non-null, id2_msg and msg_value must hold at least msg.length entries, or get
     * and the array index throw; each row takes msg[i] and a flag where only exactly 1 counts as
     * selected, so msg_value {2, 1} flags only the second row.
     */
    public void showDialog(ItemMain_ID id_msg, String[] msg, ArrayList<ItemSub_ID> id2_msg, int[] msg_value) {
        if (list_datas == null) {
            list_datas = new ArrayList<DateViewInfo>();
        }
        // Clearing the list the adapter already holds, instead of making a new one, keeps the
        // adapter's reference valid.
        list_datas.clear();

        // The adapter is built here when showDialog comes before the first show, since init has
        // not run yet.
        if (mListViewAdapter == null) {
            mListViewAdapter = new ListViewAdapter(mContext, list_datas);
            dialog_listView.setAdapter(mListViewAdapter);
        }

        if (msg != null) {
            for (int i = 0; i < msg.length; i++) {
                DateViewInfo ViewInfo = new DateViewInfo(msg[i], id_msg, id2_msg.get(i), msg_value[i] == 1 ? 1 : 0);
                list_datas.add(ViewInfo);
            }
        } else {
            // Each preset branch adds fixed rows and flags the one matching the stored value; a
            // value matching no case adds no rows, so yb_card_startType 3 leaves an empty list.
            // CAR_TCS and CAR_CASTOM_COOM have no branch and also give an empty list when msg is
            // null.
            if (id_msg == ItemMain_ID.CAR_STARVOICE)//语音类数据
            {
                if (mApp.yb_card_startType == 0) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("欢迎语", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("跑车", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_startType == 1) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("欢迎语", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                    list_datas.add(new DateViewInfo("跑车", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_startType == 2) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("欢迎语", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("跑车", id_msg, ItemSub_ID.ItemSub_ID_3, 1));
                }
            } else if (id_msg == ItemMain_ID.CAR_LABAYINXIAO)//喇叭声效声音
            {
                if (mApp.yb_card_beenp == 0) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("大小姐", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("喇叭", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_beenp == 1) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("大小姐", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                    list_datas.add(new DateViewInfo("喇叭", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_beenp == 2) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("大小姐", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("喇叭", id_msg, ItemSub_ID.ItemSub_ID_3, 1));
                }
            } else if (id_msg == ItemMain_ID.CAR_START_SPEECHMODE)//语音模式
            {
                // The mode is the high four bits of the second ECU data byte: 0x25 shifts to 0x2
                // and masks to 2, flagging the second row; values outside 1 to 3 add all three
                // rows unflagged.
                int msg_index = mApp.getBleCTools().hb_ecubyte_date[1];
                msg_index = (msg_index >> 4) & 0x0f;//语音模式
                if (msg_index == 1) {
                    list_datas.add(new DateViewInfo("节能", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("经济", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("运动", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (msg_index == 2) {
                    list_datas.add(new DateViewInfo("节能", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("经济", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                    list_datas.add(new DateViewInfo("运动", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (msg_index == 3) {
                    list_datas.add(new DateViewInfo("节能", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("经济", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("运动", id_msg, ItemSub_ID.ItemSub_ID_3, 1));
                } else {
                    list_datas.add(new DateViewInfo("节能", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("经济", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("运动", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                }
            } else if (id_msg == ItemMain_ID.CAR_FIND)
            {
                // Only two rows exist here, flagged by carFindType 0 or 1.
                if (mApp.yb_card_carFindType == 0) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("欢迎语", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                } else if (mApp.yb_card_carFindType == 1) {
                    list_datas.add(new DateViewInfo("默认", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("欢迎语", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                }
            } else if (id_msg == ItemMain_ID.GANYING_JULI)
            {
                // This stored value counts from 1, so 1 flags the first row and 3 the third.
                if (mApp.yb_card_carKeyStarType == 1) {
                    list_datas.add(new DateViewInfo("近", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("远", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_carKeyStarType == 2) {
                    list_datas.add(new DateViewInfo("近", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                    list_datas.add(new DateViewInfo("远", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_carKeyStarType == 3) {
                    list_datas.add(new DateViewInfo("近", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("远", id_msg, ItemSub_ID.ItemSub_ID_3, 1));
                }
            } else if (id_msg == ItemMain_ID.ZHENGD_DONG)
            {
                // The mapping is not in numeric order: warnType 1 flags the first row, 0 the
                // second and 2 the third.
                if (mApp.yb_card_warnType == 1) {
                    list_datas.add(new DateViewInfo("低", id_msg, ItemSub_ID.ItemSub_ID_1, 1));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("高", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_warnType == 0) {
                    list_datas.add(new DateViewInfo("低", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 1));
                    list_datas.add(new DateViewInfo("高", id_msg, ItemSub_ID.ItemSub_ID_3, 0));
                } else if (mApp.yb_card_warnType == 2) {
                    list_datas.add(new DateViewInfo("低", id_msg, ItemSub_ID.ItemSub_ID_1, 0));
                    list_datas.add(new DateViewInfo("中", id_msg, ItemSub_ID.ItemSub_ID_2, 0));
                    list_datas.add(new DateViewInfo("高", id_msg, ItemSub_ID.ItemSub_ID_3, 1));
                }
            }
        }

        // Refreshing before the visibility check makes an open dialog redraw with the new rows;
        // show is skipped when already visible, so repeated calls update it in place.
        mListViewAdapter.notifyDataSetChanged();
        if (!isShowing()) {
            show();
        }
    }


    /**
     * Draws the list it was given, which is the dialog's own list_datas, so changes to that list
     * appear after notifyDataSetChanged.
     */
    public class ListViewAdapter extends BaseAdapter {
        private ArrayList<DateViewInfo> datas;
        private Context context;

        public ListViewAdapter(Context mContext, ArrayList<DateViewInfo> mdatas) {
            this.context = mContext;
            this.datas = mdatas;
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows instead of throwing.
            return datas != null ? datas.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            DateViewInfo dv = datas.get(i);
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in the tag, skipping inflation and the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_setting_listview, null);
                viewHolder = new ViewHolder();
                viewHolder.imageView_icon = (ImageView) convertView.findViewById(R.id.setdialog_imageView_icon);
                viewHolder.text_msg = (TextView) convertView.findViewById(R.id.setdialog_text_msg);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.text_msg.setText(dv.msg);
            // Both branches set the icon visibility and text color, so a recycled row never keeps
            // a previous row's highlight.
            if (dv.swtch_id == 1) {
                viewHolder.imageView_icon.setVisibility(View.VISIBLE);
                viewHolder.text_msg.setTextColor(mContext.getResources().getColor(R.color.costom_activity_title_bg_bule));
            } else {
                viewHolder.imageView_icon.setVisibility(View.GONE);
                viewHolder.text_msg.setTextColor(mContext.getResources().getColor(R.color.colortext_custom));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView imageView_icon;
            TextView text_msg;
        }
    }
}
