/*
 * Static connection settings and protocol codes shared by the net package; serverIP is written
 * when a BLE message or startconnet supplies an address and is cleared by NetControl.release.
 */
package com.jaltato.hbcar.net;

public class NetDfind {

    public static String serverIP        = null;  //服务器IP
    public static String UDP_IP_client   = null;  //客户端IP
    public static int    TCP_serverPort  = 56001; //服务器端端口
    public static final int    UDP_PORT_client = 58111; //客户端端口
    public static       int    UDP_PORT_server = 49111; //服务端端口


    /**
     * Values returned by NetControl.ChekState, where 0 means both the TCP link and the UDP stream
     * are up.
     */
    public interface  ControlStateLinsenner{
        int Control_State_NO_WifiAP=2;
        int Control_State_NO_BLE=1;
        int Control_State_No_TCP=3;
        int Control_State_No_STEAM=4;
        int Control_State_SUCCESS=0;
        int Control_State_wifiConnect_fail=5;
    }

    /**
     * 校验值为除最后一字节外所有字节的异或
     */
    public interface TCPDfind {
        int Header_                 = 0x7D;//包头
        int Server_ID               = 0x0B;//服务器标志
        int Client_ID               = 0x0A;//客户端标志
        /**
         * These server command IDs are compared after masking to 0-255, since 0xB0 and 0xC1 do not
         * fit in a signed byte.
         */
        int Server_ID_request_result= 0xB0;//申请码流请求结果
        int Server_ID_connect_result= 0xC1;//连接结果
        int Client_ID_request       = 0x10;//客户请求码流
        int Client_ID_stream_end    = 0x11;//结束码流

    }

    public interface UDPDfind{
        int Header_         =   0xFFBB;//包头
        int _stream_start   =   0x11;//开始码流
        int _stream_end     =   0x10;//结束码流
    }

}
