/* Stand-in for the Adjust SDK's event (com.adjust.sdk.AdjustEvent); see Adjust. */
package com.adjust.sdk;

public class AdjustEvent {
	final String token;
	Double revenue;
	String currency;
	String orderId;

	public AdjustEvent(String token) {
		this.token = token;
	}

	public void setRevenue(double revenue, String currency) {
		this.revenue = revenue;
		this.currency = currency;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}
