/*
 * Loads a VAST ad: the ad id string and any configured parameters become a query map, which is
 * handed to GetRequest together with baseUrl. The response is accepted only if it parses as XML
 * with at least one Ad element. getParamsMap fills the map in a fixed order: defaults, then pairs
 * parsed from the id string, then SDK, general and network-specific parameters. The outcome
 * arrives through onGetRequestResponse or onGetRequestError, which notify the listener of load
 * success or failure. Parameters from setRequestParams apply only to loads started after that
 * call.
 */
package com.taltator.addapptr.internal.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.taltator.addapptr.BannerSize
import com.taltator.addapptr.VASTRequestParameters
import com.taltator.addapptr.ad.VASTAdData
import com.taltator.addapptr.internal.http.GetRequest
import com.taltator.addapptr.internal.module.Logger
import java.io.IOException
import java.io.StringReader
import java.util.Random
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.DOMException
import org.w3c.dom.Document
import org.xml.sax.InputSource
import org.xml.sax.SAXException

abstract class VASTAd : Ad(), VASTAdData, GetRequest.GetRequestListener {

    final override var xml: String? = null
        private set

    private var generalRequestParams: VASTRequestParameters? = null
    private var networkSpecificRequestParams: VASTRequestParameters? = null

    /**
     * Returns false only when the id string cannot be parsed. True means the request was started,
     * and the result is reported later through the listener callbacks.
     */
    override fun load(activity: Activity, adId: String, size: BannerSize?): Boolean {
        super.load(activity, adId, size)

        return try {
            val paramsMap = getParamsMap(adId)
            GetRequest(baseUrl, paramsMap, this)
            true
        } catch (e: IllegalArgumentException) {
            notifyListenerThatAdFailedToLoad(e.message)
            false
        }
    }

    /**
     * Parser exceptions are not caught here. They propagate to onGetRequestResponse, which turns
     * each into a load failure.
     */
    private fun validateResponse(xml: String): Boolean {
        val doc = createXmlDocument(xml)
        val result = documentContainsAdNodes(doc)
        if (!result && Logger.isLoggable(Log.DEBUG)) {
            Logger.d(this, "VAST xml not valid: $xml")
        }
        return result
    }

    @Throws(SAXException::class, IOException::class, ParserConfigurationException::class)
    private fun createXmlDocument(xml: String): Document {
        val dbf = DocumentBuilderFactory.newInstance()
        // Do not resolve external entities from the network response
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false)
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
        } catch (e: ParserConfigurationException) {
            // Parser does not support these features
        }
        val inputSource = InputSource(StringReader(xml))
        val db = dbf.newDocumentBuilder()
        return db.parse(inputSource)
    }

    /**
     * A well-formed document with no Ad element counts as invalid. An empty VAST wrapper is one
     * such case.
     */
    private fun documentContainsAdNodes(document: Document): Boolean {
        val adNodes = document.getElementsByTagName("Ad")
        return adNodes.length > 0
    }

    protected abstract val baseUrl: String

    /**
     * For example, "123&a=1&b=2" gives adId "123" plus a=1 and b=2. "a=1" leaves adId null.
     * "123&b" throws IllegalArgumentException, which load catches. An empty string skips parsing,
     * so adId stays null.
     */
    open fun getParamsMap(params: String): HashMap<String, String> {
        val paramsMap = HashMap<String, String>()
        putDefaultRequestParameters(paramsMap)
        var adId: String? = null

        if (params.isNotEmpty()) {
            val customParams = params.split("&".toRegex()).toTypedArray()
            var curParam = 0

            //Check if first param is ID
            if (!customParams[0].contains("=")) {
                // Only the first segment may be a bare id. Any later segment without '=' fails as
                // a malformed pair.
                adId = customParams[curParam++]
            }

            while (curParam < customParams.size) {
                val keyAndValue = customParams[curParam++].split("=".toRegex()).toTypedArray()
                if (keyAndValue.size < 2) {
                    throw IllegalArgumentException(
                        "Error in ad key, cannot parse: " +
                                customParams[curParam - 1] + " as key-value pair"
                    )
                }
                // A repeated key keeps its last value. For "a=b=c" the split yields three parts,
                // so only "b" is stored.
                paramsMap[keyAndValue[0]] = keyAndValue[1]
            }
        }

        // These calls run after the parsed pairs. putAll therefore replaces any earlier entry that
        // has the same key with the network-specific value.
        putSDKRequestParameters(paramsMap, adId)
        generalRequestParams?.let { putGeneralRequestParametersMap(paramsMap, it) }
        networkSpecificRequestParams?.let { paramsMap.putAll(it.requestParameters) }
        return paramsMap
    }

    protected abstract fun putGeneralRequestParametersMap(
        paramsMap: MutableMap<String, String>,
        requestParams: VASTRequestParameters
    )

    protected abstract fun putSDKRequestParameters(paramsMap: MutableMap<String, String>, adId: String?)

    protected abstract fun putDefaultRequestParameters(paramsMap: MutableMap<String, String>)
    /**
     * Nothing is held besides the xml string, so unloading has no extra work here.
     */
    override fun unloadInternal() {}
    override fun reportImpression() {
        notifyListenerThatAdIsShown()
    }

    override fun reportViewableImpression() {
        notifyListenerViewableImpression()
    }

    override fun reportClick() {
        notifyListenerThatAdWasClicked()
    }

    /**
     * Either argument may be null, which skips that group of parameters in getParamsMap.
     */
    fun setRequestParams(
        generalRequestParams: VASTRequestParameters?,
        networkSpecificRequestParams: VASTRequestParameters?
    ) {
        this.generalRequestParams = generalRequestParams
        this.networkSpecificRequestParams = networkSpecificRequestParams
    }

    /**
     * xml is assigned only after validation succeeds. A failed response keeps whatever value the
     * previous successful load stored.
     */
    override fun onGetRequestResponse(response: String) {
        try {
            if (validateResponse(response)) {
                xml = response
                notifyListenerThatAdWasLoaded()
            } else {
                notifyListenerThatAdFailedToLoad("Vast xml not valid")
            }
        } catch (e: DOMException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Error parsing VAST response.", e)
            }
            notifyListenerThatAdFailedToLoad(e.message)
        } catch (e: IOException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Error parsing VAST response.", e)
            }
            notifyListenerThatAdFailedToLoad(e.message)
        } catch (e: SAXException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Error parsing VAST response.", e)
            }
            notifyListenerThatAdFailedToLoad(e.message)
        } catch (e: ParserConfigurationException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "Error parsing VAST response.", e)
            }
            notifyListenerThatAdFailedToLoad(e.message)
        }
    }

    override fun onGetRequestError() {
        notifyListenerThatAdFailedToLoad("VAST request error")
    }

    internal fun getRandomValue(): Int {
        // The result lies in 0 until Integer.MAX_VALUE, so it is never negative.
        return Random().nextInt(Integer.MAX_VALUE)
    }

    internal fun getApplicationName(context: Context): String {
        val applicationInfo = context.applicationInfo
        val stringId = applicationInfo.labelRes
        // A labelRes of 0 means the label has no string resource, so the non-localized label is
        // used instead.
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(stringId)
    }
}
