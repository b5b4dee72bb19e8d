/* Stand-in for the billing helper's product details (googlePlay.lib.SkuDetails); see IabHelper. */
package googlePlay.lib;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String price;
	private final long priceAmountMicros;
	private final String currencyCode;

	public SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		this.price = o.getString("price");
		this.priceAmountMicros = o.getLong("price_amount_micros");
		this.currencyCode = o.getString("price_currency_code");
	}

	public String getPrice() {
		return price;
	}

	// the price in whole units of its currency
	public int getNum() {
		return (int) (priceAmountMicros / 1000000);
	}

	public String getbz() {
		return currencyCode;
	}
}
