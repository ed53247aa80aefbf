package cz.syrerio.app.service.model.info

import com.google.gson.annotations.SerializedName

/**
 * Plain server message, e.g. the answer to login or form sending.
 */
data class Info(
    @SerializedName("message")
    val message: String?
)
