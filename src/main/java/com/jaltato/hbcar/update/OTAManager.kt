/*
 * Bridges a Bluetooth OTA update library to the app's own BLE connection held by BleCTools. The
 * library drives the update through the overridden hooks, which read the GATT and device from
 * BleCTools and send its packets through writeBleOTA in MTU-sized chunks. BleCTools calls back
 * through OTALissener with MTU changes, received data and connection changes, and these are
 * forwarded into the library. init must run first: it registers this listener and configures the
 * library. release resets the chunk size and unregisters the listener.
 */
package com.jaltato.hbcar.update

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.jaltato.hbcar.PhoneApplication
import com.jaltato.hbcar.ble.BleCTools
import com.jaltato.hbcar.log.LogUtils
import com.jaltato.hbcar.utils.ByteTools
import com.jieli.jl_bt_ota.impl.BluetoothOTAManager
import com.jieli.jl_bt_ota.interfaces.BtEventCallback
import com.jieli.jl_bt_ota.model.BluetoothOTAConfigure
import com.jieli.jl_bt_ota.model.base.BaseError
import java.util.UUID

class OTAManager(var mContext: Context): BluetoothOTAManager(mContext),BleCTools.OTALissener{

    /**
     * Payload bytes per BLE write. It starts at 20 and release restores 20; onOTAMtuChanged sets
     * it to the negotiated MTU minus 3.
     */
    var mSendBleMtu : Int = 20

    private var mApplication: PhoneApplication? = null

    override fun getConnectedBluetoothGatt(): BluetoothGatt? {
        LogUtils.i(TAGB, "---getConnectedBluetoothGatt---")
        return BleCTools.getIntence(mContext).mBluetoothGatt
    }

    override fun disconnectBluetoothDevice(bluetoothDevice: BluetoothDevice?) {
        LogUtils.i(TAGB, "---disconnectBluetoothDevice---")
        BleCTools.getIntence(mContext).close(false)
    }

    override fun getConnectedDevice(): BluetoothDevice? {
        LogUtils.i(TAGB, "---getConnectedDevice---name = ${BleCTools.getIntence(mContext).mCureentdevice?.name},address = ${BleCTools.getIntence(mContext).mCureentdevice?.address},type = ${BleCTools.getIntence(mContext).mCureentdevice?.type}")

        return BleCTools.getIntence(mContext).mCureentdevice
    }

    override fun connectBluetoothDevice(bluetoothDevice: BluetoothDevice?) {
        LogUtils.i(TAGB, "---connectBluetoothDevice---${bluetoothDevice?.address}")
        BleCTools.getIntence(mContext).connect(bluetoothDevice?.address)
    }

    /**
     * Called by the base library to send one packet. It returns false on null input, or if any
     * chunk still fails after one retry.
     */
    override fun sendDataToDevice(
        bluetoothDevice: BluetoothDevice?,
        bytes: ByteArray?
    ): Boolean {
        if (bluetoothDevice == null || bytes == null)
            return false
        LogUtils.i(TAGB,"---sendDataToDevice---${bytes!!.size},mtu = ${mSendBleMtu}")

        BleCTools.getIntence(mContext).OtaNotiy(false)

        // Splits the payload into full chunks plus a remainder. For example, 45 bytes with a chunk
        // size of 20 gives two 20-byte writes and then one 5-byte write.
        val count: Int = bytes.size / mSendBleMtu
        for ( i in 0 until count){
            val buf = ByteArray(mSendBleMtu)
            System.arraycopy(bytes, i * mSendBleMtu, buf, 0, mSendBleMtu)
            // A failed write is tried once more after a 6 ms pause, which blocks the calling
            // thread. A second failure aborts the whole send, so later chunks are never written.
            if (!BleCTools.getIntence(mContext).writeBleOTA(buf))
            {
                Thread.sleep(6)

                if (!BleCTools.getIntence(mContext).writeBleOTA(buf)) return false
            }

        }
        // Sends the tail that is shorter than a full chunk. Nothing is written here when the size
        // divides evenly.
        val lastPackageSize = bytes.size % mSendBleMtu
        if (lastPackageSize != 0)
        {
            val buf = ByteArray(lastPackageSize)
            System.arraycopy(bytes, bytes.size - lastPackageSize, buf, 0, lastPackageSize)


            if (!BleCTools.getIntence(mContext).writeBleOTA(buf)) {
                Thread.sleep(6)

                if (!BleCTools.getIntence(mContext).writeBleOTA(buf)) return false
            }


        }
        return true
    }

    private val mOTABtEventCallback : BtEventCallback = object : BtEventCallback() {
        override fun onConnection(bluetoothDevice: BluetoothDevice?, status: Int) {

        }

    }

    /**
     * Library errors are only logged. No retry or cleanup happens here.
     */
    override fun errorEventCallback(baseError: BaseError) {
        LogUtils.e(TAGB, "---errorEventCallback---baseError = ${baseError.toString()}")
    }

    // Maps a BluetoothProfile connection state to the OTA library's connection state
    fun changeConnectStatus(status : Int):Int
    {
        var ret = 0
        when(status)
        {
            BluetoothProfile.STATE_CONNECTED -> ret = 1
            BluetoothProfile.STATE_DISCONNECTED -> ret = 0
            BluetoothProfile.STATE_CONNECTING -> ret = 3
            BluetoothProfile.STATE_DISCONNECTING -> ret = 0
            else ->{}
        }
        return ret
    }

    /**
     * Unregisters from BleCTools before the base release, so no more callbacks reach this
     * instance.
     */
    override fun release() {
        mSendBleMtu = 20

        BleCTools.getIntence(mContext).unOTALissener()
        super.release()

    }

    fun getBluetoothOTAConfigure(): BluetoothOTAConfigure {
        val configure: BluetoothOTAConfigure = super.getBluetoothOption()
        return configure
    }

    /**
     * Subtracts the 3-byte ATT header from the MTU, so an MTU of 512 gives 509-byte chunks. It
     * then reports the device as connected (state 1) and passes the MTU to the base with
     * GATT_SUCCESS, whatever status was received.
     */
    override fun onOTAMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int) {
        LogUtils.i(TAGB, "--mtu--" + mtu+",state = "+status)
        mSendBleMtu = mtu-3

        onBtDeviceConnection(BleCTools.getIntence(mContext).mCureentdevice,1)
        onMtuChanged(BleCTools.getIntence(mContext).mBluetoothGatt,mtu,BluetoothGatt.GATT_SUCCESS)

    }

    /**
     * Hands bytes received from the device to the base library for parsing.
     */
    override fun onRcvData(
        device: BluetoothDevice?,
        serveruuid: UUID?,
        characteristicUUID: UUID?,
        date: ByteArray?
    ) {
        LogUtils.i(TAGB, "--onRcvData--"+serveruuid+",state = "+ByteTools.logBytes(date))
        onReceiveDeviceData(device,date)
    }

    override fun onBleConnection(
        bleDevice: BluetoothDevice?,
        status: Int
    ) {
        LogUtils.i(TAGB, "--onBleConnection--"+bleDevice?.name+",state = "+status)
        super.onBtDeviceConnection(bleDevice, changeConnectStatus(status))
    }

    /**
     * Must run before any OTA work, because it registers the callbacks and sets the library
     * options.
     */
    fun init( )
    {
        BleCTools.getIntence(mContext).setOTALissener(this)
        LogUtils.i(TAGB,"--init_OTA--" )
        val bluetoothOTAConfigure = BluetoothOTAConfigure()
        bluetoothOTAConfigure.priority = 0
        bluetoothOTAConfigure.isUseReconnect = false
        bluetoothOTAConfigure.isUseAuthDevice = true
        bluetoothOTAConfigure.setMtu(512-3)
        bluetoothOTAConfigure.setNeedChangeMtu(false)
        bluetoothOTAConfigure.setBleIntervalMs(500)
        bluetoothOTAConfigure.setUseJLServer(false)
        configure(bluetoothOTAConfigure)
        BleCTools.getIntence(mContext).OtaNotiy(true)

        // If BleCTools already holds an MTU above 50, the MTU change is replayed here. This lets
        // the library treat the link as ready without waiting for a new negotiation.
        if (BleCTools.getIntence(mContext).mtunumber > 50)
        {
            onOTAMtuChanged(BleCTools.getIntence(mContext).mBluetoothGatt,BleCTools.getIntence(mContext).mtunumber,BluetoothGatt.GATT_SUCCESS)
        }
    }

    companion object{

        val TAGB : String = "ota"

    }
}
