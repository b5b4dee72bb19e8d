/*
 * Schedules local reminders with AlarmManager. Push builds an instance and sets an alarm that,
 * after a delay in milliseconds, starts PushService with the ticker, title and text as extras. The
 * notification id is the PendingIntent request code, so scheduling an id again replaces its
 * earlier alarm, and cancelAll cancels the seven ids from 99 to 105.
 */
package org.cocos2dx.lua;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationPush {
	/**
	 * These defaults are always overwritten, since the only constructor assigns all three fields.
	 */
	private String tickerText = "我的通知栏标题"; 
    private String contentTitle = "我的通知栏标展开标题"; 
    private String contentText = "我的通知栏展开详细内容"; 

    private byte notificationId; //每次推送唯一消息Id 
    private long time; 
    
	public static final byte NTF_ID1 = 99; 
	public static final byte NTF_ID2 = 100;  
	public static final byte NTF_ID3 = 101; 
	public static final byte NTF_ID4 = 102; 
	public static final byte NTF_ID5 = 103; 
	public static final byte NTF_ID6 = 104; 
	public static final byte NTF_ID7 = 105;

	public static String TAG_NTF = "ntf_id";
	public static String TAG_TICKERTEXT = "tickerText";
	public static String TAG_CONTENTTITLE = "contentTitle";
	public static String TAG_CONTENTTEXT = "contentText";

	
	public NotificationPush(String tickerText, String  contentTitle,String   contentText,byte notificationId,long time) 
    { 
		this.tickerText = tickerText;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.time = time;
		this.notificationId = notificationId;
    } 
	
	public static void Push(String tickerText,String contentTitle,String contentText,byte notificationId, long time){
		NotificationPush notificationPush = new NotificationPush(tickerText,contentTitle,contentText,notificationId,time);
		notificationPush.startAlarmReceive();
	}

    /** 
     * 设置定时提醒，time 毫秒后由 PushService 处理
     */ 
    public void startAlarmReceive() 
    { 
		AlarmManager am = (AlarmManager)AppActivity.appActivity.getSystemService(Context.ALARM_SERVICE); 
		Intent intent = new Intent(AppActivity.appActivity, PushService.class);
		intent.putExtra(TAG_NTF, notificationId);
		intent.putExtra(TAG_TICKERTEXT,tickerText);
		intent.putExtra(TAG_CONTENTTITLE,contentTitle);
		intent.putExtra(TAG_CONTENTTEXT,contentText);
		System.out.println(" startAlarmReceive推送提醒id\t" +notificationId );
		// FLAG_CANCEL_CURRENT discards any pending intent already held under this id, so only the
		// newest content is delivered.
		PendingIntent pi = PendingIntent.getService(AppActivity.appActivity, notificationId, intent,PendingIntent.FLAG_CANCEL_CURRENT);
		long now = System.currentTimeMillis();		
		// time is a delay relative to now: a time of 3600000 fires an hour later, and RTC_WAKEUP
		// wakes the device for it.
		am.set(AlarmManager.RTC_WAKEUP, time+now, pi); 
        System.out.println("onReceiveonReceiveonReceive---------------------"+ AppActivity.appActivity); 
    } 
    
    public static void cancelAll(){
    	AppActivity.isGameing = true;
    	AlarmManager am = (AlarmManager)AppActivity.appActivity.getSystemService(Context.ALARM_SERVICE); 
    	for (int i = 1; i <= 7 ; i++)
		{
			// Maps the loop index 1..7 to ids 99..105, for example i = 3 gives 3 + 99 - 1 = 101.
			byte id = (byte) (i + NTF_ID1 -1);
			// Extras do not count when pending intents are matched, so an intent without extras
			// finds the alarm set under the same id.
			Intent intent = new Intent(AppActivity.appActivity, PushService.class);
			PendingIntent pi = PendingIntent.getService(AppActivity.appActivity,id, intent, PendingIntent.FLAG_CANCEL_CURRENT); 
			am.cancel(pi);
			System.out.println("取消推送提醒id\t" + id);
		}	
    }
}
