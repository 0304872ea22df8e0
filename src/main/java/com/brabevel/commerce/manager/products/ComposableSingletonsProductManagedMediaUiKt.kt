/*
 * Holds fixed Compose UI fragments as fields of one shared object, so each content lambda exists
 * as a single instance and is not rebuilt on every recomposition. Callers pass these fields as
 * slot parameters: RowScope lambdas fit row-based button content, no-receiver lambdas fit icon,
 * title or label slots, and one lambda fits an async image's loading slot. No lambda captures
 * outside state, and each text is looked up from string resources during composition, so it
 * follows the current locale.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowUp
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.SubcomposeAsyncImageScope
import com.brabevel.commerce.manager.R

/** Extracted static lambdas. */
internal object ComposableSingletonsProductManagedMediaUiKt {

	//region Composable lambdas
	@JvmField
	internal val addImagesButtonContent: @Composable (RowScope.() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.AddPhotoAlternate,
				contentDescription = null,
			)
			Spacer(modifier = Modifier.width(6.dp))
			Text(stringResource(R.string.add_images))
		}

	/**
	 * Ignores the Loading state it is given and shows a spinner; the 20.dp padding keeps it off
	 * the edges of the image area.
	 */
	@JvmField
	internal val loadingIndicator: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) =
		{ _ ->
			CircularProgressIndicator(
				modifier = Modifier.padding(20.dp),
			)
		}

	/**
	 * Shows only text, so the retry button carries no icon.
	 */
	@JvmField
	internal val retryButtonContent: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.retry))
		}

	/**
	 * Null contentDescription means screen readers skip this arrow, so the enclosing control has
	 * to provide the accessible label.
	 */
	@JvmField
	internal val arrowUpIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.KeyboardArrowUp,
				contentDescription = null,
			)
		}

	@JvmField
	internal val arrowDownIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.KeyboardArrowDown,
				contentDescription = null,
			)
		}

	/**
	 * Unlike the arrows, this star has a description and is announced on its own.
	 */
	@JvmField
	internal val starIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.Star,
				contentDescription = stringResource(R.string.primary_image),
			)
		}

	/**
	 * Draws the same glyph as deleteIcon, but only this field has a description, so the two are
	 * not interchangeable for accessibility.
	 */
	@JvmField
	internal val removeImageIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.Delete,
				contentDescription = stringResource(R.string.remove_image),
			)
		}

	@JvmField
	internal val createCategoryButtonContent: @Composable (RowScope.() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.Add,
				contentDescription = null,
			)
			Spacer(modifier = Modifier.width(6.dp))
			Text(stringResource(R.string.create_category))
		}

	@JvmField
	internal val editIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.Edit,
				contentDescription = null,
			)
		}

	@JvmField
	internal val deleteIcon: @Composable (() -> Unit) =
		{
			Icon(
				imageVector = Icons.Rounded.Delete,
				contentDescription = null,
			)
		}

	/**
	 * Same string as deleteCategoryText; this one takes a RowScope receiver for button content,
	 * the other has no receiver for a title slot.
	 */
	@JvmField
	internal val deleteCategoryTextButton: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.delete_category))
		}

	@JvmField
	internal val cancelTextButton: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.cancel))
		}

	@JvmField
	internal val deleteCategoryText: @Composable (() -> Unit) =
		{
			Text(stringResource(R.string.delete_category))
		}

	@JvmField
	internal val saveTextButton: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.save))
		}

	/**
	 * Renders exactly like cancelTextButton; the two fields are separate instances with identical
	 * output.
	 */
	@JvmField
	internal val cancelDialogTextButton: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.cancel))
		}

	@JvmField
	internal val removeImageTextButton: @Composable (RowScope.() -> Unit) =
		{
			Text(stringResource(R.string.remove_image))
		}

	@JvmField
	internal val categoryNameLabel: @Composable (() -> Unit) =
		{
			Text(stringResource(R.string.category_name))
		}

	/**
	 * Label text only; any number parsing of the sort order happens where this label is used.
	 */
	@JvmField
	internal val categorySortOrderLabel: @Composable (() -> Unit) =
		{
			Text(stringResource(R.string.category_sort_order))
		}
	//endregion

}
