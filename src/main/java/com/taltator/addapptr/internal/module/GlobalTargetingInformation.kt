/*
 * Process-wide targeting information whose keyword map and content URL fall back to the values
 * stored through the FromServer setters. The fallback only applies when the inherited
 * TargetingInformation getters return null, so a locally set value always takes precedence over
 * the server one.
 */
package com.taltator.addapptr.internal.module

internal class GlobalTargetingInformation : TargetingInformation() {

    companion object {
        /**
         * Created eagerly when the companion initializes, and the same object is returned by every
         * getInstance call.
         */
        private val instance = GlobalTargetingInformation()

        fun getInstance(): GlobalTargetingInformation {
            return instance
        }
    }

    /**
     * Map of keyword targeting values associated with a particular key.
     */
    private var keywordTargetingFromServer: Map<String, List<String>>? = null
    private var contentTargetingUrlFromServer: String? = null

    fun setKeywordTargetingFromServer(keywordTargetingFromServer: Map<String, List<String>>) {
        this.keywordTargetingFromServer = keywordTargetingFromServer
    }

    fun setContentTargetingUrlFromServer(contentTargetingUrlFromServer: String?) {
        this.contentTargetingUrlFromServer = contentTargetingUrlFromServer
    }

    override fun getKeywordTargetingMap(): Map<String, List<String>>? {
        // Only a null from super triggers the fallback, so an empty map set locally still hides
        // the server map.
        return super.getKeywordTargetingMap() ?: keywordTargetingFromServer
    }

    override fun getContentTargetingUrl(): String? {
        return super.getContentTargetingUrl() ?: contentTargetingUrlFromServer
    }

    override fun setContentTargetingUrl(contentTargetingUrl: String?) {
        super.setContentTargetingUrl(contentTargetingUrl)
    }
}
