/*
 * Reports whether the device's GPS location provider is switched on, using the system
 * LocationManager; a single static helper with no state.
 */
package com.jaltato.hbcar.utils;

import android.content.Context;
import android.location.LocationManager;

public class CommonUtils {
    
	/**
	 * 检查系统GPS
	 */
	public final static boolean isGPSOPen(Context mContext)
	{
	    //检查系统GPS是否开启
	    LocationManager service = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);  
		//获取GPS定位模式是否开启  
	    boolean isEnableGPS=service.isProviderEnabled(LocationManager.GPS_PROVIDER);  
	    //查询网络定位模式，结果不参与判断
	    service.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
	    // True only when the GPS provider is enabled.
	    if(isEnableGPS)   
		{
    		return true;  
	    }else   
		{
    		return false;   
	    }
	}


}
