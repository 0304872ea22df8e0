/*
 * Runs token refreshes one at a time under a single lock and caches the last outcome per access
 * token. Each call first checks whether the session already holds a newer token. It then checks
 * whether that token was refreshed recently, and only otherwise calls refresh and records the
 * result.
 */
package com.brabevel.commerce.manager.network

/** Serializes token refreshes; a refresh for the same token within a short window reuses the last result. */
internal class SingleFlightRefreshGate {
    private var completedToken: String? = null
    private var completedAtMillis: Long = 0
    private var completedResult: RefreshResult? = null
    private val lock = Any()

    fun execute(
        rejectedAccessToken: String?,
        current: () -> SessionSnapshot?,
        refresh: (SessionSnapshot) -> RefreshResult,
    ): RefreshResult = synchronized(lock) {
        val session = current() ?: return RefreshResult.Invalid
        // Another caller already replaced the rejected token, so the current session is returned
        // without refreshing again.
        if (rejectedAccessToken != null && session.accessToken != rejectedAccessToken) {
            return RefreshResult.Success(session)
        }
        val now = System.currentTimeMillis()
        // The window starts when the earlier refresh began: refreshed at 1000 ms, a call at 2500
        // reuses the result, one at 3000 refreshes again.
        if (completedToken == session.accessToken && now - completedAtMillis < BURST_WINDOW_MILLIS) {
            return completedResult ?: RefreshResult.TransientFailure
        }
        val result = refresh(session)
        completedToken = session.accessToken
        completedAtMillis = now
        completedResult = result
        return result
    }

    private companion object { const val BURST_WINDOW_MILLIS = 2_000L }
}
