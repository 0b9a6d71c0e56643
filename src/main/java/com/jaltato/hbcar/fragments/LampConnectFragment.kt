/*
 * Lists Bluetooth LE devices found by the hosting LampActivity; tapping a row connects to it and
 * long-pressing the connected row disconnects it. Once the activity exists, init starts a scan
 * with a listener. Each scan callback only re-arms a delayed message, so the main-thread handler
 * refreshes the adapter and the device-name label once, 200 ms after the last callback. The
 * activity owns all device state (bt_conncet_List, BLE_adrees, isBleConnect), and this fragment
 * only renders it and forwards connect and disconnect requests.
 */
package com.jaltato.hbcar.fragments

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.jaltato.hbcar.R
import com.jaltato.hbcar.activitys.LampActivity
import com.jaltato.hbcar.ble.BTUPDateLissenner
import com.jaltato.hbcar.ble.BluetoothDeviceInfo
import com.jaltato.hbcar.log.LogUtils

class LampConnectFragment : Fragment() {
    companion object {
        fun newInstance() = LampConnectFragment()
    }

    /**
     * Set in init from the hosting activity. The adapter and both click listeners read device data
     * through it.
     */
    var mLampActivity: LampActivity? = null

    var adapter: BTListAdapter? = null

    private var byteDates = ByteArray(4)

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.lamp_fragment_connect, container, false)
    }

    /**
     * init runs here because the activity is attached and the view exists by now; requireView
     * would throw if it were called before onCreateView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    fun init() {
        // A null activity leaves this null and skips scanning. A host that is not a LampActivity
        // throws ClassCastException.
        mLampActivity = getActivity() as LampActivity?
        if (mLampActivity != null) {
            mLampActivity!!.StartScanLeDevice(true, mBTUPDateLissenner)
        }
        requireView()?.findViewById<TextView>(R.id.ble_name)?.setText("当前设备:  " + mLampActivity?.bt_name)
        // The same adapter instance is kept and reattached if the view is created again.
        if (adapter == null) adapter = BTListAdapter()
        requireView()?.findViewById<ListView>(R.id.list_devices)?.adapter = adapter
        requireView()?.findViewById<ListView>(R.id.list_devices)?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, index: Int, id: Long) {
                val device = mLampActivity?.bt_conncet_List?.get(index)?.mBluetoothDevice
                // Connects only when the row's address differs from BLE_adrees, ignoring case, so
                // tapping the already-connected device does nothing. A null BLE_adrees makes the
                // comparison null rather than false, which also blocks the connect.
                if (device != null && mLampActivity?.BLE_adrees?.equals(mLampActivity?.bt_conncet_List?.get(index)?.mBluetoothDevice?.address, ignoreCase = true) == false) {
                    mLampActivity?.connect(device.address)
                    Toast.makeText(mLampActivity, "连接中...", Toast.LENGTH_SHORT).show()
                }
            }
        }
        requireView()?.findViewById<ListView>(R.id.list_devices)?.onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View, index: Int, id: Long): Boolean {
                // Unlike a tap, the address match here is case-sensitive. Clearing BLE_adrees
                // makes getView's connected test fail for this row. Returning true consumes the
                // long press, so the tap listener does not also fire.
                if (mLampActivity?.bt_conncet_List?.size!! > index) {
                    val device = mLampActivity?.bt_conncet_List?.get(index)?.mBluetoothDevice
                    if (device != null && mLampActivity!!.isBleConnect && mLampActivity!!.BLE_adrees == device.address) {
                        mLampActivity!!.BLE_adrees = ""
                        mLampActivity?.disconnect()
                    }
                }
                return true
            }
        }
    }

    //扫描到设备后延时刷新列表
    private val mBTUPDateLissenner: BTUPDateLissenner = object : BTUPDateLissenner {
        override fun scanndevices(list: List<BluetoothDeviceInfo>) {
            // Removing the pending message first debounces bursts of results. For example,
            // callbacks at 0, 50 and 120 ms produce a single refresh at 320 ms.
            mHandler.removeMessages(MSG_HANDLER_UPDATE_UI)
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HANDLER_UPDATE_UI, 0x65, -1), 200)

        }

    }

    private val MSG_HANDLER_UPDATE_UI = 0x10
    /**
     * Bound to the main looper, so the list and label are touched on the UI thread whatever thread
     * delivers scan results.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (msg.what == MSG_HANDLER_UPDATE_UI) { //蓝牙扫描后的结果
                adapter?.notifyDataSetChanged()
                // The label update is skipped if the view is gone when the delayed message arrives,
                // e.g. after the fragment's view is destroyed within the 200 ms delay.
                view?.findViewById<TextView>(R.id.ble_name)?.setText("当前设备:  " + mLampActivity?.bt_name)
            }
        }
    }

    inner class BTListAdapter : BaseAdapter() {
        override fun getCount(): Int {
            // The row count mirrors the activity's list, which must be non-null while this adapter
            // is attached.
            return mLampActivity?.bt_conncet_List!!.size
        }

        /**
         * Returns the wrapped BluetoothDevice rather than the info entry, or null when the list or
         * that entry is null.
         */
        override fun getItem(i: Int): BluetoothDevice? {
            return if (mLampActivity?.bt_conncet_List != null && mLampActivity?.bt_conncet_List!![i] != null) {
                mLampActivity?.bt_conncet_List!![i]?.mBluetoothDevice
            } else null
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
            var holder: ViewHolder? = null
            LogUtils.i("Ble_Lamp", "---sendBleCmd---size = " + mLampActivity?.bt_conncet_List?.size!! + ", " + mLampActivity?.bt_conncet_List?.get(i)?.mBluetoothDevice?.address)
            var mView: View? = null
            // Inflates and caches views only when no recycled row is offered. Otherwise it reuses
            // the holder stored in the row's tag.
            if (view == null) {
                holder = ViewHolder()
                mView = LayoutInflater.from(mLampActivity).inflate(R.layout.list_bt_item, viewGroup, false)
                holder.bt_name = mView.findViewById(R.id.name)
                holder.bt_adress = mView.findViewById(R.id.adress)
                holder.bt_state = mView.findViewById(R.id.state)
                mView.tag = holder
            } else {
                mView = view
                holder = mView.tag as ViewHolder
            }
            if (holder != null && holder.bt_name != null) {
                holder.bt_name?.setText(mLampActivity?.bt_conncet_List?.get(i)?.mBluetoothDevice?.name)
            }
            if (holder != null && holder.bt_adress != null) {
                holder.bt_adress!!.text = mLampActivity?.bt_conncet_List?.get(i)?.mBluetoothDevice?.address
            }
            // The address text is filled but always hidden.
            holder?.bt_adress!!.visibility = View.GONE
            // A row shows green "已连接" only while isBleConnect is true and its address matches
            // BLE_adrees, ignoring case. Every other row shows red "未连接".
            if (!(mLampActivity?.isBleConnect == true && mLampActivity?.BLE_adrees.equals(mLampActivity?.bt_conncet_List?.get(i)?.mBluetoothDevice?.address, ignoreCase = true))) {
                holder?.bt_state!!.text = "未连接"
                holder?.bt_state!!.setTextColor(Color.RED)
            } else {
                holder?.bt_state!!.text = "已连接"
                holder?.bt_state!!.setTextColor(Color.GREEN)
            }
            return mView!!
        }

        /**
         * Caches the row's three TextViews, so findViewById runs once per inflated row instead of
         * on every bind.
         */
        private inner class ViewHolder {
            var bt_name: TextView? = null
            var bt_adress: TextView? = null
            var bt_state: TextView? = null
        }
    }
}
