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
        pendingDelete.value = null
        categoriesWorkspaceReload(scope, repository, onChanged, onUnauthorized, categories)
    } catch (exception: ProductHttpException) {
        error.value = exception.safeCode
        // The confirmation is cleared on failure too, and a 401 is shown as an error code rather
        // than routed to onUnauthorized.
        pendingDelete.value = null
    }
}
