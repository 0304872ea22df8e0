package com.brabevel.commerce.manager.network

import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The store's sign-in endpoints; relative paths like MobileApi's. */
internal interface AuthApi {
    @POST("api/mobile/auth/login")
    suspend fun login(@Body request: MobileLoginRequest): Response<MobileAuthResponse>

    @POST("api/mobile/auth/logout")
    suspend fun logout(@Body request: MobileLogoutRequest): Response<Unit>

    @GET("api/mobile/auth/me")
    suspend fun me(@Header("Authorization") authorization: String): Response<MobileUserDto>

    /** Blocking (execute()), because it runs inside OkHttp's authenticator and interceptor. */
    @POST("api/mobile/auth/refresh")
    fun refresh(@Body request: MobileRefreshRequest): Call<MobileAuthResponse>
}

internal object AuthApiFactory {
    /** A client without the authorization interceptor or authenticator: these calls carry their own credentials. */
    fun createForStore(domain: String): AuthApi {
        val client = OkHttpClient.Builder()
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()
        return Retrofit.Builder()
            .baseUrl(ApiUrlResolver.apiBaseUrl(domain))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .build()
            .create(AuthApi::class.java)
    }
}
