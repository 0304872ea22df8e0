/*
 * Maps a status-list index to its item, then through the given key function.
 */
package com.brabevel.commerce.manager.products

class StatusItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
