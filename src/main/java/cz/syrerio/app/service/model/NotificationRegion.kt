/*
 * Immutable record pairing a numeric region identifier with its region name string.
 */
package cz.syrerio.app.service.model

data class NotificationRegion(
    val region: Int,
    val regionName: String
)
