package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.AdColonyHelper

class AdColonyFullscreen : FullscreenAd() {

    private var interstitial: AdColonyInterstitial? = null
    private var zoneId: String? = null

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Parsing the ad ID may throw, as for the banner. The SDK is configured only when the key
        // holds an app ID.
        val key = try {
            AdColonyHelper.ParsedKey(removeRewardedVideoPrefix(adId)).also {
                it.appId?.let { id ->
                    AdColonyHelper.configure(activity, id)
                }
            }
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            return false
        }
        val zone = key.zoneId
        if (zone == null) {
            notifyListenerThatAdFailedToLoad("no zone id in key")
            return false
        }
        zoneId = zone
        AdColony.requestInterstitial(zone, createInterstitialListener())
        return true
    }

    /**
     * An expired or already shown interstitial returns false.
     */
    override fun showInternal(): Boolean {
        val ad = interstitial ?: return false
        // The SDK keeps one reward listener, so the ad being shown takes it; rewards of other zones are ignored in it.
        AdColony.setRewardListener(createRewardListener())
        return !ad.isExpired && ad.show()
    }

    override fun unloadInternal() {
        interstitial?.destroy()
        interstitial = null
        zoneId = null
    }

    private fun createInterstitialListener(): AdColonyInterstitialListener {
        return object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial) {
                // Stored before notifying, so the ad can be shown as soon as the listener reacts.
                interstitial = ad
                notifyListenerThatAdWasLoaded()
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                notifyListenerThatAdFailedToLoad("Request not filled")
            }

            override fun onOpened(ad: AdColonyInterstitial) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onClicked(ad: AdColonyInterstitial) {
                notifyListenerThatAdWasClicked()
            }

            override fun onClosed(ad: AdColonyInterstitial) {
                fallbackNotifyListenerThatAdWasDismissed()
            }
        }
    }

    private fun createRewardListener(): AdColonyRewardListener {
        return AdColonyRewardListener { reward: AdColonyReward ->
            if (reward.success() && reward.zoneID == zoneId) {
                notifyListenerThatUserEarnedIncentive(
                    AATKitReward(reward.rewardName, reward.rewardAmount.toString())
                )
            }
        }
    }
}
