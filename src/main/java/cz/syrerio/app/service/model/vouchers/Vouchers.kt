/*
 * Gson wrapper for the JSON vouchers array. The list is null when that key is absent.
 */
package cz.syrerio.app.service.model.vouchers

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

data class Vouchers(
    @SerializedName("vouchers")
    val vouchers: ArrayList<Voucher>?
) : Serializable
