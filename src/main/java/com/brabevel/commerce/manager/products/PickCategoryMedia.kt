/*
 * Stages a picked file as category media and stores the returned token and the local URI as the
 * preview, with uploading set to true for the whole call.
 */
package com.brabevel.commerce.manager.products

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlin.coroutines.cancellation.CancellationException

@Suppress("LongParameterList")
internal suspend fun pickCategoryMedia(
    repository: ProductRepository,
    context: Context,
    uri: Uri,
    onUnauthorized: () -> Unit,
    onError: (String) -> Unit,
    uploading: MutableState<Boolean>,
    token: MutableState<String?>,
    preview: MutableState<String?>,
    remove: MutableState<Boolean>,
) {
    uploading.value = true
    try {
        val response = repository.stageCategoryMedia(mediaPart(context, uri))
        token.value = response.token
        preview.value = uri.toString()
        // A newly staged file cancels any earlier remove request.
        remove.value = false
    } catch (exception: ProductHttpException) {
        // For a 401, only onUnauthorized is called; other HTTP failures report safeCode, or
        // media_conflict when it is null.
        if (exception.statusCode == 401) onUnauthorized() else onError(exception.safeCode ?: "media_conflict")
    } catch (exception: CancellationException) {
        // Cancellation is rethrown instead of being reported as media_conflict; finally still
        // resets uploading.
        throw exception
    } catch (exception: Exception) {
        onError("media_conflict")
    } finally {
        uploading.value = false
    }
}
