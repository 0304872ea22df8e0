/*
 * Chooses the title and body for an incoming push message. Order messages always get the app's own
 * localized strings. Other messages use the strings from their payload.
 */
package com.brabevel.commerce.manager.notifications

import android.content.Context
import com.brabevel.commerce.manager.R

object OrderNotificationTextResolver {
    fun resolve(context: Context, data: Map<String, String>): OrderNotificationText =
        if (data["type"] == OrderNotificationContract.TYPE) {
            OrderNotificationText(
                title = context.getString(R.string.new_order_notification_title),
                body = context.getString(R.string.new_order_notification_body)
            )
        } else {
            // Payload text is cut to 120 or 240 characters. A missing, empty or blank value falls
            // back to the localized new-order string.
            OrderNotificationText(
                title = data["title"].orEmpty().take(120)
                    .ifBlank { context.getString(R.string.new_order_notification_title) },
                body = data["body"].orEmpty().take(240)
                    .ifBlank { context.getString(R.string.new_order_notification_body) }
            )
        }
}
