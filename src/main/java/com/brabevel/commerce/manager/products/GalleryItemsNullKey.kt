/*
 * Returns null for every gallery item, whatever is passed in.
 */
package com.brabevel.commerce.manager.products

object GalleryItemsNullKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
