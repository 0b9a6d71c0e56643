/*
 * Listener receiving raw byte data, and status updates as a status, subStatus and state triple.
 */
package com.jaltato.hbcar.interfaces;

public interface IYunBoxLisnner {
        // 数据着信
       void bt_yunbox_data_rcv(byte[] rcvdata);
       // 状态监听
       void bt_yunbox_state(int status, int subStatus, int state);
}
