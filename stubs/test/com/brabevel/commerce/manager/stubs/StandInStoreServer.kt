// Stand-in for the store's Manager API server (the real one can't be had here): HTTPS on 127.0.0.1
// with MockWebServer, answering every endpoint the app calls (MobileApi, StoreHealthApi, AuthApi)
// from a fresh in-memory StoreData seeded from stubs/store-seed.json.
package com.brabevel.commerce.manager.stubs

import com.brabevel.commerce.manager.network.*
import com.brabevel.commerce.manager.orders.*
import com.brabevel.commerce.manager.products.*
import com.google.gson.Gson
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Base64
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartReader
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer

class StandInStoreServer private constructor(private val server: MockWebServer) : Closeable {
    val domain: String = "127.0.0.1:${server.port}"
    val data = StoreData(File("stubs/store-seed.json").readText(), "https://$domain/")
    private val gson = Gson()

    companion object {
        private const val PASSWORD = "stand-in"
        private const val MARK = "standin.store.truststore"

        fun start(): StandInStoreServer {
            val server = MockWebServer()
            server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false)
            server.protocols = listOf(Protocol.HTTP_1_1)
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            return StandInStoreServer(server).also { s -> server.dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest) = s.handle(request)
            } }
        }

        /**
         * One certificate per JVM: the JVM reads its default trust store once, so every start (in any
         * Robolectric sandbox class loader) reuses the PKCS12 file named by a system property.
         */
        private fun certificate(): HeldCertificate = synchronized(System.getProperties()) {
            val store = KeyStore.getInstance("PKCS12")
            val saved = System.getProperty(MARK)?.let(::File)
            if (saved != null && saved.path == System.getProperty("javax.net.ssl.trustStore") && saved.exists()) {
                saved.inputStream().use { store.load(it, PASSWORD.toCharArray()) }
                val cert = store.getCertificate("server") as X509Certificate
                return HeldCertificate(KeyPair(cert.publicKey, store.getKey("server", PASSWORD.toCharArray()) as PrivateKey), cert)
            }
            val held = HeldCertificate.Builder().commonName("127.0.0.1").addSubjectAlternativeName("127.0.0.1")
                .addSubjectAlternativeName("localhost").duration(30, TimeUnit.DAYS).build()
            store.load(null, null)
            store.setKeyEntry("server", held.keyPair.private, PASSWORD.toCharArray(), arrayOf(held.certificate))
            store.setCertificateEntry("ca", held.certificate)
            val file = File("target/stand-in-store-${ProcessHandle.current().pid()}.p12").absoluteFile
            file.parentFile.mkdirs()
            file.outputStream().use { store.store(it, PASSWORD.toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.path)
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD)
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            System.setProperty(MARK, file.path)
            held
        }
    }

    override fun close() = server.shutdown()

    private fun json(status: Int, body: Any?) = MockResponse().setResponseCode(status)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    private fun empty() = MockResponse().setResponseCode(204)

    private fun handle(r: RecordedRequest): MockResponse = synchronized(data) {
        val url = r.requestUrl!!
        data.requests += "${r.method} ${url.encodedPath}"
        data.before?.invoke(r)?.let { return it }
        val response = try {
            route(r, url, r.body.readByteArray())
        } catch (e: StoreFailure) {
            json(e.status, mapOf("code" to e.code))
        } catch (e: RuntimeException) { // unreadable or incomplete request bodies
            json(400, mapOf("code" to "validation_error", "message" to e.toString()))
        }
        data.after?.invoke(r, response) ?: response
    }

    private fun route(r: RecordedRequest, url: HttpUrl, raw: ByteArray): MockResponse {
        val path = url.encodedPath.trim('/')
        val method = r.method!!
        fun <T> body(type: Class<T>): T = gson.fromJson(String(raw), type) ?: fail(400, "validation_error")
        if (method == "GET" && path == "health/live") return json(200, mapOf("status" to "live"))
        if (method == "GET" && path.startsWith("media/")) return media(path)
        if (!path.startsWith("api/mobile/")) fail(404, "not_found")
        val parts = path.removePrefix("api/mobile/").split('/')
        val key = method + " " + parts.joinToString("/") { if (it.toIntOrNull() != null) "#" else it }
        val id = parts.firstNotNullOfOrNull { it.toIntOrNull() } ?: 0
        when (key) {
            "POST auth/login" -> return body(MobileLoginRequest::class.java).let { json(200, data.login(it.email, it.password)) }
            "POST auth/refresh" -> return json(200, data.refresh(body(MobileRefreshRequest::class.java).refreshToken))
            "POST auth/logout" -> { data.refreshTokens.remove(body(MobileLogoutRequest::class.java).refreshToken); return empty() }
        }
        val token = r.getHeader("Authorization")?.removePrefix("Bearer ")
        if (!data.isValidAccess(token)) fail(401, "unauthorized")
        val q = { name: String -> url.queryParameter(name)?.takeIf { it.isNotBlank() } }
        return when (key) {
            "GET auth/me" -> json(200, data.user)
            "GET dashboard" -> json(200, data.dashboard())
            "GET orders" -> json(200, page(data.orders.filter { o ->
                val s = q("search")?.lowercase()
                (s == null || listOf(o.number, o.customerName, o.phone).any { it.lowercase().contains(s) }) &&
                    (q("status") == null || o.status.equals(q("status"), true))
            }.let { list ->
                when (q("sort")) {
                    "oldest" -> list.sortedBy { it.createdAtUtc }
                    "highest" -> list.sortedByDescending { it.total }
                    "lowest" -> list.sortedBy { it.total }
                    else -> list.sortedWith(compareByDescending<MobileOrderDetailsDto> { it.createdAtUtc }.thenByDescending { it.id })
                }
            }.map { o ->
                MobileOrderListItemDto(o.id, o.number, o.customerName, o.phone, o.wilayaName, o.total,
                    o.createdAtUtc, o.status, o.items.sumOf { it.quantity }, o.deliveryType, data.orderSources[o.id], o.shipment?.status)
            }, url, 20))
            "GET orders/locations" -> json(200, data.wilayas)
            "GET orders/#" -> json(200, data.order(id))
            "PUT orders/#/status" -> json(200, data.setOrderStatus(id, body(MobileOrderStatusRequest::class.java).status))
            "PUT orders/#" -> json(200, data.editOrder(id, body(MobileEditOrderRequest::class.java)))
            "PUT orders/#/admin-note" -> json(200, data.setAdminNote(id, body(MobileAdminNoteRequest::class.java).adminNote))
            "DELETE orders/#" -> { data.deleteOrder(id); empty() }
            "POST orders/manual" -> {
                val idem = r.getHeader("Idempotency-Key")?.takeIf { it.isNotBlank() } ?: fail(400, "idempotency_key_required")
                data.orderKeys[idem]?.let { json(200, data.order(it)) }
                    ?: json(201, data.createOrder(body(MobileManualOrderRequest::class.java)).also { data.orderKeys[idem] = it.id })
            }
            "GET products" -> json(200, page(data.products.filter { p ->
                val s = q("search")?.lowercase()
                (s == null || p.name.lowercase().contains(s) || p.variants.any { it.sku?.lowercase()?.contains(s) == true }) &&
                    (q("categoryId") == null || p.categoryId == q("categoryId")!!.toInt()) &&
                    (q("isActive") == null || p.isActive == q("isActive").toBoolean()) &&
                    (q("lowStock") != "true" || p.availableStockQuantity <= data.lowStockThreshold)
            }.let { list ->
                when (q("sort")) {
                    "highest" -> list.sortedByDescending { it.price }
                    "lowest" -> list.sortedBy { it.price }
                    "lowstock" -> list.sortedBy { it.availableStockQuantity }
                    else -> list.sortedWith(compareByDescending<MobileProductDetailsDto> { it.createdAtUtc }.thenByDescending { it.id })
                }
            }.map { p ->
                MobileProductListItemDto(p.id, p.name, p.categoryId, p.categoryName, p.price, p.oldPrice, p.stockQuantity, p.isActive, p.isFeatured,
                    p.imageUrl, p.reservedStockQuantity, p.availableStockQuantity, p.productType)
            }, url, 24))
            "GET products/#" -> json(200, data.product(id))
            "POST products" -> (r.getHeader("Idempotency-Key")).let { k ->
                val known = k != null && k in data.productKeys
                json(if (known) 200 else 201, data.createProduct(k, body(MobileProductUpsertRequest::class.java)))
            }
            "PUT products/#" -> json(200, data.updateProduct(id, body(MobileProductUpsertRequest::class.java)))
            "PUT products/#/status" -> body(MobileProductStatusRequest::class.java).let { json(200, data.setProductStatus(id, it.isActive, it.expectedRevision)) }
            "PUT products/#/media" -> body(MobileProductMediaUpdateRequest::class.java).let { json(200, data.setProductMedia(id, it.media, it.expectedRevision)) }
            "POST products/media/stage" -> stage("product", r, raw)
            "POST categories/media/stage" -> stage("category", r, raw)
            "GET categories" -> json(200, data.categoryList())
            "POST categories" -> json(201, data.saveCategory(null, body(MobileCategoryUpsertRequest::class.java)))
            "PUT categories/#" -> json(200, data.saveCategory(id, body(MobileCategoryUpsertRequest::class.java)))
            "DELETE categories/#" -> { data.deleteCategory(id); empty() }
            "POST devices/register" -> data.registerDevice(body(MobileDeviceRegisterRequest::class.java)).let { json(200, mapOf("id" to it.id, "isActive" to it.isActive)) }
            "POST devices/unregister" -> { data.unregisterDevice(body(MobileDeviceUnregisterRequest::class.java).fcmToken); empty() }
            else -> fail(404, "not_found")
        }
    }

    private fun <T> page(all: List<T>, url: HttpUrl, defaultSize: Int): MobilePagedResponse<T> {
        val page = url.queryParameter("page")?.toInt() ?: 1
        val size = url.queryParameter("pageSize")?.toInt() ?: defaultSize
        if (page < 1 || size !in 1..100) fail(400, "validation_error")
        return MobilePagedResponse(all.drop((page - 1) * size).take(size), page, size, all.size, (all.size + size - 1) / size)
    }

    /** Reads the first part of a multipart upload and stages it. */
    private fun stage(kind: String, r: RecordedRequest, raw: ByteArray): MockResponse {
        val type = r.getHeader("Content-Type")?.toMediaType() ?: fail(400, "validation_error")
        MultipartReader(raw.toResponseBody(type)).use { reader ->
            val part = reader.nextPart() ?: fail(400, "media_empty")
            val partType = part.headers["Content-Type"] ?: "application/octet-stream"
            return json(200, data.stage(kind, partType.substringBefore(';').trim(), part.body.readByteArray()))
        }
    }

    /** Serves uploaded files, and a small blue PNG for any other image path (the seed's images). */
    private fun media(path: String): MockResponse {
        val (type, bytes) = data.files[path] ?: if (path.endsWith(".png")) "image/png" to Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR42mPQqDgBRwzEcQA/UhaBD7/eiwAAAABJRU5ErkJggg==") else fail(404, "not_found")
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }
}
