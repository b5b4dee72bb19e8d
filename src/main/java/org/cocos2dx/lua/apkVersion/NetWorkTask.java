/*
 * Fetches a URL with one GET and returns the whole body, buffered in memory and decoded as UTF-8.
 */
package org.cocos2dx.lua.apkVersion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetWorkTask {
	/**
	 * Ten seconds, in milliseconds, for connecting and for each read; NetWorkClient uses the same
	 * value.
	 */
	static final int TIMEOUT = 10000;

	/**
	 * GET 请求，返回 UTF-8 内容；失败或状态不是 200 时返回 null
	 */
	public static String sendGetHttpRequest(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any status other than 200 returns null at once; the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
