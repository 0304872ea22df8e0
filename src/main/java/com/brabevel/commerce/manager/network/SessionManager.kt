/*
 * Keeps the active session in memory and mirrors each change into SecureSessionStorage. save
 * builds a snapshot from an auth response, using the normalized domain and its derived API base
 * URL. updateUser swaps in new user data. In both, the in-memory value changes only after storage
 * reports success. The convenience getters read the field without locking.
 */
package com.brabevel.commerce.manager.network

import android.content.Context
import java.time.Instant

/** Single owner of the active store-scoped Manager API session snapshot. */
class SessionManager(context: Context) {
    private val storage = SecureSessionStorage(context.applicationContext)

    /**
     * Volatile makes writes from the synchronized methods visible to the unlocked getters.
     */
    @Volatile
    private var current: SessionSnapshot? = null

    @get:Synchronized
    val snapshot: SessionSnapshot?
        get() = current

    val accessToken: String?
        get() = current?.accessToken

    val refreshToken: String?
        get() = current?.refreshToken

    val userName: String?
        get() = current?.user?.fullName

    val userEmail: String?
        get() = current?.user?.email

    val isOwner: Boolean
        get() = current?.user?.isOwner == true

    @Synchronized
    fun restore(domain: String): SessionSnapshot? {
        current = storage.restore(domain)
        return current
    }

    @Synchronized
    fun save(domain: String, auth: MobileAuthResponse): Boolean {
        val normalizedDomain = ApiUrlResolver.normalizeStoreDomain(domain)
        val snapshot = SessionSnapshot(
            storeDomain = normalizedDomain,
            apiBaseUrl = ApiUrlResolver.apiBaseUrl(normalizedDomain),
            accessToken = auth.accessToken,
            refreshToken = auth.refreshToken,
            expiresAtUtc = auth.expiresAtUtc,
            user = auth.user)
        val saved = storage.save(snapshot)
        if (saved) {
            current = snapshot
        } else {
            // A failed save also clears memory and storage, so no older session survives.
            clear()
        }
        return saved
    }

    fun updateUser(user: MobileUserDto): Boolean = synchronized(this) {
        val snapshot = current?.copy(user = user) ?: return false
        val saved = storage.save(snapshot)
        if (saved) {
            // On failure, current keeps the previous snapshot.
            current = snapshot
        }
        saved
    }

    fun accessTokenExpiresWithin(seconds: Long, now: Instant = Instant.now()): Boolean {
        // A missing session or an unparsable timestamp counts as already expiring.
        val expiry = runCatching { Instant.parse(current?.expiresAtUtc) }.getOrNull()
            ?: return true
        // Example: expiry 10:00:30, now 10:00:00, seconds 60 gives a limit of 10:01:00, and the
        // expiry is not after it, so the result is true.
        return !expiry.isAfter(now.plusSeconds(seconds))
    }

    @Synchronized
    fun clear() {
        current = null
        storage.clear()
    }
}
