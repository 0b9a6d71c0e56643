/*
 * Lets the user pick local audio files from a tone directory and send them over BLE to a connected
 * device as one of four tone slots (0 find car, 1 warning, 4 power-on, 5 power-off), and also play
 * or delete those files. onResume rescans the directory into save_file_list, which backs both the
 * RecyclerView adapter and the per-slot CustomToneDialog list. Tapping a slot row stores its code
 * in tone_type and opens that dialog. The dialog's callback starts an upload through
 * mAPP.mBLEFileTools or changes the start-tone option. Upload progress arrives in
 * mBleFileLissenner, is moved onto the UI thread, and on success saves the file name for the slot
 * in ToneInfoBean. tone_type and updataFilename are shared between the click handlers and that
 * listener, so they must be set before an upload starts.
 */
package com.jaltato.hbcar.activitys;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.jaltato.hbcar.PhoneApplication;
import com.jaltato.hbcar.R;
import com.jaltato.hbcar.audio.AudioPlayer;
import com.jaltato.hbcar.audio.MainActivityRxAudio;
import com.jaltato.hbcar.bean.ToneInfoBean;
import com.jaltato.hbcar.ble.BleCustomLissenner;
import com.jaltato.hbcar.ftp.FTPContants;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.utils.BLEFileTools;
import com.jaltato.hbcar.utils.ToastUtils;
import com.jaltato.hbcar.views.CustomDialog;
import com.jaltato.hbcar.views.CustomPromissDialog;
import com.jaltato.hbcar.views.CustomToneDialog;
import com.jaltato.hbcar.views.SpacesItemDecoration;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click listener for the four slot rows and their four delete buttons, all dispatched
 * in onClick below.
 */
public class CustomToneActivity extends AppCompatActivity implements View.OnClickListener
{
    /**
     * Static and public, so it stays null until onCreate assigns it. It keeps its trailing slash,
     * so file names can be appended directly.
     */
    public static String tonedir;
    private PhoneApplication mAPP;
    private Context mContext;
    private RelativeLayout yuyin_down;//下电音效
    private RelativeLayout yuyin_findcar;//寻车音效
    private ImageView img_custom_tone;
    private RelativeLayout yuyin_up;//上电音效
    private RelativeLayout yuyin_warn;//报警音效
    private TextView txt_warn_hini;

    private RecyclerView recyclerView_file;
    private FileRecyclerViewAdapter recyclerView_fileAdapter;
    /**
     * The only file list in the activity; adapter positions and showSetDialog both index into it,
     * and onResume rebuilds it.
     */
    private ArrayList<File> save_file_list=new ArrayList<>();

    private CustomPromissDialog mCustomPromissDialog;//权限设置
    private CustomToneDialog mCustomToneDialog;//音效设置

    /**
     * Keeps its value after a row tap; updataBleTone passes it to startSendFile and the
     * upload-success branch saves the file name under it.
     */
    private int tone_type=-1;//-1 初始化 0寻车，1，报警 4上电，5，下电
    private CustomDialog mDialogCustom;//提示框
    private ToneInfoBean mToneInfoBean;
    private AudioPlayer mAudioPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_tone);
        ImmersionBar.with(this).init();

        mAPP=(PhoneApplication)getApplication();
        mContext=this;
        // Uses the parent of the external cache dir, not the cache dir itself. For example, a
        // cache dir of /X/cache gives /X/ + Tone_dir + "/".
        tonedir= mAPP.getExternalCacheDir().getParent()+"/"+ FTPContants.Tone_dir+"/";
        initView();
        init();
        initRecyclerView();
        initPermission();
        initAudio();

        // Falls back to a fresh bean so later reads of mToneInfoBean in showSetDialog and the
        // upload listener never see null.
        mToneInfoBean= (ToneInfoBean) mAPP.getSpHelper().getObject(this,"key_tone_bean_info");
        if (mToneInfoBean==null)
        {
            mToneInfoBean=new ToneInfoBean();
        }
        LogUtils.i("xhd",mToneInfoBean.toString());
    }



    /**
     * The player is shared by the list's play buttons; every playback callback is left empty, so
     * playback state is not tracked here.
     */
    private void initAudio()
    {
        mAudioPlayer=new AudioPlayer(this);
        mAudioPlayer.setOnPlaybackListener(new AudioPlayer.OnPlaybackListener() {
            @Override
            public void onPlaybackStarted() {

            }

            @Override
            public void onPlaybackPaused() {

            }

            @Override
            public void onPlaybackStopped() {

            }

            @Override
            public void onPlaybackCompleted() {

            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }

    /**
     * Rescans on every return to the foreground, so files added or removed while the activity was
     * away show up. listFiles returns null on an I/O error, and no filter is used, so
     * subdirectories are listed too.
     */
    @Override
    protected void onResume() {
        super.onResume();
        save_file_list.clear();
        File file=new File(tonedir);
        if (file.exists()&&file.isDirectory())
        {
            File[] files=file.listFiles();
            if (files!=null)
            {
                for (int i=0;i<files.length;i++)
                {
                    save_file_list.add(files[i]);
                }
            }
        }
        // A full refresh, because the whole list was cleared and rebuilt.
        recyclerView_fileAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses first if still playing, then releases the player's resources.
        if (mAudioPlayer!=null)
        {
            if (mAudioPlayer.isPlaying())mAudioPlayer.pause();
            mAudioPlayer.release();
        }
    }

    /**
     * Row callbacks get click_type 0 from the delete icon and 1 from the play icon; a plain row
     * tap does nothing.
     */
    private void initRecyclerView()
    {
        recyclerView_file=(RecyclerView)findViewById(R.id.recyclerView_file);
        recyclerView_file.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        recyclerView_fileAdapter=new FileRecyclerViewAdapter(this);
        recyclerView_fileAdapter.rigestListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }

            @Override
            public void onItemImageClick(int position,int click_type) {
                // The position comes from getAdapterPosition at click time and indexes straight
                // into save_file_list.
                File file=save_file_list.get(position);
                if (click_type==0)
                {
                    if (file.exists()&&file.isFile())delfile(file,position);
                    else ToastUtils.Companion.showMsg(mAPP,"删除错误",Gravity.CENTER);
                }else if (click_type==1){
                    // Pauses any current playback before re-initialising the same player with the
                    // new file.
                    if (mAudioPlayer.isPlaying())mAudioPlayer.pause();
                    // The absolute path is parsed as a Uri with no scheme.
                    mAudioPlayer.initMediaPlayer(Uri.parse(file.getAbsolutePath()));
                    mAudioPlayer.play();
                }
            }
        });
        recyclerView_file.setAdapter(recyclerView_fileAdapter);
        recyclerView_file.addItemDecoration(new SpacesItemDecoration(20));
    }




    /**
     * Checks in order: BLE connected, then the device capability flag read by
     * getYiBiaoDeviceMsg(14,3), then that f is a non-null existing regular file, and only then
     * asks for confirmation. A zero capability flag reveals the warning text instead of showing a
     * toast.
     */
    private void updataBleTone(File f)
    {
        if(!mAPP.getBleCTools().isBleConnect())
        {
            ToastUtils.Companion.showMsg(mAPP,"蓝牙未连接",Gravity.CENTER);
            return;
        }
        // 设备版本不支持自定义语音时显示提示
        if(mAPP.getYiBiaoDeviceMsg(14,3)==0)
        {
            txt_warn_hini.setVisibility(View.VISIBLE);
            return;
        }


        if (f!=null)
        {
            if (f.exists())
            {
                if (f.isFile())
                {
                    // Nothing is sent until the user confirms in this dialog.
                    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("上传音频").setMessage("是否上传自定义语音："+f.getName()).setNegativeButton("取消",null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {



                                    // Checked again here because the connection can drop while the
                                    // dialog is open.
                                    if(!mAPP.getBleCTools().isBleConnect())
                                    {
                                        ToastUtils.Companion.showMsg(mAPP,"蓝牙未连接",Gravity.CENTER);
                                        return;
                                    }
                                    // Stored before the transfer starts so the cmd==2 branch of
                                    // mBleFileLissenner can save this name under tone_type.
                                    updataFilename=f.getName();
                                    int res=mAPP.mBLEFileTools.startSendFile(f.getAbsolutePath(),tone_type);
                                    mAPP.mBLEFileTools.setBleFileLissenner(mBleFileLissenner);
                                    // A result of -1 from startSendFile leads to the
                                    // file-too-large dialog; other results rely on the listener
                                    // for feedback.
                                    if (res==-1)
                                    {
                                        openOverHini();
                                    }
                                }
                            }).show();
                }else {
                    ToastUtils.Companion.showMsg(mAPP,"文件不对",Gravity.CENTER);
                }
            }else {
                ToastUtils.Companion.showMsg(mAPP,"文件不存在",Gravity.CENTER);
            }
        }else {
            ToastUtils.Companion.showMsg(mAPP,"文件不存在",Gravity.CENTER);
        }
    }

    /**
     * Informational only; both buttons just close the dialog.
     */
    private void openOverHini()
    {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("上传错误").setMessage("上传音频文件太大").setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }).show();
    }

    /**
     * Null until the first confirmed upload; after that it holds the name of the last file sent.
     */
    private String updataFilename=null;

    /**
     * Creates one CustomDialog on first use and reuses it for every progress report. cmd 2 shows
     * both buttons and hides the loading view. Every other cmd, including -1, hides the buttons
     * and shows the loading view.
     */
    private void showCostomDialog(int cmd,String title,String val)
    {
        if(mDialogCustom==null)
        {
            mDialogCustom=new CustomDialog(this);
            mDialogCustom.setDiaLogMode(1);
            mDialogCustom.setOnDialogActionClickListener(new CustomDialog.OnDialogActionClickListener() {
                @Override
                public void onCancelClick() {
                    // Both buttons only dismiss the dialog; no follow-up action is attached.
                    mDialogCustom.dismiss();
                }

                @Override
                public void onConfirmClick() {
                    mDialogCustom.dismiss();
                }

                @Override
                public void onTextTitleClick() {

                }
            });
            mDialogCustom.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {

                }
            });
        }
        // An empty title or value keeps the previous text. For example, a cmd 0 report with an
        // empty errorhini still shows the last content set.
        if (!TextUtils.isEmpty(title))mDialogCustom.setDialogTitle(title);
        if (!TextUtils.isEmpty(val))mDialogCustom.setDialogContent(val);
        mDialogCustom.setDialogconfirmbtn("确定");
        mDialogCustom.setDialogcancel("取消");

        if (cmd==2)
        {
            mDialogCustom.setCancelBtnBtnshow(true);
            mDialogCustom.setConfirmBtnshow(true);
            mDialogCustom.setEditype(1);
            mDialogCustom.setLoad_View(false);
        }  else if (cmd==-1)
        {
            mDialogCustom.setCancelBtnBtnshow(false);
            mDialogCustom.setConfirmBtnshow(false);
            mDialogCustom.setLoad_View(true);
        } else {
            mDialogCustom.setCancelBtnBtnshow(false);
            mDialogCustom.setConfirmBtnshow(false);
            mDialogCustom.setLoad_View(true);
        }

        // show is called only when the dialog is not already visible; any exception from it is
        // logged, not rethrown.
        try
        {
            if (!mDialogCustom.isShowing())mDialogCustom.show();
        }catch (Exception e){
            LogUtils.e("costom_dialog","---bt dialog erorr---"+e.getMessage());
        }
    }

    /**
     * cmd -1 is an error, 0 means started, 1 is progress and 2 is done. Work is posted with
     * runOnUiThread because the dialog is touched from here.
     */
    private BleCustomLissenner.BleFileLissenner mBleFileLissenner=new BleCustomLissenner.BleFileLissenner() {
        @Override
        public void BleFileUpState(int cmd, int progress,String errorhini) {
            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // cmd 1 with progress 42 shows "上传中:42%". Any cmd outside -1..2 is ignored.
                    if (cmd==-1)//上传错误
                        showCostomDialog(cmd,"上传错误",errorhini);
                    else if (cmd==0)//开始上传
                        showCostomDialog(cmd,"开始上传",errorhini);
                    else if (cmd==1)//正在上传
                        showCostomDialog(cmd,"正在上传","上传中:"+progress+"%");
                    else if (cmd==2) {
                        // On success, errorhini becomes the title if it is non-empty; otherwise a
                        // default title is used.
                        String title=!TextUtils.isEmpty(errorhini)?errorhini:"成功";
                        // Records updataFilename under the current tone_type through the SP helper
                        // before showing the completion dialog.
                        mToneInfoBean.updataSaveToneInfo(mContext,tone_type, updataFilename,mAPP.getSpHelper());
                        showCostomDialog(cmd, title, "已完成");
                    }
                }
            });
        }
    };



    /**
     * Binds the slot rows and their delete buttons to onClick, and wires the microphone image and
     * the back button directly.
     */
    private void initView()
    {
        yuyin_down=(RelativeLayout)findViewById(R.id.yuyin_down);
        yuyin_findcar=(RelativeLayout)findViewById(R.id.yuyin_findcar);
        yuyin_up=(RelativeLayout)findViewById(R.id.yuyin_up);
        yuyin_warn=(RelativeLayout)findViewById(R.id.yuyin_warn);
        txt_warn_hini=(TextView)findViewById(R.id.txt_warn_hini);
        img_custom_tone=(ImageView)findViewById(R.id.img_custom_tone);
        // Opens MainActivityRxAudio; the list reflects any new files when onResume runs again on
        // return.
        img_custom_tone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(CustomToneActivity.this, MainActivityRxAudio.class);
                startActivity(intent);
            }
        });
        yuyin_down.setOnClickListener(this);
        yuyin_findcar.setOnClickListener(this);
        yuyin_up.setOnClickListener(this);
        yuyin_warn.setOnClickListener(this);
        findViewById(R.id.yuyin_down_del).setOnClickListener(this);
        findViewById(R.id.yuyin_findcar_del).setOnClickListener(this);
        findViewById(R.id.yuyin_up_del).setOnClickListener(this);
        findViewById(R.id.yuyin_warn_del).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        initPermission();
    }

    /**
     * On API 30 and above without all-files access, opens the system settings page with request
     * code 0x11. For READ_EXTERNAL_STORAGE it adds an entry with state 0 when not granted, or -2
     * when granted but a rationale is requested. showDialog is called on every path.
     */
    private void initPermission()
    {
        if (mCustomPromissDialog==null) mCustomPromissDialog=new CustomPromissDialog(this);
        mCustomPromissDialog.setTitle("权限申请");
        mCustomPromissDialog.setDialogContent(getResources().getString(R.string.app_name)+"需要允许权限才能使用自定义语音");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            if (!Environment.isExternalStorageManager())
            {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                // Launches the settings screen; the storage check below still runs straight away.
                startActivityForResult(intent,0x11);
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            // 33 is the request code that onRequestPermissionsResult matches on.
            mCustomPromissDialog.addPermiss("存储权限","用于访问本地文件",Manifest.permission.READ_EXTERNAL_STORAGE,33,0);
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE))
                mCustomPromissDialog.addPermiss("存储权限","用于访问本地文件",Manifest.permission.READ_EXTERNAL_STORAGE,33,-2);
        }
        mCustomPromissDialog.showDialog();
    }
    /**
     * For code 33, reports state 1 when the first result is granted, and 0 otherwise, including an
     * empty result array from a cancelled request. Other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 33: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)mCustomPromissDialog.setPermissState(33,1);
                else mCustomPromissDialog.setPermissState(33,0);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /**
     * Creates the BLEFileTools singleton on the application object if needed; updataBleTone,
     * delyuyin and the dialog callback use mAPP.mBLEFileTools without null checks.
     */
    private void init()
    {
        if (mAPP.mBLEFileTools==null)mAPP.mBLEFileTools=BLEFileTools.getInstance(mAPP);
    }

    /**
     * Row ids set the slot code (power-off 5, find car 0, power-on 4, warning 1). Delete ids open
     * a device-side delete confirmation for the same codes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.yuyin_down: {tone_type=5;break;}
            case R.id.yuyin_down_del:delyuyin(5,"下电音");break;

            case R.id.yuyin_findcar: {tone_type=0;break;}
            case R.id.yuyin_findcar_del:{
                delyuyin(0,"寻车音");
                break;
            }

            case R.id.yuyin_up:  {tone_type=4;break;}
            case R.id.yuyin_up_del:{delyuyin(4,"上电音");break;}

            case R.id.yuyin_warn: {tone_type=1;break;}
            case R.id.yuyin_warn_del: {delyuyin(1,"报警音");break;}
        }
        // The slot dialog opens whenever tone_type is no longer -1.
        if (tone_type!=-1)showSetDialog();
    }

    /**
     * @description 显示设置对话框
     */
    private void showSetDialog()
    {
        // True when the device flag for this slot is 0 while BLE is connected. While it is true,
        // no local file is marked as selected in the loop below.
        boolean card_state_none=false;
        if (mCustomToneDialog==null)mCustomToneDialog=new CustomToneDialog(mContext);
        ArrayList<CustomToneDialog.FileDateViewInfo> mFileDateViewInfoArrayList=new ArrayList<>();
        // The first entries have no file. Most slots add one type-1 entry; power-on adds types 1,
        // 2 and 3 instead.
        switch (tone_type)
        {
            case 5:
                tone_type=5;
                mCustomToneDialog.setTitleDialog("下电音效");
                card_state_none=mAPP.getYiBiaoDeviceMsg(15,1)==0 && mAPP.getBleCTools().isBleConnect();
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,1,tone_type,card_state_none));
                break;
            case 0:
                tone_type=0;
                mCustomToneDialog.setTitleDialog("寻车音效");
                card_state_none=mAPP.getYiBiaoDeviceMsg(15,2)==0 && mAPP.getBleCTools().isBleConnect();
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,1,tone_type,card_state_none));
                break;
            case 1:
                tone_type=1;
                mCustomToneDialog.setTitleDialog("报警音效");
                card_state_none=mAPP.getYiBiaoDeviceMsg(15,3)==0 && mAPP.getBleCTools().isBleConnect();
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,1,tone_type,card_state_none));
                break;
            case 4:
                tone_type=4;
                mCustomToneDialog.setTitleDialog("上电音效");
                card_state_none=mAPP.getYiBiaoDeviceMsg(15,0)==0 && mAPP.getBleCTools().isBleConnect();
                // Power-on options take their selected state from yb_card_startType values 0, 2
                // and 1 in that order; the card_state_none computed above only affects file
                // marking.
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,1,tone_type,mAPP.yb_card_startType==0));
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,2,tone_type,mAPP.yb_card_startType==2));
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,3,tone_type,mAPP.yb_card_startType==1));
                break;
        }

        // Compares each file name, ignoring case, with the name stored for the slot, and marks
        // only the first match. For example, stored "a.mp3" with files [b.mp3, A.MP3, a.mp3] marks
        // A.MP3 only, because card_state_none turns true after it.
        for (int i=0;i<save_file_list.size();i++)
        {
            if (card_state_none==false)
            {
                boolean card_state=false;
                if (tone_type==5&&mToneInfoBean.getCar_tone_down().equalsIgnoreCase(save_file_list.get(i).getName()))card_state=true;
                else if (tone_type==4&&mToneInfoBean.getCar_tone_up().equalsIgnoreCase(save_file_list.get(i).getName()))card_state=true;
                else if (tone_type==0&&mToneInfoBean.getCar_tone_find().equalsIgnoreCase(save_file_list.get(i).getName()))card_state=true;
                else if (tone_type==1&&mToneInfoBean.getCar_tone_warn().equalsIgnoreCase(save_file_list.get(i).getName()))card_state=true;
                // 只标记第一个匹配的文件
                card_state_none=card_state;
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(save_file_list.get(i),0,tone_type,card_state));
            }else {
                mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(save_file_list.get(i),0,tone_type,false));
            }
        }
        // A closing entry of type 100 follows all files; the callback treats tone_type 100 as a
        // request to open MainActivityRxAudio.
        mFileDateViewInfoArrayList.add(new CustomToneDialog.FileDateViewInfo(null,100,tone_type,false));
        // Replaces any earlier listener on the reused dialog. The tone_type parameter hides the
        // field here, while updataBleTone still reads the field.
        mCustomToneDialog.setOnDialogActionClickListener(new CustomToneDialog.ToneDialogActionClickListener() {
            @Override
            public void SettingToneClickListenner(File file, int tone_type,int click_type) {
                // Dismisses before acting, so even the not-connected early returns close the
                // dialog.
                mCustomToneDialog.dismiss();
                if (tone_type==100){//跳转
                    Intent intent=new Intent(CustomToneActivity.this, MainActivityRxAudio.class);
                    startActivity(intent);
                } else
                {
                    // With click_type 4, tone_type values 1, 2 and 3 set yb_card_startType to 0, 2
                    // and 1 and send sendJsonSate(0); any other tone_type uploads the file.
                    if (click_type==4)
                    {
                        if(!mAPP.getBleCTools().isBleConnect())
                        {
                            ToastUtils.Companion.showMsg(mAPP,"蓝牙未连接",Gravity.CENTER);
                            return;
                        }
                        if (tone_type==1){
                            mAPP.yb_card_startType=0;
                            mAPP.getBleCTools().sendJsonSate(0);
                        }else if (tone_type==2){
                            mAPP.yb_card_startType=2;
                            mAPP.getBleCTools().sendJsonSate(0);
                        }else if (tone_type==3){
                            mAPP.yb_card_startType=1;
                            mAPP.getBleCTools().sendJsonSate(0);
                        }
                        else updataBleTone(file);
                    }
                    else {
                        if(!mAPP.getBleCTools().isBleConnect())
                        {
                            ToastUtils.Companion.showMsg(mAPP,"蓝牙未连接",Gravity.CENTER);
                            return;
                        }
                        // With any other click_type, tone_type 1 passes click_type to delSoundFile
                        // with mode 0; anything else uploads the file.
                        if (tone_type==1){ mAPP.mBLEFileTools.delSoundFile(click_type,0);}
                        else updataBleTone(file);
                    }
                }
            }
        });
        // Guards against stacking a second show; the new list is passed only when the dialog is
        // not already showing.
        if (!mCustomToneDialog.isShowing())mCustomToneDialog.showDialog(mFileDateViewInfoArrayList);
    }

    /**
     * Confirms, then asks the device to delete the slot's custom tone with mode 2 if BLE is
     * connected; the shown message says the default tone is restored.
     */
    private void delyuyin(final int tone_type,final String hini_name)
    {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("删除音频："+hini_name).setMessage("是否删除设备自定义语音,删除后将恢复默认语音").setNegativeButton("取消",null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (mAPP.getBleCTools().isBleConnect())
                        {
                            mAPP.mBLEFileTools.delSoundFile(tone_type,2);
                            ToastUtils.Companion.showMsg(mAPP,"已删除",Gravity.CENTER);
                        }else {
                            ToastUtils.Companion.showMsg(mAPP,"蓝牙未连接",Gravity.CENTER);
                        }
                    }
                }).show();
    }



    /**
     * Deletes the local file and removes the entry at the position captured at tap time, then
     * animates just that row out.
     */
    private void delfile(final File file,final int lisipos)
    {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                .setTitle("删除音频").setMessage("是否删除音频文件："+file.getName()).setNegativeButton("取消",null)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                file.delete();
                save_file_list.remove(lisipos);
                recyclerView_fileAdapter.notifyItemRemoved(lisipos);
                ToastUtils.Companion.showMsg(mAPP,"已删除",Gravity.CENTER);
            }
        }).show();
    }

    /**
     * Lets the adapter report taps without knowing the activity; in onItemImageClick, click_type 0
     * means delete and 1 means play.
     */
    private interface OnItemClickListener
    {
        void onItemClick(int position);
        void onItemImageClick(int position,int click_type);
    }
   /**
    * An inner class that reads the activity's save_file_list directly, so the list must change
    * only on the UI thread, followed by a notify call; the constructor ignores its context.
    */
   public class FileRecyclerViewAdapter extends RecyclerView.Adapter<FileRecyclerViewAdapter.ViewHolder>
    {
        private OnItemClickListener listener;

        public void rigestListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public FileRecyclerViewAdapter(Context context) {

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filerecyclerview_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder( ViewHolder holder,final int position)
        {
            File file=save_file_list.get(position);
            // The name is set only when the file still exists on disk.
            if (file.exists())holder.fname.setText(file.getName());
        }

        @Override
        public int getItemCount() {
            return save_file_list.size();
        }

        /**
         * The row, delete icon and play icon each resolve their position with getAdapterPosition
         * at click time, so clicks follow rows that have shifted after removals.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView_del,image_play;
            public TextView fname;
            public ViewHolder(View v) {
                super(v);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)listener.onItemClick(getAdapterPosition());
                    }
                });
                imageView_del=(ImageView)v.findViewById(R.id.image_del);
                image_play=(ImageView)v.findViewById(R.id.image_play);
                fname=(TextView)v.findViewById(R.id.fname);
                imageView_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)listener.onItemImageClick(getAdapterPosition(),0);

                    }
                });
                image_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null)listener.onItemImageClick(getAdapterPosition(),1);
                    }
                });
            }
        }
    }




}
