/*
 * Gson-parsed category that pairs a numeric id with an optional name.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

data class SeniorPasCategory(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String?
)
