/*
 * Returns null for every status item, whatever is passed in.
 */
package com.brabevel.commerce.manager.products

object StatusItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
