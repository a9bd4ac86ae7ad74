/*
 * Holds the table that turns Amazon price-point keys into CPM values, read from a CSV file in the
 * app's assets. init fills two maps from each row: one is keyed by the third column and one by the
 * fourth, and both take their value from the second column. getPrice reads from these maps. Until
 * init has loaded rows, or when the network's SDK is absent, both maps are empty and every lookup
 * returns 0.0.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.SupportedNetworks
import com.taltator.addapptr.internal.module.Logger
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.InputStreamReader

internal object AmazonHBPriceMapping {

    private const val MAPPING_FILENAME = "AmazonHBPricePoints.csv"
    private val encodedPricePoints: MutableMap<String, Double> = HashMap()
    private val pricePoints: MutableMap<String, Double> = HashMap()

    @SuppressWarnings("TooGenericExceptionCaught")
    fun init(context: Context) {
        if (!SupportedNetworks.hasSDKForNetwork(AdNetwork.AMAZONHB)) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    AmazonHBPriceMapping::class.java,
                    "AmazonHB library not available, will not try to parse price points csv."
                )
            }
            return
        }
        var reader: BufferedReader? = null
        try {
            val inputStream = context.assets.open(MAPPING_FILENAME)
            reader = BufferedReader(InputStreamReader(inputStream))
            //Skip header
            reader.readLine()
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                // Fields are split on plain commas, with no quoting. A row with fewer than four
                // fields or a non-numeric second field throws, which stops parsing at that row but
                // keeps the rows already read. A repeated key takes the price from the later row.
                // Example: the row "a,1.5,k,e" maps both k and e to 1.5.
                val row = line!!.split(",".toRegex()).toTypedArray()
                pricePoints[row[2]] = row[1].toDouble()
                encodedPricePoints[row[3]] = row[1].toDouble()
            }
        } catch (e: FileNotFoundException) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    AmazonHBPriceMapping::class.java,
                    "AmazonHBPricePoints.csv file not found. All Amazon bids will be treated as 0.00 USD bids."
                )
            }
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(AmazonHBPriceMapping::class.java, "Error parsing mapping csv", e)
            }
        } finally {
            reader?.close()
        }
    }

    /**
     * A key found in the encoded map wins over the plain map. So if one key appears in both
     * through different rows, the fourth-column entry decides. Unknown keys return 0.0.
     */
    fun getPrice(priceKey: String): Double {
        var price = encodedPricePoints[priceKey]
        if (price != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    AmazonHBPriceMapping::class.java,
                    "Found price:$price for key:$priceKey in encoded price points map."
                )
            }
            return price
        }
        price = pricePoints[priceKey]
        if (price != null) {
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(
                    AmazonHBPriceMapping::class.java,
                    "Found price:$price for key:$priceKey in price points map."
                )
            }
            return price
        }
        if (Logger.isLoggable(Log.WARN)) {
            Logger.w(AmazonHBPriceMapping::class.java, "Failed to find price mapping for key: $priceKey")
        }
        return 0.0
    }
}
