/*
 * Fetches the Google advertising ID on a background thread and caches it, with the
 * limit-ad-tracking flag, in static fields that other classes read through the static getters.
 * init creates a task and runs it. doInBackground queries Play Services, stores the values and
 * passes an encoded ID to AdRequestParams, and onPostExecute then notifies the listener. The
 * getters return null and false until a lookup has succeeded.
 */
package com.taltator.addapptr.module;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.taltator.addapptr.http.AdRequestParams;

public class AdvertisingIdHelper extends AsyncTask<Context, Void, Void> {
	
	public interface AdvertisingIdTaskListener {
		
		void onFinishedObtainingAdvertisingId();
	}
	
	private AdvertisingIdTaskListener listener;
	private static boolean limitAdTracking;
	private static String googleAdvertisingIdString;
	
	public static void init(Context context, AdvertisingIdTaskListener listener) {
		new AdvertisingIdHelper(listener).execute(context);
	}
	
	private AdvertisingIdHelper(AdvertisingIdTaskListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected Void doInBackground(Context... params) {
		Context context = params[0];
		
		// Without Play Services nothing is stored, yet the listener is still called, so callers
		// must handle a null ID.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
			try {
				AdvertisingIdClient.Info info;
				if ((info = AdvertisingIdClient.getAdvertisingIdInfo(context)) == null) {
					if (Logger.isLoggable(Log.ERROR)) {
						Logger.e("AdController", "Cannot obtain Google Advertising ID info - null was returned!");
					}
				} else {
					googleAdvertisingIdString = info.getId();
					limitAdTracking = info.isLimitAdTrackingEnabled();
					String encrypted = IDFAcodec.encode_idfa(googleAdvertisingIdString);
					AdRequestParams.setAdvertisingId(encrypted);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Runs after doInBackground even when the lookup failed or threw, so this callback signals
		// completion, not success.
		listener.onFinishedObtainingAdvertisingId();
	}
	
	public static String getGoogleAdvertisingIdString() {
		return googleAdvertisingIdString;
	}
	
	public static boolean isLimitAdTrackingEnabled() {
		return limitAdTracking;
	}
}
