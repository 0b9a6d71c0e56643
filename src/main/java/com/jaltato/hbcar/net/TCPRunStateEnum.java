package com.jaltato.hbcar.net;

/**
 * TCP连接状态
 * 1、OPEN_SUCCESS		连接成功
 * 2、OPEN_FAILURE		连接失败
 * 3、RUN_STOPED		连接已断开
 * 4、DISCONNECT_PLATFORM_SUCCESS 服务器端断开连接

 */
public enum TCPRunStateEnum{
    OPEN_SUCCESS,
    OPEN_FAILURE,
    /**
     * Triggers a reconnect after 2 s when a server address is set.
     */
    RUN_STOPED,
    DISCONNECT_PLATFORM_SUCCESS,
}
