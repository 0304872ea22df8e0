/*
 * The exception message is only "HTTP" plus the status; safeCode defaults to null.
 */
package com.brabevel.commerce.manager.products

class ProductHttpException(
    val statusCode: Int,
    val safeCode: String? = null
) : Exception("HTTP $statusCode")
