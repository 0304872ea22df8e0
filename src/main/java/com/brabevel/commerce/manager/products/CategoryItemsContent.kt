/*
 * Draws one row of a lazy category list. It looks up the item at the given index and marks the row
 * selected when readCategoryFilter of the shared state equals the item's id. It hands
 * ProductRadioRow a cached SelectCategoryAction, so a tap writes that id back into the same state.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Renders one category radio row of the filter sheet's lazy list.
class CategoryItemsContent(
    private val items: List<Any?>,
    private val category: MutableState<Int?>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Fold the change state of scope and index into the dirty flags.
        var dirty = changed
        // When the bits under mask 6 are zero the caller left scope's state unknown, so the
        // composer is asked: 4 means changed, 2 unchanged.
        if (changed and 6 == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        if (changed and 48 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body runs unless dirty masked by 147 equals 146, meaning scope and index are
        // unchanged (2 and 16), bit 128 is set and the lowest bit is clear. For example, 2|32|128
        // masks to 130, so the row is drawn.
        if (composer.shouldExecute(
                dirty and 147 != 146,
                dirty and 1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the entry is not a MobileCategoryDto or the index is out of range.
            val item: MobileCategoryDto = items[index] as MobileCategoryDto
            composer.startReplaceGroup(236777287)
            sourceInformation(composer, "CN(item)*336@18977L22,336@18929L70:ProductsWorkspace.kt#scnwuu")
            val text: String = item.name
            val selected: Boolean = readCategoryFilter(category) == item.id
            sourceInformationMarkerStart(composer, -962191860, "CC(remember):ProductsWorkspace.kt#9igjgp")
            // The click action is rebuilt only when the state object or the item changes;
            // otherwise ProductRadioRow gets the same instance on every recomposition.
            val invalid = composer.changed(category) or composer.changed(item)
            var rememberedValue = composer.rememberedValue()
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = SelectCategoryAction(item, category)
                composer.updateRememberedValue(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            ProductRadioRow(text, selected, onClick, composer, 0)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the previously emitted row when nothing it reads has changed.
            composer.skipToGroupEnd()
        }
    }
}
