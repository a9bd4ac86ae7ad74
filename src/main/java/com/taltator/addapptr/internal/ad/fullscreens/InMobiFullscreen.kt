/*
 * Adapts an InMobi interstitial to the FullscreenAd lifecycle. load parses the network key,
 * initializes the SDK, passes location when consent allows, and starts an interstitial request.
 * The interstitial's listener turns InMobi callbacks into the base class notifications.
 * showInternal displays the ad only after InMobi reports it ready, and unloadInternal drops the ad
 * and clears the click flag. The interstitial field and wasClicked are shared by these methods and
 * the listener, so a load must come before a show for anything to appear.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener
import com.inmobi.sdk.InMobiSdk
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.InMobiHelper
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.Logger

internal class InMobiFullscreen : FullscreenAd() {
    private var interstitial: InMobiInterstitial? = null
    /**
     * Set on the first click so that repeated InMobi click callbacks report only one click; only
     * unloadInternal resets it.
     */
    private var wasClicked: Boolean = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        val trimmedAdUnitId = removeRewardedVideoPrefix(adId)
        // After the prefix is removed, the key is split on colons. For example, "x:acc:42" gives
        // three parts: part 0 is not read, "acc" becomes the account ID and "42" the placement ID.
        val parts = trimmedAdUnitId.split(":").toTypedArray()

        if (parts.size < 3) {
            if (Logger.isLoggable(Log.WARN)) Logger.w(this, "not enough arguments for InMobi config! Check your network key configuration.")
            notifyListenerThatAdFailedToLoad("not enough arguments in adId")
            return false
        }

        val accountId = parts[1]
        val placementIdString = parts[2]
        // When tryKey returns false, nothing is requested and load fails with a reload-delay
        // message.
        return if (InMobiHelper.tryKey(placementIdString)) {
            val placementId = try {
                placementIdString.toLong()
            } catch (e: NumberFormatException) {
                val errorMessage = "Cannot parse placement ID for InMobi fullscreen ad: ${e.message}"
                notifyListenerThatAdFailedToLoad(errorMessage)
                // This return leaves load itself, not just the try expression, so a placement such
                // as "42a" fails the load before the SDK is initialized.
                return false
            }

            InMobiHelper.initInMobiSDK(
                activity,
                accountId
            )

            // GDPR support
            if (!ConsentHelper.isConsentRequired ||
                ConsentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 ||
                ConsentHelper.getConsentForNetwork(AdNetwork.INMOBI) != NonIABConsent.WITHHELD) {
                // Location is passed only when consent is not required, the consent string is
                // version 2, or InMobi's consent is anything other than WITHHELD. A null location
                // is skipped.
                val geoLocation = LocationUtils.location
                if (geoLocation != null) {
                    InMobiSdk.setLocation(geoLocation)
                }
            }

            interstitial = InMobiInterstitial(
                activity,
                placementId,
                createListener()
            ).also { interstitial ->
                targetingInformation?.contentTargetingUrl?.let { contentTargetingUrl ->
                    interstitial.setContentUrl(contentTargetingUrl)
                }
                // A true result from load means only that the request was sent; the outcome
                // arrives later through onAdLoadSucceeded or onAdLoadFailed.
                interstitial.load()
            }
            true
        } else {
            val errorMessage = "Delay between reloads for placementId: $placementIdString not reached."
            notifyListenerThatAdFailedToLoad(errorMessage)
            false
        }
    }

    private fun createListener() = object : InterstitialAdEventListener() {
        override fun onAdLoadSucceeded(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            notifyListenerThatAdWasLoaded()
        }

        override fun onAdLoadFailed(inMobiInterstitial: InMobiInterstitial, inMobiAdRequestStatus: InMobiAdRequestStatus) {
            val errorMessage = inMobiAdRequestStatus.message
            notifyListenerThatAdFailedToLoad(errorMessage)
        }

        override fun onAdDisplayed(inMobiInterstitial: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            notifyListenerPauseForAd()
            notifyListenerThatAdIsShown()
        }

        override fun onAdDisplayFailed(inMobiInterstitial: InMobiInterstitial) {
            val errorMessage = "Faild to display ad"
            // A display failure is reported through the load-failure notification, since no
            // separate display-failure notification is used here.
            notifyListenerThatAdFailedToLoad(errorMessage)
        }

        override fun onAdClicked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
            if (wasClicked) {
                return
            }

            wasClicked = true
            notifyListenerThatAdWasClicked()
        }

        override fun onRewardsUnlocked(inMobiInterstitial: InMobiInterstitial, map: Map<Any, Any>) {
            // A missing key stays missing (null) instead of becoming the text "null".
            val reward = AATKitReward(map["name"]?.toString(), map["value"]?.toString())
            notifyListenerThatUserEarnedIncentive(reward)
        }
    }

    override fun showInternal(): Boolean {
        val ad = interstitial
        // Showing needs both a created interstitial and InMobi's isReady; otherwise false is
        // returned and nothing is shown.
        return if (ad == null || !ad.isReady) {
            false
        } else {
            ad.show()
            true
        }
    }

    override fun unloadInternal() {
        interstitial = null
        // Clearing the flag here lets the next loaded ad report its own first click.
        wasClicked = false
    }
}
