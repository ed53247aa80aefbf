/*
 * Holds one section of app data as parsed by Gson, with each property read from the JSON key named
 * in its SerializedName annotation. A section bundles its own settings, such as visibility, icon,
 * color, links, coordinates and codes, with child lists of articles, texts, images, videos,
 * fields, field items and programs, plus an optional advertisement. A second constructor lets a
 * single Article be carried by the same type, so code that takes a Section can also take an
 * article. Because the class implements Serializable, a whole section can be passed on through
 * Java serialization, provided every nested type also allows it.
 */
package cz.syrerio.app.service.model.appdata

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills these properties without running the constructor's null checks, so a list or Boolean
 * missing from the JSON can still come back null or false despite the non-null types. Only
 * favorites is var, and since it sits in the primary constructor, flipping it changes equals and
 * hashCode. The article constructor copies id, name, type and order from the Article and passes
 * the given text, image, video and program lists by reference. It sets visibility and externalLink
 * to true and hideImages to 0, and leaves every other link, code and location null or empty.
 */
data class Section(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("visibility")
    val visibility: Boolean,
    @SerializedName("icon")
    val icon: String?,
    @SerializedName("color")
    val color: String?,
    @SerializedName("regionId")
    val regionId: Int?,
    @SerializedName("showHeader")
    val showHeader: Boolean,
    @SerializedName("order")
    val order: Int,
    @SerializedName("hideImages")
    val hideImages: Int,
    @SerializedName("link")
    val link: String?,
    @SerializedName("loggedInLink")
    val loggedInLink: String?,
    @SerializedName("offlineLink")
    val offlineLink: String?,
    @SerializedName("externalLink")
    val externalLink: Boolean,
    @SerializedName("rssLink")
    val rssLink: String?,
    @SerializedName("articles")
    val articles: ArrayList<Article>,
    @SerializedName("texts")
    val texts: ArrayList<Text>,
    @SerializedName("images")
    val images: ArrayList<Image>,
    @SerializedName("videos")
    val videos: ArrayList<Video>,
    @SerializedName("fields")
    val fields: ArrayList<Field>,
    @SerializedName("fieldItems")
    val fieldItems: ArrayList<FieldItem>,
    @SerializedName("programs")
    val programs: ArrayList<Program>,
    @SerializedName("email")
    val email: String?,
    @SerializedName("confirm")
    val confirm: String?,
    @SerializedName("gdprText")
    val gdprText: String?,
    @SerializedName("latitude")
    val latitude: String?,
    @SerializedName("longitude")
    val longitude: String?,
    @SerializedName("code")
    val code: String?,
    @SerializedName("pinCode")
    val pinCode: String?,
    @SerializedName("favorites")
    var favorites: Boolean,
    @SerializedName("advertisement")
    val advertisement: Advertisement?
) : Serializable {

    /*
    Constructor for article represented in sections
    */
    constructor(
        article: Article,
        showHeader: Boolean,
        articleTexts: ArrayList<Text>,
        articleImages: ArrayList<Image>,
        articleVideos: ArrayList<Video>,
        articlePrograms: ArrayList<Program>,
        favorites: Boolean,
        advertisement: Advertisement?
    ) : this(
        id = article.id,
        name = article.name,
        type = article.type,
        visibility = true,
        icon = null,
        color = null,
        regionId = null,
        showHeader = showHeader,
        order = article.order,
        hideImages = 0,
        link = null,
        loggedInLink = null,
        offlineLink = null,
        externalLink = true,
        rssLink = null,
        articles = arrayListOf(),
        texts = articleTexts,
        images = articleImages,
        videos = articleVideos,
        fields = arrayListOf(),
        fieldItems = arrayListOf(),
        programs = articlePrograms,
        email = null,
        confirm = null,
        gdprText = null,
        latitude = null,
        longitude = null,
        code = null,
        pinCode = null,
        favorites = favorites,
        advertisement = advertisement
    )
}
