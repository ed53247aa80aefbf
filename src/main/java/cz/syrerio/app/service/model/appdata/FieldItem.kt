/*
 * Holds one item record that Gson reads from JSON, linked to its field through fieldId and ranked
 * by order.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FieldItem(
    @SerializedName("id")
    val id : Int,
    @SerializedName("fieldId")
    val fieldId : Int,
    @SerializedName("name")
    val name : String?,
    @SerializedName("order")
    val order : Int
) : Serializable
