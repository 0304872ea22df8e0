/*
 * Saves a product draft from the wizard and reports the outcome through the passed Compose states
 * and callbacks. With no existing product it creates one, and otherwise it updates that product.
 * Errors are stored as short codes, and a concurrency conflict only raises the conflict flag. The
 * saving flag is set first and cleared in finally, so it drops on every outcome, cancellation
 * included.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun canonicalProductWizardSave(
    existing: MobileProductDetailsDto?,
    repository: ProductRepository,
    onSaved: (MobileProductDetailsDto) -> Unit,
    onUnauthorized: () -> Unit,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    idempotencyKey: MutableState<String?>,
    draft: MutableState<ProductDraft>,
    conflict: MutableState<Boolean>,
) {
    saving.value = true
    error.value = null
    try {
        val result = if (existing == null) {
            // The stored key is reused until a create succeeds, so retrying after an uncertain
            // failure sends the same key again.
            val key = idempotencyKey.value ?: ProductRepository.newIdempotencyKey().also {
                idempotencyKey.value = it
            }
            repository.create(draft.value.toRequest(), key)
        } else {
            repository.update(existing.id, draft.value.toRequest())
        }
        idempotencyKey.value = null
        onSaved(result)
    } catch (exception: ProductCreateUncertainException) {
        error.value = "product_result_uncertain"
    } catch (exception: ProductHttpException) {
        when {
            exception.statusCode == 401 -> onUnauthorized()
            exception.safeCode == "product_concurrency_conflict" -> conflict.value = true
            else -> error.value = exception.safeCode ?: "validation_error"
        }
    } catch (exception: CancellationException) {
        // Rethrown so that coroutine cancellation is not reported as a failed save.
        throw exception
    } catch (exception: Exception) {
        // A failed create may still have reached the server, so it is shown as uncertain, while a
        // failed update reports request_failed.
        error.value =
            if (existing == null) "product_result_uncertain"
            else "request_failed"
    } finally {
        saving.value = false
    }
}
