/*
 * Contract for a loaded native ad: metadata and state flags, string assets looked up by name, and
 * binding its views into a caller's layout and back out.
 */
package com.taltator.addapptr.ad

import android.view.View
import android.view.ViewGroup
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ad.NativeAd

interface NativeAdData {
    val network: AdNetwork
    val adType: NativeAd.Type
    val rating: NativeAd.NativeAdRating?
    val isReady: Boolean
    val isExpired: Boolean
    val brandingLogo: View?
    fun getAsset(assetName: String?): String?
    fun attachToLayout(layout: ViewGroup, mainImageView: View?, iconView: View?, ctaView: View?)
    fun detachFromLayout()
}
