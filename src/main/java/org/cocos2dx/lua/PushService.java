/*
 * Shows one local notification per start request unless AppActivity.isGameing is set.
 * onStartCommand reads a notification id and three texts from the intent extras. It starts a fresh
 * background HandlerThread and posts one Message to it, with the id in what and the texts in obj.
 * ServiceHandler builds and posts the notification through createNotification, then quits that
 * thread's looper. The service calls stopSelf as soon as the message is queued, so the
 * notification is posted from the worker thread after the stop request.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.foyogame.yhfz.R;

public class PushService extends Service {
	private final IBinder mBinder = new LocalBinder();
	private ServiceHandler mServiceHandler;
	private NotificationManager mNotificationManager;
	private Looper mServiceLooper = null;
	public static int i = 0;

	/**
	 * These defaults only matter until the first start; onStartCommand overwrites all three with
	 * the intent extras, which may be null if absent.
	 */
	private String tickerText = "我的通知栏标题";
	private String contentTitle = "我的通知栏标展开标题";
	private String contentText = "我的通知栏展开详细内容";

	// 通过bindService返回Service实例
	public class LocalBinder extends Binder {
		/**
		 * Lets a client that bound through onBind reach this service instance directly.
		 */
		PushService getService() {
			return PushService.this;
		}
	}

	public IBinder onBind(Intent intent) {

		return mBinder;
	}

	public void onCreate() {
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// During play the request is dropped entirely: no thread is started and nothing is posted.
		if (AppActivity.isGameing) {
			stopSelf();
			System.out.println("正在游戏中不能推送");
		} else {

			System.out.println("onStartCommandonStartCommand");
			// The byte defaults to NTF_ID1 when the extra is missing; it names the thread, becomes
			// msg.what and ends up as the notification id, so a repeat id replaces the earlier
			// notification.
			byte flag = intent.getByteExtra(NotificationPush.TAG_NTF, NotificationPush.NTF_ID1);
			tickerText = intent.getStringExtra(NotificationPush.TAG_TICKERTEXT);
			contentTitle = intent.getStringExtra(NotificationPush.TAG_CONTENTTITLE);
			contentText = intent.getStringExtra(NotificationPush.TAG_CONTENTTEXT);

			HandlerThread thread = new HandlerThread("thread_" + flag, android.os.Process.THREAD_PRIORITY_BACKGROUND);

			thread.start();
			mServiceLooper = thread.getLooper();
			mServiceHandler = new ServiceHandler(mServiceLooper);

			mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			initData(flag);
			// Safe to stop here because the handler thread owns the pending message and exits on
			// its own after handling it.
			stopSelf();

		}

		return START_STICKY;
	}

	private void initData(byte flag) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = new String[] { tickerText, contentTitle, contentText };
		mServiceHandler.sendMessage(msg);
	}

	public void onDestroy() {

		if (mNotificationManager != null && mServiceHandler != null)
			mServiceHandler.getLooper();
		super.onDestroy();
	}

	private class ServiceHandler extends Handler {

		public ServiceHandler() {
			super();
		}

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			String[] texts = (String[]) msg.obj;
			// The byte from onStartCommand was widened to int in msg.what; casting back restores
			// the same value.
			byte flag = (byte) msg.what;

			switch (flag) {
			default:
				createNotification(R.drawable.icon, flag, texts);
				break;
			}
			// Each start creates its own thread, so quitting after the single message ends that
			// thread.
			getLooper().quit();

		}
	}

	/**
	 * texts must hold at least three entries in the order ticker, expanded title, expanded body,
	 * as packed by initData.
	 */
	private void createNotification(int icon, int notificationId, String[] texts) {
		Notification notification = new Notification(icon, texts[0], System.currentTimeMillis());// 第一步，设置通知消息
		// Tapping the notification opens AppActivity; request code 0 and flags 0 mean every
		// notification shares one PendingIntent.
		PendingIntent pt = PendingIntent.getActivity(this, 0, new Intent(this, AppActivity.class), 0);// 第二步，点击跳转
		notification.flags = Notification.FLAG_AUTO_CANCEL;// 第五步,设置点击清除
		// 设置声音
		notification.defaults = Notification.DEFAULT_SOUND;

		notification.setLatestEventInfo(this, texts[1], texts[2], pt);// 第三步，这个就是设置显示内容

		mNotificationManager.notify(notificationId, notification);// 第四步，开启，将通知添加到通知栏
	}

}
