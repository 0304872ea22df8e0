/*
 * Gives every selection dialog item a null content type, ignoring its argument.
 */
package com.brabevel.commerce.manager.orders

internal object SelectionDialogItemsDefaultContentType : Function1<Any?, Any?> {
    public override operator fun invoke(it: Any?): Any? = null
}
