/*
 * Draws one variant row of a lazy list as a rounded, bordered, lightly tinted surface that wraps
 * VariantContent.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class ProductOptionItemContent(private val items: List<MobileProductVariantDto>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lazy list supplies index, which must be below items.size or the lookup throws.
        val item = items[index]
        Surface(
            shape = RoundedCornerShape(14.dp),
            color = Color(0xFFF8F7FF),
            border = BorderStroke(1.dp, ProductBorder)
        ) {
            VariantContent(item)
        }
    }
}
