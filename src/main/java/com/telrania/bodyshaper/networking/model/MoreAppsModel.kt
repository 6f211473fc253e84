/*
 * Gson shape of the more-apps reply: an iconUrl plus the promoAds array, where each item carries a
 * name, an icon and an appId.
 */
package com.telrania.bodyshaper.networking.model

import com.google.gson.annotations.SerializedName

data class MoreAppsModel (
    @SerializedName("iconUrl")
    val iconUrl : String,

    @SerializedName("promoAds")
    val list: List<PromoAds>
) {
    data class PromoAds (
        @SerializedName("name")
        val name: String,

        @SerializedName("icon")
        val icon: String,

        @SerializedName("appId")
        val appId: String
    )
}
