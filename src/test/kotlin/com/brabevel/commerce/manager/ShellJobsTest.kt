package com.brabevel.commerce.manager

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.brabevel.commerce.manager.network.AuthOperationResult
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app shell's jobs through MainActivity against the stand-in store server. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest {
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val preferences get() = app.getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StandInKeyStore.install()
            server = StandInStoreServer.start()
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
        override fun after() = server.close()
    }).around(compose)

    private fun seen(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    /** Saves the store domain (and a signed-in session) as an earlier run would, then starts again. */
    private fun restart(signedIn: Boolean) {
        preferences.edit().putString("store_domain", server.domain).commit()
        if (signedIn) runBlocking {
            val result = AuthSessionCoordinator(SessionManager(app)).login(server.domain, "owner@store.test", "Passw0rd!")
            assertTrue(result is AuthOperationResult.Success)
        }
        compose.activityRule.scenario.recreate()
    }

    @Test
    fun startRestoresTheSavedSessionToTheDashboard() {
        restart(signedIn = true)
        val revenue = server.data.dashboard()["totalRevenue"] as BigDecimal
        seen(revenue.setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    @Test
    fun connectChecksTheStoreAndSavesItsDomain() {
        click("Connect store")
        click("Connect")
        seen("Enter your store domain")
        compose.onNodeWithText("Store domain").performTextInput(" ${server.domain}/ ")
        click("Connect")
        seen("Sign in to your store")
        assertEquals(server.domain, preferences.getString("store_domain", null))
    }

    @Test
    fun signInLeadsToTheDashboard() {
        restart(signedIn = false)
        seen("Sign in to your store")
        compose.onNodeWithText("Email").performTextInput("owner@store.test")
        click("Sign in")
        seen("Enter your email and password")
        compose.onNodeWithText("Password").performTextInput("Passw0rd!")
        click("Sign in")
        seen("Total orders")
    }

    @Test
    fun dashboardTabsAndQuickCreateOpenTheWorkspaces() {
        restart(signedIn = true)
        seen("Total orders")
        click("Orders")
        seen(server.data.orders.first().customerName)
        // TODO workspace back, quick create
    }

    @Test
    fun accountShowsTheUserAndLogsOut() {
        restart(signedIn = true)
        seen("Total orders")
        click("More")
        seen("Store Owner")
        seen("owner@store.test")
        click("Log out")
        seen("Sign in to your store")
        assertNull(SessionManager(app).restore(server.domain))
    }

    @Test
    fun anOrderFromANotificationOpensItsDetails() {
        restart(signedIn = true)
        seen("Total orders")
        val order = server.data.orders.last()
        fun tap(orderId: Int) = compose.runOnUiThread {
            InstrumentationRegistry.getInstrumentation()
                .callActivityOnNewIntent(compose.activity, Intent(app, MainActivity::class.java).putExtra("order_id", orderId))
        }
        tap(999_999)
        seen("Could not load the order")
        click("OK")
        tap(order.id)
        seen(order.number)
    }

    @Test
    fun afterSignInThePromptAsksForNotifications() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        restart(signedIn = true)
        seen("Turn on order notifications")
        seen("Get a notice on this device when a new order comes in.")
        click("Continue")
        compose.waitForIdle()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }
}
