/*
 * Returns null for every item, whatever is passed in.
 */
package com.brabevel.commerce.manager.products

object CategoryItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
