package com.brabevel.commerce.manager

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.math.BigDecimal
import java.math.RoundingMode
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

    private fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    /** Starts again with the store domain saved, as after an earlier run's store connection. */
    private fun restartWithSavedDomain() {
        preferences.edit().putString("store_domain", server.domain).commit()
        compose.activityRule.scenario.recreate()
        seen("Sign in to your store")
    }

    private fun signIn() {
        restartWithSavedDomain()
        type("Email", "owner@store.test")
        type("Password", "Passw0rd!")
        click("Sign in")
        seen("Total orders")
    }

    @Test
    fun startRestoresTheSavedSessionToTheDashboard() {
        signIn()
        compose.activityRule.scenario.recreate()
        val revenue = server.data.dashboard()["totalRevenue"] as BigDecimal
        seen(revenue.setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    @Test
    fun connectChecksTheStoreAndSavesItsDomain() {
        click("Connect store")
        click("Connect")
        seen("Enter your store domain")
        type("Store domain", " ${server.domain}/ ")
        click("Connect")
        seen("Sign in to your store")
        assertEquals(server.domain, preferences.getString("store_domain", null))
    }

    @Test
    fun signInLeadsToTheDashboard() {
        restartWithSavedDomain()
        type("Email", "owner@store.test")
        click("Sign in")
        seen("Enter your email and password")
        type("Password", "Passw0rd!")
        click("Sign in")
        seen("Total orders")
    }

    @Test
    fun dashboardTabsAndQuickCreateOpenTheWorkspaces() {
        signIn()
        click("Orders")
        seen("Search orders")
        compose.onNodeWithContentDescription("Back").performClick()
        seen("Total orders")
        click("Add product")
        seen("Create product")
    }

    @Test
    fun accountShowsTheUserAndLogsOut() {
        signIn()
        click("More")
        seen("Store Owner")
        seen("owner@store.test")
        click("Log out")
        seen("Sign in to your store")
        assertNull(SessionManager(app).restore(server.domain))
        assertTrue(server.data.refreshTokens.isEmpty())
    }

    @Test
    fun anOrderFromANotificationOpensItsDetails() {
        signIn()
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
        signIn()
        seen("Turn on order notifications")
        seen("Get a notice on this device when a new order comes in.")
        click("Continue")
        compose.waitForIdle()
        val request = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }
}
