/*
 * Feeds RemoteMessage payloads and a rotated token to OrderMessagingService by calling its
 * callbacks directly, as FCM delivery would. It then inspects the shadow NotificationManager and
 * the server's device list. Lookups go through OrderNotificationContract's id, channel and extra
 * key, so the service and these tests meet only through that contract. The token test first puts
 * in place what the service reads: the store domain in the same preference file and key that
 * OrdersAppTest uses, and a signed-in session.
 */
package com.brabevel.commerce.manager.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.brabevel.commerce.manager.MainActivity
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.network.AuthOperationResult
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 9: push messages handed to the service as FCM would. */
@RunWith(RobolectricTestRunner::class)
class OrderMessagingServiceTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val manager = context.getSystemService(NotificationManager::class.java)
    /**
     * The Robolectric shadow keeps every notification posted through the manager, so tests can
     * fetch them by id.
     */
    private val notifications = shadowOf(manager)
    /**
     * Each call builds a new service and runs its create step before it is used.
     */
    private fun service() = Robolectric.buildService(OrderMessagingService::class.java).create().get()
    /**
     * Builds a data-only message from the given pairs. The builder's recipient argument plays no
     * part in these tests.
     */
    private fun message(vararg data: Pair<String, String>) =
        RemoteMessage.Builder("x").apply { data.forEach { (k, v) -> addData(k, v) } }.build()

    @Test
    fun aNewOrderMessagePostsANoticeWhoseTapOpensThatOrder() {
        service().onMessageReceived(message("type" to "new_order", "orderId" to "42"))
        // The notification id is derived from the order id. The same order therefore always maps
        // to the same id.
        val posted = notifications.getNotification(OrderNotificationContract.notificationId(42))
        assertEquals(OrderNotificationContract.CHANNEL_ID, posted.channelId)
        // A non-null channel sound shows that the channel was created with a sound.
        assertNotNull(manager.getNotificationChannel(OrderNotificationContract.CHANNEL_ID).sound)
        assertEquals(context.getString(R.string.new_order_notification_title), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(context.getString(R.string.new_order_notification_body), posted.extras.getString(Notification.EXTRA_TEXT))
        // The tap intent targets MainActivity and carries the order id. The default of 0 makes a
        // missing extra fail the check.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(42, tap.getIntExtra(OrderNotificationContract.EXTRA_ORDER_ID, 0))
    }

    @Test
    fun otherPayloadsShowTheirOwnCappedText() {
        // Without a type, the title and body come from the payload. A 200-character title is cut
        // to 120, while a short body is kept whole.
        service().onMessageReceived(message("title" to "T".repeat(200), "body" to "Stock is low"))
        // single() also requires that exactly one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals("T".repeat(120), posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Stock is low", posted.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun aRotatedTokenIsRegisteredWithTheSavedStore() {
        StandInKeyStore.install()
        // Only this test needs the key store and server. use() closes the server even when an
        // assertion fails.
        StandInStoreServer.start().use { server ->
            context.getSharedPreferences("sc_manager_preferences", 0).edit().putString("store_domain", server.domain).commit()
            val signIn = runBlocking { AuthSessionCoordinator(SessionManager(context)).login(server.domain, "owner@store.test", "Passw0rd!") }
            assertTrue(signIn is AuthOperationResult.Success)
            service().onNewToken("fcm-rotated-1")
            // Exactly one active device must remain, and it must carry the rotated token. The
            // device list is read under the data object's monitor.
            assertEquals(listOf("fcm-rotated-1"), synchronized(server.data) { server.data.devices.filter { it.isActive }.map { it.request.fcmToken } })
        }
    }
}
