/*
 * Tests the orders workspace end to end through MainActivity: the list with retry, paging, search,
 * filter and refresh, then order details and contact intents, status changes, the admin note,
 * deletion, editing and the manual order wizard. Each test begins with openOrders from
 * OrdersAppTest, drives the UI by text, tags and content descriptions, and checks results on the
 * server's data. Faults are injected with server.data.before, which either answers a request
 * itself or returns null to let the server handle it. Setting the hook back to null restores
 * normal replies.
 */
package com.brabevel.commerce.manager.orders

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.time.Instant
import okhttp3.HttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The orders workspace's jobs through MainActivity against the stand-in store server. */
@RunWith(RobolectricTestRunner::class)
class OrdersJobsTest : OrdersAppTest() {
    /** An order like 103 under another id and name, created [seconds] from now. */
    private fun add(id: Int, name: String, seconds: Long, status: String = "Confirmed") = server.data.orders.add(server.data.order(103).copy(
        id = id, number = "SC-%05d".format(id), customerName = name, status = status, createdAtUtc = Instant.now().plusSeconds(seconds).toString()))

    @Test
    fun listRetriesPagesSearchesFiltersRefreshesAndEndsAnExpiredSession() {
        // Adds twenty orders timed 0 to 19 seconds ahead, which makes "Bulk 19" visible first and
        // pushes the seeded order 106 beyond the first page.
        repeat(20) { add(200 + it, "Bulk $it", it.toLong()) }
        var fail = true
        var query: HttpUrl? = null
        // Records the URL of each list request. The first one gets a 500, and fail is then turned
        // off so that the retry goes through.
        server.data.before = { r ->
            if (r.path!!.startsWith("/api/mobile/orders?")) query = r.requestUrl
            if (fail && query != null) MockResponse().setResponseCode(500).also { fail = false } else null
        }
        openOrders()
        // GenericError is shown for the 500, and Retry sends the list request again.
        seen(GenericError)
        click("Retry")
        seen("Bulk 19")
        val oldest = server.data.orders.first { it.id == 106 }
        // Scrolling to index OrdersPageSize reaches the end of the first page. The wait repeats
        // the scroll, which throws until the row for order 106 has loaded.
        compose.onNodeWithTag("orders-list").performScrollToIndex(OrdersPageSize)
        compose.waitUntil(20_000) { runCatching { compose.onNodeWithTag("orders-list").performScrollToNode(hasText(oldest.customerName)) }.isSuccess }
        // A term that no order matches shows the empty state. Clearing it restores the full list.
        compose.onNodeWithText("Search orders").performTextInput("nobody")
        seen("No orders found")
        compose.onNodeWithText("Search orders").performTextReplacement("")
        compose.onNodeWithContentDescription("Filter orders").performClick()
        // performScrollTo is used because a dialog option may lie below the visible area.
        compose.onNode(hasText("Cancelled") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        compose.onNode(hasText("Oldest first") and hasAnyAncestor(isDialog())).performScrollTo().performClick()
        click("Apply")
        seen("Omar Kaci")
        // query holds the latest list request, so its parameters prove the chosen status and sort
        // were sent to the store.
        assertEquals(listOf("Cancelled", "oldest"), listOf(query?.queryParameter("status"), query?.queryParameter("sort")))
        // The Bulk orders are Confirmed, so they leave the Cancelled list.
        gone("Bulk 19")
        // An order added after the list loaded appears only after a pull to refresh.
        add(300, "Late", 60, "Cancelled")
        compose.onNodeWithTag("orders-list").performTouchInput { swipeDown() }
        seen("Late")
        // With every token gone, both the list call and its refresh fail, and the app returns to
        // sign-in.
        server.data.accessTokens.clear()
        server.data.refreshTokens.clear()
        compose.onNodeWithTag("orders-list").performTouchInput { swipeDown() }
        seen("Sign in to your store")
    }

    @Test
    fun detailsShowItemsOptionsShipmentAndContactIntents() {
        openOrders()
        val order = openOrder(105)
        scrollTo("Call")
        click("Call")
        val dial = shadowOf(compose.activity).nextStartedActivity
        // Call starts ACTION_DIAL with a tel: URI of the order's phone.
        assertEquals(Intent.ACTION_DIAL to "tel:${order.phone}", dial.action to dial.dataString)
        click("WhatsApp")
        // The WhatsApp link puts a fixed prefix in front of the phone, with its first character
        // dropped.
        assertEquals("https://wa.me/213" + order.phone.drop(1), shadowOf(compose.activity).nextStartedActivity.dataString)
        // scrollTo throws if the text is absent. These two calls therefore prove that the tracking
        // number and the item option are rendered.
        scrollTo(order.shipment!!.trackingNumber!!)
        scrollTo("Size: 40")
    }

    @Test
    fun statusChangeConfirmsAndShowsAnUncertainOutcome() {
        openOrders()
        openOrder(102)
        // The PUT connection is dropped before the store applies it. The status stays New, so the
        // app cannot know the result.
        server.data.before = { r -> if (r.method == "PUT") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else null }
        click("Confirmed")
        seen("Change the order status?")
        clickInDialog("Confirm")
        seen(UncertainText)
        assertEquals("New", server.data.order(102).status)
        server.data.before = null
        // Waits for the Confirmed action to be enabled again before repeating the change.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Confirmed") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        click("Confirmed")
        seen("Change the order status?")
        clickInDialog("Confirm")
        // Once the status is Confirmed, Processing is offered as its next step.
        seen("Processing")
        assertEquals("Confirmed", server.data.order(102).status)
    }

    @Test
    fun adminNoteIsSaved() {
        openOrders()
        openOrder(103)
        scrollTo("Edit admin note")
        click("Edit admin note")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Call after 5pm")
        clickInDialog("Save")
        // Success is judged by what the store saved, not by the screen.
        compose.waitUntil(20_000) { server.data.order(103).adminNote == "Call after 5pm" }
    }

    @Test
    fun onlyACancelledOrderIsDeletedAfterTheWarning() {
        openOrders()
        openOrder(101)
        scrollTo("Edit order")
        gone("Delete order")
        compose.onNodeWithContentDescription("Back").performClick()
        openOrder(107)
        scrollTo("Delete order")
        click("Delete order")
        seen("This cancelled order will be deleted for good. This cannot be undone.")
        clickInDialog("Delete order")
        seen("Search orders")
        assertTrue(server.data.orders.none { it.id == 107 })
    }

    @Test
    fun editSavesTheFormWithWilayaAndCommuneFromTheLocations() {
        openOrders()
        openOrder(101)
        scrollTo("Edit order")
        click("Edit order")
        compose.onNodeWithText("Phone").performTextReplacement("0770000001")
        // The form shows wilaya 16. Choosing 31 makes the commune picker list that wilaya's
        // communes.
        scrollTo("Wilaya: 16 - Alger")
        click("Wilaya: 16 - Alger")
        click("31 - Oran")
        click("Choose a commune")
        click("Bir El Djir")
        scrollTo("Save changes")
        click("Save changes")
        // Waits on the server data. The details screen then shows again.
        compose.waitUntil(20_000) { server.data.order(101).commune == "Bir El Djir" }
        seen("Customer")
        val saved = server.data.order(101)
        // The delivery type was not touched and stays Home.
        assertEquals(listOf("0770000001", 31, "Bir El Djir", "Home"), listOf(saved.phone, saved.wilayaCode, saved.commune, saved.deliveryType))
    }

    @Test
    fun manualOrderWizardSubmitsOnceUnderItsKeyAndAsksBeforeDiscarding() {
        openOrders()
        compose.onNodeWithText("Add order", useUnmergedTree = true).performClick()
        compose.onNodeWithText("Customer name").performTextInput("Walk-in Client")
        // Back with input entered asks before discarding, and Keep editing keeps the typed name.
        compose.onNodeWithContentDescription("Back").performClick()
        seen("Discard this order?")
        click("Keep editing")
        compose.onNodeWithText("Phone").performTextInput("0551112233")
        click("Continue")
        click("Add product")
        seen("Canvas Tote Bag")
        click("Canvas Tote Bag")
        // The second clickable control next to the quantity "1" raises it to 2, as the later
        // quantity check confirms.
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("1")))[1].performClick()
        click("Continue")
        seen("Choose a wilaya")
        click("Choose a wilaya")
        click("16 - Alger")
        click("Choose a commune")
        click("Hydra")
        click("Desk · 400 DZD")
        click("Continue")
        // The total 3400 DZD covers two units plus the 400 desk fee.
        scrollTo("3400 DZD")
        val before = server.data.orders.size
        click("Create order")
        // Waits for the store to hold one more order. The later size check proves that only one
        // was created.
        compose.waitUntil(20_000) { server.data.orders.size > before }
        val created = server.data.orders.single { it.customerName == "Walk-in Client" }
        seen(created.number)
        assertEquals(before + 1, server.data.orders.size)
        assertEquals(listOf(2, "Desk", "Hydra"), listOf(created.items.single().quantity, created.deliveryType, created.commune))
        // orderKeys maps each idempotency key to the order it created. The key behind this order
        // must pass isValid.
        assertTrue(ManualOrderIdempotency.isValid(server.data.orderKeys.entries.single { it.value == created.id }.key))
    }
}
