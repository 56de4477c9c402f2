package com.server.auditor.ssh.client.app

import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.SyncRestInterface
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the server's REST interface. The key is read from [apiKey] on every request and sent as
 * `Authorization: ApiKey <username>:<key>`; the base address is the system property
 * [BASE_URL_PROPERTY], which defaults to this machine.
 */
class ApiClient(private val apiKey: () -> ApiKey?) {

    private val httpClient = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val request = chain.request().newBuilder()
            apiKey()?.let { request.header("Authorization", "ApiKey ${it.username}:${it.key}") }
            chain.proceed(request.build())
        }
        .build()

    fun syncRestInterface(): SyncRestInterface = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
        .client(httpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(SyncRestInterface::class.java)

    companion object {
        const val BASE_URL_PROPERTY = "api.base.url"
        private const val DEFAULT_BASE_URL = "http://127.0.0.1:8000/"
    }
}
