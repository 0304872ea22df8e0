/*
 * Wraps the MobileApi product and category endpoints in suspend calls that return the response
 * body or throw typed exceptions. Most calls run through malformedGuard, which turns EOF and JSON
 * parse errors into ProductMalformedResponseException. A non-2xx status becomes
 * ProductHttpException via failure, and a 2xx with a null body also counts as malformed. Only
 * create retries, on IOException, reusing one idempotency key for both attempts.
 */
package com.brabevel.commerce.manager.products

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.brabevel.commerce.manager.network.MobileApi
import java.io.EOFException
import java.io.IOException
import java.util.UUID
import okhttp3.MultipartBody
import retrofit2.Response

class ProductRepository(private val api: MobileApi) {
    companion object {
        /**
         * Each call yields a different key, so retries only share a key when the caller passes the
         * same string to create.
         */
        fun newIdempotencyKey(): String = "scmanage-product-${UUID.randomUUID()}"
    }

    /**
     * The filters from query are passed through unchanged, and the body's paging fields are copied
     * into ProductPage as the server sent them.
     */
    suspend fun page(page: Int, pageSize: Int, query: ProductQuery): ProductPage {
        val response = malformedGuard { api.products(page, pageSize, query.search, query.categoryId, query.isActive, query.lowStock, query.sort) }
        // The error body is read once here and handed to failure, which keeps only its "code"
        // field.
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        // A successful status with no decodable body is treated as malformed rather than returning
        // an empty page.
        val body = response.body() ?: throw ProductMalformedResponseException()
        return ProductPage(body.items, body.page, body.pageSize, body.totalCount, body.totalPages)
    }

    suspend fun details(id: Int): MobileProductDetailsDto {
        val response = malformedGuard { api.productDetails(id) }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    suspend fun categories(): List<MobileCategoryDto> {
        val response = malformedGuard { api.productCategories() }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    // Retries once with the same idempotency key; a second I/O failure leaves the outcome unknown.
    suspend fun create(request: MobileProductUpsertRequest, key: String): MobileProductDetailsDto =
        try { createOnce(request, key) } catch (_: IOException) { try { createOnce(request, key) } catch (e: IOException) { throw ProductCreateUncertainException(key, e) } }

    suspend fun update(id: Int, request: MobileProductUpsertRequest): MobileProductDetailsDto {
        val response = malformedGuard { api.updateProduct(id, request) }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    /**
     * The revision is sent along with the new active flag, and the response is handled the same
     * way as a full update.
     */
    suspend fun updateStatus(id: Int, active: Boolean, revision: Long): MobileProductDetailsDto {
        val response = malformedGuard { api.updateProductStatus(id, MobileProductStatusRequest(active, revision)) }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    /**
     * The API call runs before stageResult is entered and outside malformedGuard, so EOF or JSON
     * errors from it propagate as thrown rather than becoming ProductMalformedResponseException.
     */
    suspend fun stageProductMedia(file: MultipartBody.Part): MobileStagedMediaResponse = stageResult(api.stageProductMedia(file))

    suspend fun stageCategoryMedia(file: MultipartBody.Part): MobileStagedMediaResponse = stageResult(api.stageCategoryMedia(file))

    suspend fun updateMedia(
        id: Int,
        media: List<MobileProductMediaReferenceDto>,
        revision: Long
    ): MobileProductDetailsDto {
        val response = malformedGuard {
            api.updateProductMedia(
                id,
                MobileProductMediaUpdateRequest(media, revision)
            )
        }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    suspend fun createCategory(request: MobileCategoryUpsertRequest): MobileCategoryDto =
        categoryResult(api.createCategory(request))

    suspend fun updateCategory(id: Int, request: MobileCategoryUpsertRequest): MobileCategoryDto =
        categoryResult(api.updateCategory(id, request))

    /**
     * Only the status is checked; any body on a successful delete is ignored.
     */
    suspend fun deleteCategory(id: Int) {
        val response = malformedGuard { api.deleteCategory(id) }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
    }

    /**
     * The key travels with every attempt, so the retry in create sends the identical key and
     * request.
     */
    private suspend fun createOnce(request: MobileProductUpsertRequest, key: String): MobileProductDetailsDto {
        val response = malformedGuard { api.createProduct(key, request) }
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    private fun categoryResult(response: Response<MobileCategoryDto>): MobileCategoryDto {
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    private fun stageResult(response: Response<MobileStagedMediaResponse>): MobileStagedMediaResponse {
        if (!response.isSuccessful) throw failure(response.code(), response.errorBody()?.string())
        return response.body() ?: throw ProductMalformedResponseException()
    }

    /**
     * EOFException is an IOException, so converting it here means create's retry sees
     * ProductMalformedResponseException instead of the raw EOFException.
     */
    private suspend fun <T> malformedGuard(block: suspend () -> T): T = try { block() } catch (_: EOFException) { throw ProductMalformedResponseException() } catch (_: JsonParseException) { throw ProductMalformedResponseException() }

    /**
     * For example, a body of {"code":"X"} gives code "X". A null body, a non-JSON body or a
     * non-string code all end with a null code, because runCatching swallows the parse or lookup
     * failure and as? yields null.
     */
    private fun failure(status: Int, body: String?): ProductHttpException = ProductHttpException(status, runCatching { Gson().fromJson(body, Map::class.java)["code"] as? String }.getOrNull())
}
