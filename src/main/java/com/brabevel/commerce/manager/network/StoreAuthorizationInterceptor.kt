/*
 * Adds the coordinator's bearer token to outgoing requests whose host matches the store's API
 * host, leaving other requests unchanged.
 */
package com.brabevel.commerce.manager.network

import okhttp3.Interceptor
import okhttp3.Response

class StoreAuthorizationInterceptor(
    private val domain: String,
    private val coordinator: AuthSessionCoordinator,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Requests to other hosts, or ones already carrying an Authorization header, pass through
        // untouched.
        if (!StoreCredentialScopePolicy.canAttach(domain, request.url.toUrl().authority) || request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        // With no token, the request is still sent, unauthenticated.
        val token = coordinator.accessTokenForRequest(domain) ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }
}
