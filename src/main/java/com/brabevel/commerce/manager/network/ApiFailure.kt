package com.brabevel.commerce.manager.network

import com.google.gson.JsonParseException
import com.google.gson.stream.MalformedJsonException
import java.io.EOFException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/** What went wrong with a store API call, in the terms the screens turn into messages. */
enum class ApiFailureKind {
    InvalidCredentials,
    RateLimited,
    PermissionDenied,
    StoreUnavailable,
    Offline,
    Timeout,
    MalformedResponse,
    SessionSaveFailed,
    NotFound,
    Conflict,
    Unknown,
}

/** retryAfterSeconds is the server's Retry-After delay when it sent one in seconds. */
data class ApiFailure(val kind: ApiFailureKind, val retryAfterSeconds: Long? = null)

object ApiFailureMapper {
    fun fromHttp(code: Int, retryAfter: String?): ApiFailure {
        val kind = when (code) {
            // Rejected sign-in input (400/422) and wrong credentials (401) read the same to the user.
            400, 401, 422 -> ApiFailureKind.InvalidCredentials
            403 -> ApiFailureKind.PermissionDenied
            404 -> ApiFailureKind.NotFound
            408 -> ApiFailureKind.Timeout
            409 -> ApiFailureKind.Conflict
            429 -> ApiFailureKind.RateLimited
            in 500..599 -> ApiFailureKind.StoreUnavailable
            else -> ApiFailureKind.Unknown
        }
        return ApiFailure(kind, retryAfter?.trim()?.toLongOrNull()?.takeIf { it >= 0 })
    }

    fun fromThrowable(error: Throwable): ApiFailure = ApiFailure(
        when (error) {
            is UnknownHostException, is ConnectException, is NoRouteToHostException -> ApiFailureKind.Offline
            is SocketTimeoutException -> ApiFailureKind.Timeout
            is JsonParseException, is MalformedJsonException, is EOFException -> ApiFailureKind.MalformedResponse
            else -> ApiFailureKind.Unknown
        })
}
