/*
 * Unit-tests resolveProductImageUrl and the way ProductRepository failures are mapped. A real
 * Retrofit MobileApi points at a MockWebServer, so HTTP errors and bad bodies come from actual
 * responses. failureOf queues one response, calls details, and returns what it throws.
 * productLoadError turns that exception into a ProductLoadError and runs its callback only for a
 * 401, which the expired counter shows.
 */
package com.brabevel.commerce.manager.products

import com.brabevel.commerce.manager.network.MobileApi
import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** resolveProductImageUrl, and ProductRepository's failures as the workspace maps them. */
class ProductsWorkspaceRulesTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, shut down in
     * stop.
     */
    private val server = MockWebServer()
    private val repository = ProductRepository(
        Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(GsonConverterFactory.create()).build()
            .create(MobileApi::class.java),
    )

    @After
    fun stop() = server.shutdown()

    @Test
    fun imageUrlsResolveAgainstTheStoreAndOnlyHttpsWithAHostPasses() {
        // The store host is given with mixed case and a port.
        fun resolve(value: String?) = resolveProductImageUrl("Shop.Example.com:8443", value)
        // Whitespace is trimmed, the host is lowercased, the port is kept, and "x/.." is removed
        // as the relative path resolves against the store's https root.
        assertEquals("https://shop.example.com:8443/media/a.png", resolve(" media/x/../a.png ").url)
        assertEquals("https://shop.example.com:8443/uploads/b.webp", resolve("/uploads/b.webp").url)
        // A scheme-relative URL gets https and keeps its own host.
        assertEquals("https://cdn.example/c.png", resolve("//cdn.example/c.png").url)
        assertEquals(ProductImageUrlStatus.Missing, resolve(" ").status)
        // A backslash makes the value Invalid; plain http is refused, and so is user info in the
        // authority.
        assertEquals(ProductImageUrlStatus.Invalid, resolve("media\\a.png").status)
        assertEquals(ProductImageUrlStatus.UnsupportedScheme, resolve("http://cdn.example/a.png").status)
        assertEquals(ProductImageUrlStatus.UnsafeAuthority, resolve("https://user@cdn.example/a.png").status)
        // https with no host yields no URL.
        assertNull(resolve("https:///a.png").url)
    }

    private fun failureOf(response: MockResponse): Exception {
        server.enqueue(response)
        // The test fails here if details succeeds, since casting the missing exception to
        // Exception fails.
        return runCatching { runBlocking { repository.details(1) } }.exceptionOrNull() as Exception
    }

    @Test
    fun failuresMapToLoadErrorsAndA401EndsTheSession() {
        var expired = 0
        fun mapped(response: MockResponse) = productLoadError(failureOf(response)) { expired++ }
        val conflict = failureOf(MockResponse().setResponseCode(409).setBody("""{"code":"product_concurrency_conflict"}"""))
        // A JSON code in the error body is kept as safeCode along with the status.
        assertEquals(listOf(409, "product_concurrency_conflict"), (conflict as ProductHttpException).let { listOf(it.statusCode, it.safeCode) })
        // A body that is not JSON gives no safeCode.
        assertNull((failureOf(MockResponse().setResponseCode(500).setBody("<html>")) as ProductHttpException).safeCode)
        assertEquals(ProductLoadError.Server, mapped(MockResponse().setResponseCode(502)))
        assertEquals(ProductLoadError.Forbidden, mapped(MockResponse().setResponseCode(403)))
        assertEquals(ProductLoadError.RateLimited, mapped(MockResponse().setResponseCode(429)))
        // Only the 401 below runs the callback.
        assertEquals(0, expired)
        assertEquals(ProductLoadError.Unauthorized, mapped(MockResponse().setResponseCode(401)))
        assertEquals(1, expired)
        // A cut-off JSON body and an empty one both map to InvalidResponse.
        assertEquals(ProductLoadError.InvalidResponse, mapped(MockResponse().setBody("{\"id\": ")))
        assertEquals(ProductLoadError.InvalidResponse, mapped(MockResponse().setBody("")))
        // A JSON array where an object is expected is reported as malformed.
        assertTrue(failureOf(MockResponse().setBody("[1]")) is ProductMalformedResponseException)
        // Any IOException maps to Offline, with no server involved.
        assertEquals(ProductLoadError.Offline, productLoadError(IOException("reset")) { expired++ })
    }
}
