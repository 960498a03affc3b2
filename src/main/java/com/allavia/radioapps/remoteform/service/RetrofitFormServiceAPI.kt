/*
 * Retrofit declarations for submitting form responses; one takes a full URL, the other builds the
 * path from a form id.
 */
package com.allavia.radioapps.remoteform.service

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface RetrofitFormServiceAPI {

    @GET
    suspend fun submit(@Url url: String) : Response<Void?>

    @GET("forms/d/e/{id}/formResponse")
    suspend fun submit(@Path("id") idString: String, @QueryMap params: Map<String, String?>)


}
