/*
 * Holds ready-made composable lambdas for the orders workspace: text labels, icons, loading and
 * empty list rows, and icon-plus-text button bodies, each stored once in a val on a single object.
 * None of them reads parameters or outside mutable state. Every use therefore gets the same lambda
 * instance with the same output, apart from resource lookups. The receiver type of each val
 * decides where it fits: plain lambdas for title, label and icon slots, RowScope for button
 * content, LazyItemScope for lazy list items and ColumnScope for column content. Text comes from
 * string resources at composition time, so it follows the device locale.
 */
package com.brabevel.commerce.manager.orders

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddShoppingCart
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Remove
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.brabevel.commerce.manager.R

// Shared, capture-free composable lambdas used by the orders workspace screens.
internal object `ComposableSingletons$OrdersWorkspaceKt` {
    /**
     * Resolves the string on each composition rather than once at object creation, because
     * stringResource needs the current composition's resources.
     */
    internal val searchLabel: @Composable () -> Unit = {
        Text(stringResource(R.string.search_orders))
    }
    /**
     * A null content description marks this icon as decorative, so accessibility services skip it;
     * any label text has to come from the surrounding slot.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, null)
    }
    /**
     * Unlike the search icon, this one carries a description because it may stand alone, for
     * example as an icon button with no visible text.
     */
    internal val filterIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Tune, stringResource(R.string.filter_orders))
    }
    /**
     * The LazyItemScope receiver lets this lambda be passed straight to a lazy list's item
     * builder; it shows a LoadingCard as a list row.
     */
    internal val listLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    /**
     * Takes the same LazyItemScope shape as the loading item, so a list can swap between loading
     * and empty rows without changing its item call.
     */
    internal val emptyListItem: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.no_orders_found))
    }
    internal val addOrderText: @Composable () -> Unit = {
        Text(stringResource(R.string.add_order))
    }
    internal val addOrderIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    /**
     * The RowScope receiver matches button content slots, so this lambda can be given directly as
     * a button's trailing lambda body.
     */
    internal val confirmStatusTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }
    internal val cancelStatusTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val confirmStatusChangeTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_status_change))
    }
    internal val deleteOrderTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete_order))
    }
    internal val cancelDeleteTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val deleteOrderTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_order))
    }
    /**
     * Shown as a dialog body text slot, alongside deleteOrderTitle and the two delete buttons
     * above it.
     */
    internal val deleteCancelledOrderWarning: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_cancelled_order_warning))
    }
    internal val saveNoteTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }
    internal val cancelNoteTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val adminNoteTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.admin_note))
    }
    /**
     * Back icons that have a description are the ones that can act as the only content of a
     * navigation icon button.
     */
    internal val listBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val accountIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.AccountCircle, stringResource(R.string.account))
    }
    internal val detailsBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val detailsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    internal val editAdminNoteTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.edit_admin_note))
    }
    internal val infoIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Info, null)
    }
    /**
     * Icon, fixed 8.dp gap, then text, laid out left to right inside the button's Row; the icon
     * has no description because the text beside it already labels the button.
     */
    internal val deleteOrderButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.DeleteForever, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.delete_order))
    }
    internal val editOrderButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Edit, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.edit_order))
    }
    /**
     * Uses a 6.dp gap instead of the 8.dp used by the delete and edit buttons, so the space
     * between icon and text is slightly narrower here.
     */
    internal val callButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Call, null)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.call))
    }
    /**
     * Text only, with no icon, unlike callButtonContent next to it.
     */
    internal val whatsAppButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.whatsapp))
    }
    internal val backTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.back))
    }
    internal val createBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val deliveryLoadingItem: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    internal val decreaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Remove, null)
    }
    internal val increaseQuantityIcon: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    internal val addProductButtonContent: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.AddShoppingCart, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.add_product))
    }
    internal val discardTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.discard))
    }
    internal val keepEditingTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.keep_editing))
    }
    internal val discardOrderTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.discard_order_title))
    }
    internal val discardOrderMessage: @Composable () -> Unit = {
        Text(stringResource(R.string.discard_order_message))
    }
    internal val editStepTextButton: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Edit, null)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.edit))
    }
    /**
     * Unlike the other back icons, this one has a null description, so a screen reader gets no
     * label from the icon itself.
     */
    internal val editBackIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
    }
    internal val saveChangesButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_changes))
    }
    /**
     * The ColumnScope receiver fits column content slots; the text uses OrdersMuted to render in a
     * subdued colour.
     */
    internal val pullToRefreshHint: @Composable ColumnScope.() -> Unit = {
        Text(stringResource(R.string.pull_to_refresh), color = OrdersMuted)
    }
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.retry))
    }
    /**
     * An empty body that draws nothing, for a slot that must be filled even when no confirm button
     * should appear.
     */
    internal val noConfirmButton: @Composable () -> Unit = {
    }
    internal val cancelSelectionTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    /**
     * Apply and cancel are separate vals even where their text matches others, so each dialog
     * references its own button body.
     */
    internal val applyFilterTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.apply))
    }
    internal val cancelFilterTextButton: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val filterOrdersTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_orders))
    }
}
