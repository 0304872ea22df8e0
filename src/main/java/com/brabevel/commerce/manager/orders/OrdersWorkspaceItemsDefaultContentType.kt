/*
 * Reports null as the content type for every item, whatever argument it receives.
 */
package com.brabevel.commerce.manager.orders

internal object OrdersWorkspaceItemsDefaultContentType : Function1<Any?, Any?> {
    public override operator fun invoke(it: Any?): Any? = null
}
