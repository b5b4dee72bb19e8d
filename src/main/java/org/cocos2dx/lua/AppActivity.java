/*
 * Hosts the Lua game as the main activity and forwards its lifecycle to the tracking, battery,
 * push and billing helpers. onCreate publishes the instance in a static field, then starts those
 * helpers and the update check, which takes its server addresses from string resources. patch
 * rebuilds a newer APK from the installed one and a bsdiff patch, then hands it to the installer.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.foyogame.yhfz.R;

import googlePlay.util.goolePlayUtil;
import io.sigpipe.jbsdiff.Patch;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lua.apkVersion.DownLoadApkUtil;
import org.cocos2dx.lua.apkVersion.Version;
import org.cocos2dx.lua.luaJavaFunc.JavaLuaFunc;

public class AppActivity extends Cocos2dxActivity {
	public static AppActivity appActivity = null;
	// 游戏是否在前台，在前台时不推送
	public static boolean isGameing = false;
	// 更新包下载目录
	public static String apkPath = Environment.getExternalStorageDirectory().getPath()
			+ File.separator + "yhfz" + File.separator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else, since helpers such as AndroidIdentification reach the
		// activity only through this field.
		appActivity = this;
		ADJUtil.init(this);
		NetBatteryUtil.init();
		// Both addresses must be in place before checkVersion runs.
		Version.versionHead = getString(R.string.update_server);
		Version.url = getString(R.string.update_version_url);
		new Version().checkVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ADJUtil.onResume();
		NetBatteryUtil.onResume();
		NotificationPush.cancelAll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ADJUtil.onPause();
		NetBatteryUtil.onPause();
		JavaLuaFunc.activi_push();
	}

	@Override
	protected void onDestroy() {
		goolePlayUtil.onDesTroy();
		NetBatteryUtil.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		goolePlayUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 增量更新：把下载的 bsdiff 补丁打到已安装的 APK 上，新 APK 写在补丁旁边并安装
	 */
	public static void patch(Context ct, String patchFile) {
		File patch = new File(patchFile);
		// Named after the package and placed in the patch's folder, e.g. a patch at
		// .../yhfz/yhfz_1.apk.patch gives .../yhfz/com.foyogame.yhfz.apk.
		File newApk = new File(patch.getParentFile(), ct.getPackageName() + ".apk");
		try {
			FileOutputStream out = new FileOutputStream(newApk);
			try {
				Patch.patch(readFile(new File(ct.getApplicationInfo().sourceDir)), readFile(patch), out);
			} finally {
				// Closed before openFile, so the installer sees the complete file.
				out.close();
			}
			DownLoadApkUtil.openFile(ct, newApk);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static byte[] readFile(File file) throws IOException {
		// Sized from the file length, so readFully either fills it exactly or throws EOFException.
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
