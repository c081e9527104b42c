/*
 * Reports whether the device has a connected Wi-Fi or mobile network, asking the
 * ConnectivityManager obtained from the application instance. Wi-Fi is checked first; when it is
 * absent or disconnected, the mobile network decides the answer. A missing ConnectivityManager, or
 * neither network type being reported, gives false.
 */
package com.norbenor.parkinglock.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.norbenor.parkinglock.ParkingLockApplication;

public class NetworkInfoManager {
	/**
	 * 获取手机网络状态
	 *
	 * @return true：有网络；false: 没有网络
	 */
	public static boolean isNetConnected(){
		ConnectivityManager cm = (ConnectivityManager) ParkingLockApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo info_wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info_mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(info_wifi!=null){
				if(info_wifi.isConnected()){
					return true;
				}else if(info_mobile!=null){
					return info_mobile.isConnected();
				}
			}else if(info_mobile!=null){
				return info_mobile.isConnected();
			}
		}
		return false;
	}
}
