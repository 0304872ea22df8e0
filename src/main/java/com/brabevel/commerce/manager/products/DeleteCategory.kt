/*
 * Deletes one category on the server, then clears the pending confirmation and reloads the
 * category list through categoriesWorkspaceReload.
 */
package com.brabevel.commerce.manager.products

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

@Suppress("LongParameterList")
internal suspend fun deleteCategory(
    repository: ProductRepository,
    category: MobileCategoryDto,
    pendingDelete: MutableState<MobileCategoryDto?>,
    scope: CoroutineScope,
    onChanged: (List<MobileCategoryDto>) -> Unit,
    onUnauthorized: () -> Unit,
    categories: MutableState<List<MobileCategoryDto>>,
    error: MutableState<String?>,
) {
    try {
        repository.deleteCategory(category.id)
        // Reached only when the server delete returns without throwing.
        pendingDelete.value = null
        categoriesWorkspaceReload(scope, repository, onChanged, onUnauthorized, categories)
    } catch (exception: ProductHttpException) {
        // A 401 only calls onUnauthorized; other HTTP failures store safeCode in error, and
        // non-HTTP exceptions propagate to the caller.
        if (exception.statusCode == 401) onUnauthorized() else error.value = exception.safeCode
        // The confirmation is cleared on failure too.
        pendingDelete.value = null
    }
}
