/*
 * Status string constants, usable as values in updateEntitlementList's status map.
 */
package com.bytedance.tiktok.game.account.api.consts

object EntitlementStatus {
    const val FULFILLED = "FULFILLED"
}
