package com.brabevel.commerce.manager.products

// Default content type for list items: every item gets none.
object NullContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item puts all items in one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
