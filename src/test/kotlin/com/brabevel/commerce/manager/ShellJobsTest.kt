package com.brabevel.commerce.manager

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.ui.test.junit4.v2.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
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

/**
 * MainActivity started by [launch] against a fresh stand-in store; with [domainSaved] the store
 * domain is saved before the start, as after an earlier run's store connection.
 */
abstract class ShellAppTest(launch: Intent, private val domainSaved: Boolean) {
    lateinit var server: StandInStoreServer
    /**
     * The activity provider reads the activity out of the scenario through onActivity, so the
     * compose rule works with the instance the intent launched.
     */
    val compose = AndroidComposeTestRule(ActivityScenarioRule<MainActivity>(launch), activityProvider = { rule ->
        lateinit var activity: MainActivity
        rule.scenario.onActivity { activity = it }
        activity
    })
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Tests read and write store_domain in this preferences file.
     */
    val preferences: SharedPreferences get() = app.getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE)

    /**
     * The outer rule wraps the compose rule, so before() runs before the activity launches and
     * after() runs once the activity rule has finished.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StandInKeyStore.install()
            server = StandInStoreServer.start()
            // Granted by default; the notification test denies it again before signing in.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // commit writes synchronously, so the domain is stored before the activity starts.
            if (domainSaved) preferences.edit().putString("store_domain", server.domain).commit()
        }
        override fun after() = server.close()
    }).around(compose)

    /**
     * Polls for up to 20 seconds until at least one node shows the text; on timeout, waitUntil
     * throws and the test fails.
     */
    fun seen(text: String) = compose.waitUntil(20_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = compose.onNodeWithText(text).performClick()

    fun type(field: String, text: String) = compose.onNodeWithText(field).performTextInput(text)

    /**
     * By default, waits for the dashboard's Total orders. The notification test passes the order's
     * number instead.
     */
    fun signInOnScreen(then: String = "Total orders") {
        seen("Sign in to your store")
        type("Email", "owner@store.test")
        type("Password", "Passw0rd!")
        click("Sign in")
        seen(then)
    }
}

/**
 * An explicit intent that names MainActivity by package and class.
 */
private fun mainActivityIntent() = Intent().setClassName("com.brabevel.commerce.manager", MainActivity::class.java.name)

/** The app shell's jobs through MainActivity against the stand-in store server. */
@RunWith(RobolectricTestRunner::class)
class ShellJobsTest : ShellAppTest(mainActivityIntent(), domainSaved = false) {
    /** Starts again with the store domain saved, as after an earlier run's store connection. */
    private fun restartWithSavedDomain() {
        // Recreating the activity after the write makes it start with the saved domain and show
        // the sign-in screen.
        preferences.edit().putString("store_domain", server.domain).commit()
        compose.activityRule.scenario.recreate()
        seen("Sign in to your store")
    }

    private fun signIn() {
        restartWithSavedDomain()
        signInOnScreen()
    }

    @Test
    fun startRestoresTheSavedSessionToTheDashboard() {
        signIn()
        compose.activityRule.scenario.recreate()
        // Example: a total revenue of 1234.5 must show as 1234.50, scaled to two places with
        // HALF_UP.
        val revenue = server.data.dashboard()["totalRevenue"] as BigDecimal
        seen(revenue.setScale(2, RoundingMode.HALF_UP).toPlainString())
    }

    @Test
    fun connectChecksTheStoreAndSavesItsDomain() {
        click("Connect store")
        click("Connect")
        seen("Enter your store domain")
        // The domain is typed with spaces and a trailing slash, and the assertion expects the bare
        // domain to be saved.
        type("Store domain", " ${server.domain}/ ")
        click("Connect")
        seen("Sign in to your store")
        assertEquals(server.domain, preferences.getString("store_domain", null))
    }

    @Test
    fun signInLeadsToTheDashboard() {
        restartWithSavedDomain()
        type("Email", "owner@store.test")
        // Signing in with the password empty must show the validation message and stay on the
        // sign-in screen.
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
        // The button may lie below the visible part of the dashboard, so it is scrolled into view
        // before the click.
        compose.onNodeWithText("Add product").performScrollTo().performClick()
        seen("Create product")
    }

    @Test
    fun accountShowsTheUserAndLogsOut() {
        signIn()
        click("More")
        seen("Store Owner")
        seen("owner@store.test")
        compose.onNodeWithText("Log out").performScrollTo().performClick()
        seen("Sign in to your store")
        // Logout must leave no session to restore on the device and no refresh tokens on the
        // server.
        assertNull(SessionManager(app).restore(server.domain))
        assertTrue(server.data.refreshTokens.isEmpty())
    }

    @Test
    fun afterSignInThePromptAsksForNotifications() {
        // The denial comes before sign-in, so the prompt appears, and Continue must request
        // POST_NOTIFICATIONS.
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

/** A tap on an order notification starts MainActivity with the order's id; after sign-in the order shows. */
@RunWith(RobolectricTestRunner::class)
class NotificationOrderJobTest : ShellAppTest(mainActivityIntent().putExtra("order_id", 107), domainSaved = true) {
    @Test
    fun theOrderOfANotificationOpensOnceSignedIn() {
        // The order number is read from the server data for id 107, the same id the launch intent
        // carries.
        signInOnScreen(then = server.data.order(107).number)
    }
}
