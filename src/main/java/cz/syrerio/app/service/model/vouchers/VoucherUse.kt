/*
 * Gson model of a single boolean read from the JSON key used.
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class VoucherUse(
    @SerializedName("used")
    val used: Boolean
) : Serializable
