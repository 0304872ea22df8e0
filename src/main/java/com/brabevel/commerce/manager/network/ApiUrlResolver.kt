package com.brabevel.commerce.manager.network

object ApiUrlResolver {
    /**
     * " HTTPS://Shop.Example.com:8443/admin/ " becomes "shop.example.com:8443": trimmed, lower-case,
     * without scheme, path, query or trailing slash; a port is kept.
     */
    fun normalizeStoreDomain(domain: String): String =
        domain.trim().lowercase().substringAfter("://").substringBefore('/').substringBefore('?')
            .substringBefore('#')

    /** "https://HOST[:PORT]/" with no path, so MobileApi's relative paths resolve from the root. */
    fun apiBaseUrl(domain: String): String = "https://${normalizeStoreDomain(domain)}/"

    /** The store's own root, against which relative media paths such as "/uploads/a.webp" resolve. */
    fun storeBaseUrl(domain: String): String = apiBaseUrl(domain)
}
