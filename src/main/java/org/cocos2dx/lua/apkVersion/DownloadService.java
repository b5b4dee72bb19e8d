/*
 * Downloads an update or patch named by the UpdateInfo in its start intent, shows progress in a
 * custom notification, then opens the result. The start callback skips the download if the URL was
 * already fetched, and isStart keeps a second start from beginning another download until
 * onDestroy. UpdateDataPK runs NetWorkClient.download on a background thread and receives progress
 * through the callback interface. Completion goes through the service's onPostExecute, which maps
 * the URL to the saved file name, updates the notification and calls DownLoadApkUtil.openFile. The
 * receiver registered in init deletes the file and stops the service once this app's own package
 * is added or replaced.
 */
package org.cocos2dx.lua.apkVersion;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.foyogame.yhfz.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;

public class DownloadService extends Service {
    private UpdateDataPK mUpdateDataPK ;
    private int notifiId;
    private String downloadTitle;
    private String url;
    /**
     * The static context, manager and receiver are shared through the class and cleared together
     * in recycle.
     */
    private static NotificationManager nfm = null;
    private static Context ct;
	private static BroadcastReceiver downloadBCR = null;
	/**
	 * The public static progress values are published by publicprogress so other classes can read
	 * them.
	 */
	public  static boolean isStart = false;
	public  static int maxLength = 0;
	public  static int curProgress = 0;
	
	/**
	 * Maps a download URL to the file name returned by NetWorkClient; entries are filled on
	 * success in onPostExecute and read by setupAPK and the package receiver.
	 */
	private Map<String, String> downloadFileNameMap = new HashMap<String, String>() ;
	
	private Notification nf = null;

	String downloadingTitle;
	String downloadedTitle;
	
	@Override
	public void onCreate(){
		super.onCreate();
		Log.e("", "service onCreate");
		init();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e("e", "service onCreate");
		if(intent != null){
			UpdateInfo update = (UpdateInfo)intent.getSerializableExtra("updateInfo");
			
			// A URL already in the map is reopened instead of downloaded again.
			if (!setupAPK(this, update.fUrl) ){
		
				if (isStart == false ){
				// Clears any notification left under the previous id before downLoad picks a new
				// one.
				nfm.cancel(this.notifiId);
				downLoad( update.fUrl, this.getResources().getString( R.string.app_name)
						, R.string.app_download, R.string.app_downloading, R.string.app_downloaded );
				isStart = true;
				}
			}
		}
	}
	

	/**
	 * 安装游戏更新包，返回true代表该安装包已存在并已尝试安装
	 * 
	 * @return
	 */
	public boolean setupAPK(Context context, String url) {
		boolean result = false;
		// Filled only after a successful download in this service instance, and emptied by
		// recycle.
		if(downloadFileNameMap.get(url) != null){
				File file = new File(DownLoadApkUtil.getFilePath(downloadFileNameMap.get(url),
						context));
				DownLoadApkUtil.openFile(context,file);
				result = true;
		}
		return result;
	}
	
	private void init(){
		ct = this;
		IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		ifilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		ifilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		ifilter.addDataScheme("package");
		nfm = (NotificationManager) ct.getSystemService(Context.NOTIFICATION_SERVICE);
		downloadBCR = new BroadcastReceiver() {
	        public void onReceive(Context context, Intent intent) {
	        	
	        	// 去掉"package:"前缀
	        	String packageName = intent.getDataString().substring(8);
	        	if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)
	        			|| intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) ) {
	        		
	        		if (packageName.equals(getPackageName())){
	        			Log.d("test", "download remove" + downloadFileNameMap.get(url));
	        			nfm.cancel(notifiId);
	        			// The URL used here is the last one passed to downLoad, so only that
	        			// download's file is removed.
	        			DownLoadApkUtil.clearTempFile(downloadFileNameMap.get(url), ct);
	        			stopSelf();
	        		}
	        		
	        	}

	        }
		};
		// Registered once per onCreate and unregistered in recycle.
		ct.registerReceiver(downloadBCR, ifilter); 
	}
	public void downLoad(String url, String title,
			int downloadTitleId, int downloadingTitleId,
			int downloadedTitleId) {

		this.url = url;
		this.downloadTitle = title;
		this.downloadingTitle = Res2String(downloadingTitleId, ct);
		this.downloadedTitle = Res2String(downloadedTitleId, ct);

		// The millisecond clock is cut to int before scaling by a random fraction, so the id is
		// arbitrary and may be negative.
		this.notifiId = (int) (Math.random() * (int) System.currentTimeMillis());

		mUpdateDataPK = new UpdateDataPK(url, downloadTitleId);
		nf = new Notification(R.drawable.icon, downloadTitle,
				System.currentTimeMillis());

		nf.icon = R.drawable.icon;
		// Ongoing while downloading, so the user cannot swipe the notification away; onPostExecute
		// switches it to auto-cancel.
		nf.flags = Notification.FLAG_ONGOING_EVENT;
		nf.contentView = new RemoteViews(ct.getPackageName(),
				R.layout.notification);
		nf.contentView.setImageViewResource(R.id.progress_icon,
				R.drawable.icon);
		nf.contentView.setTextViewText(R.id.progress_loading_txt,
				downloadingTitle);
		nf.contentView.setTextViewText(R.id.progress_title, downloadTitle);
		nf.contentIntent = PendingIntent.getActivity(ct, 0, new Intent(ct,
				AppActivity.class), 0);
		
		nfm.notify(notifiId, nf);
		// The empty argument is ignored by doInBackground, which uses the URL given to the
		// constructor.
		if (mUpdateDataPK != null)
			mUpdateDataPK.execute("");

	}
	
	
	@Override
	public void onDestroy(){
		Log.e("test", "service onDestroy" );
		isStart = false;
		recycle();
	}

	public void recycle(){
		maxLength = 0;
		curProgress = 0;
		downloadFileNameMap.clear();
		// Both checks guard against unregistering twice, since the static fields are nulled after
		// the first call.
		if (ct != null && downloadBCR != null){
			ct.unregisterReceiver(downloadBCR);
			nfm = null;
			downloadBCR = null;
			ct = null;
		}
	}
	public class UpdateDataPK extends AsyncTask<String, Integer, String>
			implements NetWorkClient.UpdateDataPKCallBack {

		private String murl;
		public boolean isDownAPk = false;

		public UpdateDataPK(String url, int title) {

			murl = url;
		}

		@Override
		protected String doInBackground(String... arg0) {
			String result = "";
			// Both branches currently download the same way and both set isDownAPk.
			if (murl.endsWith(".apk") || murl.contains("goo.gl")) {
				isDownAPk = true;
				result = NetWorkClient.download(murl, this,
						ct);
			} else {
				isDownAPk = true;
				result = NetWorkClient.download(murl, this,
						ct);
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		public boolean Iscanceled() {
			return false;
		}

		@Override
		public void publicprogress(int maxlength, int data) {
			// The progress layout stays hidden until the first positive byte count arrives.
			if (data > 0) {
				nf.contentView.setViewVisibility(R.id.task_progress_layout,
						View.VISIBLE);
			}
			// Percent is computed in float before truncation: 500 of 2000 gives 0.25 × 100 = 25,
			// shown as "25%".
			nf.contentView
					.setTextViewText(
							R.id.progress_loading_txt,
							String.valueOf((int) ((data / (float) maxlength) * 100.0f))
									+ "%");
			nf.contentView.setProgressBar(R.id.task_progress, maxlength, data,
					false);
			
			maxLength = maxlength;
			curProgress = data;
			nfm.notify(notifiId, nf);
		}

		@Override
		protected void onPostExecute(String result) {

			// doInBackground always sets isDownAPk, so this forwards nothing; the service's
			// handler runs only when onPostExecuteWithApk is called.
			if (isDownAPk == false) {
				DownloadService.this.onPostExecute(result);
			}
		}

		public void onPostExecuteWithApk(String result) {

			DownloadService.this.onPostExecute(result);
		}

	}


	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	public static String Res2String(int id, Context ct) {
		return ct != null ? ct.getResources().getString(id) : "";
	}

	/**
	 * result is either a saved file name or a failure marker: "filenotfound", "timeout" or null
	 * for no network. Each failure shows a message and stops the service.
	 */
	public void onPostExecute(String result) {
		nf.flags = Notification.FLAG_AUTO_CANCEL;
		File file = null;
		if (result != null) {
			if (result.equals("filenotfound")) {
				nf.icon = R.drawable.icon;
				nf.setLatestEventInfo(ct, downloadTitle,
						Res2String(R.string.Thread_updatasoft_warn2, ct),
						PendingIntent.getActivity(ct, 0, new Intent(ct,
								AppActivity.class), 0));
				nfm.notify(notifiId, nf);
				
				stopSelf();
			} else if (result.equals("timeout")) {
				nf.icon = R.drawable.icon;
				nf.setLatestEventInfo(ct, downloadTitle,
						Res2String(R.string.Download_failure, ct),
						PendingIntent.getActivity(ct, 0, new Intent(ct,
								AppActivity.class), 0));
				nfm.notify(notifiId, nf);
				
				stopSelf();
			} else {
				PendingIntent pIntent;
				nf.icon = R.drawable.icon;
				// Recording the name lets a later start for the same URL reopen the file through
				// setupAPK instead of downloading again.
				downloadFileNameMap.put(url, result);
				
				
				file = new File(DownLoadApkUtil.getFilePath(result,
						ct));
				
				String downNotif = Res2String(R.string.downLoadPatch, ct);
				Intent intent = new Intent();
				// Only .apk results get an installer intent on the notification; other files keep
				// the empty intent and the patch text.
				if (result.endsWith(".apk")) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					String type = "application/vnd.android.package-archive";
					intent.setDataAndType(Uri.fromFile(file), type);
					downNotif = downloadedTitle;
				}
				
				pIntent = PendingIntent.getActivity(ct, 0, intent,
						0);
				
				nf.contentIntent = pIntent;
				nf.setLatestEventInfo(ct, downloadTitle, downNotif,
						pIntent);
				
				nfm.notify(notifiId, nf);
				
				// Opened immediately as well, so the user need not tap the notification.
				DownLoadApkUtil.openFile(ct,file);
				stopSelf();
				
			}
		} else {
			nf.icon = R.drawable.icon;
			nf.setLatestEventInfo(ct, downloadTitle,
					Res2String(R.string.Thread_warn_no_net, ct),
					PendingIntent.getActivity(ct, 0, new Intent(ct,
							AppActivity.class), 0));
			nfm.notify(notifiId, nf);
			stopSelf();
		}
	}
}
