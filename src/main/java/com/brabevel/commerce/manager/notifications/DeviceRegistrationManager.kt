/*
 * Registers and unregisters this device's Firebase messaging token with a store's mobile API. Each
 * public method first makes sure a session for the store is loaded in SessionManager. It then
 * builds an API client through MobileApiFactory with the shared AuthSessionCoordinator and reports
 * whether the HTTP call succeeded. Any exception inside runCatching becomes false, so callers get
 * a Boolean and never a thrown error. currentToken turns Firebase's asynchronous token task into a
 * suspending call.
 */
package com.brabevel.commerce.manager.notifications

import android.content.Context
import android.os.Build
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.MobileApiFactory
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.orders.MobileDeviceRegisterRequest
import com.brabevel.commerce.manager.orders.MobileDeviceUnregisterRequest
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Each instance owns one SessionManager and coordinator, so all three calls see the same restored
 * session state.
 */
class DeviceRegistrationManager(private val context: Context) {
    private val session = SessionManager(context)
    private val coordinator = AuthSessionCoordinator(session)

    suspend fun registerCurrent(domain: String): Boolean =
        runCatching {
            // Without an initialized Firebase app no token can be fetched, so the call returns
            // false before touching the network.
            if (FirebaseApp.getApps(context).isEmpty()) return false
            // Restores from storage only when nothing is loaded. The next check then rejects a
            // session that belongs to a different store, so asking for store B while store A's
            // session is loaded returns false.
            if (session.snapshot == null) session.restore(domain)
            if (session.snapshot?.storeDomain != domain) return false
            val token = currentToken()
            MobileApiFactory.createForStore(domain, coordinator)
                .registerDevice(
                    MobileDeviceRegisterRequest(
                        fcmToken = token,
                        deviceName = Build.MODEL.take(120),
                        appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName,
                        locale = context.resources.configuration.locales[0].toLanguageTag()
                    )
                ).isSuccessful
        }.getOrDefault(false)

    suspend fun unregisterCurrent(domain: String): Boolean =
        runCatching {
            if (FirebaseApp.getApps(context).isEmpty()) return false
            // There is no store-domain comparison here, so the request uses whatever session is
            // loaded or restored.
            if (session.snapshot == null) session.restore(domain)
            val token = currentToken()
            MobileApiFactory.createForStore(domain, coordinator)
                .unregisterDevice(MobileDeviceUnregisterRequest(token))
                .isSuccessful
        }.getOrDefault(false)

    suspend fun registerRotatedToken(token: String): Boolean =
        runCatching {
            // The domain comes from private preferences, and a missing or blank value ends with
            // false.
            val domain = context.getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE)
                .getString("store_domain", null)
                ?.takeIf { it.isNotBlank() } ?: return false
            // A null result from restore means there is no stored session for that domain, so
            // nothing is sent.
            if (session.restore(domain) == null) return false
            // Only the new token and the device name are passed here. App version and locale are
            // not set.
            MobileApiFactory.createForStore(domain, coordinator)
                .registerDevice(
                    MobileDeviceRegisterRequest(
                        fcmToken = token,
                        deviceName = Build.MODEL.take(120)
                    )
                ).isSuccessful
        }.getOrDefault(false)

    /**
     * The isActive checks stop the continuation from being resumed after the caller cancelled.
     * Cancelling does not stop the Firebase task itself.
     */
    private suspend fun currentToken(): String = suspendCancellableCoroutine { continuation ->
        FirebaseMessaging.getInstance().token
            .addOnSuccessListener { if (continuation.isActive) continuation.resume(it) }
            .addOnFailureListener { if (continuation.isActive) continuation.resumeWithException(it) }
    }
}
