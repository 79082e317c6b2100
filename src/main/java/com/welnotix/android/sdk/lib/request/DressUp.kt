/*
 * Describes one DressUp entry read from JSON, with each SerializedName key naming the field it
 * fills. Serializable lets a whole entry go through Java serialization. Fields left nullable stay
 * null when their key is absent.
 */
package com.welnotix.android.sdk.lib.request

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DressUp : Serializable {

    @SerializedName("_id")
    val id: String? = null

    @SerializedName("mode")
    val mode: Int? = null

    @SerializedName("type")
    val type: Int = -1

    @SerializedName("status")
    val status: Int? = null

    @SerializedName("text")
    val text: String? = null

    @SerializedName("valid")
    val valid: Int? = null

    /**
     * Stays an empty string when the key is absent.
     */
    @SerializedName("medals")
    val medals: String = ""

    @SerializedName("link")
    val link: String? = null

    @SerializedName("linkType")
    val linkType: Int? = null

    @SerializedName("nickNameColor")
    val nickNameColor: String? = null

    @SerializedName("topLeftImage")
    val topLeftImage: String? = null

    @SerializedName("bottomLeftImage")
    val bottomLeftImage: String? = null

    @SerializedName("topRightImage")
    val topRightImage: String? = null

    @SerializedName("bottomRightImage")
    val bottomRightImage: String? = null

    @SerializedName("carGif")
    val carGif: String? = null

    @SerializedName("name")
    val name: String? = null

    @SerializedName("picture")
    val picture: String? = null

    @SerializedName("price")
    val price: Int? = null

    @SerializedName("roomId")
    val roomId: Long? = null

    @SerializedName("timestamp")
    val timestamp: Long? = null

    /**
     * With no SerializedName, Gson matches this field by its own name; being var, it can also be
     * set after parsing.
     */
    var androidBackgroundImage:String = ""

}
