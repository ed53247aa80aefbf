package cz.syrerio.app.service.model.custom

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only branches is annotated; id and validTo are mutable and default-free validTo must be set by
 * caller.
 */
data class SeniorPasBranches(
    var id: Int = 0,
    @SerializedName("branches")
    val branches: ArrayList<SeniorPasBranch>?,
    var validTo: Date?
)
