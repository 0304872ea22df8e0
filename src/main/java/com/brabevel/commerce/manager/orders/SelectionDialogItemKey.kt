/*
 * Maps a list index to its item's key through the given key function.
 */
package com.brabevel.commerce.manager.orders

class SelectionDialogItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
