package com.bytedance.tiktok.game.account.api.model

import com.google.gson.annotations.SerializedName

/**
 * Gson wrapper that reads the User profile from the JSON key "user".
 */
data class UserData(@SerializedName("user") val user : User) {}
