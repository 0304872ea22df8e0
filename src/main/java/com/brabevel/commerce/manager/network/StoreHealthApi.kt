/*
 * Retrofit declaration of the store's liveness endpoint, returning raw JSON.
 */
package com.brabevel.commerce.manager.network

import com.google.gson.JsonElement
import retrofit2.http.GET

interface StoreHealthApi {
    @GET("health/live")
    suspend fun healthCheck(): JsonElement
}
