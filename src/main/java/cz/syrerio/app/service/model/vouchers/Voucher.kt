/*
 * Holds one voucher as read by Gson from JSON keys of the same names. Every field but id may be
 * null, and the class is Java-serializable.
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

data class Voucher(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("validTo")
    val validTo: Date?
) : Serializable
