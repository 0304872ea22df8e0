// Stand-in for the store's own data behind its Manager API (the real store server can't be had here):
// the live in-memory state of one StandInStoreServer, seeded from stubs/store-seed.json. Tests read
// and change it directly; every request runs under synchronized(data).
package com.brabevel.commerce.manager.stubs

import com.brabevel.commerce.manager.network.MobileAuthResponse
import com.brabevel.commerce.manager.network.MobileUserDto
import com.brabevel.commerce.manager.orders.*
import com.brabevel.commerce.manager.products.*
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.UUID
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest

/** An error the server answers with: the HTTP status and {"code": code}. */
class StoreFailure(val status: Int, val code: String) : RuntimeException(code)

internal fun fail(status: Int, code: String): Nothing = throw StoreFailure(status, code)

private val transitions = mapOf("New" to listOf("Confirmed", "Cancelled"), "Confirmed" to listOf("Processing", "Cancelled"),
    "Processing" to listOf("Shipped", "Cancelled"), "Shipped" to listOf("Delivered"))
private val forward = listOf("Confirmed", "Processing", "Shipped", "Delivered")

class Device(val id: Long, var request: MobileDeviceRegisterRequest, var isActive: Boolean)

class StoreData internal constructor(seedText: String, val baseUrl: String) {
    private val gson = Gson()
    /** Lifetime of new access tokens; set it short to make the app refresh. */
    var accessTokenLifetimeSeconds = 3600L
    /** A product (or variant) counts as low stock at or below this available quantity. */
    var lowStockThreshold = 5
    var email: String; var password: String; var user: MobileUserDto
    val accessTokens = mutableMapOf<String, Instant>()     // token -> expiry
    val refreshTokens = mutableSetOf<String>()              // still unused refresh tokens
    val categories = mutableListOf<MobileCategoryDto>()
    val products = mutableListOf<MobileProductDetailsDto>()
    val wilayas = mutableListOf<ShippingCheckoutWilayaDto>()
    val orders = mutableListOf<MobileOrderDetailsDto>()
    val orderSources = mutableMapOf<Int, String>()
    val devices = mutableListOf<Device>()
    val orderKeys = mutableMapOf<String, Int>()             // Idempotency-Key -> order id
    val productKeys = mutableMapOf<String, Int>()           // Idempotency-Key -> product id
    val stagedMedia = mutableMapOf<String, String>()        // token -> "product" | "category"
    val files = mutableMapOf<String, Pair<String, ByteArray>>() // path -> (content type, bytes)
    /** "METHOD /path" of every request received, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /** Test hooks: answer a request instead of the server, or replace the server's answer. */
    var before: ((RecordedRequest) -> MockResponse?)? = null
    var after: ((RecordedRequest, MockResponse) -> MockResponse)? = null
    private var nextId = 10_000

    init {
        val seed = JsonParser.parseString(seedText).asJsonObject
        val account = seed["account"].asJsonObject
        email = account["email"].asString; password = account["password"].asString
        user = gson.fromJson(account, MobileUserDto::class.java)
        seed["categories"].asJsonArray.forEach { e -> categories += over(MobileCategoryDto(0, ""), e).let { it.copy(slug = slug(it.name)) } }
        seed["products"].asJsonArray.forEach { e ->
            val p = over(MobileProductDetailsDto(0, ""), e)
            products += normalize(p.copy(media = p.images.mapIndexed { i, url -> MobileProductMediaDto(p.id * 100 + i, url, i, i == 0) }))
        }
        seed["wilayas"].asJsonArray.forEach { wilayas += gson.fromJson(it, ShippingCheckoutWilayaDto::class.java) }
        seed["orders"].asJsonArray.forEach { e ->
            val o = e.asJsonObject
            val created = now().minus(o["daysAgo"].asLong, ChronoUnit.DAYS).minusSeconds(60)
            val order = createOrder(gson.fromJson(o["order"], MobileManualOrderRequest::class.java), o["id"].asInt, created)
            val target = o["status"].asString
            (if (target == "Cancelled") listOf(target) else forward.subList(0, forward.indexOf(target) + 1)).forEach { setOrderStatus(order.id, it) }
        }
    }

    private inline fun <reified T> over(default: T, e: JsonElement): T = gson.fromJson(
        gson.toJsonTree(default).asJsonObject.apply { e.asJsonObject.entrySet().forEach { (k, v) -> add(k, v) } }, T::class.java)

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS)
    private fun slug(name: String) = name.lowercase().replace(Regex("[^a-z0-9]+"), "-").trim('-')

    // ---- auth ----
    fun issueTokens(): MobileAuthResponse {
        val access = "at-" + UUID.randomUUID(); val refresh = "rt-" + UUID.randomUUID()
        val expiry = now().plusSeconds(accessTokenLifetimeSeconds)
        accessTokens[access] = expiry; refreshTokens += refresh
        return MobileAuthResponse(access, refresh, expiry.toString(), user)
    }

    fun login(email: String?, password: String?): MobileAuthResponse {
        if (!email.orEmpty().trim().equals(this.email, true) || password != this.password) fail(401, "invalid_credentials")
        user = user.copy(lastLoginAtUtc = now().toString())
        return issueTokens()
    }

    fun refresh(token: String?): MobileAuthResponse =
        if (token != null && refreshTokens.remove(token)) issueTokens() else fail(401, "invalid_refresh_token")

    fun isValidAccess(token: String?) = accessTokens[token]?.isAfter(Instant.now()) == true

    // ---- orders ----
    fun order(id: Int) = orders.firstOrNull { it.id == id } ?: fail(404, "order_not_found")
    private fun put(o: MobileOrderDetailsDto) = o.also { orders[orders.indexOfFirst { it.id == o.id }] = o }

    fun dashboard(): Map<String, Any> = mapOf(
        "totalOrders" to orders.size,
        "pendingOrders" to orders.count { it.status == "New" },
        "todayOrders" to orders.count { it.createdAtUtc.startsWith(LocalDate.now(ZoneOffset.UTC).toString()) },
        "totalRevenue" to orders.filter { it.status != "Cancelled" }.sumOf { it.total },
        "lowStockProducts" to products.count { it.availableStockQuantity <= lowStockThreshold })

    fun createOrder(r: MobileManualOrderRequest, id: Int = (orders.maxOfOrNull { it.id } ?: 100) + 1, created: Instant = now()): MobileOrderDetailsDto {
        if (r.customerName.isBlank() || r.phone.isBlank() || r.items.isEmpty()) fail(400, "validation_error")
        val items = r.items.map(::orderItem)
        val o = priced(MobileOrderDetailsDto(id, "SC-%05d".format(id), "New", created.toString(), r.customerName.trim(), r.phone.trim(), null,
            r.wilayaCode, "", r.commune.trim(), r.address?.trim(), r.deliveryType, "", items, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO,
            r.customerNote, r.adminNote, null, null, "Stand-in Express", "", null, null, false, null, null, null, null, false))
        orders += o; orderSources[id] = r.source
        moveStock(o, 1, 0)
        return o
    }

    private fun orderItem(i: MobileManualOrderItemRequest): MobileOrderItemDto {
        val p = product(i.productId, 400)
        if (i.quantity < 1 || !p.isActive) fail(400, "validation_error")
        val v = if (p.productType == "Variants") p.variants.firstOrNull { it.id == i.productVariantId && it.isActive } ?: fail(400, "variant_required") else null
        if ((v?.availableStockQuantity ?: p.availableStockQuantity) < i.quantity) fail(409, "insufficient_stock")
        val chosen = v?.valueIndexes?.mapIndexed { o, vi -> p.options[o].name to p.options[o].values.filter { it.isActive }[vi].value }.orEmpty()
        val q = i.quantity.toBigDecimal()
        return MobileOrderItemDto(p.id, p.name, p.shippingName, p.weightKg, p.weightKg * q, chosen.firstOrNull { it.first == "Size" }?.second,
            chosen.firstOrNull { it.first == "Color" }?.second, i.quantity, p.price, p.price * q, v?.id, v?.displayName, v?.sku,
            v?.let { chosen.map { (n, value) -> MobileSelectedOptionDto(n, value) } }, "Reserved", now().toString(), null, null)
    }

    /** Fills the wilaya, delivery price and totals from the order's address and items. */
    private fun priced(o: MobileOrderDetailsDto): MobileOrderDetailsDto {
        val w = wilayas.firstOrNull { it.wilayaCode == o.wilayaCode } ?: fail(400, "invalid_wilaya")
        val c = w.communes.firstOrNull { it.name.equals(o.commune, true) } ?: fail(400, "invalid_commune")
        val desk = when (o.deliveryType.lowercase()) { "desk" -> true; "home" -> false; else -> fail(400, "validation_error") }
        if (desk && !c.supportsDeskDelivery) fail(400, "desk_delivery_unavailable")
        val subtotal = o.items.sumOf { it.lineTotal }; val delivery = if (desk) w.deskPrice else w.homePrice
        return o.copy(wilayaName = w.wilayaName, commune = c.name, deliveryType = if (desk) "Desk" else "Home", estimatedDelivery = w.estimatedDelivery,
            subtotal = subtotal, deliveryPrice = delivery, total = subtotal + delivery, deliveryPricingSource = w.pricingSource,
            providerWilayaName = w.wilayaName, providerCommuneName = c.name)
    }

    /** Adds reserved and stock quantities (times each line's quantity) to the ordered products and variants. */
    private fun moveStock(o: MobileOrderDetailsDto, reserved: Int, stock: Int) = o.items.forEach { item ->
        val p = products.firstOrNull { it.id == item.productId } ?: return@forEach
        val r = reserved * item.quantity; val s = stock * item.quantity
        saveProduct(if (item.productVariantId == null) p.copy(reservedStockQuantity = p.reservedStockQuantity + r, stockQuantity = p.stockQuantity + s)
            else p.copy(variants = p.variants.map { if (it.id == item.productVariantId) it.copy(reservedStockQuantity = it.reservedStockQuantity + r, stockQuantity = it.stockQuantity + s) else it }))
    }

    fun setOrderStatus(id: Int, wanted: String): MobileOrderDetailsDto {
        val o = order(id)
        val target = (transitions.values.flatten().toSet() + "New").firstOrNull { it.equals(wanted, true) } ?: fail(400, "invalid_status")
        if (target !in transitions[o.status].orEmpty()) fail(409, "invalid_status_transition")
        val at = now().toString()
        val state = when (target) { "Cancelled" -> "Released"; "Delivered" -> "Committed"; else -> null }
        if (target == "Cancelled") moveStock(o, -1, 0)
        if (target == "Delivered") moveStock(o, -1, -1)
        val shipment = when (target) {
            "Shipped" -> MobileOrderShipmentDto(id.toLong(), "Stand-in Express", "Main account", "SIE$id", "in_transit", "Picked up",
                o.items.joinToString { it.shippingProductName }, o.items.sumOf { it.totalWeightKg }, o.total, null, false, false, false, false, at, at)
            "Delivered" -> o.shipment?.copy(status = "delivered", providerStatus = "Delivered", lastSyncedAtUtc = at)
            else -> o.shipment
        }
        return put(o.copy(status = target, shipment = shipment, shipmentCreated = shipment != null, shippingLocked = target == "Shipped" || target == "Delivered",
            cancellationResult = if (target == "Cancelled") "cancelled" else null,
            items = if (state == null) o.items else o.items.map {
                it.copy(stockState = state, stockReleasedAtUtc = if (state == "Released") at else null, stockCommittedAtUtc = if (state == "Committed") at else null) }))
    }

    fun editOrder(id: Int, r: MobileEditOrderRequest): MobileOrderDetailsDto {
        val o = order(id)
        if (o.shippingLocked) fail(409, "order_shipping_locked")
        if (r.customerName.isBlank() || r.phone.isBlank()) fail(400, "validation_error")
        return put(priced(o.copy(customerName = r.customerName.trim(), phone = r.phone.trim(), wilayaCode = r.wilayaCode, commune = r.commune.trim(),
            address = r.address?.trim(), deliveryType = r.deliveryType, customerNote = r.customerNote, adminNote = r.adminNote)))
    }

    fun setAdminNote(id: Int, note: String?) = put(order(id).copy(adminNote = note?.trim()?.ifEmpty { null }))

    fun deleteOrder(id: Int) {
        if (order(id).status != "Cancelled") fail(409, "order_not_cancelled")
        orders.removeAll { it.id == id }
    }

    // ---- products ----
    fun product(id: Int, missing: Int = 404) = products.firstOrNull { it.id == id } ?: fail(missing, "product_not_found")

    /** Derives slug, category name, stock totals and image fields; bumps the revision when anything changed. */
    private fun normalize(p: MobileProductDetailsDto): MobileProductDetailsDto {
        val variants = p.variants.map { it.copy(availableStockQuantity = it.stockQuantity - it.reservedStockQuantity) }
        val active = variants.filter { it.isActive }
        val stock = if (p.productType == "Variants") active.sumOf { it.stockQuantity } else p.stockQuantity
        val reserved = if (p.productType == "Variants") active.sumOf { it.reservedStockQuantity } else p.reservedStockQuantity
        val media = p.media.sortedBy { it.sortOrder }
        return p.copy(slug = p.slug.ifBlank { slug(p.name) }, categoryName = categories.firstOrNull { it.id == p.categoryId }?.name,
            variants = variants, stockQuantity = stock, reservedStockQuantity = reserved, availableStockQuantity = stock - reserved,
            media = media, images = media.map { it.url }, imageUrl = (media.firstOrNull { it.isPrimary } ?: media.firstOrNull())?.url.orEmpty())
    }

    private fun saveProduct(p: MobileProductDetailsDto, bump: Boolean = false): MobileProductDetailsDto {
        val old = products.indexOfFirst { it.id == p.id }
        val n = normalize(p).let { if (bump && old >= 0 && it != products[old]) it.copy(revision = products[old].revision + 1) else it }
        if (old >= 0) products[old] = n else products += n
        return n
    }

    private fun checkRevision(p: MobileProductDetailsDto, expected: Long?) {
        if (expected != null && expected != p.revision) fail(409, "product_concurrency_conflict")
    }

    fun createProduct(key: String?, r: MobileProductUpsertRequest): MobileProductDetailsDto {
        if (key.isNullOrBlank()) fail(400, "idempotency_key_required")
        productKeys[key]?.let { return product(it) }
        val id = (products.maxOfOrNull { it.id } ?: 0) + 1
        return applyUpsert(MobileProductDetailsDto(id, "", createdAtUtc = now().toString()), r).also { productKeys[key] = id }
    }

    fun updateProduct(id: Int, r: MobileProductUpsertRequest) = product(id).let { checkRevision(it, r.expectedRevision); applyUpsert(it, r) }

    private fun applyUpsert(p: MobileProductDetailsDto, r: MobileProductUpsertRequest): MobileProductDetailsDto {
        val variantsType = when (r.productType) { "Simple" -> false; "Variants" -> true; else -> fail(400, "validation_error") }
        if (r.name.isBlank() || r.price.signum() < 0 || r.weightKg.signum() <= 0 || (!variantsType && r.stockQuantity < 0)) fail(400, "validation_error")
        if (categories.none { it.id == r.categoryId }) fail(400, "category_not_found")
        val variants = if (variantsType) r.variants.orEmpty() else emptyList()
        if (variantsType && (r.options.isNullOrEmpty() || variants.none { it.isActive })) fail(400, "validation_error")
        val withId = p.copy(
            name = r.name.trim(), shippingName = r.shippingName.trim(), weightKg = r.weightKg, categoryId = r.categoryId, price = r.price,
            oldPrice = r.oldPrice, stockQuantity = r.stockQuantity, shortDescription = r.shortDescription.orEmpty(), description = r.description.orEmpty(),
            sizes = r.sizes ?: p.sizes, colors = r.colors ?: p.colors, seoTitle = r.seoTitle, seoDescription = r.seoDescription, isActive = r.isActive,
            isFeatured = r.isFeatured, videoUrl = r.videoUrl, productType = r.productType,
            options = if (variantsType) r.options.orEmpty().map { o -> o.copy(id = o.id ?: nextId++, values = o.values.map { it.copy(id = it.id ?: nextId++) }) } else emptyList(),
            variants = variants.map { v -> (v.id ?: nextId++).let { vid -> v.copy(id = vid, sku = v.sku ?: "P${p.id}-$vid",
                reservedStockQuantity = p.variants.firstOrNull { it.id == vid }?.reservedStockQuantity ?: 0) } })
        return saveProduct(if (r.media == null) withId else withId.copy(media = media(p, r.media)), bump = true)
    }

    private fun media(p: MobileProductDetailsDto, refs: List<MobileProductMediaReferenceDto>): List<MobileProductMediaDto> {
        if (refs.size > 10) fail(400, "media_limit_exceeded")
        val list = refs.mapIndexed { i, ref ->
            val existing = ref.mediaId?.let { id -> p.media.firstOrNull { it.id == id } ?: fail(400, "media_not_found") }
            existing?.copy(sortOrder = i, isPrimary = ref.isPrimary) ?: run {
                val path = takeStaged(ref.stagedMediaToken, "product", "media/products/${p.id}-")
                MobileProductMediaDto(nextId++, path, i, ref.isPrimary)
            }
        }
        return if (list.count { it.isPrimary } == 1) list else list.mapIndexed { i, m -> m.copy(isPrimary = i == 0) }
    }

    /** Moves a staged upload to a stored path starting with [prefix]; a token of another kind or already used is refused. */
    private fun takeStaged(token: String?, kind: String, prefix: String): String {
        if (token == null || stagedMedia.remove(token) != kind) fail(400, "staged_media_not_found")
        val file = files.getValue("media/staged/$token")
        return (prefix + token + "." + file.first.substringAfter('/')).also { files[it] = file }
    }

    fun setProductStatus(id: Int, active: Boolean, expected: Long) =
        product(id).let { checkRevision(it, expected); saveProduct(it.copy(isActive = active), bump = true) }

    fun setProductMedia(id: Int, refs: List<MobileProductMediaReferenceDto>, expected: Long) =
        product(id).let { checkRevision(it, expected); saveProduct(it.copy(media = media(it, refs)), bump = true) }

    fun stage(kind: String, contentType: String, bytes: ByteArray): Map<String, Any> {
        if (!contentType.startsWith("image/")) fail(415, "media_unsupported_type")
        if (bytes.isEmpty()) fail(400, "media_empty")
        if (bytes.size > 10 * 1024 * 1024) fail(413, "media_too_large")
        val token = "stg-" + UUID.randomUUID()
        stagedMedia[token] = kind; files["media/staged/$token"] = contentType to bytes
        return mapOf("token" to token, "previewUrl" to baseUrl + "media/staged/" + token, "expiresAtUtc" to now().plus(1, ChronoUnit.HOURS).toString(),
            "length" to bytes.size.toLong(), "contentType" to contentType)
    }

    // ---- categories ----
    fun categoryList() = categories.sortedWith(compareBy({ it.sortOrder }, { it.name }))
        .map { c -> c.copy(productCount = products.count { it.categoryId == c.id }) }

    fun saveCategory(id: Int?, r: MobileCategoryUpsertRequest): MobileCategoryDto {
        val old = id?.let { categories.firstOrNull { c -> c.id == it } ?: fail(404, "category_not_found") }
        if (r.name.isBlank()) fail(400, "validation_error")
        if (categories.any { it.id != id && it.name.equals(r.name.trim(), true) }) fail(409, "category_name_taken")
        val newId = id ?: ((categories.maxOfOrNull { it.id } ?: 0) + 1)
        val image = when {
            r.stagedImageToken != null -> takeStaged(r.stagedImageToken, "category", "media/categories/$newId-")
            r.removeImage -> null
            else -> r.imageUrl ?: old?.imageUrl
        }
        val c = MobileCategoryDto(newId, r.name.trim(), slug(r.name), image, r.sortOrder, r.isActive)
        if (old == null) categories += c else categories[categories.indexOf(old)] = c
        products.replaceAll { if (it.categoryId == newId) normalize(it) else it }
        return categoryList().first { it.id == newId }
    }

    fun deleteCategory(id: Int) {
        if (categories.none { it.id == id }) fail(404, "category_not_found")
        if (products.any { it.categoryId == id }) fail(409, "category_has_products")
        categories.removeAll { it.id == id }
    }

    // ---- devices ----
    fun registerDevice(r: MobileDeviceRegisterRequest): Device {
        if (r.fcmToken.isBlank()) fail(400, "validation_error")
        val d = devices.firstOrNull { it.request.fcmToken == r.fcmToken } ?: Device(devices.size + 1L, r, true).also { devices += it }
        return d.apply { request = r; isActive = true }
    }

    fun unregisterDevice(token: String) = devices.filter { it.request.fcmToken == token }.forEach { it.isActive = false }
}
