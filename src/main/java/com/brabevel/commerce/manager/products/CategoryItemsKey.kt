/*
 * Maps a list index to its item, then through the given key function.
 */
package com.brabevel.commerce.manager.products

class CategoryItemsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
