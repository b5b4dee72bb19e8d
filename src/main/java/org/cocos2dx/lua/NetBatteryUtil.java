/*
 * Tracks signal strength and battery level for the game. init must run before the other methods:
 * it registers a phone-state listener for cellular signal, gets the Wi-Fi manager and registers a
 * battery broadcast receiver. The callbacks store their latest values in static fields, and the
 * getters read those values, except the Wi-Fi level, which is read on demand. Signal values are
 * scaled from 0 (none or unknown) to 4 (great).
 */
package org.cocos2dx.lua;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class NetBatteryUtil {

	/**
	 * NETTYPE_MOBILE and NETTYPE_WIFI match the ConnectivityManager type codes that getNetType
	 * returns for mobile and Wi-Fi.
	 */
	private static final int NETTYPE_NIL = -1;
	private static final int NETTYPE_MOBILE = 0;
	private static final int NETTYPE_WIFI = 1;

	private static WifiInfo wifiInfo = null; // 获得的Wifi信息
	private static WifiManager wifiManager = null; // Wifi管理器

	/**
	 * Last cellular level set by PhoneState; it stays 0 until the first signal callback.
	 */
	private static int singnalLevel;
	private static PhoneState phoneState;	
	static TelephonyManager telManager;	
	
	private static final int NETLEVEL_STRENGTH_NONE_OR_UNKNOWN = 0;	//NONE_UNKNOWN
	private static final int NETLEVEL_STRENGTH_POOR = 1;				//SIGN1	
	private static final int NETLEVEL_STRENGTH_MODERATE = 2;			//SIGN2	
	private static final int NETLEVEL_STRENGTH_GOOD = 3;				//SIGN3	
	private static final int NETLEVEL_STRENGTH_GREAT = 4;				//SIGN4
	
	
	private static BatteryBroadcastReceiver receiver = new BatteryBroadcastReceiver();
	private static IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
	/**
	 * Percentage from 0 to 100, updated only by BatteryBroadcastReceiver; it reads 0 until the
	 * first broadcast.
	 */
	private static int batteryLevel = 0;
	
	public static void init(){
		phoneState = new PhoneState();
		telManager = ((TelephonyManager) AppActivity.appActivity.getSystemService(Context.TELEPHONY_SERVICE));
		telManager.listen(phoneState, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		wifiManager = (WifiManager) AppActivity.appActivity.getSystemService(Context.WIFI_SERVICE);
		// Registering for the sticky battery-changed action usually delivers the current state
		// right away, so batteryLevel is filled soon after init.
		AppActivity.appActivity.registerReceiver(receiver, filter);
	}
	
	/**
	 * 获得Wifi信号强度
	 */
	public static int getWifiLevel() {
		int level = 0;
		// Maps the RSSI in dBm to a level: for example, -65 falls in the -50 to -70 band and gives
		// 3, while any value above 0 or below -100 gives 0.
		wifiInfo = wifiManager.getConnectionInfo();
		int strength = wifiInfo.getRssi();
		if (strength <= 0 && strength >= -50) {// 最强
			level = NETLEVEL_STRENGTH_GREAT;
		} else if (strength < -50 && strength >= -70) {// 较强
			level = NETLEVEL_STRENGTH_GOOD;
		} else if (strength < -70 && strength >= -80) {// 较弱
			level = NETLEVEL_STRENGTH_MODERATE;
		} else if (strength < -80 && strength >= -100) {// 最差
			level = NETLEVEL_STRENGTH_POOR;
		} else {
			level = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
		}
		return level;
	}

	/**
	 * 获取网络状态
	 * @return 当前的网络状态
	 */
	public static int getNetType() {
		ConnectivityManager connMgr = (ConnectivityManager) AppActivity.appActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return NETTYPE_NIL;
		} else {
			// Returns the raw type code of the active network; codes other than mobile and Wi-Fi
			// make getSingnalLevel return 0.
			return networkInfo.getType(); // 获得更详细的网络类型 详见NetworkInfo
		}
	}
	
	/**
	 * 获得信号强度
	 */
	public static int getSingnalLevel() {
		// Wi-Fi strength is read fresh each time, while mobile strength is the last value cached
		// by the listener; with no network the level is 0.
		int nettype = getNetType();
		int level = 0;
		if (nettype == NETTYPE_WIFI) {
			level = getWifiLevel();
		} else if (nettype == NETTYPE_MOBILE) {
			level = singnalLevel;
		}
		return level;
	}
	
	/**
	 * 获取电量
	 */
	public static int getBatteryLevel(){
		return batteryLevel;
	}
	
	public static void onPause(){
		// Stops signal callbacks while paused, so singnalLevel keeps its last value until onResume
		// listens again.
		telManager.listen(phoneState, PhoneStateListener.LISTEN_NONE); 		
	}
	
	public static void onResume(){
		telManager.listen(phoneState, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		AppActivity.appActivity.registerReceiver(receiver, filter);		
	}
	
	public static void onDestroy(){	
		try{
			// The exception is caught so a receiver that was never registered does not stop the
			// teardown.
			AppActivity.appActivity.unregisterReceiver(receiver);
		}catch(Exception e){
				System.out.println("onDestroy is error");
		}
	}
	

	private static class PhoneState extends PhoneStateListener{
		  
	        @Override  
	        public void onSignalStrengthsChanged(SignalStrength signalStrength) {  
	            super.onSignalStrengthsChanged(signalStrength);  
	            // The GSM value is in ASU, where 99 means unknown. For example, an ASU of 10
	            // passes the >= 8 check and gives level 3.
	            int asu = signalStrength.getGsmSignalStrength();  
	            if (asu <= 2 || asu == 99) {  
	            	singnalLevel = NETLEVEL_STRENGTH_NONE_OR_UNKNOWN;
	            } else if (asu >= 12) {  
	            	singnalLevel = NETLEVEL_STRENGTH_GREAT;
	            } else if (asu >= 8) {  
	            	singnalLevel = NETLEVEL_STRENGTH_GOOD;
	            } else if (asu >= 5) {  
	            	singnalLevel = NETLEVEL_STRENGTH_MODERATE; 
	            } else {  
	            	singnalLevel = NETLEVEL_STRENGTH_POOR;
	            }  
	        }  
	    }  
	
	/**
	 * 通知提示电话电量,进行广播监听
	 */
	static class BatteryBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			 if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
				 int level = intent.getIntExtra("level", 0);
			     int scale = intent.getIntExtra("scale", 100);
			     // Scales the raw level to a percentage: level 45 with scale 50 gives 45 * 100 /
			     // 50 = 90.
			     batteryLevel = level * 100/scale;	     
			 }	
		}		
	}
}
