/*
 * Gson-mapped record with a name, an order number and a list of ProgramSecondItem children, each
 * holding ProgramDetail lists.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ProgramFirstItem(
    @SerializedName("name")
    val name: String,
    @SerializedName("content")
    val content: ArrayList<ProgramSecondItem>,
    @SerializedName("order")
    val order: Int
) : Serializable
