/*
 * Gson-mapped discount entry; either field is null when absent from the JSON.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeniorPasDiscount(
        @SerializedName("description")
        val description: String?,
        @SerializedName("value")
        val value: Float?
) : Serializable
