/*
 * Turns a per-item content type function into an index-based one by fetching the item at that
 * index from the held list.
 */
package com.brabevel.commerce.manager.orders

internal class OrdersWorkspaceItemsContentTypeLookup(
   private val contentType: Function1<MobileOrderListItemDto, Any?>,
   private val items: List<MobileOrderListItemDto>
) : Function1<Int, Any?> {
   public override operator fun invoke(it: Int): Any? = contentType(items[it])
}
