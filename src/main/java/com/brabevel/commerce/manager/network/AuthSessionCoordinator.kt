/*
 * Manages one stored sign-in session against a store's API. Login saves the returned session, and
 * startup restores it, refreshes it when the token has 30 seconds or less left, and then confirms
 * it with a me call. Logout tells the server and then clears local state. Per-request token lookup
 * and recovery after a 401 both go through one refresh path built on a shared gate. A refresh that
 * fails for a transient reason opens a five-second window in which callers may keep the session
 * after a 401.
 */
package com.brabevel.commerce.manager.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AuthSessionCoordinator(
    private val session: SessionManager,
) {
    /**
     * Every refresh path goes through this gate, and refreshBlocking passes it the rejected token
     * and a reader of the current snapshot.
     */
    private val refreshGate = SingleFlightRefreshGate()
    /**
     * Epoch millis until which a 401 need not end the session, where 0 means no window is open; it
     * is volatile because the refreshing thread writes it while other threads read it.
     */
    @Volatile private var transientRefreshUntilMillis = 0L

    suspend fun login(domain: String, email: String, password: String): AuthOperationResult = withContext(Dispatchers.IO) {
        try {
            val response = AuthApiFactory.createForStore(domain).login(MobileLoginRequest(email.trim(), password))
            val body = response.body()
            // This covers an HTTP error, an empty body or a body that save rejects; after a
            // successful call, the session is cleared so nothing from the rejected body stays.
            if (!response.isSuccessful || body == null || !session.save(domain, body)) {
                if (response.isSuccessful) session.clear()
                // A 2xx with an unusable body counts as malformed; any other response maps from
                // its status code and Retry-After header.
                val failure = if (response.isSuccessful) ApiFailure(ApiFailureKind.MalformedResponse)
                    else ApiFailureMapper.fromHttp(response.code(), response.headers()["Retry-After"])
                return@withContext AuthOperationResult.Failure(failure)
            }
            AuthOperationResult.Success(requireNotNull(session.snapshot))
        } catch (error: Throwable) {
            AuthOperationResult.Failure(ApiFailureMapper.fromThrowable(error))
        }
    }

    suspend fun restoreAndValidate(domain: String): StartupSessionResult = withContext(Dispatchers.IO) {
        val snapshot = session.restore(domain) ?: return@withContext StartupSessionResult.NoSession
        // For example, a token expiring in 20 seconds is refreshed first, while one expiring in 60
        // seconds goes straight to validateMe.
        if (session.accessTokenExpiresWithin(REFRESH_SKEW_SECONDS)) {
            when (val refreshed = refreshBlocking(domain, snapshot.accessToken)) {
                is RefreshResult.Invalid -> return@withContext StartupSessionResult.NoSession
                is RefreshResult.TransientFailure ->
                    return@withContext StartupSessionResult.Failed(ApiFailure(ApiFailureKind.StoreUnavailable), retryable = true)
                is RefreshResult.Success -> Unit
            }
        }
        // validateMe reads session.accessToken again, so a token just refreshed is the one sent.
        validateMe(domain)
    }

    suspend fun logout(domain: String) = withContext(Dispatchers.IO) {
        // The token is read before clearing, and runCatching swallows logout errors, so the local
        // session is cleared even when the server call fails.
        val refreshToken = session.refreshToken
        runCatching {
            if (!refreshToken.isNullOrBlank()) {
                AuthApiFactory.createForStore(domain).logout(MobileLogoutRequest(refreshToken))
            }
        }
        session.clear()
    }

    fun clearSession() = session.clear()
    /**
     * For example, a transient failure at t=1000 keeps this true until t=6000.
     */
    fun shouldRetainSessionAfterUnauthorized(): Boolean =
        System.currentTimeMillis() < transientRefreshUntilMillis

    internal fun accessTokenForRequest(domain: String): String? {
        val snapshot = session.snapshot ?: return null
        // A snapshot saved for another store is cleared rather than sending its token to this
        // domain.
        if (snapshot.storeDomain != ApiUrlResolver.normalizeStoreDomain(domain)) {
            session.clear()
            return null
        }
        if (!session.accessTokenExpiresWithin(REFRESH_SKEW_SECONDS)) return snapshot.accessToken
        // On a transient failure the old token is still returned, since it may not have expired
        // yet.
        return when (val refreshed = refreshBlocking(domain, snapshot.accessToken)) {
            is RefreshResult.Success -> refreshed.session.accessToken
            is RefreshResult.Invalid -> null
            is RefreshResult.TransientFailure -> snapshot.accessToken
        }
    }

    /**
     * Null means the refresh did not succeed; shouldRetainSessionAfterUnauthorized then tells
     * whether that failure was transient.
     */
    internal fun recoverFromUnauthorized(domain: String, rejectedToken: String): String? =
        (refreshBlocking(domain, rejectedToken) as? RefreshResult.Success)?.session?.accessToken

    private suspend fun validateMe(domain: String): StartupSessionResult {
        val token = session.accessToken ?: return StartupSessionResult.NoSession
        return try {
            val response = AuthApiFactory.createForStore(domain).me("Bearer $token")
            val body = response.body()
            // If updateUser rejects the body, that counts as a failed check.
            if (response.isSuccessful && body != null && session.updateUser(body)) {
                StartupSessionResult.Authenticated(requireNotNull(session.snapshot))
            } else if (response.code() == 401) {
                session.clear()
                StartupSessionResult.NoSession
            } else {
                val failure = if (response.isSuccessful) ApiFailure(ApiFailureKind.MalformedResponse)
                    else ApiFailureMapper.fromHttp(response.code(), response.headers()["Retry-After"])
                StartupSessionResult.Failed(failure, retryable = response.code() != 401)
            }
        } catch (error: Throwable) {
            // Exceptions such as network errors are reported as retryable rather than signing the
            // user out.
            StartupSessionResult.Failed(ApiFailureMapper.fromThrowable(error), retryable = true)
        }
    }

    private fun refreshBlocking(domain: String, rejectedToken: String): RefreshResult {
        return refreshGate.execute(
            rejectedAccessToken = rejectedToken,
            current = session::snapshot,
        ) { current ->
            runCatching {
                // execute() is synchronous, so the refresh blocks the calling thread; it uses the
                // refresh token from the snapshot the gate supplies.
                val response = AuthApiFactory.createForStore(domain)
                    .refresh(MobileRefreshRequest(current.refreshToken)).execute()
                val body = response.body()
                if (response.isSuccessful && body != null && session.save(domain, body)) {
                    RefreshResult.Success(requireNotNull(session.snapshot))
                } else if (response.code() == 401 || response.code() == 400) {
                    session.clear()
                    RefreshResult.Invalid
                } else if (response.isSuccessful) {
                    session.clear()
                    RefreshResult.Invalid
                } else {
                    // Other statuses, such as 500 or 503, are treated as temporary and leave the
                    // stored session in place.
                    RefreshResult.TransientFailure
                }
            }.getOrDefault(RefreshResult.TransientFailure)
        }.also { result ->
            // A transient refresh failure keeps the session alive for a short grace period after a 401.
            transientRefreshUntilMillis = if (result == RefreshResult.TransientFailure) {
                System.currentTimeMillis() + TRANSIENT_AUTH_WINDOW_MILLIS
            } else {
                // Any other result closes the grace window.
                0L
            }
        }
    }

    private companion object {
        const val REFRESH_SKEW_SECONDS = 30L
        const val TRANSIENT_AUTH_WINDOW_MILLIS = 5_000L
    }
}
