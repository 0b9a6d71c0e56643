/*
 * Lists tone entries in a bottom-anchored dialog and reports a tapped entry to a listener while
 * the dialog stays open. A caller passes showDialog a list of FileDateViewInfo, which the dialog
 * adopts as list_datas and hands to the inner adapter. Each row shows a fixed label for id_type 1
 * to 3, an add-entry label for 100, or otherwise the file's name, with a check icon and highlight
 * color when tone_switch is true. The window is sized to a share of the screen, and the click
 * handling is installed in onCreate on the first show. Tapping never changes tone_switch, so a new
 * selection shows only after the flags are updated and the list is refreshed.
 */
package com.jaltato.hbcar.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import java.io.File;
import java.util.ArrayList;

/**
 * Unlike a dialog that refills one list, this one takes the caller's list object on each
 * showDialog, so the dialog and the caller share it.
 */
public class CustomToneDialog extends Dialog {
	private PhoneApplication mApp;

	private Context mContext;
	private ToneDialogActionClickListener mClickListener = null;
	private float mHeight_dialog = 210.0f;// 对话框高度
	private float mWidth_dialog = 250.0f;// 对话框宽度

	private ListView dialog_listView;
	private TextView dialog_text_quxiao;
	private TextView dialog_title;
	
	//========================================================定义一下数据源=====================================================
	private ArrayList<FileDateViewInfo> list_datas;
	//========================================================适配器==========================================================
	private ListViewAdapter mListViewAdapter;

	public CustomToneDialog(Context context) {
		super(context, R.style.MyDialog);
		mApp = (PhoneApplication) context.getApplicationContext();
		mContext = context;
		initView();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**
		 * 点击Dialog以外的区域，Dialog消失
		 */
		setCanceledOnTouchOutside(true);

		// Both sizes are nonzero, so setAttributes runs here on every first show, and it sizes
		// from the screen rather than from these values.
		if ((mHeight_dialog != 0) && (mWidth_dialog != 0))
			setAttributes();

		init();
	}

	public void setAttributes() {
		Window mWindow = getWindow();
		WindowManager.LayoutParams mWindowLp = mWindow.getAttributes();
		DisplayMetrics metrics = mApp.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		// A 1080 by 1920 px screen gives an 864 by 1344 px window.
		mWindowLp.width =(int)(screenWidth*0.8);
		mWindowLp.height = (int)(screenHeight*0.7);
		mWindow.setAttributes(mWindowLp);
	}


	private void initView() {
		setContentView(R.layout.dialog_setting_tone);
		getWindow().setGravity(Gravity.BOTTOM);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// With bottom gravity this lifts the dialog 60 px off the bottom edge.
		lp.y = 60;
		getWindow().setAttributes(lp);
		dialog_listView = (ListView) findViewById(R.id.dialog_listView);
		dialog_text_quxiao = (TextView) findViewById(R.id.dialog_text_quxiao);
		dialog_title = (TextView) findViewById(R.id.dialog_title);
		dialog_text_quxiao.setBackground(mApp.getDrawable(R.drawable.selector_item_bg));

		dialog_text_quxiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Usable before show, since the constructor has already bound dialog_title.
	 */
	public void setTitleDialog(String title) {
		dialog_title.setVisibility(View.VISIBLE);
		dialog_title.setText(title);
	}

	private void init() {
		if (list_datas == null) {
			list_datas = new ArrayList<FileDateViewInfo>();
		}
		if (mListViewAdapter == null)
			mListViewAdapter = new ListViewAdapter(mContext, list_datas);
		dialog_listView.setAdapter(mListViewAdapter);
		// The handler reads the list_datas field at click time, so it sees whichever list
		// showDialog last assigned.
		dialog_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FileDateViewInfo fileDateViewInfo = list_datas.get(position);
				// The refresh runs before the listener and nothing dismisses the dialog, so it
				// stays open and the rows show only flags that are already set.
				mListViewAdapter.notifyDataSetChanged();//刷新图标
				if (mClickListener != null)
					mClickListener.SettingToneClickListenner(fileDateViewInfo.file,fileDateViewInfo.id_type,fileDateViewInfo.tone_id);
			}
		});
	}

	/**
	 * 设置对话框点击事件监听
	 * 
	 * @param Listener
	 */
	public void setOnDialogActionClickListener(ToneDialogActionClickListener Listener) {
		mClickListener = Listener;
	}

	public interface ToneDialogActionClickListener {
		/**
		 * 执行窗口的单击事件
		 */
		public void SettingToneClickListenner(File file,int id_type,int tone_id);
	}

	//数据结构
	public static class FileDateViewInfo{
		public File file;
		public int id_type=0;
		public int tone_id=0;
		public boolean tone_switch=false;

		public FileDateViewInfo(File f,int type,int tone_id,boolean swtch){
			this.file=f;
			this.id_type=type;
			this.tone_id=tone_id;
			this.tone_switch=swtch;
		}
	}


	public void showDialog(ArrayList<FileDateViewInfo> list) {
		if (list_datas == null) {
			list_datas = new ArrayList<FileDateViewInfo>();
		}
        // When the same list is passed back, clearing is skipped so its entries survive the
        // reassignment below.
        if (list_datas != list) {
            list_datas.clear();
        }
		list_datas=list;
		// A call before the first show builds the adapter on this list; later calls point the
		// existing adapter at the new list with setDatas.
		if (mListViewAdapter == null) {
			mListViewAdapter = new ListViewAdapter(mContext, list_datas);
			dialog_listView.setAdapter(mListViewAdapter); }
			else
			{mListViewAdapter.setDatas(list);}
		mListViewAdapter.notifyDataSetChanged();
		if (!isShowing()) {
			show();
		}
	}


	public class ListViewAdapter extends BaseAdapter {
		private ArrayList<FileDateViewInfo> datas;
		private Context context;

		public ListViewAdapter(Context mContext, ArrayList<FileDateViewInfo> mdatas) {
			this.context = mContext;
			this.datas = mdatas;
		}
		
		/**
		 * Only swaps the reference; notifyDataSetChanged must follow before the rows redraw.
		 */
		public void setDatas(ArrayList<FileDateViewInfo> mdatas){
			this.datas = mdatas;
		}

		@Override
		public int getCount() {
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
			FileDateViewInfo fileDate = datas.get(i);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.filerecyclerview_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image_del = (ImageView) convertView.findViewById(R.id.image_del);
				viewHolder.image_play = (ImageView) convertView.findViewById(R.id.image_play);
				viewHolder.image_selet = (ImageView) convertView.findViewById(R.id.image_selet);
				viewHolder.fname = (TextView) convertView.findViewById(R.id.fname);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			//tone switch
			boolean tone_switch=fileDate.tone_switch;
			// Delete and play icons are hidden on every row of this dialog.
			viewHolder.image_del.setVisibility(View.GONE);
			viewHolder.image_play.setVisibility(View.GONE);
			// The label is chosen by id_type first, and falls back to the file name only for other
			// types with a file.
			if(fileDate.id_type==1)
			{viewHolder.fname.setText("默认音效");}
			else if(fileDate.id_type==2)
			{viewHolder.fname.setText("跑车");}
			else if(fileDate.id_type==3)
			{viewHolder.fname.setText("欢迎语");}
			else if(fileDate.file!=null)
			{viewHolder.fname.setText(fileDate.file.getName());}

			// Both branches set the color and the check icon, so recycled rows drop an earlier
			// row's state.
			if (tone_switch) {
				viewHolder.fname.setTextColor(mContext.getResources().getColor(R.color.costom_activity_title_bg_bule));
				viewHolder.image_selet.setVisibility(View.VISIBLE);
			} else {
				viewHolder.fname.setTextColor(mContext.getResources().getColor(R.color.colortext_custom_def));
				viewHolder.image_selet.setVisibility(View.GONE);
			}

			// Checked last, so type 100 overrides the label and color set above, while the check
			// icon still follows tone_switch.
			if(fileDate.id_type==100)
			{viewHolder.fname.setText("添加音效");
				viewHolder.fname.setTextColor(mContext.getResources().getColor(R.color.costom_activity_title_bg_bule));}

			return convertView;
		}

		class ViewHolder {
			TextView fname;
			ImageView image_del;
			ImageView image_play;
			ImageView image_selet;
		}
	}
}
