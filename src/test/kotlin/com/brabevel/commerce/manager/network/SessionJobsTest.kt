/*
 * Drives sign-in, restore, token refresh and session clearing through AuthSessionCoordinator,
 * SessionManager and MobileApiFactory, under Robolectric, against a fresh StandInStoreServer for
 * each test. Every coordinator is new and shares only the app context with the others. A second
 * coordinator therefore acts as a later app start and can see only what the first one stored.
 * Assertions read the server's request log and token sets, plus the raw encrypted preference
 * value, to check what crossed the network and what sits on disk.
 */
package com.brabevel.commerce.manager.network

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brabevel.commerce.manager.network.SecureSessionStorage.Companion as Keys
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session jobs of issue 3, through AuthSessionCoordinator and MobileApiFactory against the stand-in store. */
@RunWith(RobolectricTestRunner::class)
class SessionJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var server: StandInStoreServer
    /**
     * This is a getter, so each read counts the log at that moment. Entries read "METHOD path".
     */
    private val refreshes get() = server.data.requests.count { it == "POST /api/mobile/auth/refresh" }
    /**
     * Null once the session has been cleared. Reading the preference file directly shows what is
     * stored at rest.
     */
    private val secureBlob get() = context.getSharedPreferences(Keys.SECURE_PREFERENCES, 0).getString(Keys.ENCRYPTED_SESSION, null)

    /**
     * StandInKeyStore is installed before any SessionManager exists. Each test gets its own
     * server, so tokens and logs never carry over between tests.
     */
    @Before fun start() { StandInKeyStore.install(); server = StandInStoreServer.start() }
    @After fun stop() = server.close()

    private fun coordinator() = AuthSessionCoordinator(SessionManager(context))
    /**
     * The cast fails the test if login returns anything but Success.
     */
    private fun signIn(c: AuthSessionCoordinator) =
        (runBlocking { c.login(server.domain, "owner@store.test", "Passw0rd!") } as AuthOperationResult.Success).session

    @Test
    fun signInSavesAnEncryptedSessionThatALaterStartRestores() = runBlocking {
        val signed = signIn(coordinator())
        // The refresh token must not appear verbatim in the stored value.
        assertFalse(secureBlob!!.contains(signed.refreshToken))
        // A new coordinator has to rebuild the same session from storage alone.
        val restored = coordinator().restoreAndValidate(server.domain) as StartupSessionResult.Authenticated
        assertEquals(signed.refreshToken, restored.session.refreshToken)
        assertEquals("Store Owner", restored.session.user.fullName)
    }

    @Test
    fun aSessionOfAnotherStoreIsNeitherSentNorRestored() = runBlocking {
        // A second server gives a domain other than the one signed in to.
        StandInStoreServer.start().use { other ->
            val sent = mutableListOf<String?>()
            // Records the Authorization header of each request this server receives. Returning
            // null lets the server answer as usual.
            other.data.before = { sent += it.getHeader("Authorization"); null }
            val c = coordinator()
            signIn(c)
            assertEquals(401, MobileApiFactory.createForStore(other.domain, c).dashboard().code())
            // The single recorded header is null, so the first store's token was never attached.
            // The 401 also clears the saved session.
            assertEquals(listOf<String?>(null), sent)
            assertNull(secureBlob)
            signIn(c)
            // After signing in again, a restore for the other domain reports NoSession and clears
            // storage as well.
            assertEquals(StartupSessionResult.NoSession, coordinator().restoreAndValidate(other.domain))
            assertNull(secureBlob)
        }
    }

    @Test
    fun anAccessTokenAboutToExpireIsRefreshedOnceForConcurrentRequests() = runBlocking {
        // A 10-second lifetime makes the token issued at sign-in count as about to expire. Tokens
        // issued later last an hour.
        server.data.accessTokenLifetimeSeconds = 10
        val c = coordinator()
        val old = signIn(c)
        server.data.accessTokenLifetimeSeconds = 3600
        val api = MobileApiFactory.createForStore(server.domain, c)
        // Four dashboard calls run in parallel on the IO dispatcher, and all of them hold the
        // near-expiry token.
        val codes = (1..4).map { async(Dispatchers.IO) { api.dashboard().code() } }.awaitAll()
        assertEquals(listOf(200, 200, 200, 200), codes)
        // Only one refresh reaches the server, so the concurrent callers share its result.
        assertEquals(1, refreshes)
        // The access token restored from storage differs from the sign-in token, so the refreshed
        // one was saved.
        assertNotEquals(old.accessToken, coordinator().restoreAndValidate(server.domain).let { (it as StartupSessionResult.Authenticated).session.accessToken })
    }

    @Test
    fun aRejectedTokenIsRefreshedAndTheRequestRetriedOnce() = runBlocking {
        val c = coordinator()
        val api = MobileApiFactory.createForStore(server.domain, c)
        // Dropping the issued access token makes the next call get 401, while the refresh token
        // stays valid.
        server.data.accessTokens.remove(signIn(c).accessToken)
        assertEquals(200, api.dashboard().code())
        assertEquals(1, refreshes)
        // A retry that comes back 401 as well is not refreshed again.
        val sent = mutableListOf<String?>()
        // From here on, every dashboard call gets 401 and its header is recorded. The refresh
        // request passes through.
        server.data.before = { r ->
            if (r.path == "/api/mobile/dashboard") MockResponse().setResponseCode(401).also { sent += r.getHeader("Authorization") } else null
        }
        assertEquals(401, api.dashboard().code())
        // There are two sends, the original and one retry, and the retry carries the refreshed
        // token. Refreshes rise from 1 to 2, not 3, so the retry's 401 is not refreshed again.
        assertEquals(2, sent.size)
        assertNotEquals(sent[0], sent[1])
        assertEquals(2, refreshes)
    }

    @Test
    fun aRejectedRefreshClearsTheSession() = runBlocking {
        val c = coordinator()
        signIn(c)
        // Clearing both sets, under the data object's monitor, makes the refresh itself fail.
        synchronized(server.data) { server.data.accessTokens.clear(); server.data.refreshTokens.clear() }
        assertEquals(401, MobileApiFactory.createForStore(server.domain, c).dashboard().code())
        // A rejected refresh removes the stored session, so a later start finds none.
        assertNull(secureBlob)
        assertEquals(StartupSessionResult.NoSession, coordinator().restoreAndValidate(server.domain))
    }

    @Test
    fun aLegacyPlainSessionMigratesAndItsPlainValuesAreRemoved() = runBlocking {
        val c = coordinator()
        val signed = signIn(c)
        c.clearSession()
        val legacy = context.getSharedPreferences(Keys.LEGACY_PREFERENCES, 0)
        // Signs in to obtain tokens the server accepts, clears the encrypted session, and writes
        // those tokens under the legacy plain keys. commit() writes synchronously, so the values
        // are in place before the restore runs.
        legacy.edit().putString(Keys.LEGACY_ACCESS_TOKEN, signed.accessToken).putString(Keys.LEGACY_REFRESH_TOKEN, signed.refreshToken)
            .putString(Keys.LEGACY_USER_NAME, "Store Owner").putString(Keys.LEGACY_USER_EMAIL, "owner@store.test").commit()
        // With no encrypted session, restore reads the legacy keys.
        val restored = coordinator().restoreAndValidate(server.domain) as StartupSessionResult.Authenticated
        assertEquals("owner@store.test", restored.session.user.email)
        // Migration empties the legacy file and writes the encrypted value.
        assertTrue(legacy.all.isEmpty())
        assertNotNull(secureBlob)
    }
}
