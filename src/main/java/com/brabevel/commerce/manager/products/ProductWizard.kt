/*
 * Edits a product as a ProductDraft held in one state. Steps 0 to 5 each edit one part of the
 * draft, and step 6 is a review from which the product is saved. move steps forward or back and
 * skips the options step for simple products; Continue is enabled only while the current step
 * validates. Picked images are appended as uploading items, and each one is staged by its own
 * coroutine, which writes back only its own entry. A save conflict opens a dialog that can reload
 * the product into the draft.
 */
package com.brabevel.commerce.manager.products

import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.brabevel.commerce.manager.R
import com.brabevel.commerce.manager.products.ComposableSingletonsProductManagedMediaUiKt as Ui
import java.io.IOException
import kotlinx.coroutines.launch

/**
 * The step after the six editing steps; Continue shows before it and the save button from it on.
 */
private const val REVIEW_STEP = 6

/** Creates (editing null) or edits a product over the wizard's steps 0-5, then a review. */
@Composable
internal fun ProductWizard(
    repository: ProductRepository, storeDomain: String,
    editing: MobileProductDetailsDto?,
    onSessionExpired: () -> Unit, onClose: () -> Unit, onSaved: (MobileProductDetailsDto) -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Keyed on editing, so a different product passed in starts a new draft, built from its
    // details or blank for a create.
    val draft = remember(editing) { mutableStateOf(editing?.let(ProductDraft::from) ?: ProductDraft()) }
    // Keyed the same way, so switching to another product also goes back to the first step.
    var step by remember(editing) { mutableIntStateOf(0) }
    val categories = remember { mutableStateOf(emptyList<MobileCategoryDto>()) }
    val saving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Kept across an uncertain create so saving again cannot create the product twice.
    val idempotencyKey = remember { mutableStateOf<String?>(null) }
    // Set by canonicalProductWizardSave and read by the reload dialog at the end of this function.
    val conflict = remember { mutableStateOf(false) }
    val change: (ProductDraft) -> Unit = { draft.value = it }
    // The load uses the effect's own scope, so it is cancelled if the wizard leaves composition;
    // the empty callback means no loaded flag is kept.
    LaunchedEffect(Unit) { categoriesWorkspaceReload(this, repository, {}, onSessionExpired, categories) }

    // The options step exists for variant products only.
    fun move(delta: Int) {
        val next = step + delta
        // A simple product jumps over step 3 in both directions: forward from 2 gives 3, then 3 +
        // 1 = 4, and back from 4 gives 3, then 3 - 1 = 2.
        step = if (next == 3 && draft.value.type == ProductDraftType.Simple) next + delta else next
    }
    // stageMediaPick reports against the draft it was given; only its own item is taken over,
    // so uploads running side by side and later moves or removals are kept.
    fun stage(item: ProductMediaDraft) = scope.launch {
        // draft.value is read when the coroutine starts, so the staged item must already be in the
        // draft; both the picker and the retry path update the draft before calling stage.
        stageMediaPick(repository, context, item, { done ->
            done.media.find { it.stableId == item.stableId }?.let { entry ->
                draft.value = draft.value.copy(media = draft.value.media.map { if (it.stableId == entry.stableId) entry else it })
            }
        }, draft.value, onSessionExpired) { error.value = it }
    }
    // Picks beyond ten images are dropped: with 7 images and 5 picked, 10 - 7 = 3 are taken, and
    // with 10 or more, coerceAtLeast(0) takes none.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        val added = uris.take((10 - draft.value.media.size).coerceAtLeast(0))
            .map { ProductMediaDraft(localUri = it.toString(), state = DraftMediaState.Uploading) }
        // The new items are added before staging, so each upload's snapshot already holds its
        // item.
        draft.value = draft.value.copy(media = draft.value.media + added)
        added.forEach(::stage)
    }
    // Back behaves like the Back button, including the skip for simple products, and closes the
    // wizard only from step 0.
    BackHandler { if (step > 0) move(-1) else onClose() }

    // A single draft snapshot for this composition: the sections and the validation read it, and
    // the gallery's update callback copies it.
    val value = draft.value
    Column(Modifier.fillMaxSize()) {
        WizardTopBar(if (editing == null) stringResource(R.string.create_product) else "Edit product", onClose)
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Any step other than 0 to 5 is titled as the review.
            item {
                Text(
                    when (step) {
                        0 -> stringResource(R.string.product_step_type_basic)
                        1 -> stringResource(R.string.product_step_pricing_shipping)
                        2 -> stringResource(R.string.product_step_category)
                        3 -> stringResource(R.string.review_variants)
                        4 -> stringResource(R.string.review_images)
                        5 -> stringResource(R.string.product_step_seo)
                        else -> "Review"
                    },
                    style = MaterialTheme.typography.titleLarge,
                )
            }
            // The images step adds its rows straight to the list through galleryItems instead of
            // the single item used by the other steps.
            if (step == 4) {
                // The last lambda is the retry: it marks the item as Uploading in the current
                // draft, then stages it again.
                galleryItems(value.media, storeDomain, { picker.launch("image/*") }, { change(value.copy(media = it)) }) { item ->
                    draft.value = draft.value.copy(media = draft.value.media.map { if (it.stableId == item.stableId) it.copy(state = DraftMediaState.Uploading) else it })
                    stage(item)
                }
            } else item {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The review section's callback sets step directly and does not go through
                    // move, so it can jump to any step it passes.
                    when (step) {
                        0 -> ProductTypeAndBasicSection(value, editing != null, change)
                        1 -> ProductPricingShippingSection(value, change)
                        2 -> ProductCategorySection(value, categories.value, change)
                        3 -> ProductOptionsVariantsSection(value, change)
                        5 -> ProductSeoSection(value, editing?.slug, change)
                        else -> ProductReviewSection(value, categories.value) { step = it }
                    }
                }
            }
            // Errors from staging, the save or the conflict reload show at the end of the list.
            error.value?.let { item { Text(productErrorText(it), color = MaterialTheme.colorScheme.error) } }
        }
        Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            if (step > 0) OutlinedButton({ move(-1) }, Modifier.weight(1f)) { Text(stringResource(R.string.back)) }
            if (step < REVIEW_STEP) {
                Button({ move(1) }, Modifier.weight(1f), enabled = value.validStep(step)) { Text(stringResource(R.string.continue_label)) }
            } else {
                // Saving needs every editing step from 0 to 5 to be valid and is disabled while
                // saving is true.
                Button(
                    { scope.launch { canonicalProductWizardSave(editing, repository, onSaved, onSessionExpired, saving, error, idempotencyKey, draft, conflict) } },
                    Modifier.weight(1f),
                    enabled = !saving.value && (0 until REVIEW_STEP).all(value::validStep),
                ) { Text(stringResource(if (editing == null) R.string.create_product else R.string.save_changes)) }
            }
        }
    }

    // The dialog appears only while editing; a conflict raised during a create shows nothing.
    if (conflict.value && editing != null) {
        AlertDialog(
            onDismissRequest = { conflict.value = false },
            title = { Text("Product changed elsewhere") },
            text = { Text("This product was saved elsewhere after you opened it. Reload it to go on from the saved version; the changes made here are dropped.") },
            confirmButton = {
                TextButton({
                    scope.launch {
                        try {
                            // The reloaded details replace the whole draft, so changes made in the
                            // wizard are discarded; step stays where it was.
                            draft.value = ProductDraft.from(repository.details(editing.id))
                        } catch (exception: ProductHttpException) {
                            // A 401 ends the session; any other status shows the server's
                            // safeCode, or "request_failed" when it has none.
                            if (exception.statusCode == 401) onSessionExpired() else error.value = exception.safeCode ?: "request_failed"
                        } catch (_: IOException) {
                            error.value = "request_failed"
                        }
                        // Runs after every handled outcome, so the dialog closes whether the
                        // reload succeeded or failed.
                        conflict.value = false
                    }
                }) { Text("Reload") }
            },
            dismissButton = { TextButton({ conflict.value = false }) { Text(stringResource(R.string.cancel)) } },
        )
    }
}

/** The images step: add, then one row per draft item (up to 10) with its upload state. */
private fun LazyListScope.galleryItems(
    media: List<ProductMediaDraft>, storeDomain: String, onAdd: () -> Unit,
    update: (List<ProductMediaDraft>) -> Unit, retry: (ProductMediaDraft) -> Unit,
) {
    // The Add button is disabled at ten items, the same limit the picker applies.
    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onAdd, enabled = media.size < 10, content = Ui.addImagesButtonContent)
            Spacer(Modifier.width(12.dp))
            Text("${media.size} / 10")
        }
    }
    // Keys come from each item's stableId, so a row keeps its identity when items move; stableIds
    // must be unique because LazyColumn rejects duplicate keys. The cast is unchecked, hence the
    // suppression.
    @Suppress("UNCHECKED_CAST")
    items(
        media.size,
        GalleryItemsKey({ (it as ProductMediaDraft).stableId }, media) as (Int) -> Any,
        GalleryItemsContentType(NullContentType, media),
    ) { index ->
        val item = media[index]
        // Swaps this item with the one at other in a copy; for example, moving up from index 2
        // exchanges entries 2 and 1. The arrows are disabled at the ends, so other stays in range.
        fun swap(other: Int) = update(media.toMutableList().also { it[index] = media[other]; it[other] = item })
        ElevatedCard(Modifier.fillMaxWidth()) {
            Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // A resolvable preview URL is shown when there is one, otherwise the local content
                // Uri of the picked file.
                MediaImage(imageModel(storeDomain, item.previewUrl) ?: item.localUri)
                Column(Modifier.weight(1f).padding(start = 8.dp)) {
                    // Only a failed upload offers a retry; the primary label is shown only in
                    // states other than Uploading and Failed.
                    when (item.state) {
                        DraftMediaState.Uploading -> Text("Uploading…")
                        DraftMediaState.Failed -> Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Upload failed", color = MaterialTheme.colorScheme.error)
                            TextButton({ retry(item) }, content = Ui.retryButtonContent)
                        }
                        else -> if (item.isPrimary) Text(stringResource(R.string.primary_image), fontWeight = FontWeight.SemiBold)
                    }
                    Row {
                        IconButton({ swap(index - 1) }, Modifier.semantics { contentDescription = "Move up" }, index > 0, content = Ui.arrowUpIcon)
                        IconButton({ swap(index + 1) }, Modifier.semantics { contentDescription = "Move down" }, index < media.lastIndex, content = Ui.arrowDownIcon)
                        // The new toggle value is ignored: this item becomes the only primary one,
                        // so tapping the star of the primary item keeps it primary.
                        IconToggleButton(item.isPrimary, { update(media.map { it.copy(isPrimary = it.stableId == item.stableId) }) }, content = Ui.starIcon)
                        // The item is removed by stableId even while it is uploading, and stage
                        // then finds nothing to replace when the upload ends.
                        IconButton({ update(media.filter { it.stableId != item.stableId }) }, content = Ui.removeImageIcon)
                    }
                }
            }
        }
    }
}

/**
 * Shows a 56 dp, rounded, cropped thumbnail with no content description; the model may be a URL, a
 * content Uri string or null.
 */
@Composable
internal fun MediaImage(model: Any?) {
    SubcomposeAsyncImage(
        model, null, Modifier.size(56.dp).clip(RoundedCornerShape(10.dp)),
        loading = Ui.loadingIndicator, contentScale = ContentScale.Crop,
    )
}

/** A picked file (content Uri) as it is; a store path or URL only when it resolves safely. */
internal fun imageModel(storeDomain: String, value: String?): String? =
    if (value?.startsWith("content:") == true) value else resolveProductImageUrl(storeDomain, value).url

/**
 * Lays out the back arrow, a title that takes the remaining width, and an optional actions slot,
 * which the categories screen fills with its reload button.
 */
@Composable
internal fun WizardTopBar(title: String, onBack: () -> Unit, actions: @Composable () -> Unit = {}) {
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, stringResource(R.string.back)) }
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        actions()
    }
}

/**
 * Maps an error code to its message; an unknown code is shown inside the generic text, so "x"
 * gives "The store refused the change (x)."
 */
internal fun productErrorText(code: String): String = when (code) {
    "product_result_uncertain" -> "The store did not confirm the save. Save again: the product will not be created twice."
    "request_failed" -> "The request failed. Check the connection and try again."
    "media_conflict" -> "An image could not be uploaded."
    else -> "The store refused the change ($code)."
}
