/*
 * Holds one app entry that Gson fills from the JSON keys named on each property, and it can be
 * passed as Java-serialized data.
 */
package cz.syrerio.app.service.model.applist

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class App(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("usersApp")
    val usersApp: Boolean,
    @SerializedName("published")
    val published: Boolean
) : Serializable
