/*
 * Connects a Lua game to Google Play in-app billing through IabHelper and hands results back to
 * Lua. GoogleInit parses the JSON list of product ids into goodslist and starts the helper setup,
 * which runs asynchronously. When setup succeeds, the inventory query consumes any purchases still
 * owned, stores each as "json*****signature" in noFinishProductList, and appends price, amount and
 * currency into parallel lists. Lua later pulls that data through checkGooglePay and
 * getgoodsPriceList, while GPPay starts a purchase whose result is consumed, reported to Adjust
 * and passed to Lua. Every call into Lua is posted to the GL thread, and the activity must forward
 * onActivityResult here for purchase results to arrive.
 */
package googlePlay.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import googlePlay.lib.IabHelper;
import googlePlay.lib.IabResult;
import googlePlay.lib.Inventory;
import googlePlay.lib.Purchase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.ADJUtil;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class goolePlayUtil{
	/**
	 * Request code handed to launchPurchaseFlow; GPPay sets it to 10001 before each purchase.
	 */
	public static int recode;
	
	
	private static Activity activity=null;
	/**
	 * Created by GoogleInit and set to null by onDesTroy; the callbacks check for null so they
	 * return early once the helper has been disposed.
	 */
	private static IabHelper mHelper=null;

	private static String TAG = "googlePay";

	// 当购买按钮按下时，我们要购买的东西的SKU。 SKU是从谷歌播放开发者控制台创建的一个字符串.
	private static String SKU_GAS = "";
	/**
	 * Cleared by GPPay at the start of each purchase.
	 */
	public static String extraData ="";
	 /**
	  * productPriceList, goodslistNum and goodslistBZ are only appended to, once for each product
	  * whose SKU details came back in an inventory query.
	  */
	 public static List<String> productPriceList = new ArrayList<String>();	
	 /**
	  * Each entry is a purchase's original JSON and its signature joined by "*****"; entries are
	  * added and never removed.
	  */
	 public static List<String> noFinishProductList = new ArrayList<String>();
	
	 //后台指定查询的道具的ID
	 public static List<String> goodslist = new ArrayList<String>();
	 //通过后台指定道具的游戏内数量
	 public static List<Integer> goodslistNum = new ArrayList<Integer>();
	//通过后台指定道具的游戏内货币类型
	 public static List<String> goodslistBZ = new ArrayList<String>();
	public static void GoogleInit(String base64EncodedPublicKey,String jsGoodslist) throws JSONException{
		activity = AppActivity.appActivity;

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
										
		//  在调试中记录，在上线的时候应该关闭
		mHelper.enableDebugLogging(false);
		
	
		// goodslist is appended to rather than replaced, so calling GoogleInit a second time adds
		// the ids again.
		JSONArray array = new JSONArray(jsGoodslist);
		for (int i = 0; i < array.length(); i++) {
			String goodsId = array.getString(i);

			goodslist.add(goodsId);
		}
	
		// 启动设置。这是异步的，并将在做完之后，开始一个回调。
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (result.isSuccess()) {
					// Passing true asks for SKU details as well, which mGotInventoryListener needs
					// to fill the price, amount and currency lists.
					mHelper.queryInventoryAsync(true, goodslist,
							mGotInventoryListener);
				}

			}
			
		});
	}
	
	public static void checkGooglePay(){
		// Sends every pending purchase string to the Lua function getGooglePayFinishInfo, one call
		// per entry, on the GL thread.
		AppActivity.appActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				for (int i = 0; i<noFinishProductList.size(); i++) {
					String info = noFinishProductList.get(i);								
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getGooglePayFinishInfo",info);									
			}
				
		}});
	}
	//购买完成
	public static void payFinishFuc(final String result){
		AppActivity.appActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("googlePayFinish",result);
				
		}});
	}
	
public static void verifyOderInfo(final String source ,final String signature){
		AppActivity.appActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {	
				// Uses the same "*****" joining format as the entries in noFinishProductList, so
				// Lua handles restored and new purchases the same way.
				String info = source+"*****"+signature;								
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("getGooglePayFinishInfo",info);				
		}});
	}
	
	
	// 不校验开发者载荷，始终视为通过
	public static boolean verifyDeveloperPayload(Purchase p) {
		// The payload is read but never checked, so every purchase counts as verified.
		p.getDeveloperPayload();

		return true;
	}
	
	public static void getgoodsPriceList(){
		AppActivity.appActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				// Builds a JSON array of price strings in the order the inventory query appended
				// them and sends it to Lua as one string.
				JSONArray array = new JSONArray();
				for(int i=0;i<productPriceList.size();i++){
					String str = productPriceList.get(i);
					Log.w(TAG,"查询单品:"+str);
					array.put(str);
				}
				// 传到Lua
				Log.w(TAG,"查询:"+array.toString());
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("setgoodsPriceList",array.toString());
			}
		});
	}
	
	 /**
	  * Shared by the setup query and receivedBroadcast. For each id in goodslist it consumes a
	  * purchase that is still owned and records its SKU details.
	  */
	 static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "查询未完成订单返回.");
			if (mHelper == null)
				return;

			// 是否是一个错误?
			if (result.isFailure()) {
				Log.e(TAG, "查询库存失败  Failed to queryinventory: " + result);
				return;
			} else {
				Log.d(TAG, "Query inventory was successful.");

				for (int i = 0; i < goodslist.size(); i++) {
					String goodsName = goodslist.get(i);
					// 查看我们手头是否有可消费的产品
					Log.w(TAG, "检查消费商品: " + goodsName);
					// A purchase is still in the inventory only if it was never consumed, for
					// example when the app stopped before consumption finished.
					Purchase gasPurchase = inventory.getPurchase(goodsName);
					if (gasPurchase != null) {						
						Log.d(TAG, "We have gas. Consuming it.");
					
					
						// Consumption runs asynchronously, but the JSON and signature are saved
						// right away so Lua can process the order whatever the consume result is.
						mHelper.consumeAsync(inventory.getPurchase(goodsName),
								mConsumeFinishedListener);		
					
					
						String source = gasPurchase.getOriginalJson();
						String signature = gasPurchase.getSignature();
						String info = source+"*****"+signature;
						noFinishProductList.add(info);
					}

					

					// Ids without details are only logged, so that product adds nothing to the
					// three detail lists.
					if (inventory.getSkuDetails(goodslist.get(i)) != null) {
						String price = inventory.getSkuDetails(goodslist.get(i)).getPrice();					
						int num = inventory.getSkuDetails(goodslist.get(i)).getNum();												
						String bz = inventory.getSkuDetails(goodslist.get(i)).getbz();	
						goodslistNum.add(num);
						goodslistBZ.add(bz);
						productPriceList.add(price);						
					} else {
						Log.w(TAG, "没查询到:" + goodslist.get(i));
					}
				}
				Log.w(TAG, "查询未完成订单的回调  mGotInventoryListener 查询完成");

			}

			
		}
	};
	


	// 发起购买
	public static void GPPay(String str) {
		SKU_GAS=str;
		recode=10001;
		extraData="";
		Log.d(TAG, "purchasing:" + str); 
		SimpleDateFormat sdf   =new  SimpleDateFormat( "yyyyMMddHHmmss" ); 	 
		// The payload is "m" followed by the 14-digit time from the pattern yyyyMMddHHmmss.
		String payload = "m" + sdf.format(new Date()); 		
		Log.d(TAG, "payload:" + payload); 			  
		// Built on each call so the listener reads the SKU_GAS value of this purchase.
		final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
				Log.d(TAG, "购买完成的回调1");
				if (mHelper == null)
					return;
				Log.d(TAG, "购买完成的回调");
				 
				if (result.isFailure()) {
					Log.e(TAG, "Error purchasing:" + result);
					// Failures, including a user cancel, reach Lua through googlePayFinish rather
					// than getGooglePayFinishInfo.
					payFinishFuc("Error purchasing:" + result);
					return;
				} else if (!verifyDeveloperPayload(purchase)) {

					return;
				}

				// 谷歌playstore购买完全成功
				if (purchase.getSku().equals(SKU_GAS)) {
						Log.d(TAG, "Purchase is gas.Starting gas consumption.");
						Log.e(TAG, "=========================>" + purchase.getSku());
						String productId=purchase.getSku();
						// The index is used to read goodslistNum and goodslistBZ, so it relies on
						// those lists matching goodslist position by position.
						int index=getProductIndex(productId);
						int num=goodslistNum.get(index);
						String bz=goodslistBZ.get(index);
						String orderId=purchase.getOrderId();			
						// The order id is wrapped in braces before it is sent, so "abc" becomes
						// "{abc}".
						orderId=String.format("{%s}",orderId);
						ADJUtil.ADJSendGoldMessage(productId,num,bz,orderId);
						Log.e(TAG, "num::::::::::::::"+num);
						Log.e(TAG, "bz::::::::::::::"+bz);
						Log.e(TAG, "orderId::::::::::::::"+orderId);
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
						// This runs for every successful purchase, whether or not the SKU matched,
						// and hands the signed data to Lua.
						String source = purchase.getOriginalJson();
						String signature = purchase.getSignature();
						verifyOderInfo(source,signature);

			}
		};
		// The result comes back through onActivityResult, which passes it to
		// mHelper.handleActivityResult.
		mHelper.launchPurchaseFlow(activity, SKU_GAS, recode,
				mPurchaseFinishedListener,payload);
	}
	
	//根据购买道具的id得到道具在查询库存列表的索引
	public static int getProductIndex(String productId){
		// Linear search over goodslist; the first match wins and -1 means the id is not listed.
		for(int i=0;i<goodslist.size();i++){
			 if(productId.equals(goodslist.get(i))){		
				 return i;
			}
			  
		}
		 return -1;
	}
	
	public static String getProductInfo(String productId){
		int index = getProductIndex(productId);
		// Reads productPriceList at the goodslist position, so the position must also exist in the
		// price list.
		return  productPriceList.get(index);
	}
	
	public static void  pushRetryDlg(){
		AppActivity.appActivity.runOnGLThread(new Runnable(){
			@Override
			public void run() {
				

				// Asks Lua to show the dialog named GooglePushdlg; no data is passed.
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("GooglePushdlg","");
				
		}});
		
	}
	

/**
 * Only logs the outcome; provisioning is left to Lua through the purchase strings sent earlier.
 */
private static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
		
			Log.d(TAG, "Consumption finished.Purchase: " + purchase
					+ ", result: " + result);

		
			if (mHelper == null)
				return;

	
			if (result.isSuccess()) {
				Log.d(TAG, "消费成功  Consumptionsuccessful. Provisioning.");
			} else {
				Log.e(TAG, "消费失败  Error whileconsuming: " + result);
			}

		}
	};

	public static void onDesTroy(){
		// 销毁 IabHelper
				Log.d(TAG, "Destroying helper.");
				if (mHelper != null) {
					// After dispose, mHelper becomes null, so pending callbacks, onActivityResult
					// and GPPay stop using the old helper.
					mHelper.dispose();
					mHelper = null;
				}
	}

	public static void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (mHelper == null)
			return;

		// 通过mhelper.handleaactivityresult()
		// if IABUtil处理请求结果则返回true;否则活动处理它
		if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");		
		}		
		
	}
	
	public static void receivedBroadcast(){
	
		// Runs the same inventory listener without asking for details, so owned purchases are
		// consumed again and appended to noFinishProductList.
		mHelper.queryInventoryAsync(mGotInventoryListener);
		
	}
	public static void sendGoogelLog(String log){
		Log.d(TAG, log);
	}
}
