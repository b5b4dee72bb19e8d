/*
 * Static queries that report app, device, storage, network and locale facts, for example for a
 * version or update check. Each method reads one framework source, such as PackageManager, Build,
 * TelephonyManager, ConnectivityManager, Environment or the PATH variable. When a lookup fails,
 * the method returns a default instead of throwing. Yes/no answers come back as 1 or 0 ints rather
 * than booleans.
 */
package org.cocos2dx.lua.apkVersion;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * 客户端信息类
 * 
 */
public class ClientInfo {

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static int getVersionCode(Context ct) {
		// 1 is returned when the package lookup fails.
		int code = 1;
		try {
			PackageInfo packageInfo = ct.getPackageManager().getPackageInfo(
					ct.getPackageName(), 0);
			code = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * 获得客户端版本号
	 * 
	 * @param ct
	 * @return
	 */
	public static String getVersionName(Context ct) {
		// An empty string is returned when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = ct.getPackageManager().getPackageInfo(
					ct.getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 平台版本号
	 * 
	 * @return
	 */
	public static String Get_platformversion() {
		// No separator is inserted: release "4.4" yields "android4.4".
		String version = "android" + Build.VERSION.RELEASE;
		return version;
	}

	/**
	 * 机型
	 * 
	 * @return
	 */
	public static String getMachineUID() {
		// For example, manufacturer "Samsung" and model "GT-I9300" give "Samsung GT-I9300".
		String uid = Build.MANUFACTURER + " " + Build.MODEL;// 生产商+" "+型号
		return uid;
	}

	/**
	 * 分辨率
	 * 
	 * @param context
	 * @return
	 */
	public static String getResolution(Context context) {
		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		// Width then height in pixels joined by an underscore, e.g. "720_1280"; the order follows
		// the current orientation's metrics.
		String resolution = metric.widthPixels + "_" + metric.heightPixels;
		return resolution;
	}

	/**
	 * 安卓等级
	 * 
	 * @return
	 */
	public static int getSdkLevel() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * 获得手机运营商
	 * 
	 * @param context
	 * @return
	 */
	public static String getSimOperator(Context context) {
		String operator = "";
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telManager.getSimState();
		// Only a ready SIM is queried; otherwise the empty string is returned.
		if (state == TelephonyManager.SIM_STATE_READY) {
			operator = telManager.getSimOperator();
		}
		return operator;
	}

	/**
	 * 是否安装GOOGLE PLAY
	 * 
	 * @param context
	 * @return
	 */
	public static int isInstallMarket(Context context) {
		int install = 0;
		try {
			// createPackageContext throws NameNotFoundException when the Play Store package is
			// absent, which leaves install at 0.
			context.createPackageContext(
					"com.android.vending", Context.CONTEXT_IGNORE_SECURITY);
			install = 1;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return install;
	}

	/**
	 * 如果外部存储已被挂载，返回1，否则返回0
	 * 
	 * @return
	 */
	public static int getExternalStorageState() {
		String state = Environment.getExternalStorageState();
		// Only a fully mounted state counts; read-only or removed storage yields 0.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * 客户端语言
	 * 
	 * @return
	 */
	public static String getLaugage() {
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		return language;
	}

	/**
	 * 客户端归属地
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegion(Context context) {
		String region = "";
		TelephonyManager telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		int state = telManager.getSimState();
		// The SIM country code is preferred; without a ready SIM the default locale's country is
		// used instead.
		if (state == TelephonyManager.SIM_STATE_READY) {
			region = telManager.getSimCountryIso();
		} else {
			Locale locale = Locale.getDefault();
			region = locale.getCountry();
		}
		return region;
	}

	/**
	 * 获取网络类型 1wifi 4WiMAX 2移动网络(GPRS/EDGE/iDEN)，其余情况返回0
	 * 
	 * @param context
	 * @return
	 */
	public static int getNetWorkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network falls through to the final return 0.
		if (info != null) {
			int type = info.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				return 1;
			}
			if (type == ConnectivityManager.TYPE_WIMAX) {
				return 4;
			}
			if (type == ConnectivityManager.TYPE_MOBILE) {// 移动网络设备
				TelephonyManager tel = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				int netWorkType = tel.getNetworkType();
				// Only the 2G families GPRS, EDGE and iDEN map to 2; the listed 3G types and
				// unknown return 0, and any other mobile type reaches the default branch and also
				// ends at 0.
				switch (netWorkType) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
					return 0;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return 2;
				default:
					break;
				}
			}
		}
		return 0;
	}

	/**
	 * 判断是否拥有root权限
	 * 
	 * @return 带有root则返回1
	 */
	public static int isRoot() {
		String path = System.getenv("PATH");
		// Each PATH entry is checked for an su file: PATH "/sbin:/system/bin" probes "/sbin/su"
		// then "/system/bin/su", returning 1 at the first hit.
		String paths[] = path.split("\\:");// 字符串拆分
		String su;
		for (int i = 0; i < paths.length; i++) {
			su = paths[i] + File.separator + "su";
			File file = new File(su);
			if (file.exists()) {
				return 1;
			}
		}
		return 0;
	}

}
