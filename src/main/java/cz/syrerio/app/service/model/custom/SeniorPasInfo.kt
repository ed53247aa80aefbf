/*
 * Groups parsed region and category lists with a mutable expiry date; either list may be null.
 */
package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName

import java.util.ArrayList
import java.util.Date

data class SeniorPasInfo(
        @SerializedName("regions")
        val regions: ArrayList<SeniorPasRegion>?,
        @SerializedName("categories")
        val categories: ArrayList<SeniorPasCategory>?,
        var validTo: Date?
)
