/*
 * Draws one row of the orders list for a lazy list, holding a list snapshot plus the state needed
 * to open an order and wiring each row's open action to openDetails.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class OrdersWorkspaceItemsContent(
   private val items: List<MobileOrderListItemDto>,
   private val scope: CoroutineScope,
   private val repository: OrdersRepository,
   private val onSessionExpired: () -> Unit,
   private val genericError: String,
   private val selectedOrderId: MutableState<Int?>,
   private val destination: MutableState<OrdersDestination>,
   private val detailLoading: MutableState<Boolean>,
   private val detailError: MutableState<String>,
   private val details: MutableState<MobileOrderDetailsDto?>
) {
   @Composable
   public operator fun invoke(
      itemScope: LazyItemScope,
      index: Int
   ) {
      // index must lie within items, because the list is indexed directly and an out-of-range
      // index throws.
      val order = items[index]
      // The click lambda captures this row's order and hands its id to openDetails along with the
      // shared selection, destination and detail state holders.
      OrderRow(order = order, onOpen = {
         openDetails(scope, selectedOrderId, destination, repository, onSessionExpired, genericError, detailLoading, detailError, details, order.id)
      })
   }
}
