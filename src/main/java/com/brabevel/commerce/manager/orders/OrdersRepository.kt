package com.brabevel.commerce.manager.orders

import com.brabevel.commerce.manager.network.MobileApi
import java.io.IOException
import java.net.HttpURLConnection
import retrofit2.Response

private fun <T> Response<T>.requireBody(): T {
    // A non-2xx response throws with its HTTP status code.
    if (!isSuccessful) throw OrderHttpException(code())
    return body() ?: throw OrderMalformedResponseException()
}

/**
 * Mutations never throw: a 2xx response with an empty body is also Rejected, carrying its status
 * code.
 */
private fun Response<MobileOrderDetailsDto>.toMutation(): MutationOutcome<MobileOrderDetailsDto> =
    if (isSuccessful && body() != null) {
        MutationOutcome.Applied(body()!!)
    } else {
        MutationOutcome.Rejected(code())
    }

class OrdersRepository(internal val api: MobileApi) {

    suspend fun page(
        page: Int,
        pageSize: Int,
        search: String?,
        status: OrderStatus?,
        sort: String?,
    ): MobilePagedResponse<MobileOrderListItemDto> =
        api.ordersTyped(page, pageSize, search?.takeIf { it.isNotBlank() }, status?.wireValue, sort)
            .requireBody()

    suspend fun details(orderId: Int): MobileOrderDetailsDto =
        api.orderDetailsTyped(orderId).requireBody()

    /** Fetches the shipping wilayas available for orders. */
    suspend fun locations(): List<ShippingCheckoutWilayaDto> =
        api.orderLocations().requireBody()

    /**
     * An uncertain status change is not a silent success — the request may have
     * committed before the connection died. The current state is re-read to
     * learn whether the change was actually applied.
     */
    suspend fun updateStatus(orderId: Int, target: OrderStatus): MutationOutcome<MobileOrderDetailsDto> =
        try {
            api.updateOrderStatusTyped(orderId, MobileOrderStatusRequest(target.wireValue))
                .toMutation()
        } catch (exc: IOException) {
            // A transport failure is only Reconciled when the re-read status equals the target;
            // otherwise the caller gets Uncertain, never Applied.
            reconcile(orderId) { it.typedStatus == target }
                ?: MutationOutcome.Uncertain(exc)
        }

    /**
     * Only [MutationOutcome.Applied] may report success here. A non-success
     * HTTP response is [MutationOutcome.Rejected]; a transport failure is
     * reconciled against the order itself: a 404 on re-read yields
     * [MutationOutcome.Reconciled], anything else [MutationOutcome.Uncertain].
     */
    suspend fun delete(orderId: Int): MutationOutcome<Unit> = try {
        val response = api.deleteOrder(orderId)
        if (response.isSuccessful) {
            MutationOutcome.Applied(Unit)
        } else {
            MutationOutcome.Rejected(response.code())
        }
    } catch (exc: IOException) {
        val reconciled = try {
            details(orderId)
            // An existing order proves absence was never established.
            false
        } catch (cause: OrderHttpException) {
            // Only a 404 proves the order is gone; any other HTTP error leaves the delete's effect
            // unknown.
            cause.statusCode == HttpURLConnection.HTTP_NOT_FOUND
        } catch (cause: Exception) {
            false
        }
        if (reconciled) MutationOutcome.Reconciled(Unit)
        else MutationOutcome.Uncertain(exc)
    }

    /** A blank or missing note is sent as `null`, clearing it. */
    suspend fun updateAdminNote(orderId: Int, note: String?): MutationOutcome<MobileOrderDetailsDto> {
        val normalized = note?.trim()?.ifEmpty { null }
        return try {
            api.updateAdminNoteTyped(orderId, MobileAdminNoteRequest(normalized)).toMutation()
        } catch (exc: IOException) {
            // Compares against the normalized note, so a blank input that was applied shows up as
            // a null adminNote on re-read.
            reconcile(orderId) { it.adminNote == normalized }
                ?: MutationOutcome.Uncertain(exc)
        }
    }

    suspend fun edit(
        orderId: Int,
        request: MobileEditOrderRequest,
    ): MutationOutcome<MobileOrderDetailsDto> = try {
        api.editOrder(orderId, request).toMutation()
    } catch (exc: IOException) {
        // Text fields are trimmed before comparing, and commune ignores case, so a value the
        // server normalized still counts as matching.
        reconcile(orderId) {
            it.customerName == request.customerName.trim() &&
                it.phone == request.phone.trim() &&
                it.wilayaCode == request.wilayaCode &&
                it.commune.equals(request.commune.trim(), ignoreCase = true)
        } ?: MutationOutcome.Uncertain(exc)
    }

    /** Creates a manual order under [idempotencyKey]; a lost response is verified by resending with the same key. */
    suspend fun create(
        request: MobileManualOrderRequest,
        idempotencyKey: String,
        onVerifying: () -> Unit = {},
    ): MutationOutcome<MobileOrderDetailsDto> {
        // The key is checked before any request, so an invalid key throws instead of reaching the
        // server.
        require(ManualOrderIdempotency.isValid(idempotencyKey))
        return try {
            api.createManualOrder(idempotencyKey, request).toMutation()
        } catch (exc: IOException) {
            // Resending with the same key to learn the outcome of the lost request.
            onVerifying()
            // The same idempotency key makes the resend return the order the lost request created
            // instead of a second order; a new key here could duplicate it.
            try {
                val response = api.createManualOrder(idempotencyKey, request)
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    MutationOutcome.Reconciled(body)
                } else {
                    MutationOutcome.Rejected(response.code())
                }
            } catch (retry: IOException) {
                MutationOutcome.Uncertain(retry)
            }
        }
    }

    /** Re-reads an order we already attempted to mutate, and reports [MutationOutcome.Reconciled] only when the observed state matches what the in-flight request set. Returns `null` when the state can't be read or doesn't match, leaving success off the table. */
    private suspend fun reconcile(
        orderId: Int,
        applied: (MobileOrderDetailsDto) -> Boolean,
    ): MutationOutcome.Reconciled<MobileOrderDetailsDto>? {
        // Any failure while re-reading, not just IOException, is swallowed and yields null, so the
        // caller falls back to Uncertain.
        return try {
            val current = details(orderId)
            current.takeIf(applied)?.let { MutationOutcome.Reconciled(it) }
        } catch (exc: Exception) {
            null
        }
    }
}
