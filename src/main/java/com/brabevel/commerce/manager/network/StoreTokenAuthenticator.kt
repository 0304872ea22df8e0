/*
 * Answers unauthorized responses by asking the coordinator to replace the rejected token, then
 * retries the same request with the new one. It returns null, so OkHttp delivers the failure, when
 * the retry policy refuses, the request had no usable bearer token, or no replacement comes back.
 */
package com.brabevel.commerce.manager.network

import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

class StoreTokenAuthenticator(
    private val domain: String,
    private val coordinator: AuthSessionCoordinator,
) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        if (!AuthRetryPolicy.mayRetry(response.request.method, response.request.url.encodedPath, responseCount(response))) return null
        val rejectedHeader = response.request.header("Authorization") ?: return null
        val rejectedToken = rejectedHeader.removePrefix("Bearer ").takeIf { it.isNotBlank() } ?: return null
        val refreshedToken = coordinator.recoverFromUnauthorized(domain, rejectedToken) ?: return null
        return response.request.newBuilder().header("Authorization", "Bearer $refreshedToken").build()
    }

    /**
     * Counts this response plus the earlier ones: a first 401 gives 1, and a 401 after one retry
     * gives 2.
     */
    private fun responseCount(response: Response): Int {
        var count = 1
        var prior = response.priorResponse
        while (prior != null) { count += 1; prior = prior.priorResponse }
        return count
    }
}
