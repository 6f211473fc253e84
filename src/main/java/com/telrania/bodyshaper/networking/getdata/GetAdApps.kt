/*
 * Resolves refCode to a URL through NetworkUtils as soon as the object is built, then requests
 * that URL through the shared Retrofit instance and parses the reply into AdAppsModel. Both steps
 * run asynchronously, and the call from the second step is kept in mCall. The optional Callback
 * receives the result. Calling destroy() cancels whichever step is still pending once the caller
 * no longer wants the result.
 */
package com.telrania.bodyshaper.networking.getdata

import com.telrania.bodyshaper.MyApplication
import com.telrania.bodyshaper.networking.model.AdAppsModel
import com.telrania.bodyshaper.networking.utils.ApiService
import com.telrania.bodyshaper.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

class GetAdApps(refCode : Int, private val mCallback: Callback?) {

    private var mCall : Call<AdAppsModel>? = null
    private val mNetworkUtils : NetworkUtils = NetworkUtils()

    init {
        getJsonObject(refCode)
    }

    private fun getJsonObject(refCode: Int) {
        mNetworkUtils.getJsonUrl(refCode, object : NetworkUtils.OnJsonResponseListener{
            override fun onFetched(url: String, refCode: Int) {
                getData(url)
            }

            override fun onError(message: String) {
            }

        })
    }

    private fun getData(url : String) {
        val retrofit: Retrofit = MyApplication.retrofitInstance
        val apiService: ApiService = retrofit.create(ApiService::class.java)

        mCall = apiService.getAdApps(url)
        mCall?.enqueue(object : retrofit2.Callback<AdAppsModel>{
            override fun onResponse(call: Call<AdAppsModel>, response: Response<AdAppsModel>) {
                // Retrofit's body() is null for non-2xx replies or an empty body, so
                // onAdAppsLoaded may receive null.
                mCallback?.onAdAppsLoaded(response.body())
            }

            override fun onFailure(call: Call<AdAppsModel>, t: Throwable) {
            }

        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    interface Callback {
        fun onAdAppsLoaded(adAppsModel : AdAppsModel?)
    }
}
