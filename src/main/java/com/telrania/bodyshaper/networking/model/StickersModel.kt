/*
 * Gson shape of the stickers reply: an imageUrl plus entries, each holding an id and an image.
 */
package com.telrania.bodyshaper.networking.model

import com.google.gson.annotations.SerializedName

data class StickersModel (
    @SerializedName("imageUrl")
    val imageUrl : String,

    @SerializedName(value = "categories", alternate = ["stickers", "overlays"])
    val list: List<Categories>
) {
    data class Categories (
        @SerializedName("id")
        val refCode: String,

        @SerializedName("image")
        val image: String
    )
}
