/*
 * Starts the update check and decides what a newer version triggers. A force value of "1" shows a
 * dialog whose confirm button starts the download through DownLoadApkUtil. Any other value only
 * tells Lua through JavaLuaFunc.setUpdate. The static url and versionHead must be set before
 * checkVersion, since VerifyTask uses them as the request URL and the first template argument.
 */
package org.cocos2dx.lua.apkVersion;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.foyogame.yhfz.R;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.luaJavaFunc.JavaLuaFunc;

public class Version implements VerifyTask.ResponseCallback{

	public static boolean isTest = true;
	public static String url = "";
	public static String versionHead = "";
	public static boolean isPatch = false;
	
	public  void checkVersion(){
		VerifyTask verifyTask = new VerifyTask(AppActivity.appActivity, this);
		// execute runs the request off the UI thread; onUpdateCallback is then reached from
		// onPostExecute on the UI thread.
		verifyTask.execute(url);
		System.out.println("checkVersion"+url);
	}
	
	@Override
	public void onUpdateCallback(UpdateInfo updateInfo) {
		System.out.println("---info.force-----"+updateInfo.force);
		if(updateInfo.force.equals("1")){
			checkVerionHandler(updateInfo,true);
		}
		else{
			JavaLuaFunc.setUpdate();
		}
		
	}
	
	private void checkVerionHandler(final UpdateInfo info,final boolean isForce){
		// A null fUrl shows no dialog at all.
		if(info.fUrl!=null){
			new AlertDialog.Builder(AppActivity.appActivity).setTitle(R.string.update_version)
			.setMessage(
					AppActivity.appActivity.getString(
							info.force.equals("1")?
									R.string.must_update_version_content:R.string.update_version_content
									)+"\n\n"+info.prompt
								
			)
			.setPositiveButton(R.string.update_verion_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					DownLoadApkUtil.updateVersion(AppActivity.appActivity,info,AppActivity.appActivity.getResources().getString(R.string.app_name),isForce);
					dialog.dismiss();
				}
			})
			.setNegativeButton(R.string.update_verion_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Declining a forced update closes the activity and ends Lua; an optional one
					// is just dismissed.
					if(info.force.equals("1")){
						dialog.dismiss();
						AppActivity.appActivity.finish();
						JavaLuaFunc.endLua();
						
						
					}
					else{
						dialog.dismiss();
					}
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					// Backing out of a forced-update dialog has the same effect as declining it.
					if(info.force.equals("1")){
						AppActivity.appActivity.finish();
						JavaLuaFunc.endLua();
					}
					
				}
			})
			.show();
		}
		
	}
}
