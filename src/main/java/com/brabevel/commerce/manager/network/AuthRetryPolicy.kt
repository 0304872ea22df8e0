package com.brabevel.commerce.manager.network

/** Decides whether a 401 may be answered with a refreshed token and one retry. */
internal object AuthRetryPolicy {
    private val AUTH_ENDPOINTS = setOf(
        "POST /api/mobile/auth/login",
        "POST /api/mobile/auth/refresh",
        "POST /api/mobile/auth/logout",
        "GET /api/mobile/auth/me")

    /**
     * Never for the auth endpoints themselves, and only for the first 401: once the retry with a
     * refreshed token comes back 401 too (responseCount 2), the session is not refreshed again.
     */
    fun mayRetry(method: String, encodedPath: String, responseCount: Int): Boolean =
        responseCount <= 1 &&
            "${method.uppercase()} ${encodedPath.lowercase().trimEnd('/')}" !in AUTH_ENDPOINTS
}
