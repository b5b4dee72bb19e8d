/*
 * Stand-in for the Google Play in-app billing helper (googlePlay.lib.IabHelper).
 * Billing is not rebuilt: the store is this process. Its catalog is read from
 * stubs/googlePlay/catalog.json in the project folder; its purchases live as long as the
 * process, across helpers.
 * It never pays: launchPurchaseFlow only records the request, and the result comes back,
 * as on a device, through the activity's onActivityResult to handleActivityResult.
 */
package googlePlay.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final String TAG = "IabHelper";
	// the store's purchases not yet consumed, by SKU
	private static final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	private int purchaseRequestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The key is ignored, so no purchase signature is ever checked; the library's helper keeps the
	 * key to verify purchases.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Reports success at once, whereas the library first binds to the Play billing service.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void dispose() {
		purchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		Inventory inv = new Inventory();
		synchronized (purchases) {
			inv.purchases.putAll(purchases);
		}
		try {
			if (querySkuDetails && moreSkus != null) {
				JSONArray catalog = readCatalog();
				for (int i = 0; i < catalog.length(); i++) {
					JSONObject item = catalog.getJSONObject(i);
					if (moreSkus.contains(item.getString("productId"))) {
						inv.skuDetails.put(item.getString("productId"), new SkuDetails(item.toString()));
					}
				}
			}
		} catch (Exception e) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
					"Error refreshing inventory: " + e), null);
			return;
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
	}

	/**
	 * Consumes synchronously on the caller's thread, whereas the library's consumeAsync works on a
	 * background thread.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		synchronized (purchases) {
			purchases.remove(purchase.getSku());
		}
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
	}

	/**
	 * Only stores the listener and request code; the library's version opens Play's purchase
	 * screen.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Log.d(TAG, "Purchase requested: sku " + sku + ", request code " + requestCode + ", payload " + extraData);
		purchaseRequestCode = requestCode;
		purchaseListener = listener;
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RESPONSE_INAPP_PURCHASE_DATA)) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
						data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
				synchronized (purchases) {
					purchases.put(purchase.getSku(), purchase);
				}
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				return true;
			} catch (Exception e) {
				Log.e(TAG, "Failed to parse purchase data.", e);
			}
		}
		// Bad or missing data also reports a user cancel here; the library gives separate error
		// codes for those cases.
		listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		return true;
	}

	private static JSONArray readCatalog() throws Exception {
		InputStream in = new FileInputStream("stubs/googlePlay/catalog.json");
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new JSONArray(out.toString("UTF-8"));
		} finally {
			in.close();
		}
	}
}
