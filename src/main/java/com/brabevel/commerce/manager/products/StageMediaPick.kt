/*
 * Uploads one locally picked image and writes the result back into a product draft. mediaPart
 * turns the local URI into a part, and the repository stages that part. change then receives a
 * copy of next in which only the entry with the same stableId changes. On success it becomes Ready
 * with the staged token and preview, and on any error it becomes Failed.
 */
package com.brabevel.commerce.manager.products

import android.content.Context
import android.net.Uri
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun stageMediaPick(
    repository: ProductRepository,
    context: Context,
    item: ProductMediaDraft,
    change: (ProductDraft) -> Unit,
    next: ProductDraft,
    onUnauthorized: () -> Unit,
    onError: (String) -> Unit,
) {
    try {
        val uri = Uri.parse(item.localUri)
        val part = mediaPart(context, uri)
        val staged = repository.stageProductMedia(part)
        change(next.copy(media = next.media.map { draftMedia ->
            if (draftMedia.stableId == item.stableId) {
                draftMedia.copy(
                    stagedToken = staged.token,
                    previewUrl = staged.previewUrl,
                    state = DraftMediaState.Ready,
                )
            } else draftMedia
        }))
    } catch (error: ProductHttpException) {
        // A 401 goes only to onUnauthorized, while other HTTP errors report the server's safe code
        // or media_conflict.
        if (error.statusCode == 401) onUnauthorized() else onError(error.safeCode ?: "media_conflict")
        change(next.copy(media = next.media.map { if (it.stableId == item.stableId) it.copy(state = DraftMediaState.Failed) else it }))
    } catch (error: CancellationException) {
        throw error
    } catch (error: Exception) {
        onError("media_conflict")
        change(next.copy(media = next.media.map { if (it.stableId == item.stableId) it.copy(state = DraftMediaState.Failed) else it }))
    }
}
