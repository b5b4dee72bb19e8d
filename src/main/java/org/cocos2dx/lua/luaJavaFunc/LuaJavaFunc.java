/*
 * Static helpers that return strings or act on the device: the version string, URL opening,
 * logging, scheduled notifications, a channel tag, total RAM and device identifiers.
 * getVersionString also sets isLuaLoading, which JavaLuaFunc.activi_push checks before forwarding
 * to Lua.
 */
package org.cocos2dx.lua.luaJavaFunc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.foyogame.yhfz.R;

import java.io.BufferedReader;
import java.io.FileReader;

import org.cocos2dx.lua.AndroidIdentification;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ManifestUtil;
import org.cocos2dx.lua.NotificationPush;
import org.cocos2dx.lua.apkVersion.ClientInfo;

public class LuaJavaFunc {
	
	static final String AD_TAG = "0";
	static final String FB_SHARE_TYPE = "1";//fb的分享方式
	static boolean isLuaLoading = false;
	
	public static String getVersionString()
	{
		// Set on each call; from then on JavaLuaFunc.activi_push forwards to Lua.
		isLuaLoading = true;
		
		String udid = AndroidIdentification.getIdentification();
		String isDebug = "1";
		
		String vName = AppActivity.appActivity.getString(R.string.version);
		String apkName = ClientInfo.getVersionName(AppActivity.appActivity.getApplicationContext());
		
		String fromName = ManifestUtil.getChannel(AppActivity.appActivity);
		
		
		
		String patch_state = "0";
		
		// Six fields joined by '|': identification, debug flag "1", resource version, installed
		// version name, channel and patch state "0", e.g. "id|1|1.2|1.0.3|ch|0".
		String versionInfo = udid +"|"+ isDebug +"|"+ vName+"|"+apkName+ "|" + fromName+ "|" + patch_state;
		luaLog(versionInfo);
		return versionInfo;
	}
	
	public static void openUrl(String url)
	{
		Intent intent = new Intent();              
	    intent.setAction("android.intent.action.VIEW");   
	    Uri content_url = Uri.parse(url);   
	    intent.setData(content_url);  
	    AppActivity.appActivity.startActivity(intent);
	}
	
	public static void luaLog(String log)
	{
		System.out.println("lualog:"+log);
	}
	
	//后台推送
	public static void push(String tickerText,String contentTitle,String contentText,int notificationId,int s_time )
	{
		// The id is narrowed to a byte, keeping its low 8 bits (300 becomes 44), and seconds
		// become milliseconds (60 becomes 60000).
		NotificationPush.Push(tickerText, contentTitle, contentText, (byte)notificationId, s_time*1000);
	}
	
	//渠道标签
	public static String getChannelTag() 
	{
		
		String channelTag = "twsdk";
	
		return channelTag;
	}
	
	/** 
	 * 获取当前手机的RAM大小
	 */
	@SuppressLint("UseValueOf")
	public static String getTotalRam(){
        String path = "/proc/meminfo";
        String firstLine = null;
        int totalRam = 0 ;
        try{
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader,8192);
            // The first line of /proc/meminfo reads like "MemTotal: 3915340 kB", so index 1 is the
            // size in kB. Any exception leaves firstLine null and the result "0".
            firstLine = br.readLine().split("\\s+")[1];
            br.close();
        }catch (Exception e){
            e.printStackTrace();
        }       
        if(firstLine != null){
        	
            // Converts kB to MB, truncated: 3915340 / 1024 = 3823.57 gives 3823.
            totalRam = (int)(Float.valueOf(firstLine)/1024.0F);
        }
        return totalRam + "";
    }
	
	public static String getDeviceInfo() 

 	   { 
 		TelephonyManager tm = (TelephonyManager)AppActivity.appActivity. getSystemService(Context.TELEPHONY_SERVICE); 
 		String IMEI_Id= tm.getDeviceId();// 唯一的设备ID： 

 	      //GSM手机的 IMEI 和 CDMA手机的 MEID. Return null if device ID is not available. 
 		String ANDROID_ID = Settings.System.getString(AppActivity.appActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 

 		WifiManager wifi = (WifiManager)AppActivity.appActivity. getSystemService(Context.WIFI_SERVICE); 
 		WifiInfo winfo = wifi.getConnectionInfo(); 
 		String MAC = winfo.getMacAddress();// 获取手机 mac 地址 

 	     //获得硬件地址 Return the Hardware address. 
 		String info = IMEI_Id+"__"+ANDROID_ID+"__"+MAC+"__"+"0";
 		return info;

 	   } 

}
