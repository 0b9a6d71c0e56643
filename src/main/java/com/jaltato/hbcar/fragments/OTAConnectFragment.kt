/*
 * Lists the BLE devices found by the scanner that the application holds, lets the user connect to
 * a device or drop the current one, and prepares the host activity for OTA once a link is up. The
 * adapter keeps no copy of its own: it reads btScannListDvices from BleCTools each time it draws.
 * Scan and state callbacks post messages to a main-looper handler, which sorts and redraws the
 * list, updates the header, calls the activity's init_ota and may send authentication. The calls
 * must run in order: onAttach stores the application, onActivityCreated builds the views and
 * registers the listener, and onDestroy unregisters it.
 */
package com.jaltato.hbcar.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener

import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.R
import com.jaltato.hbcar.activitys.OTAToolsActivity
import com.jaltato.hbcar.ble.BTUPDateLissenner
import com.jaltato.hbcar.ble.BleCTools
import com.jaltato.hbcar.ble.BluetoothDeviceInfo

import java.util.Collections
import java.util.Comparator

class OTAConnectFragment : Fragment() {
    var mOTAToolsActivity: OTAToolsActivity? = null
    var mApplication: PhoneApplication? = null
    var mContext: Context? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        // The host must be an OTAToolsActivity; the nullable cast accepts a null activity, but an
        // activity of any other type throws.
        mOTAToolsActivity = getActivity() as OTAToolsActivity?
        mApplication = getActivity()?.getApplication() as PhoneApplication
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false, because the fragment manager adds the view to the
        // container itself.
        return inflater.inflate(R.layout.lamp_fragment_connect, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // init runs first so the adapter exists before the scan starts; the first scan results
        // then have a list to refresh.
        init()
        requireView().findViewById<Button>(R.id.hb_btn).setOnClickListener {
            // Comparing with false means a missing BleCTools counts as neither connected nor
            // disconnected, so the button does nothing.
            if (mApplication?.getBleCTools()?.isBleConnect() == false) {
                // 未连接 搜索申请
                mApplication?.getBleCTools()
                    ?.StartScanLeDevice(true, mBTUPDateLissenner)
            }
        }
        if (mApplication?.getBleCTools()?.isBleConnect() == false) {
            mApplication?.getBleCTools()?.StartScanLeDevice(true, mBTUPDateLissenner)
        }
        // The tag string has to match the one passed to unregistBleLissenner in onDestroy.
        mApplication?.getBleCTools()?.registBleLissenner(mBleListener, "OTAConnectFragment")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Messages already queued in mHandler are not removed; their handler reaches the view
        // through view?, so a refresh that runs once the view is gone changes nothing.
        mApplication?.getBleCTools()?.unregistBleLissenner(mBleListener, "OTAConnectFragment")
    }

    var adapter: BTListAdapter? = null
    /**
     * Fills the header, wires pull-to-refresh and attaches the adapter and the tap and long-press
     * handlers. It reads requireView(), so it must only run once the view exists.
     */
    fun init() {  // 初始化顶部显示
        requireView().findViewById<TextView?>(R.id.ble_name)
            ?.setText("当前设备:  " + mApplication?.getBleCTools()?.mCureentdevice?.getName())
        requireView().findViewById<SwipeRefreshLayout?>(R.id.refresh)
            ?.setColorSchemeColors(
                Color.BLACK,
                Color.GREEN,
                Color.RED,
                Color.YELLOW,
                Color.BLUE
            ); // 设置下拉刷新圆环的颜色
        requireView().findViewById<SwipeRefreshLayout?>(R.id.refresh)
            ?.setOnRefreshListener(OnRefreshListener {
                // Restarts a scan only if none is running, then stops the spinner at once; the
                // list itself updates later, when scan callbacks reach mHandler.
                if (requireView().findViewById<SwipeRefreshLayout?>(R.id.refresh)!!.isRefreshing()) {
                    try {
                        if (mApplication?.getBleCTools()?.getScanning() == false) {
                            mApplication?.getBleCTools()?.isBleConnect()
                            mApplication?.getBleCTools()?.scanLeDevice(true)
                        }
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh)
                            .setRefreshing(false) //设置false时表示动画结束
                        Toast.makeText(
                            mContext,
                            "刷新成功", Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                    }
                }
            })
        // The adapter lives in the fragment, so a recreated view gets the same instance; it holds
        // no data of its own.
        if (adapter == null)
            adapter = BTListAdapter()
        requireView().findViewById<ListView>(R.id.list_devices).setAdapter(adapter);
        requireView().findViewById<ListView>(R.id.list_devices).setOnItemClickListener(object :
            AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View,
                position: Int,
                id: Long
            ) {
                // Tapping the device that is already connected does nothing.
                if (mApplication?.getBleCTools()?.isBleConnect()!!) {
                    if (mApplication?.getBleCTools()?.btScannListDvices?.get(position)?.mBluetoothDevice
                            ?.getAddress()?.equals(mApplication?.getBleCTools()?.mCureentdevice?.getAddress()) == true) {
                        return
                    }
                }
                // When another device is connected, the link is closed and the code waits 600 ms
                // before connecting to the new address.
                if (mApplication?.getBleCTools()?.isBleConnect()!!) {
                    mApplication?.getBleCTools()?.close(false)
                    try {
                        Thread.sleep(600)
                    } catch (e: Exception) {
                    }
                }
                // position indexes the shared list as the adapter last drew it; sortByRssid
                // reorders that same list before each redraw, so both stay in step.
                val mBluetoothDevice = mApplication?.getBleCTools()?.btScannListDvices?.get(position)
                // The scan stops before connecting; connect gets the address of the tapped entry.
                mApplication?.getBleCTools()?.scanLeDevice(false)
                mApplication?.getBleCTools()
                    ?.connect(mBluetoothDevice?.mBluetoothDevice?.getAddress())
                Toast.makeText(mContext, "连接中...", Toast.LENGTH_SHORT).show()
            }
        });
        requireView().findViewById<ListView>(R.id.list_devices)
            .setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                override fun onItemLongClick(
                    parent: AdapterView<*>?,
                    view: View,
                    position: Int,
                    id: Long
                ): Boolean {
                    // A long press only has an effect on the device whose address equals BT_adrees
                    // while connected: it closes the link and stops the scan. Returning true
                    // consumes the press, so no tap follows.
                    if (mApplication?.getBleCTools()?.btScannListDvices?.size!! > position) {
                        val mBluetoothDevice = mApplication?.getBleCTools()
                            ?.btScannListDvices?.get(position)?.mBluetoothDevice!!
                        if (mBluetoothDevice != null) {
                            if (mApplication?.getBleCTools()?.isBleConnect() == true) {
                                if (mApplication?.getBleCTools()?.BT_adrees == mBluetoothDevice.getAddress()
                                ) {
                                    mApplication?.getBleCTools()?.close(false)
                                    mApplication?.getBleCTools()?.scanLeDevice(false)
                                }
                            }
                        }
                    }
                    return true
                }
            })
    }

    /**
     * Count and items are read live from BleCTools.btScannListDvices, so every change to that list
     * needs a notifyDataSetChanged, which mHandler sends.
     */
    inner class BTListAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mApplication?.getBleCTools()?.btScannListDvices?.size!!
        }

        override fun getItem(i: Int): BluetoothDeviceInfo? {
            return mApplication?.getBleCTools()?.btScannListDvices?.get(i)
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        private inner class ViewHolder {
            var bt_name: TextView? = null
            var bt_adress: TextView? = null
            var bt_state: TextView? = null
            var bt_rssid: TextView? = null

        }

        /**
         * Standard holder pattern: a new row stores its ViewHolder in the tag, and a recycled row
         * gets it back from there without another findViewById.
         */
        override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
            val view1: View
            val viewHolder: ViewHolder?
            if (view == null) {
                viewHolder = ViewHolder();
                view1 = LayoutInflater.from(mContext)
                    .inflate(R.layout.list_bt_item, viewGroup, false)
                viewHolder.bt_name = view1.findViewById(R.id.name)
                viewHolder.bt_adress = view1.findViewById(R.id.adress)
                viewHolder.bt_state = view1.findViewById(R.id.state)
                viewHolder.bt_rssid = view1.findViewById(R.id.rssid)
                view1.setTag(viewHolder)
            } else {
                viewHolder = view.getTag() as ViewHolder;
                view1 = view
            }
            if (viewHolder?.bt_name != null)
                viewHolder.bt_name?.setText(
                    getItem(
                        i
                    )?.mBluetoothDevice?.getName()
                )
            if (viewHolder?.bt_adress != null)
                viewHolder.bt_adress?.setText(
                    getItem(
                        i
                    )?.mBluetoothDevice?.getAddress()
                )
            if (viewHolder != null)
                if (viewHolder.bt_rssid != null)
                    // Signal strength is shown as a number followed by "dBm", for example -67
                    // becomes "-67 dBm".
                    viewHolder.bt_rssid?.setText(getItem(i)?.rssid.toString() + " dBm")
            // A row shows green "已连接" only if a link is up and its address equals BT_adrees; every
            // other row shows the blue "连接" prompt.
            if (mApplication?.getBleCTools()?.isBleConnect()!! && mApplication?.getBleCTools()
                    ?.BT_adrees
                    ?.equals(getItem(i)?.mBluetoothDevice?.getAddress()) == true
            ) {
                viewHolder!!.bt_state!!.text = "已连接"
                viewHolder!!.bt_state!!.setTextColor(Color.GREEN)
            } else {
                viewHolder!!.bt_state!!.text = "连接"
                viewHolder!!.bt_state!!.setTextColor(Color.BLUE)
            }

            return view1;
        }

    }

    /**
     * The three message codes pick which branch of mHandler's dispatchMessage runs.
     */
    private val MSG_HANDLER_UPDATE_UI = 0x0010
    private val MSG_HANDLER_UPDATE_BT_AUTHENT = 0x0011
    private val MSG_HANDLER_UPDATE_BLE_STATE = 0x0012

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so the list and header update on the UI thread whichever
        // thread the BLE callbacks run on.
        override fun dispatchMessage(msg: Message) {
            super.dispatchMessage(msg)
            if (msg.what == MSG_HANDLER_UPDATE_UI) {
                // Sorting only happens when there are two or more entries; the list is sorted in
                // place by descending rssid.
                if (mApplication?.getBleCTools()?.btScannListDvices?.size!! > 1)
                    sortByRssid()
                adapter?.notifyDataSetChanged()
                view?.findViewById<TextView?>(R.id.ble_name)
                    ?.setText("当前设备:  " + mApplication?.getBleCTools()?.mCureentdevice?.getName())
            } else if (msg.what == MSG_HANDLER_UPDATE_BT_AUTHENT) {
                // Checked when the delayed message arrives: authentication goes out only if there
                // is no user name and the link is still up at that moment.
                if (TextUtils.isEmpty(mApplication?.mUserInfo?.userName))
                    if (BleCTools.getIntence(mApplication).isBleConnect())
                        BleCTools.getIntence(mApplication).sendAuthentication(
                            "12344445555"
                        )
            } else if (msg.what == MSG_HANDLER_UPDATE_BLE_STATE) {
                view?.findViewById<TextView?>(R.id.ble_name)
                    ?.setText("当前设备:  " + mApplication?.getBleCTools()?.mCureentdevice?.getName())
                // When connected, the activity prepares OTA, and OTA notifications are turned on
                // if they are still off.
                if (BleCTools.getIntence(mApplication).isBleConnect())
                    mOTAToolsActivity?.init_ota()
                if (mApplication?.getBleCTools()?.isOTANotiy() == false) {
                    if (mApplication?.getBleCTools()?.isBleConnect()!!) {
                        mApplication?.getBleCTools()?.OtaNotiy(true);
                    }
                }
            }
        }
    }
    private val mBTUPDateLissenner: BTUPDateLissenner = object : BTUPDateLissenner {
        override fun scanndevices(list: MutableList<BluetoothDeviceInfo>?) {
            // Debounce: each result cancels the pending refresh and posts a new one 200 ms out, so
            // results at 0, 100 and 150 ms give one refresh at 350 ms. The args 101 and -1 are not
            // read by the handler.
            mHandler.removeMessages(MSG_HANDLER_UPDATE_UI)
            mHandler.sendMessageDelayed(
                mHandler.obtainMessage(
                    MSG_HANDLER_UPDATE_UI,
                    101,
                    -1
                ), 200
            )
        }

    }

    private val mBleListener: BleCTools.BleLissenner = object : BleCTools.BleLissenner {
        override fun onBleState(key: Int, state: Int) {
            // Every state change posts a header update after 50 ms and an authentication check
            // after 2000 ms. Checks are not cancelled, so three changes within two seconds produce
            // three checks.
            mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_HANDLER_UPDATE_BLE_STATE, key, state), 50
            )
            mHandler.sendMessageDelayed(
                mHandler.obtainMessage(MSG_HANDLER_UPDATE_BT_AUTHENT, key, state), 2000
            )
        }

        // The data, message and header callbacks are left empty; this screen only reacts to state
        // changes.
        override fun getdate(dates: ByteArray, type: Int) {

        }

        override fun onBleCommonMsg(type: Int) {

        }

        override fun onBleHealderMsg() {

        }

        override fun onBleMsg(code: Int, msg: String) {

        }
    }

    private fun sortByRssid() {
        Collections.sort<BluetoothDeviceInfo>(mApplication?.getBleCTools()?.btScannListDvices,
            object : Comparator<BluetoothDeviceInfo> {
                // 对List排序 这里重写了比较方法
                override fun compare(s1: BluetoothDeviceInfo, s2: BluetoothDeviceInfo): Int {
                    // Larger rssid comes first, so -50 sorts before -80 and the strongest device
                    // is at the top.
                    return if (s1.rssid > s2.rssid) -1 else if (s1.rssid < s2.rssid) 1 else 0
                } // 重写了比较器
            })
    }

    companion object {
        /**
         * Creates the fragment with no arguments; everything it uses comes from the host activity
         * and application.
         */
        fun newInstance(): OTAConnectFragment {
            return OTAConnectFragment()
        }
    }
}
