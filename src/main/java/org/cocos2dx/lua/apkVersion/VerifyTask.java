/*
 * Fetches an update descriptor as JSON on a background thread and turns it into an UpdateInfo with
 * its download URL template filled in. Back on the UI thread, it compares that version code with
 * the installed one. A newer server version goes to the ResponseCallback. An equal or older
 * version, a failed request, bad JSON or a null callback all end in
 * DownLoadApkUtil.removeDownloadFile instead. A separate static helper URL-encodes a string as
 * UTF-8.
 */
package org.cocos2dx.lua.apkVersion;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class VerifyTask extends AsyncTask<String, Integer, UpdateInfo> {
	private ResponseCallback callback;
	
	
	public static String getUTF8XMLString(String xml) {
		try {
			System.out.println(xml);
			String temp1 = new String(xml.getBytes("UTF-8"));
			System.out.println(temp1);
			String temp2 = new String(temp1.getBytes(), "UTF-8");
			System.out.println(temp2);
			String temp3 = new String(temp2.getBytes("GBK"));
			System.out.println(temp3);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		
		StringBuffer sb = new StringBuffer();
		sb.append(xml);
		String xmlUTF8 = "";
		try {
			String xmString = new String(sb.toString().getBytes("UTF-8"));
			// URLEncoder turns spaces into '+' and other unsafe characters into %XX bytes of their
			// UTF-8 form, so "a b" becomes "a+b".
			xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
			System.out.println("utf-8 编码：" + xmlUTF8);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// URL-encoded form of the input
		return xmlUTF8;
	}
	public VerifyTask(Context context,ResponseCallback callback){
		this.callback = callback;
	}
	@Override
	protected UpdateInfo doInBackground(String... params) {
		// params[0] is the descriptor URL. A null response leaves info null, so onPostExecute
		// takes its removal branch.
		String url = params[0];
		String res = NetWorkTask.sendGetHttpRequest(url);
		UpdateInfo info = null;
		if(res!=null){
			try {

				JSONObject jsonObject = new JSONObject(res);
				info = new UpdateInfo();
				// Any missing key makes getString throw JSONException, which is caught below and
				// yields null.
				info.packageName = jsonObject.getString("pkg");			
				info.fUrl = jsonObject.getString("furl");
				info.mUrl = jsonObject.getString("murl");
				info.vCode = jsonObject.getString("vcode");
				info.vName = jsonObject.getString("vname");
				info.force = jsonObject.getString("force");
				info.prompt = jsonObject.getString("prompt");
				// Built from the unformatted template, so the patch URL keeps the same format
				// specifiers.
				info.patch =info.fUrl+".patch";
				info.userUpdateType = jsonObject.getString("userUpdateType");
				
				int vCode = ClientInfo.getVersionCode(AppActivity.appActivity.getApplicationContext());
								
				// Both templates get versionHead, a path part and a version code. For a template
				// "%s%s/v%s.apk", head "h" and installed code 5, type "2" gives
				// "h/patch/v5.apk.patch". Any other type with vcode "6" gives "h/v6.apk".
				if(info.userUpdateType.equals("2"))
				{
					info.fUrl = String.format(info.patch, Version.versionHead, "/patch", vCode+"");
				}
				else
				{
					info.fUrl = String.format(info.fUrl, Version.versionHead, "", info.vCode+"");
				}
				
				System.out.println("info.fUrl: " + "\t" + info.fUrl);

			} catch (JSONException e) {
				e.printStackTrace();
				info = null;
			}
			
		}
		return info;
	}
	@Override
	protected void onPostExecute(UpdateInfo result) {
		super.onPostExecute(result);
		
		int vCode = ClientInfo.getVersionCode(AppActivity.appActivity.getApplicationContext());
		String vName = ClientInfo.getVersionName(AppActivity.appActivity.getApplicationContext());
		
		
		System.out.println("vCode: " + vCode + "\t" + "vName" + vName);
		
		// An empty vcode counts as no update. With installed code 5, a server "6" calls back,
		// while "5" or "4" removes the download file.
		if(result!=null && callback!=null && !result.vCode.equals("")){
			if(vCode<Integer.parseInt(result.vCode)){
				callback.onUpdateCallback(result);
			}
			else {
				DownLoadApkUtil.removeDownloadFile();
			}
		}
		else
		{
			DownLoadApkUtil.removeDownloadFile();
		}
	}
	
	public interface ResponseCallback{
		void onUpdateCallback(UpdateInfo updateInfo);
	}
}
