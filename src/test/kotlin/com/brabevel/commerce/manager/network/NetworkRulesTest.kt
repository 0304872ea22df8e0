/*
 * Checks pure network rules with plain JUnit: reducing a typed store domain to a host with an
 * optional port, deciding whether credentials may go to a host, mapping HTTP codes and exceptions
 * to ApiFailureKind, and deciding which unauthorized responses may be retried. Each assertion
 * calls ApiUrlResolver, StoreCredentialScopePolicy, ApiFailureMapper or AuthRetryPolicy directly.
 * The tests share no state, so they can run in any order.
 */
package com.brabevel.commerce.manager.network

import com.google.gson.JsonSyntaxException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkRulesTest {
    @Test
    fun storeDomainsNormalizeToOneHostWithItsPort() {
        assertEquals("shop.example.com", ApiUrlResolver.normalizeStoreDomain(" HTTPS://Shop.Example.com/admin/ "))
        // The port is kept and only the trailing slash is dropped.
        assertEquals("127.0.0.1:8443", ApiUrlResolver.normalizeStoreDomain("127.0.0.1:8443/"))
        // A domain that already carries a scheme still yields an https base with its port and a
        // closing slash.
        assertEquals("https://127.0.0.1:8443/", ApiUrlResolver.apiBaseUrl("https://127.0.0.1:8443"))
        // The host comparison ignores case, and here both sides carry the same port 8443.
        assertTrue(StoreCredentialScopePolicy.canAttach("Shop.example.com:8443", "shop.example.com:8443"))
        // A sibling host under the same parent domain is refused.
        assertFalse(StoreCredentialScopePolicy.canAttach("shop.example.com", "evil.example.com"))
    }

    @Test
    fun httpStatusesAndErrorsMapToFailureKinds() {
        // Each listed code has its own kind. 418 is not listed and falls to Unknown.
        val kinds = mapOf(401 to ApiFailureKind.InvalidCredentials, 403 to ApiFailureKind.PermissionDenied,
            404 to ApiFailureKind.NotFound, 409 to ApiFailureKind.Conflict, 429 to ApiFailureKind.RateLimited,
            503 to ApiFailureKind.StoreUnavailable, 418 to ApiFailureKind.Unknown)
        // A null Retry-After value tests the status mapping alone.
        kinds.forEach { (code, kind) -> assertEquals(kind, ApiFailureMapper.fromHttp(code, null).kind) }
        // A delta-seconds Retry-After is trimmed before it is parsed, so " 30" gives 30.
        assertEquals(30L, ApiFailureMapper.fromHttp(429, " 30").retryAfterSeconds)
        // The HTTP-date form is not parsed and yields null instead of a delay.
        assertEquals(null, ApiFailureMapper.fromHttp(429, "Wed, 21 Oct 2015 07:28:00 GMT").retryAfterSeconds)
        // A failed host lookup and a refused connection both count as Offline, while a socket
        // timeout has its own kind.
        assertEquals(ApiFailureKind.Offline, ApiFailureMapper.fromThrowable(UnknownHostException()).kind)
        assertEquals(ApiFailureKind.Offline, ApiFailureMapper.fromThrowable(ConnectException()).kind)
        assertEquals(ApiFailureKind.Timeout, ApiFailureMapper.fromThrowable(SocketTimeoutException()).kind)
        // A Gson parse error marks the body as malformed. Any other exception type falls through
        // to Unknown.
        assertEquals(ApiFailureKind.MalformedResponse, ApiFailureMapper.fromThrowable(JsonSyntaxException("x")).kind)
        assertEquals(ApiFailureKind.Unknown, ApiFailureMapper.fromThrowable(IllegalStateException()).kind)
    }

    @Test
    fun onlyTheFirstUnauthorizedResponseOfAnApiPathIsRetried() {
        // The third argument is the attempt number. Only attempt 1 of an ordinary API call may be
        // retried.
        assertTrue(AuthRetryPolicy.mayRetry("GET", "/api/mobile/orders", 1))
        assertFalse(AuthRetryPolicy.mayRetry("GET", "/api/mobile/orders", 2))
        // The auth endpoints are refused even on attempt 1, and the trailing slash on me/ still
        // matches. The path doubles as the assertion message, so a failure names the endpoint.
        listOf("POST" to "/api/mobile/auth/login", "POST" to "/api/mobile/auth/refresh",
            "POST" to "/api/mobile/auth/logout", "GET" to "/api/mobile/auth/me/")
            .forEach { (method, path) -> assertFalse(path, AuthRetryPolicy.mayRetry(method, path, 1)) }
    }
}
