/*
 * Immutable, serializable snapshot of appearance and advertising settings: colors, logo, header
 * and menu behavior, CSS, ad and banner data, login URLs and favorites styling. It is built either
 * field by field or from an AppData instance through the secondary constructor.
 */
package cz.syrerio.app.service.model

import cz.syrerio.app.service.model.appdata.Advertisement
import cz.syrerio.app.service.model.appdata.AppData
import java.io.Serializable

/**
 * Serializable only succeeds at runtime if Advertisement objects, including those in the banners
 * list, are themselves serializable.
 */
data class Theme(
        val menuType: Int,
        val name: String?,
        val headerColor: String?,
        val headerTextColor: String?,
        val menuColor: String?,
        val menuTextColor: String?,
        val contentColor: String?,
        val contentTextColor: String?,
        val logo: String?,
        val onlyLogo: Boolean,
        val collapsingHeader: Boolean,
        val showAdClose: Boolean,
        val css: String?,
        val advertisement: Advertisement?,
        val adMobEnabled: Boolean,
        val androidAdUnitId: String?,
        val loginUrls: ArrayList<String>?,
        val favoritesType: String?,
        val favoritesColor: String?,
        val banners: ArrayList<Advertisement>?
) : Serializable {
    /**
     * Copies the twenty matching AppData properties in declaration order; Theme keeps whatever
     * list and Advertisement objects AppData returns without copying them.
     */
    constructor(appData: AppData) : this(appData.menuType, appData.name, appData.headerColor, appData.headerTextColor, appData.menuColor,
        appData.menuTextColor, appData.contentColor, appData.contentTextColor, appData.logo, appData.onlyLogo, appData.collapsingHeader,
        appData.showAdClose, appData.css, appData.advertisement, appData.adMobEnabled, appData.androidAdUnitId, appData.loginUrls,
        appData.favoritesType, appData.favoritesColor, appData.banners)
}
