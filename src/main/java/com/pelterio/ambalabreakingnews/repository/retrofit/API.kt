/*
 * Declares the Retrofit endpoints the app calls. All but one post a multipart form to the same
 * GetApi path, with a key part and an api_name part, so the server picks the action from api_name
 * rather than from the URL. Each method returns a Call that the caller must enqueue or execute
 * before anything is sent. getOTP is the only GET, and it builds its URL from four path segments.
 */
package com.pelterio.ambalabreakingnews.repository.retrofit

import com.pelterio.ambalabreakingnews.models.appModels.GetFormDataResponse
import com.pelterio.ambalabreakingnews.models.appModels.PojoOTPResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNewsListResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationDelete
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.SingleNewsResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.TokenSender
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface API {

    //app
    @Multipart
    @POST(GetApi)
    fun apiGetBreakingNews(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("page_no") page_no: RequestBody
    ): Call<PojoNewsListResponse>

    /**
     * Same response type as apiPostNewsList; this one filters by category_name instead of
     * news_type.
     */
    @Multipart
    @POST(GetApi)
    fun apiPostCatNewsList(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("category_name") requestName: RequestBody,
        @Part("page_no") page_no: RequestBody
    ): Call<PojoNewsListResponse>

    /**
     * Pages through a news list filtered by news_type, and page_no selects the page.
     */
    @Multipart
    @POST(GetApi)
    fun apiPostNewsList(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("news_type") requestName: RequestBody,
        @Part("page_no") page_no: RequestBody
    ): Call<PojoNewsListResponse>



    /**
     * Fetches one article by its news_id and returns a SingleNewsResponse rather than a list.
     */
    @Multipart
    @POST(GetApi)
    fun getSingleNews(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("news_id") requestName: RequestBody
    ): Call<SingleNewsResponse>


    /**
     * Deletes a single notification on the server, identified by notification_id.
     */
    @Multipart
    @POST(GetApi)
    fun removeNotification(
            @Part("ATHENTICATION_KEY") auth: RequestBody,
            @Part("api_name") apiName: RequestBody,
            @Part("notification_id") notificationId: RequestBody
    ): Call<PojoNotificationDelete>



    /**
     * Lists the notifications stored on the server for one device_id.
     */
    @Multipart
    @POST(GetApi)
    fun apiGetNotification(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("device_id") deviceId: RequestBody
    ): Call<PojoNotificationResponse>

    /**
     * Submits a reader's form, and every field, including user_file, travels as its own
     * RequestBody part.
     */
    @Multipart
    @POST(GetApi)
    fun sendFormDataNews(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("user_name") user_name: RequestBody,
        @Part("user_address") user_address: RequestBody,
        @Part("user_phone") user_phone: RequestBody,
        @Part("user_message") user_message: RequestBody,
        @Part("user_file") user_file: RequestBody
    ): Call<GetFormDataResponse>

    /**
     * Registers a push token against device_id, and the reply is a TokenSender carrying status and
     * msg.
     */
    @Multipart
    @POST(GetApi)
    fun sendToken(
        @Part("ATHENTICATION_KEY") auth: RequestBody,
        @Part("api_name") apiName: RequestBody,
        @Part("token") token: RequestBody,
        @Part("device_id") device_id: RequestBody
    ): Call<TokenSender>


    @GET("api/{carName}/{carSeries}/{year}/{driveType}")
    fun getOTP(
        @Path("carName") carName: String,
        @Path("carSeries") carSeries: String,
        @Path("year") year: String,
        @Path("driveType") driveType: String
    ): Call<List<PojoOTPResponse>>
}
