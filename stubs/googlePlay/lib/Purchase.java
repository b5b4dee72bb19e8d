/* Stand-in for the billing helper's purchase (googlePlay.lib.Purchase); see IabHelper. */
package googlePlay.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String orderId;
	private final String developerPayload;

	public Purchase(String json, String signature) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.originalJson = json;
		this.signature = signature;
		this.sku = o.getString("productId");
		this.orderId = o.optString("orderId");
		this.developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
