/*
 * Binds one option value to a select callback, so a later call with no arguments selects exactly
 * that value.
 */
package com.brabevel.commerce.manager.orders

internal class SelectionDialogSelectOption(
   private val select: (Any?) -> Unit,
   private val value: Any?
) : Function0<Unit> {
   public override operator fun invoke() {
      select(value)
   }
}
