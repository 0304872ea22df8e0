/*
 * Declares the store's mobile admin HTTP routes as Retrofit suspend calls for the dashboard,
 * orders, products, categories, media staging and push devices. Every method returns a Response,
 * so a non-2xx status comes back as a value to check with isSuccessful rather than as an
 * exception, while network failures still throw. Several routes are declared twice, once yielding
 * a raw JsonObject and once a typed DTO, so callers can pick either view of the same endpoint.
 */
package com.brabevel.commerce.manager.network

import com.google.gson.JsonObject
import com.brabevel.commerce.manager.orders.MobileAdminNoteRequest
import com.brabevel.commerce.manager.orders.MobileDeviceDto
import com.brabevel.commerce.manager.orders.MobileDeviceRegisterRequest
import com.brabevel.commerce.manager.orders.MobileDeviceUnregisterRequest
import com.brabevel.commerce.manager.orders.MobileEditOrderRequest
import com.brabevel.commerce.manager.orders.MobileManualOrderRequest
import com.brabevel.commerce.manager.orders.MobileOrderDetailsDto
import com.brabevel.commerce.manager.orders.MobileOrderListItemDto
import com.brabevel.commerce.manager.orders.MobileOrderStatusRequest
import com.brabevel.commerce.manager.orders.MobilePagedResponse
import com.brabevel.commerce.manager.orders.ShippingCheckoutWilayaDto
import com.brabevel.commerce.manager.products.MobileCategoryDto
import com.brabevel.commerce.manager.products.MobileCategoryUpsertRequest
import com.brabevel.commerce.manager.products.MobileProductDetailsDto
import com.brabevel.commerce.manager.products.MobileProductListItemDto
import com.brabevel.commerce.manager.products.MobileProductMediaUpdateRequest
import com.brabevel.commerce.manager.products.MobileProductStatusRequest
import com.brabevel.commerce.manager.products.MobileProductUpsertRequest
import com.brabevel.commerce.manager.products.MobileStagedMediaResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface MobileApi {
    @GET("api/mobile/dashboard")
    suspend fun dashboard(): Response<JsonObject>

    /**
     * Retrofit leaves null search, status or sort out of the query string, while page and pageSize
     * are always sent, so a call with no arguments requests page=1&pageSize=20.
     */
    @GET("api/mobile/orders")
    suspend fun orders(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("sort") sort: String? = null)
        : Response<JsonObject>

    /**
     * Same route and query defaults as orders, but Gson maps the body into a page of
     * MobileOrderListItemDto; keeping the two parameter lists alike keeps both views of the list
     * in step.
     */
    @GET("api/mobile/orders")
    suspend fun ordersTyped(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("search") search: String? = null,
        @Query("status") status: String? = null,
        @Query("sort") sort: String? = null)
        : Response<MobilePagedResponse<MobileOrderListItemDto>>

    @GET("api/mobile/orders/locations")
    suspend fun orderLocations(): Response<List<ShippingCheckoutWilayaDto>>

    /**
     * Raw view of one order, with id substituted into the path; orderDetailsTyped below reads the
     * same route into MobileOrderDetailsDto.
     */
    @GET("api/mobile/orders/{id}")
    suspend fun orderDetails(@Path("id") id: Int): Response<JsonObject>

    @GET("api/mobile/orders/{id}")
    suspend fun orderDetailsTyped(@Path("id") id: Int)
        : Response<MobileOrderDetailsDto>

    @PUT("api/mobile/orders/{id}/status")
    suspend fun updateOrderStatus(
        @Path("id") id: Int,
        @Body request: MobileOrderStatusRequest)
        : Response<JsonObject>

    /**
     * Same PUT as updateOrderStatus, but the reply is read as the order's details DTO, so the
     * caller gets the order back as the server returned it after the change.
     */
    @PUT("api/mobile/orders/{id}/status")
    suspend fun updateOrderStatusTyped(
        @Path("id") id: Int,
        @Body request: MobileOrderStatusRequest)
        : Response<MobileOrderDetailsDto>

    /**
     * Shares its path with orderDetails and deleteOrder; only the HTTP verb selects the edit.
     */
    @PUT("api/mobile/orders/{id}")
    suspend fun editOrder(
        @Path("id") id: Int,
        @Body request: MobileEditOrderRequest)
        : Response<MobileOrderDetailsDto>

    /**
     * The caller supplies the Idempotency-Key header; under that header's usual convention a
     * retried create reuses the same key so the server can recognise the repeat.
     */
    @POST("api/mobile/orders/manual")
    suspend fun createManualOrder(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: MobileManualOrderRequest)
        : Response<MobileOrderDetailsDto>

    /**
     * With Response<Unit> the body is discarded, so success can be judged only from the status
     * code.
     */
    @DELETE("api/mobile/orders/{id}")
    suspend fun deleteOrder(@Path("id") id: Int): Response<Unit>

    @PUT("api/mobile/orders/{id}/admin-note")
    suspend fun updateAdminNoteTyped(
        @Path("id") id: Int,
        @Body request: MobileAdminNoteRequest)
        : Response<MobileOrderDetailsDto>

    /**
     * isActive, categoryId, search and sort are omitted when null, but lowStock is a non-null
     * Boolean and is always sent, as lowStock=false by default; the default page size is 24 here,
     * not the 20 used for orders.
     */
    @GET("api/mobile/products")
    suspend fun products(
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 24,
        @Query("search") search: String? = null,
        @Query("categoryId") categoryId: Int? = null,
        @Query("isActive") isActive: Boolean? = null,
        @Query("lowStock") lowStock: Boolean = false,
        @Query("sort") sort: String? = null)
        : Response<MobilePagedResponse<MobileProductListItemDto>>

    @GET("api/mobile/products/{id}")
    suspend fun productDetails(@Path("id") id: Int)
        : Response<MobileProductDetailsDto>

    @GET("api/mobile/categories")
    suspend fun productCategories()
        : Response<List<MobileCategoryDto>>

    /**
     * Create POSTs to the collection and updateCategory PUTs to the id path, both with the same
     * MobileCategoryUpsertRequest body.
     */
    @POST("api/mobile/categories")
    suspend fun createCategory(@Body request: MobileCategoryUpsertRequest)
        : Response<MobileCategoryDto>

    @PUT("api/mobile/categories/{id}")
    suspend fun updateCategory(
        @Path("id") id: Int,
        @Body request: MobileCategoryUpsertRequest)
        : Response<MobileCategoryDto>

    @DELETE("api/mobile/categories/{id}")
    suspend fun deleteCategory(@Path("id") id: Int): Response<Unit>

    /**
     * The part annotation takes no name because a MultipartBody.Part carries its own form-data
     * name, headers and body, which the caller builds.
     */
    @Multipart
    @POST("api/mobile/categories/media/stage")
    suspend fun stageCategoryMedia(@Part file: MultipartBody.Part)
        : Response<MobileStagedMediaResponse>

    /**
     * Only creation takes an Idempotency-Key; updateProduct addresses an existing id and needs
     * none.
     */
    @POST("api/mobile/products")
    suspend fun createProduct(
        @Header("Idempotency-Key") idempotencyKey: String,
        @Body request: MobileProductUpsertRequest)
        : Response<MobileProductDetailsDto>

    @PUT("api/mobile/products/{id}")
    suspend fun updateProduct(
        @Path("id") id: Int,
        @Body request: MobileProductUpsertRequest)
        : Response<MobileProductDetailsDto>

    /**
     * Status and media each have their own PUT under the product path, and each replies with the
     * full product details.
     */
    @PUT("api/mobile/products/{id}/status")
    suspend fun updateProductStatus(
        @Path("id") id: Int,
        @Body request: MobileProductStatusRequest)
        : Response<MobileProductDetailsDto>

    @PUT("api/mobile/products/{id}/media")
    suspend fun updateProductMedia(
        @Path("id") id: Int,
        @Body request: MobileProductMediaUpdateRequest)
        : Response<MobileProductDetailsDto>

    @Multipart
    @POST("api/mobile/products/media/stage")
    suspend fun stageProductMedia(@Part file: MultipartBody.Part)
        : Response<MobileStagedMediaResponse>

    /**
     * Registration replies with the stored device record, while unregistering below returns no
     * body.
     */
    @POST("api/mobile/devices/register")
    suspend fun registerDevice(@Body request: MobileDeviceRegisterRequest)
        : Response<MobileDeviceDto>

    @POST("api/mobile/devices/unregister")
    suspend fun unregisterDevice(@Body request: MobileDeviceUnregisterRequest)
        : Response<Unit>
}
