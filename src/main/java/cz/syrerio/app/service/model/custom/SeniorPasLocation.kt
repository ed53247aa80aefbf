/*
 * Gson-mapped, Serializable coordinate pair; lat or lon is null when absent.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SeniorPasLocation(

        @SerializedName("lat")
        val lat: Float?,
        @SerializedName("lon")
        val lon: Float?

) : Serializable
