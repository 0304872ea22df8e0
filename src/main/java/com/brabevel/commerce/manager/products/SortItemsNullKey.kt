/*
 * Returns null for every sort item, whatever is passed in.
 */
package com.brabevel.commerce.manager.products

object SortItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
