/*
 * Holds reusable composable lambdas, each stored once as a property of one object, that the
 * products workspace screens pass into slots: button bodies, field icons and labels, lazy-list
 * items, filter section titles and async image states. Each lambda's receiver type (RowScope,
 * LazyItemScope, SubcomposeAsyncImageScope or none) limits which slot it can fill. Text is read
 * through stringResource only when a lambda is composed, so it follows the current locale. The
 * object has no mutable state, so no call order is needed.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Category
import androidx.compose.material.icons.rounded.Clear
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageContent
import coil3.compose.SubcomposeAsyncImageScope

import com.brabevel.commerce.manager.R

/** Shared composable lambdas used by the products workspace screens. */
internal object `ComposableSingletons$ProductsWorkspaceKt` {

    /**
     * The icon has a null contentDescription, so accessibility services skip it and the text
     * beside it carries the meaning; the 4dp spacer separates icon and text inside the button's
     * row.
     */
    internal val createProductButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Add,
            contentDescription = null,
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(text = stringResource(R.string.create_product))
    }

    /**
     * Same icon, spacer and text layout as the create-product button, with a category icon and
     * label.
     */
    internal val categoriesButtonContent: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Category,
            contentDescription = null,
        )

        Spacer(modifier = Modifier.width(4.dp))

        Text(text = stringResource(R.string.categories))
    }

    /**
     * One line with an ellipsis keeps a long translated label from wrapping inside the search
     * field's label slot.
     */
    internal val searchLabel: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.products_search_label),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

    /**
     * Unlike the button icons, this icon has a description, reusing the search label text, because
     * no text sits beside it.
     */
    internal val searchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = stringResource(R.string.products_search_label),
        )
    }

    internal val clearSearchIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Clear,
            contentDescription = stringResource(R.string.clear_search),
        )
    }

    internal val filtersIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Tune,
            contentDescription = stringResource(R.string.products_filters),
        )
    }

    /**
     * The list's loading state reuses ProductLoadingCard, as detailsLoadingItem does.
     */
    internal val listLoadingItem: @Composable LazyItemScope.() -> Unit = {
        ProductLoadingCard()
    }

    /**
     * Footer shown while more items are loading: a full-width row with 12dp padding around a 24dp
     * spinner, giving a row 24 + 2 × 12 = 48dp tall.
     */
    internal val appendingItem: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(24.dp))
        }
    }

    /**
     * The auto-mirrored arrow flips in right-to-left layouts, so "back" points the right way;
     * detailsBackIcon builds the same icon.
     */
    internal val listBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.back),
        )
    }

    internal val accountIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.AccountCircle,
            contentDescription = stringResource(R.string.account),
        )
    }

    /**
     * Used while the image request is still loading: the box fills the image's bounds so the
     * spinner stays centred whatever size the caller gives.
     */
    internal val imageLoading: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
        {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center,
            ) {

                // A 20dp spinner with a 2dp stroke, smaller than the 24dp list footer spinner.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                )
            }
        }

    /**
     * SubcomposeAsyncImageContent draws the loaded painter in the image scope; if this lambda drew
     * nothing, a successful load would leave the space empty.
     */
    internal val imageSuccess: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Success) -> Unit =
        {
            SubcomposeAsyncImageContent()
        }

    /**
     * Heading of the filter list, in titleLarge with bold weight; the three section titles below
     * go through FilterSectionTitle.
     */
    internal val filtersTitle: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = stringResource(R.string.products_filters),
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
        )
    }

    internal val categoriesSectionTitle: @Composable LazyItemScope.() -> Unit = {
        FilterSectionTitle(stringResource(R.string.product_categories))
    }

    internal val statusSectionTitle: @Composable LazyItemScope.() -> Unit = {
        FilterSectionTitle(stringResource(R.string.product_status))
    }

    internal val sortSectionTitle: @Composable LazyItemScope.() -> Unit = {
        FilterSectionTitle(stringResource(R.string.product_sort))
    }

    /**
     * Button labels with no icon; they pair with applyFiltersTextButton at the foot of the filter
     * list.
     */
    internal val resetFiltersTextButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.reset_filters))
    }

    internal val applyFiltersTextButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.apply))
    }

    internal val detailsBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = stringResource(R.string.back),
        )
    }

    internal val detailsLoadingItem: @Composable LazyItemScope.() -> Unit = {
        ProductLoadingCard()
    }

    /**
     * showMoreTextButton and showLessTextButton are the two labels of one expand and collapse
     * toggle.
     */
    internal val showMoreTextButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.show_more))
    }

    internal val showLessTextButton: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.show_less))
    }

    /**
     * Label for a retry button, placed in a RowScope slot like the other button bodies.
     */
    internal val retryButtonContent: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.retry))
    }
}
