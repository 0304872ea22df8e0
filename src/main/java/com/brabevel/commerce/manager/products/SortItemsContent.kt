/*
 * Draws one row of a lazy list of sort options. It casts the entry to ProductSort and gets its
 * text from sortLabel, which runs within the same composer. It marks the row selected when
 * readSortFilter returns that option, and hands ProductRadioRow a cached SelectSortAction that
 * writes the option back.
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

// Renders one sort radio row of the filter sheet's lazy list.
class SortItemsContent(
    private val items: List<Any?>,
    private val selectedSort: MutableState<ProductSort>,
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
        // The row is skipped only when dirty masked by 147 equals 146. For example, 2|16|128
        // skips, while a changed index adds 32 instead of 16, giving 130, and the row runs.
        if (composer.shouldExecute(
                dirty and 147 != 146,
                dirty and 1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the entry is not a ProductSort or the index is out of range.
            val item: ProductSort = items[index] as ProductSort
            composer.startReplaceGroup(1069650649)
            sourceInformation(composer, "CN(item)*341@19590L15,341@19629L23,341@19574L78:ProductsWorkspace.kt#scnwuu")
            val label: String = sortLabel(item, composer, 0)
            val selected: Boolean = readSortFilter(selectedSort) == item
            sourceInformationMarkerStart(composer, -1628061421, "CC(remember):ProductsWorkspace.kt#9igjgp")
            // The option is compared by its ordinal, so the action is rebuilt only when the state
            // object or the chosen enum constant differs.
            val invalid = composer.changed(selectedSort) or composer.changed(item.ordinal)
            var rememberedValue = composer.rememberedValue()
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = SelectSortAction(item, selectedSort)
                composer.updateRememberedValue(rememberedValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = rememberedValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            ProductRadioRow(label, selected, onClick, composer, 0)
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
