/*
 * Decides whether a request host is the store's own API host, so credentials are attached nowhere
 * else.
 */
package com.brabevel.commerce.manager.network

internal object StoreCredentialScopePolicy {
    fun expectedHost(domain: String): String =
        ApiUrlResolver.apiBaseUrl(domain).removePrefix("https://").trimEnd('/')

    fun canAttach(domain: String, requestHost: String): Boolean =
        requestHost.equals(expectedHost(domain), ignoreCase = true)
}
