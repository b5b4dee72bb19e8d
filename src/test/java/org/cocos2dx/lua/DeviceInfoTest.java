/*
 * Checks the device details Lua asks for: the version string with its stored UUID and channel, a
 * channel read from a META-INF entry of the APK, Wi-Fi signal bands, opening a browser, and the
 * version notice sent to Lua.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lua.luaJavaFunc.JavaLuaFunc;
import org.cocos2dx.lua.luaJavaFunc.LuaJavaFunc;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private AppActivity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Cleared, so no channel found earlier carries over into the next lookup.
		ManifestUtil.channel = "";
	}

	@Test
	public void versionStringCarriesDeviceIdVersionsAndChannel() throws Exception {
		String info = LuaJavaFunc.getVersionString();
		// A 36-character UUID, then fields joined by '|'; the channel field reads guanwang for the
		// unmodified APK.
		assertTrue(info, info.matches("[0-9a-f-]{36}\\|1\\|1\\.0\\.0\\|1\\.0\\|guanwang\\|0"));
		// Equal on a second call, because the UUID is stored on the first.
		assertEquals(info, LuaJavaFunc.getVersionString());

		File apk = new File(activity.getCacheDir(), "channel.apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// Only the entry name matters: the text after channel_ is the channel, and the entry may
		// be empty.
		zip.putNextEntry(new ZipEntry("META-INF/channel_xiaomi"));
		zip.close();
		ApplicationInfo app = activity.getApplicationInfo();
		String installed = app.sourceDir;
		// Points the app at the new zip; the finally block restores the real path, so later tests
		// read the installed APK.
		app.sourceDir = apk.getPath();
		ManifestUtil.channel = "";
		try {
			assertEquals("xiaomi", ManifestUtil.getChannel(activity));
		} finally {
			app.sourceDir = installed;
			ManifestUtil.channel = "";
		}
	}

	@Test
	public void wifiLevelFollowsSignalBands() {
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Pairs of RSSI in dBm and the expected level, e.g. -75 gives 2 and -110 gives 0.
		int[][] rssiToLevel = {{-40, 4}, {-60, 3}, {-75, 2}, {-90, 1}, {-110, 0}};
		for (int[] band : rssiToLevel) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setRssi(band[0]);
			shadowOf(wifi).setConnectionInfo(info);
			assertEquals(band[1], NetBatteryUtil.getWifiLevel());
		}
	}

	@Test
	public void openUrlOpensTheBrowser() {
		LuaJavaFunc.openUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/news", view.getDataString());
	}

	@Test
	public void apkVersionNoticeReachesLua() {
		JavaLuaFunc.setApkVersion();
		assertEquals("setFirmwareVersion(1.0.0)\n", Logs.of("LuaBridge"));
	}
}
