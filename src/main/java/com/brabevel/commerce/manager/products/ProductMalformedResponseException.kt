/*
 * IOException whose message marks a product response as malformed.
 */
package com.brabevel.commerce.manager.products

import java.io.IOException

internal class ProductMalformedResponseException : IOException("Malformed product response")
