/*
 * Parses a colon-separated SmartAdServer key into domain, format id, page id and site id,
 * configures the shared SASConfiguration with the site and domain, and returns the ids with a
 * keyword targeting string built from the optional targeting map. A key that is too short or has
 * non-numeric ids logs a warning and ends in SmartAdServerKeyException before the SDK is touched.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger
import com.taltator.addapptr.internal.module.TargetingInformation
import com.smartadserver.android.library.util.SASConfiguration

object SmartAdServerHelper {
    @Throws(SmartAdServerKeyException::class)
    fun initAndPrepareSmartAdServerArguments(
        context: Context,
        adId: String,
        targetingInformation: TargetingInformation?
    ): SmartAdServerArguments {
        val elements = adId.split(Regex(":"))
        if (elements.size < 5) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    SmartAdServerHelper::class.java,
                    "not enough arguments for SmartAdServer config"
                )
            }
            throw SmartAdServerKeyException("not enough arguments in adId.")
        }
        val domainSmartAdServer = elements[0] + ":" + elements[1]
        val formatIdSmartAdServer: Int
        val pageIdSmartAdServer: String
        val siteIdSmartAdServer: Int
        try {
            formatIdSmartAdServer = elements[2].toInt()
            pageIdSmartAdServer = elements[3]
            siteIdSmartAdServer = elements[4].toInt()
        } catch (e: NumberFormatException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    SmartAdServerHelper::class.java,
                    "cannot parse integers for SmartAdServer config"
                )
            }
            throw SmartAdServerKeyException("cannot parse adId.")
        }
        // Runs only after every id has parsed, so a rejected key never reaches the shared
        // configuration.
        SASConfiguration.getSharedInstance()
            .configure(context, siteIdSmartAdServer, domainSmartAdServer)
        SASConfiguration.getSharedInstance()
            .setAutomaticLocationDetectionAllowed(LocationUtils.isGeoTrackingEnabled)

        // Targeting information
        val targetingList: MutableList<String> = ArrayList()
        val targetingIntList: MutableList<String> = ArrayList()
        // Each key=value pair is sorted by whether its value is all digits: {"age": ["30"],
        // "sport": ["golf"]} puts "sport=golf" in the text list and "age=30" in the numeric list.
        if (targetingInformation != null) {
            targetingInformation.keywordTargetingMap?.forEach { (key, values) ->
                values.forEach { value ->
                    if (TextUtils.isDigitsOnly(value)) {
                        targetingIntList.add("$key=$value")
                    } else {
                        targetingList.add("$key=$value")
                    }
                }
            }
        }

        // Format targeting information
        var target = ""
        if (targetingInformation != null && targetingInformation.keywordTargetingMap != null) {
            // Numeric pairs follow the text pairs after ";|", so the example becomes
            // "sport=golf;|age=30". With no text pairs the result starts with ";|", and without a
            // targeting map the target stays empty.
            target = if (targetingIntList.isEmpty()) {
                TextUtils.join(";", targetingList)
            } else {
                TextUtils.join(";", targetingList) + ";|" + TextUtils.join(
                    ";",
                    targetingIntList
                )
            }
        }
        return SmartAdServerArguments(
            siteIdSmartAdServer,
            pageIdSmartAdServer,
            formatIdSmartAdServer,
            target
        )
    }

    /**
     * Holds the parsed ids and the target string for the caller.
     */
    class SmartAdServerArguments(
        val siteId: Int,
        val pageId: String,
        val formatId: Int,
        val target: String
    )

    class SmartAdServerKeyException(message: String) : Exception(message)
}
