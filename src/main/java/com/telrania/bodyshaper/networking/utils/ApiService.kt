/*
 * Declares Retrofit GET calls whose full address is passed at call time through @Url; each returns
 * a Call that yields a stickers, more-apps or ad-apps model.
 */
package com.telrania.bodyshaper.networking.utils

import com.telrania.bodyshaper.networking.model.AdAppsModel
import com.telrania.bodyshaper.networking.model.MoreAppsModel
import com.telrania.bodyshaper.networking.model.StickersModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Url

interface ApiService {

    @GET
    fun getStickers(@Url url: String): Call<StickersModel>

    @GET
    fun getMoreApps(@Url url: String): Call<MoreAppsModel>

    @GET
    fun getAdApps(@Url url: String): Call<AdAppsModel>
}
