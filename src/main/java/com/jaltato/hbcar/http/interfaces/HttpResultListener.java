/*
 * Result callbacks for the app's HTTP requests, grouped as nested interfaces inside one holder
 * interface, one interface per request kind. Every nested interface declares fail(String reason)
 * for a failed request. The success side varies: some carry no data, some carry typed beans or
 * lists, and some offer several success variants or a separate emptyData outcome. An implementer
 * must handle each declared outcome, because the holder gives no defaults.
 */
package com.jaltato.hbcar.http.interfaces;

import com.jaltato.hbcar.bean.DeviceMsg;
import com.jaltato.hbcar.bean.DeviceStatus;
import com.jaltato.hbcar.bean.FenceDetail;
import com.jaltato.hbcar.bean.GPSData;
import com.jaltato.hbcar.bean.ItineraryData;
import com.jaltato.hbcar.bean.ShopInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public interface HttpResultListener {

    // 登录
    interface HttpLoginListener {
        void success();
        void fail(String reason);
    }

    // 注册
    interface HttpRegisterListener {
        void success();
        void fail(String reason);
    }
    // 修改密码
    interface HttpModifyPasswordListener {
        void success();
        void fail(String reason);
    }

    // 绑定设备
    interface HttpBindingDeviceListener {
        void success();
        void fail(String reason);
    }

    // 解绑设备
    interface HttpUnBindingDeviceListener {
        void success();
        void fail(String reason);
    }

    // 查询绑定的设备
    interface HttpSearchDeviceListener {
        void success(List<DeviceMsg> deviceMsgs);
        void fail(String reason);
    }

    // 查询车辆行驶轨迹
    interface HttpQueryVehicleTrackListener {
        /**
         * Besides the points for the current request, success reports totalPage, so a caller can
         * decide whether to ask for further pages.
         */
        void success(List<GPSData> gpsData, int totalPage);
        void fail(String reason);
    }

    // 获取最后一次定位点
    interface HttpQueryCarLastPosition {
        void success(List<GPSData> gpsData);
        void fail(String reason);
    }

    // 查询行程
    interface HttpSearchTripTrackListener {
        void success(List<ItineraryData> tripTrack);
        /**
         * emptyData is a third outcome with no arguments, so an empty result does not arrive
         * through success or fail.
         */
        void emptyData();
        void fail(String reason);
    }

    // 查询围栏
    interface HttpSearchFenceListener {
        /**
         * Fence results arrive as three separate arrays rather than one list of objects.
         */
        void success(int[] typeids, int[] types, String[] names);
        void emptyData();
        void fail(String reason);
    }

    // 查询围栏详情
    interface HttpgetFenceDetailsListener {
        void success(FenceDetail fenceDetail);
        void fail(String reason);
    }

    // 添加围栏
    interface HttpAddFenceListener {
        void success();
        void fail(String reason);
    }

    // 删除围栏
    interface HttpDeleteFenceListener {
        void success();
        void fail(String reason);
    }


    // 查询车辆所有状态
    interface HttpGetDeviceStatus {
        void success(List<DeviceStatus> deviceStatus);
        void fail(String reason);
    }

    /**
     * Two success paths: successjson carries a JSONArray, and success carries nothing.
     */
    interface HttpWarnStateListener {
        void successjson(JSONArray data);
        void success();
        void fail(String reason);
    }


    // 控制远程控制
    interface HttpRemoteControlListener {
        void success();
        void fail(String reason);
    }



    /**
     * Four outcomes: an int status, a list of keys, a password string, or a failure reason.
     */
    interface HttpNetConfigListener {
        void success(int status);
        void successList(ArrayList<Object> keyList);
        void success_password(String password);
        void fail(String reason);
    }

    // 控制远程控制
    interface HttpNetDeviceContorListener {
            void success();
            /**
             * successCode carries an integer status alongside the argument-less success.
             */
            void successCode(int StatusCode);
            void fail(String reason);
        }

    interface HttpShoppingListener {
        void success(int status);
        void successList(ArrayList<Object> keyList);
        void successInfo(ShopInfo info);
        void fail(String reason);
    }

    /**
     * Three success shapes: a server URL, a list of maps, or a single map.
     */
    interface HttpSimInfoListener {
        void success_url(String server_url);
        void success(ArrayList<HashMap<String, Object>> simInfo);
        void success_Siminfo(HashMap<String, Object> simInfo);
        void fail(String reason);
    }

}
