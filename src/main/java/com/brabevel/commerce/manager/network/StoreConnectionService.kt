/*
 * Checks whether a store domain reaches a live API. It normalizes the domain, derives the base
 * URL, builds a one-off Retrofit client and calls the health endpoint. Failures other than
 * cancellation become an unsuccessful result.
 */
package com.brabevel.commerce.manager.network

import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object StoreConnectionService {

    private const val CONNECT_TIMEOUT_SECONDS = 10L
    private const val READ_TIMEOUT_SECONDS = 15L

    private fun createApi(apiBaseUrl: String): StoreHealthApi {
        // A fresh client is built per call, with 10 s connect and 15 s read and write limits;
        // BASIC logging records only request and response lines.
        val logger = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
        val client = OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .addInterceptor(logger)
            .build()

        return Retrofit.Builder()
            .baseUrl(apiBaseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(StoreHealthApi::class.java)
    }

    /**
     * Connectivity check: only the liveness endpoint is contacted and requests carry no token.
     */
    suspend fun testStore(domain: String): StoreConnectionResult {
        val normalizedDomain = ApiUrlResolver.normalizeStoreDomain(domain)
        // Rejects blank or dotless input such as "localhost" before any network call, reporting an
        // empty base URL.
        if (normalizedDomain.isBlank() || !normalizedDomain.contains('.')) {
            return StoreConnectionResult(
                success = false,
                storeDomain = normalizedDomain,
                apiBaseUrl = "",
                message = "Invalid store domain",
            )
        }
        val apiBaseUrl = ApiUrlResolver.apiBaseUrl(normalizedDomain)

        return try {
            val api = createApi(apiBaseUrl)
            val response = api.healthCheck()
            // A body that is not a JSON object, or a non-primitive status, throws here;
            // runCatching turns that into null.
            val status = runCatching {
                response.asJsonObject.get("status")?.asString
            }.getOrNull()

            // The match ignores case, so "LIVE" counts; a null status never matches.
            if (status.equals("live", ignoreCase = true)) {
                StoreConnectionResult(true, normalizedDomain, apiBaseUrl)
            } else {
                StoreConnectionResult(false, normalizedDomain, apiBaseUrl, "Unexpected health response")
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Network errors, HTTP error statuses and a malformed base URL land here; the message
            // may be null.
            StoreConnectionResult(false, normalizedDomain, apiBaseUrl, e.message)
        }
    }
}
