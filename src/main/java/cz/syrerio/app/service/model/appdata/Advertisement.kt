/*
 * Holds one advertisement record that Gson reads from JSON, with each property bound to the key
 * named in its annotation.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only image, url and duration may be null.
 */
data class Advertisement(
    @SerializedName("id")
    val id :  Int,
    @SerializedName("image")
    val image : String?,
    @SerializedName("url")
    val url : String?,
    @SerializedName("position")
    val position : String,
    @SerializedName("visibility")
    val visibility : Boolean,
    @SerializedName("duration")
    val duration : Int?
) : Serializable
