/*
 * Declares the Retrofit endpoints of the provider API and builds the services that call them. The
 * Factory companion holds a shared logging interceptor and a lenient Gson instance; create()
 * builds a service whose requests carry the headers from AddHeaderInterceptor, while
 * createInterface() builds one without them. Each endpoint returns an RxJava Observable that
 * performs the call when subscribed, using form-encoded bodies for simple posts and multipart
 * bodies where image files are uploaded alongside text fields.
 */
package com.garriza.kindredapp.Network

import android.content.pm.ApplicationInfo
import com.google.gson.GsonBuilder
import com.garriza.drivilldriver.Helper.XuberApplication
import com.garriza.drivilldriver.model.ResponseArrayPojo
import com.garriza.drivilldriver.model.ResponsePojo
import com.garriza.drivilldriver.model.details.UserAllData
import com.garriza.drivilldriver.model.profile.ResultProfileData

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Path

interface ApiService {

    /**
     * create retrofit service
     */
    companion object Factory {
    /**
     * Logs full request and response bodies only when the app is built debuggable; a null
     * application context yields flags 0 and so no logging. The infix "and" binds tighter than
     * "!=", so the masked flag value is what gets compared with zero.
     */
    val httpLoggingInterceptor = HttpLoggingInterceptor()
        .apply { level = if ((XuberApplication.context?.applicationInfo?.flags ?: 0) and ApplicationInfo.FLAG_DEBUGGABLE != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE }

        /**
         * Lenient parsing lets Gson accept slightly malformed JSON instead of failing; both
         * factory methods share this instance.
         */
        val gson = GsonBuilder()
            .setLenient()
            .create()



        fun create(): ApiService {

            // Logging is an application interceptor and the header interceptor a network
            // interceptor; application interceptors run first, so the logged request does not yet
            // show the Authorization or X-Requested-With headers. Both timeouts are 360 seconds,
            // six minutes.
            val client = OkHttpClient.Builder()
                    .connectTimeout(360, TimeUnit.SECONDS)
                    .readTimeout(360, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                    .addNetworkInterceptor(AddHeaderInterceptor())
                    .build()
            // Retrofit uses the first converter factory that can handle a type, so String and
            // primitive bodies go through the scalars converter and every other type through Gson.
            // Retrofit also requires the base URL returned by serverUrl to end in a slash.
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(XuberApplication.serverUrl("https://203.0.113.10/"))
                    .client(client)
                    .build()
            return retrofit.create(ApiService::class.java)
        }

        fun createInterface(): ApiService {

            // Same settings as create() but without AddHeaderInterceptor, so calls made through
            // this service carry no bearer token and no X-Requested-With header.
            val client = OkHttpClient.Builder()
                    .connectTimeout(360, TimeUnit.SECONDS)
                    .readTimeout(360, TimeUnit.SECONDS)
                    .addInterceptor(httpLoggingInterceptor)
                                        .build()
            val retrofit = Retrofit.Builder()
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .baseUrl(XuberApplication.serverUrl("https://203.0.113.10/"))
                    .client(client)
                    .build()
            return retrofit.create(ApiService::class.java)
        }
    }
    /**
     *Hit vehicle type Api
     */
    @GET("api/user/provider/services/types")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun vehicle_type(): Observable<ResponseArrayPojo>
    /**
     *Hit getting_map_location Api
     *
     *
     */
    @GET("api/user/provider/location")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getLocation( ): Observable<ResponseArrayPojo>

    /**
     *Hit getBrand Api
     *
     *1. get the brand
     */
    @GET("api/user/provider/brands/{id}")
    @Headers("Content-Type: application/x-www-form-urlencoded")
    fun getBrands(@Path("id") groupId: String): Observable<ResponseArrayPojo>

    /**
 *Hit brandDetail Api
 *
 *Here using post map
 *
 * and adding parameters to service
 * */
@FormUrlEncoded
@POST("api/user/provider/brands/models")
fun brandDetails(@FieldMap map: Map<String, @JvmSuppressWildcards Any>): Observable<ResponsePojo>


    /**
     *Hit Login Api
     *
     *Here using post map
     *
     * and adding parameters to service
     * */
    @FormUrlEncoded
    @POST("api/user/provider/login")
    fun login(@FieldMap map: HashMap<String, Any>): Observable<ResponsePojo?>?

    /**
     *Hit Register Api
     *
     *Here using post map
     *
     * and adding parameters to service
     * */
    @Multipart
    @POST("api/provider/register")
    fun register(@Part avatar: MultipartBody.Part?, @Part enlist: MultipartBody.Part?,
                 @Part registrationCard: MultipartBody.Part?,
                 @PartMap map: HashMap<String, RequestBody>): Observable<ResponsePojo>

    /**
     * Retrofit leaves a null part out of the request, so any of the three images can be omitted;
     * each map entry becomes a text part named by its key.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("api/provider/profile/vehicle")
    fun vehicle(
        @Part fileToUpload_passport: MultipartBody.Part?,
        @Part fileToUpload_licence: MultipartBody.Part?,
        @Part vehiclePic: MultipartBody.Part?,
        @PartMap map: HashMap<String, RequestBody>
    ): Observable<UserAllData>

    /**
     * Takes the same parts as vehicle() but parses the reply as ResponsePojo rather than
     * UserAllData.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("api/provider/profile/vehicle/update")
    fun vehicleUpdate(
        @Part fileToUpload_passport: MultipartBody.Part?,
        @Part fileToUpload_licence: MultipartBody.Part?,
        @Part vehiclePic: MultipartBody.Part?,
        @PartMap map: HashMap<String, RequestBody>
    ): Observable<ResponsePojo>

    @Headers("Accept: application/json")
    @Multipart
    @POST("api/provider/profile/driver")
    fun profile(
        @Part passport_image: MultipartBody.Part?,
        @Part license_image: MultipartBody.Part?,
        @PartMap map: HashMap<String, RequestBody>
    ): Observable<ResponsePojo>

    /**
     * Like profile() with an extra enlistment licence image, and the reply is parsed as
     * ResultProfileData.
     */
    @Headers("Accept: application/json")
    @Multipart
    @POST("api/provider/profile/info")
    fun updatePersonalInfo(
        @Part passport_image: MultipartBody.Part?,
        @Part license_image: MultipartBody.Part?,
        @Part enlistment_license_image: MultipartBody.Part?,
        @PartMap map: HashMap<String, RequestBody>
    ): Observable<ResultProfileData>
}
