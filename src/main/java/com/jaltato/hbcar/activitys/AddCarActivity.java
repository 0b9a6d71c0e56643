/*
 * Lets the signed-in user register a car bound to the connected Bluetooth device. onCreate takes
 * the shared BLE helper and the database manager, initview binds the form and prepares a draft
 * dialog, and initevent fills in the device serial and wires the buttons. On save, the entered
 * plate is compared against every stored CarDetail. A match shows a toast and keeps the screen
 * open; otherwise a record with the user name, colour, plate, current time, logo text and device
 * serial is written. The close icon and the dialog's cancel action both just finish the screen.
 */
package com.jaltato.hbcar.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltato.hbcar.R;
import com.jaltato.hbcar.bean.CarDetail;
import com.jaltato.hbcar.ble.BleCTools;
import com.jaltato.hbcar.db.DBManager;
import com.jaltato.hbcar.log.LogUtils;
import com.jaltato.hbcar.views.BackDialog;

import java.util.ArrayList;

public class AddCarActivity extends BaseActivity implements BackDialog.OnDialogActionClickListener {
    /**
     * Shared instance from the application; its serial number fills the device field, which is
     * plain text rather than an input.
     */
    private BleCTools mBleCTools;
    private EditText et_car_number;
    private TextView tv_car_logo, tv_deviceNumber;
    private EditText et_color;
    private ImageView iv_select_carlogo, iv_select_time;
    private TextView tv_title;
    private ImageView iv_tite;
    private Button bt_save;
    private String edit_msg;
    /**
     * Fresh copy of all stored cars, taken on each save click and used only for the duplicate
     * scan.
     */
    private ArrayList<CarDetail> mCarDetail;
    private DBManager mDBManager;
    /**
     * Draft prompt built once in initview with this activity as its listener; its cancel action
     * goes to onCancelClick.
     */
    private BackDialog mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        // Must be set before initevent, which reads the serial from it.
        mBleCTools = mApplication.getBleCTools();
        mDBManager = DBManager.getIntence(this);
        // initview has to run first because initevent uses the views it looks up.
        initview();
        initevent();

    }

    private void initview() {

        et_car_number = (EditText) findViewById(R.id.et_car_number);
        et_color = (EditText) findViewById(R.id.et_car_color);
        tv_car_logo = (TextView) findViewById(R.id.car_logo);
        tv_deviceNumber = (TextView) findViewById(R.id.tv_device_number);
        iv_select_carlogo = (ImageView) findViewById(R.id.iv_car_logo);

        tv_title = (TextView) findViewById(R.id.title_white_bar);
        iv_tite = (ImageView) findViewById(R.id.close);
        bt_save = (Button) findViewById(R.id.bt_add_car);
        // Read when the form is built, so it holds the field's text at that moment, not what the
        // user types later; the duplicate branch logs this value.
        edit_msg = et_car_number.getText().toString();
        if(mDialog == null){
            mDialog = new BackDialog(this);
            mDialog.setDialogContent("是否保存草稿？");
            mDialog.setDialogcancel("不保存");
            mDialog.setDialogconfirmbtn("保存并退出");
            mDialog.setOnDialogActionClickListener(this);
        }
    }

    private void initevent() {
        tv_title.setText("添加车辆信息");
        iv_tite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });


        // The text shown here is also what gets stored with the new car, so the record carries the
        // serial as it was when the screen opened.
        tv_deviceNumber.setText(mBleCTools.getSn());
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.i("AddCarActivity","点击按钮");
                // With an empty plate field nothing is saved, and the screen still closes
                // below.
                if(!TextUtils.isEmpty(et_car_number.getText())){
                    LogUtils.i("AddCarActivity","此时输入框不为空");
                    // Copies the query result so the loop works on its own list.
                    mCarDetail = new ArrayList<>(mDBManager.queryAllCarDetail());
                    if (mCarDetail == null) {
                        LogUtils.i("AddCarActivity","此时数据库为空");
                    } else {
                        LogUtils.i("AddCarActivity","第二个else");
                        // Walks every stored entry; one with the entered plate takes the
                        // duplicate branch, which keeps the screen open.
                        for (int i = 0; i < mCarDetail.size(); i++) {
                            LogUtils.i("AddCarActivity",""+mCarDetail.get(i).getCar_number());
                            // Exact, case-sensitive string match with no trimming, so "A123 " and
                            // "A123" count as different plates.
                            if (et_car_number.getText().toString().equals(mCarDetail.get(i).getCar_number())) {
                                LogUtils.i("AddCarActivity",""+edit_msg);
                                Toast.makeText(AddCarActivity.this, "已经存在这个车牌号了，请勿重复输入",Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                LogUtils.i("AddCarActivity","第三个else");
                            }
                        }
                    }
                    // The timestamp is milliseconds since the epoch at the moment of saving; the
                    // logo value is whatever text the logo view shows.
                    mDBManager.addCarDetail(new CarDetail(mApplication.mUserInfo.userName, et_color.getText().toString(),
                            et_car_number.getText().toString(), System.currentTimeMillis(), tv_car_logo.getText().toString(),
                            tv_deviceNumber.getText().toString()));
                }
                // Reached on every click except a duplicate plate, so saving closes the screen.
                finish();
            }
        });

    }

    @Override
    public void onCancelClick() {
        // Choosing not to save the draft just leaves the screen.
        finish();
    }

    @Override
    public void onConfirmClick() {

    }
}
