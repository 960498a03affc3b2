/*
 * Submits form answers by building a prefilled response URL and sending it as a GET request
 * through Retrofit. queryItems turns one answer into an entry.<id>=value pair, submit joins the
 * pairs for the answered items, and the API call returns only the response status. The Retrofit
 * client is built once in the constructor, so the server URL property is read then for the base
 * URL and again on each submit for the full URL.
 */
package com.allavia.radioapps.remoteform.service

import com.google.gson.GsonBuilder
import com.allavia.radioapps.remoteform.model.GoogleForm
import com.allavia.radioapps.remoteform.model.GoogleFormItem
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

/**
 * The form server. The system property radioapps.formServer points the app at another one.
 */
val formServerUrl: String get() = System.getProperty("radioapps.formServer") ?: "https://docs.google.com/"

/**
 * Text answers are sent as given. Checkbox and list answers are indices parsed with toInt into
 * choices, so "1" sends choices[1]. Other item types give null and are left out.
 */
fun GoogleFormItem.queryItems(result: String) : String? {
    return when (type) {
        // Free text and choice values are URL-encoded as UTF-8.
        GoogleFormItem.DataType.text, GoogleFormItem.DataType.paragraphText -> "entry."+id+"="+URLEncoder.encode(result, "utf8")
        GoogleFormItem.DataType.checkbox, GoogleFormItem.DataType.list -> "entry."+id+"="+URLEncoder.encode(choices[result.toInt()], "utf8")
        else -> null
    }
}

class GoogleFormService : FormService {

    private lateinit var api: RetrofitFormServiceAPI

    init {
        initialiseRetrofit()
    }

    private fun initialiseRetrofit() {

        val okHttpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(object : Interceptor {
                // Adds a header asking for a JSON response on every request.
                override fun intercept(chain: Interceptor.Chain): Response {

                    val request = chain.request().newBuilder()

                    request.addHeader("Accept", "application/json")

                    return chain.proceed(request.build())
                }

            })
            .build()

        val gson = GsonBuilder().create()

        val retrofit = Retrofit.Builder()
            .baseUrl(formServerUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okHttpClient)
            .build()
        api = retrofit.create(RetrofitFormServiceAPI::class.java)
    }

    override suspend fun submit(form: GoogleForm, results: Map<Int, String?>): Boolean {
        // build the prefilled query string from the answered items
        val query = "?usp=pp_url&" + mutableListOf<String>().let { list ->
            form.items.forEach { item ->
                val q = results[item.id]?.let { item.queryItems(it) }
                // An item adds no pair when it has no answer, its answer is null, or its type is
                // unsupported.
                if (q != null) list.add(q)
            }
            list.joinToString("&")
        }

        val url = formServerUrl + "forms/d/e/" + form.id + "/formResponse" + query
        val response = api.submit(url)
        // Success means exactly status 200; any other status gives false.
        return response.code() == 200
    }

    /**
     * Maps an HTTP response code to a FormError.
     */
    private fun mapResponseCode(code: Int): FormError {
        return FormError.fromCode(code) ?: FormError.network("Unexpected code : $code")
    }
}
