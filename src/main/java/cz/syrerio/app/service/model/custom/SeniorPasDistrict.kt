/*
 * Gson-mapped district; a missing id leaves the Int at 0.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

data class SeniorPasDistrict(
        @SerializedName("id")
        val id: Int,
        @SerializedName("name")
        val name: String?
)
