/*
 * Puts three Ogury formats (interstitial, opt-in rewarded video and thumbnail) behind one
 * FullscreenAd. load lets OguryHelper parse the key, picks the format, and creates that ad with a
 * listener that forwards Ogury events to the base class notifications. showInternal shows the
 * first loaded ad it finds and arms shouldNotifyResume. The close callbacks, and the thumbnail's
 * error callback, consume that flag to call the dismissal fallback once. pause and resume disarm
 * the flag, so a close after them no longer triggers the fallback, and unloadInternal drops all
 * three ad references.
 */
package com.taltator.addapptr.internal.ad.fullscreens

import android.app.Activity
import android.util.Log

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.internal.ad.FullscreenAd
import com.taltator.addapptr.internal.ad.networkhelpers.OguryHelper
import com.taltator.addapptr.internal.module.Logger
import com.ogury.core.OguryError
import com.ogury.ed.OguryInterstitialAd
import com.ogury.ed.OguryInterstitialAdListener
import com.ogury.ed.OguryOptinVideoAd
import com.ogury.ed.OguryOptinVideoAdListener
import com.ogury.ed.OguryReward
import com.ogury.ed.OguryThumbnailAd
import com.ogury.ed.OguryThumbnailAdListener

internal class OguryFullscreen : FullscreenAd() {
    private var interstitial: OguryInterstitialAd? = null
    private var rewardedVideo: OguryOptinVideoAd? = null
    private var thumbnailAd: OguryThumbnailAd? = null
    /**
     * True from the moment showInternal starts a show until the first close, thumbnail error,
     * pause or resume. This keeps the dismissal fallback to at most one call per show.
     */
    private var shouldNotifyResume: Boolean = false

    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)
        // Any exception from parsing the key or from creating and loading the ad is reported as a
        // load failure with its message, and load returns false.
        return try {
            val parsedKey = OguryHelper.initAndParseKey(activity.application, adId)

            if (parsedKey.format == OguryHelper.Format.REWARDED) {
                val ad = OguryOptinVideoAd(activity, parsedKey.adUnitId)
                ad.setListener(createRewardedVideoListener())
                ad.load()
                rewardedVideo = ad
            } else if (parsedKey.format == OguryHelper.Format.THUMBNAIL) {
                val ad = OguryThumbnailAd(activity, parsedKey.adUnitId)
                ad.setListener(createThumbnailListener())
                // With a parsed thumbnail size, its two values are passed to load; without one,
                // the default load is used.
                parsedKey.thumbnailSize?.let {
                    ad.load(it.first, it.second)
                } ?: run {
                    ad.load()
                }
                thumbnailAd = ad
            } else {
                // Every format other than REWARDED and THUMBNAIL falls through to an interstitial.
                val ad = OguryInterstitialAd(activity, parsedKey.adUnitId)
                ad.setListener(createInterstitialListener())
                ad.load()
                interstitial = ad
            }
            // A true result means only that the request was started; success or failure arrives
            // later through the listener's onAdLoaded or onAdError.
            true
        } catch (e: Exception) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    private fun createInterstitialListener(): OguryInterstitialAdListener {
        return object : OguryInterstitialAdListener {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdError(oguryError: OguryError) {
                notifyListenerThatAdFailedToLoad(oguryError.localizedMessage)
            }

            override fun onAdDisplayed() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                // The flag is checked and cleared first, so a second close, or a close after pause
                // or resume, does not call the fallback again.
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }
        }
    }

    private fun createThumbnailListener(): OguryThumbnailAdListener {
        return object: OguryThumbnailAdListener {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdError(oguryError: OguryError) {
                notifyListenerThatAdFailedToLoad(oguryError.localizedMessage)
                // An error while the thumbnail is showing also ends the show, so the dismissal
                // fallback is called here too, after the failure notice.
                if (shouldNotifyResume) {
                    if (Logger.isLoggable(Log.WARN)) {
                        Logger.w(this@OguryFullscreen, "onAdError called after showing the thumbnail ad.")
                    }
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onAdDisplayed() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }
        }
    }

    private fun createRewardedVideoListener(): OguryOptinVideoAdListener {
        return object : OguryOptinVideoAdListener {
            override fun onAdLoaded() {
                notifyListenerThatAdWasLoaded()
            }

            override fun onAdError(oguryError: OguryError) {
                notifyListenerThatAdFailedToLoad(oguryError.localizedMessage)
            }

            override fun onAdDisplayed() {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onAdClicked() {
                notifyListenerThatAdWasClicked()
            }

            override fun onAdClosed() {
                if (shouldNotifyResume) {
                    shouldNotifyResume = false
                    fallbackNotifyListenerThatAdWasDismissed()
                }
            }

            override fun onAdRewarded(oguryReward: OguryReward) {
                // Name and value are passed on as Ogury supplies them.
                val reward = AATKitReward(oguryReward.name, oguryReward.value)
                notifyListenerThatUserEarnedIncentive(reward)
            }
        }
    }

    override fun pause() {
        // Clearing the flag before the base call means a later onAdClosed for this show skips the
        // dismissal fallback.
        shouldNotifyResume = false
        super.pause()
    }

    override fun resume(activity: Activity) {
        // Same as pause: once resume has run, a close for the current show no longer calls the
        // dismissal fallback.
        shouldNotifyResume = false
        super.resume(activity)
    }

    override fun showInternal(): Boolean {
        // The checks run in a fixed order: interstitial, then thumbnail, then rewarded video. The
        // first ad whose isLoaded is true is shown, and false is returned when none is loaded.
        return when {
            interstitial?.isLoaded == true -> {
                // The flag is set before show, so a close callback that fires during show still
                // finds it armed.
                shouldNotifyResume = true
                this.interstitial!!.show()
                true
            }
            thumbnailAd?.isLoaded == true -> {
                shouldNotifyResume = true
                // Unlike the other two formats, the thumbnail is shown with an activity argument.
                this.thumbnailAd!!.show(activity)
                true
            }
            rewardedVideo?.isLoaded == true -> {
                shouldNotifyResume = true
                this.rewardedVideo!!.show()
                true
            }
            else -> {
                false
            }
        }
    }

    override fun unloadInternal() {
        // Releasing all three references makes showInternal return false until a later load sets
        // one again.
        interstitial = null
        rewardedVideo = null
        thumbnailAd = null
    }

}
