/*
 * Finds the APK's distribution channel by opening the installed package as a zip file and looking
 * for a marker entry named META-INF/channel_<name>, checking the names in channelList. The result
 * is cached in the static field channel, so the APK is scanned at most once per process.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ManifestUtil{
	//apk文件中渠道文件名
	private static String[] channelList = {"360","appChina","wandoujia","91","baidu","QQ","3G","eoe","anzhi","163","hiapk","jifeng","xiaomi","meizu","oppo","lenovo"};
	public static String channel="";
	/**
	 * Only delegates to getChannel, so both methods return the same cached value.
	 */
	public static String getUmengChannel(Context context){
		return getChannel(context);
	}
	public static String getChannel(Context context)
	{		
		// Any non-empty cached value is returned without reading the APK again, including the
		// fallback value.
		if(!TextUtils.isEmpty(channel)){
			return channel;
		}
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		
		//APK解压方式
        ZipFile zipfile = null;  
        try  
        {  
        	zipfile = new ZipFile(sourceDir);
        	// Names are tried in array order, so if an APK has several markers the one listed
        	// earlier wins.
        	for(int i = 0 ; i < channelList.length ; i++){
        		String name = channelList[i];
        		String entryPath = "META-INF/channel_" + name;

        		ZipEntry entry = zipfile.getEntry(entryPath);            //例如META-INF文件下的文件 
                if (entry != null)             
                {  
                	channel = name;
                	System.out.println("渠道号"+entryPath);
                	return channel;
                }  
        	}
        }  
        catch (IOException e)  
        {  
            e.printStackTrace();  
        }  
        finally  
        {  
            // The zip file is closed on every path, including the early return when a marker is
            // found.
            try  
            {  
                if (zipfile != null)                
                zipfile.close();             
            }  
            catch (IOException e)  
            {  
               e.printStackTrace();  
            }  
        }    
        // Reached when no marker exists or the APK could not be read; the fallback is cached like
        // a real channel.
        channel = "guanwang";
        return channel; 
	}
}
