package com.brabevel.commerce.manager.orders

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
