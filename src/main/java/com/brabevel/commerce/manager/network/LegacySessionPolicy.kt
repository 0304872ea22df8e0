/*
 * Turns fields read from an older session store into a SessionSnapshot, returning null unless both
 * tokens are non-blank.
 */
package com.brabevel.commerce.manager.network

import java.time.Instant

internal object LegacySessionPolicy {
    fun toSecureSnapshot(domain: String, values: LegacySessionValues): SessionSnapshot? {
        val accessToken = values.accessToken?.takeIf(String::isNotBlank) ?: return null
        val refreshToken = values.refreshToken?.takeIf(String::isNotBlank) ?: return null
        return SessionSnapshot(
            storeDomain = ApiUrlResolver.normalizeStoreDomain(domain),
            apiBaseUrl = ApiUrlResolver.apiBaseUrl(domain),
            accessToken = accessToken,
            refreshToken = refreshToken,
            expiresAtUtc = Instant.EPOCH.toString(),
            user = MobileUserDto(
                fullName = values.userName.orEmpty(),
                email = values.userEmail.orEmpty(),
            ),
        )
    }
}
