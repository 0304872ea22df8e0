/*
 * Exception that keeps the numeric HTTP status code and also puts it in the message.
 */
package com.brabevel.commerce.manager.orders

class OrderHttpException(val statusCode: Int) : Exception("HTTP $statusCode")
