/*
 * Fetches sticker data by first having NetworkUtils resolve refCode into a URL, then running the
 * Retrofit request for that URL and parsing the reply into StickersModel. Both the URL lookup and
 * the request run asynchronously. Failures from either step reach the Callback's onError, and a
 * successful reply reaches onStickersLoaded. Calling destroy() cancels both pending operations.
 */
package com.telrania.bodyshaper.networking.getdata

import com.telrania.bodyshaper.MyApplication
import com.telrania.bodyshaper.networking.model.StickersModel
import com.telrania.bodyshaper.networking.utils.ApiService
import com.telrania.bodyshaper.networking.utils.NetworkUtils
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit

class GetStickers(refCode : Int, private val mCallback: Callback?) {

    private var mCall : Call<StickersModel>? = null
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
                // Passes a failed URL lookup to the caller, so getData never runs in that case.
                mCallback?.onError(message)
            }

        })
    }

    private fun getData(url : String) {
        val retrofit: Retrofit = MyApplication.retrofitInstance
        val apiService: ApiService = retrofit.create(ApiService::class.java)

        mCall = apiService.getStickers(url)
        mCall?.enqueue(object : retrofit2.Callback<StickersModel>{
            override fun onResponse(call: Call<StickersModel>, response: Response<StickersModel>) {
                // The model is null for non-2xx replies, because Retrofit then leaves body() empty
                // and onError is not called.
                mCallback?.onStickersLoaded(response.body())
            }

            override fun onFailure(call: Call<StickersModel>, t: Throwable) {
                // Throwable.message can be null, so a fixed text keeps onError's String non-null.
                mCallback?.onError(t.message ?: "Server error")
            }

        })
    }

    fun destroy() {
        mNetworkUtils.cancel()
        mCall?.cancel()
    }

    interface Callback {
        fun onError(message : String)
        fun onStickersLoaded(stickersModel: StickersModel?)
    }
}
