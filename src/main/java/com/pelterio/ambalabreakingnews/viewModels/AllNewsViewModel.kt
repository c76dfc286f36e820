/*
 * Wraps a set of Retrofit calls to the news backend in one view model and hands their results to
 * the UI through LiveData fields. Each request method sets the shared loading flag from
 * observeLoader, builds a call through RestClient.client and enqueues it. Its callback then clears
 * the flag and publishes the body to the matching LiveData field. Network failures (IOException),
 * and exceptions raised while publishing, go to a single errorResponse field that every request
 * shares, like the loading flag. Writing through .value requires the callbacks to arrive on the
 * main thread.
 */
package com.pelterio.ambalabreakingnews.viewModels

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.pelterio.ambalabreakingnews.R
import com.pelterio.ambalabreakingnews.models.appModels.GetFormDataResponse
import com.pelterio.ambalabreakingnews.models.appModels.UploadObject
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNewsListResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationDelete
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.PojoNotificationResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.SingleNewsResponse
import com.pelterio.ambalabreakingnews.models.retrofitModel.response.TokenSender
import com.pelterio.ambalabreakingnews.repository.retrofit.RestClient

import java.io.ByteArrayOutputStream
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Lives as long as its owner's ViewModelStore, so results delivered after a configuration change
 * still reach the re-attached observers.
 */
class AllNewsViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Holds the Application, not an Activity, so keeping it for the view model's lifetime does not
     * pin a screen; it is used only to resolve error strings.
     */
    private var mContext: Context = application
    /**
     * One flag for all requests: whichever call finishes first sets it false, even while others
     * are still in flight, and a call started with observeLoader false also clears it at once.
     */
    private val isLoading = MutableLiveData<Boolean>()
    /**
     * Carries either the localized network-error text or an exception message; nothing here clears
     * it on success, so observers keep seeing the latest error.
     */
    val errorResponse = MutableLiveData<String>()
    /**
     * Each result field keeps only the last body received, so a request for page 2 replaces the
     * page 1 value rather than appending to it.
     */
    var getNewsListResponse: MutableLiveData<PojoNewsListResponse> = MutableLiveData()
    var getAllNotification: MutableLiveData<PojoNotificationResponse> = MutableLiveData()
    /**
     * Written by both getAllCatNewsListData and getBreakingNews, so observers cannot tell which
     * request produced the current value; the later response wins.
     */
    var getCatNewsList: MutableLiveData<PojoNewsListResponse> = MutableLiveData()
    var getToken: MutableLiveData<TokenSender> = MutableLiveData()
    var getFormDataResponse: MutableLiveData<List<GetFormDataResponse>> = MutableLiveData()
    var getSingleNewsResponse: MutableLiveData<SingleNewsResponse> = MutableLiveData()

    /**
     * Returns the mutable object itself, so callers can also set the flag.
     */
    fun isLoading(): MutableLiveData<Boolean> {
        return isLoading
    }

    /**
     * observeLoader decides whether the loader is shown and also whether exceptions caught while
     * publishing are reported; page_no is passed through unchanged and the body goes to
     * getNewsListResponse.
     */
    fun getNewsListResponse(auth: RequestBody, apiName: RequestBody, requestName: RequestBody,page_no:RequestBody, observeLoader: Boolean) {
        isLoading.value = observeLoader
        val apiPostNewsList = RestClient.client.apiPostNewsList(auth, apiName, requestName,page_no)
        apiPostNewsList.enqueue(object : Callback<PojoNewsListResponse> {
            override fun onResponse(call: Call<PojoNewsListResponse>, response: Response<PojoNewsListResponse>) {
                isLoading.value = false
                try {
                    // A null body, which Retrofit gives for a non-2xx status, is dropped silently:
                    // the loader clears, but neither data nor an error is published.
                    if (response.body() != null) {
                        response.body()?.let { getNewsListResponse.value = it }
                    }
                } catch (e: Exception) {
                    // setValue dispatches to active observers synchronously, so this catch also
                    // traps exceptions thrown inside an observer; with observeLoader false they
                    // are swallowed.
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

            override fun onFailure(call: Call<PojoNewsListResponse>, t: Throwable) {

                isLoading.value = false
                // Only IOException (no connection, timeout) is reported; other failures, such as a
                // body that cannot be converted, just clear the loader.
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }
        })
    }

    /**
     * Same flow as getNewsListResponse but against the category endpoint, publishing to
     * getCatNewsList.
     */
    fun getAllCatNewsListData(auth: RequestBody, apiName: RequestBody, requestName: RequestBody,page_no:RequestBody, observeLoader: Boolean) {
        isLoading.value = observeLoader
        val apiPostNewsList = RestClient.client.apiPostCatNewsList(auth, apiName, requestName,page_no)
        apiPostNewsList.enqueue(object : Callback<PojoNewsListResponse> {
            override fun onResponse(call: Call<PojoNewsListResponse>, response: Response<PojoNewsListResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { getCatNewsList.value = it }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

            override fun onFailure(call: Call<PojoNewsListResponse>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }
        })
    }
    /**
     * Takes no requestName; it calls the breaking-news endpoint and publishes into getCatNewsList,
     * the same field as the category lists.
     */
    fun getBreakingNews(auth: RequestBody, apiName: RequestBody,page_no:RequestBody, observeLoader: Boolean) {
        isLoading.value = observeLoader
        val apiPostNewsList = RestClient.client.apiGetBreakingNews(auth, apiName,page_no)
        apiPostNewsList.enqueue(object : Callback<PojoNewsListResponse> {
            override fun onResponse(call: Call<PojoNewsListResponse>, response: Response<PojoNewsListResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { getCatNewsList.value = it }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

            override fun onFailure(call: Call<PojoNewsListResponse>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }
        })
    }

    /**
     * images must be non-empty. A first path that doesn't decode to a bitmap (a video, or a
     * picture with no file) is reported through errorResponse, and nothing is sent.
     */
    fun sentNews(
        auth: RequestBody,
        apiName: RequestBody,
        user_name: RequestBody,
        user_address: RequestBody,
        user_message: RequestBody,
        user_phone: RequestBody,
        images:ArrayList<UploadObject>,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader

        // Only the first image is uploaded, re-encoded as JPEG at quality 80
        val bmp = BitmapFactory.decodeFile(images.get(0).path)
        // decodeFile returns null instead of throwing when the file is missing or is not an image;
        // the loader is cleared here because no callback will run to clear it.
        if (bmp == null) {
            isLoading.value = false
            errorResponse.value = mContext.resources.getString(R.string.pictureError)
            return
        }
        // The bitmap is decoded at full resolution and re-compressed in memory, so a large photo
        // costs its whole pixel buffer plus the JPEG bytes.
        val stream = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, stream)
        val byteArray = stream.toByteArray()

        // The compressed bytes are sent as-is with the image/jpeg content type.
        val imageRequestBody  = RequestBody.create(MediaType.parse("image/jpeg"),byteArray)

        // The client takes the phone before the message, the reverse of this method's own
        // parameter order.
        val sendFormDataNews = RestClient.client.sendFormDataNews(auth,apiName,user_name,user_address,user_phone,user_message,imageRequestBody)
        sendFormDataNews.enqueue(object : Callback<GetFormDataResponse> {
            override fun onFailure(call: Call<GetFormDataResponse>, t: Throwable) {
                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }

            override fun onResponse(call: Call<GetFormDataResponse>, response: Response<GetFormDataResponse>) {
                isLoading.value = false
                try {
                    if (response.body() != null) {
                        // Wrapped with listOf because the field holds a list, so it always
                        // receives exactly one element here.
                        response.body()?.let { getFormDataResponse.value = listOf(it) }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }
        })
    }

    /**
     * Sends token and device_id to the server and publishes the reply to getToken, with the same
     * loader and error handling as the list requests.
     */
    fun sentToken(
        auth: RequestBody,
        apiName: RequestBody,
        token: RequestBody,
        device_id: RequestBody,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader
        val sendToken = RestClient.client.sendToken(auth, apiName, token, device_id)
        sendToken.enqueue(object : Callback<TokenSender> {
            override fun onResponse(call: Call<TokenSender>, response: Response<TokenSender>) {
                isLoading.value = false

                try {
                    if (response.body() != null) {
                        response.body()?.let { getToken.value = it }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

            override fun onFailure(call: Call<TokenSender>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }

        })

    }

    /**
     * Calls getSingleNews with requestName passed through and publishes the body to
     * getSingleNewsResponse.
     */
    fun getNews(
        auth: RequestBody,
        apiName: RequestBody,
        requestName: RequestBody,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader
        val getSingleNews = RestClient.client.getSingleNews(auth, apiName, requestName)
        getSingleNews.enqueue(object :Callback<SingleNewsResponse>{
            override fun onFailure(call: Call<SingleNewsResponse>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }

            override fun onResponse(
                call: Call<SingleNewsResponse>,
                response: Response<SingleNewsResponse>
            ) {

                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { getSingleNewsResponse.value = it }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

        })
    }

    /**
     * Calls removeNotification for notification_id; no LiveData receives the result, so a caller
     * learns of completion only from isLoading turning false or from an error.
     */
    fun removeNews(
        auth: RequestBody,
        apiName: RequestBody,
        notification_id: RequestBody,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader
        val removeNotification = RestClient.client.removeNotification(auth, apiName, notification_id)
        removeNotification.enqueue(object : Callback<PojoNotificationDelete> {
            override fun onResponse(
                call: Call<PojoNotificationDelete>,
                response: Response<PojoNotificationDelete>
            ) {
                isLoading.value = false

                try {
                    if (response.body() != null) {
                        // The server's msg is only logged at error level and is not shown to the
                        // user.
                        response.body()?.let {  Log.e("TAG:-",it.msg) }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

            override fun onFailure(call: Call<PojoNotificationDelete>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }

        })
    }

    /**
     * Requests notifications for deviceId and publishes them to getAllNotification. The method
     * shares its name with that property, and Kotlin allows this because the property's getter is
     * getGetAllNotification, not getAllNotification.
     */
    fun getAllNotification(
        auth: RequestBody,
        apiName: RequestBody,
        deviceId: RequestBody,
        observeLoader: Boolean
    ) {
        isLoading.value = observeLoader
        val apiGetNotification = RestClient.client.apiGetNotification(auth, apiName, deviceId)
        apiGetNotification.enqueue(object :Callback<PojoNotificationResponse>{
            override fun onFailure(call: Call<PojoNotificationResponse>, t: Throwable) {

                isLoading.value = false
                if (t is IOException) {
                    errorResponse.value = mContext.resources.getString(R.string.networkError)
                }
            }

            override fun onResponse(
                call: Call<PojoNotificationResponse>,
                response: Response<PojoNotificationResponse>
            ) {

                isLoading.value = false
                try {
                    if (response.body() != null) {
                        response.body()?.let { getAllNotification.value = it }
                    }
                } catch (e: Exception) {
                    if (observeLoader) {
                        errorResponse.value = e.message
                    }
                }
            }

        })
    }

}
