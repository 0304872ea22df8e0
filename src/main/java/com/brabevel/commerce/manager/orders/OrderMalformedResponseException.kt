/*
 * Exception with a fixed message and no cause or extra data attached.
 */
package com.brabevel.commerce.manager.orders

class OrderMalformedResponseException : Exception("Malformed response")
