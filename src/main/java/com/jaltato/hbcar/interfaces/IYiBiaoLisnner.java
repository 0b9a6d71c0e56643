/*
 * Listener pair receiving raw byte data and integer status/subStatus updates.
 */
package com.jaltato.hbcar.interfaces;

public interface IYiBiaoLisnner {
        // 数据着信
       void bt_yibiao_data_rcv(byte[] rcvdata);
       // 状态监听
       void bt_yibiao_state(int status, int subStatus);
}
