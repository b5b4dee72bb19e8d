/*
 * Stand-in for the Adjust SDK (com.adjust.sdk.Adjust), which the registry does not serve.
 * Tracking is not rebuilt: events are logged under the tag "Adjust" and sent nowhere.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
	private static final String TAG = "Adjust";

	public static void onCreate(AdjustConfig config) {
		Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment);
	}

	public static void onPause() {
		Log.i(TAG, "onPause");
	}

	public static void onResume() {
		Log.i(TAG, "onResume");
	}

	public static void trackEvent(AdjustEvent event) {
		Log.i(TAG, "trackEvent token=" + event.token + " revenue=" + event.revenue
				+ " currency=" + event.currency + " orderId=" + event.orderId);
	}
}
