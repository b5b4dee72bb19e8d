/*
 * File and store helpers for the update download. Each file method picks its storage the same way:
 * if external storage is mounted, it uses the directory AppActivity.apkPath and creates it on
 * demand; otherwise it uses the app's private files area. openFile hands an .apk to the package
 * installer and any other file to AppActivity.patch. updateVersion first tries to open the Play
 * Store search and, if that fails, starts DownloadService with the UpdateInfo and shows a notice
 * dialog.
 */
package org.cocos2dx.lua.apkVersion;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.foyogame.yhfz.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.cocos2dx.lua.AppActivity;

public class DownLoadApkUtil {

	public static FileInputStream getInputStream(String filePath, Context ct) {
		FileInputStream fs = null;
		try {
			if (checkSdcard()) {
				// The directory is created before the stream is opened, because opening a file in
				// a missing directory would fail.
				File dir = new File(SDCARD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fs = new FileInputStream(new File(
						DownLoadApkUtil.getRealPath(filePath)));
			} else {
				// Any failure is printed and leaves fs null, so callers must check for null.
				fs = ct.openFileInput(filePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fs;
	}

	/**
	 * 获得文件path
	 * 
	 * @param filePath
	 * @return
	 */
	public static String getFilePath(String filePath, Context ct) {
		String path = null;
		try {
			if (checkSdcard()) {
				File dir = new File(SDCARD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				path = DownLoadApkUtil.getRealPath(filePath);
			} else {
				// Mirrors getRealPath for the internal case, so the same name resolves to the same
				// place that getOutputStream writes to.
				path = ct.getFilesDir().getPath() + File.separator + filePath;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	public static FileOutputStream getOutputStream(String filePath, Context ct) {
		return getOutputStream(filePath, ct, false);
	}

	/**
	 * 获得文件输出流
	 * 
	 * @param filePath
	 *            包含路径的文件名
	 * @param isAppend
	 *            是否在文件后面追加
	 * @return
	 */
	@SuppressLint("WorldReadableFiles")
	public static FileOutputStream getOutputStream(String filePath, Context ct,
			boolean isAppend) {
		FileOutputStream fs = null;
		try {
			if (checkSdcard()) {
				File dir = new File(SDCARD_PATH);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				fs = new FileOutputStream(new File(
						DownLoadApkUtil.getRealPath(filePath)), isAppend);
			} else {
				// Without append the private file is opened MODE_WORLD_READABLE, which also
				// truncates it; with append, MODE_APPEND keeps the existing bytes.
				fs = ct.openFileOutput(filePath, isAppend ? Context.MODE_APPEND
						: Context.MODE_WORLD_READABLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fs;
	}

	public static boolean checkSdcard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}

	/**
	 * Captured once when the class loads, so AppActivity.apkPath must already be set by then.
	 */
	private final static String SDCARD_PATH = AppActivity.apkPath;

	public static String getRealPath(String fileName) {
		// Plain concatenation: apkPath "/sdcard/game/" plus "a.apk" gives "/sdcard/game/a.apk", so
		// the directory value must end with a separator.
		return SDCARD_PATH + fileName;
	}

	public static void clearTempFile(String fileName, Context ct) {
		// Null or blank names are ignored, so no deletion is attempted.
		if (fileName == null || fileName.trim().length() <= 0)
			return;
		if (DownLoadApkUtil.checkSdcard()) {
			File file = new File(DownLoadApkUtil.getRealPath(fileName));
			if (file.exists())
				file.delete();
		} else {
			ct.deleteFile(fileName);
		}
		System.out.println(" clearTempFile :" + fileName);
	}

	/**
	 * 删除已下载的文件
	 */
	public static void removeDownloadFile() {
		// Only top-level regular files in the download directory are deleted; subdirectories and
		// internal-storage files stay.
		if (checkSdcard()) {
			File temp = new File(SDCARD_PATH);
			if (temp.exists()) {
				File[] files = temp.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.isFile()) {
							file.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * 使用手机上能处理该文件类型的应用程序打开该文件
	 * 
	 * @param appcntx
	 * @param file
	 */
	public static void openFile(Context appcntx, File file) {
		String fName = file.getAbsolutePath();
		// The choice rests only on the .apk suffix of the absolute path.
		if (fName.endsWith(".apk")) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = "application/vnd.android.package-archive";
			intent.setDataAndType(Uri.fromFile(file), type);
			appcntx.startActivity(intent);
		} else {
			// 非APK文件作为补丁处理
			AppActivity.patch(appcntx, fName);
		}
	}

	/*
	 * 去商店搜索该游戏。
	 */
	public static void searchMarket(Context ct) {
		String pkgName = ct.getPackageName();

		// The package name gets ".google" appended in the search query.
		Uri uri = Uri.parse("market://search?q=pname:" + pkgName + ".google");
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		ct.startActivity(it);
	}

	/**
	 * 判断是否安装GOOGLE PLAY，已安装则打开商店搜索该游戏
	 * 
	 * @return
	 */
	public static boolean IsInstallMarket(Context ct) {
		boolean marketInstalled = false;
		try {

			// Throws NameNotFoundException when the Play Store is absent, which is caught silently
			// and leads to returning false.
			ct.createPackageContext("com.android.vending",
					Context.CONTEXT_IGNORE_SECURITY);
			marketInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// A true result means the store search was actually launched, not just that the store
		// exists.
		if (!marketInstalled)
			return false;

		String pkgName = ct.getPackageName();
		String url = "market://search?q=pname:" + pkgName;

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {

			// NEW_TASK is set so a non-Activity context can start the store.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ct.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException anfe) {
			return false;
		}
	}

	/**
	 * 判断指定的一个路径中的文件是否存在
	 * 
	 * @param filePath
	 * @return true存在，false不存在，当出现异常时也返回false
	 */
	public static boolean fileExists(String filePath, Context ct) {
		boolean flag = false;
		try {
			File f = null;
			if (DownLoadApkUtil.checkSdcard()) {
				f = new File(SDCARD_PATH + filePath);
			} else {
				f = ct.getFileStreamPath(filePath);
			}
			if (f != null && f.exists()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void updateVersion(final Context context,
			UpdateInfo updateInfo, final String packageName,
			boolean isForceUpdate) {
		Log.d("test", ">>>>> package " + updateInfo.fUrl + " name "
				+ packageName + " marketUrl " + updateInfo.mUrl);
		// When the store search launches, the calling activity is finished; this branch casts
		// context to AppActivity.
		if (IsInstallMarket(context) == false) {

			// The UpdateInfo travels as a serializable extra; DownloadService reads it back under
			// the same "updateInfo" key.
			Intent service = new Intent(context, DownloadService.class);
			service.putExtra("updateInfo", updateInfo);
			// 调用startService方法重复调用也不会重复启动服务。
			context.startService(service);

			new AlertDialog.Builder(context)
					.setTitle(R.string.update_version)
					.setMessage(R.string.update_tips)
					.setPositiveButton(R.string.update_verion_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					}).show();

		} else {
			((AppActivity) context).finish();
		}
	}

}
