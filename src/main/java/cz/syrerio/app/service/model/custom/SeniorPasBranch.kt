/*
 * Describes one branch as parsed by Gson: its contact details, address, optional location and list
 * of discounts. Most fields are nullable, so missing JSON keys leave null there.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * distance has no SerializedName and defaults to null. Being a var, it can be set after parsing,
 * and as a constructor property it still counts in equals and hashCode.
 */
data class SeniorPasBranch(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("city")
    val city: String?,
    @SerializedName("psc")
    val psc: Int?,
    @SerializedName("district")
    val district: Int?,
    @SerializedName("districtName")
    val districtName: String?,
    @SerializedName("region")
    val region: Int?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("location")
    val location: SeniorPasLocation?,
    @SerializedName("discounts")
    val discounts: ArrayList<SeniorPasDiscount>,
    @SerializedName("category")
    val category: Int?,
    @SerializedName("web")
    val web: String?,
    @SerializedName("isEshop")
    val isEshop: Boolean,
    @SerializedName("level")
    val level: String?,
    var distance: Float? = null
) : Serializable
