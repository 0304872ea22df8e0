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
     * Each value captures no state, so one instance is shared by every call site and parameters
     * passed to it stay equal across recompositions. Any change here shows up everywhere that
     * value is used.
     */
    internal val `lambda$1917774469`: @Composable () -> Unit = {
        Text(stringResource(R.string.search_orders))
    }
    /**
     * A null content description marks this icon as decorative, so accessibility services skip it.
     * This suits icons that sit next to a text label carrying the meaning.
     */
    internal val `lambda$_1145059577`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Search, null)
    }
    /**
     * This icon has no text label next to it, so the filter string is its only spoken description.
     * Passing null here would leave the control unnamed for screen readers.
     */
    internal val `lambda$498090217`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Tune, stringResource(R.string.filter_orders))
    }
    /**
     * The LazyItemScope receiver means this can only be passed as the content of a lazy list item,
     * not used as a plain composable slot.
     */
    internal val `lambda$_725266232`: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    internal val `lambda$_2139908943`: @Composable LazyItemScope.() -> Unit = {
        EmptyCard(stringResource(R.string.no_orders_found))
    }
    internal val `lambda$949932772`: @Composable () -> Unit = {
        Text(stringResource(R.string.add_order))
    }
    internal val `lambda$_2110970237`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    /**
     * RowScope-receiver lambdas are meant for slots that lay their content out in a row, such as
     * button content. Their children are placed horizontally.
     */
    internal val `lambda$869298595`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.confirm))
    }
    /**
     * The several separate cancel-label values render identical text. Changing one of them does
     * not change the others.
     */
    internal val `lambda$1973533172`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$1138812943`: @Composable () -> Unit = {
        Text(stringResource(R.string.confirm_status_change))
    }
    internal val `lambda$279983043`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.delete_order))
    }
    internal val `lambda$1720435220`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$_2098744785`: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_order))
    }
    internal val `lambda$_1653207474`: @Composable () -> Unit = {
        Text(stringResource(R.string.delete_cancelled_order_warning))
    }
    internal val `lambda$221206842`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save))
    }
    internal val `lambda$1516279627`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$_813634394`: @Composable () -> Unit = {
        Text(stringResource(R.string.admin_note))
    }
    /**
     * This back arrow and the one below are described for accessibility. The arrow further down
     * passes null, so it is announced only if its container supplies a label.
     */
    internal val `lambda$2146540131`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val `lambda$_937073766`: @Composable () -> Unit = {
        Icon(Icons.Rounded.AccountCircle, stringResource(R.string.account))
    }
    internal val `lambda$1771103996`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val `lambda$_324846123`: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    internal val `lambda$_593338731`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.edit_admin_note))
    }
    internal val `lambda$_992657544`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Info, null)
    }
    /**
     * The 8 dp spacer separates the icon from the label inside the row. The call and edit rows use
     * 6 dp, so the gap is not uniform across these buttons.
     */
    internal val `lambda$1619994012`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.DeleteForever, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.delete_order))
    }
    internal val `lambda$2043135711`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Edit, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.edit_order))
    }
    internal val `lambda$_409902219`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Call, null)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.call))
    }
    internal val `lambda$2097325292`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.whatsapp))
    }
    internal val `lambda$_403187723`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.back))
    }
    internal val `lambda$115792254`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back))
    }
    internal val `lambda$_316499643`: @Composable LazyItemScope.() -> Unit = {
        LoadingCard()
    }
    internal val `lambda$_869968222`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Remove, null)
    }
    internal val `lambda$1062835915`: @Composable () -> Unit = {
        Icon(Icons.Rounded.Add, null)
    }
    internal val `lambda$_1747788681`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.AddShoppingCart, null)
        Spacer(Modifier.width(8.dp))
        Text(stringResource(R.string.add_product))
    }
    internal val `lambda$_1631168318`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.discard))
    }
    internal val `lambda$1016081683`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.keep_editing))
    }
    internal val `lambda$_799744210`: @Composable () -> Unit = {
        Text(stringResource(R.string.discard_order_title))
    }
    internal val `lambda$_1782737587`: @Composable () -> Unit = {
        Text(stringResource(R.string.discard_order_message))
    }
    internal val `lambda$_2028002659`: @Composable RowScope.() -> Unit = {
        Icon(Icons.Rounded.Edit, null)
        Spacer(Modifier.width(6.dp))
        Text(stringResource(R.string.edit))
    }
    /**
     * This back arrow has no content description, unlike the other back arrows.
     */
    internal val `lambda$_911630423`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, null)
    }
    internal val `lambda$_1930263215`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.save_changes))
    }
    /**
     * The ColumnScope receiver restricts this to column-style content slots. OrdersMuted is a
     * colour value, and the text is shown in it.
     */
    internal val `lambda$_864953486`: @Composable ColumnScope.() -> Unit = {
        Text(stringResource(R.string.pull_to_refresh), color = OrdersMuted)
    }
    internal val `lambda$_870658575`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.retry))
    }
    /**
     * Renders nothing. It fills a required composable slot while leaving that slot visually empty,
     * so adding content here changes every screen that passes it.
     */
    internal val `lambda$_1644225035`: @Composable () -> Unit = {
    }
    internal val `lambda$_689240716`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$_1106853943`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.apply))
    }
    internal val `lambda$1261367832`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.cancel))
    }
    internal val `lambda$1291889885`: @Composable () -> Unit = {
        Text(stringResource(R.string.filter_orders))
    }
}
