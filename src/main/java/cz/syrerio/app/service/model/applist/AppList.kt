/*
 * Wraps the apps with an admin flag, which Gson maps by its plain field name.
 */
package cz.syrerio.app.service.model.applist

import com.google.gson.annotations.SerializedName
import cz.syrerio.app.service.model.Data
import java.io.Serializable

data class AppList(
    val admin: Boolean,
    @SerializedName("apps")
    val apps: ArrayList<App>
) : Data(), Serializable
