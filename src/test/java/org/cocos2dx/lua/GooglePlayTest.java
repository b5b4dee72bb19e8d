/*
 * Drives goolePlayUtil against the billing helper stub, which never pays on its own. The helper
 * `paid` builds a purchase result and feeds it in through AppActivity.onActivityResult, as the
 * store's activity would return it. The assertions read what the Lua bridge and Adjust stubs
 * logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import googlePlay.util.goolePlayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
	private AppActivity activity;

	@Before
	public void setUp() throws Exception {
		// These lists are static, so they are emptied before each launch to keep one test's items
		// out of the next.
		goolePlayUtil.goodslist.clear();
		goolePlayUtil.goodslistNum.clear();
		goolePlayUtil.goodslistBZ.clear();
		goolePlayUtil.productPriceList.clear();
		goolePlayUtil.noFinishProductList.clear();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		goolePlayUtil.GoogleInit("public-key", "[\"gold_30\",\"gold_150\"]");
	}

	/** The store's answer to a paid purchase, as the billing activity hands it back. */
	private void paid(String sku, String orderId) {
		String json = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + sku + "\"}";
		// Uses goolePlayUtil.recode, the request code GPPay gives the helper; any other code makes
		// handleActivityResult ignore the result.
		activity.onActivityResult(goolePlayUtil.recode, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig"));
	}

	@Test
	public void pricesComeFromTheStore() {
		goolePlayUtil.getgoodsPriceList();
		// Prices come from the catalog file that the helper stub reads.
		assertTrue(Logs.of("LuaBridge").contains("setgoodsPriceList([\"NT$30\",\"NT$150\"])"));
		assertEquals("NT$150", goolePlayUtil.getProductInfo("gold_150"));
	}

	@Test
	public void cancelledPurchaseIsReportedToLua() {
		goolePlayUtil.GPPay("gold_30");
		// A null intent with RESULT_CANCELED makes the helper report a user cancel.
		activity.onActivityResult(goolePlayUtil.recode, Activity.RESULT_CANCELED, null);
		assertTrue(Logs.of("LuaBridge").startsWith("googlePayFinish(Error purchasing:"));
	}

	@Test
	public void paidPurchaseIsTrackedConsumedAndSentToLua() {
		goolePlayUtil.GPPay("gold_150");
		paid("gold_150", "GPA.1");
		assertTrue(Logs.of("Adjust").contains("revenue=150.0 currency=TWD orderId={GPA.1}"));
		// Lua receives the purchase JSON and its signature joined by *****.
		assertEquals("getGooglePayFinishInfo({\"orderId\":\"GPA.1\",\"productId\":\"gold_150\"}*****sig)\n",
				Logs.of("LuaBridge"));
		goolePlayUtil.receivedBroadcast();
		assertTrue(goolePlayUtil.noFinishProductList.isEmpty());
	}

	@Test
	public void purchaseOfAnotherSkuStaysUnfinishedUntilChecked() {
		goolePlayUtil.GPPay("gold_30");
		paid("gold_150", "GPA.2");
		// A result for a SKU other than the one requested is not tracked as revenue; it stays with
		// the store until checkGooglePay finds it.
		assertFalse(Logs.of("Adjust").contains("GPA.2"));
		// Cleared, so the assertion below sees only what checkGooglePay sends.
		ShadowLog.clear();
		goolePlayUtil.receivedBroadcast();
		goolePlayUtil.checkGooglePay();
		assertEquals("getGooglePayFinishInfo({\"orderId\":\"GPA.2\",\"productId\":\"gold_150\"}*****sig)\n",
				Logs.of("LuaBridge"));
	}
}
