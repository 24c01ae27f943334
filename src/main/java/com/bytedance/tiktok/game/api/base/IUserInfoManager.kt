/*
 * Supplies user info asynchronously through a callback that may receive null.
 */
package com.bytedance.tiktok.game.api.base

import com.bytedance.tiktok.game.api.model.UserInfo

interface IUserInfoManager {

    fun getUserInfo(callback: (UserInfo?) -> Unit)
}
