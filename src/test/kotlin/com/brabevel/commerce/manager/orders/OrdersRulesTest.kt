/*
 * Tests the orders rules below the UI: OrderTransitionPolicy and OrderDeletionPolicy, the mutation
 * outcomes of OrdersRepository, and CreateOrderWizardState. Setup signs in through a real
 * AuthSessionCoordinator and builds the repository on MobileApiFactory for the server, so every
 * call carries a valid session. lose() drops a connection either before the store applies a
 * request or after it has applied it. The repository must then report Uncertain in the first case
 * and Reconciled in the second, judged against the store's state.
 */
package com.brabevel.commerce.manager.orders

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brabevel.commerce.manager.network.AuthSessionCoordinator
import com.brabevel.commerce.manager.network.MobileApiFactory
import com.brabevel.commerce.manager.network.SessionManager
import com.brabevel.commerce.manager.products.MobileProductListItemDto
import com.brabevel.commerce.manager.stubs.StandInKeyStore
import com.brabevel.commerce.manager.stubs.StandInStoreServer
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules beneath the orders jobs: the policies, the repository's reconcile branches, the wizard. */
@RunWith(RobolectricTestRunner::class)
class OrdersRulesTest {
    private lateinit var server: StandInStoreServer
    private lateinit var repository: OrdersRepository
    /**
     * One response, shared by the hooks, that closes the connection after reading the request, so
     * no reply arrives.
     */
    private val cut = MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)

    @Before
    fun start() {
        StandInKeyStore.install()
        server = StandInStoreServer.start()
        val coordinator = AuthSessionCoordinator(SessionManager(ApplicationProvider.getApplicationContext<Application>()))
        runBlocking { coordinator.login(server.domain, "owner@store.test", "Passw0rd!") }
        repository = OrdersRepository(MobileApiFactory.createForStore(server.domain, coordinator))
    }

    @After
    fun stop() = server.close()

    /** Drops the connection of every [method] request, before or after the store applied it. */
    private fun lose(method: String, applied: Boolean) {
        if (applied) server.data.after = { r, response -> if (r.method == method) cut else response }
        else server.data.before = { r -> if (r.method == method) cut else null }
    }

    @Test
    fun transitionAndDeletionPolicies() {
        val all = listOf(OrderStatus.New, OrderStatus.Confirmed, OrderStatus.Processing, OrderStatus.Shipped, OrderStatus.Delivered, OrderStatus.Cancelled, OrderStatus.Unknown("OnHold"))
        // Orders move forward New, Confirmed, Processing, Shipped, Delivered, and Cancelled is
        // reachable until Shipped. Delivered, Cancelled and an unrecognised status allow nothing.
        assertEquals(
            listOf("Confirmed,Cancelled", "Processing,Cancelled", "Shipped,Cancelled", "Delivered", "", "", ""),
            all.map { s -> OrderTransitionPolicy.allowed(s).joinToString(",") { it.wireValue } },
        )
        // Of the seven statuses, only Cancelled can be deleted.
        assertEquals(listOf(OrderStatus.Cancelled), all.filter(OrderDeletionPolicy::canDelete))
        // fromWire ignores case.
        assertEquals(OrderStatus.Cancelled, OrderStatus.fromWire("CANCELLED"))
    }

    @Test
    fun statusChangeIsRejectedAppliedReconciledOrUncertain() = runBlocking {
        // Order 101 can only move to Confirmed next, so Delivered is refused with 409, which the
        // repository reports as Rejected.
        assertEquals(409, (repository.updateStatus(101, OrderStatus.Delivered) as MutationOutcome.Rejected).httpCode)
        lose("PUT", applied = false)
        // The request was dropped unapplied, so the order is unchanged and the result is
        // Uncertain.
        assertTrue(repository.updateStatus(101, OrderStatus.Confirmed) is MutationOutcome.Uncertain)
        server.data.before = null
        lose("PUT", applied = true)
        // The store applied the change and only the reply was lost. The order is found at the
        // asked status, so the result is Reconciled.
        val reconciled = repository.updateStatus(101, OrderStatus.Confirmed) as MutationOutcome.Reconciled
        assertEquals("Confirmed", reconciled.value.status)
        server.data.after = null
        // With the hooks cleared, a normal reply yields Applied. Processing follows Confirmed.
        assertEquals("Processing", (repository.updateStatus(101, OrderStatus.Processing) as MutationOutcome.Applied).value.status)
    }

    @Test
    fun deleteIsReconciledOnlyByAMissingOrder() = runBlocking {
        // Order 101 is not cancelled, so its deletion is rejected with 409.
        assertEquals(MutationOutcome.Rejected(409), repository.delete(101))
        lose("DELETE", applied = false)
        assertTrue(repository.delete(107) is MutationOutcome.Uncertain)
        server.data.before = null
        lose("DELETE", applied = true)
        // The order is gone, so the lost delete counts as done.
        assertEquals(MutationOutcome.Reconciled(Unit), repository.delete(107))
        assertTrue(server.data.orders.none { it.id == 107 })
    }

    @Test
    fun noteAndEditAreReconciledAgainstWhatTheyAsked() = runBlocking {
        lose("PUT", applied = true)
        // The blank note "  " reconciles against a stored null note.
        assertEquals(null, (repository.updateAdminNote(103, "  ") as MutationOutcome.Reconciled).value.adminNote)
        val order = server.data.order(103)
        val edit = MobileEditOrderRequest(" New Name ", order.phone, 16, "hydra", null, "Home", null, null)
        // The request has a padded name and a lower-case commune. The store keeps "Hydra", and the
        // request still reconciles.
        assertEquals("Hydra", (repository.edit(103, edit) as MutationOutcome.Reconciled).value.commune)
        server.data.after = null
        lose("PUT", applied = false)
        // Dropped before it was applied, the stored name is not "Other", so the result is
        // Uncertain.
        assertTrue(repository.edit(103, edit.copy(customerName = "Other")) is MutationOutcome.Uncertain)
    }

    @Test
    fun createResendsALostRequestUnderTheSameKey() = runBlocking {
        val before = server.data.orders.size
        val request = MobileManualOrderRequest("Client", "0550000000", 16, "Hydra", null, "Home", "phone", null, null, listOf(MobileManualOrderItemRequest(3, 1)))
        var lost = true
        // The first POST is applied, but its reply is cut mid-body.
        server.data.after = { r, response -> if (lost && r.method == "POST") response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY).also { lost = false } else response }
        var verifying = false
        // The callback shows that the repository passed through its verifying step before
        // returning Reconciled.
        val created = repository.create(request, ManualOrderIdempotency.newKey()) { verifying = true } as MutationOutcome.Reconciled
        assertTrue(verifying)
        // Only one order was added, and it is the reconciled one, so the lost POST produced no
        // duplicate.
        assertEquals(listOf(before + 1, created.value.id), listOf(server.data.orders.size, server.data.orders.last().id))
        // A key that is not well formed makes create throw IllegalArgumentException.
        assertTrue(runCatching { repository.create(request, "not-a-key") }.exceptionOrNull() is IllegalArgumentException)
    }

    @Test
    fun wizardValidatesTotalsAndKeepsItsKeyAcrossAnUncertainOutcome() {
        val wizard = CreateOrderWizardState()
        val product = MobileProductListItemDto(3, "Tote", 1, price = BigDecimal(1500))
        val wilaya = ShippingCheckoutWilayaDto(16, "Alger", 16, BigDecimal(600), BigDecimal(400), "", "", listOf(ShippingCheckoutCommuneDto("Hydra", null, true)))
        // Step one needs a name and a phone. Until both are set, next() returns false.
        assertFalse(wizard.next())
        wizard.customerName = "A"; wizard.phone = "1"
        assertTrue(wizard.next())
        // Step two needs at least one line.
        assertFalse(wizard.next())
        // Adding the same product twice merges it into one line with quantity 3.
        wizard.addLine(ManualOrderLine(product, 1)); wizard.addLine(ManualOrderLine(product, 2))
        assertEquals(listOf(3), wizard.lines.map { it.quantity })
        assertTrue(wizard.next())
        wizard.selectWilaya(wilaya); wizard.selectCommune("Hydra"); wizard.deliveryType = "Desk"
        assertTrue(wizard.next())
        // Subtotal 1500 × 3 = 4500, plus the 400 desk price chosen from the wilaya, gives 4900.
        assertEquals(listOf(BigDecimal(4500), BigDecimal(400), BigDecimal(4900)), listOf(wizard.subtotal, wizard.deliveryPrice, wizard.estimatedTotal))
        val key = wizard.beginSubmission()
        // beginSubmission issues the key and blocks further steps.
        assertFalse(wizard.canContinue)
        wizard.finishUncertain()
        // After an uncertain outcome the same key is handed out again, so a resend goes under that
        // key.
        assertEquals(key, wizard.beginSubmission())
        wizard.finishDefinitive()
        // A definitive outcome discards the key, and the next submission gets a new one.
        assertNotEquals(key, wizard.beginSubmission())
        // isValid rejects the upper-cased form of a valid key.
        assertTrue(ManualOrderIdempotency.isValid(key) && !ManualOrderIdempotency.isValid(key.uppercase()))
    }
}
