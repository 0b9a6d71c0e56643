/*
 * Single callback delivering a raw byte buffer through ble_rcv_BEA2.
 */
package com.jaltato.hbcar.interfaces;

public interface IBleDateCallback {
        void ble_rcv_BEA2(byte[] buffer);
}
