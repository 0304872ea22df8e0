/*
 * Base class for Compose UI tests of MainActivity under Robolectric. A rule chain starts a fresh
 * StandInStoreServer and grants the notification permission before the activity rule launches the
 * activity. The server is closed after the activity. Subclass tests call openOrders before any
 * other step: it saves the server's domain, signs in, recreates the activity so that it reads that
 * state, and opens the orders tab. The helpers find nodes by displayed text. seen and gone poll
 * for up to 20 seconds, so the tests depend on the UI strings.
 */
package com.brabevel.commerce.manager.orders

import android.Manifest
import android.app.Application
import android.content.Context
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.brabevel.commerce.manager.MainActivity
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/** MainActivity against a fresh stand-in store, started signed in and opened on the orders tab. */
abstract class OrdersAppTest {
    /**
     * Assigned in the outer rule's before(), once for each test.
     */
    lateinit var server: StandInStoreServer
    val compose = createAndroidComposeRule<MainActivity>()
    val app: Application get() = ApplicationProvider.getApplicationContext()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StandInKeyStore.install()
            server = StandInStoreServer.start()
            // The app sees the notification permission as already granted.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
        override fun after() = server.close()
    }).around(compose)

    fun openOrders() {
        // commit() is synchronous, so the domain is stored before the activity is recreated.
        app.getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE).edit().putString("store_domain", server.domain).commit()
        runBlocking { AuthSessionCoordinator(SessionManager(app)).login(server.domain, "owner@store.test", "Passw0rd!") }
        // The activity launched by the rule saw neither the domain nor the session, so it is
        // recreated to pick them up.
        compose.activityRule.scenario.recreate()
        // "Total orders" marks the loaded home screen. Only after it appears is the Orders tab
        // clicked.
        seen("Total orders")
        click("Orders")
        seen("Search orders")
    }

    /** Finds the order by its number through the search and opens its details. */
    fun openOrder(id: Int): MobileOrderDetailsDto {
        // The number and customer name come from the server data, not from constants.
        val order = server.data.order(id)
        compose.onNodeWithText("Search orders").performTextReplacement(order.number)
        seen(order.customerName)
        click(order.customerName)
        // "Customer" appears on the details screen, which shows the order opened.
        seen("Customer")
        return order
    }

    /**
     * Both checks match substrings and throw once the 20-second limit passes.
     */
    fun seen(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    fun gone(text: String) = compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty() }
    /**
     * onNodeWithText fails unless exactly one node matches, so the text must be unique on screen.
     */
    fun click(text: String) = compose.onNodeWithText(text).performClick()
    /**
     * Assumes a single scrollable container on screen.
     */
    fun scrollTo(text: String) = compose.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))
    /**
     * Limits the match to clickable nodes inside a dialog. A dialog button whose label also
     * appears on the screen behind it is then chosen.
     */
    fun clickInDialog(text: String) = compose.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
}
