/*
 * Persists one session snapshot as JSON encrypted by a SessionCipher, and moves plaintext values
 * from an older preferences file into it. restore returns the stored snapshot only when its domain
 * matches the normalized request, and wipes storage otherwise. When nothing encrypted is stored,
 * migrateLegacy builds a snapshot from the legacy keys, saves it and runs restore again. A
 * successful restore or save removes the legacy keys.
 */
package com.brabevel.commerce.manager.network

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson

class SecureSessionStorage(
    context: Context,
    private val cipher: SessionCipher = AndroidKeystoreSessionCipher(),
    private val gson: Gson = Gson(),
) {
    private val securePreferences = context.getSharedPreferences(SECURE_PREFERENCES, Context.MODE_PRIVATE)
    private val legacyPreferences = context.getSharedPreferences(LEGACY_PREFERENCES, Context.MODE_PRIVATE)

    @Synchronized
    fun restore(domain: String): SessionSnapshot? {
        val normalized = ApiUrlResolver.normalizeStoreDomain(domain)
        val encrypted = securePreferences.getString(ENCRYPTED_SESSION, null)
        if (!encrypted.isNullOrBlank()) {
            // Decryption or JSON errors become null, so corrupt data is handled like a domain
            // mismatch.
            val snapshot = runCatching { decode(encrypted) }.getOrNull()
            // A snapshot saved for another store is never returned for this domain.
            if (snapshot?.storeDomain == normalized) {
                removeLegacySensitiveValues()
                return snapshot
            }
            // clear also drops the legacy keys, so a rejected encrypted value never falls back to
            // migration.
            clear()
            return null
        }
        // Reached only when the encrypted entry is missing or blank.
        return migrateLegacy(normalized)
    }

    fun save(snapshot: SessionSnapshot): Boolean = synchronized(this) {
        // An incomplete snapshot wipes any older session instead of leaving it in place.
        if (snapshot.storeDomain.isBlank() || snapshot.accessToken.isBlank() || snapshot.refreshToken.isBlank()) {
            clear()
            return false
        }
        // If encryption fails, false is returned and the previously stored value stays untouched.
        val encrypted = runCatching { cipher.encrypt(gson.toJson(snapshot)) }.getOrNull() ?: return false
        // commit writes synchronously and reports failure, which a later save result depends on.
        if (!securePreferences.edit().putString(ENCRYPTED_SESSION, encrypted).commit()) {
            return false
        }
        // Read the stored value back to make sure it decrypts to the same session.
        val verified = runCatching { decode(encrypted) }.getOrNull()
        // The new value must round-trip through decode and compare equal, or it is removed and
        // nothing stays stored.
        if (verified != snapshot) {
            securePreferences.edit().remove(ENCRYPTED_SESSION).commit()
            return false
        }
        // Plaintext legacy values are removed only after the encrypted copy has been verified.
        removeLegacySensitiveValues()
        true
    }

    @Synchronized
    fun clear() {
        securePreferences.edit().remove(ENCRYPTED_SESSION).commit()
        removeLegacySensitiveValues()
    }

    private fun migrateLegacy(domain: String): SessionSnapshot? {
        // If none of the four legacy keys exists, there is nothing to migrate and storage is left
        // as is.
        if (LEGACY_SENSITIVE_KEYS.none(legacyPreferences::contains)) {
            return null
        }
        val migrated = LegacySessionPolicy.toSecureSnapshot(
            domain,
            LegacySessionValues(
                accessToken = legacyPreferences.getString(LEGACY_ACCESS_TOKEN, null),
                refreshToken = legacyPreferences.getString(LEGACY_REFRESH_TOKEN, null),
                userName = legacyPreferences.getString(LEGACY_USER_NAME, null),
                userEmail = legacyPreferences.getString(LEGACY_USER_EMAIL, null)))
        // The nested save and restore calls re-enter this object's monitor, which the JVM allows,
        // so they do not deadlock. A null policy result or a failed save clears the legacy keys,
        // so migration is not retried.
        return if (migrated != null && save(migrated)) {
            restore(domain)
        } else {
            clear()
            null
        }
    }

    private fun decode(encrypted: String): SessionSnapshot = gson.fromJson(
        cipher.decrypt(encrypted),
        SessionSnapshot::class.java)

    private fun removeLegacySensitiveValues() {
        val editor = legacyPreferences.edit()
        LEGACY_SENSITIVE_KEYS.forEach(editor::remove)
        editor.commit()
    }

    companion object {
        const val SECURE_PREFERENCES = "sc_manager_secure_session"
        const val LEGACY_PREFERENCES = "sc_manager_session"
        const val ENCRYPTED_SESSION = "encrypted_session_v1"
        const val LEGACY_ACCESS_TOKEN = "access_token"
        const val LEGACY_REFRESH_TOKEN = "refresh_token"
        const val LEGACY_USER_NAME = "user_name"
        const val LEGACY_USER_EMAIL = "user_email"
        /**
         * Every key in this set is removed together by removeLegacySensitiveValues.
         */
        val LEGACY_SENSITIVE_KEYS = setOf(
            LEGACY_ACCESS_TOKEN,
            LEGACY_REFRESH_TOKEN,
            LEGACY_USER_NAME,
            LEGACY_USER_EMAIL)
    }
}
