/*
 * Holds the Compose-observable draft of a manual order as the wizard moves through the customer,
 * products, delivery and review steps. Each step's validity check gates next(), and the review
 * step also blocks while a submission is in flight. Edits replace the lines list rather than
 * mutating it, so observers see a new value. A submission is bracketed by beginSubmission and then
 * finishDefinitive or finishUncertain. After an uncertain finish the idempotency key is kept for
 * the retry, and clear resets everything.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brabevel.commerce.manager.products.MobileProductVariantDto
import java.math.BigDecimal

internal class CreateOrderWizardState {
    /**
     * Changed only through next, back, edit or clear.
     */
    var step by mutableStateOf(CreateOrderStep.Customer)
        private set
    var customerName by mutableStateOf("")
    var phone by mutableStateOf("")
    var customerNote by mutableStateOf("")
    var adminNote by mutableStateOf("")
    /**
     * These defaults must match clear(), which restores source to "phone" and deliveryType to
     * "Home".
     */
    var source by mutableStateOf("phone")
    var address by mutableStateOf("")
    var deliveryType by mutableStateOf("Home")
    var selectedWilaya by mutableStateOf<ShippingCheckoutWilayaDto?>(null)
        private set
    var selectedCommune by mutableStateOf<String?>(null)
        private set
    /**
     * At most one entry per product and variant pair while lines are added through addLine.
     */
    var lines by mutableStateOf(emptyList<ManualOrderLine>())
        private set
    var submitting by mutableStateOf(false)
    /**
     * Survives finishUncertain so that a retry sends the same key; finishDefinitive and clear drop
     * it.
     */
    var pendingIdempotencyKey by mutableStateOf<String?>(null)
        private set

    val customerValid get() = customerName.isNotBlank() && phone.isNotBlank()
    val productsValid get() = lines.isNotEmpty()
    val deliveryValid get() = selectedWilaya != null && !selectedCommune.isNullOrBlank()
    val canContinue get() = when (step) {
        CreateOrderStep.Customer -> customerValid
        CreateOrderStep.Products -> productsValid
        CreateOrderStep.Delivery -> deliveryValid
        CreateOrderStep.Review -> customerValid && productsValid && deliveryValid && !submitting
    }
    /**
     * Only user-entered fields count; source, deliveryType and step are ignored.
     */
    val hasMeaningfulDraft get() = customerName.isNotBlank() || phone.isNotBlank() || customerNote.isNotBlank() ||
        adminNote.isNotBlank() || address.isNotBlank() || lines.isNotEmpty() || selectedWilaya != null || selectedCommune != null
    /**
     * Example: one line priced 250 with quantity 2 and another priced 100 with quantity 1 give a
     * subtotal of 600.
     */
    val subtotal get() = lines.fold(BigDecimal.ZERO) { total, line ->
        total + line.product.price.multiply(BigDecimal(line.quantity))
    }
    /**
     * "Desk" is matched case-insensitively and any other value uses homePrice. With deskPrice 400
     * and deliveryType "desk" the result is 400; a missing price or no wilaya gives zero.
     */
    val deliveryPrice
        get() = selectedWilaya?.run {
            if (deliveryType.equals("Desk", ignoreCase = true)) deskPrice ?: BigDecimal.ZERO else homePrice ?: BigDecimal.ZERO
        } ?: BigDecimal.ZERO
    val estimatedTotal get() = subtotal + deliveryPrice

    // Moves one step forward/backward; returns whether the step changed.
    fun next() = canContinue && step != CreateOrderStep.Review && CreateOrderStep.entries[step.ordinal + 1].also { step = it } != null
    fun back() = step != CreateOrderStep.Customer && CreateOrderStep.entries[step.ordinal - 1].also { step = it } != null
    /**
     * Jumps straight to any step without checking validity, for example from Review back to
     * Products.
     */
    fun edit(target: CreateOrderStep) { step = target }
    // Choosing a different wilaya invalidates the previously chosen commune.
    fun selectWilaya(value: ShippingCheckoutWilayaDto) { if (selectedWilaya?.wilayaCode != value.wilayaCode) selectedCommune = null; selectedWilaya = value }
    fun selectCommune(value: String) { selectedCommune = value }
    fun addLine(line: ManualOrderLine) {
        // Lines match on product id plus variant id, and two null variants count as equal. Adding
        // 2 and then 3 of the same item yields one line of 5.
        val index = lines.indexOfFirst { it.product.id == line.product.id && it.variant?.id == line.variant?.id }
        lines = if (index < 0) lines + line else lines.toMutableList().also { it[index] = it[index].copy(quantity = it[index].quantity + line.quantity) }
    }
    fun changeQuantity(line: ManualOrderLine, delta: Int) {
        // A result of zero or less removes the line using data-class equality with the passed
        // line. Other updates match by product and variant id.
        val quantity = line.quantity + delta
        lines = if (quantity <= 0) lines - line else lines.map { if (it.product.id == line.product.id && it.variant?.id == line.variant?.id) it.copy(quantity = quantity) else it }
    }
    /**
     * Setting submitting disables canContinue on Review. A key left pending by an uncertain
     * attempt is reused; otherwise a new one is generated and stored.
     */
    fun beginSubmission(): String { submitting = true; return pendingIdempotencyKey ?: ManualOrderIdempotency.newKey().also { pendingIdempotencyKey = it } }
    fun finishDefinitive() { submitting = false; pendingIdempotencyKey = null }
    fun finishUncertain() { submitting = false }
    fun request(): MobileManualOrderRequest {
        // Throws IllegalStateException if any step is invalid, which guarantees the non-null
        // assertions below.
        check(customerValid && productsValid && deliveryValid)
        return MobileManualOrderRequest(
            customerName = customerName.trim(),
            phone = phone.trim(),
            wilayaCode = selectedWilaya!!.wilayaCode,
            commune = selectedCommune!!,
            address = address.trim().takeIf { it.isNotBlank() },
            deliveryType = deliveryType,
            source = source,
            customerNote = customerNote.trim().takeIf { it.isNotBlank() },
            adminNote = adminNote.trim().takeIf { it.isNotBlank() },
            items = lines.map { MobileManualOrderItemRequest(it.product.id, it.quantity, it.variant?.id) },
        )
    }
    fun clear() {
        step = CreateOrderStep.Customer; customerName = ""; phone = ""; customerNote = ""; adminNote = ""
        source = "phone"; address = ""; deliveryType = "Home"; selectedWilaya = null; selectedCommune = null
        lines = emptyList(); submitting = false; pendingIdempotencyKey = null
    }
}
