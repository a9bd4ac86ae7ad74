/*
 * Sets up crash reporting and the ad framework once per process. When AATKit is enabled, it
 * initializes AATKit, turns on test mode if the test id is not -1, and records the build and
 * AATKit versions as Crashlytics keys. For lite or free packages it also turns on Facebook
 * logging. It then creates banner and fullscreen placements whose ids the activity reads back
 * through the getters; each id stays -1 when no placement is created.
 */
package com.taltator.crazyeights;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.PlacementSize;

import io.fabric.sdk.android.Fabric;

public class CrazyEightsApplication extends android.app.Application {

	/**
	 * Static flags read by the activity, which decides on this value whether to reload, show or
	 * detach placements.
	 */
	public static boolean ADS_ENABLED = true;
	/**
	 * The value -1 keeps test mode off; any other value is passed to AATKit.enableTestMode and
	 * sets TESTMODE_ENABLED.
	 */
	public static int AATKIT_TEST_ID = BuildConfig.$AATKIT_TEST_ID; // -1 disables the test mode
	public static boolean TESTMODE_ENABLED = false;
	private static final String TAG = "CrazyEights";				// tag used for logging
	String packageName = "";
	/**
	 * Static, unlike bannerPlacementId; both stay -1 until a placement is created.
	 */
	public static int fullscreenPlacementId = -1;
	public static boolean fbInitialized = false;
	private int bannerPlacementId = -1;

	@Override
	public void onCreate() {
		super.onCreate();
		Fabric.with(this, new com.crashlytics.android.Crashlytics());
		
		packageName = getApplicationContext().getPackageName();
		
		if (BuildConfig.ENABLE_AATKIT) {

	    	// Initialization comes before any test mode, version or placement call below.
	    	AATKit.init(this,null);

	        // get resources
	        getResources();
	
	    	// set test mode
	    	 int testmode = AATKIT_TEST_ID;
	    	if (testmode != -1) {
	    		TESTMODE_ENABLED = true;
	    		Log.d("testmode", "" + testmode);
	    		AATKit.enableTestMode(testmode);
	    	} else {
	    		Log.d("testmode", "Testmode not enabled");
	    	}
	
	    try {
	        PackageManager pm = getPackageManager();
	        // A missing meta-data bundle raises the NullPointerException caught below, and an
	        // unknown package raises NameNotFoundException; both are only logged.
	        ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
	       Bundle metaData = ai.metaData;
	       String buildFullVersion = metaData.getString("BuildFullVersion");
			Crashlytics.setString("BuildFullVersion", buildFullVersion);
	    } catch (PackageManager.NameNotFoundException e) {
	        Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
	    }
	    catch (NullPointerException e) {
	        Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
	    }
	
	    String aatkitFullVersion;
	    // The T or P suffix marks crash reports from test or production ad setups.
	    if (TESTMODE_ENABLED) {
		   aatkitFullVersion = AATKit.getFullVersion() + "-T";
	    } else {
		   aatkitFullVersion = AATKit.getFullVersion() + "-P";
	    }
	    Crashlytics.setString("AATKitFullVersion", aatkitFullVersion);
    
    	
	        // For example, "com.taltator.crazyeights.lite" contains "lite", so it takes this
	        // branch.
	        if (packageName.contains("lite") || packageName.contains("free")) {
	        	//init FB
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	
					Log.d("Facebook","INITIALIZING FACEBOOK SDK:");
					FacebookSdk.setIsDebugEnabled(true);
	
					FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
					fbInitialized = true;
	        	}
	
	            ADS_ENABLED = true;
	        }
    
    
	        if (ADS_ENABLED) {
	
	            // placement names differ in test mode
	            String identificatorBannerString;
	            String identificatorFullscreenString;
        
	        	// Test mode uses capitalized placement names; production uses lowercase ones.
	        	if (TESTMODE_ENABLED) {
	                identificatorBannerString = "Banner";
	                identificatorFullscreenString = "Fullscreen";
	        	} else {
	                identificatorBannerString = "banner";
	                identificatorFullscreenString = "fullscreen";
	        	}
	
	            // The returned ids are stored for getBannerPlacementId and
	            // getFullscreenPlacementId.
	            bannerPlacementId = AATKit.createPlacement(identificatorBannerString,PlacementSize.Banner320x53);
	            fullscreenPlacementId = AATKit.createPlacement(identificatorFullscreenString,PlacementSize.Fullscreen);
	        }
	
	        AATKit.preparePromo();
		}
	}

	public int getBannerPlacementId() { 
		return bannerPlacementId;
	}
	
	public int getFullscreenPlacementId() {
		return fullscreenPlacementId;
	}

	@Override
	protected void attachBaseContext(Context base) {
	    super.attachBaseContext(base);
	    // Installed in attachBaseContext so classes in secondary dex files can load before
	    // onCreate runs.
	    MultiDex.install(this);
	}
		
}
