/*
 * Draws one row of a lazy list of status filters. It casts the entry to ProductStatusFilter and
 * gets its label from statusLabel within the same composer. It marks the row selected when
 * readStatusFilter returns that value, and gives ProductRadioRow a cached SelectStatusAction so a
 * tap stores the value in the shared state.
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

// Renders one status radio row of the filter sheet's lazy list.
class StatusItemsContent(
    private val items: List<Any?>,
    private val status: MutableState<ProductStatusFilter>,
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
        // The row is skipped only when dirty masked by 147 equals 146, meaning scope and index are
        // unchanged, bit 128 is set and the lowest bit is clear. For example, 4|16|128 masks to
        // 144, so the row is drawn.
        if (composer.shouldExecute(
                dirty and 147 != 146,
                dirty and 1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if the entry is not a ProductStatusFilter or the index is out of range.
            val item: ProductStatusFilter = items[index] as ProductStatusFilter
            composer.startReplaceGroup(-570460648)
            sourceInformation(composer, "CN(item)*338@19156L17,338@19191L17,338@19140L68:ProductsWorkspace.kt#scnwuu")
            val label: String = statusLabel(item, composer, 0)
            val selected: Boolean = readStatusFilter(status) == item
            sourceInformationMarkerStart(composer, -572589704, "CC(remember):ProductsWorkspace.kt#9igjgp")
            // The value is compared by ordinal, so the cached action is replaced only when the
            // state object or the enum constant changes.
            val invalid = composer.changed(status) or composer.changed(item.ordinal)
            var rememberedValue = composer.rememberedValue()
            if (invalid || rememberedValue === Composer.Empty) {
                rememberedValue = SelectStatusAction(item, status)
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
