/*
 * Mutable user credentials: an access token, an open id and an optional expiry time.
 */
package com.bytedance.tiktok.game.api.model

import java.util.Date

data class UserInfo(var accessToken: String = "", var openId: String = "", var expiresAt: Date? = null)
