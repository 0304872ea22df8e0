package com.brabevel.commerce.manager.products

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.FileNotFoundException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The picked file as the multipart part "file": its bytes, display name and type as the content
 * resolver gives them.
 */
internal fun mediaPart(context: Context, uri: Uri): MultipartBody.Part {
    val resolver = context.contentResolver
    // The whole file is read into memory. A null stream is reported as FileNotFoundException
    // carrying the uri.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: throw FileNotFoundException(uri.toString())
    // The file name falls back from the display name to the uri's last path segment, then "image".
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "image"
    // The type defaults to image/jpeg when the resolver gives none.
    val type = resolver.getType(uri) ?: "image/jpeg"
    return MultipartBody.Part.createFormData("file", name, bytes.toRequestBody(type.toMediaTypeOrNull()))
}
