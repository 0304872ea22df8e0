/*
 * Four composables each render one Material 3 Text whose string comes from stringResource, so the
 * text follows the app's current locale.
 */
package com.brabevel.commerce.manager.notifications

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.brabevel.commerce.manager.R

/**
 * The RowScope receiver is not used in the body; it only limits calls to a RowScope, such as a
 * Button's content lambda.
 */
@Composable
fun RowScope.ContinueButtonText() {
    Text(stringResource(R.string.continue_label))
}

@Composable
fun RowScope.NotNowButtonText() {
    Text(stringResource(R.string.not_now))
}

@Composable
fun EnableOrderNotificationsText() {
    Text(stringResource(R.string.enable_order_notifications))
}

@Composable
fun EnableOrderNotificationsExplanationText() {
    Text(stringResource(R.string.enable_order_notifications_explanation))
}
