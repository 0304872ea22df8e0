/*
 * An IOException that keeps the idempotency key when a product create's result is uncertain.
 */
package com.brabevel.commerce.manager.products

import java.io.IOException

class ProductCreateUncertainException(
    val idempotencyKey: String,
    cause: Throwable
) : IOException("Product create result uncertain", cause)
