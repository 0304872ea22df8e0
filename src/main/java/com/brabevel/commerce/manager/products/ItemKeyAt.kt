package com.brabevel.commerce.manager.products

// Maps an item index to the key of the item at that position.
class ItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws from the list lookup.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
