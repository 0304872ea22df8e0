/*
 * SecureSessionStorage expects decrypt to return exactly the text that encrypt received.
 */
package com.brabevel.commerce.manager.network

interface SessionCipher {
    fun encrypt(value: String): String

    fun decrypt(value: String): String
}
