/*
 * Builds a MobileApi bound to one store: the domain is normalized once and that value feeds the
 * base URL, the interceptor and the authenticator, all sharing one coordinator.
 */
package com.brabevel.commerce.manager.network

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MobileApiFactory {
    fun createForStore(
        storeDomain: String,
        coordinator: AuthSessionCoordinator
    ): MobileApi {
        val store = ApiUrlResolver.normalizeStoreDomain(storeDomain)
        // Each call builds its own OkHttpClient; the interceptor sees every outgoing request, and
        // OkHttp asks the authenticator for a retry only after a 401.
        val client = OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(StoreAuthorizationInterceptor(store, coordinator))
            .authenticator(StoreTokenAuthenticator(store, coordinator))
            .build()
        // Retrofit rejects a base URL without a trailing slash; the relative routes resolve
        // beneath it.
        return Retrofit.Builder()
            .baseUrl(ApiUrlResolver.apiBaseUrl(store))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
            .create(MobileApi::class.java)
    }
}
