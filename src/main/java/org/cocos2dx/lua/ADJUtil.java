/*
 * Wraps the Adjust SDK. init configures production tracking and records a launch event, onPause
 * and onResume pass the activity lifecycle on, and ADJSendGoldMessage reports a purchase with
 * revenue, currency and order id.
 */
package org.cocos2dx.lua;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

public class ADJUtil {
	private static Activity activity=null;	
	
	public static void init(Activity activity) {
		ADJUtil.activity = activity;
		String yourAppToken = "YOUR_ADJUST_APP_TOKEN";
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;

		AdjustConfig config = new AdjustConfig(ADJUtil.activity, yourAppToken, environment);
		// 初始化 SDK
		Adjust.onCreate(config);
		// 上报启动事件
		ADJSendMessageByToken("YOUR_LAUNCH_EVENT_TOKEN");
	}

	public static void onPause() {
		Adjust.onPause();
	}

	public static void onResume() {
		Adjust.onResume();
	
	}
	
	//按 token 发送 Adjust 事件
	public static void ADJSendMessageByToken(String token){
		AdjustEvent event = new AdjustEvent(token);
		Adjust.trackEvent(event);
		
	}
	
	//发送支付补点
	public static void ADJSendGoldMessage(String productId ,int num ,String currency,String orderId){
		AdjustEvent event = new AdjustEvent("YOUR_PURCHASE_EVENT_TOKEN");
		// The value passed as revenue is the in-game amount that goolePlayUtil reads from
		// goodslistNum.
		event.setRevenue(num, currency);
		event.setOrderId(orderId);
		Adjust.trackEvent(event);
	}
}
