package com.jaltato.hbcar.net;

/**
 * TCP连接错误定义
 */
public enum TCPLinkErrorEnum{
    NORMAL,
    ERROR_NO_NET,				//无网络
    ERROR_HAND_CLOSED,			//手动关闭
    ERROR_SERVER_CLOSED,		//服务端关闭
    /**
     * The only error that NetControl reports with value 0; every other error is reported as -1.
     */
    ERROR_IPORPORT,				//IP或者端口错误
    ERROR_CONNECT,              //连接错误
    ERROR_OTHERS,				//其他原因
}
