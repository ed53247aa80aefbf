package cz.syrerio.app.service.model.custom

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Only branches has a serialized name; id and validTo are mutable and default-free validTo must be
 * set by caller.
 */
@Entity(tableName = "senior_pas_branches")
data class SeniorPasBranches(
    @PrimaryKey
    var id: Int = 0,
    @SerializedName("branches")
    val branches: ArrayList<SeniorPasBranch>?,
    var validTo: Date?
)
