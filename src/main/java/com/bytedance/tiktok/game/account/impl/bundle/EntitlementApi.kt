/*
 * Declares Retrofit calls to list and update a user's game entitlements, each sending the token in
 * the Authorization header. The list call fixes its returned fields in the path, and the update
 * call posts lists of KeyValueParam under string keys.
 */
package com.bytedance.tiktok.game.account.impl.bundle

import com.bytedance.tiktok.game.account.api.model.UpdateStatusResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

public interface EntitlementApi {

    @POST("/open/game/entitlement/list/?fields=item_id,entitlement_id,claim_timestamp")
    fun getEntitlements(
        @Header("Authorization") authorization: String,
    ): Call<EntitlementsEnvelope>

    @POST("/open/game/entitlement/update/")
    fun updateEntitlements(
        @Header("Authorization") authorization: String,
        @Body body: Map<String, List<KeyValueParam>>,
    ): Call<UpdateStatusResponse>

}
