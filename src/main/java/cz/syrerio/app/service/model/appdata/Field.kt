/*
 * Holds one field record that Gson reads from JSON, linked to a section through sectionId and
 * ranked by order.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only name may be null.
 */
data class Field(
    @SerializedName("id")
    val id : Int,
    @SerializedName("sectionId")
    val sectionId : Int,
    @SerializedName("name")
    val name : String?,
    @SerializedName("type")
    val type : String,
    @SerializedName("required")
    val required : Boolean,
    @SerializedName("order")
    val order : Int
) : Serializable
