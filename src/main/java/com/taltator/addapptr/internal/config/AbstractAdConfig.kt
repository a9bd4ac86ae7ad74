/*
 * Holds a rule's priority and mediation type, with timing and percentage state. Equality and
 * hashing consider only priority and mediation type within the same concrete class, so percentage
 * and lastTryTimestamp never affect either.
 */
package com.taltator.addapptr.internal.config

import com.taltator.addapptr.MediationType

abstract class AbstractAdConfig(
    val priority: Int,
    val mediationType: MediationType
) {
    abstract val percentage: Int
    var lastTryTimestamp: Long = 0
    /**
     * True only for AUCTION mediation.
     */
    val isRtaRule: Boolean
        get() = mediationType == MediationType.AUCTION

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val that = other as AbstractAdConfig
        return priority == that.priority && mediationType === that.mediationType
    }

    override fun hashCode(): Int {
        // Same fields as equals, so equal configs share a hash; e.g. priority 2 gives 62 plus the
        // type's hash.
        return 31 * priority + mediationType.hashCode()
    }
}
