/*
 * Reads the device advertising ID on a background thread, trying Google Play Services first and
 * falling back to Huawei's identifier library only when Play Services reports unavailable. The
 * reader thread writes the ID and the limit-ad-tracking flag into this object's shared fields and
 * forwards the ID to AdRequestParams. Callers start it with init and get an
 * AdvertisingIdTaskListener callback, posted through a Handler bound to the init thread, once the
 * attempt ends. After that, getAdvertisingIdString reflects the outcome, while getZeroUuid returns
 * the fixed all-zero UUID string instead of any stored ID.
 */
package com.taltator.addapptr.internal.module

import android.content.Context
import android.os.Build
import android.os.Handler
import android.util.Log

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.taltator.addapptr.internal.http.AdRequestParams

import java.io.IOException

/**
 * Obtains Google Advertising ID and Huawei Advertising ID (if Google is not available).
 */
internal object AdvertisingIdHelper {

    private const val ZERO_UUID = "00000000-0000-0000-0000-000000000000"

    /**
     * Written only by the reader thread and null until some provider returns a non-null ID.
     */
    private var advertisingIdString: String? = null
    /**
     * Keeps its default false unless a provider call succeeds.
     */
    var isLimitAdTrackingEnabled = false
        private set

    /**
     * Each call starts a new reader thread. init must run on a thread with a Looper, because the
     * reader's Handler is created here.
     */
    fun init(context: Context, listener: AdvertisingIdTaskListener) {
        val idReader = AdvertisingIdReader(context, listener)
        idReader.start()
    }

    /**
     * Returns null while the reader is still running or when both providers failed.
     */
    fun getAdvertisingIdString(): String? {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(AdvertisingIdHelper::class.java,
                    "Returning real advertising ID.")
        }
        return advertisingIdString
    }

    fun getZeroUuid(): String {
        if (Logger.isLoggable(Log.VERBOSE)) {
            Logger.v(AdvertisingIdHelper::class.java,
                    "Returning Zero-UUID.")
        }
        return ZERO_UUID
    }

    /**
     * Called after the reader finishes, whether or not an ID was obtained.
     */
    internal interface AdvertisingIdTaskListener {
        fun onFinishedObtainingAdvertisingId()
    }

    private class AdvertisingIdReader(private val context: Context,
                                      private val listener: AdvertisingIdTaskListener) : Thread() {
        /**
         * Handler() binds to the Looper of the constructing thread, which is the caller of init,
         * and it throws if that thread has no Looper.
         */
        private val handler = Handler()

        override fun run() {
            // This will try to obtain Google Advertising ID using Google Play Services library
            if (GoogleApiAvailability.getInstance()
                            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                // Any error here is logged, and the run then continues to the final check. The
                // Huawei fallback is never tried once Play Services reports available.
                try {
                    val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                    // A null ID ends the run early and leaves the limit-ad-tracking flag
                    // untouched. The failure warning at the end is also skipped on this path.
                    if (info.id == null) {
                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.e(this,
                                    "Cannot obtain Google Advertising ID - null was returned!")
                        }
                        onFinished()
                        return
                    } else {
                        info.id?.let { id ->
                            advertisingIdString = id
                            // AdRequestParams receives the same ID, so ad requests can carry the
                            // real value.
                            AdRequestParams.setRealAdvertisingId(id)
                        }
                        // Only reached with a non-null ID, so the flag and the ID are updated
                        // together.
                        isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled()
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this,
                                    "Obtained Google Advertising ID.")
                        }
                    }
                } catch (throwable: Throwable) { // Catch all to handle possible google library
                    // errors
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.e(this,
                                "Error when obtaining Google Advertising ID!",
                                throwable)
                    }
                }

            } else {
                if (Logger.isLoggable(Log.VERBOSE)) {
                    Logger.v(this,
                            "Google Advertising ID not available")
                }

                // Checking android API first, if was detected android API is less than 17,
                // then AdvertisingIdClient from Huawei can be skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Stays false unless the class lookup below succeeds, which gates the actual
                    // Huawei call.
                    var libraryFound = false

                    // Checking for Huawei Media Services library
                    try {
                        // Passing false for initialize only checks that the class resolves through
                        // this class's loader, without running its static initializers. A missing
                        // library therefore surfaces as ClassNotFoundException here, instead of
                        // failing at the call below.
                        Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient",
                                false,
                                AdvertisingIdHelper::class.java.classLoader)
                        // Huawei Media Services is available
                        libraryFound = true
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this,
                                    "Found Huawei Media Services library, trying to obtain Huawei Advertising ID")
                        }
                    } catch (ce: ClassNotFoundException) {
                        // Huawei Media Services not available
                        if (Logger.isLoggable(Log.VERBOSE)) {
                            Logger.v(this,
                                    "Huawei Media Services library not found")
                        }
                    }

                    if (libraryFound) {
                        try {
                            val hmsInfo = com.huawei.hms.ads.identifier.AdvertisingIdClient
                                    .getAdvertisingIdInfo(context)
                            // A null Huawei ID leaves advertisingIdString unchanged, but unlike
                            // the Google path, the flag below is still taken from hmsInfo.
                            hmsInfo.id?.let { id ->
                                advertisingIdString = id
                                AdRequestParams.setRealAdvertisingId(id)
                            }
                            isLimitAdTrackingEnabled = hmsInfo.isLimitAdTrackingEnabled()
                            if (Logger.isLoggable(Log.VERBOSE)) {
                                Logger.v(this,
                                        "Obtained Huawei Advertising ID.")
                            }
                        } catch (e: IOException) {
                            // IOException is logged with its message only, while any other
                            // throwable below is logged with its stack trace.
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.e(this,
                                        "Huawei Media Services exception: ${e.message}")
                            }
                        } catch (e: Throwable) {
                            // Other catch to handle other library errors
                            if (Logger.isLoggable(Log.ERROR)) {
                                Logger.e(this,
                                        "Error when obtaining Huawei Advertising ID",
                                        e)
                            }
                        }
                    }
                } else {
                    if (Logger.isLoggable(Log.VERBOSE)) {
                        Logger.v(this,
                                "API < 17 detected, will not try Huawei Advertising ID")
                    }
                }
            }

            // Reached on every path except the Google null-ID return. It warns when neither
            // provider stored an ID.
            if (advertisingIdString == null) {
                if (Logger.isLoggable(Log.WARN)) {
                    Logger.w(this,
                            "Failed to obtain advertising ID.")
                }
            }
            onFinished()
        }

        private fun onFinished() {
            // Posting delivers the callback on the init thread's Looper rather than on this
            // background thread.
            handler.post { listener.onFinishedObtainingAdvertisingId() }
        }
    }
}
