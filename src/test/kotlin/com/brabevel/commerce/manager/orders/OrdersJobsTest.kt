package com.brabevel.commerce.manager.orders

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The orders workspace's jobs through MainActivity against the stand-in store server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class OrdersJobsTest : OrdersAppTest() {
    private fun request(name: String) = MobileManualOrderRequest(name, "0550000000", 16, "Hydra", null, "Home", "phone", null, null,
        listOf(MobileManualOrderItemRequest(3, 1)))

    @Test
    fun listRetriesPagesSearchesFiltersAndRefreshes() {
        repeat(20) { server.data.createOrder(request("Bulk $it")) }
        var fail = true
        server.data.before = { r -> if (fail && r.path!!.startsWith("/api/mobile/orders?")) MockResponse().setResponseCode(500).also { fail = false } else null }
        openOrders()
        seen(GenericError)
        click("Retry")
        seen("Bulk 19")
        val oldest = server.data.orders.first { it.id == 106 }
        compose.onNodeWithTag("orders-list").performScrollToIndex(OrdersPageSize)
        compose.waitUntil(20_000) { runCatching { compose.onNodeWithTag("orders-list").performScrollToNode(hasText(oldest.customerName)) }.isSuccess }
        compose.onNodeWithText("Search orders").performTextInput("nobody")
        seen("No orders found")
        compose.onNodeWithText("Search orders").performTextReplacement("")
        compose.onNodeWithContentDescription("Filter orders").performClick()
        clickInDialog("Cancelled")
        click("Apply")
        seen("Omar Kaci")
        gone("Bulk 19")
        server.data.createOrder(request("Late")).also { server.data.setOrderStatus(it.id, "Cancelled") }
        compose.onNodeWithTag("orders-list").performTouchInput { swipeDown() }
        seen("Late")
    }

    @Test
    fun detailsShowItemsOptionsShipmentAndContactIntents() {
        openOrders()
        val order = openOrder(105)
        seen("Size: 40")
        seen(order.shipment!!.trackingNumber!!)
        click("Call")
        val dial = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:${order.phone}", dial.action to dial.dataString)
        click("WhatsApp")
        assertEquals("https://wa.me/213" + order.phone.drop(1), shadowOf(compose.activity).nextStartedActivity.dataString)
    }

    @Test
    fun statusChangeConfirmsAndShowsAnUncertainOutcome() {
        openOrders()
        openOrder(102)
        server.data.before = { r -> if (r.method == "PUT") MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else null }
        click("Confirmed")
        seen("Change the order status?")
        clickInDialog("Confirm")
        seen(UncertainText)
        assertEquals("New", server.data.order(102).status)
        server.data.before = null
        click("Confirmed")
        clickInDialog("Confirm")
        seen("Processing")
        assertEquals("Confirmed", server.data.order(102).status)
    }

    @Test
    fun adminNoteIsSaved() {
        openOrders()
        openOrder(103)
        click("Edit admin note")
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Call after 5pm")
        clickInDialog("Save")
        seen("Call after 5pm")
        assertEquals("Call after 5pm", server.data.order(103).adminNote)
    }

    @Test
    fun onlyACancelledOrderIsDeletedAfterTheWarning() {
        openOrders()
        openOrder(101)
        gone("Delete order")
        compose.onNodeWithContentDescription("Back").performClick()
        openOrder(107)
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
        click("Edit order")
        compose.onNodeWithText("Phone").performTextReplacement("0770000001")
        click("Wilaya: 16 - Alger")
        click("31 - Oran")
        click("Choose a commune")
        click("Bir El Djir")
        click("Save changes")
        seen("Bir El Djir")
        val saved = server.data.order(101)
        assertEquals(listOf("0770000001", 31, "Bir El Djir", "Home"), listOf(saved.phone, saved.wilayaCode, saved.commune, saved.deliveryType))
    }

    @Test
    fun manualOrderWizardSubmitsOnceUnderItsKeyAndAsksBeforeDiscarding() {
        openOrders()
        click("Add order")
        compose.onNodeWithText("Customer name").performTextInput("Walk-in Client")
        compose.onNodeWithContentDescription("Back").performClick()
        seen("Discard this order?")
        click("Keep editing")
        compose.onNodeWithText("Phone").performTextInput("0551112233")
        click("Continue")
        click("Add product")
        seen("Canvas Tote Bag")
        click("Canvas Tote Bag")
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("1")))[1].performClick()
        click("Continue")
        seen("Choose a wilaya")
        click("Choose a wilaya")
        click("16 - Alger")
        click("Choose a commune")
        click("Hydra")
        click("Desk · 400 DA")
        click("Continue")
        seen("3400 DA")
        val before = server.data.orders.size
        click("Create order")
        compose.waitUntil(20_000) { server.data.orders.size > before }
        val created = server.data.orders.single { it.customerName == "Walk-in Client" }
        seen(created.number)
        assertEquals(before + 1, server.data.orders.size)
        assertEquals(listOf(2, "Desk", "Hydra"), listOf(created.items.single().quantity, created.deliveryType, created.commune))
        assertTrue(ManualOrderIdempotency.isValid(server.data.orderKeys.entries.single { it.value == created.id }.key))
    }
}
