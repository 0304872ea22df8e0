/*
 * Builds variant rows from product options and checks image URLs before they are shown.
 * generateVariants multiplies the active values of every option into index lists and rejects more
 * than 200. It reuses previous rows that have equal index lists and leaves exactly one default.
 * resolveProductImageUrl trims the input and resolves relative paths against the store base URL.
 * It then accepts only https URLs that have a host and no user info.
 */
package com.brabevel.commerce.manager.products

import com.brabevel.commerce.manager.network.ApiUrlResolver
import java.net.URI

/** Generates bounded variant combinations, reusing matching previous variants. */
internal fun generateVariants(
    options: List<MobileProductOptionDto>,
    previous: List<MobileProductVariantDto> = emptyList(),
): List<MobileProductVariantDto> {
    if (options.isEmpty()) return emptyList()
    val activeLists = options.map { option -> option.values.filter { it.isActive } }
    if (activeLists.any { it.isEmpty() }) return emptyList()
    // Starts from one empty combo, and each option multiplies it: 2 sizes and 3 colours give 6
    // index lists such as [1, 2].
    var combinations = listOf(emptyList<Int>())
    activeLists.forEach { values ->
        combinations = combinations.flatMap { combo ->
            values.indices.map { index -> combo + index }
        }
    }
    // The limit applies after full expansion, so 5 options of 3 values (243 combinations) give no
    // variants at all.
    if (combinations.size > 200) return emptyList()
    val generated = combinations.map { indexes ->
        val name = indexes.mapIndexed { optionIndex, valueIndex ->
            "${options[optionIndex].name}: ${activeLists[optionIndex][valueIndex].value}"
        }.joinToString(" / ")
        // Matches on indexes into the active value lists, so a kept row only gets its display name
        // refreshed.
        val old = previous.firstOrNull { it.valueIndexes == indexes }
        old?.copy(displayName = name) ?: MobileProductVariantDto(
            displayName = name, valueIndexes = indexes, isActive = true, isDefault = false,
        )
    }
    // New rows are not default, so a kept default stays the only one; when no active variant is
    // default, the first row becomes the only default.
    if (generated.any { it.isActive && it.isDefault }) return generated
    return generated.mapIndexed { index, variant -> variant.copy(isDefault = index == 0) }
}

/** Resolves and validates a product image URL. */
internal fun resolveProductImageUrl(
    storeDomain: String, value: String?,
): ProductImageUrlResolution {
    val trimmed = value?.trim().orEmpty()
    if (trimmed.isEmpty()) return ProductImageUrlResolution(null, ProductImageUrlStatus.Missing)
    if (trimmed.any { it.isISOControl() } || trimmed.contains('\\')) {
        return ProductImageUrlResolution(null, ProductImageUrlStatus.Invalid)
    }
    val resolved = runCatching {
        // A protocol-relative value such as //cdn.example/a.png gets https prepended, and a
        // relative path resolves against the store base URL.
        if (trimmed.startsWith("//")) URI("https:$trimmed")
        else URI(trimmed).let { if (it.isAbsolute) it else URI(ApiUrlResolver.storeBaseUrl(storeDomain)).resolve(trimmed) }
    }.getOrNull() ?: return ProductImageUrlResolution(null, ProductImageUrlStatus.Invalid)
    if (!resolved.scheme.equals("https", ignoreCase = true)) {
        return ProductImageUrlResolution(null, ProductImageUrlStatus.UnsupportedScheme)
    }
    if (resolved.host.isNullOrBlank() || resolved.userInfo != null) {
        return ProductImageUrlResolution(null, ProductImageUrlStatus.UnsafeAuthority)
    }
    return ProductImageUrlResolution(
        resolved.normalize().toASCIIString(), ProductImageUrlStatus.Resolved,
    )
}

/**
 * Resolves against the domain store.invalid and returns only the URL, dropping the status.
 */
internal fun safePublicImageUrl(value: String?): String? =
    resolveProductImageUrl("store.invalid", value).url
