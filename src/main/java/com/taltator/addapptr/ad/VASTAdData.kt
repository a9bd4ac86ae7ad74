/*
 * Exposes a VAST ad's XML and reports impressions, viewable impressions and clicks.
 */
package com.taltator.addapptr.ad

interface VASTAdData {
    val xml: String?
    fun reportImpression()
    fun reportViewableImpression()
    fun reportClick()
}
