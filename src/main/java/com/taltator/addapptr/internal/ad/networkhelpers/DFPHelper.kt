/*
 * Inserts a child account id into a slash-separated DFP key when AccountRulesManager has one for
 * the parent.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.text.TextUtils
import android.util.Log
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.module.AccountRulesManager
import com.taltator.addapptr.internal.module.Logger

internal object DFPHelper {

    fun addChildAccountIdToKey(key: String): String {
        var amendedKey = key
        val ids = amendedKey.split("/").toTypedArray()
        if (ids.size < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(
                    DFPHelper::class.java,
                    "Failed to amend DFP key with child account id, key does not have enough parts."
                )
            }
            return amendedKey
        }
        // The parent id is the second slash segment. Example: "/123/slot" splits into "", "123"
        // and "slot", and with child "456" the result is "/123,456/slot". Keys without a slash,
        // and parents with no child, come back unchanged.
        val parentAccountId = ids[1]
        val childAccountId = AccountRulesManager.getChildAccountId(AdNetwork.DFP, parentAccountId)
        if (childAccountId != null) {
            ids[1] = "$parentAccountId,$childAccountId"
            amendedKey = TextUtils.join("/", ids)
            if (Logger.isLoggable(Log.VERBOSE)) {
                Logger.v(DFPHelper::class.java, "Child account id found, new DFP key: $amendedKey")
            }
        }
        return amendedKey
    }
}
