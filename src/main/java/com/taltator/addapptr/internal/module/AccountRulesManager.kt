/*
 * Looks up a network's child account ID by checking the given parent ID against the stored parent
 * for that network, using the maps last passed to update; before any update it returns null.
 */
package com.taltator.addapptr.internal.module

import com.taltator.addapptr.AdNetwork

internal object AccountRulesManager {

    private var childAccounts: Map<AdNetwork, String>? = null
    private var parentAccounts: Map<AdNetwork, String>? = null

    fun update(parentAccounts: Map<AdNetwork, String>, childAccounts: Map<AdNetwork, String>) {
        this.parentAccounts = parentAccounts
        this.childAccounts = childAccounts
    }

    fun getChildAccountId(network: AdNetwork, parentAccountId: String): String? {
        val children = childAccounts ?: return null
        // A network with no parent entry compares as null against the non-null argument, so it
        // yields null.
        if (parentAccounts?.get(network) == parentAccountId) {
            return children[network]
        }
        return null
    }

}
