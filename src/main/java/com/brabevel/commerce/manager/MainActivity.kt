/*
 * Hosts the Compose app and hands it an order id taken from a notification intent, both at launch
 * and whenever a new intent arrives.
 */
package com.brabevel.commerce.manager

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.brabevel.commerce.manager.notifications.OrderNotificationContract
import com.brabevel.commerce.manager.ui.theme.SCManageTheme

class MainActivity : ComponentActivity() {
    /**
     * Backed by Compose state, so a change made in onNewIntent recomposes the content; null means
     * there is no order to open.
     */
    private var notificationOrderId: Int? by mutableStateOf<Int?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra yields the default 0, which takeIf turns into null; any id of 0 or below
        // is dropped the same way.
        notificationOrderId = intent.getIntExtra(OrderNotificationContract.EXTRA_ORDER_ID, 0).takeIf { it > 0 }
        enableEdgeToEdge()
        setContent {
            // The callback lets the app clear the id after it has opened that order.
            SCManageTheme { SCManagerApp(activity = this, initialOrderId = notificationOrderId, onInitialOrderOpened = { notificationOrderId = null }) }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this one rather than the launch
        // intent.
        setIntent(intent)
        notificationOrderId = intent.getIntExtra(OrderNotificationContract.EXTRA_ORDER_ID, 0).takeIf { it > 0 }
    }
}
