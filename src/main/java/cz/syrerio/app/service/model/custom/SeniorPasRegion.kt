/*
 * Gson-mapped region with its id, name and nested district list, which may be null.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class SeniorPasRegion(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String?,
        @SerializedName("districts")
        val districts: ArrayList<SeniorPasDistrict>?
)
