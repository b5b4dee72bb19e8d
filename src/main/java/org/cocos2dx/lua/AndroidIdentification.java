/*
 * Returns one identifier per install: the first call stores a random UUID in private preferences
 * and commits it synchronously, and later calls read it back. AppActivity.appActivity must already
 * be set by onCreate.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 设备标识：首次调用时生成随机 UUID 并保存，之后一直返回同一个
 */
public class AndroidIdentification {
	private static final String PREFS_NAME = "identification";
	private static final String KEY_UDID = "udid";

	public static String getIdentification() {
		SharedPreferences prefs = AppActivity.appActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String udid = prefs.getString(KEY_UDID, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}
}
