/*
 * Loads the more-apps list in two chained asynchronous steps. The constructor immediately has
 * NetworkUtils turn refCode into a URL, and that URL then becomes a Retrofit call stored in mCall,
 * whose reply is parsed into MoreAppsModel. A null Callback still lets the request run but drops
 * the result. Calling destroy() cancels both the URL lookup and the request.
 */
package com.telrania.bodyshaper.networking.getdata

import com.telrania.bodyshaper.MyApplication
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.telrania.bodyshaper.networking.utils.ApiService
import com.telrania.bodyshaper.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

class GetMoreApps(refCode: Int, private val mCallback: Callback?) {

    private var mCall : Call<MoreAppsModel>? = null
    private val mNetworkUtils : NetworkUtils = NetworkUtils()

    init {
        getJsonObject(refCode)
    }

    private fun getJsonObject(refCode : Int){
        mNetworkUtils.getJsonUrl(refCode, object : NetworkUtils.OnJsonResponseListener{
            override fun onFetched(url: String, refCode: Int) {
                getData(url)
            }

            override fun onError(message: String) {
            }

        })
    }

    private fun getData(url: String) {
        val retrofit: Retrofit = MyApplication.retrofitInstance
        val apiService: ApiService = retrofit.create(ApiService::class.java)

        mCall = apiService.getMoreApps(url)
        mCall?.enqueue(object : retrofit2.Callback<MoreAppsModel>{
            override fun onResponse(call: Call<MoreAppsModel>, response: Response<MoreAppsModel>) {
                // response.body() is null whenever the server answers with a non-2xx status, so
                // the listener must handle a null model.
                mCallback?.onMoreAppsLoaded(response.body())
            }

            override fun onFailure(call: Call<MoreAppsModel>, t: Throwable) {
            }

        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    interface Callback {
        fun onMoreAppsLoaded(moreAppsModel : MoreAppsModel?)
    }
}
