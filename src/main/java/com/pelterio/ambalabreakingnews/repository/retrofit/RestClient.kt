/*
 * Builds Retrofit proxies of the API interface over two OkHttp clients that are created once in
 * the companion's init. One client uses 30-second timeouts for normal calls and the other uses
 * 120-second timeouts for uploads. Each read of client or uploadClient builds a fresh Retrofit and
 * proxy and overwrites the shared retrofit field with the latest one.
 */
package com.pelterio.ambalabreakingnews.repository.retrofit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

class RestClient {

    companion object {
        private var retrofit: Retrofit? = null
        private val httpClient: OkHttpClient

        /**
         * Uses only Gson, so every response must be JSON that maps onto the Pojo types.
         */
        val client: API
            get() {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build()

                return retrofit!!.create(API::class.java)
            }
        /**
         * Scalars is registered before Gson, so String and primitive bodies are handled as plain
         * text and every other type falls through to Gson.
         */
        val uploadClient: API
            get() {
                retrofit = Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(imageHttpClient)
                    .build()
                return retrofit!!.create(API::class.java)
            }


        /**
         * Declared after the getters but assigned in init, which runs once when the companion is
         * first touched.
         */
        private val imageHttpClient: OkHttpClient
        // init okhttp clients with their service call timeouts
        init {
            val interceptor = HttpLoggingInterceptor()
            // BASIC logs the request line and the response status, not headers or bodies.
            interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

            httpClient = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS).build()

            val imageInterceptor = HttpLoggingInterceptor()
            imageInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)

            imageHttpClient = OkHttpClient.Builder()
                .addInterceptor(imageInterceptor)
                .connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS).build()

        }
    }
}
