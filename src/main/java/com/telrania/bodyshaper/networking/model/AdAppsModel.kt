/*
 * Gson shape of the ad-apps reply, reusing MoreAppsModel.PromoAds for each promoAds item.
 */
package com.telrania.bodyshaper.networking.model

import com.google.gson.annotations.SerializedName

data class AdAppsModel (
    @SerializedName("iconUrl")
    val iconUrl : String,

    @SerializedName("promoAds")
    val list : List<MoreAppsModel.PromoAds>
)
