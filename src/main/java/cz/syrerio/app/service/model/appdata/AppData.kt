/*
 * Holds an app's configuration (name, menu type, colours, images, feature switches, advertising,
 * login options, favourites, CSS and sections) as one object that Gson fills from JSON, using the
 * names in each SerializedName, and that Room stores as a row of the app_data table. The id is the
 * only mutable field, so it can be set after construction. The other fields are fixed once built.
 * A changed configuration therefore means a new instance, made with the primary constructor or the
 * copy constructor.
 */
package cz.syrerio.app.service.model.appdata

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName

import cz.syrerio.app.service.model.Data

import java.io.Serializable

/**
 * Every field is a constructor parameter, so Room and Gson see the same set of columns and JSON
 * keys. Nullable fields may be absent from the JSON, while sections is non-null and is expected in
 * every stored or parsed record.
 */
@Entity(tableName = "app_data")
data class AppData(
        @PrimaryKey var id: Int,

        @SerializedName("name") val name: String,
        @SerializedName("menuType") val menuType: Int,

        @SerializedName("headerColor") val headerColor: String?,
        @SerializedName("headerTextColor") val headerTextColor: String?,
        @SerializedName("menuColor") val menuColor: String?,
        @SerializedName("menuTextColor") val menuTextColor: String?,
        @SerializedName("contentColor") val contentColor: String?,
        @SerializedName("contentTextColor") val contentTextColor: String?,
        @SerializedName("bgImage") val bgImage: String?,
        @SerializedName("menuHeaderImage") val menuHeaderImage: String?,
        @SerializedName("logo") val logo: String?,
        @SerializedName("onlyLogo") val onlyLogo: Boolean,
        @SerializedName("loadingImage") val loadingImage: String?,

        @SerializedName("vouchersUse") val vouchersUse: Boolean,

        @SerializedName("searchUse") val searchUse: Boolean,

        @SerializedName("photoReporterUse") val photoReporterUse: Boolean,
        @SerializedName("photoReporterEmail") val photoReporterEmail: String?,

        @SerializedName("collapsingHeader") val collapsingHeader: Boolean,

        @SerializedName("showAboutApp") val showAboutApp: Boolean,
        @SerializedName("showAdClose") val showAdClose: Boolean,
        @SerializedName("adMobEnabled") val adMobEnabled: Boolean,
        @SerializedName("androidAdUnitId") val androidAdUnitId: String?,
        @SerializedName("iosAdUnitId") val iosAdUnitId: String?,

        @SerializedName("loginUrls") val loginUrls: ArrayList<String>?,
        @SerializedName("customIntroPage") val customIntroPage: String?,
        @SerializedName("loginPage") val loginPage: Boolean,
        @SerializedName("loginMethods") val loginMethods: ArrayList<String>?,
        @SerializedName("loginText") val loginText: String?,
        @SerializedName("loginColor") val loginColor: String?,
        @SerializedName("pinCode") val pinCode: String?,

        @SerializedName("favoritesType") val favoritesType: String?,
        @SerializedName("favoritesColor") val favoritesColor: String?,

        @SerializedName("css") val css: String?,

        @SerializedName("advertisement") val advertisement: Advertisement?,
        @SerializedName("banners") val banners: ArrayList<Advertisement>?,

        @SerializedName("sections") val sections: ArrayList<Section>) : Data(), Serializable {

    // Builds a placeholder for a known id with an empty name, menuType 0 and an empty sections
    // list. onlyLogo, showAboutApp and showAdClose start true. Every other boolean starts false
    // and every other field is null, so new AppData(5) differs from a loaded one only in what it
    // leaves empty.
    constructor(id: Int) :
            this(id, "", 0, null, null,
                    null, null, null, null,
                    null, null, null, true,
                    null, false, false, false,
                    null, false, true, true,
                    false, null, null, null,
                    null, false, null, null,
                    null, null, null, null,
                    null, null, null, ArrayList<Section>())

    // Makes a field-by-field copy. The lists and the advertisement are passed by reference, so the
    // copy shares loginUrls, loginMethods, banners, sections and advertisement with appData, and
    // adding a Section through one instance shows up in the other.
    constructor(appData: AppData) :
            this(appData.id, appData.name, appData.menuType, appData.headerColor, appData.headerTextColor,
                    appData.menuColor, appData.menuTextColor, appData.contentColor, appData.contentTextColor,
                    appData.bgImage, appData.menuHeaderImage, appData.logo, appData.onlyLogo, appData.loadingImage,
                    appData.vouchersUse, appData.searchUse, appData.photoReporterUse, appData.photoReporterEmail,
                    appData.collapsingHeader, appData.showAboutApp, appData.showAdClose, appData.adMobEnabled,
                    appData.androidAdUnitId, appData.iosAdUnitId, appData.loginUrls, appData.customIntroPage,
                    appData.loginPage, appData.loginMethods, appData.loginText, appData.loginColor,
                    appData.pinCode, appData.favoritesType, appData.favoritesColor, appData.css,
                    appData.advertisement, appData.banners, appData.sections)
}
