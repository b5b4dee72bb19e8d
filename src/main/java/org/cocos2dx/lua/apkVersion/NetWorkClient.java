/*
 * Streams one HTTP download into the folder DownLoadApkUtil writes to, reporting progress and
 * checking for cancellation through the callback on every chunk of up to 8 KB. The same result
 * string goes to the callback and back to the caller, after the connection is closed.
 */
package org.cocos2dx.lua.apkVersion;

import android.content.Context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class NetWorkClient {

	/**
	 * Iscanceled is polled before each read and once more at the end; publicprogress gets the
	 * Content-Length (-1 if none was sent) and the bytes written so far.
	 */
	public interface UpdateDataPKCallBack {
		boolean Iscanceled();

		void publicprogress(int maxlength, int data);

		void onPostExecuteWithApk(String result);
	}

	/**
	 * 下载 url 到 DownLoadApkUtil 的下载目录，文件名取 url 路径的最后一段。
	 * 返回文件名；404 返回 "filenotfound"，超时返回 "timeout"，其它失败返回 null。
	 * 结果同时交给 callback.onPostExecuteWithApk。
	 */
	public static String download(String url, UpdateDataPKCallBack callback, Context ct) {
		String result = null;
		HttpURLConnection conn = null;
		try {
			URL u = new URL(url);
			conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(NetWorkTask.TIMEOUT);
			conn.setReadTimeout(NetWorkTask.TIMEOUT);
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				result = "filenotfound";
			} else if (code == HttpURLConnection.HTTP_OK) {
				String name = u.getPath().substring(u.getPath().lastIndexOf('/') + 1);
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = DownLoadApkUtil.getOutputStream(name, ct);
				byte[] buf = new byte[8192];
				int soFar = 0;
				int n;
				while (!callback.Iscanceled() && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					soFar += n;
					callback.publicprogress(total, soFar);
				}
				out.close();
				in.close();
				// A cancel seen after the last chunk still yields null; status codes other than
				// 200 and 404 also leave null.
				result = callback.Iscanceled() ? null : name;
			}
		} catch (SocketTimeoutException e) {
			result = "timeout";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		callback.onPostExecuteWithApk(result);
		return result;
	}
}
