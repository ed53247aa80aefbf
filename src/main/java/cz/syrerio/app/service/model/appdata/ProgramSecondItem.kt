/*
 * Gson-mapped middle level of the program tree: a name, an order number and the ProgramDetail list
 * nested under a ProgramFirstItem.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProgramSecondItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("content")
    val content: ArrayList<ProgramDetail>,
    @SerializedName("order")
    val order: Int
) : Serializable
