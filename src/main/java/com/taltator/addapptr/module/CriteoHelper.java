/*
 * Builds a single-slot bid request body from the cached advertising ID and an "impid:zoneid" key,
 * POSTs it to a fixed bidder URL, and reports the outcome through LoadListener. makeRequest calls
 * onFailed and returns false straight away when the ID is missing, ad tracking is limited, the key
 * is malformed or the JSON cannot be built. Otherwise it returns true once the request is handed
 * off, and the result arrives later through onSucceeded or onFailed.
 */
package com.taltator.addapptr.module;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.http.PostRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CriteoHelper {
	private final static String URL = "https://bidder.criteo.com/cdb?profileId=198";
	
	public static boolean makeRequest(final Activity activity, String adId, final LoadListener listener, boolean isNative) {
		// Depends on AdvertisingIdHelper having finished first; before that the ID is null and
		// every call fails here.
		if(AdvertisingIdHelper.getGoogleAdvertisingIdString() == null) {
			listener.onFailed("Could not access google advertising id.");
			return false;
		}
		if(AdvertisingIdHelper.isLimitAdTrackingEnabled()) {
			listener.onFailed("Limit ad tracking is enabled, Criteo will serve no ads.");
			return false;
		}
		
		// Example: "12:34" yields impid "12" and zoneid "34". Parts after a second colon are
		// ignored, and a key without a colon gives one element and fails below.
		String[] arguments = adId.split(":");
		
		if(arguments.length < 2) {
			if(Logger.isLoggable(Log.WARN)) {
				Logger.w(CriteoHelper.class, "not enough arguments for Criteo config! Check your network key configuration.");
			}
			listener.onFailed("adId doesn't have enough arguments.");
			return false;
		} else{
			String bundleId = activity.getApplicationContext().getPackageName();
			String impid = arguments[0];
			String zoneid = arguments[1];
			
			JSONObject json = new JSONObject();
			JSONObject publisher = new JSONObject();
			JSONObject user = new JSONObject();
			JSONArray slots = new JSONArray();
			JSONObject slot;
			try {
				publisher.put("bundleid", bundleId);
				
				// The raw ID is sent here, not the encoded form that AdvertisingIdHelper gives to
				// AdRequestParams.
				user.put("deviceid", AdvertisingIdHelper.getGoogleAdvertisingIdString());
				user.put("deviceidtype", "GAID");
				user.put("deviceos", "android");
				
				slot = new JSONObject();
				slot.put("impid", impid);
				slot.put("zoneid", zoneid);
				slot.put("native", isNative);
				
				slots.put(slot);
				
				json.put("publisher", publisher);
				json.put("user", user);
				json.put("slots", slots);
			} catch (JSONException e) {
				if(Logger.isLoggable(Log.ERROR)) {
					Logger.e(CriteoHelper.class, "Exception when preparing JSON for Criteo: " + e.getMessage());
				}
				listener.onFailed("Exception preparing JSON: " + e.getMessage());
				return false;
			}
			
			// Returning true afterwards only means the request was created; onSucceeded receives
			// the raw response text, and onFailed receives only the response code.
			new PostRequest(
					URL,
					json.toString(),
					new PostRequest.RequestListener() {
						@Override
						public void onRequestSuccessful(String responseStrJSON) {
							listener.onSucceeded(responseStrJSON);
						}
						
						@Override
						public void onRequestFailed(int responseCode) {
							listener.onFailed("Ad request failed, response code: " + responseCode);
						}
					});
		}
		
		return true;
	}
	
	public interface LoadListener {
		void onFailed(String message);
		
		void onSucceeded(String response);
	}
}
