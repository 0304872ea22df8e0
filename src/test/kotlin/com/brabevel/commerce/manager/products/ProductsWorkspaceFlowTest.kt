package com.brabevel.commerce.manager.products

import android.content.Context
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.brabevel.commerce.manager.MainActivity
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Compared with equality, so paths below it, such as a single product's, are not counted as list
 * requests or overridden by answer.
 */
private const val PRODUCTS = "/api/mobile/products"

/** The products tab's jobs through MainActivity against the stand-in store server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ProductsWorkspaceFlowTest {
    private lateinit var server: StandInStoreServer
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Written from the server's thread and read from the test's, so it uses a thread-safe list.
     */
    private val requests = CopyOnWriteArrayList<HttpUrl>()
    private val productRequests get() = requests.filter { it.encodedPath == PRODUCTS }
    /**
     * null lets the server answer list requests normally; a status code forces that status.
     */
    private var answer: Int? = null

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            StandInKeyStore.install()
            server = StandInStoreServer.start()
            server.data.before = { r ->
                requests += r.requestUrl!!
                answer?.takeIf { r.requestUrl!!.encodedPath == PRODUCTS }?.let { MockResponse().setResponseCode(it).setBody("{}") }
            }
            RuntimeEnvironment.getApplication().getSharedPreferences("sc_manager_preferences", Context.MODE_PRIVATE)
                .edit().putString("store_domain", server.domain).commit()
        }
        override fun after() = server.close()
    }).around(compose)

    /**
     * Waits up to 15 seconds until the text is shown, or hidden when present is false; substrings
     * match.
     */
    private fun seen(text: String, present: Boolean = true) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() == present
    }

    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    private fun openProducts() {
        seen("Email")
        compose.onNodeWithText("Email").performTextInput("owner@store.test")
        compose.onNodeWithText("Password").performTextInput("Passw0rd!")
        click("Sign in")
        seen("Not now")
        click("Not now")
        seen("Products")
        click("Products")
        seen("Linen Shirt")
    }

    /**
     * Pull to refresh: scroll the list to its top, then swipe down.
     */
    private fun pull() = compose.onNode(hasScrollToIndexAction()).run {
        performScrollToIndex(0)
        performTouchInput { swipeDown() }
    }

    @Test
    fun listSearchesPagesRefreshesRetriesAndEndsTheSessionOn401() {
        val data = server.data
        // Thirty extra products, ids 100 to 129, copied from the third one, give the list a second
        // page.
        repeat(30) { data.products += data.products[2].copy(id = 100 + it, name = "Bulk item $it", createdAtUtc = "2020-01-01T00:00:00Z") }
        openProducts()
        seen("From 3200 DZD")
        seen("Stock: ${data.product(1).stockQuantity}")
        compose.onNodeWithText("Search products").performTextInput("sandal")
        seen("Linen Shirt", present = false)
        seen("Leather Sandals")
        // The search reaches the server as the search parameter of the newest list request.
        assertEquals("sandal", productRequests.last().queryParameter("search"))
        compose.onNodeWithContentDescription("Clear search").performClick()
        seen("Linen Shirt")
        // Scrolling near the end of the first page makes the app fetch page 2. The wait keeps
        // retrying the scroll to "Bulk item 0" until that row exists.
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(23)
        compose.waitUntil(15_000) {
            runCatching { compose.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Bulk item 0")) }.isSuccess
        }
        assertEquals("2", productRequests.last().queryParameter("page"))
        // A forced 500 on refresh shows this message.
        answer = 500
        pull()
        seen("The store could not answer. Retry later.")
        answer = null
        // Renaming on the server shows that Retry really reloaded the list.
        data.products[0] = data.products[0].copy(name = "Linen Shirt Pro")
        click("Retry")
        seen("Linen Shirt Pro")
        // A 401 on refresh ends the session and brings back the sign-in screen.
        answer = 401
        pull()
        seen("Sign in to your store")
    }

    @Test
    fun filterSheetAppliesAndResetsCategoryStatusSortAndLowStock() {
        openProducts()
        fun filters() = compose.onNodeWithContentDescription("Filters").performClick().also { seen("Sort by") }
        // Waits until a selectable row with this text exists before tapping it.
        fun choose(text: String) = (hasText(text) and isSelectable()).let { row ->
            compose.waitUntil(15_000) { compose.onAllNodes(row).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(row).performClick()
        }
        filters()
        choose("Accessories")
        choose("Inactive")
        click("Apply")
        seen("Linen Shirt", present = false)
        seen("Silver Bracelet")
        // Accessories is sent as categoryId 3 and Inactive as isActive false.
        productRequests.last().let { assertEquals(listOf("3", "false"), listOf(it.queryParameter("categoryId"), it.queryParameter("isActive"))) }
        filters()
        choose("Highest price")
        click("Low stock only")
        click("Apply")
        // Waits for a request that carries the new sort, then checks its lowStock flag.
        compose.waitUntil(15_000) { productRequests.last().queryParameter("sort") == "highest" }
        assertEquals("true", productRequests.last().queryParameter("lowStock"))
        filters()
        click("Reset filters")
        seen("Linen Shirt")
        // After reset, exactly one of these four parameters is still sent, with the value false;
        // the state test shows lowStock resets to false, not null.
        productRequests.last().let { url -> assertEquals(listOf("false"), listOf("categoryId", "isActive", "sort", "lowStock").mapNotNull { url.queryParameter(it) }) }
    }

    @Test
    fun detailsShowImagesDescriptionVariantsAndSaveTheActiveSwitch() {
        val data = server.data
        // Long enough to be collapsed, so its ending shows only after "Show more".
        val long = "A breathable linen shirt for summer. ".repeat(8) + "The last words."
        data.products[0] = data.products[0].copy(description = long)
        val revision = data.product(1).revision
        openProducts()
        click("Linen Shirt")
        seen("Size: S / Color: White")
        seen("The last words.", present = false)
        click("Show more")
        seen("The last words.")
        click("Show less")
        seen("The last words.", present = false)
        // Waits until the detail screen has requested this image file from the server.
        compose.waitUntil(15_000) { requests.any { it.encodedPath == "/media/products/1-2.png" } }
        // The only toggleable node is the active switch, and tapping it saves at once.
        compose.onNode(isToggleable()).performClick()
        compose.waitUntil(15_000) { !data.product(1).isActive }
        // A single save raises the revision by exactly one.
        assertEquals(revision + 1, data.product(1).revision)
    }
}
