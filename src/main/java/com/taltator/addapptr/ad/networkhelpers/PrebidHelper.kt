/*
 * Configures the Prebid Mobile SDK from a pipe-separated extraInfo string and returns the ad unit
 * id it names, or null when Prebid cannot be used. initAndExtractAdUnit checks the input, the
 * Android version and whether the library is present, then parses through ParsedExtraInfo and
 * writes the account and host into PrebidMobile's global settings. Any parse or setup exception is
 * logged and becomes null, so callers only need a null check.
 */
package com.taltator.addapptr.ad.networkhelpers

import android.content.Context
import android.os.Build
import android.util.Log
import com.taltator.addapptr.internal.module.Logger
import org.prebid.mobile.Host
import org.prebid.mobile.PrebidMobile

object PrebidHelper {
    /**
     * Cached classpath probe: null until first checked, then reused for the lifetime of the
     * process.
     */
    private var hasPrebidLibrary: Boolean? = null
    fun initAndExtractAdUnit(context: Context, extraInfo: String?): String? {
        if (extraInfo.isNullOrEmpty()) {
            return null
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(PrebidHelper::class.java, "Prebid library cannot be used - too low android version.")
            }
            return null
        }
        if (hasPrebidLibrary == null) {
            hasPrebidLibrary = try {
                // Passing false for initialize only tests presence, without running the class's
                // static initializers.
                Class.forName("org.prebid.mobile.PrebidMobile", false, this::class.java.classLoader)
                true
            } catch (e: ClassNotFoundException) {
                false
            }
        }
        if (hasPrebidLibrary != true) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(PrebidHelper::class.java, "Prebid library not available")
            }
            return null
        }
        return try {
            val parsedExtraInfo = ParsedExtraInfo(extraInfo)
            PrebidMobile.setApplicationContext(context)
            PrebidMobile.setPrebidServerAccountId(parsedExtraInfo.prebidAccount)
            // The two known names pick built-in hosts; any other value is used as the URL of the
            // custom host.
            when (parsedExtraInfo.prebidHostUrl) {
                "appnexus" -> PrebidMobile.setPrebidServerHost(Host.APPNEXUS)
                "rubicon" -> PrebidMobile.setPrebidServerHost(Host.RUBICON)
                else -> {
                    Host.CUSTOM.setHostUrl(parsedExtraInfo.prebidHostUrl)
                    PrebidMobile.setPrebidServerHost(Host.CUSTOM)
                }
            }
            parsedExtraInfo.prebidAdUnit
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(PrebidHelper::class.java, "Failed to initialize Prebid library", e)
            }
            null
        }
    }

    /**
     * Construction throws on malformed input or on any missing key, and initAndExtractAdUnit
     * catches that.
     */
    class ParsedExtraInfo(extraInfo: String) {
        val prebidHostUrl: String
        val prebidAccount: String
        val prebidAdUnit: String

        init {
            val keysToValues: MutableMap<String, String> = HashMap()
            try {
                for (keyValue in extraInfo.split("|")) {
                    // E.g. "prebidHost=rubicon|prebidAccount=7|prebidAdUnit=x" gives three
                    // entries; a pair lacking "=" throws here, and a repeated key keeps its last
                    // value.
                    val (key, value) = keyValue.split("=")
                    keysToValues[key] = value
                }
            } catch (e: Exception) {
                throw Exception("Failed to parse extraInfo string as key-value pairs", e)
            }
            prebidHostUrl = keysToValues["prebidHost"] ?: throw Exception("Value for prebidHost not found")
            prebidAccount = keysToValues["prebidAccount"] ?: throw Exception("Value for prebidAccount not found")
            prebidAdUnit = keysToValues["prebidAdUnit"] ?: throw Exception("Value for prebidAdUnit not found")
        }
    }
}
