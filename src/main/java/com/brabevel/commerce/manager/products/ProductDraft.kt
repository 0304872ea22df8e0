/*
 * Holds the product editor's form state, largely as raw text, and turns it into a server upsert
 * request. The companion's from() fills it from loaded product details and sets expectedRevision,
 * which toRequest() passes back and which decides whether empty media is sent. validStep() gates
 * each editor step by parsing the same text fields that toRequest() later converts. The draft type
 * decides whether simple stock or the options and variants reach the request.
 */
package com.brabevel.commerce.manager.products

import java.math.BigDecimal

/**
 * Numeric fields stay as strings so incomplete input survives between edits; parsing happens only
 * in validStep and toRequest.
 */
data class ProductDraft(
    val type: ProductDraftType = ProductDraftType.Simple,
    val name: String = "",
    val shippingName: String = "",
    val shortDescription: String = "",
    val description: String = "",
    val priceText: String = "",
    val oldPriceText: String = "",
    val stockText: String = "0",
    val categoryId: Int? = null,
    val weightText: String = "0.5",
    val isActive: Boolean = true,
    val isFeatured: Boolean = false,
    val seoTitle: String = "",
    val seoDescription: String = "",
    val options: List<MobileProductOptionDto> = emptyList(),
    val variants: List<MobileProductVariantDto> = emptyList(),
    val media: List<ProductMediaDraft> = emptyList(),
    val expectedRevision: Long? = null,
) {
    /**
     * Multiplies the active value counts of each option, so options with 3 and 2 active values
     * give 6. With no options the fold's starting 1 is discarded and 0 is returned, and any option
     * with no active values also makes the product 0.
     */
    val combinationCount: Long get() = options.fold(1L) { total, option -> total * option.values.count { it.isActive }.toLong() }.takeIf { options.isNotEmpty() } ?: 0L
    /**
     * Inactive variants are excluded; toRequest sends this sum as the stock of a variant product.
     */
    val totalVariantStock: Int get() = variants.filter { it.isActive }.sumOf { it.stockQuantity }

    // Keeps at most 10 usable items; if none of them is marked primary, the first one becomes primary.
    fun normalizedMedia(): List<ProductMediaDraft> = media.filter { it.state == DraftMediaState.Ready || it.state == DraftMediaState.Existing }.take(10).let { kept -> kept.mapIndexed { index, item -> item.copy(isPrimary = if (kept.any { it.isPrimary }) item.isPrimary else index == 0) } }
    /**
     * Replaces the variants with the output of generateVariants, which receives the current
     * options and the existing variants.
     */
    fun withGeneratedVariants(): ProductDraft = copy(variants = generateVariants(options, variants))
    /**
     * Arguments are positional, so their order must match the request constructor. Unparseable
     * price or weight becomes zero, unparseable simple stock becomes -1, and a blank old price or
     * SEO text becomes null.
     */
    fun toRequest(): MobileProductUpsertRequest = MobileProductUpsertRequest(
        name.trim(),
        shippingName.trim(),
        weightText.toBigDecimalOrNull() ?: BigDecimal.ZERO,
        categoryId ?: 0,
        priceText.toBigDecimalOrNull() ?: BigDecimal.ZERO,
        oldPriceText.trim().takeIf(String::isNotEmpty)?.toBigDecimalOrNull(),
        if (type == ProductDraftType.Simple) stockText.toIntOrNull() ?: -1 else totalVariantStock,
        shortDescription.trim(),
        description.trim(),
        null,
        null,
        seoTitle.trim().takeIf(String::isNotEmpty),
        seoDescription.trim().takeIf(String::isNotEmpty),
        isActive,
        isFeatured,
        null,
        null,
        null,
        if (type == ProductDraftType.Variants) options else emptyList(),
        if (type == ProductDraftType.Variants) variants else emptyList(),
        expectedRevision,
        type.wire,
        // An existing product with no media in the draft leaves its media untouched.
        if (expectedRevision != null && media.isEmpty()) null else normalizedMedia().mapIndexed { index, item -> MobileProductMediaReferenceDto(item.mediaId, item.stagedToken, index, item.isPrimary) },
    )

    /**
     * Steps outside 0 to 4 always pass. In step 3, two options with 4 and 5 values give 20
     * combinations, so exactly 20 variants are needed, with exactly one that is both active and
     * default. Step 4 counts every media item, including those normalizedMedia later drops.
     */
    fun validStep(step: Int): Boolean = when (step) {
        0 -> name.isNotBlank() && shippingName.trim().length in 2..100
        1 -> (priceText.toBigDecimalOrNull()?.let { it >= BigDecimal.ZERO } == true && weightText.toBigDecimalOrNull()?.let { it > BigDecimal.ZERO && it <= BigDecimal("100") } == true) && (type == ProductDraftType.Variants || stockText.toIntOrNull()?.let { it >= 0 } == true)
        2 -> categoryId != null
        3 -> type == ProductDraftType.Simple || (options.size in 1..5 && options.all { it.name.isNotBlank() && it.values.size in 1..25 } && combinationCount in 1L..200L && variants.size == combinationCount.toInt() && variants.count { it.isActive && it.isDefault } == 1)
        4 -> media.size <= 10 && media.none { it.state == DraftMediaState.Uploading }
        else -> true
    }

    companion object {
        /**
         * Any productType other than "Variants", in any letter case, becomes Simple. Media is
         * sorted by sortOrder, so the indexes toRequest assigns keep the stored order. Existing
         * items are marked Existing, so normalizedMedia keeps them.
         */
        fun from(value: MobileProductDetailsDto): ProductDraft = ProductDraft(
            type = if (value.productType.equals("Variants", true)) ProductDraftType.Variants else ProductDraftType.Simple,
            name = value.name,
            shippingName = value.shippingName,
            shortDescription = value.shortDescription,
            description = value.description,
            priceText = value.price.toPlainString(),
            oldPriceText = value.oldPrice?.toPlainString().orEmpty(),
            stockText = value.stockQuantity.toString(),
            categoryId = value.categoryId,
            weightText = value.weightKg.toPlainString(),
            isActive = value.isActive,
            isFeatured = value.isFeatured,
            seoTitle = value.seoTitle.orEmpty(),
            seoDescription = value.seoDescription.orEmpty(),
            options = value.options,
            variants = value.variants,
            media = value.media.sortedBy { it.sortOrder }.map { ProductMediaDraft(mediaId = it.id, previewUrl = it.url, isPrimary = it.isPrimary, state = DraftMediaState.Existing) },
            expectedRevision = value.revision,
        )
    }
}
