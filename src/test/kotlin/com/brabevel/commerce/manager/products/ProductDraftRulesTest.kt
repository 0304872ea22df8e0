/*
 * Checks ProductDraft's rules with no UI or network: which wizard step validStep accepts, what
 * toRequest builds, and how combinationCount and generateVariants turn options into variant rows.
 * The fixtures grow from one simple draft. The variants draft adds Size (S, M and an inactive L)
 * and Color (Red, Blue), then generates its rows: 2 × 2 = 4 active combinations, which the later
 * cases reuse and alter.
 */
package com.brabevel.commerce.manager.products

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The draft rules the product wizard rests on: step gates, the request, variant combinations. */
class ProductDraftRulesTest {
    /**
     * Option values are active unless a case says otherwise, so only L and the one-off inactive
     * Red test the inactive path.
     */
    private fun v(value: String, active: Boolean = true) = MobileProductOptionValueDto(value = value, isActive = active)
    private val size = MobileProductOptionDto(name = "Size", values = listOf(v("S"), v("M"), v("L", active = false)))
    private val color = MobileProductOptionDto(name = "Color", values = listOf(v("Red"), v("Blue")))
    /**
     * The spaces around the name let toRequest show that it trims them, giving "Mug".
     */
    private val simple = ProductDraft(name = " Mug ", shippingName = "Mug", priceText = "1200", stockText = "4", categoryId = 3)
    private val variants = simple.copy(type = ProductDraftType.Variants, options = listOf(size, color)).withGeneratedVariants()

    @Test
    fun validStepGatesEachStep() {
        // Each entry is (step to draft) to expected. Step 1 accepts a stock of "x" on the variants
        // draft, so that step does not gate stockText for variant products. Step 3 fails when the
        // options no longer match the generated rows, or when no row is the default. Step 4 allows
        // up to 10 media, even failed ones, but rejects 11 or any that is still uploading. Step 9
        // is outside the wizard and passes.
        val cases = listOf(
            0 to simple to true, 0 to simple.copy(name = " ") to false, 0 to simple.copy(shippingName = "M ") to false,
            1 to simple to true, 1 to simple.copy(priceText = "x") to false, 1 to simple.copy(weightText = "100.5") to false,
            1 to simple.copy(stockText = "-1") to false, 1 to variants.copy(stockText = "x") to true,
            2 to simple.copy(categoryId = null) to false, 3 to simple.copy(options = listOf(size)) to true, 3 to variants to true,
            3 to variants.copy(options = listOf(size)) to false,
            3 to variants.copy(variants = variants.variants.map { it.copy(isDefault = false) }) to false,
            4 to simple.copy(media = List(10) { ProductMediaDraft(state = DraftMediaState.Failed) }) to true,
            4 to simple.copy(media = List(11) { ProductMediaDraft() }) to false,
            4 to simple.copy(media = listOf(ProductMediaDraft(state = DraftMediaState.Uploading))) to false, 9 to ProductDraft() to true,
        )
        // input is the (step, draft) pair, and the "case i" message names the failing entry.
        cases.forEachIndexed { i, (input, expected) -> assertEquals("case $i", expected, input.second.validStep(input.first)) }
    }

    @Test
    fun toRequestBuildsTheUpsert() {
        // Blank optional texts are sent as null, not as empty strings.
        val request = simple.copy(oldPriceText = " ", seoTitle = "  ").toRequest()
        assertEquals(listOf("Mug", "Simple", 4, 3), listOf(request.name, request.productType, request.stockQuantity, request.categoryId))
        // weightText is never set here, so 0.5 kg is what the default draft yields.
        assertEquals(listOf(BigDecimal("1200"), BigDecimal("0.5")), listOf(request.price, request.weightKg))
        assertNull(request.oldPrice); assertNull(request.seoTitle)
        assertEquals(listOf(emptyList<Any>(), emptyList()), listOf(request.options, request.media))
        // Stock that is not a number is sent as -1, not rejected.
        assertEquals(-1, simple.copy(stockText = "many").toRequest().stockQuantity)

        // All four rows get stock 5 and row 3 is made inactive, so the product stock is 3 × 5 =
        // 15: only active variants are counted.
        val stocked = variants.copy(variants = variants.variants.mapIndexed { i, it -> it.copy(stockQuantity = 5, isActive = i != 3) }).toRequest()
        assertEquals(listOf(15, listOf(size, color)), listOf(stocked.stockQuantity, stocked.options))

        // Setting expectedRevision makes this an edit. With no media, the edit sends null where a
        // new product sends an empty list.
        val edit = simple.copy(expectedRevision = 4)
        assertNull(edit.toRequest().media)
        // The failed item is dropped. The remaining two are numbered 0 and 1 in list order, and
        // only the first gets true.
        val media = listOf(ProductMediaDraft(state = DraftMediaState.Failed), ProductMediaDraft(mediaId = 8, state = DraftMediaState.Existing), ProductMediaDraft(stagedToken = "s"))
        assertEquals(listOf(MobileProductMediaReferenceDto(8, null, 0, true), MobileProductMediaReferenceDto(null, "s", 1, false)), edit.copy(media = media).toRequest().media)
    }

    @Test
    fun combinationCountMultipliesActiveValues() {
        // No options yield 0, and one option whose only value is inactive also yields 0, because
        // the counts multiply.
        assertEquals(0L, ProductDraft().combinationCount)
        assertEquals(4L, variants.combinationCount)
        assertEquals(0L, ProductDraft(options = listOf(size, color.copy(values = listOf(v("Red", false))))).combinationCount)
    }

    @Test
    fun generateVariantsCombinesKeepsAndBounds() {
        val first = generateVariants(listOf(size, color))
        // The first option varies slowest: S with Red, then S with Blue, then M with each.
        assertEquals(listOf("Size: S / Color: Red", "Size: S / Color: Blue", "Size: M / Color: Red", "Size: M / Color: Blue"), first.map { it.displayName })
        assertEquals(listOf(true, false, false, false), first.map { it.isDefault })

        // Rows are matched by valueIndexes, not by name. The kept row [0, 1] keeps its id, sku and
        // stock after Color is renamed Colour, and only displayName is rebuilt.
        val previous = listOf(first[1].copy(id = 7, sku = "X", stockQuantity = 5), first[2])
        val again = generateVariants(listOf(size, color.copy(name = "Colour")), previous)
        assertEquals(MobileProductVariantDto(id = 7, sku = "X", stockQuantity = 5, displayName = "Size: S / Colour: Blue", valueIndexes = listOf(0, 1)), again[1])
        // When no previous row is a default, the first row becomes the default.
        assertEquals(listOf(true, false, false, false), generateVariants(listOf(size, color), first.map { it.copy(isDefault = false) }).map { it.isDefault })
        // A kept default on a later row stays the only default; the new first row is not made one too.
        assertEquals(listOf(false, false, true, false), generateVariants(listOf(size, color), listOf(first[2].copy(isDefault = true))).map { it.isDefault })

        // No options, or an option with no active value, give no rows.
        assertEquals(emptyList<Any>(), generateVariants(emptyList()))
        assertEquals(emptyList<Any>(), generateVariants(listOf(size, color.copy(values = listOf(v("Red", false))))))
        val many = { n: Int -> MobileProductOptionDto(name = "N", values = List(n) { v("$it") }) }
        // 14 × 14 = 196 rows are generated, but 15 × 14 = 210 give an empty list, so the cap lies
        // between 196 and 209.
        assertEquals(196, generateVariants(listOf(many(14), many(14))).size)
        assertEquals(emptyList<Any>(), generateVariants(listOf(many(15), many(14))))
    }
}
