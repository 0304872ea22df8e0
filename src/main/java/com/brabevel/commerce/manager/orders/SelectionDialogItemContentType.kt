/*
 * Adapts an item-level contentType function to the index-based form lazy lists take.
 */
package com.brabevel.commerce.manager.orders

class SelectionDialogItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
